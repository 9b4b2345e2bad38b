/*
 * Shows a captured photo for a school activity, lets the user tag students on it, and then either
 * uploads it with its tags or deletes it. On start it reads the activity id, photo path, folder
 * and mode from the launching intent. It then downloads the school's students into the local
 * PERSONAS table in a background task and fills an autocomplete list from that table. Tagged
 * entries live in personasEtiquetadas, each a '..'-joined row whose fourth field is the person id,
 * and each tag change is mirrored into FOTOS_EST_ACT. One AsyncTask class serves both the student
 * download and the two-step upload, chosen by its single string argument, and it shares the pd
 * progress dialog with the screen.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.appmobschoolcountry.Persistencia.Sockets;
import com.renlario.appmobschoolcountry.Persistencia.mybase;
import com.renlario.appmobschoolcountry.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own three buttons through the single onClick switch; the delete button on each
 * tagged row is wired separately in the list adapter.
 */
public class EvidenciasActividad extends AppCompatActivity implements View.OnClickListener {

    //Base de datos
    private mybase md;

    //AutoCompleteTextView
    private AutoCompleteTextView
            editPersona;

    //ImageButton
    private ImageButton
            btnIngrePersona;

    //Button
    private Button
            btnAcepEtiFoto,
            btnCanEtiFoto;

    //ImageView
    private ImageView
            imgFotoTomada;

    //TextView
    private TextView
            txtNomActR;

    //ArrayAdapter
    private ArrayAdapter<String>
            adapter,
            miAdaptador;

    //ArrayList
    private ArrayList<String>
            personas,
            personasEtiquetadas;

    //ProgressDialog
    private ProgressDialog
            pd = null;

    //Listas
    private ListView
            listPersoEtiqu;

    //String
    private String
            id_actividad,
            nom_actividad,
            foto,
            directorio,//Directorio de la foto
            accion;

    //InputMethodManager
    private InputMethodManager
            imm;

    //Sockets
    private Sockets
            sockets = null;

    //Internet
    private ConexionInternet ci;

    /**
     * Requires the intent extras id_actividad, nom_actividad, foto, directorio and accion; with no
     * extras bundle or no accion value this method fails with a NullPointerException.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evidencias_actividad);
        setTitle("Evidencia");

        //Recibir parámetros
        Bundle extra = getIntent().getExtras();
        id_actividad = extra.getString("id_actividad");
        nom_actividad = extra.getString("nom_actividad");
        foto = extra.getString("foto");
        directorio = extra.getString("directorio");
        accion = extra.getString("accion");

        //Instanciar base de datos
        md = new mybase(this);

        //Instanciar clase internet
        ci = new ConexionInternet();

        //Instanciar sockets con la ip de ingreso
        sockets = new Sockets(PlantillaPrincipal.ip_ingreso);

        imgFotoTomada = (ImageView) findViewById(R.id.imgFotoTomada);
        imgFotoTomada.setImageURI(Uri.parse(foto));

        btnIngrePersona = (ImageButton) findViewById(R.id.btnIngrePersona);
        btnIngrePersona.setOnClickListener(this);

        btnAcepEtiFoto = (Button) findViewById(R.id.btnAcepEtiFoto);
        btnAcepEtiFoto.setOnClickListener(this);

        btnCanEtiFoto = (Button) findViewById(R.id.btnCanEtiFoto);
        btnCanEtiFoto.setOnClickListener(this);

        txtNomActR = (TextView) findViewById(R.id.txtNomActR);
        txtNomActR.setText(nom_actividad);

        personas = new ArrayList<>();
        // Backed by personas, so cargarPersonas refills that list in place and notifies this
        // adapter instead of replacing it.
        adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, personas);

        editPersona = (AutoCompleteTextView) findViewById(R.id.editPersona);
        // Suggestions appear from the first typed character.
        editPersona.setThreshold(1);
        editPersona.setAdapter(adapter);

        personasEtiquetadas = new ArrayList<>();
        listPersoEtiqu = (ListView) findViewById(R.id.listPersoEtiqu);
        listPersoEtiqu.setEmptyView(findViewById(R.id.emptyListPersoEti));

        miAdaptador = new MyListAdaper(this, R.layout.estudiantes_etiquetados, personasEtiquetadas);
        listPersoEtiqu.setAdapter(miAdaptador);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The download runs asynchronously, so cargarEtiquetas below reads whatever PERSONAS
        // already holds locally; the suggestion list is filled only when the task finishes.
        descargarPersonas();

        //Cargar etiquetas
        if (accion.equals("e"))
            cargarEtiquetas();
    }

    /**
     * Returns the same 'evidencia_act' result as the delete and upload paths before leaving;
     * returning false leaves the navigation itself to onBackPressed.
     */
    public boolean onSupportNavigateUp() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("actividad", "evidencia_act");
        setResult(Activity.RESULT_OK, resultIntent);
        onBackPressed();
        return false;
    }

    private void cargarEtiquetas() {
        try {
            // Selects the same four columns in the same order as cargarPersonas, so a loaded tag
            // equals the matching suggestion string and estaPersonaEtiquetada recognises it as a
            // duplicate.
            String[] aux = md.leergnrl("SELECT substr(P.APELLIDOS_PERSONA, 1, 8), P.NOMBRES_PERSONA, P.GRADO_PERSONA, F.ID_PERSONA FROM FOTOS_EST_ACT F, PERSONAS P WHERE P.ID_PERSONA = F.ID_PERSONA AND P.TIPO_PERSONA = 'E' AND F.NOMBRE_FOTO = " + DatabaseUtils.sqlEscapeString(foto) + " AND  P.ID_COL = " + PlantillaPrincipal.id_colegio);

            if (aux.length > 0) {
                for (int i = 0; i < aux.length; i++) {
                    // Collapses '...' to '..' exactly as cargarPersonas does, keeping both lists'
                    // strings identical for the equality checks and the later split on '..'.
                    personasEtiquetadas.add(aux[i].replace("...", ".."));
                }
                miAdaptador.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Mensages.mostarMensajeGnrl(this, "Error al cargar etiquetas", e.toString());
        }
    }

    //Cargar personas
    private void cargarPersonas() {
        try {
            // Only the first 8 characters of the surname are kept, and the person id is the fourth
            // column, read later as index 3 after splitting on '..'.
            String[] resultado = md.leergnrl(
                    "SELECT substr(APELLIDOS_PERSONA, 1, 8)," +
                            " NOMBRES_PERSONA, GRADO_PERSONA, ID_PERSONA FROM PERSONAS WHERE TIPO_PERSONA = 'E' AND ID_COL = " + PlantillaPrincipal.id_colegio
            );
            // An empty result leaves the current suggestions untouched rather than clearing them.
            if (resultado.length > 0) {

                if (personas.size() > 0)
                    personas.clear();

                for (int i = 0; i < resultado.length; i++) {
                    personas.add(resultado[i].replace("...", ".."));
                }
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Mensages.mostarMensajeGnrl(this, "Error al cargar personas", e.toString());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnIngrePersona:
                // Checks run in order: non-empty text, text exactly equal to a suggestion entry,
                // then not already tagged; only after all three pass is the person added and
                // stored.
                if (!editPersona.getText().toString().equals("")) {
                    if (estaPersona()) {
                        if (!estaPersonaEtiquetada()) {
                            etiquetarPersona();
                            // Writes every tagged entry again, not just the new one, each through
                            // INSERT OR IGNORE.
                            guardarFoto();//Guardar
                        } else {
                            Mensages.mostarMensajeGnrl(this, "Importante", "La persona ya fue etiquetada.");
                        }
                    } else {
                        Mensages.mostarMensajeGnrl(this, "Importante", "La persona no existe.");
                    }
                } else {
                    Mensages.mostarMensajeGnrl(this, "Importante", "Ingrese el nombre de la persona que va etiquetar.");
                }
                break;
            case R.id.btnAcepEtiFoto:
                // Upload is confirmed first and attempted only when ConexionInternet reports a
                // connection; otherwise an information dialog is shown and nothing is sent.
                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
                dialogo1.setTitle("Importante");
                dialogo1.setMessage("¿Desea subir la foto al servidor?");
                dialogo1.setCancelable(false);
                dialogo1.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                        if (ci.compruebaConexion(EvidenciasActividad.this)) {
                            subirFoto();//subir
                        }else{
                            AlertDialog.Builder dialogo2 = new AlertDialog.Builder(EvidenciasActividad.this);
                            dialogo2.setTitle("Importante");
                            dialogo2.setMessage("No se puede subir la foto al servidor en este momento.");
                            dialogo2.setCancelable(false);
                            dialogo2.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogo1, int id) {
                                }
                            });
                            dialogo2.show();
                        }
                    }
                });
                dialogo1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                    }
                });
                dialogo1.show();
                break;
            case R.id.btnCanEtiFoto:
                // On confirmation the local file and its tag rows are removed; only when
                // borrarFoto returns true does the screen return 'evidencia_act' and close.
                AlertDialog.Builder dialogo3 = new AlertDialog.Builder(this);
                dialogo3.setTitle("Importante");
                dialogo3.setMessage("¿Desea borrar la foto?");
                dialogo3.setCancelable(false);
                dialogo3.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                        if(borrarFoto()){
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("actividad", "evidencia_act");
                            setResult(Activity.RESULT_OK, resultIntent);
                            onBackPressed();
                        }else{
                            Mensages.mostarMensajeGnrl(EvidenciasActividad.this, "Importante", "No se puede borrar la foto.");
                        }
                    }
                });
                dialogo3.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                    }
                });
                dialogo3.show();
                break;
        }
    }

    /**
     * Compares the typed text with each full suggestion string, so the user must pick an entry
     * rather than type a partial name; setting i to the list size ends the loop at the first
     * match.
     */
    private boolean estaPersona() {
        boolean esta = false;

        for (int i = 0; i < personas.size(); i++) {
            if (personas.get(i).equals(editPersona.getText().toString())) {
                esta = true;
                i = personas.size();
            }
        }

        return esta;
    }//Verificar si existe persona

    /**
     * Returns true when any tagged entry equals the typed text.
     */
    private boolean estaPersonaEtiquetada() {
        boolean esta = false;

        for (int i = 0; i < personasEtiquetadas.size(); i++) {
            if (personasEtiquetadas.get(i).toString().equals(editPersona.getText().toString())) {
                esta = true;
                i = personas.size();
            }
        }

        return esta;
    }//Verificar si ya fue etiquetada la persona

    /**
     * Clears the field and hides the keyboard after adding, so the next tag starts from an empty
     * input.
     */
    private void etiquetarPersona() {
        personasEtiquetadas.add(editPersona.getText().toString());
        miAdaptador.notifyDataSetChanged();
        editPersona.setText("");
        imm.hideSoftInputFromWindow(editPersona.getWindowToken(), 0);
    }

    /**
     * Holds a row's views in the row's tag so recycled rows skip findViewById.
     */
    public class ViewHolder {
        TextView txtPersonaEti;
        Button btnElimPerso;
    }

    /**
     * Shows each personasEtiquetadas entry with its own delete button, which removes the tag from
     * the database and the list.
     */
    private class MyListAdaper extends ArrayAdapter<String> {
        private int layout;
        private List<String> mObjects;

        private MyListAdaper(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            mObjects = objects;
            layout = resource;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mainViewholder = null;
            // A row is inflated only when no recycled view is offered; its holder is stored as the
            // view's tag and read back below in both cases.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(layout, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.txtPersonaEti = (TextView) convertView.findViewById(R.id.txtPersonaEti);
                viewHolder.btnElimPerso = (Button) convertView.findViewById(R.id.btnElimPerso);
                convertView.setTag(viewHolder);
            }
            mainViewholder = (ViewHolder) convertView.getTag();
            // The listener is set again on every bind because a recycled row may now show a
            // different position.
            mainViewholder.btnElimPerso.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Field 3 of the '..'-split entry is the person id.
                    String[] persona = listPersoEtiqu.getItemAtPosition(position).toString().split("\\.\\.");

                    // The existence check matches any photo of this activity for the person, while
                    // the delete also requires NOMBRE_FOTO to equal this photo; the entry leaves
                    // the list only when the check finds a stored row.
                    if (!md.leerregistro("SELECT NOMBRE_FOTO FROM FOTOS_EST_ACT WHERE ID_ACTIVIDAD_COL = " + id_actividad + " AND ID_PERSONA = " + DatabaseUtils.sqlEscapeString(persona[3])).equals("")){
                        md.ejecuta_bd("DELETE FROM FOTOS_EST_ACT WHERE ID_ACTIVIDAD_COL = " + id_actividad + " AND ID_PERSONA = " + DatabaseUtils.sqlEscapeString(persona[3]) + " AND NOMBRE_FOTO = " + DatabaseUtils.sqlEscapeString(foto));
                        personasEtiquetadas.remove(getItem(position));
                        miAdaptador.notifyDataSetChanged();
                    }else{
                        Mensages.mostarMensajeGnrl(EvidenciasActividad.this, "Importante", "No se puede eliminar la etiqueta.");
                    }

                }
            });
            mainViewholder.txtPersonaEti.setText(getItem(position));

            return convertView;
        }
    }

    /**
     * Writes one FOTOS_EST_ACT row per tagged entry, linking activity, person id (field 3,
     * inserted as a bare number) and photo path; an exception on any row stops the loop and shows
     * the error.
     */
    public void guardarFoto() {
        try {
            String[] aux;

            for (int i = 0; i < personasEtiquetadas.size(); i++) {
                aux = personasEtiquetadas.get(i).split("\\.\\.");
                md.ejecuta_bd("INSERT OR IGNORE INTO FOTOS_EST_ACT (ID_ACTIVIDAD_COL, ID_PERSONA, NOMBRE_FOTO) VALUES (" + id_actividad + ", " + aux[3] + ", " + DatabaseUtils.sqlEscapeString(foto) + ")");
            }
        } catch (Exception e) {
            Mensages.mostarMensajeGnrl(this, "Error al guardar foto", e.toString());
        }
    }

    public void descargarPersonas() {
        // The indeterminate dialog cannot be cancelled by the user and is dismissed in
        // onPostExecute.
        pd = ProgressDialog.show(this, "Cargando estudiantes", "Espere unos segundos por favor...", true, false);
        // The 'personas' argument sends DownloadTask into its student-download branch.
        String[] s = {"personas"};

        new DownloadTask().execute(s);
    }

    public void subirFoto() {
        pd = new ProgressDialog(this);
        // The bar starts at 0 and the upload branch adds 25 at four steps, reaching the default
        // maximum of 100 after the tags are sent.
        pd.setTitle("Subiendo foto al servidor...");
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setProgress(0);
        pd.show();
        // Any argument other than 'personas' is treated as a photo path by DownloadTask.
        String[] s = {foto};

        new DownloadTask().execute(s);
    }

    /**
     * Runs either the student download or the photo upload off the UI thread and returns a status
     * string that onPostExecute maps to a message and a next step: '' (no server), '|NA',
     * 'personas', 'proservidor', 'Imagen subida' or text starting with 'Error: '.
     */
    class DownloadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {

            ArrayList<String>
                    segumiento = new ArrayList<>();//Seguimiento del proceso del servidor

            //Variable de retorno
            String
                    retorno,
                    ruta = (String) objects[0];

            //Descargar estudiantes
            if (ruta.equals("personas")) {

                // Asks the server for active students of the current school with BLOQUEOACCESO
                // 'S'; a first reply element of '-1' or '|NA' marks a failure.
                segumiento = sockets.ws_sinc("wssqls", "SELECT * FROM ESTUDIANTES WHERE BLOQUEOACCESO = 'S' AND ACTIVO = 'S' AND ID_COLEGIO = " + PlantillaPrincipal.id_colegio, "sqlsc", "", "");

                if (segumiento.size() > 0) {

                    if (segumiento.get(0).equals("-1")) {
                        return "";
                    }
                    if (segumiento.get(0).equals("|NA")) {
                        return "|NA";
                    }

                    for (int i = 0; i < segumiento.size(); i++) {
                        String limpiar = segumiento.get(i).replace("...", "..");
                        String[] aux = limpiar.split("\\.\\.");
                        // Rows with more than 18 fields also carry a second guardian id at index
                        // 17. Both inserts map index 0 to the person id, 1 to ID_ACU1, 2 to the
                        // school, 3 to names, 4 to surnames, 6 to grade, 10 to CONTRASENIA_PER and
                        // 13 to phone. INSERT OR REPLACE lets a repeated download update stored
                        // students.
                        if (aux.length > 17)
                            md.ejecuta_bd("INSERT OR REPLACE INTO PERSONAS (ID_PERSONA, ID_ACU1, ID_ACU2, NOMBRES_PERSONA, APELLIDOS_PERSONA, TIPO_PERSONA, ID_COL, CONTRASENIA_PER, GRADO_PERSONA, TELEFONO_PERSONA) values(" + aux[0] + ", " + aux[1] + ", " + aux[17] + ", " + DatabaseUtils.sqlEscapeString(aux[3]) + ", " + DatabaseUtils.sqlEscapeString(aux[4]) + ", 'E', " + aux[2] + ", " + DatabaseUtils.sqlEscapeString(aux[10]) + ", " + DatabaseUtils.sqlEscapeString(aux[6]) + ", " + DatabaseUtils.sqlEscapeString(aux[13]) + ")");
                        else
                            md.ejecuta_bd("INSERT OR REPLACE INTO PERSONAS (ID_PERSONA, ID_ACU1, NOMBRES_PERSONA, APELLIDOS_PERSONA, TIPO_PERSONA, ID_COL, CONTRASENIA_PER, GRADO_PERSONA, TELEFONO_PERSONA) values(" + aux[0] + ", " + aux[1] + ", " + DatabaseUtils.sqlEscapeString(aux[3]) + ", " + DatabaseUtils.sqlEscapeString(aux[4]) + ", 'E', " + aux[2] + ", " + DatabaseUtils.sqlEscapeString(aux[10]) + ", " + DatabaseUtils.sqlEscapeString(aux[6]) + ", " + DatabaseUtils.sqlEscapeString(aux[13]) + ")");

                    }

                    return "personas";
                }
                // An empty reply is reported as a server problem.
                retorno = "proservidor";
            } else {//Enviar foto al servidor
                Log.i("Mi app", "Empezando hilo en segundo plano");
                try {
                    //Obtener InputStream de la uri original
                    InputStream is = getContentResolver().openInputStream(Uri.parse("file://" + ruta));
                    BufferedInputStream bis = new BufferedInputStream(is);
                    //Decodificar la imagen
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 4 decodes at a quarter of each dimension; for example a
                    // 4000x3000 photo becomes 1000x750, about one sixteenth of the pixels.
                    options.inSampleSize = 4;//Hacer la imagen cuatro veces más pequeña
                    Bitmap bitmap = BitmapFactory.decodeStream(bis, null, options);
                    bis.close();

                    // Quality ends at 100 in every case, so the size reduction comes only from the
                    // downscale above.
                    int Quality = 100;

                    if(Quality<100) Quality = 100;

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, Quality, bos);

                    //Generando el string en base 64
                    byte[] data = bos.toByteArray();

                    // The JPEG bytes are sent to the server as Base64 text.
                    String base64 = Base64.encodeToString(data, Base64.DEFAULT);

                    pd.incrementProgressBy(25);

                    //Enviar imagen al servidor
                    segumiento = sockets.ws_sinc("recibpic", "A|" + id_actividad, "idact", base64, "pic");

                    // The first call sends the image under 'A|' plus the activity id; element 0 of
                    // a successful reply is the code used below to attach the tags.
                    if (segumiento.size() > 0) {

                        if (segumiento.get(0).equals("-1")) {
                            return "";
                        }
                        if (segumiento.get(0).equals("|NA")) {
                            return "|NA";
                        }

                        pd.incrementProgressBy(25);

                        String personas = "";
                        String[] aux;
                        //Etiquetando las personas
                        for (int i = 0; i < personasEtiquetadas.size(); i++) {
                            aux = personasEtiquetadas.get(i).split("\\.\\.");
                            // Joins person ids with '|'; for example tags with ids 12, 15 and 20
                            // give '12|15|20', and with no tags the string stays empty.
                            if (i == 0)
                                personas = aux[3];
                            else
                                personas = personas + "|" + aux[3];
                        }

                        String cod = segumiento.get(0);

                        pd.incrementProgressBy(25);

                        // The second call sends the id list under 'E|' plus the code from the
                        // first call, so it can only follow a successful image upload.
                        segumiento = sockets.ws_sinc("recibpic", "E|" + cod, "idact", personas, "pic");

                        if (segumiento.size() > 0) {
                            if (segumiento.get(0).equals("-1")) {
                                return "";
                            }
                            if (segumiento.get(0).equals("|NA")) {
                                return "|NA";
                            }

                            pd.incrementProgressBy(25);

                            return  "Imagen subida";
                        }
                        retorno = "proservidor";
                    } else {
                        retorno = "proservidor";
                    }
                } catch (Exception e) {
                    // Any exception, including a null bitmap from an unreadable file, becomes an
                    // 'Error: ' result for onPostExecute.
                    return "Error: " + e.getMessage();
                }
            }

            return retorno;
        }

        @Override
        protected void onPostExecute(Object result) {

            // Results are tested in this order: text containing 'Error:' gets a dialog, '' gets
            // the no-server alert, and 'Imagen subida' deletes the local photo and its tag rows.
            // '|NA', 'personas' and 'proservidor' show nothing here.
            if (result.toString().contains("Error:")) {//Enviar mensaje de error
                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(EvidenciasActividad.this);
                dialogo1.setTitle("Importante");
                dialogo1.setMessage(result.toString());
                dialogo1.setCancelable(false);
                dialogo1.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                    }
                });
                dialogo1.show();
            } else {
                if (result.toString().equals("")) {
                    Mensages.mostrarAlertaSinServidor(EvidenciasActividad.this);
                } else {
                    if (!result.toString().equals("|NA")) {
                        if (!result.toString().equals("proservidor")) {
                            if(result.toString().equals("Imagen subida"))
                                borrarFoto();
                        }
                    }
                }
            }

            // pd is set before each execute call in this class. After an upload the screen returns
            // 'evidencia_act' and closes; in every other case, including a failed upload, the
            // suggestion list is reloaded from PERSONAS.
            if (pd != null) {
                pd.dismiss();
                if (!result.toString().equals("Imagen subida")) {
                    cargarPersonas();
                }else{
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("actividad", "evidencia_act");
                    setResult(Activity.RESULT_OK, resultIntent);
                    onBackPressed();
                }
            }
        }
    }

    public boolean borrarFoto() {

        boolean borrado = false;

        try {

            File fichero = new File(foto);

            // Tag rows are removed only after the file itself is deleted, so a file that cannot be
            // deleted keeps its tags and the method returns false.
            if (fichero.delete()) {
                String[] aux;
                for (int i = 0; i < personasEtiquetadas.size(); i++) {
                    aux = personasEtiquetadas.get(i).split("\\.\\.");
                    md.ejecuta_bd("DELETE FROM FOTOS_EST_ACT WHERE ID_ACTIVIDAD_COL = " + id_actividad + " AND ID_PERSONA = " + DatabaseUtils.sqlEscapeString(aux[3]) + " AND NOMBRE_FOTO = " + DatabaseUtils.sqlEscapeString(foto));
                }

                File dir = new File(directorio);

                // The photo's folder is removed once it holds no files. If the folder does not
                // exist, list() returns null and the catch reports the exception, leaving the
                // result false even though the file is gone.
                if(dir.list().length == 0)
                    dir.delete();

                borrado = true;
            }

        } catch (Exception e) {
            Mensages.mostarMensajeGnrl(this, "Error al borrar foto", e.toString());
        }

        return borrado;
    }

}
