/*
 * Shows the current person's messages, fetched from the server, and opens EnviarComentarios either
 * to answer a tapped message or to write a new one. onCreate builds the list, the adapter and the
 * click handlers once. onResume reloads the messages each time the screen returns to the front, so
 * the list is refreshed after coming back from EnviarComentarios. The ArrayList comentarios is the
 * adapter's backing list: cargarComentarios clears and refills it in place and then notifies the
 * adapter. Each row is one string whose fields are separated by "..".
 */
package com.renlario.appmobschoolcountry.Logica;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.appmobschoolcountry.Persistencia.Sockets;
import com.renlario.appmobschoolcountry.R;

import java.util.ArrayList;
import java.util.List;

// Mensajes de la persona: los lista y abre EnviarComentarios para uno nuevo o una respuesta
public class Comentarios extends AppCompatActivity {

    /**
     * Backing list of miAdaptador; it must be changed in place with clear and addAll, because
     * assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<String> comentarios;
    private ArrayAdapter<String> miAdaptador;
    /**
     * Built in onCreate from the static PlantillaPrincipal.ip_ingreso, so that field must already
     * be set when this screen opens.
     */
    private Sockets sockets = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comentarios);
        setTitle("Comentarios");
        sockets = new Sockets(PlantillaPrincipal.ip_ingreso);
        comentarios = new ArrayList<String>();

        ListView listComentarios = (ListView) findViewById(R.id.listComentarios);
        // The empty view is shown whenever comentarios has no rows, for example after "|NA" or a
        // server error.
        listComentarios.setEmptyView(findViewById(R.id.emptyListComentarios));
        miAdaptador = new MyListAdaper(this, R.layout.list_item_comentario, comentarios);
        listComentarios.setAdapter(miAdaptador);
        listComentarios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The dots are escaped because split takes a regex. Field 0 is the message id,
                // which is sent both as id_comentario and inside the full datos array under type
                // "e".
                String[] datos = comentarios.get(position).split("\\.\\.");
                abrirEnvio("e", datos[0], datos);
            }
        });

        FloatingActionButton fabNuevoComentario = (FloatingActionButton) findViewById(R.id.fabNuevoComentario);
        fabNuevoComentario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "n" sends an empty id and a null datos array.
                abrirEnvio("n", "", null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this single call covers both the first load
        // and every later return.
        cargarComentarios();
    }

    private void abrirEnvio(String tipo_mensaje, String id_comentario, String[] datos) {
        Intent it = new Intent(this, EnviarComentarios.class);
        it.putExtra("tipo_mensaje", tipo_mensaje);
        it.putExtra("id_comentario", id_comentario);
        it.putExtra("datos", datos);
        startActivity(it);
    }

    // Los mensajes enviados y recibidos por la persona (el acudiente con su código interno)
    private void cargarComentarios() {
        String persona = PlantillaPrincipal.tipo_ingreso.equals("a") ? PlantillaPrincipal.id_acudiente : PlantillaPrincipal.id_persona;
        // The request argument is "persona|TIPO|colegio"; for example, id 15, type "a" and school
        // 3 give "15|A|3".
        ArrayList<String> resultado = sockets.ws_sinc("comentariosPersona",
                persona + "|" + PlantillaPrincipal.tipo_ingreso.toUpperCase() + "|" + PlantillaPrincipal.id_colegio, "datos", "", "");
        // The list is cleared before the checks, so every failure branch leaves it empty rather
        // than holding stale rows.
        comentarios.clear();
        // A first element "-1" means the server is unreachable and shows an alert. "|NA", a first
        // element containing "|Error servidor", or an empty result all leave the list empty.
        // Anything else is taken as rows.
        if (resultado.size() > 0 && resultado.get(0).equals("-1")) {
            Mensages.mostrarAlertaSinServidor(this);
        } else if (resultado.size() > 0 && !resultado.get(0).equals("|NA") && !resultado.get(0).contains("|Error servidor")) {
            comentarios.addAll(resultado);
        }
        // This runs in every branch, so the ListView and its empty view always follow the cleared
        // or refilled list.
        miAdaptador.notifyDataSetChanged();
    }

    /**
     * Reuses convertView and reads fields by index, so each row must have at least 12
     * ".."-separated fields; otherwise getView throws ArrayIndexOutOfBoundsException.
     */
    private class MyListAdaper extends ArrayAdapter<String> {
        private int layout;

        private MyListAdaper(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            layout = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            // Campos: 4 comentario, 5 fecha, 10 remitente, 11 destinatario
            String[] aux = getItem(position).split("\\.\\.");
            ((TextView) convertView.findViewById(R.id.txtRemitenteCom)).setText(aux[10] + " → " + aux[11]);
            ((TextView) convertView.findViewById(R.id.txtComentarioR)).setText(aux[4]);
            ((TextView) convertView.findViewById(R.id.txtFechaCom)).setText(aux[5]);
            return convertView;
        }
    }
}
