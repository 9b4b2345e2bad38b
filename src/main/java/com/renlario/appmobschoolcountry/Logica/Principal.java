/*
 * Lets the user pick a school before login. On create it takes the server address from the intent,
 * if given, into the static IngresoGnrl.ipIngreso and builds a Sockets client from it. With a
 * connection it syncs the school list from the server; without one it loads the list from the
 * local COLEGIOS table. The sync runs in DownloadTask off the UI thread and upserts each server
 * row into COLEGIOS, and onPostExecute then reloads the spinner from that table. The accept button
 * splits the chosen entry on ".." and opens IngresoGnrl only when its access flag is "S".
 */
package com.renlario.appmobschoolcountry.Logica;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.renlario.appmobschoolcountry.Persistencia.Sockets;
import com.renlario.appmobschoolcountry.Persistencia.mybase;
import com.renlario.appmobschoolcountry.R;

import java.util.ArrayList;
import java.util.List;

public class Principal extends AppCompatActivity implements View.OnClickListener {

    private mybase md;
    private ConexionInternet ci;
    private Button btnAcepCol;
    private Spinner spColegios;
    private ArrayAdapter<String> miAdaptador;
    /**
     * Backing list of miAdaptador; it is cleared and refilled in place, never replaced, so the
     * spinner keeps seeing the same list object.
     */
    private ArrayList<String> listaColegios;
    private Sockets sockets = null;
    /**
     * Set by sincronizar and dismissed by DownloadTask.onPostExecute.
     */
    private ProgressDialog pd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);

        md = new mybase(this);
        ci = new ConexionInternet();
        // Without the extra, the static value from an earlier screen is kept, and the Sockets
        // client below uses whichever value is current.
        if (getIntent().hasExtra("ip_ingreso"))
            IngresoGnrl.ipIngreso = getIntent().getStringExtra("ip_ingreso");
        sockets = new Sockets(IngresoGnrl.ipIngreso);

        listaColegios = new ArrayList<String>();

        spColegios = (Spinner) findViewById(R.id.spColegios);
        // Because the adapter wraps listaColegios directly, cargarColegios only has to mutate the
        // list and call notifyDataSetChanged.
        miAdaptador = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listaColegios);
        spColegios.setAdapter(miAdaptador);

        btnAcepCol = (Button) findViewById(R.id.btnAcepCol);
        btnAcepCol.setOnClickListener(this);

        // Offline start falls back to whatever COLEGIOS rows were stored by an earlier sync.
        sincronizarColegios();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sincro:
                // A manual sync is only attempted with a connection; otherwise just the no-server
                // alert appears and the list is left as it is.
                if (ConexionInternet.compruebaConexion(this)) {
                    sincronizar();
                } else {
                    Mensages.mostrarAlertaSinServidor(this);
                }
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /*
    Consulta los colegios disponibles.
     */
    private void sincronizarColegios(){
        if (ConexionInternet.compruebaConexion(this)) {
            sincronizar();
        }else{
            cargarColegios();
        }
    }

    /**
     * Refills the spinner from local storage and is called both offline and after every sync
     * attempt.
     */
    private void cargarColegios(){
        try {

            // Only rows with ACTIVO 'S' and TIPO_PLAN 'AV' are requested, sorted by name. onClick
            // expects each returned entry to split on ".." into id, name and access flag.
            String[] colegios = md.leergnrl("SELECT ID_COL, NOMBRES_COL, ACCESO_COL FROM COLEGIOS WHERE ACTIVO = 'S' AND (TIPO_PLAN = 'AV') order by NOMBRES_COL ASC");

            // A null result leaves the current list and spinner unchanged instead of emptying
            // them.
            if (colegios != null) {

                // Clearing first keeps repeated loads, such as one per sync, from duplicating
                // entries.
                if (listaColegios.size() > 0){
                    listaColegios.clear();
                }

                for (int i = 0; i < colegios.length; i++) {
                    listaColegios.add(colegios[i]);
                }

                miAdaptador.notifyDataSetChanged();
            }

        }catch (Exception e){
            // Any failure while reading is shown to the user rather than crashing the activity.
            Mensages.mostarMensajeGnrl(this, "Error al cargar colegios", e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAcepCol:

                // An empty spinner means nothing was ever synced or stored locally, so the user is
                // asked to sync.
                if (spColegios.getCount() > 0) {

                    if (!spColegios.getSelectedItem().equals("")) {

                        // Splits on the literal "..", for example "12..Colegio Sur..S" gives
                        // ["12", "Colegio Sur", "S"].
                        String datos_colegio[] = spColegios.getSelectedItem().toString().split("\\.\\.");

                        // Only the flag "S" continues to login; any other value shows the
                        // out-of-service dialog and stays here.
                        if (datos_colegio[2].equals("S")) {
                            Intent it = new Intent(getApplicationContext(), IngresoGnrl.class);
                            it.putExtra("id_colegio", datos_colegio[0]);
                            it.putExtra("nom_colegio", datos_colegio[1]);
                            it.putExtra("ip_ingreso", IngresoGnrl.ipIngreso);

                            startActivity(it);
                            // Finishing removes this screen from the back stack, so Back from
                            // login does not return to the school picker.
                            finish();
                        } else {
                            android.app.AlertDialog.Builder dialogo1 = new android.app.AlertDialog.Builder(this);
                            dialogo1.setTitle("Importante");
                            dialogo1.setMessage("Acceso temporalmente fuera de servicio.");
                            dialogo1.setCancelable(false);
                            // The empty handler only lets the non-cancelable dialog close.
                            dialogo1.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogo1, int id) {
                                }
                            });
                            dialogo1.show();
                        }
                    } else {
                        Mensages.mostarMensajeGnrl(this, "Importante", "Seleccione un colegio.");
                    }
                } else {
                    Mensages.mostarMensajeGnrl(this, "Importante", "Por favor sincronizar.");
                }
                break;
        }
    }

    private void sincronizar() {
        // Indeterminate and not cancelable, so the user waits until onPostExecute dismisses it.
        pd = ProgressDialog.show(this, "Sincronizando", "Espere unos segundos por favor...", true, false);
        String arr[] = new String[1];
        arr[0] =  "SINC";
        DownloadTask tarea = new DownloadTask();
        // "SINC" is the only action doInBackground acts on; any other value returns an empty
        // status.
        tarea.execute(arr);
    }

    private class DownloadTask extends AsyncTask {

        /**
         * Returns "SI" after storing rows, "|NA" when the server answers "|NA", "" when the first
         * element is "-1", and "proservidor" when the result list is empty.
         */
        protected Object doInBackground(Object[] arg0){
            String status = "";

            String accion = "";
            ArrayList<String> resultado = new ArrayList<>();

            accion = arg0[0].toString();

            if (accion.equalsIgnoreCase("SINC")){
                resultado = sockets.ws_sinc("wssqls", "SELECT ID_COLEGIO, NOMBRE_COLEGIO, ACCESO_APP, ACTIVO, TIPO_PLAN FROM COLEGIOS WHERE ID_COLEGIO > 0",
                        "sqlsc", "", "");

                if (resultado.size() > 0) {
                    if (!resultado.get(0).equals("-1")) {

                        if (!resultado.get(0).equals("|NA")) {

                            for (int i = 0; i < resultado.size(); i++) {
                                // Each row must split into at least five fields, in the order of
                                // the server SELECT: id, name, access, active, plan.
                                String aux[] = resultado.get(i).split("\\.\\.");

                                // Las comillas simples se duplican para no romper la sentencia SQL
                                md.ejecuta_bd("INSERT OR REPLACE INTO COLEGIOS (ID_COL, NOMBRES_COL, ACCESO_COL, ACTIVO, TIPO_PLAN) VALUES ('" + aux[0].replace("'", "''") + "', '" + aux[1].replace("'", "''") + "', '" +
                                        aux[2].replace("'", "''") + "', '" + aux[3].replace("'", "''") + "', '" + aux[4].replace("'", "''") + "')");
                            }

                            status = "SI";
                        } else {
                            status = "|NA";
                        }
                    } else {
                        status = "";
                    }
                } else {
                    status = "proservidor";
                }
            }

            return status;
        }

        /**
         * Runs on the UI thread. "SI" and "|NA" show no message, and every status reloads the
         * local list, so cached schools still appear after a failed sync.
         */
        protected void onPostExecute(Object result)
        {
            if (result.toString().equals("")) {
                Mensages.mostrarAlertaSinServidor(Principal.this);
            } else if (result.toString().equals("proservidor")) {
                Mensages.mostarMensajeGnrl(Principal.this, "Importante", "Problema para acceder a los datos en el servidor.");
            } else if (result.toString().equals("|NA")) {

            }

            cargarColegios();

            if (pd != null) {
                pd.dismiss();
            }
        }
    }

    //Se debe agregar el ID del textview que está el layout de referencia list_item
    public class ViewHolder {
        TextView txtSpinnerGnrl;
    }

    private class MyListAdaper extends ArrayAdapter<String> {

        private List<String> mObjects;
        private int layout;

        private MyListAdaper(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            mObjects = objects;
            layout = resource;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(getContext());

            if(convertView == null) {
                convertView = inflater.inflate(layout, parent, false);
            }

            ViewHolder mainViewholder = new ViewHolder();
            //Se debe agregar el ID del textview que está el layout de referencia list_item
            mainViewholder.txtSpinnerGnrl = (TextView) convertView.findViewById(R.id.txtSpinnerGnrl);

            // Collapsing "..." to ".." first keeps a name ending in a dot from shifting the split,
            // e.g. "3..Col. A...S" becomes ["3", "Col. A", "S"], and the name at index 1 is shown.
            String[] partir = getItem(position).replace("...","..").split("\\.\\.");
            mainViewholder.txtSpinnerGnrl.setText(partir[1]);

            return convertView;
        }
    }

}
