/*
 * Drives the docente HORARIO tab and the startup checks that PlantillaPrincipal runs for a docente
 * session against the shared ServidorEscolar. docente writes the session and opens the main
 * screen. filas turns the schedule ListView into a sorted list, so assertions do not depend on the
 * order the app lists rows in. aceptar presses the positive button of the latest dialog. Every
 * test that changes a server table undoes it in finally, because the server is a static shared by
 * all test classes.
 */
package com.renlario.appmobschoolcountry;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.renlario.appmobschoolcountry.Logica.IngresoGnrl;
import com.renlario.appmobschoolcountry.Logica.MenuDocente;
import com.renlario.appmobschoolcountry.Logica.PlantillaPrincipal;
import com.renlario.appmobschoolcountry.Logica.SessionManagement;
import com.renlario.appmobschoolcountry.Persistencia.mybase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pestaña HORARIO: horario del día en línea y sin conexión, respuestas del token y aviso de nueva versión. */
public class MenuDocenteTest extends PruebaPrincipal {

    /**
     * Docente session (type d) with the name fixed and grade and acudiente empty; only colegio,
     * persona, clave and token vary, which lets each test provoke a different token answer.
     */
    PlantillaPrincipal docente(String colegio, String persona, String clave, String token) {
        sinDialogos();
        sesion(colegio, persona, "Carlos Pérez Gómez", "", "d", "", clave, token);
        return abrir();
    }

    /**
     * Sorting puts "Lu..06:00.." before "Lu..07:00..", so a new early row is always at index 0.
     */
    static List<String> filas(ListView l) {
        List<String> f = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) f.add((String) l.getAdapter().getItem(i));
        Collections.sort(f);
        return f;
    }

    /**
     * Does not run the looper itself; both callers follow it with esperar.
     */
    static void aceptar() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void horarioDelDiaEnLineaYSinConexion() {
        View v = fragmento(docente("10", "1001", CLAVE, token("1001", "D", 10)), MenuDocente.class).getView();
        ((Spinner) v.findViewById(R.id.spDias)).setSelection(0);
        sinDialogos();
        mybase bd = new mybase(app);
        // Empties the local HORARIO table, so the three rows asserted after the sync can only have
        // come from the server.
        bd.ejecuta_bd("DELETE FROM HORARIO");
        v.findViewById(R.id.imgSincHora).performClick();
        sinDialogos();
        ListView l = v.findViewById(R.id.listHorario);
        assertEquals("[Lu..07:00..Matemáticas..Quinto A, Lu..09:00..Español..Quinto A, Lu..11:00..Ciencias Naturales..Tercero A]", filas(l).toString());

        // Sin red la lista sale de la copia local
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the click reads the local copy. The inserted 06:00 row sorts
        // first, and four rows means the three synced rows were kept locally plus this one.
        bd.ejecuta_bd("INSERT INTO HORARIO (ID_PERSONA_H, NOMBRE_DIA, HORA, ASIGNATURA, CURSO, ID_COL) VALUES ('1001', 'Lu', '06:00', 'Robótica', 'Quinto A', 10)");
        v.findViewById(R.id.imgSincHora).performClick();
        assertEquals("Lu..06:00..Robótica..Quinto A", filas(l).get(0));
        assertEquals(4, filas(l).size());
    }

    @Test
    public void horarioConApostrofoEnLaMateria() {
        // The doubled quote is SQL escaping, so the stored name holds one apostrophe, as the
        // expected row "Ciencias d'Aula" shows.
        servidor.ejecutar("UPDATE MATERIAS SET NOMBRE_MATERIA = 'Ciencias d''Aula' WHERE ID_MATERIA = 3");
        try {
            View v = fragmento(docente("10", "1001", CLAVE, token("1001", "D", 10)), MenuDocente.class).getView();
            ((Spinner) v.findViewById(R.id.spDias)).setSelection(0);
            sinDialogos();
            v.findViewById(R.id.imgSincHora).performClick();
            sinDialogos();
            assertTrue(filas((ListView) v.findViewById(R.id.listHorario)).contains("Lu..11:00..Ciencias d'Aula..Tercero A"));
        } finally {
            servidor.ejecutar("UPDATE MATERIAS SET NOMBRE_MATERIA = 'Ciencias Naturales' WHERE ID_MATERIA = 3");
        }
    }

    @Test
    public void respuestasDelToken() {
        // |801: el índice no está en REG_TKN, se envía un token nuevo y se guarda su índice
        mybase bd = new mybase(app);
        // Local PERSONAS row for 1001, which gives the app a row to store the new token index in;
        // leerregistro checks it below.
        bd.ejecuta_bd("INSERT INTO PERSONAS (ID_PERSONA, NOMBRES_PERSONA, APELLIDOS_PERSONA, TIPO_PERSONA, ID_COL, CONTRASENIA_PER) VALUES ('1001', 'Carlos', 'Pérez Gómez', 'D', 10, 'x')");
        docente("10", "1001", CLAVE, "987654");
        SessionManagement s = new SessionManagement(app);
        // The session starts with token 987654, so a change in the session value shows that a
        // fresh token was sent and its index stored.
        esperar(() -> !"987654".equals(s.getUserDetails().get(SessionManagement.KEY_ID_TOKEN)));
        String nuevo = s.getUserDetails().get(SessionManagement.KEY_ID_TOKEN);
        try {
            // CAST lets the numeric INDX be matched against the index the session holds as a
            // string.
            assertEquals("1001..D", servidor.filas("SELECT ID_PERSONA, TIPO_USUARIO FROM REG_TKN WHERE CAST(INDX AS VARCHAR(20)) = ?", nuevo).get(0));
            assertEquals(nuevo, bd.leerregistro("SELECT ID_TOKEN FROM PERSONAS WHERE ID_PERSONA = '1001'"));
        } finally {
            servidor.ejecutar("DELETE FROM REG_TKN WHERE CAST(INDX AS VARCHAR(20)) = ?", nuevo);
        }

        // |800: la clave guardada ya no es la del servidor, se borra el token y se cierra la sesión
        String t = token("1001", "D", 10);
        // A clave different from CLAVE gives the |800 case. The test waits for token t's REG_TKN
        // row to disappear and for the session to end, then checks that IngresoGnrl was started.
        docente("10", "1001", "\u00B6\u00C0\u00B6\u00C7", t);
        esperar(() -> servidor.filas("SELECT INDX FROM REG_TKN WHERE INDX = ?", Integer.valueOf(t)).isEmpty());
        esperar(() -> !s.isLoggedIn());
        assertTrue(iniciadas().contains(IngresoGnrl.class.getName()));

        // |802: colegio sin acceso a la app
        String t2 = token("2001", "D", 20);
        // Colegio 20 is the school without app access. The test accepts the dialog, then waits for
        // the session to end and checks that the token row is gone.
        docente("20", "2001", CLAVE, t2);
        esperar(() -> "Acceso temporalmente fuera de servicio.".equals(mensajeDialogo()));
        aceptar();
        esperar(() -> !s.isLoggedIn());
        assertTrue(servidor.filas("SELECT INDX FROM REG_TKN WHERE INDX = ?", Integer.valueOf(t2)).isEmpty());
        assertTrue(iniciadas().contains(IngresoGnrl.class.getName()));
    }

    @Test
    public void avisaLaNuevaVersionYLaInstala() throws Exception {
        // Granting READ_EXTERNAL_STORAGE and rooting external storage at the app's external files
        // dir puts the download folder inside it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Como en un dispositivo, los archivos externos de la app quedan dentro del almacenamiento externo
        almacenamientoExterno(app.getExternalFilesDir(null));
        // Server row for version 2, with the bytes of "PK-version-2" as its file; the dialog
        // compares it with installed version 1.
        servidor.ejecutar("INSERT INTO VERSIONES_APP VALUES (2, 'appmobschoolcountry-2.apk', ?)", "PK-version-2".getBytes());
        try {
            docente("10", "1001", CLAVE, token("1001", "D", 10));
            esperar(() -> mensajeDialogo().startsWith("Version actual"));
            assertEquals("Version actual: 1\nÚltima versión: 2\n¿Desea Actualizar?", mensajeDialogo());
            aceptar();
            // After accepting, an ACTION_VIEW intent of APK type must start, and the file in the
            // app's Downloads dir must hold exactly the bytes inserted on the server.
            esperar(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent it = siguienteActividad();
            assertEquals(Intent.ACTION_VIEW, it.getAction());
            assertEquals("application/vnd.android.package-archive", it.getType());
            File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "appmobschoolcountry-2.apk");
            assertEquals("PK-version-2", new String(Files.readAllBytes(apk.toPath())));
        } finally {
            servidor.ejecutar("DELETE FROM VERSIONES_APP WHERE VERSION = 2");
        }
    }
}
