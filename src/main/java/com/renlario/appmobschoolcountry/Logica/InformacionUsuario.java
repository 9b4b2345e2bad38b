/*
 * Fragment that lets the user browse students and their guardians: it fills a student spinner from
 * the local PERSONAS table and, whenever a student is picked, lists that student's one or two
 * guardians read from the same table. The first selection also starts a download of guardians and
 * students from the server through Sockets.ws_sinc, run in DownloadTask off the UI thread, which
 * upserts rows and then reloads the spinner; without a connection it just reloads from the local
 * table. A separate search button asks the server directly for guardians matching a typed name and
 * grade. Rows travel as strings whose fields are joined by two dots, so every split and field
 * index here depends on that format.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renlario.appmobschoolcountry.Persistencia.Sockets;
import com.renlario.appmobschoolcountry.Persistencia.mybase;
import com.renlario.appmobschoolcountry.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks of both image buttons itself; the view id decides in onClick between a people
 * sync and a server guardian search.
 */
public class InformacionUsuario extends Fragment implements View.OnClickListener {

    private EditText editNomEst;

    private ImageButton imgBscrAcudientes;

    private ListView listAcudientes;

    private mybase md;
    private ConexionInternet ci;

    /**
     * Backing list of miAdaptador; it is cleared and refilled in place so the spinner adapter
     * keeps seeing the same list object.
     */
    private ArrayList<String> estudiantes;

    private ArrayAdapter<String> miAdaptador;

    private ArrayAdapter<String> miAdaptador2;

    private Spinner spEstuAcu;
    private Spinner spGrados;

    /**
     * Backing list of miAdaptador2, refilled either from the local table in cargarAcudientes or
     * from the server search in onClick.
     */
    private ArrayList<String> acudientes;

    /**
     * True until the first spinner selection after the view is created; that selection also starts
     * the people sync.
     */
    private boolean primera_vez;

    private ImageButton imgBtnSincPadres;

    /**
     * Created by descargarPersonas and dismissed in DownloadTask.onPostExecute; stays null until
     * the first download.
     */
    private ProgressDialog pd = null;

    private Sockets sockets = null;

    /**
     * Package-private so CerrarSesionListener can log the user out through this fragment.
     */
    SessionManagement session;

    public InformacionUsuario() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        return inflater.inflate(R.layout.activity_informacion_usuario, container, false);
    }

    @Override
    public void onViewCreated(View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        estudiantes = new ArrayList<String>();
        acudientes = new ArrayList<String>();
        md = new mybase(getContext());
        ci = new ConexionInternet();
        // Uses the server address held statically in PlantillaPrincipal at the time the view is
        // created.
        sockets = new Sockets(PlantillaPrincipal.ip_ingreso);
        session = new SessionManagement(getContext());

        // Reset on every view creation, so a recreated view syncs again on its first selection.
        primera_vez = true;

        //Referenciando: Controles de retroalimentación
        editNomEst = (EditText) view.findViewById(R.id.editNomEst);
        spGrados = (Spinner) view.findViewById(R.id.spGrados);
        // Grade names shown to the user; the selected text is sent as-is in the guardian search.
        String lista[] = {"Maternal", "Caminadores", "Párvulos", "Jardín", "Prejardín",
                "Transición", "Primero", "Segundo","Tercero","Cuarto","Quinto","Sexto",
                "Séptimo","Octavo","Noveno","Décimo","Undécimo", "Doceavo", "Inclusión"};
        spGrados.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, lista));


        imgBscrAcudientes = (ImageButton) view.findViewById(R.id.imgBscrAcudientes);
        imgBscrAcudientes.setOnClickListener(this);
        // Giving the search button focus at start keeps the name field from starting focused.
        imgBscrAcudientes.setFocusableInTouchMode(true);
        imgBscrAcudientes.requestFocus();

        spEstuAcu = (Spinner) view.findViewById(R.id.spEstuAcu);
        miAdaptador = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, estudiantes);
        spEstuAcu.setAdapter(miAdaptador);
        spEstuAcu.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Items come from cargarEstudiantes as ID_PERSONA, surname, name and grade
                        // joined by "..", so aux[0] is the student's ID_PERSONA.
                        String aux[] = spEstuAcu.getSelectedItem().toString().split("\\.\\.");
                        // With a connection the download runs asynchronously, so cargarAcudientes
                        // here reads only what the local table already holds.
                        if(primera_vez){
                            primera_vez = false;
                            cargarPersonasPrimeraVez();
                            cargarAcudientes(aux[0]);
                        }else{
                            cargarAcudientes(aux[0]);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                } );

        listAcudientes = (ListView) view.findViewById(R.id.listAcudientes);
        // The empty view shows whenever acudientes has no entries.
        listAcudientes.setEmptyView(view.findViewById(R.id.emptyListAcudientes));
        miAdaptador2 = new MyListAdaper(getContext(), R.layout.informacion_acudiente, acudientes);
        listAcudientes.setAdapter(miAdaptador2);

        imgBtnSincPadres = (ImageButton) view.findViewById(R.id.imgBtnSincPadres);
        imgBtnSincPadres.setOnClickListener(this);
    }

    /**
     * Same branch as obtenerPersonas: server download when a connection exists, otherwise only the
     * local reload.
     */
    private void cargarPersonasPrimeraVez() {
        if(ci.compruebaConexion(getContext())) {
            descargarPersonas();
        }else{
            cargarEstudiantes();
        }
    }

    /**
     * Used by the sync button; without a connection it only rebuilds the spinner from local rows.
     */
    private void obtenerPersonas(){
        if(ci.compruebaConexion(getContext())){
            descargarPersonas();
        }else{
           cargarEstudiantes();
        }
    }

    private void descargarPersonas() {
        // Indeterminate and not cancelable, so the user waits until onPostExecute dismisses it.
        pd = ProgressDialog.show(getContext(), "Cargando personas", "Espere unos segundos por favor...", true, false);
        String args[] = {"SINC_PER"};
        DownloadTask task = new DownloadTask();
        task.execute(args);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case  (R.id.imgBtnSincPadres):
                obtenerPersonas();
                break;
            case  (R.id.imgBscrAcudientes):
                //Evaluando datos de entrada
                if(editNomEst.getText().toString().trim().equalsIgnoreCase("") || spGrados.getAdapter().getCount() == 0){
                    Mensages.mostarMensajeGnrl(getContext(), "Importante", "Debe ingresar el nombre del estudiante y el grado");
                }else{
                    if(ci.compruebaConexion(getContext())){

                        // Search key is name and grade joined by "..", e.g. "Ana" and "Primero"
                        // give "Ana..Primero", sent as datos_est with the school id.
                        String datos = editNomEst.getText().toString() + ".." + spGrados.getSelectedItem().toString();
                        ArrayList<String> resultado = sockets.ws_sinc("consultarAcudientes", PlantillaPrincipal.id_colegio, "id_colegio", datos, "datos_est");
                        if(resultado.size() > 0) {
                            // A first element of "-1" or "|NA" is treated as failure; an empty
                            // result leaves the current list and shows no message.
                            if(!resultado.get(0).equals("-1") && !resultado.get(0).equals("|NA")) {
                                acudientes.clear();
                                acudientes.addAll(resultado);
                                miAdaptador2.notifyDataSetChanged();
                            }else{
                                Mensages.mostarMensajeGnrl(getContext(), "Importante", "No se pueden consultar los acudientes. Intente nuevamente por favor.");
                            }
                        }
                    }else{
                        // Without a connection no request is made.
                        Mensages.mostrarAlertaSinServidor(getContext());
                    }
                }
                break;
        }
    }

    private String[] convertirArraylistVector(ArrayList mi_array){
        String nuevo_vector[] = new String[mi_array.size()];
        for (int i =0;i<mi_array.size();i++){
            nuevo_vector[i] = mi_array.get(i).toString();
        }
        return nuevo_vector;
    }

    /**
     * Runs on DownloadTask's background thread: first upserts the school's guardians with app
     * access as TIPO_PERSONA 'A', then its students as 'E'. The returned string drives
     * onPostExecute: "SINC" on success, "|NA" or "" for those markers from the student query,
     * "proservidor" when that query returns nothing.
     */
    private String sincronizarPersonasBasico(){
        ArrayList<String> resultado = new ArrayList<String>();
        resultado = sockets.ws_sinc("wssqls", "SELECT * FROM ACUDIENTES WHERE ID_ACUDIENTE > 0 AND PERMITIRACCESOAPP = 'S' AND ID_COLEGIO =" + PlantillaPrincipal.id_colegio , "sqlsc", "", "");
        String aux[];
        if(resultado.size() > 0) {
            // Guardian failures are skipped without a result; the student query runs regardless.
            if (!resultado.get(0).equals("-1") && !resultado.get(0).equals("|NA")) {
                for (int i = 0; i < resultado.size(); i++) {
                    aux = resultado.get(i).split("\\.\\.");
                    // Server field 0 is stored as COD_INTERNO, which is what the students' ID_ACU1
                    // and ID_ACU2 are matched against in cargarAcudientes; field 1 becomes
                    // ID_PERSONA.
                    md.ejecuta_bd("INSERT OR REPLACE INTO PERSONAS (ID_PERSONA, NOMBRES_PERSONA, APELLIDOS_PERSONA, TIPO_PERSONA, CONTRASENIA_PER, PARENTESCO_PERSONA, TELEFONO_PERSONA, COD_INTERNO) values (?, ?, ?, 'A', ?, ?, ?, ?)", new Object[]{aux[1], aux[2], aux[3], aux[6], aux[4], aux[5], aux[0]});

                }
            }
        }
        resultado = sockets.ws_sinc("wssqls", "SELECT * FROM ESTUDIANTES WHERE BLOQUEOACCESO = 'S' AND ACTIVO = 'S' AND ID_COLEGIO="+PlantillaPrincipal.id_colegio, "sqlsc", "", "");
        if(resultado.size() > 0) {
            if (!resultado.get(0).equals("-1")) {
                if (!resultado.get(0).equals("|NA")) {

                    for (int i = 0; i < resultado.size(); i++) {
                        aux = resultado.get(i).split("\\.\\.");
                        // Rows with more than 17 fields carry a second guardian at index 17,
                        // written to ID_ACU2; shorter rows leave ID_ACU2 out of the insert.
                        if (aux.length > 17) {
                            md.ejecuta_bd("INSERT OR REPLACE INTO PERSONAS (ID_PERSONA, ID_ACU1, ID_ACU2, NOMBRES_PERSONA, APELLIDOS_PERSONA, TIPO_PERSONA, ID_COL, CONTRASENIA_PER, GRADO_PERSONA, TELEFONO_PERSONA) values (?, ?, ?, ?, ?, 'E', ?, ?, ?, ?)", new Object[]{aux[0], aux[1], aux[17], aux[3], aux[4], aux[2], aux[10], aux[6], aux[13]});
                        } else {
                            md.ejecuta_bd("INSERT OR REPLACE INTO PERSONAS (ID_PERSONA, ID_ACU1, NOMBRES_PERSONA, APELLIDOS_PERSONA, TIPO_PERSONA, ID_COL, CONTRASENIA_PER, GRADO_PERSONA, TELEFONO_PERSONA) values(?, ?, ?, ?, 'E', ?, ?, ?, ?)", new Object[]{aux[0], aux[1], aux[3], aux[4], aux[2], aux[10], aux[6], aux[13]});
                        }
                    }
                    return "SINC";
                }else{ return "|NA";}
            }else{ return "";}
        }else{
            return "proservidor";
        }
    }

    /**
     * Refills estudiantes with the school's local students ordered by surname then name, and
     * notifies the spinner; any exception is shown as a message rather than thrown.
     */
    private void cargarEstudiantes()
    {
        try{
            String sql = "SELECT ID_PERSONA, APELLIDOS_PERSONA, NOMBRES_PERSONA, GRADO_PERSONA FROM PERSONAS WHERE TIPO_PERSONA = 'E' AND ID_COL = " + PlantillaPrincipal.id_colegio + " ORDER BY APELLIDOS_PERSONA, NOMBRES_PERSONA";
            String[] resultado = md.leergnrl(sql);
            // Cleared first so a reload replaces rather than appends.
            if ( estudiantes.size() > 0)
            {
                estudiantes.clear();
            }
            for ( int i=0; i < resultado.length; i++)
            {
                estudiantes.add(resultado[i]);
            }
            miAdaptador.notifyDataSetChanged();

        }catch (Exception e){
            Mensages.mostarMensajeGnrl(getContext(), "Error al cargar estudiantes", e.toString());
        }
    }

    /**
     * Reads the student's two guardian references and then the guardians whose COD_INTERNO matches
     * them; a value of "0" means that slot is empty.
     */
    private void cargarAcudientes(String id_estudiante){
        try{
            String[] aux;
            String sql = "SELECT PERSONAS.ID_ACU1, PERSONAS.ID_ACU2 FROM PERSONAS WHERE (((PERSONAS.ID_PERSONA)=" + id_estudiante + " AND PERSONAS.TIPO_PERSONA = 'E' AND ID_COL = " + PlantillaPrincipal.id_colegio + "))";
            String resultado = md.leerregistro(sql);
            if(!resultado.equals("")){
                aux = resultado.split("\\.\\.");
                // Example: "12..0" fails this test, passes the next, and queries COD_INTERNO 12
                // only; "0..0" leaves sql empty, so the list just ends up cleared.
                if(!aux[0].equals("0") && !aux[1].equals("0")){
                    sql = "SELECT NOMBRES_PERSONA, APELLIDOS_PERSONA, PERSONAS.PARENTESCO_PERSONA, PERSONAS.TELEFONO_PERSONA FROM PERSONAS WHERE (((PERSONAS.COD_INTERNO)=" + aux[0] + ") OR ((PERSONAS.COD_INTERNO)=" + aux[1] + ")) AND PERSONAS.TIPO_PERSONA = 'A'";
                }else{
                    if(!aux[0].equals("0")){
                        sql = "SELECT NOMBRES_PERSONA, APELLIDOS_PERSONA, PERSONAS.PARENTESCO_PERSONA, PERSONAS.TELEFONO_PERSONA FROM PERSONAS WHERE (((PERSONAS.COD_INTERNO)=" + aux[0] + ")) AND PERSONAS.TIPO_PERSONA = 'A'";
                    }else{
                        if(!aux[1].equals("0")){
                            sql = "SELECT NOMBRES_PERSONA, APELLIDOS_PERSONA, PERSONAS.PARENTESCO_PERSONA, PERSONAS.TELEFONO_PERSONA FROM PERSONAS WHERE (((PERSONAS.COD_INTERNO)=" + aux[1] + ")) AND PERSONAS.TIPO_PERSONA = 'A'";
                        }else{
                            sql = "";
                        }
                    }
                }
                // Cleared even when no guardian is found, so the previous student's guardians do
                // not stay on screen.
                if ( acudientes.size() > 0)
                {
                    acudientes.clear();
                }
                if(!sql.equals("")){
                    String[] aux2 = md.leergnrl(sql);
                    if( aux2.length > 0 ){
                        for ( int i=0; i < aux2.length; i++)
                        {
                            acudientes.add(aux2[i]);
                        }
                    }
                }
                miAdaptador2.notifyDataSetChanged();
            }else{
                // Reached when the student has no local row for this school.
                Mensages.mostarMensajeGnrl(getContext(), "Error al cargar acudientes", "No se pueden cargar los acudientes.");
            }
            miAdaptador2.notifyDataSetChanged();
        }catch(Exception e){
            Mensages.mostarMensajeGnrl(getContext(), "Error al cargar acudientes", e.toString());
        }
    }


    /**
     * Holds the four text views of one informacion_acudiente row; set as the row's tag.
     */
    public class ViewHolder{
        TextView txtNomAcudi;
        TextView txtParenAcu;
        TextView txtTelAcud;
        TextView txtNomEstudiante;
    }

    //Adaptador personalizado para mostrar la información de los acudientes
    @SuppressWarnings("rawtypes")
    private class MyListAdaper extends ArrayAdapter<String> {
        private int layout;
        private List<String> mObjects;

        @SuppressWarnings("unchecked")
        private MyListAdaper(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            mObjects = objects;
            layout = resource;
        }
        /**
         * Reuses the recycled row view when given, splits the item on ".." and fills name plus
         * surname, relationship and phone; the fifth field is optional.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mainViewholder = null;
            String aux[] = null;
            if(convertView == null){
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(layout, parent, false);
            }
            // Example: "Luis..Gómez..Padre..3001234" shows "Luis Gómez", "Padre", "3001234" and an
            // empty student name.
            aux = mObjects.get(position).split("\\.\\.");
            mainViewholder = new ViewHolder();
            mainViewholder.txtNomAcudi = (TextView) convertView.findViewById(R.id.txtNomAcudi);
            mainViewholder.txtNomAcudi.setText(aux[0]+" "+aux[1]);
            mainViewholder.txtParenAcu = (TextView) convertView.findViewById(R.id.txtParenAcu);
            mainViewholder.txtParenAcu.setText(aux[2]);
            mainViewholder.txtTelAcud = (TextView) convertView.findViewById(R.id.txtTelAcud);
            mainViewholder.txtTelAcud.setText(aux[3]);
            mainViewholder.txtNomEstudiante = (TextView) convertView.findViewById(R.id.txtNomEstudiante);
            // Los acudientes leídos de la base local no traen el nombre del estudiante
            mainViewholder.txtNomEstudiante.setText(aux.length > 4 ? aux[4] : "");
            convertView.setTag(mainViewholder);

            return convertView;
        }
    }

    /**
     * Raw AsyncTask: doInBackground runs the sync off the UI thread and returns a status string;
     * onPostExecute runs on the UI thread to report it, reload the spinner and close the dialog.
     */
    private class DownloadTask extends AsyncTask {
        protected Object doInBackground(Object[] params) {
            // A command other than SINC_PER returns "SI", which onPostExecute passes without a
            // message.
            String retorno = "SI";

            if(params[0].toString().equalsIgnoreCase("SINC_PER")){
                retorno = sincronizarPersonasBasico();
            }
            return retorno;
        }

        protected void onPostExecute(Object result) {
            // "|NA" shows nothing, "" the no-server alert, "proservidor" a server-problem message;
            // "SINC" and any other value pass silently.
            if (result.equals("|NA")) {
            }else if (result.equals("")) {
                Mensages.mostrarAlertaSinServidor(getContext());
            }else {
                if(result.equals("proservidor")){
                    Mensages.mostarMensajeGnrl(getContext(), "Importante", "Problema para acceder a los datos en el servidor.");

                }
            }
            // Reloads whatever the outcome, so the spinner always reflects the local table
            // afterwards.
            cargarEstudiantes();

            if (pd != null) {
                pd.dismiss();
            }
        }
    }
}
