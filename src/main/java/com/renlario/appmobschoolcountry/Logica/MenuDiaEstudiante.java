/*
 * Fragment that shows the day's school menus in three lists: breakfast, lunch and onces. The
 * screen loads only when the school's submodule "9" is active. With internet, an AsyncTask sends a
 * query to the server through Sockets, writes every returned row into the local MENUS table, and
 * then reloads from that table. Without internet, it reads only the local copy. The sync button
 * repeats the same path. Both the server and the local reader return rows as strings whose fields
 * are joined by "..". When tipo_ingreso is "m" all grades are shown; otherwise rows are filtered
 * by PlantillaPrincipal.grado.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.appmobschoolcountry.Persistencia.Sockets;
import com.renlario.appmobschoolcountry.Persistencia.mybase;
import com.renlario.appmobschoolcountry.R;

import java.util.ArrayList;
import java.util.List;

public class MenuDiaEstudiante extends Fragment implements View.OnClickListener{
    // Declaración de Objetos Privados...
    private mybase md;
    private ConexionInternet ci;
    private FuncionesBasicas funcion;
    /**
     * Stays null until a sync starts, which is why onPostExecute checks it before dismissing.
     */
    private ProgressDialog pd = null;
    private TextView txtFechaMenuDia;
    private TextView txtModInactivo;
    private Button btnSincMenus;
    private LinearLayout layoutDesayuno, layoutAlmuerzo, layoutOnces;
    /**
     * Static, so it is shared by all instances of this fragment; each onViewCreated reassigns it
     * from the ListaModulos singleton.
     */
    private static ListaModulos modulos_colegio;
    private ArrayAdapter<String> miAdaptador, miAdaptador2, miAdaptador3;
    private ListView listDesayuno, listAlmuerzo, listOnces;
    /**
     * These lists are the backing lists of the three adapters. cargarMenu clears and refills them
     * in place, so the adapters see the new rows once notifyDataSetChanged is called.
     */
    private ArrayList<String> desayunos, almuerzos, onces;
    private TextView editNomMenu, editNomMenuAl, editNomMenuOnce, txtDescMenuDes, txtDescAlmuerzo, txtDescMenuOnces;
    private Sockets sockets = null;
    /**
     * Package-visible so that CerrarSesion can call logoutUser on it.
     */
    SessionManagement session;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_menu_dia_estudiante, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        md = new mybase(this.getContext());
        ci = new ConexionInternet();
        funcion = new FuncionesBasicas();
        // Reads the server address from PlantillaPrincipal.ip_ingreso, so that value must be set
        // before this view is created.
        sockets = new Sockets(PlantillaPrincipal.ip_ingreso);
        session = new SessionManagement(getContext());

        // Inicializar componentes...
        txtFechaMenuDia= (TextView)view.findViewById(R.id.txtFechaMenuDia);
        // The shown date also serves as the query key. The sync and the local load both read it
        // back from this TextView, so its format must equal the FECHA_MENU values stored by the
        // sync.
        txtFechaMenuDia.setText(funcion.obtenerFechaActual());

        layoutDesayuno = (LinearLayout)view.findViewById(R.id.layoutDesayuno) ;
        layoutAlmuerzo = (LinearLayout)view.findViewById(R.id.layoutAlmuerzo);
        layoutOnces = (LinearLayout)view.findViewById(R.id.layoutOnces);

        btnSincMenus = (Button) view.findViewById(R.id.btnSincMenus);
        btnSincMenus.setOnClickListener(this);

        // Configuración para mostrar los menus del día...
        desayunos = new ArrayList<String>(); almuerzos = new ArrayList<String>(); onces = new ArrayList<String>();

        txtModInactivo = (TextView)view.findViewById(R.id.txtModInactivo);
        // Obtengo los modulos del colegio...
        modulos_colegio = ListaModulos.getSingletonInstance(PlantillaPrincipal.ip_ingreso, PlantillaPrincipal.id_colegio);

        // Desayuno
        listDesayuno = (ListView)view.findViewById(R.id.listDesayuno);
        listDesayuno.setEmptyView(view.findViewById(R.id.emptyListDesayunos));
        // The layout id passed here is used by MyListAdaper to inflate each row; ArrayAdapter
        // itself receives 0 as its resource.
        miAdaptador = new MyListAdaper(getContext(), R.layout.menu_restaurante, desayunos );
        listDesayuno.setAdapter(miAdaptador);

        // Almuerzo
        listAlmuerzo = (ListView)view.findViewById(R.id.listAlmuerzo);
        listAlmuerzo.setEmptyView(view.findViewById(R.id.emptyListAlmuerzos));
        miAdaptador2 = new MyListAdaper(getContext(), R.layout.menu_restaurante, almuerzos);
        listAlmuerzo.setAdapter(miAdaptador2);

        // Onces
        listOnces = (ListView)view.findViewById(R.id.listOnces);
        listOnces.setEmptyView(view.findViewById(R.id.emptyListOnces));
        miAdaptador3 = new MyListAdaper(getContext(), R.layout.menu_restaurante, onces);
        listOnces.setAdapter(miAdaptador3);

        // When submodule "9" is off, nothing is loaded. The sync button is hidden and the inactive
        // notice is shown instead.
        if(modulos_colegio.estadoSubModulo("9")) {
            cargarMenuPrimeraVez();
        } else {
            // Si el colegio no tiene este módulo activo, inactivar los controles...
            btnSincMenus.setVisibility(Button.GONE); txtModInactivo.setVisibility(TextView.VISIBLE);
        }
    }

    // Método para cargar el menú...
    private void cargarMenuPrimeraVez(){
        // On the online branch, cargarMenu is reached later from onPostExecute, after the
        // background sync ends.
        if (ci.compruebaConexion(getContext())) {
            // Si existe internet...
            sincronizar_menu();
        } else {
            // Si no existe, se carga lo guardado localmente...
            cargarMenu();
        }
    }

    // Método para obtener el menú...
    private void obtenerMenu() {
        // Called from the sync button; it chooses between syncing and a local load in the same way
        // as the first load.
        if (ci.compruebaConexion(getContext())) {
            // Si existe internet sincronizo...
            sincronizar_menu();
        } else {
            // Si no, se carga lo guardado localmente...
            cargarMenu();
        }
    }

    // Método para sincronizar el menú...
    private void sincronizar_menu() {
        // Indeterminate and non-cancelable, so it blocks the screen until onPostExecute dismisses
        // it.
        pd = ProgressDialog.show(this.getContext(), "Cargando menús.", "Espere unos segundos por favor...", true, false);
        // Task arguments: an action tag, then the date text. The task syncs only when the tag is
        // SINC_MEN.
        String[] s =  new String[] {"SINC_MEN", txtFechaMenuDia.getText().toString()};
        new DownloadTask().execute(s);
    }

    private class DownloadTask extends AsyncTask<Object, Float, Object> {
        @Override
        protected Object doInBackground(Object... parametros) {
            // Any other tag returns "SI". That value matches no error code, so onPostExecute just
            // reloads locally.
            String retorno ="SI";
            if (parametros[0].toString().equalsIgnoreCase("SINC_MEN")) {
                String fecha = (String)parametros[1];
                retorno = sincronizarMenuBasico(fecha);
            }

            return retorno;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Results of sincronizarMenuBasico are as follows. "" means the server answered "-1".
            // "NA|" means it answered "|NA". "proservidor" means an empty reply. Any other value
            // is the first raw row. Only proservidor shows a message.
            if (!result.toString().equals("")){
                if(result.toString().equals("proservidor")){
                    Mensages.mostarMensajeGnrl(getContext(), "Importante", "Problema para acceder a los datos en el servidor.");
                }else if (result.toString().equals("NA|")) {

                }
            }
            // Runs on the UI thread, so it may touch the adapters. The reload happens even after a
            // failed sync, which shows whatever was stored earlier.
            cargarMenu();
            if (pd != null) {
                pd.dismiss();
            }
        }
    }


    // Método para sincronizar el menú...
    private String sincronizarMenuBasico(String fecha) {
        // Runs on the background thread. It builds a join of MENUS with COLEGIOS for the school
        // and the date converted by convertirFecha, and adds a grade filter unless tipo_ingreso is
        // "m". It sends the query through ws_sinc and then copies each returned row into the local
        // MENUS table with INSERT OR REPLACE, so rows that are synced again overwrite earlier
        // copies.
        ArrayList<String> resultado = new ArrayList<String>();
        String sql = "";
        if (PlantillaPrincipal.tipo_ingreso.equals("m")) {
            sql = "SELECT MENUS.ID_MENU, COLEGIOS.ID_COLEGIO, MENUS.NOMBRE_MENU, MENUS.FECHA_MENU, MENUS.TIPO_MENU, MENUS.DESCRIPCION_MENU, MENUS.GRADO_MENU FROM MENUS INNER JOIN COLEGIOS ON MENUS.ID_COLEGIO = COLEGIOS.ID_COLEGIO WHERE  (((COLEGIOS.ID_COLEGIO)=" + PlantillaPrincipal.id_colegio+ ") AND "+
                    "((CAST(MENUS.FECHA_MENU AS DATE))='" + funcion.convertirFecha(fecha) + "'))";
        // En otro caso se filtra también por grado...
        } else {
            sql =  "SELECT MENUS.ID_MENU, COLEGIOS.ID_COLEGIO, MENUS.NOMBRE_MENU, MENUS.FECHA_MENU, MENUS.TIPO_MENU, MENUS.DESCRIPCION_MENU, MENUS.GRADO_MENU FROM MENUS INNER JOIN COLEGIOS ON MENUS.ID_COLEGIO = COLEGIOS.ID_COLEGIO WHERE  (((COLEGIOS.ID_COLEGIO)=" + PlantillaPrincipal.id_colegio + ") AND "+
                    "((CAST(MENUS.FECHA_MENU AS DATE))='" + funcion.convertirFecha(fecha) + "') AND ((MENUS.GRADO_MENU)='" + PlantillaPrincipal.grado + "'))";
        }

        // Ejecuta la sentencia en el servidor...
        resultado = sockets.ws_sinc("wssqls", sql, "sqlsc", "", "");
        String retorno = "";
        // Any reply at all, even a single error marker, counts as a server answer; only an empty
        // list becomes proservidor.
        if (resultado.size() > 0) {
            // Compruebo que verdaderamente existan resultados...
            if (!resultado.get(0).equals("-1")) {
                // Verifico si hubo algún error...
                if (!resultado.get(0).equals("|NA")) {
                    // Si no hubo error, inserto todos los valores sincronizados...
                    for (int i = 0; i < resultado.size(); i++) {
                        // Splits the row into its "..".separated fields after turning each run of
                        // three dots into two. The -1 limit keeps trailing empty strings, so
                        // aux[6] exists even when the last field is blank.
                        String[] aux = resultado.get(i).replace("...", "..").split("\\.\\.", -1);
                        // Keeps the first ten characters of the server date and removes their
                        // dots. This gives the date string that cargarMenu later compares with the
                        // on-screen date.
                        String f = aux[3].substring(0,10).replace(".", "");
                        // Las comillas simples se duplican para no romper la sentencia...
                        md.ejecuta_bd("INSERT OR REPLACE INTO MENUS (ID_MENU, ID_COL, NOMBRE_MENU, FECHA_MENU, TIPO_MENU, DESCRIPCION_MENU, GRADO_MENU) values (" + aux[0] +", "+
                                aux[1] +", '"+ aux[2].replace("'", "''") +"', '"+ f +"', '" + aux[4].replace("'", "''") + "', '" + aux[5].replace("'", "''") + "', '" + aux[6].replace("'", "''") + "')");
                    }
                    // On success the first raw row is returned. onPostExecute only compares it
                    // with the error codes, so its content is otherwise ignored.
                    retorno = resultado.get(0);
                } else {
                    // The marker is returned reversed. onPostExecute matches "NA|" but takes no
                    // action for it.
                    retorno = "NA|";
                }
            }
        } else {
           // An empty reply from ws_sinc is reported as a server problem.
           retorno = "proservidor";
        }
        return retorno;
    }

    // Método para cargar el menú...
    private void cargarMenu() {
        // Reads the day's rows from the local MENUS table, using the same grade rule as the sync.
        // Each row splits into name, type and description. Type DE goes to breakfast, AL to lunch
        // and ON to onces; any other type is dropped. The lists are cleared only when rows come
        // back, so an empty result leaves the previous menus on screen. Any exception is shown in
        // a dialog instead of being thrown.
        try {
            String sql = "";
            if (PlantillaPrincipal.tipo_ingreso.equals("m")) {
                sql = "SELECT NOMBRE_MENU, TIPO_MENU, DESCRIPCION_MENU FROM MENUS WHERE ID_COL = " + PlantillaPrincipal.id_colegio + " AND FECHA_MENU = '" + txtFechaMenuDia.getText().toString() + "'";
            } else {
                sql = "SELECT NOMBRE_MENU, TIPO_MENU, DESCRIPCION_MENU FROM MENUS WHERE ID_COL = " + PlantillaPrincipal.id_colegio + " AND FECHA_MENU = '" + txtFechaMenuDia.getText().toString()
                        + "' AND GRADO_MENU = '" + PlantillaPrincipal.grado + "'";
            }
            String[] resultado = md.leergnrl(sql);
            if (resultado.length > 0) {
                if (desayunos.size() > 0) {
                    desayunos.clear();
                }
                if (almuerzos.size() > 0) {
                    almuerzos.clear();
                }
                if (onces.size() > 0) {
                    onces.clear();
                }
                for (int i = 0; i < resultado.length; i++) {
                    String[] aux = resultado[i].split("\\.\\.");
                    if (aux[1].equals("DE")) {
                        desayunos.add(resultado[i]);
                    } else if (aux[1].equals("AL")) {
                        almuerzos.add(resultado[i]);
                    } else if (aux[1].equals("ON")) {
                        onces.add(resultado[i]);
                    }
                }
                // The adapters hold these same list objects, so notifying them is enough to redraw
                // the rows.
                miAdaptador.notifyDataSetChanged();
                miAdaptador2.notifyDataSetChanged();
                miAdaptador3.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Mensages.mostarMensajeGnrl(this.getContext(), "Error al cargar el menú", e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Only btnSincMenus is registered with this listener in onViewCreated.
        switch (v.getId()){
            case R.id.btnSincMenus:
                obtenerMenu();
                break;
        }
    }

    /**
     * Adapter that inflates the row layout given at construction and fills it from a
     * ".."-separated row string. Field 0 is the menu name and field 2 is the description; the type
     * code in field 1 is skipped. Recycled views are reused, but a new ViewHolder is created and
     * attached on every call.
     */
    private class MyListAdaper extends ArrayAdapter<String> {
        private int layout;
        private List<String> mObjects;
        private MyListAdaper(Context context, int resource, List<String> objects) {
            super(context, 0, objects);
            mObjects = objects;
            layout = resource;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mainViewholder = null;
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if(convertView == null){
                convertView = inflater.inflate(layout, parent, false);
            }
            // Rows come from cargarMenu in the column order NOMBRE_MENU, TIPO_MENU,
            // DESCRIPCION_MENU, so aux[0] and aux[2] match the name and the description.
            String limpiar = getItem(position).replace("...", "..");
            String[] aux = limpiar.split("\\.\\.");
            mainViewholder = new ViewHolder();
            mainViewholder.menu =(TextView)convertView.findViewById(R.id.editNomMenu);
            mainViewholder.menu.setText(aux[0]);
            mainViewholder.descripcion = (TextView)convertView.findViewById(R.id.txtDescMenuR);
            mainViewholder.descripcion.setText(aux[2]);
            convertView.setTag(mainViewholder);
            return convertView;
        }
    }

    /**
     * Holds the two text views of one row and is stored as that row's tag.
     */
    public class ViewHolder {
        TextView menu;
        TextView descripcion;
    }
}
