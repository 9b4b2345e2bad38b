/*
 * Covers logging in with the network off or with a server address that does not answer, where
 * IngresoGnrl falls back to the local database filled by an earlier online login. The abrir helper
 * builds the login screen for a given server address, while escribir and ingresar reuse
 * IngresoTest's helpers with the teacher user type. The tests cut the network by clearing the
 * active network info, and they get an address that does not answer by starting a ServidorEscolar
 * on a free port and stopping it. The last test checks that the menu's user sync fills the local
 * PERSONAS table for teachers, guardians and students.
 */
package com.renlario.appmobschoolcountry;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.renlario.appmobschoolcountry.Logica.IngresoGnrl;
import com.renlario.appmobschoolcountry.Logica.MenuDocente;
import com.renlario.appmobschoolcountry.Logica.PlantillaPrincipal;
import com.renlario.appmobschoolcountry.Logica.SeleccionarEstudiante;
import com.renlario.appmobschoolcountry.Logica.SessionManagement;
import com.renlario.appmobschoolcountry.Persistencia.mybase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import servidor.ServidorEscolar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ingreso sin red o sin servidor contra la base local, y sincronización de usuarios desde el menú. */
public class IngresoSinConexionTest extends PruebaBase {

    IngresoGnrl abrir(String direccion) {
        // The ip_ingreso extra decides which server the screen talks to: either ip or the address
        // of a stopped server.
        return Robolectric.buildActivity(IngresoGnrl.class, new Intent(app, IngresoGnrl.class).putExtra("ip_ingreso", direccion)).setup().get();
    }

    static void escribir(IngresoGnrl a, String usuario, String clave) {
        IngresoTest.escribir(a, IngresoTest.DOCENTE, usuario, clave);
    }

    static Intent ingresar(IngresoGnrl a) {
        return IngresoTest.ingresar(a);
    }

    /** Ingreso en línea del docente 01: deja el colegio y la persona en la base local. */
    void ingresarEnLinea() {
        IngresoGnrl a = abrir(ip);
        escribir(a, "01", "1234");
        assertEquals(PlantillaPrincipal.class.getName(), ingresar(a).getComponent().getClassName());
        // Logging out ends the session, but the local rows saved by the online login stay for the
        // offline tests.
        new SessionManagement(app).logoutUser();
        // This removes the start queued after logout, so that a later ingresar reads the Intent
        // its own login starts.
        siguienteActividad();
    }

    @Test
    public void sinRedIngresaConLaBaseLocal() {
        ingresarEnLinea();
        // With no active network info the app sees no connection at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        IngresoGnrl a = abrir(ip);
        escribir(a, "99", "1234");
        a.findViewById(R.id.btnIngresar).performClick();
        // User 99 has no school in the local data, so the school spinner stays empty.
        assertEquals("Debe seleccionar un colegio.", mensajeDialogo());

        escribir(a, "01", "0000");
        // The school spinner also fills from local data when offline, as "name..id".
        assertEquals("Colegio San José..10", ((Spinner) a.findViewById(R.id.sp_opciones)).getSelectedItem());
        a.findViewById(R.id.btnIngresar).performClick();
        assertEquals("Usuario o contraseña incorrecta.", mensajeDialogo());

        ((EditText) a.findViewById(R.id.editPssUsu)).setText("1234");
        // Only the password is changed here, while the user and the selected school stay as they
        // were.
        assertEquals(PlantillaPrincipal.class.getName(), ingresar(a).getComponent().getClassName());
        assertEquals("1001", new SessionManagement(app).getUserDetails().get(SessionManagement.KEY_ID_PER));
        assertEquals("d", new SessionManagement(app).getUserDetails().get(SessionManagement.KEY_TIPO_PERSONA));
    }

    @Test
    public void sinRedAcudienteConVariosEstudiantesEligeUno() {
        IngresoGnrl a = abrir(ip);
        IngresoTest.escribir(a, IngresoTest.ACUDIENTE, "52000111", "1234");
        assertEquals(SeleccionarEstudiante.class.getName(), ingresar(a).getComponent().getClassName());
        // The token saved by the online login is kept to check that the offline path hands over
        // the same one.
        String token = new mybase(app).leerregistro("SELECT ID_TOKEN FROM PERSONAS WHERE ID_PERSONA = '52000111' AND TIPO_PERSONA = 'A'");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Port 0 takes a free port, and stopping the server at once leaves an address where
        // nothing listens.
        ServidorEscolar caido = ServidorEscolar.iniciar(0);
        caido.detener();

        a = abrir("127.0.0.1:" + caido.getPuerto());
        IngresoTest.escribir(a, IngresoTest.ACUDIENTE, "52000111", "1234");
        Intent it = ingresar(a);
        assertEquals(token, it.getStringExtra("id_token"));
        ListView lista = Robolectric.buildActivity(SeleccionarEstudiante.class, it).setup().get().findViewById(R.id.listEstudiantes);
        // populateItems makes the ListView create its rows without a layout pass.
        shadowOf(lista).populateItems();
        assertEquals(2, lista.getChildCount());
        View fila = lista.getChildAt(0);
        String grado = SeleccionarEstudianteTest.texto(fila, R.id.txtGraSelEstR);
        // The row order is not fixed, so the expected grade follows the code in the first row:
        // 10101 is Quinto, and the other student is Tercero.
        assertEquals("10101".equals(SeleccionarEstudianteTest.texto(fila, R.id.txtCodSelEstR)) ? "Quinto" : "Tercero", grado);
        fila.findViewById(R.id.btnIngreSelEst).performClick();
        assertEquals(grado, new SessionManagement(app).getUserDetails().get(SessionManagement.KEY_GRADO));
        assertEquals(token, new SessionManagement(app).getUserDetails().get(SessionManagement.KEY_ID_TOKEN));
    }

    @Test
    public void servidorCaidoAlIngresarUsaLaBaseLocal() {
        ingresarEnLinea();
        ServidorEscolar otro = ServidorEscolar.iniciar(0);
        IngresoGnrl a;
        try {
            // The fresh server answers while escribir loads the schools, but it is stopped before
            // ingresar, so the login falls back to the data saved by ingresarEnLinea.
            a = abrir("127.0.0.1:" + otro.getPuerto());
            escribir(a, "01", "1234");
        } finally {
            otro.detener();
        }
        assertEquals(PlantillaPrincipal.class.getName(), ingresar(a).getComponent().getClassName());
        assertEquals("1001", new SessionManagement(app).getUserDetails().get(SessionManagement.KEY_ID_PER));
    }

    @Test
    public void claveCodificadaConCaracterDeControlSigueValiendo() {
        // "pz71" se guarda con un U+0008, que viaja como referencia (&#8;) en la petición y en la respuesta
        ServidorEscolar otro = ServidorEscolar.iniciar(0);
        try {
            // Teacher 1003 exists only on this server, with the password stored in the encrypted
            // form that ServidorEscolar.encriptar produces.
            otro.ejecutar("INSERT INTO PROFESORES VALUES (1003, 'Nora', 'Gil', '', '', '', ?, 'D', 'N', 'Docente', 0, 10)",
                    ServidorEscolar.encriptar("pz71", "ENCRYPTION_KEY"));
            IngresoGnrl a = abrir("127.0.0.1:" + otro.getPuerto());
            escribir(a, "03", "pz71");
            assertEquals(PlantillaPrincipal.class.getName(), ingresar(a).getComponent().getClassName());
            // La verificación de la sesión y la del token del horario no la cierran
            PruebaPrincipal.fragmento(Robolectric.buildActivity(PlantillaPrincipal.class).setup().get(), MenuDocente.class);
            // The main screen, with MenuDocente loaded and its dialogs handled, must leave the
            // session open.
            PruebaPrincipal.sinDialogos();
            assertTrue(new SessionManagement(app).isLoggedIn());
        } finally {
            otro.detener();
        }
        // After logging out, the same login is repeated offline against the copy saved by the
        // online login, so the stored password must also match locally.
        new SessionManagement(app).logoutUser();
        siguienteActividad();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        IngresoGnrl a = abrir(ip);
        escribir(a, "03", "pz71");
        assertEquals(PlantillaPrincipal.class.getName(), ingresar(a).getComponent().getClassName());
        assertEquals("1003", new SessionManagement(app).getUserDetails().get(SessionManagement.KEY_ID_PER));
    }

    @Test
    public void menuSincronizaLosUsuarios() {
        IngresoGnrl a = abrir(ip);
        shadowOf(a).clickMenuItem(R.id.sincro);
        // The sync shows a ProgressDialog while it runs, and once that dialog is gone
        // mensajeDialogo reads the result message.
        esperar(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("Usuarios sincronizados correctamente.", mensajeDialogo());
        mybase md = new mybase(app);
        // leerregistro joins the selected columns with "..", so each string lists the column
        // values in the order of the SELECT.
        assertEquals("Carlos..10", md.leerregistro("SELECT NOMBRES_PERSONA, ID_COL FROM PERSONAS WHERE ID_PERSONA = '1001' AND TIPO_PERSONA = 'D'"));
        assertEquals("Ana..1", md.leerregistro("SELECT NOMBRES_PERSONA, COD_INTERNO FROM PERSONAS WHERE ID_PERSONA = '52000111' AND TIPO_PERSONA = 'A'"));
        assertEquals("Samuel..2..1..Tercero", md.leerregistro("SELECT NOMBRES_PERSONA, ID_ACU1, ID_ACU2, GRADO_PERSONA FROM PERSONAS WHERE ID_PERSONA = '10104' AND TIPO_PERSONA = 'E'"));
    }
}
