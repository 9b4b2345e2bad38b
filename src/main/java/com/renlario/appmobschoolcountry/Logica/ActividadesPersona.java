/*
 * Keeps the school's activities in the local table ACTIVIDADES_COLEGIO in step with the server,
 * one page at a time, and lists the active rows in a ListView with a coloured date header and a
 * highlight on rows the person has not opened. onViewCreated, the scroll listener,
 * swipe-to-refresh and the date picker all end in cargarActividadesPrimeraVez. That method calls
 * sincronizarActividadesBasico to fetch a page, then cargarActividades to reload the shared data
 * list from the table, then refrescarActividadesList. The data list is shared with the adapter,
 * and the paging state lives in numPagina and loading. Opening a row's gallery or details writes a
 * row into ACTIVIDADES_VISTAS, which clears that row's highlight on the next redraw.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.appmobschoolcountry.Persistencia.Sockets;
import com.renlario.appmobschoolcountry.Persistencia.mybase;
import com.renlario.appmobschoolcountry.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActividadesPersona extends Fragment implements View.OnClickListener {
    private ProgressDialog pd = null;
    private mybase md;
    private ConexionInternet ci;
    private FuncionesBasicas funcion;
    private View footerView;
    private ImageButton imgActualizarAct;
    private EditText editFechaAct;
    private Button btnActTareas;
    private TextView txtModInactivo;
    private DatePickerDialog fecha1PickerDialog;
    private SimpleDateFormat dateFormatter;
    /**
     * Set when a scroll-triggered load starts and cleared in refrescarActividadesList; while true,
     * load() returns false, so the same page is not requested twice.
     */
    private boolean loading;
    /**
     * The same list object is handed to MyListAdaper, so filling or clearing it changes what the
     * list shows. Its size also drives paging: when it is empty, sincronizarActividadesBasico
     * restarts at page 1 and load() treats the list as scrolled to the end.
     */
    private ArrayList<String> data;
    private ListView listActiPer;
    private ArrayAdapter<String> miAdaptador;
    /**
     * Next server page to request. It rises by one after each page that is stored, becomes 0 once
     * the server answers "|NA" (which stops scroll loading), and returns to 1 on swipe refresh or
     * when data is empty.
     */
    private int numPagina;

    /**
     * Being static, it is shared by every instance of this fragment and is replaced on each
     * onViewCreated.
     */
    private static ListaModulos modulos_colegio;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Sockets sockets = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_actividades_persona, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        md = new mybase(getContext());
        ci = new ConexionInternet();
        data = new ArrayList<>();
        sockets = new Sockets(PlantillaPrincipal.ip_ingreso);
        dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // Submodule "2" of this instance decides, at every load point below, whether activities
        // are fetched or the inactive-module label is shown instead.
        modulos_colegio = ListaModulos.getSingletonInstance(PlantillaPrincipal.ip_ingreso, PlantillaPrincipal.id_colegio);
        numPagina = 1;
        loading = false;
        imgActualizarAct = (ImageButton) view.findViewById(R.id.imgActualizarAct);
        imgActualizarAct.setOnClickListener(this);
        funcion = new FuncionesBasicas();
        txtModInactivo = (TextView) view.findViewById(R.id.txtModInactivo);
        editFechaAct = (EditText) view.findViewById(R.id.editFechaAct);
        editFechaAct.setText(funcion.obtenerFechaActual());
        // With no input type the soft keyboard does not open, so the field changes only through
        // the date picker; a tap opens the picker through onClick.
        editFechaAct.setInputType(InputType.TYPE_NULL);
        editFechaAct.setOnClickListener(this);
        listActiPer = (ListView) view.findViewById(R.id.listActiPer);
        footerView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer_mensajes,null, false);
        listActiPer.setEmptyView(view.findViewById(R.id.emptyListActPerso));
        // The footer is added as not selectable and counts in totalItemCount, so load() compares
        // against a total that includes it until it is removed.
        listActiPer.addFooterView(footerView,null, false);
        miAdaptador = new MyListAdaper(getContext(), R.layout.list_item_actividades, data);
        listActiPer.setAdapter(miAdaptador);
        listActiPer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

            }
        });

        listActiPer.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A load starts only when the last row is on screen, no load is running, and the
                // server has not yet answered "|NA" (numPagina 0). Example: 5 first visible + 4
                // visible == 9 total passes the first test.
                if(load(firstVisibleItem, visibleItemCount, totalItemCount) && (numPagina != 0)){
                    if(ci.compruebaConexion(getContext())) {
                        // The flag is raised before loading; cargarActividadesPrimeraVez ends in
                        // refrescarActividadesList, which clears it again.
                        loading = true;
                        if(modulos_colegio.estadoSubModulo("2")) {
                            cargarActividadesPrimeraVez();
                        }
                        else{
                            txtModInactivo.setVisibility(View.VISIBLE);
                        }
                        // The footer goes away on the first load that runs with a connection, even
                        // when the module is inactive.
                        listActiPer.removeFooterView(footerView);
                    }
                }
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh, R.color.refresh1, R.color.refresh2);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // Going back to page 1 makes sincronizarActividadesBasico mark every stored row of
                // the school inactive before storing the fresh first page.
                numPagina = 1;
                if(modulos_colegio.estadoSubModulo("2")) {
                    cargarActividadesPrimeraVez();
                }
                else{
                    txtModInactivo.setVisibility(View.VISIBLE);
                }
                // The spinner is cleared in the same callback because the load above runs to
                // completion before this line.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        setDateTimeField();

        if(modulos_colegio.estadoSubModulo("2")){
            // setOnScrollListener ya llamó a onScroll, que carga la página 1 cuando hay conexión
            if(data.isEmpty()) cargarActividadesPrimeraVez();
        }
        else{
            txtModInactivo.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Works offline as well as online. With a connection it fetches one page and reloads from the
     * table only if the reply's first row holds the ".." field separator. So "", "|NA" and
     * "proservidor" leave the shown rows unchanged. Without a connection it reloads straight from
     * the table. Both paths end in refrescarActividadesList.
     */
    public void cargarActividadesPrimeraVez(){
        if(ci.compruebaConexion(getContext())){
            // The converted date is passed in, but the page fetched depends only on numPagina and
            // the school id.
            String resp_sinc = sincronizarActividadesBasico(funcion.convertirFecha(editFechaAct.getText().toString()));
            if(resp_sinc.contains("..")){
                cargarActividades();
            }
        }
        else{
            cargarActividades();
        }
        // Runs on every path, so the loading flag is always cleared even when nothing new was
        // stored.
        refrescarActividadesList();
    }

    /**
     * The picker opens on today's date. Choosing a date writes it as dd/MM/yyyy into the date
     * field and goes straight into obtenerActividades.
     */
    private void setDateTimeField() {
        Calendar newCalendar = Calendar.getInstance();
        fecha1PickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear from the picker is zero-based, the same as Calendar's month field,
                // so it is passed through unchanged.
                newDate.set(year, monthOfYear, dayOfMonth);
                editFechaAct.setText(dateFormatter.format(newDate.getTime()));
                obtenerActividades();
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.editFechaAct:
                fecha1PickerDialog.show();
                break;
            case R.id.imgActualizarAct:
                // Only an empty field is rejected; whatever text the picker wrote is accepted as
                // is.
                if(!editFechaAct.getText().toString().equals("") ) {
                    obtenerActividades();
                }
                else{
                    Toast.makeText(getContext(), "Debe definir una fecha de busqueda.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:break;
        }
    }

    /**
     * Without a connection this does nothing and shows no message; the empty-date message is shown
     * only when the field is blank.
     */
    private void obtenerActividades(){
        if(!editFechaAct.getText().toString().equals("") ) {
            if (ci.compruebaConexion(getContext())) {
                // Emptying data makes sincronizarActividadesBasico restart at page 1, so a new
                // search begins from the first page.
                if (data.size() > 0) {
                    data.clear();
                }
                miAdaptador.clear();
                cargarActividadesPrimeraVez();
            }
        }
        else{
            Mensages.mostarMensajeGnrl(getContext(), "Importante", "Debe definir una fecha de busqueda.");
        }
    }

    /**
     * Reloads data from the local table with every active row of the school, newest date first.
     * The selected date is not part of the query. The columns are selected in the order the
     * adapter expects after splitting a row on "..": id, name, description, date, time.
     */
    private void cargarActividades(){
        try {
            String fecha_actual = editFechaAct.getText().toString();
            String[] resultado = md.leergnrl("SELECT ID_ACTIVIDAD_COL, NOMBRE_ACTIVIDAD_COL, DESCR_ACT_COL, FECHA_ACT_COL, HORA_ACT_COL " +
                    "FROM ACTIVIDADES_COLEGIO WHERE ID_COL = " + PlantillaPrincipal.id_colegio +
                    " AND ACTIVO_ACT = 'S' order by FECHA_ACT_COL DESC");
            // The list is cleared in place rather than replaced, because the adapter keeps a
            // reference to this same object.
            if(data.size() > 0){
                data.clear();
            }
            if(resultado.length > 0){
                for (int i = 0; i < resultado.length; i++) {
                    data.add(resultado[i]);
                }
            }
        }catch (Exception e){
            // Any failure while reading is shown to the user as a dialog with the exception text,
            // and data keeps whatever it held at that point.
            Mensages.mostarMensajeGnrl(getContext(),"Error al cargar actividades",e.toString());
        }
    }
    /**
     * Runs the same sync off the main thread. The progress dialog is indeterminate and cannot be
     * cancelled; DownloadTask dismisses it when it finishes.
     */
    private void sincronizar_actividades(){
        pd = ProgressDialog.show(getContext(), "Cargando actividades", "Espere unos segundos por favor...", true, false);
        String[] s = {"SINC_ACT", funcion.convertirFecha(editFechaAct.getText().toString())};
        new DownloadTask().execute(s);
    }
    private class DownloadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            final String SINC_FINALIZADA = "SI";
            String retorno = SINC_FINALIZADA;
            // Any first argument other than "SINC_ACT" skips the sync and returns "SI", which
            // onPostExecute treats like a normal reply.
            if (objects[0].toString().equalsIgnoreCase("SINC_ACT")) {
                String dia = (String) objects[1];
                retorno = sincronizarActividadesBasico(dia);
            }
            return retorno;
        }
        @Override
        protected void onPostExecute(Object result){
            // Taken together, the nested checks show a message only for "proservidor"; every other
            // reply falls straight through to the reload.
            if(!result.toString().equals("")){
                if(!result.toString().equals("|NA")) {
                    if (result.toString().equals("proservidor")) {
                        Mensages.mostarMensajeGnrl(getContext(), "Importante", "Problema para acceder a los datos en el servidor.");
                    }
                }
            }
            // The list is reloaded from the table whatever the reply was, so stored rows still
            // appear after a server failure.
            cargarActividades();
            refrescarActividadesList();
            if (pd != null) {
                pd.dismiss();
            }
        }
    }
    /**
     * An empty reply returns "proservidor". A first row of "-1" returns "" and changes nothing.
     * "|NA" sets numPagina to 0. Otherwise, for page 1, every row of the school is first marked
     * inactive, and each received row is upserted as active. This leaves active the pages received
     * since page 1, and the page number then advances.
     */
    private String sincronizarActividadesBasico(String dia){
        String retorno = "";
        ArrayList<String> resultado = new ArrayList<>();
        // An empty list means a fresh start, so paging goes back to page 1 no matter where it was.
        if (data.size() == 0) {
            numPagina = 1;
        }
        // The request carries the school id and the current page number; each element of the reply
        // is one row whose fields are separated by "..".
        resultado = sockets.ws_sinc("actscol",PlantillaPrincipal.id_colegio, "idcol", ""+numPagina,"pag");
        if(resultado.size() > 0){
            if(!resultado.get(0).equals("-1")){
                if(!resultado.get(0).equals("|NA")){
                    // Only page 1 marks the school's rows inactive. Later pages add to page 1
                    // without undoing earlier pages.
                    if(numPagina == 1)
                        md.ejecuta_bd("UPDATE ACTIVIDADES_COLEGIO SET ACTIVO_ACT = 'N' WHERE ID_COL = "+PlantillaPrincipal.id_colegio);
                    for(int i = 0; i < resultado.size(); i++){
                        // Turning "..." into ".." first keeps a field that ends in a dot from
                        // shifting the split. For example, "A...B" would otherwise split into "A"
                        // and ".B".
                        String[] aux = resultado.get(i).replace("...","..").split("\\.\\.");
                        // aux[4] holds date and time together: its first ten characters, with dots
                        // removed, become the date; index 10 is skipped; the rest becomes the
                        // time. Fewer than 11 characters makes substring throw.
                        String fecha = aux[4].substring(0,10).replace(".","");
                        String hora = aux[4].substring(11,aux[4].length());
                        // Las comillas simples del texto recibido se duplican para no romper la sentencia SQL
                        String sql = "INSERT OR REPLACE INTO ACTIVIDADES_COLEGIO (ID_ACTIVIDAD_COL," +
                                " ID_COL, NOMBRE_ACTIVIDAD_COL, DESCR_ACT_COL, FECHA_ACT_COL, HORA_ACT_COL, ACTIVO_ACT) values ("+
                                literalSql(aux[0])+", "+literalSql(aux[1])+", '"+aux[2].replace("'", "''")+"', '"+
                                aux[3].replace("'", "''")+"', '"+fecha.replace("'", "''")+"', '"+hora.replace("'", "''")+"', 'S')";
                        // INSERT OR REPLACE overwrites a row with the same key and marks it active
                        // again, so rows in a received page end up active.
                        md.ejecuta_bd(sql);
                    }
                    numPagina++;
                    // The first row is returned so the caller can test it for the ".." separator.
                    retorno = resultado.get(0);
                }
                else{
                    retorno = "|NA";
                    numPagina = 0;
                }
            }
        }
        else{
            retorno = "proservidor";
        }
        return retorno;
    }

    /**
     * Numbers are written unquoted after trimming: " 42 " gives 42 and "-3.5" gives -3.5. Any
     * other value is quoted untrimmed, with its single quotes doubled: "O'Neil" gives 'O''Neil'
     * and "4a" gives '4a'.
     */
    private static String literalSql(String valor) {
        String v = valor.trim();
        if (v.matches("-?\\d+(\\.\\d+)?")) {
            return v;
        }
        return "'" + valor.replace("'", "''") + "'";
    }

    /**
     * The pattern uses a 12-hour clock without AM/PM, so 3:07:09 in the afternoon and 3:07:09 in
     * the morning both give "030709".
     */
    @SuppressLint("SimpleDateFormat")
    private String getCode(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("hhmmss");
        return dateFormat.format(new Date());
    }

    /**
     * Redraws the list from data and clears the loading flag, which lets the scroll listener
     * request the next page.
     */
    private void refrescarActividadesList(){
        miAdaptador.notifyDataSetChanged();
        loading = false;
    }

    private void abrirGaleriaFotos(String actividad){
        // The row is split like the adapter rows; acti[3] is the stored date, and its first ten
        // characters are passed on, so it must have at least ten.
        String[] acti = actividad.replace("...","..").split("\\.\\.");
        Intent it = new Intent(getContext(), GaleriaFotos.class);
        it.putExtra("id_actividad", acti[0]);
        it.putExtra("nom_actividad", acti[1]);
        it.putExtra("fecha_actividad", acti[3].substring(0, 10));
        startActivityForResult(it, 0);
    }

    /**
     * Groups one row's views. getView builds a new holder on every call and stores it as the
     * view's tag.
     */
    public class ViewHolder{
        LinearLayout titulo, cuerpo;
        TextView title, hora, nom_act, desc_acti, txtFechaActCol;

        ImageButton btn_evidencia, btn_detalles;
    }
    /**
     * Adapts data directly, since it receives the same list object, and draws each "..".-separated
     * row string as one activity row.
     */
    private class MyListAdaper extends ArrayAdapter<String> {
        private int layout;
        private List<String> mObjects;
        private ArrayList vistos;
        private MyListAdaper(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            mObjects = objects;
            layout = resource;
            vistos = new ArrayList();
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder mainViewholder;
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // A recycled view is reused, so each colour and visibility set below must be set again
            // on every call, or it carries over from the previous row.
            if(convertView == null) {
                convertView = inflater.inflate(layout, parent, false);
            }
            mainViewholder = new ViewHolder();
            mainViewholder.titulo = (LinearLayout) convertView.findViewById(R.id.layoutTitulo);
            mainViewholder.cuerpo = (LinearLayout) convertView.findViewById(R.id.layoutCuerpo);
            mainViewholder.txtFechaActCol = (TextView) convertView.findViewById(R.id.txtFechaActCol);
            mainViewholder.title = (TextView) convertView.findViewById(R.id.list_txt_item);
            mainViewholder.hora = (TextView) convertView.findViewById(R.id.txtHoraActColR);
            mainViewholder.nom_act = (TextView) convertView.findViewById(R.id.txtNomActColR);
            mainViewholder.desc_acti = (TextView) convertView.findViewById(R.id.txtDescActColR);

            mainViewholder.btn_evidencia = (ImageButton) convertView.findViewById(R.id.list_btn_item_ev);
            mainViewholder.btn_detalles = (ImageButton) convertView.findViewById(R.id.list_btn_det_act);
            // The evidence button is hidden for access types "e" and "a"; other access types keep
            // whatever visibility the reused view already had.
            if(PlantillaPrincipal.tipo_ingreso.equals("e") || PlantillaPrincipal.tipo_ingreso.equals("a")){
                mainViewholder.btn_evidencia.setVisibility(View.GONE);
            }
            convertView.setTag(mainViewholder);

            mainViewholder.btn_evidencia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view is recorded and the photo gallery opened only when read access to
                    // storage is already granted; otherwise permission is requested.
                    if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        final String a = getItem(position);
                        String[] acti = a.split("\\.\\.");

                        /* Inicio de insertar multimedia vista */
                        String ins_vista = "INSERT OR REPLACE INTO ACTIVIDADES_VISTAS VALUES ('"+acti[0].replace("'", "''")+"', "
                                +"'A', '"+PlantillaPrincipal.id_persona+"', '"+PlantillaPrincipal.tipo_ingreso+"', 'S')";
                        // Records that this person and access type opened activity acti[0]. INSERT
                        // OR REPLACE keeps repeated taps from failing, and the row makes the next
                        // redraw drop the highlight.
                        md.ejecuta_bd(ins_vista);
                        /* Fin de insertar multimedia vista */
                        abrirGaleriaFotos(getItem(position));
                    } else {
                        //Solicitar_permiso
                        solicitarPermisoAlmacenamiento("leer_disco", getItem(position));
                    }
                }
            });
            mainViewholder.btn_detalles.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    String a = getItem(position);
                    String[] acti = a.split("\\.\\.");
                    /* Inicio de insertar multimedia vista */
                    String ins_vista = "INSERT OR REPLACE INTO ACTIVIDADES_VISTAS VALUES ('"+acti[0].replace("'", "''")+"', "
                            +"'A', '"+PlantillaPrincipal.id_persona+"', '"+PlantillaPrincipal.tipo_ingreso+"', 'S')";
                    // The details button records the view the same way but needs no storage
                    // permission before opening the web gallery.
                    md.ejecuta_bd(ins_vista);
                    /* Fin de insertar multimedia vista */
                    Intent it = new Intent(getContext(), GaleriaWeb.class);
                    it.putExtra("id_actividad", acti[0]);
                    startActivityForResult(it, 0);
                }
            });

            // partir holds id, name, description, date and time at indexes 0 to 4, in the order
            // cargarActividades selects them.
            String[] partir = getItem(position).split("\\.\\.");
            mainViewholder.txtFechaActCol.setText(partir[3]);

            // A date equal to today's dashed form gets a blue header with white text.
            if(partir[3].equals(funcion.obtenerFechaActualRayas())){
                mainViewholder.titulo.setBackgroundColor(Color.parseColor("#FF029DDF"));
                mainViewholder.txtFechaActCol.setTextColor(Color.parseColor("#FFFFFFFF"));
            }
            else{
                try {
                    // A negative comparison gives a light grey header with black text, and any
                    // other result gives brown with white text. A ParseException sets no colour,
                    // so the header keeps the colour of the row this view last showed.
                    int comp_fechas = funcion.compararFechas(partir[3], funcion.obtenerFechaActualRayas());
                    if(comp_fechas < 0) { // gris claro
                        mainViewholder.titulo.setBackgroundColor(Color.parseColor("#FFD6D7D7"));
                        mainViewholder.txtFechaActCol.setTextColor(Color.parseColor("#000000"));
                    }
                    else{ // cafe
                        mainViewholder.titulo.setBackgroundColor(Color.parseColor("#FF98561B"));
                        mainViewholder.txtFechaActCol.setTextColor(Color.parseColor("#FFFFFFFF"));
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            mainViewholder.title.setText(partir[0]);
            mainViewholder.hora.setText(partir[4]);
            mainViewholder.nom_act.setText(partir[1]);
            mainViewholder.desc_acti.setText(partir[2]);

            /*Inicio de controlar las cuadriculas ya mostradas a la persona */
            String sel_vista = "SELECT * FROM ACTIVIDADES_VISTAS WHERE ID_ACT_VISTA = '"+partir[0].replace("'", "''")+"' AND TIPO_ACT_VISTA = 'A' AND"+
                    " ID_PER_ACT_VISTA = "+PlantillaPrincipal.id_persona+" AND TIPO_PER_ACT_VISTA = '"+PlantillaPrincipal.tipo_ingreso+"'";
            // An empty result means no view is recorded for this person and access type, so the
            // row is drawn with the yellow highlight.
            String ac_visto = md.leerregistro(sel_vista);
            if(ac_visto.equals("")){
                convertView.setBackgroundColor(Color.parseColor("#fde586"));
            }
            else{
                // Transparent removes the highlight a recycled view may carry.
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
            /*Fin de controlar las cuadriculas ya mostradas a la persona */

            return convertView;
        }
    }

    /**
     * PermisoEscrituraListener also uses this request code.
     */
    static final int SOLICITUD_PERMISO_ALMACENAMIENTO_LOG = 0;
    /**
     * Only the "leer_disco" option does anything. The row text in the second parameter is not
     * used, so after a grant the person has to tap the button again.
     */
    private void solicitarPermisoAlmacenamiento(final String opcion, String a) {
        if(opcion.equals("leer_disco")){
            // When Android reports that an explanation should be shown, an indefinite snackbar
            // explains it and asks for the permission only when "Permitir" is tapped; otherwise
            // the request goes out at once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Snackbar.make(getActivity().findViewById(R.id.main_content),
                    "Sin el permiso lectura de disco no  se pueden cargar fotos.",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("Permitir", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The fragment's own requestPermissions is used, so the answer comes
                            // back to this fragment's onRequestPermissionsResult.
                            requestPermissions(
                                new String[]{ android.Manifest.permission.READ_EXTERNAL_STORAGE },
                                SOLICITUD_PERMISO_ALMACENAMIENTO_LOG);
                        }
                    }).show();
            } else {
                requestPermissions(
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        SOLICITUD_PERMISO_ALMACENAMIENTO_LOG);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == SOLICITUD_PERMISO_ALMACENAMIENTO_LOG) {
            // Una solicitud interrumpida entrega arreglos vacíos
            if(permissions.length > 0 && permissions[0].equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // A grant does nothing here; the gallery opens the next time the evidence button
                // is tapped. A refusal only shows a short snackbar.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                else{
                    Snackbar.make(getActivity().findViewById(R.id.main_content),
                            "Sin el permiso, no puede ingresar a a las fotos.",
                            Snackbar.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }
    /* Inicio de la carga de la tabla monitoreada */
    private boolean load(int firstVisibleItem, int visibleItemCount, int totalItemCount){
        // Reports whether another page may be loaded: when data is null or empty, or when the last
        // visible child ends at or above the list's bottom edge, and only while no load is
        // running.
        boolean lastItem = true;

        if(data != null) {
            if(data.size() == 0){
                lastItem = true;
            }
            else if( (firstVisibleItem + visibleItemCount == totalItemCount)&& (listActiPer.getChildAt(visibleItemCount- 1) != null )
                    && (listActiPer.getChildAt(visibleItemCount-1).getBottom() <= listActiPer.getHeight()) ){
                // Example: first 6, visible 4, total 10 passes the count test, and the child at
                // index 3 must also exist with getBottom() no greater than getHeight().
                lastItem = true;
            }
            else{
                lastItem = false;
            }
        }

        return (lastItem && !loading);
    }
    /* Fin de la carga de la tabla monitoreada */
}
