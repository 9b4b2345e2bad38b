/*
 * Opens the AGENDA, NOTAS and CARTERA tabs for student 10101. It checks which school page each
 * WebView loads or, when the module is off, that the inactive notice shows. url and inactivo take
 * a tab index and a fragment class. Indexes 2, 5 and 6 follow the student tab order
 * HORARIO,TAREAS,NOTAS,MENÚ,ACTIVIDADES,AGENDA,CARTERA.
 */
package com.renlario.appmobschoolcountry;

import android.app.DownloadManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.renlario.appmobschoolcountry.Logica.AgendaEscolar;
import com.renlario.appmobschoolcountry.Logica.Cartera;
import com.renlario.appmobschoolcountry.Logica.NotasEstudiante;
import com.renlario.appmobschoolcountry.Logica.PlantillaPrincipal;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pestañas AGENDA, NOTAS y CARTERA de la estudiante 10101: la página del colegio o el aviso de módulo inactivo. */
public class PaginasWebTest extends PruebaPestanas {
    /**
     * Module 2 of type M and submodule 10 of type S of school 10. Switching these off makes both
     * AGENDA and CARTERA show the inactive notice.
     */
    static final String CONDICION = "ID_COLEGIO = 10 AND ((ID_MODULO = 2 AND TIPO_MODULO = 'M') OR (ID_MODULO = 10 AND TIPO_MODULO = 'S'))";

    String url(PlantillaPrincipal p, int i, Class<? extends Fragment> clase, int web) {
        // getLastLoadedUrl stays null if the WebView never loaded a page, which is what a CARTERA
        // with its module off gives.
        return shadowOf((WebView) pestana(p, i, clase).findViewById(web)).getLastLoadedUrl();
    }

    int inactivo(PlantillaPrincipal p, int i, Class<? extends Fragment> clase) {
        return pestana(p, i, clase).findViewById(R.id.txtModInactivo).getVisibility();
    }

    @Test
    public void agendaNotasYCartera() {
        PlantillaPrincipal p = principal(ESTUDIANTE);
        String base = "http://" + ip + "/SchoolWeb/";
        assertEquals(base + "Agencel.aspx?id_Est=10101", url(p, 5, AgendaEscolar.class, R.id.webViewAgendaEscolar));
        assertEquals(base + "CartApp.aspx?estd=10101&tu=E&col=10", url(p, 6, Cartera.class, R.id.webViewCartera));
        String notas = url(p, 2, NotasEstudiante.class, R.id.webViewNotasEst);
        // Only the prefix and suffix of the NOTAS address are checked; this test does not fix the
        // middle of its query.
        assertTrue(notas, notas.startsWith(base + "Asignaturas_estudiante.aspx?") && notas.endsWith("&us=10101&vis=E"));
        assertEquals(View.GONE, inactivo(p, 5, AgendaEscolar.class));
    }

    @Test
    public void moduloApagadoMuestraInactivo() {
        servidor.ejecutar("UPDATE MODULOS_COLEGIO SET HABILITADO = 'N' WHERE " + CONDICION);
        try {
            PlantillaPrincipal p = principal(ESTUDIANTE);
            assertEquals(View.VISIBLE, inactivo(p, 5, AgendaEscolar.class));
            assertEquals(View.VISIBLE, inactivo(p, 6, Cartera.class));
            assertNull(url(p, 6, Cartera.class, R.id.webViewCartera));
        } finally {
            servidor.ejecutar("UPDATE MODULOS_COLEGIO SET HABILITADO = 'S' WHERE " + CONDICION);
        }
    }

    /** Un enlace a otra página o a un correo se abre en la vista sin descargar nada; el progreso que llega tras salir no falla. */
    @Test
    public void enlacesYProgresoTrasSalir() {
        PlantillaPrincipal p = principal(ESTUDIANTE);
        List<Class<? extends Fragment>> clases = List.of(AgendaEscolar.class, Cartera.class, NotasEstudiante.class);
        int[] pestanas = {5, 6, 2}, vistas = {R.id.webViewAgendaEscolar, R.id.webViewCartera, R.id.webViewNotasEst};
        WebView[] w = new WebView[3];
        for (int i = 0; i < 3; i++) {
            w[i] = pestana(p, pestanas[i], clases.get(i)).findViewById(vistas[i]);
            // Both a page link and a mailto link must return false, so the WebView handles them
            // itself, and no DownloadManager request may be queued afterwards.
            for (String enlace : new String[]{"http://" + ip + "/SchoolWeb/Agencel.aspx?id_Est=10102", "mailto:colegio@example.com"})
                assertFalse(shadowOf(w[i]).getWebViewClient().shouldOverrideUrlLoading(w[i], enlace));
        }
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        for (int i = 0; i < 3; i++) {
            // Each fragment is removed first, and only then does its WebChromeClient get 50%
            // progress; the test passes as long as this does not throw.
            p.getSupportFragmentManager().beginTransaction().remove(fragmento(p, clases.get(i))).commitNow();
            shadowOf(w[i]).getWebChromeClient().onProgressChanged(w[i], 50);
        }
    }
}
