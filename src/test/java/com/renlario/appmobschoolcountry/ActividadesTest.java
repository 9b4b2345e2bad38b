/*
 * Drives the docente's ACTIVIDADES tab through the PruebaPestanas helpers against the replacement
 * server. It checks that pages are appended when the list is scrolled to the end, and that picking
 * a date reloads the first page. It also checks that an unseen row loses its highlight after its
 * details are opened, that GaleriaWeb loads the right URL, and that the evidence button passes the
 * activity's id, name and date to GaleriaFotos.
 */
package com.renlario.appmobschoolcountry;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.renlario.appmobschoolcountry.Logica.ActividadesPersona;
import com.renlario.appmobschoolcountry.Logica.GaleriaFotos;
import com.renlario.appmobschoolcountry.Logica.GaleriaWeb;
import com.renlario.appmobschoolcountry.Persistencia.mybase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Pestaña ACTIVIDADES: actividades del colegio por páginas, fecha, vistas y no vistas, detalles y evidencias. */
public class ActividadesTest extends PruebaPestanas {

    /** Ids de las filas, de mayor a menor. */
    static String ids(ListView l) {
        // Sorts the ids as numbers, highest first, so rows 8, 10 and 9 give "10,9,8" rather than a
        // text order.
        return filas(l).stream().map(f -> Integer.valueOf(f.split("\\.\\.")[0])).sorted((a, b) -> b - a)
                .map(String::valueOf).collect(Collectors.joining(","));
    }

    @Test
    public void paginasFechaVistasYEvidencias() {
        // Index 1 is ACTIVIDADES in the docente order HORARIO, ACTIVIDADES, AGENDA, ACUDIENTES.
        View v = pestana(principal(DOCENTE), 1, ActividadesPersona.class);
        ListView l = v.findViewById(R.id.listActiPer);
        assertEquals("8,7,6,5,4", ids(l));
        // Checks that activity 8 from the first page was also written to the local mybase table.
        assertEquals("Día de la familia.." + fecha(15, "yyyy-MM-dd") + "..08:00", new mybase(app).leerregistro(
                "SELECT NOMBRE_ACTIVIDAD_COL, FECHA_ACT_COL, HORA_ACT_COL FROM ACTIVIDADES_COLEGIO WHERE ID_ACTIVIDAD_COL = 8"));
        alFinal(l);   // la página 2 se suma a la 1
        assertEquals("8,7,6,5,4,3,2,1", ids(l));
        alFinal(l);   // página 3: |NA, la lista queda y no se piden más
        assertEquals("8,7,6,5,4,3,2,1", ids(l));

        v.findViewById(R.id.editFechaAct).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 2 selects March, as the next assertion shows.
        d.updateDate(2026, 2, 5);
        aceptar();
        assertEquals("05/03/2026", ((EditText) v.findViewById(R.id.editFechaAct)).getText().toString());
        // After the date filter, the list holds the first page again.
        assertEquals("8,7,6,5,4", ids(l));

        int i = posicion(l, "8..Día de la familia");
        // #fde586 marks an unseen row; opening its details turns the background transparent.
        assertEquals(Color.parseColor("#fde586"), fondo(fila(l, i)));
        fila(l, i).findViewById(R.id.list_btn_det_act).performClick();
        assertEquals(Color.TRANSPARENT, fondo(fila(l, i)));
        Intent it = iniciada(GaleriaWeb.class);
        assertEquals("8", it.getStringExtra("id_actividad"));
        WebView w = Robolectric.buildActivity(GaleriaWeb.class, it).setup().get().findViewById(R.id.webViewGaleria);
        assertEquals("http://" + ip + "/SchoolWeb/Galeria.aspx?id_actividad=8", shadowOf(w).getLastLoadedUrl());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        fila(l, posicion(l, "6..Salida")).findViewById(R.id.list_btn_item_ev).performClick();
        it = iniciada(GaleriaFotos.class);
        assertEquals("6", it.getStringExtra("id_actividad"));
        assertEquals("Salida pedagógica", it.getStringExtra("nom_actividad"));
        // The date is passed in yyyy-MM-dd form.
        assertEquals(fecha(4, "yyyy-MM-dd"), it.getStringExtra("fecha_actividad"));
    }
}
