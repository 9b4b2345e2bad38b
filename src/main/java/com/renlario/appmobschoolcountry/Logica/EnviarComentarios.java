/*
 * Lets the logged-in user write a comment and send it, either as a new message whose recipient is
 * picked from course and recipient spinners, or as a reply whose recipient comes from the datos
 * extra. Courses are downloaded into the local CURSOS_PERSONA table when online, and the course
 * spinner is filled only from that table. Choosing a course starts a server query that fills the
 * recipient list. Every server call goes through DownloadTask: its first argument selects the
 * operation, and its string result tells onPostExecute which refresh or dialog to show and when to
 * close the progress dialog held in pd.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renlario.appmobschoolcountry.Persistencia.Sockets;
import com.renlario.appmobschoolcountry.Persistencia.mybase;
import com.renlario.appmobschoolcountry.R;

import java.util.ArrayList;

public class EnviarComentarios extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout layoutPara, layoutCurso, layoutEnivadoA, layoutRespondeA;
    private Spinner spCursos, spDocentes, spEnviadoA;
    private TextView txtComDoc, txtRespA;
    /**
     * tipo_mensaje comes from the intent: "n" builds a new message and "e" builds a reply. datos
     * holds the fields of the message being answered and is read by fixed indexes from 1 to 11.
     */
    private String id_comentario, tipo_mensaje, datos[];
    private EditText editComentario;
    private Button btnEnviar, btnActTodo;
    private mybase md;
    private Sockets sockets = null;
    /**
     * docentes backs spDocentes and holds teachers or students, depending on the login type.
     * cursos backs spCursos. Entries are rows joined with "..", which the code splits to get ids.
     */
    private ArrayList<String> docentes, cursos;
    private ArrayAdapter<String> miAdaptador, miAdaptador2;
    /**
     * Each loading or sending step assigns a fresh dialog here before starting a task, and
     * onPostExecute dismisses whichever dialog is stored when the task finishes.
     */
    private ProgressDialog pd = null;
    private ConexionInternet ci;
    private FuncionesBasicas funcion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enviar_comentarios);
        setTitle("Comentarios");
        md = new mybase(this);
        sockets = new Sockets(PlantillaPrincipal.ip_ingreso);
        ci = new ConexionInternet();
        funcion = new FuncionesBasicas();
        docentes = new ArrayList<String>();
        cursos = new ArrayList<String>();
        // The extras must contain tipo_mensaje and id_comentario, because both are compared with
        // equals later. Reply mode also needs datos with at least twelve entries.
        Bundle extra = this.getIntent().getExtras();
        tipo_mensaje = extra.getString("tipo_mensaje");
        id_comentario = extra.getString("id_comentario");
        datos = extra.getStringArray("datos");
        txtComDoc = (TextView) findViewById(R.id.txtComDoc);
        spCursos = (Spinner) findViewById(R.id.spCursos);
        miAdaptador2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cursos);
        spCursos.setAdapter(miAdaptador2);
        // This fires whenever the selection settles, including the first selection after cursos is
        // filled and the adapter is notified. Loading courses is therefore enough to also load
        // recipients for the first course. An entry such as "7..Name" splits on ".." into aux[0] =
        // "7", the course id.
        spCursos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                String aux[] = spCursos.getSelectedItem().toString().split("\\.\\.");
                // Login types "a" and "e" get the course's teachers, loaded with SINC_DOC; every
                // other type gets its students, loaded with SINC_EST.
                if(PlantillaPrincipal.tipo_ingreso.equals("a") || PlantillaPrincipal.tipo_ingreso.equals("e")) {
                    cargarDocentes(aux[0]);
                } else {
                    cargarEstudiantes(aux[0]);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
                // vacío
            }
        });
        spDocentes = (Spinner) findViewById(R.id.spDocentes);
        miAdaptador = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, docentes);
        spDocentes.setAdapter(miAdaptador);
        layoutEnivadoA = (LinearLayout) findViewById(R.id.layoutEnivadoA);
        layoutCurso = (LinearLayout) findViewById(R.id.layoutCurso);
        layoutPara = (LinearLayout) findViewById(R.id.layoutPara);
        layoutRespondeA = (LinearLayout) findViewById(R.id.layoutRespondeA);
        spEnviadoA = (Spinner) findViewById(R.id.spEnviadoA);
        // The label chosen here is sent as s[4], and ENV_COM matches it literally against
        // "Estudiante" and "Acudientes", with anything else treated as the third case. Renaming an
        // option changes which payload gets built.
        String tipoEnvio[] = {"Estudiante", "Acudientes", "Ambos"};
        spEnviadoA.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_item, tipoEnvio));
        // Only login types "d" and "m" make the audience picker visible; the other types keep the
        // visibility the layout gives it.
        if(PlantillaPrincipal.tipo_ingreso.equals("d") || PlantillaPrincipal.tipo_ingreso.equals("m")) {
            txtComDoc.setText("Enviar comentario a acudiente o estudiante");
            layoutEnivadoA.setVisibility(View.VISIBLE);
        } else {
            txtComDoc.setText("Enviar comentario a docente o dirección");
        }
        editComentario = (EditText) findViewById(R.id.editComentario);
        btnEnviar = (Button) findViewById(R.id.btnEnviar);
        btnEnviar.setOnClickListener(this);
        btnActTodo = (Button) findViewById(R.id.btnActTodo);
        btnActTodo.setOnClickListener(this);
        txtRespA = (TextView) findViewById(R.id.txtRespA);
        // In reply mode the course and recipient pickers are hidden, and the recipient is fixed in
        // txtRespA as "id..name". The send handler later splits this text and uses aux[0] as the
        // recipient id.
        if(tipo_mensaje.equals("e")) {
            layoutCurso.setVisibility(View.GONE);
            layoutPara.setVisibility(View.GONE);
            layoutEnivadoA.setVisibility(View.GONE);
            layoutRespondeA.setVisibility(View.VISIBLE);
            btnActTodo.setVisibility(View.GONE);
            // datos[3] is compared with the kind of the current login. When they match, the id is
            // taken from index 1, 7 or 8 and the name from 11; otherwise the id comes from 2 and
            // the name from 10.
            if(datos[3].equals("E")) {
                if (PlantillaPrincipal.tipo_ingreso.equals("e")) {
                    txtRespA.setText(datos[1] + ".." + datos[11]);
                } else {
                    txtRespA.setText(datos[2] + ".." + datos[10]);
                }
            }else if(datos[3].equals("D") && datos[8].equals("NULL")) {
                if (PlantillaPrincipal.tipo_ingreso.equals("d")) {
                    txtRespA.setText(datos[7] + ".." + datos[11]);
                } else {
                    txtRespA.setText(datos[2] + ".." + datos[10]);
                }
            }else if(datos[3].equals("M") && datos[8].equals("NULL")) {
                if(PlantillaPrincipal.tipo_ingreso.equals("m")) {
                    txtRespA.setText(datos[7] + ".." + datos[11]);
                } else {
                    txtRespA.setText(datos[2] + ".." + datos[10]);
                }
            }else if(datos[3].equals("A")) {
                if (PlantillaPrincipal.tipo_ingreso.equals("a")) {
                    txtRespA.setText(datos[1] + ".." + datos[11]);
                } else {
                    txtRespA.setText(datos[2] + ".." + datos[10]);
                }
            }else {
                if (PlantillaPrincipal.tipo_ingreso.equals("d")) {
                    txtRespA.setText(datos[8] + ".." + datos[11]);
                } else {
                    txtRespA.setText(datos[2] + ".." + datos[10]);
                }
            }

        } else {
            // New messages start by loading courses, which in turn fills the recipient spinner
            // through the selection listener.
            obtenerCursos();
        }
    }
    @Override
    public boolean onSupportNavigateUp() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("actividad", "envio_msj");
        setResult(RESULT_OK, resultIntent);
        super.onBackPressed();
        return false;
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btnEnviar:
                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(EnviarComentarios.this);
                dialogo1.setTitle("Importante");
                dialogo1.setMessage("¿Desea enviar el mensaje?");
                dialogo1.setCancelable(false);
                dialogo1.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                        // tipo_mensaje values other than "n" and "e" pass through both checks, so
                        // confirming does nothing.
                        if(tipo_mensaje.equals("n")) {
                            // The count is checked first because getSelectedItem on an empty
                            // spinner would give no item to call toString on.
                            if(spDocentes.getCount() > 0) {
                                if(!editComentario.getText().toString().equals("") && !spDocentes.getSelectedItem().toString().equals("")) {
                                    // Recipient rows are joined with "..", with the id in third
                                    // place. For example, "Subject..Name..15" gives aux[2] = "15",
                                    // and the fixed "Dirección..-1..-1" entry gives "-1".
                                    String aux[] = spDocentes.getSelectedItem().toString().split("\\.\\.");
                                    pd = ProgressDialog.show(EnviarComentarios.this, "Enviando mensaje", "Espere unos segundos por favor...",
                                            true, false);
                                    // The layout is: operation, recipient id, text, parent comment
                                    // id (empty for a new thread), and audience label (empty for
                                    // login types other than "d" and "m"). DownloadTask reads
                                    // these five slots by position.
                                    String s[] = new String[5];
                                    s[0] = "ENV_COM";
                                    s[1] = aux[2];
                                    // Each run of three dots becomes two before sending. For
                                    // example, "ok..." becomes "ok..".
                                    s[2] = editComentario.getText().toString().replace("...", "..");
                                    if(!id_comentario.equals("")) {
                                        s[3] = id_comentario;
                                    } else {
                                        s[3] = "";
                                    }
                                    if(PlantillaPrincipal.tipo_ingreso.equals("d") || PlantillaPrincipal.tipo_ingreso.equals("m")) {
                                        s[4] = spEnviadoA.getSelectedItem().toString();
                                    } else {
                                        s[4] = "";
                                    }
                                    new DownloadTask().execute(s);
                                } else {
                                    Mensages.mostarMensajeGnrl(EnviarComentarios.this, "Importante",
                                            "Debe seleccionar un destinatario y hacer un comentario.");
                                }
                            } else {
                                Mensages.mostarMensajeGnrl(EnviarComentarios.this, "Importante",
                                        "No hay destinatarios. Seleccione otro curso o pulse sobre el botón actualizar.");
                            }
                        } else {
                            // In reply mode only the text is checked, because the recipient was
                            // fixed in onCreate.
                            if(tipo_mensaje.equals("e")) {
                                if(!editComentario.getText().toString().equals("")) {
                                    String aux[] = txtRespA.getText().toString().split("\\.\\.");
                                    pd = ProgressDialog.show(EnviarComentarios.this, "Enviando mensaje", "Espere unos segundos por favor...",
                                            true, false);
                                    String s[] = new String[5];
                                    s[0] = "ENV_COM";
                                    s[1] = aux[0];
                                    s[2] = editComentario.getText().toString().replace("...", "..");
                                    s[3] = id_comentario;
                                    // Only a reply to an "E" row with datos[8] equal to "NULL"
                                    // goes to "Estudiante"; every other reply is labelled
                                    // "Acudientes".
                                    if(datos[3].equals("E") && datos[8].equals("NULL")) {
                                        s[4] = "Estudiante";
                                    } else {
                                        s[4] = "Acudientes";
                                    }
                                    new DownloadTask().execute(s);
                                } else {
                                    Mensages.mostarMensajeGnrl(EnviarComentarios.this, "Importante",
                                            "Debe hacer un comentario.");
                                }
                            }
                        }
                    }
                });
                // The dialog cannot be cancelled, so it closes only through Si or No, and No just
                // dismisses it.
                dialogo1.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {

                    }
                });
                dialogo1.show();
                break;
            case R.id.btnActTodo:
                // The refresh button reruns the course load, which also reloads recipients once
                // the spinner data changes.
                obtenerCursos();
                break;
            default:
                break;
        }
    }
    /**
     * When online, courses are downloaded and stored first, and onPostExecute then calls
     * cargarCursos. When offline, the courses cached by an earlier sync are shown directly.
     */
    private void obtenerCursos() {
        if(ConexionInternet.compruebaConexion(this)) {
            descargarCursos();
        } else {
            cargarCursos();
        }
    }
    /**
     * The one-element array carries only the operation code. SINC_CUR builds its query from the
     * login globals.
     */
    private void descargarCursos() {
        pd = ProgressDialog.show(this, "Cargando cursos", "Espere unos segundos por favor...",
                true, false);
        String s[] = new String[1];
        s[0] = "SINC_CUR";
        new DownloadTask().execute(s);
    }
    private void cargarCursos() {
        try {
            String sql = "", resultado[];
            // Login type "m" sees every course of the college for the current year; the others see
            // only rows stored under their own ID_PERSONA.
            if(PlantillaPrincipal.tipo_ingreso.equals("m")) {
                sql = "SELECT ID_CURSO, NOMBRE_CURSO FROM CURSOS_PERSONA WHERE ANIO = " + funcion.anioActual() +
                        " AND ID_COL = " + PlantillaPrincipal.id_colegio;
            } else {
                sql = "SELECT ID_CURSO, NOMBRE_CURSO FROM CURSOS_PERSONA WHERE ID_PERSONA = '" + PlantillaPrincipal.id_persona +
                        "' AND ANIO = " + funcion.anioActual() + " AND ID_COL = " + PlantillaPrincipal.id_colegio;
            }
            // Rows come back as strings that the course listener splits on "..", taking the first
            // part as the course id.
            resultado = md.leergnrl(sql);
            // An empty result leaves the previous list and adapter untouched, so stale courses
            // stay visible.
            if(resultado.length > 0) {
                if(cursos.size() > 0) {
                    cursos.clear();
                }
                for(int i = 0; i < resultado.length; i++) {
                    cursos.add(resultado[i]);
                }
                // Notifying the adapter lets the spinner select an item, which fires the listener
                // and loads recipients for that course.
                miAdaptador2.notifyDataSetChanged();
            }
        } catch(Exception e) {
            Mensages.mostarMensajeGnrl(EnviarComentarios.this, "Error al cargar cursos", e.toString());
        }
    }
    /**
     * The course id goes in s[1]. Recipients replace docentes in the background, and the adapter
     * is notified in onPostExecute.
     */
    private void cargarDocentes(String id_curso) {
        pd = ProgressDialog.show(this, "Cargando docentes", "Espere unos segundos por favor...",
                true, false);
        String s[] = new String[2];
        s[0] = "SINC_DOC";
        s[1] = id_curso;
        new DownloadTask().execute(s);
    }
    /**
     * This works like cargarDocentes but uses SINC_EST, whose rows are "name..course..student id".
     */
    private void cargarEstudiantes(String id_curso) {
        pd = ProgressDialog.show(this, "Cargando estudiantes", "Espere unos segundos por favor...",
                true, false);
        String s[] = new String[2];
        s[0] = "SINC_EST";
        s[1] = id_curso;
        new DownloadTask().execute(s);
    }
    /**
     * The operation codes are SINC_EST, SINC_DOC, SINC_CUR and ENV_COM. The result string is one
     * of several codes: "" for a server answer of "-1", "proservidor" for an empty answer, "|NA",
     * "|NAEST" or "|NACUR" when no rows come back, the operation name on success, "enviado", or an
     * error text.
     */
    private class DownloadTask extends AsyncTask {
        protected Object doInBackground(Object ...ob) {
            // "SI" is returned only when the code matches no branch, and onPostExecute then shows
            // no message.
            String sql = "", retorno = "SI", aux[];
            ArrayList<String> arreglo = new ArrayList<String>();
            int i;
            String tipo = (String)ob[0];
            if(tipo.equalsIgnoreCase("SINC_EST")) {
                String id_curso = (String)ob[1];
                try {
                    sql = "SELECT [NOMBRES_ESTUDIANTE]+' '+[APELLIDOS_ESTUDIANTE] AS Expr1 , " +
                            "ESTUDIANTES_CURSO.ID_CURSO, ESTUDIANTES.ID_ESTUDIANTE " +
                            "FROM ESTUDIANTES_CURSO INNER JOIN ESTUDIANTES ON " +
                            "ESTUDIANTES_CURSO.ID_ESTUDIANTE = ESTUDIANTES.ID_ESTUDIANTE " +
                            "WHERE (((ESTUDIANTES_CURSO.ID_CURSO)=" + id_curso + ") AND " +
                            "ESTUDIANTES.ID_COLEGIO=" + PlantillaPrincipal.id_colegio + ")";
                    // ws_sinc returns rows as a list. An empty list means no usable answer, a
                    // first element of "-1" means the server failed, and "|NA" means the query
                    // found nothing.
                    arreglo = sockets.ws_sinc("wssqls", sql, "sqlsc", "", "");
                    if(arreglo.size() > 0) {
                        if(!arreglo.get(0).equals("-1")) {
                            // docentes is cleared before the "|NA" check, so a course without
                            // students leaves the recipient spinner empty, and it is disabled in
                            // onPostExecute.
                            if(docentes.size() > 0) {
                                docentes.clear();
                            }
                            if(!arreglo.get(0).equals("|NA")) {
                                for(i = 0; i < arreglo.size(); i++) {
                                    docentes.add(arreglo.get(i));
                                }
                                retorno = "SINC_EST";
                            } else {
                                retorno = "|NAEST";
                            }
                        } else {
                            retorno = "";
                        }
                    } else {
                        retorno = "proservidor";
                    }
                } catch(Exception e) {
                   retorno = "Error: " + e.toString();
                }
            }else if(tipo.equalsIgnoreCase("SINC_DOC")) {
                String id_curso = (String)ob[1];
                try {
                    sql = "SELECT  MATERIAS.NOMBRE_MATERIA, [NOMBRES_PROFESOR]+' '+[APELLIDOS_PROFESOR] " +
                            "AS Expr1, PROFESORES.ID_PROFESOR " +
                            "FROM (MATERIAS_CURSO INNER JOIN PROFESORES ON MATERIAS_CURSO.ID_PROFESOR = PROFESORES.ID_PROFESOR) " +
                            "INNER JOIN MATERIAS ON MATERIAS_CURSO.ID_MATERIA = MATERIAS.ID_MATERIA "+
                            "WHERE (((MATERIAS_CURSO.ID_CURSO)=" + id_curso + "))";
                    arreglo = sockets.ws_sinc("wssqls", sql, "sqlsc", "", "");
                    if(arreglo.size() > 0) {
                        if(!arreglo.get(0).equals("-1")) {
                            if(!arreglo.get(0).equals("|NA")) {
                                // Here the list is cleared only when rows arrive, so a course
                                // without teachers keeps the previous recipients. The "Dirección"
                                // entry is always placed first, with id -1.
                                docentes.clear();
                                docentes.add("Dirección..-1..-1");
                                for(i = 0; i < arreglo.size(); i++) {
                                    docentes.add(arreglo.get(i));
                                }
                                retorno = "SINC_DOC";
                            } else {
                                retorno = "|NA";
                            }
                        } else {
                            retorno = "";
                        }
                    } else {
                        retorno = "proservidor";
                    }
                }catch(Exception e) {
                    retorno = "Error: " + e.toString();
                }
            } else if(tipo.equalsIgnoreCase("SINC_CUR")) {
                try {
                    // The year from anioActual filters both this download and the local read in
                    // cargarCursos, so the cached rows match what is shown.
                    String anio = funcion.anioActual();
                    // Login types "d" and "m" select PROFESORES.ID_PROFESOR in second place and
                    // "a" and "e" select ESTUDIANTES.ID_ESTUDIANTE, so either one is stored as
                    // ID_PERSONA. Any other login type leaves sql empty.
                    if(PlantillaPrincipal.tipo_ingreso.equals("d")) {
                        sql = "SELECT CURSOS.ID_CURSO, PROFESORES.ID_PROFESOR, CURSOS.NOMBRE_CURSO, " +
                                "CURSOS.ANIO FROM PROFESORES INNER JOIN CURSOS ON PROFESORES.ID_PROFESOR = " +
                                "CURSOS.ID_PROFESOR WHERE (((PROFESORES.ID_PROFESOR)=" +
                                PlantillaPrincipal.id_persona + ") AND ((CURSOS.ANIO)=" + anio + ") AND " +
                                "((CURSOS.ID_COLEGIO)=" + PlantillaPrincipal.id_colegio + "))";
                    } else if(PlantillaPrincipal.tipo_ingreso.equals("a") ||
                            PlantillaPrincipal.tipo_ingreso.equals("e")) {
                        sql = "SELECT CURSOS.ID_CURSO, ESTUDIANTES.ID_ESTUDIANTE, " +
                                "CURSOS.NOMBRE_CURSO, CURSOS.ANIO FROM CURSOS INNER JOIN " +
                                "(ESTUDIANTES INNER JOIN ESTUDIANTES_CURSO ON ESTUDIANTES.ID_ESTUDIANTE = " +
                                "ESTUDIANTES_CURSO.ID_ESTUDIANTE) ON CURSOS.ID_CURSO = ESTUDIANTES_CURSO.ID_CURSO " +
                                "WHERE (((ESTUDIANTES.ID_ESTUDIANTE)=" + PlantillaPrincipal.id_persona +
                                ") AND ((CURSOS.ANIO)=" + anio + ") AND ((CURSOS.ID_COLEGIO)=" + PlantillaPrincipal.id_colegio + "))";
                    } else if(PlantillaPrincipal.tipo_ingreso.equals("m")) {
                        sql = "SELECT CURSOS.ID_CURSO, PROFESORES.ID_PROFESOR, CURSOS.NOMBRE_CURSO, " +
                                "CURSOS.ANIO FROM PROFESORES INNER JOIN CURSOS ON PROFESORES.ID_PROFESOR = " +
                                "CURSOS.ID_PROFESOR WHERE (((CURSOS.ANIO)=" + anio + ") AND " +
                                "((CURSOS.ID_COLEGIO)=" + PlantillaPrincipal.id_colegio + "))";
                    }
                    arreglo = sockets.ws_sinc("wssqls", sql, "sqlsc", "", "");
                    if(arreglo.size() > 0) {
                        if(!arreglo.get(0).equals("-1")) {
                            if(!arreglo.get(0).equals("|NA")) {
                                for(i = 0; i < arreglo.size(); i++) {
                                    // The column order of the SELECT fixes aux as course id,
                                    // person id, course name and year. The college id comes from
                                    // the global rather than from the row.
                                    aux = arreglo.get(i).split("\\.\\.");
                                    md.ejecuta_bd("INSERT OR REPLACE INTO CURSOS_PERSONA " +
                                            "(ID_CURSO, ID_PERSONA, NOMBRE_CURSO, ANIO, ID_COL) values(?, ?, ?, ?, ?)",
                                            new Object[]{aux[0], aux[1], aux[2], aux[3], PlantillaPrincipal.id_colegio});
                                }
                                retorno = "SINC_CUR";
                            } else {
                                retorno = "|NACUR";
                            }
                        } else {
                            retorno = "";
                        }
                    } else {
                        retorno = "proservidor";
                    }
                } catch(Exception e) {
                    retorno = "Error cursos: " + e.toString();
                }
            } else if(tipo.equalsIgnoreCase("ENV_COM")) {
                // The four values follow the layout built in onClick. Recipient id, text, parent
                // id and audience arrive in slots 1 to 4.
                String id_usu = (String)ob[1];
                String comentario = (String)ob[2];
                String id_comentario = (String)ob[3];
                String enviado_a = (String)ob[4];
                // The payload is pipe-separated: sender id, recipient id, text, an N or S flag,
                // the parent comment id or 0, then a code and, for some cases, an extra id. For
                // example, login type "d" sending a new message to a student gives
                // "senderId|15|text|N|0|PE|1".
                if(PlantillaPrincipal.tipo_ingreso.equals("d")) {
                    if(enviado_a.equals("Estudiante")) {
                        if(id_comentario.equals("")) {
                            sql = PlantillaPrincipal.id_persona + "|" + id_usu + "|" + comentario + "|N" + "|" +
                                    "0|PE|1";
                        } else {
                            sql = PlantillaPrincipal.id_persona + "|" + id_usu + "|" + comentario + "|N" + "|" +
                                    id_comentario + "|PE|1";
                        }
                    }else if(enviado_a.equals("Acudientes")) {
                        if(id_comentario.equals("")) {
                            sql = PlantillaPrincipal.id_persona + "|" + id_usu + "|" + comentario + "|S" + "|" +
                                    "0|PE|2";
                        } else {
                            sql = PlantillaPrincipal.id_persona + "|" + id_usu + "|" + comentario + "|S" + "|" +
                                    id_comentario + "|PA|" + datos[7];
                        }
                    } else {
                        if(id_comentario.equals("")) {
                            sql = PlantillaPrincipal.id_persona + "|" + id_usu + "|" + comentario + "|S" + "|" +
                                    "0|PE|0";
                        } else {
                            // A reply to both audiences takes its recipient from datos[7] instead
                            // of the id parsed from txtRespA.
                            sql = PlantillaPrincipal.id_persona + "|" + datos[7] + "|" + comentario + "|S" +
                                    "|" + id_comentario + "|PE|0";
                        }
                    }
                } else if(PlantillaPrincipal.tipo_ingreso.equals("m")) {
                    if(enviado_a.equals("Estudiante")) {
                        if(id_comentario.equals("")) {
                            sql = PlantillaPrincipal.id_persona + "|" + id_usu + "|" + comentario + "|N" + "|" +
                                    "0|ME";
                        } else {
                            sql = PlantillaPrincipal.id_persona + "|" + id_usu + "|" + comentario + "|N" + "|" +
                                    id_comentario + "|ME";
                        }
                    } else {
                        if(id_comentario.equals("")) {
                            sql = PlantillaPrincipal.id_persona + "|" + id_usu + "|" + comentario + "|S" + "|" +
                                    "0|ME";
                        } else {
                            sql = PlantillaPrincipal.id_persona + "|" + id_usu + "|" + comentario + "|S" + "|" +
                                    id_comentario + "|ME|" + datos[7];
                        }
                    }
                } else if(PlantillaPrincipal.tipo_ingreso.equals("a")) {
                    // Login type "a" sends under id_acudiente and appends id_persona as the last
                    // field, unlike "e", which sends under id_persona with no extra field.
                    if(id_comentario.equals("")) {
                        sql = PlantillaPrincipal.id_acudiente + "|" + id_usu + "|" + comentario + "|N" + "|" +
                                "0|AP|" + PlantillaPrincipal.id_persona;
                    } else {
                        sql = PlantillaPrincipal.id_acudiente + "|" + id_usu + "|" + comentario + "|N" + "|" +
                                id_comentario + "|AP|" + PlantillaPrincipal.id_persona;
                    }
                } else if(PlantillaPrincipal.tipo_ingreso.equals("e")) {
                    if(id_comentario.equals("")) {
                        sql = PlantillaPrincipal.id_persona + "|" + id_usu + "|" + comentario + "|N" + "|" +
                                "0|EP";
                    } else {
                        sql = PlantillaPrincipal.id_persona + "|" + id_usu + "|" + comentario + "|N" + "|" +
                                id_comentario + "|EP";
                    }
                }
                // The college id and the extra arguments go to a different service than the SQL
                // syncs. The server's answer is read from the first element only.
                arreglo = sockets.ws_sinc("comentariossc", sql, "var", PlantillaPrincipal.id_colegio, "scl");
                if(arreglo.size() > 0) {
                    // Only the exact answer "Si" counts as success; any other first element is
                    // passed on inside the error text.
                    if(arreglo.get(0).equals("Si")) {
                        retorno = "enviado";
                    } else {
                        retorno = "Error al insertar: " + arreglo.get(0);
                    }
                } else {
                    retorno = "proservidor";
                }
            }
            return retorno;
        }
        /**
         * Checks run in order. "" shows the no-server alert, exact codes come next, and then
         * substring checks tell errors, syncs and sends apart. The spinner state and dialog
         * dismissal below run for every result.
         */
        protected void onPostExecute(Object result) {
            if(result.toString().equals("")) {
                Mensages.mostrarAlertaSinServidor(EnviarComentarios.this);
            } else {
                // "|NAEST" comes after docentes was cleared, so notifying the adapter shows the
                // now empty recipient list.
                if(result.toString().equals("|NAEST")) {
                    miAdaptador.notifyDataSetChanged();
                } else if(result.toString().equals("|NACUR")) {
                    Mensages.mostarMensajeGnrl(EnviarComentarios.this, "Importante", "No tiene cursos asignados.");
                } else if(result.toString().equals("|NA")) {
                    Mensages.mostarMensajeGnrl(EnviarComentarios.this, "Importante",
                            "No se pueden cargar datos. Verifique más tarde o sincronice nuevamente.");
                } else if(result.toString().equals("proservidor")) {
                    Mensages.mostarMensajeGnrl(EnviarComentarios.this, "Importante",
                            "Problema para acceder a los datos en el servidor.");
                } else if(result.toString().contains("Error cursos")) {
                    Mensages.mostarMensajeGnrl(EnviarComentarios.this, "Error al cargar cursos", result.toString());
                } else {
                    // "Error:" results come only from SINC_EST and SINC_DOC. The title follows the
                    // login type: "d" and "m" load students, "a" and "e" load teachers.
                    if(result.toString().contains("Error:") && (PlantillaPrincipal.tipo_ingreso.equals("d") || PlantillaPrincipal.tipo_ingreso.equals("m"))) {
                        Mensages.mostarMensajeGnrl(EnviarComentarios.this, "Error al cargar estudiantes", result.toString());
                    }else if(result.toString().contains("Error:") &&
                            (PlantillaPrincipal.tipo_ingreso.equals("a") || PlantillaPrincipal.tipo_ingreso.equals("e"))) {
                        Mensages.mostarMensajeGnrl(EnviarComentarios.this, "Error al cargar docentes", result.toString());
                    }else if(result.toString().contains("SINC_CUR")) {
                        cargarCursos();
                    } else if(result.toString().contains("SINC_DOC") || result.toString().contains("SINC_EST")) {
                        miAdaptador.notifyDataSetChanged();
                    } else if(result.toString().contains("enviado")) {
                        editComentario.setText("");
                        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(EnviarComentarios.this);
                        dialogo1.setTitle("Importante");
                        dialogo1.setMessage("Mensaje enviado correctamente.");
                        dialogo1.setCancelable(false);
                        dialogo1.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogo1, int id) {
                                onSupportNavigateUp();
                            }
                        });
                        dialogo1.show();
                    } else if(result.toString().contains("Error al insertar:")) {
                        Mensages.mostarMensajeGnrl(EnviarComentarios.this, "Error al enviar", result.toString());
                    }
                }
            }
            // The recipient spinner is enabled only when it holds at least one entry, whatever the
            // result was.
            if(spDocentes.getCount() <= 0) {
                spDocentes.setEnabled(false);
            } else {
                spDocentes.setEnabled(true);
            }
            // The null check covers a task that finishes when no dialog was ever stored in pd.
            if(pd != null) {
                pd.dismiss();
            }
        }
    }
}
