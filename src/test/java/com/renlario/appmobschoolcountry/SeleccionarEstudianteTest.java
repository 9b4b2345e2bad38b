/*
 * Tests SeleccionarEstudiante, the screen where a guardian chooses one of several students. It
 * lists the students handed over in the intent, a row's button opens PlantillaPrincipal with a
 * session for that student, and the salir menu item asks for confirmation before going back to
 * IngresoGnrl. The students are taken from servidor rows, so the expected codes and names match
 * that data.
 */
package com.renlario.appmobschoolcountry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.appmobschoolcountry.Logica.IngresoGnrl;
import com.renlario.appmobschoolcountry.Logica.PlantillaPrincipal;
import com.renlario.appmobschoolcountry.Logica.SeleccionarEstudiante;
import com.renlario.appmobschoolcountry.Logica.SessionManagement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Un acudiente con varios estudiantes elige uno, o sale. */
public class SeleccionarEstudianteTest extends PruebaBase {

    /** Abierta como la abre IngresoGnrl para el acudiente 1. */
    SeleccionarEstudiante abrir() {
        Intent it = new Intent(app, SeleccionarEstudiante.class)
                .putExtra("id_colegio", "10").putExtra("nom_colegio", "Colegio San José")
                .putExtra("id_acudiente", "1").putExtra("pss_acudiente", "\u00B6\u00C0\u00B6\u00C6")
                .putExtra("estudiantes", new ArrayList<>(servidor.filas("SELECT * FROM ESTUDIANTES WHERE ID_ACUDIENTE = 1 AND BLOQUEOACCESO = 'S'")))
                .putExtra("ip_ingreso", ip).putExtra("id_token", "7");
        return Robolectric.buildActivity(SeleccionarEstudiante.class, it).setup().get();
    }

    static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    @Test
    public void eligeUnEstudianteYEntra() {
        SeleccionarEstudiante s = abrir();
        ListView lista = s.findViewById(R.id.listEstudiantes);
        // Robolectric does not lay out a ListView on its own; populateItems builds the row views
        // so that getChildCount and getChildAt can see them.
        shadowOf(lista).populateItems();
        assertEquals(2, lista.getChildCount());
        View fila = lista.getChildAt(1);
        assertEquals("10102", texto(fila, R.id.txtCodSelEstR));
        assertEquals("Mateo Martínez Ruiz", texto(fila, R.id.txtNomSelEstR));
        assertEquals("Tercero", texto(fila, R.id.txtGraSelEstR));

        fila.findViewById(R.id.btnIngreSelEst).performClick();
        assertEquals(PlantillaPrincipal.class.getName(), siguienteActividad().getComponent().getClassName());
        // Choosing a student replaces the stored session with that student's: the id is the
        // student code, the guardian id is kept, the type is a, and the ip is the one passed in.
        Map<String, String> u = new SessionManagement(app).getUserDetails();
        assertEquals("10102", u.get(SessionManagement.KEY_ID_PER));
        assertEquals("1", u.get(SessionManagement.KEY_ID_ACUDIENTE));
        assertEquals("a", u.get(SessionManagement.KEY_TIPO_PERSONA));
        assertEquals(ip, u.get(SessionManagement.KEY_IP_INGRESO));
    }

    @Test
    public void salirVuelveAlIngreso() {
        SeleccionarEstudiante s = abrir();
        shadowOf(s).clickMenuItem(R.id.salir);
        assertEquals("¿Desea cerrar sesión?", mensajeDialogo());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // IngresoGnrl is started only after the dialog has been answered, so the test waits until
        // an activity is queued; peek leaves it in the queue for siguienteActividad to take.
        esperar(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(IngresoGnrl.class.getName(), siguienteActividad().getComponent().getClassName());
    }
}
