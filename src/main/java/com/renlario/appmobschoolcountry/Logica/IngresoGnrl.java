/*
 * Login screen for a school app: the user types an id, picks one of four user types and a school,
 * and the code checks the credentials against the server or, when there is no connection or the
 * server cannot answer, against the local PERSONAS table. Leaving the id field or changing the
 * user type reloads the school spinner, whose items are 'name..id' strings. On login, ingreso
 * stores the chosen school, then DownloadTask checks the credentials in the background, caches the
 * returned person locally and hands a '..'-joined record to ingresoMenu, which opens a session and
 * the next screen. A menu action runs a full sync of teachers, guardians and students into
 * PERSONAS. Server replies are lists of '..'-joined rows in which a first row of '-1' or '|NA' is
 * a status marker.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renlario.appmobschoolcountry.Persistencia.Sockets;
import com.renlario.appmobschoolcountry.Persistencia.mybase;
import com.renlario.appmobschoolcountry.R;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class IngresoGnrl extends AppCompatActivity implements View.OnClickListener {

    private FuncionesBasicas funciones;
    SessionManagement session;
    /**
     * Static, so it outlives this activity instance and is reused by later launches in the same
     * process; it also goes into every login session and every intent this screen starts.
     */
    public static String ipIngreso = "";

    private EditText editNomUsu, editPssUsu;
    private Spinner spTipoUsu, sp_opciones;

    private Button btnIngresar;

    private mybase md;
    private ConexionInternet ci;
    /**
     * Opened by sincronizar or sincronizar_pesona and dismissed at the end of
     * DownloadTask.onPostExecute; the null check there covers a task finishing with no dialog
     * shown.
     */
    private ProgressDialog pd = null;

    /**
     * Built once in onCreate with ipIngreso, so a host change only reaches the socket calls
     * through a new activity instance.
     */
    private Sockets sockets=null;

    private ImageView imgLogoCol;
    /**
     * Filled by ingreso from the selected school item and read afterwards by
     * comprobarCredenciales, DownloadTask and ingresoMenu, so they hold empty strings until a
     * login attempt has split the selection.
     */
    private String id_colegio, nom_colegio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ingreso_gnrl);

        // Dirección del servidor: la que indica quien abre la pantalla, o la última usada
        if (getIntent().hasExtra("ip_ingreso"))
            ipIngreso = getIntent().getStringExtra("ip_ingreso");
        else if (ipIngreso.equals(""))
            ipIngreso = "servidor-app.example";
        id_colegio="";
        nom_colegio="";

        md=new mybase(this);
        ci=new ConexionInternet();

        this.sockets=new Sockets(ipIngreso);
        session = new SessionManagement(getApplicationContext());
        funciones = new FuncionesBasicas();

        editNomUsu=(EditText)findViewById(R.id.editNomUsu);
        // Losing focus on the id field is what refreshes the school list, so the list follows the
        // id as it stood at the last focus change.
        editNomUsu.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            public void onFocusChange(View v, boolean hasFocus){
                if (!hasFocus){
                    cargarColegios();
                }
            }
        });
        editPssUsu=(EditText)findViewById(R.id.editPssUsu);

        // Tipo de usuario
        spTipoUsu = (Spinner) findViewById(R.id.spTipoUsu);
        // These labels are also the keys compared in cargarColegios, comprobarCredenciales,
        // DownloadTask and ingresoMenu, so renaming one here breaks those comparisons unless they
        // change too.
        String[] tipoUsu = {"Acudiente", "Administrador", "Docente", "Estudiante" };
        spTipoUsu.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tipoUsu));
        // Android reports the initial selection once the adapter is set, so cargarColegios also
        // runs at startup; with the id still empty it just fills the school spinner with one blank
        // item.
        spTipoUsu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                cargarColegios();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // Colegios..
        sp_opciones=(Spinner)findViewById(R.id.sp_opciones);

        btnIngresar=(Button) findViewById(R.id.btnIngresar);
        btnIngresar.setOnClickListener(this);

        imgLogoCol=(ImageView)findViewById(R.id.imgLogoCol);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnIngresar:
                // Both fields must be non-empty; the text is not trimmed, so spaces count as
                // content.
                if (!editNomUsu.getText().toString().equals("") && !editPssUsu.getText().toString().equals("")){
                    ingreso();
                }else {
                    Mensages.mostarMensajeGnrl(this, "Importante", "Ingrese usuario y contraseña.");
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the sync item is handled here; any other id goes to the default handling.
        switch (item.getItemId()) {
            case R.id.sincro:
                sincronizar();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }



    // CARGA LAS OPCIONES..
    private void cargarColegios(){
        // Any exception from the lookup, the socket call or the local query ends in a dialog
        // instead of crashing the screen.
        try {
            if (!editNomUsu.getText().toString().equalsIgnoreCase("")) {
                String tipo_ingreso="";
                // Tipo de usuario seleccionado
                String tipo_usu=spTipoUsu.getSelectedItem().toString();
                int opcion_usu=0;
                // Two-step mapping from the label to the one-letter code used by the server and by
                // PERSONAS.TIPO_PERSONA, e.g. Docente gives 2 and then D, Administrador gives 1
                // and then M.
                switch (tipo_usu) {
                    case "Estudiante":
                        opcion_usu=3;
                        break;
                    case "Acudiente":
                        opcion_usu=0;
                        break;
                    case "Docente":
                        opcion_usu=2;
                        break;
                    case "Administrador":
                        opcion_usu=1;
                        break;
                    default:
                        opcion_usu=-1;
                        break;
                }
                switch (opcion_usu) {
                    case 3:
                        tipo_ingreso="E";
                        break;
                    case 0:
                        tipo_ingreso="A";
                        break;
                    case 2:
                        tipo_ingreso="D";
                        break;
                    case 1:
                        tipo_ingreso="M";
                        break;
                }

                // Online the list comes from the server's opcionesIngreso call; offline it is
                // rebuilt from the local COLEGIOS and PERSONAS tables, which hold only what
                // earlier logins or syncs stored.
                if (ci.compruebaConexion(this)) {

                    if (!editNomUsu.getText().toString().equalsIgnoreCase("")){

                        // Each returned row is expected as 'school name..school id', the form
                        // ingreso later splits.
                        ArrayList<String> resultado=sockets.ws_sinc("opcionesIngreso", editNomUsu.getText().toString(), "id_usuario", tipo_ingreso, "tipo_ingreso");

                        // An empty reply leaves the current spinner list untouched.
                        if (resultado.size()>0) {
                            // A first row equal to '|NA' or '-1', or one that merely contains
                            // '|Error servidor', replaces the list with a single blank item, which
                            // ingreso rejects as no school selected.
                            if (!resultado.get(0).equalsIgnoreCase("|NA") && !resultado.get(0).contains("|Error servidor") && !resultado.get(0).equalsIgnoreCase("-1")) {
                                String[] lista=convertirArraylistVector(resultado);
                                sp_opciones.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lista));
                            } else {
                                String[] lista={""};
                                sp_opciones.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lista));
                            }
                        }
                    }

                }else {

                    String[] lista;

                    // Guardians are not tied to one school: the query finds the guardian's
                    // COD_INTERNO and lists, without duplicates, the schools of the students whose
                    // ID_ACU1 or ID_ACU2 point at it.
                    if (tipo_ingreso.equalsIgnoreCase("A")){
                        // Single quotes are doubled so the typed id stays inside the SQL literal,
                        // e.g. O'Neil becomes O''Neil.
                        String id_acu = editNomUsu.getText().toString().replace("'", "''");
                        lista=md.leergnrl("SELECT DISTINCT COLEGIOS.NOMBRES_COL, COLEGIOS.ID_COL FROM COLEGIOS INNER JOIN PERSONAS ON COLEGIOS.ID_COL = PERSONAS.ID_COL WHERE (PERSONAS.ID_ACU1 = (SELECT COD_INTERNO FROM PERSONAS WHERE ID_PERSONA = '" + id_acu + "' AND TIPO_PERSONA = 'A')" +
                                " OR PERSONAS.ID_ACU2 = (SELECT COD_INTERNO FROM PERSONAS WHERE ID_PERSONA = '" + id_acu + "' AND TIPO_PERSONA = 'A') )" +
                                " AND TIPO_PERSONA = 'E';");
                    }else {
                        // For the other types the stored ID_PERSONA is the school id followed by
                        // the typed id, so with school 12 and id 345 the matching row has
                        // ID_PERSONA 12345; the casts make the comparison textual.
                        lista=md.leergnrl("SELECT COLEGIOS.NOMBRES_COL, COLEGIOS.ID_COL FROM COLEGIOS INNER JOIN PERSONAS ON COLEGIOS.ID_COL = PERSONAS.ID_COL" +
                                " WHERE cast(PERSONAS.ID_PERSONA as text) = cast(PERSONAS.ID_COL as text) || '" + editNomUsu.getText().toString().replace("'", "''") + "'" +
                                " AND TIPO_PERSONA = '" + tipo_ingreso + "';"
                        );
                    }
                    // A blank placeholder keeps the spinner non-empty so ingreso can tell that
                    // nothing valid was found.
                    if (lista.length == 0) lista = new String[]{""};

                    sp_opciones.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lista));
                }

            }else {
                // With no id typed there is nothing to look up, so the list is reset to one blank
                // item.
                String[] lista={""};
                sp_opciones.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lista));
            }

        }catch (Exception ex_opc){
            Mensages.mostarMensajeGnrl(this, "Importante", "No se pueden cargar los colegios. Error: " + ex_opc.toString());
        }
    }


    // INgreso...
    private void ingreso(){


        // The blank placeholder from cargarColegios stops here; any other item must contain '..'
        // or partir[1] below throws ArrayIndexOutOfBoundsException.
        if (!sp_opciones.getSelectedItem().toString().equalsIgnoreCase("")){

            // Extraemos el nombre y el id del colegio.
            String[] partir = sp_opciones.getSelectedItem().toString().split("\\.\\.");

            // For the item 'Colegio Central..12', nom_colegio becomes 'Colegio Central' and
            // id_colegio becomes '12'.
            nom_colegio=partir[0];
            id_colegio=partir[1];

            // Guardamos el colegio:
            if (guardarColegio(id_colegio)) {

                // Comprobamos si hay conexión
                if (ci.compruebaConexion(this)) {
                    // The school row is in place by now, so both paths can rely on id_colegio; the
                    // background check falls back to comprobarCredenciales by itself when the
                    // server cannot answer.
                    sincronizar_pesona();
                }else {
                    // Offline the typed credentials are checked against what earlier logins and
                    // syncs cached locally.
                    comprobarCredenciales();
                }

            }else {
                Mensages.mostarMensajeGnrl(this, "Importante", "No se puede almacenar el colegio. Volver a intentar por favor.");
            }

        }else {
            Mensages.mostarMensajeGnrl(this, "Importante", "Debe seleccionar un colegio.");
        }
    }

    // Guarda o crea un colegio...
    private boolean guardarColegio(String colegio){

        // Stays false unless the school is already cached or the server returned usable rows; any
        // exception also ends in false.
        boolean colegio_guardado=false;
        try {

            // An empty result means the school is not cached yet; a cached school skips the server
            // call entirely.
            String resultado=md.leerregistro("SELECT NOMBRES_COL FROM COLEGIOS WHERE ID_COL = " + colegio);
            if (resultado.equalsIgnoreCase("")) {

                ArrayList<String> result = new ArrayList<String>();
                // Each server row is split into id, name, access, active and plan in the order of
                // this SELECT and written with INSERT OR REPLACE, so a repeated id overwrites the
                // old row instead of adding one.
                result=sockets.ws_sinc("wssqls", "SELECT ID_COLEGIO, NOMBRE_COLEGIO, ACCESO_APP, ACTIVO, TIPO_PLAN FROM COLEGIOS WHERE ID_COLEGIO = " + colegio, "sqlsc", "", "");

                // An empty reply, '-1' or '|NA' leaves colegio_guardado false, so ingreso reports
                // that the school could not be stored.
                if (result.size()>0) {
                    if (!result.get(0).equals("-1") && !result.get(0).equals("|NA")) {
                        for (int i=0;i<result.size();i++){
                            String[] aux_col=result.get(i).split("\\.\\.");
                            // Actualizamos la base de datos.
                            md.ejecuta_bd("INSERT OR REPLACE INTO COLEGIOS (ID_COL, NOMBRES_COL, ACCESO_COL, ACTIVO, TIPO_PLAN) VALUES (?, ?, ?, ?, ?)",
                                    new Object[]{aux_col[0], aux_col[1], aux_col[2], aux_col[3], aux_col[4]});
                        }
                        colegio_guardado=true;
                    }

                }
            }else {
                colegio_guardado=true;
            }

        }catch (Exception ex_bd_col){
            // Failures are only logged here; the caller shows its own message when false comes
            // back.
            Log.e("IngresoGnrl", "No se puede almacenar el colegio " + colegio, ex_bd_col);
        }
        return colegio_guardado;
    }


    // Función para comprobar las credenciales de ingreso.
    private void comprobarCredenciales(){
        try {
            // The typed password goes through EncryptStr before the comparison, so a local row
            // matches only if its CONTRASENIA_PER holds the value produced by the same call with
            // the same key.
            String contrasenia_cifrada = funciones.EncryptStr(editPssUsu.getText().toString(), "ENCRYPTION_KEY");

            String resultado="";

            String usuario="";
            String tipo_usuario=spTipoUsu.getSelectedItem().toString();
            switch (tipo_usuario) {
                case "Estudiante":
                    usuario="E";
                    break;
                case "Acudiente":
                    usuario="A";
                    break;
                case "Docente":
                    usuario="D";
                    break;
                case "Administrador":
                    usuario="M";
                    break;
            }

            // Guardians are looked up by the plain typed id across all schools, and COD_INTERNO
            // comes first because ingresoMenu uses it to find the guardian's students.
            if (usuario.equals("A")){
                resultado=md.leerregistro("SELECT COD_INTERNO, NOMBRES_PERSONA, APELLIDOS_PERSONA, CONTRASENIA_PER, ID_TOKEN FROM PERSONAS WHERE ID_PERSONA = '" + editNomUsu.getText().toString().replace("'", "''") +
                        "' AND CONTRASENIA_PER = '" + contrasenia_cifrada + "' AND TIPO_PERSONA='" + usuario + "'");
            }else {
                // Other users are stored under the school id prefixed to their own id, e.g. school
                // 12 and user 345 give 12345, and must belong to the selected school;
                // GRADO_PERSONA adds the sixth field ingresoMenu checks for students.
                String usu_interno=id_colegio + editNomUsu.getText().toString();
                resultado=md.leerregistro("SELECT ID_PERSONA, NOMBRES_PERSONA, APELLIDOS_PERSONA, CONTRASENIA_PER, ID_TOKEN, GRADO_PERSONA FROM PERSONAS WHERE ID_PERSONA = '" + usu_interno.replace("'", "''") +
                        "' AND CONTRASENIA_PER = '" + contrasenia_cifrada + "' AND ID_COL=" + id_colegio + " AND TIPO_PERSONA='" + usuario + "'");
            }

            // Credenciales correctas.
            if (!resultado.equals("")){
                // ingresoMenu splits this row on '..', the same layout DownloadTask returns after
                // an online check.
                ingresoMenu(resultado);

            } else {
                Mensages.mostarMensajeGnrl(this, "Importante", "Usuario o contraseña incorrecta.");
            }

        }catch (Exception e){
            Mensages.mostarMensajeGnrl(this,"Error al validar datos", e.toString());
        }

    }

    /**
     * Copies the array element by element into a new list in the same order; an empty array gives
     * an empty list.
     */
    private ArrayList<String> convertirVectorArraylist(String[] resultados){
        ArrayList<String> nuevo_array= new ArrayList<String>();
        for (int i=0;i<resultados.length;i++){
            nuevo_array.add(resultados[i]);
        }

        return nuevo_array;
    }

    /**
     * Builds a String array of the same size by calling toString on each element, e.g. a list
     * holding 'Colegio Central..12' gives a one-element array for the spinner adapter.
     */
    private String[] convertirArraylistVector(ArrayList mi_array){
        String[] nuevo_vector= new String[mi_array.size()];

        for (int i=0;i<mi_array.size();i++){
            nuevo_vector[i]=mi_array.get(i).toString();
        }

        return nuevo_vector;
    }


    private void ingresoMenu(String datosUsu){
        // The -1 limit keeps trailing empty fields, so '5..Ana..Ruiz..x..' still yields five
        // elements and datos[4] exists even with an empty token; without it the array would have
        // four.
        String[] datos=datosUsu.split("\\.\\.", -1);

        // The branch follows the user type selected in the spinner, not the record; in both the
        // online and offline layouts fields 0 to 4 are identifier, first names, last names, stored
        // password and token.
        if (spTipoUsu.getSelectedItem().equals("Docente")){

            // Teachers and administrators get an empty fifth argument; the role code is 'd' here
            // and 'm' in the administrator branch.
            session.createLoginSession(id_colegio, nom_colegio, datos[0], datos[1] + " " + datos[2],"", "d", ipIngreso, datos[3], datos[4]);
            Intent it=new Intent(getApplicationContext(), PlantillaPrincipal.class);
            startActivity(it);
            finish();
        } else if (spTipoUsu.getSelectedItem().equals("Administrador")){

            session.createLoginSession(id_colegio, nom_colegio, datos[0], datos[1] + " " + datos[2], "", "m", ipIngreso, datos[3], datos[4]);
            Intent it=new Intent(getApplicationContext(), PlantillaPrincipal.class);
            startActivity(it);
            finish();
        } else if (spTipoUsu.getSelectedItem().equals("Estudiante")){

            // Only a record with a sixth field, the grade, creates a session; the screen change
            // below happens either way.
            if (datos.length > 5) {
                session.createLoginSession(id_colegio, nom_colegio, datos[0], datos[1] + " " + datos[2], datos[5], "e", ipIngreso, datos[3], datos[4]);
            }

            Intent it=new Intent(getApplicationContext(), PlantillaPrincipal.class);
            startActivity(it);
            finish();
        } else if (spTipoUsu.getSelectedItem().equals("Acudiente")){
            // datos[0] is the guardian's internal code in both the online and offline layouts, and
            // it is placed unquoted in the server query.
            String sql = "SELECT * FROM ESTUDIANTES WHERE (ID_ACUDIENTE = " + datos[0] + " OR ID_ACUDIENTE2 = " + datos[0] + ") AND ACTIVO = 'S' AND BLOQUEOACCESO = 'S'";
            ArrayList<String> resultado = sockets.ws_sinc("wssqls", sql, "sqlsc", "", "");
            // An empty reply or '-1' falls back to the locally cached students through
            // cargarEstuAcuBd, while '|NA' means the server found no students for this guardian.
            if(resultado.size() >0){
                if(!resultado.get(0).equals("-1")) {
                    if(!resultado.get(0).equals("|NA")) {
                        for(int i=0;i<resultado.size();i++) {
                            // A run of three dots is collapsed to two before splitting: 'a...b'
                            // would otherwise split into 'a' and '.b', and after the replace it
                            // gives 'a' and 'b'.
                            String limpiar = resultado.get(i).replace("...", "..");
                            String[] aux = limpiar.split("\\.\\.");
                            // Rows with at least 18 fields carry a second guardian at index 17 and
                            // store it in ID_ACU2; shorter rows leave that column out of the
                            // insert.
                            if (aux.length > 17) {
                                md.ejecuta_bd("INSERT OR REPLACE INTO PERSONAS (ID_PERSONA, ID_ACU1, ID_ACU2, NOMBRES_PERSONA, APELLIDOS_PERSONA, TIPO_PERSONA, ID_COL, CONTRASENIA_PER, GRADO_PERSONA, TELEFONO_PERSONA) values(?, ?, ?, ?, ?, 'E', ?, ?, ?, ?)",
                                        new Object[]{aux[0], aux[1], aux[17], aux[3], aux[4], aux[2], aux[10], aux[6], aux[13]});
                            } else {
                                md.ejecuta_bd("INSERT OR REPLACE INTO PERSONAS (ID_PERSONA, ID_ACU1, NOMBRES_PERSONA, APELLIDOS_PERSONA, TIPO_PERSONA, ID_COL, CONTRASENIA_PER, GRADO_PERSONA, TELEFONO_PERSONA) values(?, ?, ?, ?, 'E', ?, ?, ?, ?)",
                                        new Object[]{aux[0], aux[1], aux[3], aux[4], aux[2], aux[10], aux[6], aux[13]});
                            }
                        }

                        // With one student the session opens for that student's id, names and
                        // field 6, followed by the guardian's id, password and token; with
                        // several, SeleccionarEstudiante gets the raw rows to choose from.
                        if (resultado.size() == 1) {
                            String l = resultado.get(0).replace("...", "..");
                            String[] e = l.split("\\.\\.");
                            session.createLoginSession(id_colegio, nom_colegio, e[0], e[3] + " " + e[4], e[6], "a", ipIngreso, datos[0], datos[3], datos[4]);
                            Intent it=new Intent(getApplicationContext(), PlantillaPrincipal.class);
                            startActivity(it);
                            finish();
                        } else {
                            Intent it=new Intent(this.getApplicationContext(), SeleccionarEstudiante.class);
                            it.putExtra("id_colegio", id_colegio);
                            it.putExtra("nom_colegio", nom_colegio);
                            it.putExtra("id_acudiente", datos[0]);
                            it.putExtra("pss_acudiente", datos[3]);
                            // The list is passed unchanged as a serializable extra, so the
                            // receiving screen splits the rows itself.
                            it.putExtra("estudiantes", resultado);
                            it.putExtra("ip_ingreso", ipIngreso);
                            it.putExtra("id_token", datos[4]);
                            startActivity(it);
                            finish();
                        }
                    } else {
                        Mensages.mostarMensajeGnrl(this, "Importante", "No hay estudiantes relacionados con este acudiente.");
                    }
                } else {
                    cargarEstuAcuBd(datos[0], datos[3], datos[4], id_colegio, nom_colegio);
                }
            }else {
                cargarEstuAcuBd(datos[0], datos[3], datos[4], id_colegio, nom_colegio);
            }
        }
    }

    private void cargarEstuAcuBd(String id_acudiente, String pss, String id_token, String id_colegio, String nom_colegio){
        // Reads PERSONAS by position, so e[0], e[3], e[4] and e[8] below depend on the table's
        // column order.
        String[] resultado=md.leergnrl("SELECT * FROM PERSONAS WHERE ID_ACU1 = '" + id_acudiente + "' OR ID_ACU2 = '" + id_acudiente + "'");
        // No cached student after a failed server call leaves nothing to show, so the no-server
        // alert appears.
        if (resultado.length > 0) {
            if (resultado.length == 1) {
                String[] e = resultado[0].split("\\.\\.");
                session.createLoginSession(id_colegio, nom_colegio, e[0], e[3] + " " + e[4], e[8], "a", ipIngreso, id_acudiente, pss, id_token);
                Intent it = new Intent(getApplicationContext(), PlantillaPrincipal.class);
                startActivity(it);
                finish();
            } else {
                ArrayList est=new ArrayList();
                for (int i = 0; i < resultado.length; i++) {
                    // SeleccionarEstudiante lee el grado en la posición 6, como en las filas de ESTUDIANTES
                    String[] e = resultado[i].split("\\.\\.");
                    e[6] = e[8];
                    est.add(TextUtils.join("..", e));
                }
                Intent it = new Intent(this.getApplicationContext(), SeleccionarEstudiante.class);
                it.putExtra("id_colegio", id_colegio);
                it.putExtra("nom_colegio", nom_colegio);
                it.putExtra("id_acudiente", id_acudiente);
                it.putExtra("pss_acudiente", pss);
                it.putExtra("estudiantes", est);
                it.putExtra("ip_ingreso", ipIngreso);
                it.putExtra("id_token", id_token);
                startActivity(it);
                finish();
            }
        }else {
            Mensages.mostrarAlertaSinServidor(this);
        }
    }

    /**
     * Runs the network and database work of the per-user check ('SINC_PER') and the full sync
     * ('SINC') off the main thread; the first argument picks the mode and a single status string
     * goes to onPostExecute.
     */
    private class DownloadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] arg) {
            String retorno="";

            ArrayList<String> resultado=new ArrayList<String>();

            // Arguments 1 to 4 are the typed id, typed password, user-type label and push token,
            // in the order sincronizar_pesona builds them.
            if (arg[0].toString().equalsIgnoreCase("SINC_PER")){
                String usu=(String)arg[1];
                String pss=(String)arg[2];
                String tipo_usu=(String)arg[3];
                String id_token=(String)arg[4];

                if (tipo_usu.equals("Docente")) {
                    // The credential string is 'school+id..password..token..school', e.g. school
                    // 12, id 345, password p and token T give '12345..p..T..12'.
                    String sql=id_colegio + usu + ".." + pss + ".." + id_token + ".." + id_colegio;

                    resultado=sockets.ws_sinc("wsingreso", "D", "tipousu",sql, "usucontra");

                    if (resultado.size()>0) {
                        if (!resultado.get(0).equals("-1")) {
                            if (!resultado.get(0).equals("|NA")) {
                                // Only the first row is used; field 6 is cached as the password
                                // and field 10 as the token, and the same fields are returned in
                                // the five-field layout ingresoMenu reads.
                                String[] aux = resultado.get(0).split("\\.\\.");

                                md.ejecuta_bd("INSERT OR REPLACE INTO PERSONAS (ID_PERSONA, NOMBRES_PERSONA, APELLIDOS_PERSONA, TIPO_PERSONA, ID_COL, CONTRASENIA_PER, TELEFONO_PERSONA, CORREO_PERSONA, ID_TOKEN) values(?, ?, ?, 'D', ?, ?, ?, ?, ?)",
                                        new Object[]{aux[0], aux[1], aux[2], id_colegio, aux[6], aux[3], aux[5], aux[10]});
                                retorno = aux[0] + ".." + aux[1] + ".." + aux[2] + ".." + aux[6] + ".." + aux[10];
                            } else {
                                retorno = "|NA";
                            }
                        } else {
                            // '-1' becomes noservidor and an empty reply proservidor_per;
                            // onPostExecute handles both by checking the credentials offline.
                            retorno = "noservidor";
                        }
                    } else {
                        retorno = "proservidor_per";
                    }

                }else {
                    if (tipo_usu.equals("Estudiante")) {
                        String sql=id_colegio + usu + ".." + pss + ".." + id_token + ".." + id_colegio;

                        resultado=sockets.ws_sinc("wsingreso", "E", "tipousu",sql, "usucontra");

                        if (resultado.size()>0) {
                            if (!resultado.get(0).equals("-1")) {
                                if (!resultado.get(0).equals("|NA")) {
                                    String[] aux = resultado.get(0).split("\\.\\.");
                                    // A second guardian at index 17 is stored only when the row
                                    // has at least 18 fields, as in ingresoMenu.
                                    if (aux.length > 17) {
                                        md.ejecuta_bd("INSERT OR REPLACE INTO PERSONAS (ID_PERSONA, ID_ACU1, ID_ACU2, NOMBRES_PERSONA, APELLIDOS_PERSONA, TIPO_PERSONA, ID_COL, CONTRASENIA_PER, GRADO_PERSONA, TELEFONO_PERSONA, ID_TOKEN) values(?, ?, ?, ?, ?, 'E', ?, ?, ?, ?, ?)",
                                                new Object[]{aux[0], aux[1], aux[17], aux[3], aux[4], aux[2], aux[10], aux[6], aux[13], aux[18]});
                                    } else {
                                        md.ejecuta_bd("INSERT OR REPLACE INTO PERSONAS (ID_PERSONA, ID_ACU1, NOMBRES_PERSONA, APELLIDOS_PERSONA, TIPO_PERSONA, ID_COL, CONTRASENIA_PER, GRADO_PERSONA, TELEFONO_PERSONA, ID_TOKEN) values(?, ?, ?, ?, 'E', ?, ?, ?, ?, ?)",
                                                new Object[]{aux[0], aux[1], aux[3], aux[4], aux[2], aux[10], aux[6], aux[13], aux[18]});
                                    }
                                    // The returned record adds the grade (field 6) as a sixth
                                    // element, which lets ingresoMenu create the student session.
                                    retorno = aux[0] + ".." + aux[3] + ".." + aux[4] + ".." + aux[10] + ".." + aux[18] + ".." + aux[6];

                                } else {
                                    retorno = "|NA";
                                }
                            } else {
                                retorno = "noservidor";
                            }
                        } else {
                            retorno = "proservidor_per";
                        }
                    } else {
                        if (tipo_usu.equals("Acudiente")) {
                            // Guardians are sent without the school-id prefix, unlike the other
                            // three types.
                            String sql=usu + ".." + pss + ".." + id_token + ".." + id_colegio;

                            resultado=sockets.ws_sinc("wsingreso", "A", "tipousu",sql, "usucontra");

                            if (resultado.size()>0) {
                                if (!resultado.get(0).equals("-1")) {
                                    if (!resultado.get(0).equals("|NA")) {
                                        String[] aux = resultado.get(0).split("\\.\\.");
                                        // The server row starts with the internal code, stored as
                                        // COD_INTERNO while field 1 becomes ID_PERSONA; the
                                        // returned record puts the code first because ingresoMenu
                                        // uses it to find the students.
                                        md.ejecuta_bd("INSERT OR REPLACE INTO PERSONAS (ID_PERSONA, NOMBRES_PERSONA, APELLIDOS_PERSONA, TIPO_PERSONA, CONTRASENIA_PER, PARENTESCO_PERSONA, TELEFONO_PERSONA, COD_INTERNO, ID_TOKEN) values (?, ?, ?, 'A', ?, ?, ?, ?, ?)",
                                                new Object[]{aux[1], aux[2], aux[3], aux[6], aux[4], aux[5], aux[0], aux[8]});
                                        retorno = aux[0] + ".." + aux[2] + ".." + aux[3] + ".." + aux[6] + ".." + aux[8];
                                    } else {
                                        retorno = "|NA";
                                    }
                                } else {
                                    retorno = "noservidor";
                                }
                            } else {
                                retorno = "proservidor_per";
                            }
                        }else if (tipo_usu.equals("Administrador")) {

                            String sql=id_colegio + usu + ".." + pss + ".." + id_token + ".." + id_colegio;

                            resultado=sockets.ws_sinc("wsingreso", "M", "tipousu",sql, "usucontra");

                            if (resultado.size()>0) {
                                if (!resultado.get(0).equals("-1")) {
                                    if (!resultado.get(0).equals("|NA")){
                                        String[] aux = resultado.get(0).split("\\.\\.");
                                        // Cached with type 'M' and the school chosen in ingreso
                                        // rather than a school id from the reply.
                                        md.ejecuta_bd("INSERT OR REPLACE INTO PERSONAS (ID_PERSONA, NOMBRES_PERSONA, APELLIDOS_PERSONA, TIPO_PERSONA, ID_COL, CONTRASENIA_PER, TELEFONO_PERSONA, CORREO_PERSONA, ID_TOKEN) values(?, ?, ?, 'M', ?, ?, ?, ?, ?)",
                                                new Object[]{aux[0], aux[1], aux[2], id_colegio, aux[6], aux[3], aux[5], aux[10]});
                                        retorno = aux[0] + ".." + aux[1] + ".." + aux[2] + ".." + aux[6] + ".." + aux[10];

                                    }else {
                                        retorno = "|NA";
                                    }
                                }else {
                                    retorno = "noservidor";
                                }
                            }else {
                                retorno = "proservidor_per";
                            }
                        }

                    }
                }

            }else {

                    // SINCRONIZAR DOCENTES:
                    if (arg[0].toString().equalsIgnoreCase("SINC")){

                        // The three sync steps run in order, teachers, guardians, students, and
                        // each later step runs only while retorno is still SINC, so the first
                        // failure stops the rest and decides the result.
                        resultado=sockets.ws_sinc("wssqls", "SELECT * FROM PROFESORES WHERE BLOQUEOACCESO = 'N' ", "sqlsc", "", "");

                        if (resultado.size()>0) {
                            if (!resultado.get(0).equals("-1")) {
                                if (!resultado.get(0).equals("|NA")) {
                                    for (int i=0;i<resultado.size();i++) {
                                        String[] aux = resultado.get(i).split("\\.\\.");

                                        // Each teacher's school comes from field 11 of the row;
                                        // INSERT OR REPLACE overwrites an existing person instead
                                        // of duplicating it.
                                        md.ejecuta_bd("INSERT OR REPLACE INTO PERSONAS (ID_PERSONA, NOMBRES_PERSONA, APELLIDOS_PERSONA, TIPO_PERSONA, ID_COL, CONTRASENIA_PER, TELEFONO_PERSONA, CORREO_PERSONA) values(?, ?, ?, 'D', ?, ?, ?, ?)",
                                                new Object[]{aux[0], aux[1], aux[2], aux[11], aux[6], aux[3], aux[5]});
                                    }
                                    retorno = "SINC";

                                } else {
                                    retorno = "|NA";
                                }
                            } else {
                                // '-1' gives an empty status, which onPostExecute shows as the
                                // no-server alert.
                                retorno = "";
                            }
                        } else {
                            retorno = "proservidor";
                        }
                    }

                    // SINRONIZA ACUDIENTES
                    if (retorno == "SINC"){
                        resultado=sockets.ws_sinc("wssqls", "SELECT * FROM ACUDIENTES", "sqlsc", "", "");

                        if (resultado.size()>0) {
                            if (!resultado.get(0).equals("-1")) {
                                if (!resultado.get(0).equals("|NA")) {
                                    for (int i=0;i<resultado.size();i++) {
                                        String[] aux = resultado.get(i).split("\\.\\.");

                                        // Guardian rows use the same field order as in the
                                        // per-user check, with the internal code first.
                                        md.ejecuta_bd("INSERT OR REPLACE INTO PERSONAS (ID_PERSONA, NOMBRES_PERSONA, APELLIDOS_PERSONA, TIPO_PERSONA, CONTRASENIA_PER, PARENTESCO_PERSONA, TELEFONO_PERSONA, COD_INTERNO) values(?, ?, ?, 'A', ?, ?, ?, ?)",
                                                new Object[]{aux[1], aux[2], aux[3], aux[6], aux[4], aux[5], aux[0]});
                                    }
                                    retorno = "SINC";

                                } else {
                                    retorno = "|NA";
                                }
                            } else {
                                retorno = "";
                            }
                        } else {
                            retorno = "proservidor";
                        }
                    }

                    // SINRONIZA ESTUDIANTE//
                    if (retorno == "SINC"){
                        // Only students with BLOQUEOACCESO 'N' and ACTIVO 'S' are copied, using
                        // the same inserts as ingresoMenu.
                        resultado=sockets.ws_sinc("wssqls", "SELECT * FROM ESTUDIANTES WHERE BLOQUEOACCESO = 'N' AND ACTIVO = 'S'", "sqlsc", "", "");

                        if (resultado.size()>0) {
                            if (!resultado.get(0).equals("-1")) {
                                if (!resultado.get(0).equals("|NA")) {
                                    for (int i=0;i<resultado.size();i++) {
                                        String[] aux = resultado.get(i).split("\\.\\.");
                                        if (aux.length > 17) {
                                            md.ejecuta_bd("INSERT OR REPLACE INTO PERSONAS (ID_PERSONA, ID_ACU1, ID_ACU2, NOMBRES_PERSONA, APELLIDOS_PERSONA, TIPO_PERSONA, ID_COL, CONTRASENIA_PER, GRADO_PERSONA, TELEFONO_PERSONA) values(?, ?, ?, ?, ?, 'E', ?, ?, ?, ?)",
                                                    new Object[]{aux[0], aux[1], aux[17], aux[3], aux[4], aux[2], aux[10], aux[6], aux[13]});
                                        } else {
                                            md.ejecuta_bd("INSERT OR REPLACE INTO PERSONAS (ID_PERSONA, ID_ACU1, NOMBRES_PERSONA, APELLIDOS_PERSONA, TIPO_PERSONA, ID_COL, CONTRASENIA_PER, GRADO_PERSONA, TELEFONO_PERSONA) values(?, ?, ?, ?, 'E', ?, ?, ?, ?)",
                                                    new Object[]{aux[0], aux[1], aux[3], aux[4], aux[2], aux[10], aux[6], aux[13]});
                                        }
                                    }
                                    retorno = "SINC";

                                } else {
                                    retorno = "|NA";
                                }
                            } else {
                                retorno = "";
                            }
                        }else {
                            retorno = "proservidor";
                        }
                    }
            }

            return retorno;
        }

        @Override
        protected void onPostExecute(Object result) {// Aquí cogemos el resultado que nos devuelve el DownloadTask

            // Status codes: empty means no server during a sync; noservidor and proservidor_per
            // fall back to offline checking; proservidor, |NA and SINC show messages; any other
            // value is a user record for ingresoMenu.
            if (result.toString().equals("")) {
                Mensages.mostrarAlertaSinServidor(IngresoGnrl.this);
            }else{
                if (result.toString().equals("noservidor")) {
                    comprobarCredenciales();

                } else if (result.toString().equals("proservidor_per")) {
                    comprobarCredenciales();

                } else if (result.toString().equals("proservidor")) {
                    Mensages.mostarMensajeGnrl(IngresoGnrl.this, "Importante", "Problema para acceder a los datos en el servidor.");

                }else if (result.toString().equals("|NA")){
                    Mensages.mostarMensajeGnrl(IngresoGnrl.this, "Importante", "Usuario o contraseña incorrecta. Compruebe que el usuario esté activo.");

                }else if (result.toString().equals("SINC")) {
                    Mensages.mostarMensajeGnrl(IngresoGnrl.this, "Importante", "Usuarios sincronizados correctamente.");

                }else if (!result.toString().equals("SINC")){
                    // Reached with a record such as '12345..Ana..Ruiz..x..T', which ingresoMenu
                    // splits on '..'.
                    ingresoMenu(result.toString());
                }
            }

            // Dismissed after the result is handled, so the dialog stays up while
            // comprobarCredenciales or ingresoMenu run.
            if (pd != null) pd.dismiss();
        }
    }

    private void sincronizar (){
        // The dialog is indeterminate and not cancelable, so the screen stays blocked until
        // onPostExecute dismisses it.
        pd = ProgressDialog.show(IngresoGnrl.this, "Sincronizando", "Espere unos segundos por favor...", true, false);

        // In SINC mode only the first element is read; the nulls are never used.
        String[] parametro = {"SINC", null, null};

        DownloadTask tarea = new DownloadTask();
        tarea.execute(parametro);
    }

    private void sincronizar_pesona() {
        pd = ProgressDialog.show(IngresoGnrl.this, "Validando datos", "Espere unos segundos por favor...", true, false);

        // DownloadTask reads id, password, user-type label and push token from indexes 1 to 4, so
        // this order must be kept.
        String[] parametro = {"SINC_PER", editNomUsu.getText().toString(), editPssUsu.getText().toString(), spTipoUsu.getSelectedItem().toString(), FirebaseInstanceId.getInstance().getToken()};

        DownloadTask tarea = new DownloadTask();
        tarea.execute(parametro);
    }

    /**
     * Lays out '..'-joined rows in which field 7 is the type code; rows with 'M' get their text
     * filled in and a login button.
     */
    private class AdaptadorOpciones extends ArrayAdapter<String> {

        private List<String> mObjects;
        private int layout;
        private ArrayList vistos;

        private AdaptadorOpciones(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            mObjects=objects;
            layout=resource;
            vistos=new ArrayList();

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            LayoutInflater inflater = LayoutInflater.from(getContext());

            // A recycled row is reused when one is passed in; the layout is inflated only
            // otherwise.
            if(convertView == null){
                convertView = inflater.inflate(layout, parent, false);
            }
            // Construyo mi view holder
            ViewHolder mainViewholder = new ViewHolder();

            // The views are looked up again on every call and the new holder is attached as the
            // row's tag.
            mainViewholder.item_nom_opc = (TextView) convertView.findViewById(R.id.textView2);
            mainViewholder.item_colegio = (TextView) convertView.findViewById(R.id.txtEstudiante);
            mainViewholder.item_grado = (TextView) convertView.findViewById(R.id.txtNomEstudiante);
            mainViewholder.item_id = (TextView) convertView.findViewById(R.id.txtNomAcudi);
            mainViewholder.btn_ingresar_item = (Button) convertView. findViewById(R.id.textView4);

            convertView.setTag(mainViewholder);

            mainViewholder.btn_ingresar_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String[] partir = getItem(position).split("\\.\\.");
                    ArrayList<String> resultado= new ArrayList<String>();

                    // Request data is 'id..field 11..field 10', sent with type M to
                    // wsgenerartoken; the first reply row is then cached as the person's ID_TOKEN.
                    String datos = partir[0] + ".." + partir[11] + ".." + partir[10];
                    resultado = sockets.ws_sinc("wsgenerartoken", "M", "tipousu", datos, "datos");

                    if (resultado.size() > 0) {
                        if (!resultado.get(0).equals("-1") && !resultado.get(0).equals("|NA")) {
                            if ("M".equals(partir[7])) {
                                md.ejecuta_bd("INSERT OR REPLACE INTO PERSONAS (ID_PERSONA, NOMBRES_PERSONA, APELLIDOS_PERSONA, TIPO_PERSONA, ID_COL, CONTRASENIA_PER, TELEFONO_PERSONA, CORREO_PERSONA, ID_TOKEN) values(?, ?, ?, 'M', ?, ?, ?, ?, ?)",
                                        new Object[]{partir[0], partir[1], partir[2], partir[11], partir[6], partir[3], partir[5], resultado.get(0)});
                                // Hands on id, names, password and field 10, the five-field layout
                                // ingresoMenu expects; the branch taken there still depends on the
                                // user-type spinner.
                                ingresoMenu(partir[0] + ".." + partir[1] + ".." + partir[2] + ".." + partir[6] + ".." + partir[10]);
                            }else if("A".equals(partir[7])) {

                            }
                        }
                    }

                }
            });

            // Split again for display; fields 10 and 11 are shown together as the school.
            String[] partir = getItem(position).split("\\.\\.");

            if ("M".equals(partir[7])){
                mainViewholder.item_nom_opc.setText(partir[1] + " " + partir[2]);
                mainViewholder.item_id.setText("Id:" + partir[0]);
                mainViewholder.item_colegio.setText("Colegio:" + partir[10] + "-"+ partir[11]);
                mainViewholder.item_grado.setVisibility(View.GONE);
            } else if ("A".equals(partir[7])) {
            }

            return convertView;
        }
    }


    /**
     * Holds the row views found in getView; a new one is created on each call and stored as the
     * row's tag.
     */
    public class ViewHolder {
        TextView item_nom_opc;
        TextView item_colegio;
        TextView item_grado;
        TextView item_id;

        Button btn_ingresar_item;
    }


    /**
     * Downloads an image from the URL passed as the first argument and shows it in the school logo
     * view, or the bundled logo when that fails.
     */
    private class DownloadTask2 extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] arg) {
            String url = (String)arg[0];
            Bitmap bm = null;
            // An IOException leaves bm null, which onPostExecute treats as no image.
            try {
                URL _url = new URL(url);
                URLConnection con = _url.openConnection();
                con.connect();
                InputStream is = con.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                // decodeStream returns null when the data cannot be decoded, which leads to the
                // same fallback.
                bm = BitmapFactory.decodeStream(bis);
                bis.close();
                is.close();

            } catch (IOException e) {

            }
            return bm;
        }

        @Override
        protected void onPostExecute(Object result) {// Aquí cogemos el resultado que nos devuelve el DownloadTask2
            final Bitmap obtener_imagen=(Bitmap) result;

            if (obtener_imagen != null) {
                imgLogoCol.setImageBitmap(obtener_imagen);
            }else {
                // The fallback drawable is looked up by name at runtime instead of through R.
                int id= getResources().getIdentifier("logo_ingreso", "drawable", getPackageName());
                imgLogoCol.setImageResource(id);
            }
        }
    }
}
