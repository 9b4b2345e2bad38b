/*
 * Runs Principal against the test server, then without a network. It checks the school list in the
 * spinner and the intent started for an accepted school. aceptar selects a school by its id prefix
 * and presses the accept button.
 */
package com.renlario.appmobschoolcountry;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Spinner;

import com.renlario.appmobschoolcountry.Logica.IngresoGnrl;
import com.renlario.appmobschoolcountry.Logica.Principal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Principal: descarga y lista los colegios, y lleva al ingreso del colegio aceptado. */
public class PrincipalTest extends PruebaBase {

    /** Elige en la lista el colegio que empieza por el id dado y pulsa Aceptar. */
    static void aceptar(Principal p, String id) {
        Spinner sp = p.findViewById(R.id.spColegios);
        for (int i = 0; i < sp.getCount(); i++)
            if (sp.getItemAtPosition(i).toString().startsWith(id + "..")) sp.setSelection(i);
        p.findViewById(R.id.btnAcepCol).performClick();
    }

    @Test
    public void listaLosColegiosYAbreElIngreso() {
        // The static field keeps whatever an earlier test in the same process stored, so it is
        // emptied first.
        IngresoGnrl.ipIngreso = "";
        Principal p = Robolectric.buildActivity(Principal.class, new Intent(app, Principal.class).putExtra("ip_ingreso", ip)).setup().get();
        // Waits until the latest dialog is no longer a showing ProgressDialog before reading the
        // spinner.
        esperar(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
        Spinner sp = p.findViewById(R.id.spColegios);
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < sp.getCount(); i++) items.append(sp.getItemAtPosition(i)).append(";");
        assertTrue(items.toString().contains("10..Colegio San José..S;"));
        assertTrue(items.toString().contains("20..Liceo Los Andes..N;"));

        // School 20 is listed with N and answers with the out-of-service dialog. School 10, listed
        // with S, starts IngresoGnrl with its id, its name and the server address.
        aceptar(p, "20");
        assertEquals("Acceso temporalmente fuera de servicio.", mensajeDialogo());

        aceptar(p, "10");
        Intent it = siguienteActividad();
        assertEquals(IngresoGnrl.class.getName(), it.getComponent().getClassName());
        assertEquals("10", it.getStringExtra("id_colegio"));
        assertEquals("Colegio San José", it.getStringExtra("nom_colegio"));
        assertEquals(ip, it.getStringExtra("ip_ingreso"));

        // Sin red lista los colegios que ya guardó
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no intent extras and no network, the spinner must hold as many schools as the
        // online run, taken from what was saved.
        Principal sinRed = Robolectric.buildActivity(Principal.class).setup().get();
        assertEquals(sp.getCount(), ((Spinner) sinRed.findViewById(R.id.spColegios)).getCount());
        aceptar(sinRed, "10");
        assertEquals("10", siguienteActividad().getStringExtra("id_colegio"));
    }
}
