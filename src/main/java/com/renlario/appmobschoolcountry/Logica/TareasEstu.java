/*
 * Shows a paged list of student tasks fetched from the server, loading more as the user scrolls to
 * the end and reloading from page one on a swipe refresh or a button tap. A background
 * DownloadTask calls sincronizarTareasBasico, which puts each page's rows in paginaTareas and
 * advances numPagina; onPostExecute then moves those rows into tareas, the list behind the
 * adapter, and clears the loading flag. The loading flag and numPagina together keep scroll events
 * from starting overlapping downloads or asking for pages past the end. Each row can open a
 * details dialog, which also records the task as seen in the local database so its background
 * changes.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.appmobschoolcountry.Persistencia.Sockets;
import com.renlario.appmobschoolcountry.Persistencia.mybase;
import com.renlario.appmobschoolcountry.R;

import java.util.ArrayList;
import java.util.List;

public class TareasEstu extends Fragment implements View.OnClickListener
{
    /**
     * Backing list shared with miAdaptador, so changes to it appear only after
     * notifyDataSetChanged; it is changed only on the UI thread.
     */
    private ArrayList<String> tareas;
    // Rows of the page being downloaded; they join tareas in onPostExecute, on the UI thread
    private ArrayList<String> paginaTareas;
    private mybase md;
    private ListView listTareas;
    private ArrayAdapter<String> miAdaptador;

    private FuncionesBasicas funcion;
    private ConexionInternet ci;
    private Sockets sockets = null;
    /**
     * True from the moment a download starts until onPostExecute ends it; load() returns false
     * while it is set.
     */
    private boolean loading;
    /**
     * Static, so it holds the module state object returned for the current school and login
     * address.
     */
    private static ListaModulos modulos_colegio;
    private View footerView;

    //Views
    private Button btnActTareas;
    private TextView txtFechaTarea, txtModInactivo;
    private SwipeRefreshLayout swipeRefreshLayout;

    //Variables para sincronizar tareas
    private int numPagina;
    private ProgressDialog pd = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_tareas_estu, container, false);
    }

    @Override
    public void onViewCreated(final View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        //Seteamos los objetos
        funcion = new FuncionesBasicas();
        ci = new ConexionInternet();
        tareas = new ArrayList<String>();
        paginaTareas = new ArrayList<String>();
        md = new mybase(getContext());
        sockets = new Sockets(PlantillaPrincipal.ip_ingreso);
        // numPagina is the next page to request: it starts at 1, goes up by one per page that
        // returns rows, and becomes 0 when the server reports no more pages, which stops scroll
        // loading.
        numPagina = 1;
        loading = false;
        txtModInactivo = (TextView) v.findViewById(R.id.txtModInactivo);

        modulos_colegio = ListaModulos.getSingletonInstance(PlantillaPrincipal.ip_ingreso, PlantillaPrincipal.id_colegio);

        //Listview
        txtFechaTarea = (TextView) v.findViewById(R.id.txtFechaTarea);
        txtFechaTarea.setText(funcion.obtenerFechaActual());
        listTareas = (ListView) v.findViewById(R.id.listTareas);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is added as non-selectable before setAdapter and stays until the first
        // scroll-triggered load begins.
        footerView =  inflater.inflate(R.layout.footer_mensajes, null,false);
        listTareas.setEmptyView(v.findViewById(R.id.emptyListTareas));
        listTareas.addFooterView(footerView, null, false);
        // The adapter wraps the same tareas list, so adding to or clearing tareas changes what the
        // adapter shows.
        miAdaptador = new MyListAdaper(getContext(), R.layout.list_item_act_curso, tareas);
        listTareas.setAdapter(miAdaptador);
        listTareas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            }
        });

        listTareas.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads only when the end of the list is visible, no load is running, more pages
                // remain and the device is online.
                if(load(firstVisibleItem, visibleItemCount, totalItemCount))
                    if(numPagina != 0)
                    {
                        if(ci.compruebaConexion(getContext()))
                        {
                            // Set before the fetch and cleared when the load ends, so
                            // scrolling during a load does not start another one.
                            loading = true;

                            // Module "6" has to be active; if it is not, only the inactive-module
                            // text is shown.
                            if(modulos_colegio.estadoModulo("6"))
                                cargarTareasPrimeraVez();
                            else
                                txtModInactivo.setVisibility(View.VISIBLE);

                            listTareas.removeFooterView(footerView);
                        }
                    }

            }
        });

        //Inicializamos el evento refreshListener
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeLayout);
        //Asignamos colores del progress circular
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh, R.color.refresh1, R.color.refresh2);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);

                if(modulos_colegio.estadoModulo("6"))
                    obtenerTareas();
                else
                    txtModInactivo.setVisibility(View.VISIBLE);

                // Refreshing can be turned off right away because the load shows its own progress
                // dialog until it finishes.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        btnActTareas = (Button) v.findViewById(R.id.btnActTareas);
        btnActTareas.setOnClickListener(this);

        // setOnScrollListener above already ran onScroll, which started the first load if it could
        if(modulos_colegio.estadoModulo("6"))
        {
            // Avoids a second download when the onScroll call made during setup already started
            // one.
            if(!loading)
                cargarTareasPrimeraVez();
        }
        else
            txtModInactivo.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a download only when a connection exists; without one, nothing changes and loading
     * keeps its value.
     */
    private void cargarTareasPrimeraVez()
    {
        if(ci.compruebaConexion(getContext()))
        {
            // Loading until the load ends, so the scroll listener starts no second one while
            // this one runs in the background.
            loading = true;
            sincronizarTareas();
        }
    }

    /**
     * Notifying the adapter redraws the list, and clearing loading lets the next scroll to the end
     * request another page.
     */
    private void refrescarTareasList()
    {
        miAdaptador.notifyDataSetChanged();
        loading = false;
    }

    private void obtenerTareas()
    {
        if(ci.compruebaConexion(getContext()))
        {
            // Emptying tareas also makes sincronizarTareasBasico set numPagina back to 1, so the
            // reload starts from the first page.
            if(tareas.size() > 0)
                tareas.clear();

            // Clears the same list again through the adapter, which also notifies the ListView of
            // the change.
            miAdaptador.clear();
            cargarTareasPrimeraVez();
        }
    }

    private void sincronizarTareas()
    {
        // The dialog is indeterminate and cannot be cancelled; onPostExecute dismisses it.
        pd = ProgressDialog.show(getContext(), "Cargando tareas", "Espere unos segundos por favor...", true, false);
        String prm[] = new String[2];

        // DownloadTask runs a sync only when the first parameter is "SINC_TAR"; the second carries
        // the date text shown on screen.
        prm[0] = "SINC_TAR";
        prm[1] = txtFechaTarea.getText().toString();
        new DownloadTask().execute(prm);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.btnActTareas:

                obtenerTareas();

                break;
        }
    }

    //Metodo que sincroniza las tareas llamando al servicio web
    private String sincronizarTareasBasico(String fechaActual)
    {
        // Returns "SI" on success, "|NA" when no more pages exist, "" when the server answers
        // "-1", "proservidor" on an empty reply, or "Error: ..." on an exception.
        String retorno = "SI";
        ArrayList<String> lista = new ArrayList<String>();

        try{
            //Agregamos al arreglo de tareas guardado en el sistema las tareas traidas del servidor
            if(tareas.size() == 0)
                numPagina = 1;

            // The request carries the current year and the page number joined by a bar, for
            // example the year, then "|3" for the third page.
            String datos = funcion.anioActual()+"|"+numPagina;

            lista = sockets.ws_sinc("actcur", PlantillaPrincipal.id_persona, "idper", datos, "anio_pag");

            if(lista.size() > 0)
            {
                if(!lista.get(0).equals("-1"))
                {
                    // A first element of "|NA" marks the end of the data; setting numPagina to 0
                    // stops any later scroll load.
                    if(!lista.get(0).equals("|NA"))
                    {
                        for(int i = 0; i< lista.size(); i++)
                        {
                            // Rows go to paginaTareas rather than tareas because this method runs
                            // on the background thread.
                            paginaTareas.add(lista.get(i));
                        }

                        numPagina++;
                    }
                    else
                    {
                        retorno = "|NA";
                        numPagina = 0;
                    }
                }
                else
                    retorno = "";
            }
            else
                retorno = "proservidor";
        }
        catch (Exception e)
        {
            // Any exception becomes a message string, so onPostExecute still runs, clears loading
            // and dismisses the dialog.
            retorno = "Error: "+e.toString();
        }

        return retorno;
    }

    //Metodo que carga en el listview las tareas que se encuentran en la base de datos
    private void cargarTareas()
    {
        try
        {
            // Reads the local TAREAS table for the date shown on screen; the date is escaped with
            // sqlEscapeString before it is put into the SQL text.
            String[] contenido = this.md.leergnrl("SELECT MATERIA_TAREA, NOMBRE_TAREA, DESCR_TAREA FROM TAREAS WHERE FECHA_TAREA = "+ DatabaseUtils.sqlEscapeString(txtFechaTarea.getText().toString()));

            //Se agregan los registros a partir del segundo elemento del arreglo
            if(contenido.length > 0)
            {
                // Starts at index 1 because, as the comment above says, the rows begin at the
                // second element of the array.
                for(int i = 1; i < contenido.length; i++)
                {
                    tareas.add(contenido[i]);
                }

                miAdaptador.notifyDataSetChanged();
            }
        }
        catch (Exception e)
        {
            Mensages.mostarMensajeGnrl(getContext(), "Error al cargar tareas", e.toString());
        }
    }

    private String tipoTarea(String sigla)
    {
        String r = "";

        // Maps the type code in field 4 of a row to its label; a code not listed here gives an
        // empty string.
        switch (sigla)
        {
            case "ACT":
                r = "Actividad";
                break;
            case "EVA":
                r = "Evaluación";
                break;
            case "TAR":
                r = "Tarea";
                break;
            case "TAL":
                r = "Taller";
                break;
            case "OTR":
                r = "Otro";
                break;
        }

        return r;
    }

    //funcion que retorna el valor de loading para saber si debe cargar mas tareas o ya no debe cargar
    private boolean load(int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Counts as at the end when the list is empty, or when the last visible row is the last
        // row and its bottom lies within the ListView's height.
        boolean lastItem = true;

        if(tareas == null)
            lastItem = true;
        else if(tareas.size() == 0)
            lastItem = true;
        else if((firstVisibleItem + visibleItemCount) == totalItemCount && listTareas.getChildAt(visibleItemCount - 1) != null && listTareas.getChildAt(visibleItemCount - 1).getBottom() <= listTareas.getHeight())
            lastItem = true;
        else
            lastItem = false;

        if(lastItem)
            return !loading;
        else
            return false;
    }

    //Tarea asincrona para descargar las tareas del servidor
    private class DownloadTask extends AsyncTask
    {
        @Override
        protected Object doInBackground(Object[] params) {
            String respuesta = "SI";

            if(params[0].toString().equalsIgnoreCase("SINC_TAR"))
            {
                String fecha = params[1].toString();
                respuesta = sincronizarTareasBasico(funcion.convertirFecha(fecha));
            }

            return respuesta;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Merges the downloaded page here, on the UI thread, so the adapter's list is never
            // changed from the background thread.
            tareas.addAll(paginaTareas);
            paginaTareas.clear();

            // "" and "|NA" show no message. Every other code except the two error cases refreshes
            // the list here.
            if(!o.toString().equals("") && !o.toString().equals("|NA"))
            {
                if(o.toString().equals("proservidor"))
                    Mensages.mostarMensajeGnrl(getContext(), "Importante", "Problema para acceder a los datos en el servidor.");
                else if(o.toString().contains("Error:"))
                    Mensages.mostarMensajeGnrl(getContext(), "Error al sincronizar tareas", o.toString());
                else
                    refrescarTareasList();
            }

            // Always clears the loading flag, even after an error, so scrolling can retry. The list
            // is not notified again here: a redraw of an unchanged list would retry at once, in a loop.
            loading = false;

            // pd can be null only if no sync has shown a dialog yet.
            if(pd != null)
                pd.dismiss();
        }
    }

    /**
     * Holds the two views of a row; getView builds a new holder on every call and sets it as the
     * row's tag.
     */
    public class ViewHolder {
        TextView act_curso;
        Button btn_detalles;
    }

    //List View
    private class MyListAdaper extends ArrayAdapter<String> {
        private int layout;
        private List<String> mObjects;

        private MyListAdaper(Context context, int resource, List<String> objects) {
            // Passes 0 as the resource to the superclass because getView inflates the stored
            // layout itself.
            super(context, 0, objects);
            mObjects = objects;
            layout = resource;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mainViewholder = null;

            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Recycled rows are reused, so their background is set again below in both cases.
            if (convertView == null) {
                convertView = inflater.inflate(layout, parent, false);
            }

            mainViewholder = new ViewHolder();
            mainViewholder.act_curso = (TextView) convertView.findViewById(R.id.txtNomActCurso);
            mainViewholder.btn_detalles = (Button) convertView.findViewById(R.id.btnVerActCurso);

            convertView.setTag(mainViewholder);
            mainViewholder.btn_detalles.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Rows are fields joined by ".."; turning "..." into ".." first keeps a third
                    // dot out of the next field, so "a...b" gives "a" and "b" rather than "a" and
                    // ".b".
                    String[] item = getItem(position).replace("...", "..").split("\\.\\.");

                    // INSERT OR REPLACE records the task as seen for this person and login type; a
                    // second view overwrites the first record rather than adding another.
                    md.ejecuta_bd("INSERT OR REPLACE INTO ACTIVIDADES_VISTAS VALUES ("+DatabaseUtils.sqlEscapeString(item[0])+", 'T', '"+PlantillaPrincipal.id_persona+"', '"+PlantillaPrincipal.tipo_ingreso+"', 'S')");

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                    // Field 5 is the subject, 1 the name, 2 the description, 3 the due date cut to
                    // its first 10 characters, and 4 the type code.
                    builder.setMessage("Materia: " + item[5] + "\nTarea: " + item[1] + "\nDescripción: " + item[2] + "\nFecha de entrega: " + item[3].substring(0,10) + "\nTipo: " + tipoTarea(item[4]))
                            .setTitle("Detalles de tarea")
                            .setCancelable(false)
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert = builder.create();

                    alert.show();
                }
            });
            // Row text is the due date's first 10 characters, the task name and the subject in
            // brackets, joined by "..".
            mainViewholder.act_curso.setText(getItem(position).replace("...", "..").split("\\.\\.")[3].substring(0,10) + ".." + getItem(position).replace("...", "..").split("\\.\\.")[1] + "..(" + getItem(position).replace("...", "..").split("\\.\\.")[5] + ")");

            //Verificacion para pintar el fondo de la tarea si esta visualizada o no
            String sel = "SELECT * FROM ACTIVIDADES_VISTAS WHERE ID_ACT_VISTA = "+DatabaseUtils.sqlEscapeString(getItem(position).replace("...", "..").split("\\.\\.")[0])+" AND TIPO_ACT_VISTA = 'T' AND ID_PER_ACT_VISTA = "+PlantillaPrincipal.id_persona+" AND TIPO_PER_ACT_VISTA = '"+PlantillaPrincipal.tipo_ingreso+"'";

            // An empty result means this person has not seen the task yet, so the row gets the
            // yellow background; seen tasks are transparent.
            if(md.leerregistro(sel).equals(""))
                convertView.setBackgroundColor(Color.parseColor("#fde586"));
            else
                convertView.setBackgroundColor(Color.TRANSPARENT);

            return convertView;
        }
    }
}
