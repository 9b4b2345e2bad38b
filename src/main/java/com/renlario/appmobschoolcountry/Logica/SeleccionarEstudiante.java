/*
 * Shows the students passed in by the intent and starts a session for the one chosen. onCreate
 * reads school, guardian, server and token extras plus a list of ".."-separated student records.
 * cargarEstudiantes reduces each record to "code..name..grade" for the adapter. Each row's button
 * writes a login session through SessionManagement with person type "a" and opens
 * PlantillaPrincipal. The exit menu item, after confirmation, goes back to IngresoGnrl.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.appmobschoolcountry.R;

import java.util.ArrayList;
import java.util.List;

public class SeleccionarEstudiante extends AppCompatActivity {

    String id_colegio, nom_colegio;
    private ListView listEstudiantes;
    private ArrayAdapter<String> miAdaptador;
    private ArrayList<String> estudiantesRecibidos;
    private ArrayList<String> estudiantes;
    SessionManagement session;
    private String id_acudiente;
    private String ip_ingreso;
    private String pss_acudiente;
    private String id_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Seleccionar estudiante");
        setContentView(R.layout.activity_seleccionar_estudiante);

        estudiantesRecibidos = new ArrayList<String>();
        estudiantes = new ArrayList<String>();

        // The activity must be started with these extras; if there are none, or the "estudiantes"
        // list is missing, onCreate fails with a null dereference here or in cargarEstudiantes.
        Bundle extra = getIntent().getExtras();
        id_colegio = extra.getString("id_colegio");
        nom_colegio = extra.getString("nom_colegio");
        id_acudiente = extra.getString("id_acudiente");
        pss_acudiente = extra.getString("pss_acudiente");
        ip_ingreso = extra.getString("ip_ingreso");
        // This replaces the empty list allocated above with the list sent by the caller.
        estudiantesRecibidos = extra.getStringArrayList("estudiantes");
        id_token = extra.getString("id_token");

        session = new SessionManagement(getApplicationContext());
        listEstudiantes = (ListView) findViewById(R.id.listEstudiantes);

        // Fills estudiantes before the adapter that wraps it is attached.
        cargarEstudiantes();

        miAdaptador =  new MyListAdaper(this,R.layout.list_item_sel_estudiante,estudiantes);
        listEstudiantes.setAdapter(miAdaptador);
        // The row click does nothing; a student is chosen only through the button inside each row.
        listEstudiantes.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            //El evento se dispara al pulsar item
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_docente, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.salir:
                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
                dialogo1.setTitle("Importante");
                dialogo1.setMessage("¿Desea cerrar sesión?");
                dialogo1.setCancelable(false);
                dialogo1.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogo1, int id) {
                        // Only the school id and name are forwarded, so the login screen opens for
                        // the same school.
                        Intent it = new Intent(getApplicationContext(), IngresoGnrl.class);
                        it.putExtra("id_colegio", id_colegio);
                        it.putExtra("nom_colegio", nom_colegio);

                        startActivity(it);
                        SeleccionarEstudiante.this.finish();
                    }
                });
                dialogo1.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogo1, int id) {
                    }
                });
                dialogo1.show();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Each record needs at least seven ".." fields. For example "7..a..b..Ana..Ruiz..c..5B"
     * becomes "7..Ana Ruiz..5B", joining fields 3 and 4 as the name and keeping field 6 as the
     * grade.
     */
    private void cargarEstudiantes(){
        String aux[];

        for (int i = 0; i < estudiantesRecibidos.size(); i++){
            aux = estudiantesRecibidos.get(i).split("\\.\\.");
            estudiantes.add(aux[0] + ".." + aux[3] + " " + aux[4] + ".." + aux[6]);
        }
    }

    //Se debe agregar el ID del textview que está el layout de referencia list_item
    public class ViewHolder {
        TextView txtCodSelEstR, txtNomSelEstR, txtGraSelEstR;
        Button btnIngreSelEst;
    }

    private class MyListAdaper extends ArrayAdapter<String> {

        private List<String> mObjects;
        private int layout;

        private MyListAdaper(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            mObjects = objects;
            layout = resource;
        }

        /**
         * Builds a fresh holder on every call, stores it as the tag, and rebinds the button
         * listener each time, so a recycled row acts on its current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(getContext());

            if(convertView == null) {
                convertView = inflater.inflate(layout, parent, false);
            }

            ViewHolder mainViewholder = new ViewHolder();
            //Se debe agregar el ID del textview que está el layout de referencia list_item
            mainViewholder.txtCodSelEstR = (TextView) convertView.findViewById(R.id.txtCodSelEstR);
            mainViewholder.txtNomSelEstR = (TextView) convertView.findViewById(R.id.txtNomSelEstR);
            mainViewholder.txtGraSelEstR = (TextView) convertView.findViewById(R.id.txtGraSelEstR);
            mainViewholder.btnIngreSelEst = (Button) convertView.findViewById(R.id.btnIngreSelEst);

            convertView.setTag(mainViewholder);

            mainViewholder.btnIngreSelEst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Yields [code, name, grade], which are stored as the session's person id,
                    // person name and grade.
                    String item[] = getItem(position).replace("...","..").split("\\.\\.");
                    // Resolves to the ten-argument overload, so the guardian id is saved along
                    // with the session.
                    session.createLoginSession(id_colegio, nom_colegio, item[0], item[1], item[2], "a", ip_ingreso, id_acudiente, pss_acudiente, id_token);

                    Intent it = new Intent(getApplicationContext(), PlantillaPrincipal.class);
                    startActivity(it);

                    // Finishing keeps Back from returning to the student list once the session
                    // exists.
                    SeleccionarEstudiante.this.finish();
                }
            });

            // Collapsing "..." to ".." keeps a name ending in a dot from breaking the split, e.g.
            // "7..Ana R...5B" gives ["7", "Ana R", "5B"].
            String[] partir = getItem(position).replace("...","..").split("\\.\\.");
            mainViewholder.txtCodSelEstR.setText(partir[0]);
            mainViewholder.txtNomSelEstR.setText(partir[1]);
            mainViewholder.txtGraSelEstR.setText(partir[2]);

            return convertView;
        }
    }

}
