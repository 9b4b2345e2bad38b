/*
 * Tests the student's TAREAS tab. It shows five rows per page, loads the next page when the list
 * reaches its end, opens a detail dialog for each task and clears a row's highlight once that task
 * has been seen. Helpers such as pestana, fila, alFinal and fondo are inherited.
 */
package com.renlario.appmobschoolcountry;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.renlario.appmobschoolcountry.Logica.TareasEstu;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Pestaña TAREAS de la estudiante 10101: tareas por páginas, detalle y marca de vista. */
public class TareasTest extends PruebaPestanas {

    static List<String> textos(ListView l) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < filas(l).size(); i++) r.add(texto(fila(l, i), R.id.txtNomActCurso));
        return r;
    }

    @Test
    public void tareasPorPaginasConDetalleYVista() {
        View v = pestana(principal(ESTUDIANTE), 1, TareasEstu.class);
        ListView l = v.findViewById(R.id.listTareas);
        assertEquals(5, filas(l).size());
        alFinal(l);   // la página 2
        // Page 2 holds only three tasks, and the server's |NA answer for page 3 must leave the
        // list at eight rows.
        esperarVista(() -> filas(l).size() == 8);
        alFinal(l);   // la página 3 es |NA: no hay más
        sinDialogos();
        List<String> t = textos(l);
        assertEquals(8, t.size());
        assertEquals(fecha(8, "dd/MM/yyyy") + "..Cartelera..(Español)", t.get(0));
        assertEquals(fecha(-6, "dd/MM/yyyy") + "..Fracciones..(Matemáticas)", t.get(7));

        assertEquals(Color.parseColor("#fde586"), fondo(fila(l, 7)));
        fila(l, 7).findViewById(R.id.btnVerActCurso).performClick();
        assertEquals("Materia: Matemáticas\nTarea: Fracciones\nDescripción: Resolver los ejercicios 1 a 10 de la página 32"
                + "\nFecha de entrega: " + fecha(-6, "dd/MM/yyyy") + "\nTipo: Tarea", mensajeDialogo());
        // Viewing a task clears only that row's highlight; row 6, not yet seen, keeps it.
        assertEquals(Color.TRANSPARENT, fondo(fila(l, 7)));
        assertEquals(Color.parseColor("#fde586"), fondo(fila(l, 6)));
    }
}
