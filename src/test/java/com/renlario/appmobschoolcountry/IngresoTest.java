/*
 * Exercises IngresoGnrl against the running test server for all four user types. escribir picks
 * the user type, then fills in the user and password fields with focus moving from one to the
 * other, and ingresar presses the button and returns the next Intent that gets started. The tests
 * check which screen opens, the values SessionManagement stores, local PERSONAS rows and the
 * validation dialogs.
 */
package com.renlario.appmobschoolcountry;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.renlario.appmobschoolcountry.Logica.IngresoGnrl;
import com.renlario.appmobschoolcountry.Logica.PlantillaPrincipal;
import com.renlario.appmobschoolcountry.Logica.SeleccionarEstudiante;
import com.renlario.appmobschoolcountry.Logica.SessionManagement;
import com.renlario.appmobschoolcountry.Persistencia.mybase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pantalla de ingreso: colegios del usuario e ingreso en línea de los cuatro tipos de usuario. */
public class IngresoTest extends PruebaBase {

    /**
     * Positions in the spTipoUsu spinner, passed straight to setSelection.
     */
    static final int ACUDIENTE = 0, ADMINISTRADOR = 1, DOCENTE = 2, ESTUDIANTE = 3;

    IngresoGnrl abrir() {
        return Robolectric.buildActivity(IngresoGnrl.class, new Intent(app, IngresoGnrl.class).putExtra("ip_ingreso", ip)).setup().get();
    }

    /** Escribe el usuario como lo hace una persona: al dejar el campo se cargan sus colegios. */
    static void escribir(IngresoGnrl a, int tipo, String usuario, String clave) {
        ((Spinner) a.findViewById(R.id.spTipoUsu)).setSelection(tipo);
        EditText usu = a.findViewById(R.id.editNomUsu);
        usu.requestFocus();
        usu.setText(usuario);
        EditText pss = a.findViewById(R.id.editPssUsu);
        // Requesting focus on the password field is what takes focus off the user field after its
        // text has been set.
        pss.requestFocus();
        pss.setText(clave);
        esperar(() -> true);
    }

    /** Pulsa Ingresar y devuelve la actividad que se abre. */
    static Intent ingresar(IngresoGnrl a) {
        a.findViewById(R.id.btnIngresar).performClick();
        // peek leaves the Intent queued while waiting, and the next call then takes it off the
        // queue and returns it.
        esperar(() -> shadowOf(a.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(a.getApplication()).getNextStartedActivity();
    }

    @Test
    public void listaLosColegiosDelUsuario() {
        IngresoGnrl a = abrir();
        // An empty password is enough to list the schools, since only the user field is needed for
        // that.
        escribir(a, ACUDIENTE, "52000111", "");
        Spinner colegios = a.findViewById(R.id.sp_opciones);
        assertEquals(1, colegios.getCount());
        // Each spinner item is a "name..id" string.
        assertEquals("Colegio San José..10", colegios.getItemAtPosition(0));
    }

    @Test
    public void docenteIngresaYQuedaGuardado() {
        IngresoGnrl a = abrir();
        escribir(a, DOCENTE, "01", "1234");
        assertEquals(PlantillaPrincipal.class.getName(), ingresar(a).getComponent().getClassName());
        assertEquals("d", new SessionManagement(app).getUserDetails().get(SessionManagement.KEY_TIPO_PERSONA));
        assertEquals("Carlos..Pérez Gómez", new mybase(app).leerregistro("SELECT NOMBRES_PERSONA, APELLIDOS_PERSONA FROM PERSONAS WHERE ID_PERSONA = '1001' AND TIPO_PERSONA = 'D'"));
    }

    @Test
    public void administradorIngresa() {
        IngresoGnrl a = abrir();
        escribir(a, ADMINISTRADOR, "02", "1234");
        assertEquals(PlantillaPrincipal.class.getName(), ingresar(a).getComponent().getClassName());
        assertEquals("m", new SessionManagement(app).getUserDetails().get(SessionManagement.KEY_TIPO_PERSONA));
    }

    @Test
    public void estudianteIngresaConSuGrado() {
        IngresoGnrl a = abrir();
        escribir(a, ESTUDIANTE, "101", "1234");
        assertEquals(PlantillaPrincipal.class.getName(), ingresar(a).getComponent().getClassName());
        assertEquals("Quinto", new SessionManagement(app).getUserDetails().get(SessionManagement.KEY_GRADO));
    }

    @Test
    public void acudienteConUnEstudianteEntraDirecto() {
        IngresoGnrl a = abrir();
        escribir(a, ACUDIENTE, "52000222", "1234");
        assertEquals(PlantillaPrincipal.class.getName(), ingresar(a).getComponent().getClassName());
        assertEquals("10103", new SessionManagement(app).getUserDetails().get(SessionManagement.KEY_ID_PER));
    }

    @Test
    public void acudienteConVariosEstudiantesLosElige() {
        IngresoGnrl a = abrir();
        escribir(a, ACUDIENTE, "52000111", "1234");
        Intent it = ingresar(a);
        // A guardian with two students gets the chooser, with the students passed as a string list
        // whose entries begin with the student id.
        assertEquals(SeleccionarEstudiante.class.getName(), it.getComponent().getClassName());
        ArrayList<String> estudiantes = it.getStringArrayListExtra("estudiantes");
        assertEquals(2, estudiantes.size());
        assertTrue(estudiantes.get(0).startsWith("10101..1..10..Sofía"));
    }

    @Test
    public void mensajesDeIngreso() {
        IngresoGnrl a = abrir();
        // With nothing typed, the check fails before any request is made.
        a.findViewById(R.id.btnIngresar).performClick();
        assertEquals("Ingrese usuario y contraseña.", mensajeDialogo());

        // The unknown user 99 gets no school, so the missing school is reported first.
        escribir(a, DOCENTE, "99", "1234");
        a.findViewById(R.id.btnIngresar).performClick();
        assertEquals("Debe seleccionar un colegio.", mensajeDialogo());

        escribir(a, DOCENTE, "01", "0000");
        a.findViewById(R.id.btnIngresar).performClick();
        // The wrong-password answer comes back from the server asynchronously, so the test waits
        // for it, and startsWith allows text after the message.
        esperar(() -> mensajeDialogo().startsWith("Usuario o contraseña incorrecta."));
    }
}
