package com.renlario.appmobschoolcountry;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.renlario.appmobschoolcountry.Logica.AgendaEscolar;
import com.renlario.appmobschoolcountry.Logica.Cartera;
import com.renlario.appmobschoolcountry.Logica.NotasEstudiante;
import com.renlario.appmobschoolcountry.Logica.PlantillaPrincipal;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pestañas AGENDA, NOTAS y CARTERA de la estudiante 10101: la página del colegio o el aviso de módulo inactivo. */
public class PaginasWebTest extends PruebaPestanas {
    static final String CONDICION = "ID_COLEGIO = 10 AND ((ID_MODULO = 2 AND TIPO_MODULO = 'M') OR (ID_MODULO = 10 AND TIPO_MODULO = 'S'))";

    String url(PlantillaPrincipal p, int i, Class<? extends Fragment> clase, int web) {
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
}
