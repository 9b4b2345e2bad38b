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
        return pestana(principal(DOCENTE), 3, InformacionUsuario.class);
    }

    @Test
    public void actualizaYListaLosAcudientesDelEstudiante() {
        View v = acudientes();
        v.findViewById(R.id.imgBtnSincPadres).performClick();
        Spinner est = v.findViewById(R.id.spEstuAcu);
        ListView acu = v.findViewById(R.id.listAcudientes);
        esperarVista(() -> est.getCount() == 3 && acu.getCount() == 1);
        assertEquals("10103..López Castro..Valentina..Quinto", est.getItemAtPosition(0));
        assertEquals("Jorge López Castro", texto(fila(acu, 0), R.id.txtNomAcudi));
        assertEquals("Padre", texto(fila(acu, 0), R.id.txtParenAcu));

        elegir(est, 2);
        esperarVista(() -> texto(fila(acu, 0), R.id.txtNomAcudi).equals("Ana Martínez Ruiz"));
        assertEquals("10101..Martínez Ruiz..Sofía..Quinto", est.getSelectedItem());
    }

    @Test
    public void buscaAcudientesPorNombreYGrado() {
        View v = acudientes();
        v.findViewById(R.id.imgBscrAcudientes).performClick();
        assertEquals("Debe ingresar el nombre del estudiante y el grado", mensajeDialogo());

        ((EditText) v.findViewById(R.id.editNomEst)).setText("Valentina");
        Spinner grados = v.findViewById(R.id.spGrados);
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
}
