/*
 * Drives the docente's ACUDIENTES tab against the replacement server. It covers syncing the
 * students into the spinner and a student's guardians into the list, searching by name and grade,
 * names with an apostrophe, and choosing a student after a search. Tests that add server rows
 * delete them in finally, so later tests see the original data even if an assertion fails.
 */
package com.renlario.appmobschoolcountry;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.renlario.appmobschoolcountry.Logica.InformacionUsuario;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Pestaña ACUDIENTES del docente: acudientes de un estudiante desde la base local y búsqueda por nombre y grado. */
public class AcudientesTest extends PruebaPestanas {

    View acudientes() {
        // Index 3 is ACUDIENTES in the docente tab order.
        return pestana(principal(DOCENTE), 3, InformacionUsuario.class);
    }

    /** La pestaña tras pulsar actualizar: los tres estudiantes y el acudiente del primero. */
    View actualizada() {
        View v = acudientes();
        v.findViewById(R.id.imgBtnSincPadres).performClick();
        // The wait ends only when there are three students and one guardian row, which is the
        // state once the first student's guardians are shown.
        esperarVista(() -> ((Spinner) v.findViewById(R.id.spEstuAcu)).getCount() == 3
                && ((ListView) v.findViewById(R.id.listAcudientes)).getCount() == 1);
        sinDialogos();
        return v;
    }

    @Test
    public void actualizaYListaLosAcudientesDelEstudiante() {
        View v = actualizada();
        Spinner est = v.findViewById(R.id.spEstuAcu);
        ListView acu = v.findViewById(R.id.listAcudientes);
        // Spinner items are ".."-joined strings: id, surnames, first name and grade.
        assertEquals("10103..López Castro..Valentina..Quinto", est.getItemAtPosition(0));
        assertEquals("Jorge López Castro", texto(fila(acu, 0), R.id.txtNomAcudi));
        assertEquals("Padre", texto(fila(acu, 0), R.id.txtParenAcu));

        // Index 2 is student 10101, whose guardian is awaited next.
        elegir(est, 2);
        esperarVista(() -> texto(fila(acu, 0), R.id.txtNomAcudi).equals("Ana Martínez Ruiz"));
        assertEquals("10101..Martínez Ruiz..Sofía..Quinto", est.getSelectedItem());
    }

    @Test
    public void buscaAcudientesPorNombreYGrado() {
        View v = acudientes();
        v.findViewById(R.id.imgBscrAcudientes).performClick();
        // With the name and grade still empty, the search only shows this validation message.
        assertEquals("Debe ingresar el nombre del estudiante y el grado", mensajeDialogo());

        ((EditText) v.findViewById(R.id.editNomEst)).setText("Valentina");
        Spinner grados = v.findViewById(R.id.spGrados);
        // Grade index 10 matches Valentina and finds one guardian; index 8 further down yields the
        // error dialog.
        grados.setSelection(10);
        v.findViewById(R.id.imgBscrAcudientes).performClick();
        ListView acu = v.findViewById(R.id.listAcudientes);
        assertEquals(1, acu.getCount());
        assertEquals("Jorge López Castro", texto(fila(acu, 0), R.id.txtNomAcudi));
        assertEquals("Valentina López Castro", texto(fila(acu, 0), R.id.txtNomEstudiante));

        grados.setSelection(8);
        v.findViewById(R.id.imgBscrAcudientes).performClick();
        assertEquals("No se pueden consultar los acudientes. Intente nuevamente por favor.", mensajeDialogo());
    }

    @Test
    public void actualizaNombresConApostrofo() {
        // The SQL literal 'O''Neill' stores O'Neill. The test checks that the single quote arrives
        // intact in both the spinner item and the guardian name.
        servidor.ejecutar("INSERT INTO ACUDIENTES VALUES (3, '52000333', 'Pedro', 'O''Neill', 'Padre', '3100000000', '1234', NULL, 0, 'S', 10)");
        servidor.ejecutar("INSERT INTO ESTUDIANTES VALUES (10105, 3, 10, 'Lucía', 'O''Neill', NULL, 'Quinto', NULL, NULL, NULL, '1234', 'S', 'S', NULL, NULL, NULL, NULL, 0)");
        try {
            View v = acudientes();
            v.findViewById(R.id.imgBtnSincPadres).performClick();
            Spinner est = v.findViewById(R.id.spEstuAcu);
            ListView acu = v.findViewById(R.id.listAcudientes);
            // Four students are expected now that 10105 has been added.
            esperarVista(() -> est.getCount() == 4);
            sinDialogos();
            elegir(est, 3);
            esperarVista(() -> acu.getCount() == 1 && texto(fila(acu, 0), R.id.txtNomAcudi).equals("Pedro O'Neill"));
            assertEquals("10105..O'Neill..Lucía..Quinto", est.getSelectedItem());
        } finally {
            servidor.ejecutar("DELETE FROM ESTUDIANTES WHERE ID_ESTUDIANTE = 10105");
            servidor.ejecutar("DELETE FROM ACUDIENTES WHERE ID_ACUDIENTE = 3");
        }
    }

    /** Tras una búsqueda, elegir otro estudiante muestra sus acudientes y no vuelve a descargar las personas. */
    @Test
    public void trasBuscarElegirOtroEstudianteMuestraSusAcudientes() {
        View v = actualizada();
        Spinner est = v.findViewById(R.id.spEstuAcu);
        ListView acu = v.findViewById(R.id.listAcudientes);
        ((EditText) v.findViewById(R.id.editNomEst)).setText("Valentina");
        ((Spinner) v.findViewById(R.id.spGrados)).setSelection(10);
        v.findViewById(R.id.imgBscrAcudientes).performClick();
        assertEquals("Valentina López Castro", texto(fila(acu, 0), R.id.txtNomEstudiante));

        // This row works as a check: if choosing a student downloaded the people again, the
        // spinner would hold four entries instead of the asserted three.
        servidor.ejecutar("INSERT INTO ESTUDIANTES VALUES (10105, 1, 10, 'Lucas', 'Aguilar', NULL, 'Quinto', NULL, NULL, NULL, '1234', 'S', 'S', NULL, NULL, NULL, NULL, 0)");
        try {
            elegir(est, 2);
            // Waits for the guardian of 10101, the student at index 2.
            esperarVista(() -> texto(fila(acu, 0), R.id.txtNomAcudi).equals("Ana Martínez Ruiz"));
            sinDialogos();
            assertEquals(3, est.getCount());
        } finally {
            servidor.ejecutar("DELETE FROM ESTUDIANTES WHERE ID_ESTUDIANTE = 10105");
        }
    }
}
