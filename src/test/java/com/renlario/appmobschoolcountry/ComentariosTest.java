/*
 * Drives the comment screens end to end under Robolectric against the test server held in
 * servidor. The comentarios helper opens Comentarios from the main screen's menu, and enviar fills
 * in, submits and confirms a message in EnviarComentarios, then returns the text of the dialog it
 * ends on. One test has a student start a new message to a teacher chosen through the course and
 * teacher spinners. The other has a teacher reply to a question inserted straight into the
 * server's COMENTARIOS table. Each test tags its messages with a nanoTime-based text and deletes
 * its rows by that text in a finally block, so runs do not see each other's data.
 */
package com.renlario.appmobschoolcountry;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renlario.appmobschoolcountry.Logica.Comentarios;
import com.renlario.appmobschoolcountry.Logica.EnviarComentarios;
import com.renlario.appmobschoolcountry.Persistencia.mybase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Mensajes: la lista de Comentarios y el envío de uno nuevo o de una respuesta con EnviarComentarios. */
public class ComentariosTest extends PruebaPestanas {

    /** Comentarios abierta desde el menú de la pantalla principal. */
    ActivityController<Comentarios> comentarios(String persona) {
        // The menu click only queues a start request, because Robolectric does not launch started
        // activities by itself, so Comentarios is built here from the Intent that iniciada
        // returns.
        shadowOf(principal(persona)).clickMenuItem(R.id.comentarios);
        return Robolectric.buildActivity(Comentarios.class, iniciada(Comentarios.class)).setup();
    }

    /** Escribe el texto, pulsa Enviar y confirma; devuelve el mensaje con que termina. */
    static String enviar(EnviarComentarios e, String texto) {
        ((EditText) e.findViewById(R.id.editComentario)).setText(texto);
        e.findViewById(R.id.btnEnviar).performClick();
        // Every send first raises a confirmation dialog, and its text is checked before it is
        // accepted.
        assertEquals("¿Desea enviar el mensaje?", mensajeDialogo());
        aceptar();
        // After confirming, a ProgressDialog can be showing while the send runs; waiting until the
        // latest dialog is no longer one makes mensajeDialogo read the result rather than the
        // progress text.
        esperar(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return mensajeDialogo();
    }

    @Test
    public void estudianteEnviaUnMensajeNuevo() {
        // The nanoTime suffix makes the text unique to this run, so the server query and the
        // cleanup match only this message.
        String texto = "Consulta " + System.nanoTime();
        // Enrolling student 10101 in course 2 gives the student the second course that the
        // CURSOS_PERSONA check below expects; the finally block removes the row again.
        servidor.ejecutar("INSERT INTO ESTUDIANTES_CURSO VALUES (10101, 2)");
        try {
            ActivityController<Comentarios> c = comentarios(ESTUDIANTE);
            ListView l = c.get().findViewById(R.id.listComentarios);
            int i = posicion(l, "Recuerda traer el libro de matemáticas");
            assertEquals("Carlos Pérez Gómez → Sofía Martínez Ruiz", texto(fila(l, i), R.id.txtRemitenteCom));

            c.get().findViewById(R.id.fabNuevoComentario).performClick();
            Intent it = iniciada(EnviarComentarios.class);
            // A new message starts with tipo_mensaje "n" and an empty id_comentario, while a reply
            // carries "e" and the id of the comment it answers.
            assertEquals("n", it.getStringExtra("tipo_mensaje"));
            assertEquals("", it.getStringExtra("id_comentario"));
            EnviarComentarios e = Robolectric.buildActivity(EnviarComentarios.class, it).setup().get();
            Spinner docentes = e.findViewById(R.id.spDocentes);
            esperarVista(() -> docentes.getCount() == 3);
            sinDialogos();
            // leergnrl returns one "id..name" string per local row, and these strings are compared
            // as a list.
            assertEquals(List.of("1..Quinto A", "2..Tercero A"), List.of(new mybase(app).leergnrl("SELECT ID_CURSO, NOMBRE_CURSO FROM CURSOS_PERSONA")));
            // Choosing position 1 reloads the teachers for that course, and the test waits until a
            // subject of that course shows up before checking the whole list.
            elegir(e.findViewById(R.id.spCursos), 1);
            esperarVista(() -> filas(docentes).contains("Inglés..Carlos Pérez Gómez..1001"));
            sinDialogos();
            // The row with -1 ids stays first, ahead of one "subject..teacher..id" row per
            // subject.
            assertEquals(List.of("Dirección..-1..-1", "Ciencias Naturales..Carlos Pérez Gómez..1001", "Inglés..Carlos Pérez Gómez..1001"), filas(docentes));
            // Position 1 is the first subject row, so teacher 1001 becomes the recipient that the
            // server check expects.
            docentes.setSelection(1);
            assertEquals("Mensaje enviado correctamente.", enviar(e, texto));
            // The stored row holds recipient 1001, sender 10101 and sender type E, joined with
            // "..".
            assertEquals(List.of("1001..10101..E"), servidor.filas(
                    "SELECT ID_DESTINATARIO, ID_REMITENTE, TIPO_REMITENTE FROM COMENTARIOS WHERE COMENTARIO = ?", texto));

            // The list is read again only after a pause and resume cycle, and the new row shows
            // sender and recipient in the reverse order of the row checked earlier.
            c.pause().resume();
            assertEquals("Sofía Martínez Ruiz → Carlos Pérez Gómez", texto(fila(l, posicion(l, texto)), R.id.txtRemitenteCom));
        } finally {
            servidor.ejecutar("DELETE FROM ESTUDIANTES_CURSO WHERE ID_ESTUDIANTE = 10101 AND ID_CURSO = 2");
            servidor.ejecutar("DELETE FROM COMENTARIOS WHERE COMENTARIO = ?", texto);
        }
    }

    @Test
    public void docenteRespondeAlEstudiante() {
        String pregunta = "Pregunta " + System.nanoTime(), respuesta = "Respuesta " + System.nanoTime();
        // The question is seeded on the server as if the student had sent it to teacher 1001, so
        // the teacher's list has something to answer.
        servidor.ejecutar("INSERT INTO COMENTARIOS (ID_DESTINATARIO, ID_REMITENTE, TIPO_REMITENTE, COMENTARIO, FECHA, TIPO_ENVIO,"
                + " ID_ESTUDIANTE, NOMBRE_REMITENTE, NOMBRE_DESTINATARIO, ID_COLEGIO) VALUES (1001, 10101, 'E', ?, LOCALTIMESTAMP, 'EP',"
                + " 10101, 'Sofía Martínez Ruiz', 'Carlos Pérez Gómez', 10)", pregunta);
        try {
            // The generated id is read back so that both the reply Intent and the stored reply's
            // link can be checked against it.
            String id = servidor.filas("SELECT ID_COMENTARIO FROM COMENTARIOS WHERE COMENTARIO = ?", pregunta).get(0);
            ListView l = comentarios(DOCENTE).get().findViewById(R.id.listComentarios);
            int i = posicion(l, pregunta);
            // Clicking the row opens EnviarComentarios in reply mode, with the question's text at
            // index 4 of the datos array.
            l.performItemClick(fila(l, i), i, i);
            Intent it = iniciada(EnviarComentarios.class);
            assertEquals("e", it.getStringExtra("tipo_mensaje"));
            assertEquals(id, it.getStringExtra("id_comentario"));
            assertEquals(pregunta, it.getStringArrayExtra("datos")[4]);

            EnviarComentarios e = Robolectric.buildActivity(EnviarComentarios.class, it).setup().get();
            assertEquals("10101..Sofía Martínez Ruiz", ((TextView) e.findViewById(R.id.txtRespA)).getText().toString());
            // An empty text is rejected with a dialog before anything is sent, and the same screen
            // is then reused for the real reply.
            assertEquals("Debe hacer un comentario.", enviar(e, ""));
            assertEquals("Mensaje enviado correctamente.", enviar(e, respuesta));
            // The reply swaps sender and recipient, has sender type D, and its ID_RESPUESTA points
            // back at the question's id.
            assertEquals(List.of("10101..1001..D.." + id), servidor.filas(
                    "SELECT ID_DESTINATARIO, ID_REMITENTE, TIPO_REMITENTE, ID_RESPUESTA FROM COMENTARIOS WHERE COMENTARIO = ?", respuesta));
        } finally {
            servidor.ejecutar("DELETE FROM COMENTARIOS WHERE COMENTARIO IN (?, ?)", pregunta, respuesta);
        }
    }
}
