/*
 * Starts PlantillaPrincipal with sessions of different user types. It reads the tab titles, the
 * page that a notification's tipo_fragment selects, and the activity started when the session is
 * missing, rejected or closed. pestanas joins the TabLayout titles with commas. administrador and
 * estudiante write the session before each abrir.
 */
package com.renlario.appmobschoolcountry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.renlario.appmobschoolcountry.Logica.Comentarios;
import com.renlario.appmobschoolcountry.Logica.IngresoGnrl;
import com.renlario.appmobschoolcountry.Logica.PlantillaPrincipal;
import com.renlario.appmobschoolcountry.Logica.SessionManagement;
import com.renlario.appmobschoolcountry.Logica.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pantalla principal: pestañas según el tipo de usuario, pestaña de la notificación, sesión y cierre. */
public class PlantillaPrincipalTest extends PruebaPrincipal {

    /**
     * For example, a docente yields "HORARIO,ACTIVIDADES,AGENDA,ACUDIENTES", with no comma before
     * the first title.
     */
    String pestanas(PlantillaPrincipal p) {
        TabLayout tabs = p.findViewById(R.id.tabs);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) s.append(i == 0 ? "" : ",").append(tabs.getTabAt(i).getText());
        return s.toString();
    }

    void administrador(String clave) {
        // Administrator (type m) with token "0"; only the clave varies, to test an accepted key
        // and a rejected one.
        sesion("10", "1002", "Marta Rodríguez Díaz", "", "m", "", clave, "0");
    }

    void estudiante() {
        sesion("10", "10101", "Sofía Martínez Ruiz", "Quinto", "e", "", CLAVE, token("10101", "E", 10));
    }

    @Test
    public void docenteVeSusPestanas() {
        sesion("10", "1001", "Carlos Pérez Gómez", "", "d", "", CLAVE, token("1001", "D", 10));
        PlantillaPrincipal p = Robolectric.buildActivity(PlantillaPrincipal.class).setup().get();
        // Idles the main looper once, letting posted work run before the titles are read.
        esperar(() -> true);
        assertEquals("HORARIO,ACTIVIDADES,AGENDA,ACUDIENTES", pestanas(p));
    }

    @Test
    public void administradorYEstudianteVenSusPestanas() {
        administrador(CLAVE);
        assertEquals("ACTIVIDADES,MENÚ,CARTERA,ACUDIENTES", pestanas(abrir()));
        estudiante();
        assertEquals("HORARIO,TAREAS,NOTAS,MENÚ,ACTIVIDADES,AGENDA,CARTERA", pestanas(abrir()));
    }

    @Test
    public void notificacionAbreSuPestana() {
        estudiante();
        // "c" starts the Comentarios activity instead of selecting a tab, while "a" moves the
        // ViewPager to the ACTIVIDADES page.
        abrir(new Intent(app, PlantillaPrincipal.class).putExtra("tipo_fragment", "c"));
        assertTrue(iniciadas().contains(Comentarios.class.getName()));
        ViewPager vp = abrir(new Intent(app, PlantillaPrincipal.class).putExtra("tipo_fragment", "a")).findViewById(R.id.container);
        assertEquals("ACTIVIDADES", vp.getAdapter().getPageTitle(vp.getCurrentItem()));
    }

    @Test
    public void verificaLaSesion() {
        // With no session written yet, the screen sends the user to SplashScreenActivity.
        abrir();
        assertEquals(SplashScreenActivity.class.getName(), siguienteActividad().getComponent().getClassName());

        administrador(CLAVE);
        abrir();
        sinDialogos();
        assertTrue(new SessionManagement(app).isLoggedIn());
        // A valid administrator session stays logged in and starts no other activity.
        assertNull(siguienteActividad());

        // A clave different from CLAVE ends the session and leads to IngresoGnrl.
        administrador("\u00B6\u00C0\u00B6\u00C7");
        abrir();
        esperar(() -> !new SessionManagement(app).isLoggedIn());
        assertEquals(IngresoGnrl.class.getName(), siguienteActividad().getComponent().getClassName());
    }

    @Test
    public void cerrarSesionDesdeElMenu() {
        administrador(CLAVE);
        PlantillaPrincipal p = abrir();
        sinDialogos();
        shadowOf(p).clickMenuItem(R.id.action_cerra_sesion);
        assertEquals("¿Desea cerrar sesión?", mensajeDialogo());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> !new SessionManagement(app).isLoggedIn());
        assertEquals(IngresoGnrl.class.getName(), siguienteActividad().getComponent().getClassName());
        // After the confirmed logout, the stored person id must be gone as well.
        assertNull(new SessionManagement(app).getUserDetails().get(SessionManagement.KEY_ID_PER));
    }
}
