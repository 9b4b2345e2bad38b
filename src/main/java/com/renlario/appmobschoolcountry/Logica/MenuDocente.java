/*
 * Shows a day-by-day timetable for the logged-in user, with a welcome header whose labels depend
 * on PlantillaPrincipal.tipo_ingreso ("d", "e" or "a"). When the view is created it selects
 * today's weekday in the spinner and loads that day. If compruebaConexion reports a connection, a
 * DownloadTask calls sincronizarHorarioBasico on a background thread, which writes the server rows
 * into the local HORARIO table. onPostExecute then calls cargarHorario to read that table back
 * into the list; without a connection cargarHorario reads the table directly. Server reply codes
 * can log the user out, re-register the notification token through enviarToken, or open an
 * out-of-service dialog. Each first-time load also starts an app-update check, which needs
 * read-storage permission, and most identity values come from static fields of PlantillaPrincipal.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renlario.appmobschoolcountry.Persistencia.Autoupdater;
import com.renlario.appmobschoolcountry.Persistencia.Sockets;
import com.renlario.appmobschoolcountry.Persistencia.mybase;
import com.renlario.appmobschoolcountry.R;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is its own click listener, but onClick reacts only to the imgSincHora button.
 */
public class MenuDocente extends Fragment implements View.OnClickListener{

    private ListView listHorario;
    private TextView txtBienDoc;
    private TextView txtCursoR;
    private TextView txtNomDocR;
    private TextView txtIdDocR;
    private TextView txtIdDoc;
    private TextView txtNomDoc;
    private LinearLayout layoutCurso;
    private LinearLayout layoutBienv;
    private Spinner spDias;
    private ImageButton imgSincHora;

    private ConexionInternet ci;
    private mybase md;
    private FuncionesBasicas funcion;
    private ProgressDialog pd = null;
    private Sockets sockets = null;
    SessionManagement session;
    /**
     * Set to true in onViewCreated so that the spinner's first selection callback is ignored,
     * because onViewCreated already calls cargarHorarioPrimeraVez itself; each later day change
     * reloads the timetable.
     */
    private boolean primera_vez;
    /**
     * Raw rows, each a string of ".."-separated fields, shared with miAdaptador as its backing
     * list; cargarHorario clears and refills this same instance so the adapter sees the change.
     */
    private ArrayList<String> horario;
    private ArrayAdapter<String> miAdaptador;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The same request code is passed to requestPermissions and checked in
     * onRequestPermissionsResult, so the two must stay equal.
     */
    private static final int SOLICITUD_PERMISO_ALMACENAMIENTO_LOG = 0;
    /**
     * updater and context are replaced on every comenzarActualizar call, and
     * finishBackgroundDownload reads whichever instances are current when it runs.
     */
    Autoupdater updater;
    private Context context;

    /**********************************************
     * Descrip: Retorna vista del menu docentes
     **********************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate( R.layout.activity_menu_docente, container, false );
    }

    /**********************************************
     * Descrip: Inicaizacion del menu docentes
     **********************************************/
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated( view, savedInstanceState );
        ci = new ConexionInternet();
        md = new mybase(getContext());
        // The socket client takes PlantillaPrincipal.ip_ingreso, so that static value must already
        // be set before this view is created.
        sockets = new Sockets(PlantillaPrincipal.ip_ingreso);
        session = new SessionManagement(getContext());
        funcion = new FuncionesBasicas();
        context = getContext();
        updater = new Autoupdater(context);
        primera_vez = true;
        layoutBienv = (LinearLayout) view.findViewById(R.id.layoutBienv);

        /* Se activan las vistas dependiendo del tipo de usuario*/
        if (PlantillaPrincipal.tipo_ingreso.equals("d")) {
            // The welcome header is filled in only inside this "d" branch; for any other
            // tipo_ingreso the else at the end hides layoutBienv.
            txtBienDoc = (TextView) view.findViewById(R.id.txtBienDoc);
            txtNomDoc = (TextView) view.findViewById(R.id.txtNomDoc);

            // Lblnombres
            if (PlantillaPrincipal.tipo_ingreso.equals("d"))
                txtNomDoc.setText("Docente:");
            else if (PlantillaPrincipal.tipo_ingreso.equals("e"))
                txtNomDoc.setText("Estudiante:");
            else if (PlantillaPrincipal.tipo_ingreso.equals("a")) {
                String sql = "SELECT NOMBRES_PERSONA, APELLIDOS_PERSONA FROM PERSONAS WHERE COD_INTERNO = '"+PlantillaPrincipal.id_acudiente+"' AND TIPO_PERSONA = 'A'";
                String ac = md.leerregistro(sql);
                txtBienDoc.setText("!Bienvenido(a) acudiente: "+ac.replace("..", " ")+"!");
                txtNomDoc.setText("Estudiante:");
            }

            // The name shown is taken from PlantillaPrincipal.nom_persona as it stands.
            txtNomDocR = (TextView) view.findViewById(R.id.txtNomDocR);
            txtNomDocR.setText(PlantillaPrincipal.nom_persona);

            txtIdDoc = (TextView) view.findViewById(R.id.txtIdDoc);
            if (!PlantillaPrincipal.tipo_ingreso.equals("d"))
                txtIdDoc.setText("Código:");

            txtIdDocR = (TextView) view.findViewById(R.id.txtIdDocR);
            if (PlantillaPrincipal.tipo_ingreso.equals("d") || PlantillaPrincipal.tipo_ingreso.equals("e") || PlantillaPrincipal.tipo_ingreso.equals("a")) {
                // Drops the first id_colegio.length() characters of id_persona, e.g. id_colegio
                // "12" and id_persona "12345" display "345"; id_persona must be at least as long
                // as id_colegio or substring throws.
                String cod = PlantillaPrincipal.id_persona.substring(
                        PlantillaPrincipal.id_colegio.length(),
                        PlantillaPrincipal.id_persona.length());
                txtIdDocR.setText(cod);
            }else
                txtIdDocR.setText(PlantillaPrincipal.id_persona);
        }else
            layoutBienv.setVisibility(LinearLayout.GONE);

        spDias = (Spinner) view.findViewById(R.id.spDias);
        // The order Monday..Sunday at indexes 0..6 must match the indexes returned by selDiaActual
        // and the wrap at 6 in onRefresh; the first two letters of each name become the stored day
        // key, so "Martes" gives "Ma" and "Miércoles" gives "Mi".
        String [] dias = {"Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado", "Domingo"};
        spDias.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, dias));

        spDias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // A day change calls cargarHorarioPrimeraVez, not obtenerHorario, so every later
                // selection also repeats the update check.
                if (!primera_vez)
                    cargarHorarioPrimeraVez();
                else
                    primera_vez = false;
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        horario = new ArrayList<>();
        listHorario = (ListView) view.findViewById(R.id.listHorario);
        // The empty view is shown whenever horario has no rows, for example for a day with no
        // classes.
        listHorario.setEmptyView(view.findViewById(R.id.emptyListHorario));
        // The adapter wraps the horario list itself rather than a copy, which is what lets
        // notifyDataSetChanged in cargarHorario show the new rows.
        miAdaptador = new MyListAdaper(getContext(), R.layout.horario, horario);
        listHorario.setAdapter(miAdaptador);

        imgSincHora = (ImageButton) view.findViewById(R.id.imgSincHora);
        imgSincHora.setOnClickListener(this);

        // Configuracion layout estudiantes
        if (PlantillaPrincipal.tipo_ingreso.equals("e")) {
            // Only students see the course row, filled from PlantillaPrincipal.grado.
            layoutCurso = (LinearLayout) view.findViewById(R.id.layoutCurso);
            layoutCurso.setVisibility(LinearLayout.VISIBLE);
            txtCursoR = (TextView) view.findViewById(R.id.txtCursoR);
            txtCursoR.setText(PlantillaPrincipal.grado);
        }

        // Swipe en el View
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh, R.color.refresh1, R.color.refresh2);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe moves the spinner to the next day, and the resulting selection callback
                // reloads the timetable; the refresh indicator is cleared at once and does not
                // wait for that load.
                swipeRefreshLayout.setRefreshing(true);
                int pos_dia = spDias.getSelectedItemPosition();
                // Wraps Sunday (6) back to Monday (0); from Friday (4) it goes to Saturday (5).
                if (pos_dia == 6)
                    spDias.setSelection(0);
                else
                    spDias.setSelection(pos_dia + 1);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // Selecting today before the first load makes cargarHorarioPrimeraVez use today's day
        // name; the selection callback this fires is the one that primera_vez ignores.
        spDias.setSelection(selDiaActual());
        cargarHorarioPrimeraVez();
    }

    /**********************************************
     * Descrip.: Cargar horario al entrar al menu
     *           Descarga horario desde bdd
     **********************************************/
    public void cargarHorarioPrimeraVez() {
        // Same choice as obtenerHorario, a server sync when connected and otherwise the local
        // table, plus an update check every time it runs.
        if (ci.compruebaConexion(getContext()))
            sincronizar_horario();
        else
            cargarHorario();
        comenzarActualizar();
    }

    /**
     * Evento de los botones
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSincHora:
                    // A manual sync repeats the connected-or-local choice without starting another
                    // update check.
                    obtenerHorario();
                break;
            default:
                break;
        }
    }

    /**
     * Metodo para seleccionar el día actual en Spinner
     */
    private int selDiaActual() {
        // Falls back to 0 (Monday) when the formatted name matches no case or formatting throws.
        int opcion = 0;
        try {
            // A Spanish locale with "EEEE" gives the full weekday name; the cases expect the
            // lowercase, accented form, e.g. "miércoles" maps to 2.
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE", new Locale("es"));
            Date d = new Date();
            String dayOfTheWeek = sdf.format(d);

            switch (dayOfTheWeek) {
                case "lunes":
                    opcion = 0;
                    break;
                case "martes":
                    opcion = 1;
                    break;
                case "miércoles":
                    opcion = 2;
                    break;
                case "jueves":
                    opcion = 3;
                    break;
                case "viernes":
                    opcion = 4;
                    break;
                case "sábado":
                    opcion = 5;
                    break;
                case "domingo":
                    opcion = 6;
                    break;
            }
        }catch (Exception e) {
            // Mensages.mostarMensajeGnrl is called with the error text, and opcion keeps its
            // default of 0.
            Mensages.mostarMensajeGnrl(getContext(), "Error al cargar día actual", e.toString());
        }
        return opcion;
    }

    /**
     * Metodo para obtener horario
     */
    private void obtenerHorario() {
        if (ci.compruebaConexion(getContext()))
            sincronizar_horario();
        else
            cargarHorario();
    }

    /**
     * Metodo para cargar horario según dia seleccionado
     */
    private void cargarHorario() {
        try{
            // The day key is the first two characters of the spinner text, the same prefix
            // sincronizarHorarioBasico sends, e.g. "Jueves" becomes "Ju".
            String dia = spDias.getSelectedItem().toString();
            String sql = "SELECT NOMBRE_DIA, HORA, ASIGNATURA, CURSO FROM HORARIO WHERE NOMBRE_DIA = '"+dia.substring(0, 2)+"' AND ID_PERSONA_H = '"
                    +PlantillaPrincipal.id_persona+"' AND ID_COL = "+PlantillaPrincipal.id_colegio;

            // The returned strings are expected to hold the SELECT columns in order, separated by
            // "..", which is how MyListAdaper splits them.
            String[] resultado = md.leergnrl(sql);

            // Clearing first stops rows of the previously selected day from staying in the list.
            if (horario.size() > 0)
                horario.clear();

            if(resultado.length > 0) {
                for(int i = 0; i < resultado.length; i++) {
                    horario.add(resultado[i]);
                }
            }
            // Notifying even when no rows came back lets the list switch to its empty view.
            miAdaptador.notifyDataSetChanged();
        }catch (Exception e) {
            // Mensages.mostarMensajeGnrl is called with the exception text; the list keeps
            // whatever it held before the failure.
            Mensages.mostarMensajeGnrl(getContext(), "Error al cargar horario", e.toString());
        }
    }

    /**
     * Metodo para descargar y almacenar horario desde bdd
     */
    private void sincronizar_horario() {
        // The dialog cannot be cancelled by the user; DownloadTask.onPostExecute dismisses it.
        pd = ProgressDialog.show(getContext(), "Cargando horario", "Espere unos segundos por favor...", true, false);
        // Task parameters: a command tag that doInBackground checks, the user id stored with each
        // row, and the full day name.
        String [] s = {"SINC_HOR", PlantillaPrincipal.id_persona, spDias.getSelectedItem().toString()};
        new DownloadTask().execute(s);
    }

    /**
     * Metodo para enviar token para recibir notificaciones
     */
    private void enviarToken() {
        // Only called from DownloadTask.doInBackground, so the socket request below runs off the
        // UI thread.
        String token = FirebaseInstanceId.getInstance().getToken();
        String sql;

        // Builds a ".."-joined string of id, password, Firebase token, school id and stored token
        // id; a guardian ("a") sends id_acudiente instead of id_persona.
        if (PlantillaPrincipal.tipo_ingreso.equals("a"))
            sql = PlantillaPrincipal.id_acudiente+".."+PlantillaPrincipal.contrasenia+".."+token+".."+PlantillaPrincipal.id_colegio+".."+PlantillaPrincipal.id_token;
        else
            sql = PlantillaPrincipal.id_persona+".."+PlantillaPrincipal.contrasenia+".."+token+".."+PlantillaPrincipal.id_colegio+".."+PlantillaPrincipal.id_token;

        ArrayList<String> resultado = sockets.ws_sinc("wstoken", PlantillaPrincipal.tipo_ingreso.toUpperCase(), "tipousu", sql, "usucontra");

        // An empty reply changes nothing. A numeric first line is saved to the session, the static
        // id_token and the PERSONAS row; any other first line logs the user out.
        if (resultado.size() > 0) {
            if (funcion.isNumeric(resultado.get(0).toString())) {
                session.actualizarCampo("token", resultado.get(0));
                PlantillaPrincipal.id_token = resultado.get(0);
                // ACTUALIZAR TOKEN EN TABLA DE PERSONAS
                md.ejecuta_bd("UPDATE PERSONAS SET ID_TOKEN = '"+resultado.get(0)+"' WHERE ID_PERSONA = '"+PlantillaPrincipal.id_persona+"'");
            }else
                session.logoutUser();
        }
    }

    /**
     * Metodo para sincronizar horario con la bdd
     */
    private String sincronizarHorarioBasico(String usu, String dia) {
        // Builds a role-specific join query filtered by person id, two-letter day key and school,
        // sends it with credentials, stores the returned rows locally and returns a status string
        // for DownloadTask.
        ArrayList<String> resultado;
        String peticion = "";
        String sql;

        // Teachers are matched through MATERIAS_CURSO.ID_PROFESOR and filtered on
        // PROFESORES.ID_COLEGIO; the student and guardian queries go through ESTUDIANTES_CURSO and
        // filter on HORARIOS.ID_COLEGIO.
        if (PlantillaPrincipal.tipo_ingreso.equals("d")) {
            sql = "SELECT PROFESORES.ID_PROFESOR, HORARIOS.DIA, HORARIOS.HORA, MATERIAS.NOMBRE_MATERIA, CURSOS.NOMBRE_CURSO " +
                    "FROM (((PROFESORES INNER JOIN MATERIAS_CURSO ON PROFESORES.ID_PROFESOR = MATERIAS_CURSO.ID_PROFESOR) " +
                    "INNER JOIN HORARIOS ON MATERIAS_CURSO.ID_MATERIA_CURSO = HORARIOS.ID_MATERIA_CURSO) " +
                    "INNER JOIN MATERIAS ON MATERIAS_CURSO.ID_MATERIA = MATERIAS.ID_MATERIA) " +
                    "INNER JOIN CURSOS ON (MATERIAS_CURSO.ID_CURSO = CURSOS.ID_CURSO) " +
                    "WHERE (((PROFESORES.ID_PROFESOR)="+ PlantillaPrincipal.id_persona +") AND ((HORARIOS.DIA)='"+dia.substring(0,2)+"') AND ((PROFESORES.ID_COLEGIO)="+PlantillaPrincipal.id_colegio+"))";

            // The request is the query followed by "|"-separated person id, password, upper-case
            // user type, token id and school id.
            peticion = sql+"|"+PlantillaPrincipal.id_persona+"|"+PlantillaPrincipal.contrasenia+"|"+PlantillaPrincipal.tipo_ingreso.toUpperCase()+"|"+
                    PlantillaPrincipal.id_token+"|"+PlantillaPrincipal.id_colegio;
        }else if (PlantillaPrincipal.tipo_ingreso.equals("e")) {
            sql = "SELECT ESTUDIANTES_CURSO.ID_ESTUDIANTE, HORARIOS.DIA, HORARIOS.HORA, MATERIAS.NOMBRE_MATERIA, CURSOS.NOMBRE_CURSO " +
                    "FROM (((ESTUDIANTES_CURSO INNER JOIN CURSOS ON ESTUDIANTES_CURSO.ID_CURSO = CURSOS.ID_CURSO) " +
                    "INNER JOIN MATERIAS_CURSO ON CURSOS.ID_CURSO = MATERIAS_CURSO.ID_CURSO) " +
                    "INNER JOIN HORARIOS ON MATERIAS_CURSO.ID_MATERIA_CURSO = HORARIOS.ID_MATERIA_CURSO) " +
                    "INNER JOIN MATERIAS ON MATERIAS_CURSO.ID_MATERIA = MATERIAS.ID_MATERIA " +
                    "WHERE (((ESTUDIANTES_CURSO.ID_ESTUDIANTE)="+PlantillaPrincipal.id_persona+") AND ((HORARIOS.DIA)='"+dia.substring(0,2)+"') AND ((HORARIOS.ID_COLEGIO)="+PlantillaPrincipal.id_colegio+"))";

            peticion = sql+"|"+PlantillaPrincipal.id_persona+"|"+PlantillaPrincipal.contrasenia+"|"+PlantillaPrincipal.tipo_ingreso.toUpperCase()+"|"+
                    PlantillaPrincipal.id_token+"|"+PlantillaPrincipal.id_colegio;
        }else if (PlantillaPrincipal.tipo_ingreso.equals("a")) {
            sql = "SELECT ESTUDIANTES_CURSO.ID_ESTUDIANTE, HORARIOS.DIA, HORARIOS.HORA, MATERIAS.NOMBRE_MATERIA, CURSOS.NOMBRE_CURSO " +
                    "FROM (((ESTUDIANTES_CURSO INNER JOIN CURSOS ON ESTUDIANTES_CURSO.ID_CURSO = CURSOS.ID_CURSO) " +
                    "INNER JOIN MATERIAS_CURSO ON CURSOS.ID_CURSO = MATERIAS_CURSO.ID_CURSO) " +
                    "INNER JOIN HORARIOS ON MATERIAS_CURSO.ID_MATERIA_CURSO = HORARIOS.ID_MATERIA_CURSO) " +
                    "INNER JOIN MATERIAS ON MATERIAS_CURSO.ID_MATERIA = MATERIAS.ID_MATERIA " +
                    "WHERE (((ESTUDIANTES_CURSO.ID_ESTUDIANTE)="+PlantillaPrincipal.id_persona+") AND ((HORARIOS.DIA)='"+dia.substring(0,2)+"') AND ((HORARIOS.ID_COLEGIO)="+PlantillaPrincipal.id_colegio+"))";

            peticion = sql+"|"+PlantillaPrincipal.id_acudiente+"|"+PlantillaPrincipal.contrasenia+"|"+PlantillaPrincipal.tipo_ingreso.toUpperCase()+"|"+
                    PlantillaPrincipal.id_token+"|"+PlantillaPrincipal.id_colegio;
        }

        // If tipo_ingreso is none of "d", "e" or "a", peticion is still "" when it is sent.
        resultado = sockets.ws_sinc("wssqlshora", peticion, "sqlsc", "", "");

        String retorno;
        // Maps the first reply line to a status: no lines gives "proservidor", "-1" gives "",
        // "|NA" stays "|NA", "|800" gives "CERRAR", "|801" gives "TOKEN", "|802" gives "ACCESO";
        // anything else stores all rows and returns the first row.
        if (resultado.size() > 0) {
            if (!resultado.get(0).equals("-1")) {
                if (!resultado.get(0).equals("|NA")) {
                    if (!resultado.get(0).equals("|800")) {
                        if (!resultado.get(0).equals("|801")) {
                            if (!resultado.get(0).equals("|802")) {
                                for (int i = 0; i < resultado.size(); i++) {
                                    // Fields follow the SELECT columns, e.g.
                                    // "15..Lu..7:00..Matemáticas..6A"; aux[0] is replaced by usu,
                                    // and a row with fewer than five fields throws and fails the
                                    // task.
                                    String [] aux = resultado.get(i).split("\\.\\.");
                                    // With INSERT OR REPLACE, a row that conflicts with a unique
                                    // constraint on HORARIO replaces the existing row instead of
                                    // failing.
                                    md.ejecuta_bd("INSERT OR REPLACE INTO HORARIO (ID_PERSONA_H, NOMBRE_DIA, HORA, ASIGNATURA, CURSO, ID_COL) " +
                                            "values(?, ?, ?, ?, ?, ?)", new Object[]{usu, aux[1], aux[2], aux[3], aux[4], PlantillaPrincipal.id_colegio});
                                }
                                retorno = resultado.get(0);
                            }else
                                retorno = "ACCESO";
                        } else
                            retorno = "TOKEN";
                    }else
                        retorno = "CERRAR";
                }else
                    retorno = "|NA";
            }else
                retorno = "";
        }else
            retorno = "proservidor";
        return retorno;
    }

    /**
     * Metodo para solicitar permiso de almacenamiento para cargar fotos
     */
    private void solicitarPermisoAlmacenamiento() {
        // After an earlier denial, an indefinite snackbar explains the need and asks again only
        // when "Permitir" is tapped; otherwise the request is made directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Snackbar.make(getActivity().findViewById(R.id.main_content), "Sin el permiso lectura de disco no  se pueden cargar fotos.", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Permitir", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(
                                    getActivity()
                                    , new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}
                                    , SOLICITUD_PERMISO_ALMACENAMIENTO_LOG);
                        }
                    }).show();
        }else
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, SOLICITUD_PERMISO_ALMACENAMIENTO_LOG);
    }

    /**
     * Recibe permiso de almacenamiento
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission is checked; a grant shows nothing and does not start the
        // update check, which runs on the next cargarHorarioPrimeraVez call.
        if (requestCode == SOLICITUD_PERMISO_ALMACENAMIENTO_LOG) {
            if (permissions.length > 0 && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Comprobamos si ha sido aceptado o denegado la petición del permiso
                if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    Snackbar.make(getActivity().findViewById(R.id.main_content), "Sin el permiso, no puede ingresar a a las fotos.", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Metodo que revisa si se puede actualizar la app
     */
    private void comenzarActualizar() {
        // Comprobamos si se tiene el permiso para leer el almacenamiento externo
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            // A fresh Autoupdater is built on each call, and finishBackgroundDownload is handed
            // over to be run when its download finishes.
            context = getContext();
            updater = new Autoupdater(context);
            updater.DownloadData(finishBackgroundDownload);
        }else
            solicitarPermisoAlmacenamiento(); // Pedimos permiso para poder leer el almacenamiento externo
    }

    /**
     * Runs after the update data is fetched; when a newer version exists it shows both version
     * codes. "Cancelar" only closes the dialog, and "Aceptar" asks the updater to install.
     */
    private Runnable finishBackgroundDownload = new Runnable(){
        @Override
        public void run() {
            if(updater.isNewVersionAvailable()) {
                //HAY NUEVA ACTUALIZACION.
                String msj = "";
                msj += "Version actual: " + updater.getCurrentVersionCode();
                msj += "\nÚltima versión: " + updater.getLatestVersionCode();
                msj += "\n¿Desea Actualizar?";

                // The dialog uses the context saved by the last comenzarActualizar call.
                AlertDialog.Builder dialog1 = new AlertDialog.Builder(context);
                dialog1.setTitle("Nueva actualización");
                dialog1.setMessage(msj);
                dialog1.setNegativeButton("Cancelar", null);
                dialog1.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updater.InstallNewVersion(null);
                    }
                });
                dialog1.show();
            }
        }
    };

    // clase para generar una lista personalizada
    private class MyListAdaper extends ArrayAdapter<String> {
        /**
         * Layout resource inflated for every row that has no recycled view.
         */
        private int layout;
        /**
         * Keeps the reference to the shared horario list that was passed to the constructor.
         */
        private List<String> mObjects;

        private MyListAdaper(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            mObjects = objects;
            layout = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when there is one; a row string with fewer than four ".."
            // fields would make the index reads below throw.
            LayoutInflater inflater = LayoutInflater.from(getContext());

            if (convertView == null)
                convertView = inflater.inflate(layout, parent, false);

            ViewHolder mainViewholder = new ViewHolder();

            // Index 0 holds the two-letter day key, which is not displayed; e.g.
            // "Mi..7:00..Química..9B" shows the spinner's "Miércoles", "7:00", "Química" and "9B".
            String [] partir = getItem(position).split("\\.\\.");
            mainViewholder.dia = (TextView) convertView.findViewById(R.id.txtDiaHorR);
            // The day label comes from the spinner's current selection, not from the row, so all
            // rows show the selected day.
            mainViewholder.dia.setText(spDias.getSelectedItem().toString());

            mainViewholder.hora = (TextView) convertView.findViewById(R.id.txtHoraHorR);
            mainViewholder.hora.setText(partir[1]);

            mainViewholder.materia = (TextView) convertView.findViewById(R.id.txtMatHorR);
            mainViewholder.materia.setText(partir[2]);

            mainViewholder.grado = (TextView) convertView.findViewById(R.id.txtGradHorR);
            mainViewholder.grado.setText(partir[3]);

            convertView.setTag(mainViewholder);
            return convertView;
        }
    }

    // Clase para la descarga del horario
    private class DownloadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {

            // "SI" is returned unchanged when the command tag is not "SINC_HOR".
            String retorno = "SI";

            if (objects[0].toString().equalsIgnoreCase("SINC_HOR")) {
                // Descargar horario
                String usu = (String) objects[1];
                String dia = (String) objects[2];

                // Network and database work happens here, off the UI thread; the status string
                // picks the follow-up action below and is passed on to onPostExecute.
                retorno = sincronizarHorarioBasico(usu, dia);

                // "CERRAR" deletes this device's token record on the server and logs out only if
                // the server answers "|ok".
                if(retorno.equals("CERRAR")) {
                    // Borrar token
                    String sql = "DELETE FROM REG_TKN WHERE indx = " + PlantillaPrincipal.id_token;
                    ArrayList<String> resultado = sockets.ws_sinc("wssqlsexe", sql, "sqlsc", "", "");
                    if (resultado.size() > 0 && resultado.get(0).equals("|ok"))
                        session.logoutUser();
                }else if(retorno.equals("TOKEN"))
                    enviarToken();
            }

            return retorno;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Of the statuses, only "proservidor" (an empty reply list) makes this message appear.
            if (!result.toString().equals("") && !result.toString().equals("|NA") && result.toString().equals("proservidor"))
                Mensages.mostarMensajeGnrl(getContext(), "Importante", "Problema para acceder a los datos en el servidor.");

            // The local table is reloaded after every sync outcome, so on failure the list still
            // shows previously stored rows for the day.
            cargarHorario();

            if (pd != null) {
                pd.dismiss();

                // The out-of-service dialog cannot be dismissed without "Aceptar", which deletes
                // the token record and logs out on an "|ok" reply.
                if (result.toString().equals("ACCESO")) {
                    AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getContext());
                    dialogo1.setTitle("Importante");
                    dialogo1.setMessage("Acceso temporalmente fuera de servicio.");
                    dialogo1.setCancelable(false);
                    dialogo1.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogo1, int id) {
                            // Borrar token
                            String sql = "DELETE FROM REG_TKN WHERE indx = " + PlantillaPrincipal.id_token;
                            ArrayList<String> resultado = sockets.ws_sinc("wssqlsexe", sql, "sqlsc", "", "");
                            if (resultado.size() > 0 && resultado.get(0).equals("|ok"))
                                session.logoutUser();
                        }
                    });
                    dialogo1.show();
                }
            }
        }
    }

    // clase para obtener valores de celdas de la tabla
    public class ViewHolder {
        /**
         * Holds the four text views of one timetable row, in the order they are filled in getView.
         */
        TextView dia;
        TextView hora;
        TextView materia;
        TextView grado;
    }

}
