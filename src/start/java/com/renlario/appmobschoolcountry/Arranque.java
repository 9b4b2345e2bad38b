/*
 * Runs the app end to end under Robolectric against the local replacement server. The steps must
 * run in order: start the server, start the Firebase provider, launch the splash, drain the main
 * looper, and only then read the started Intent. After a docente code is typed, the visible view
 * tree is printed recursively, and finally the server is stopped.
 */
package com.renlario.appmobschoolcountry;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.renlario.appmobschoolcountry.Logica.IngresoGnrl;
import com.renlario.appmobschoolcountry.Logica.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servidor.ServidorEscolar;

import static org.robolectric.Shadows.shadowOf;

/**
 * Arranque de la app en Robolectric: levanta el servidor de reemplazo, abre la app desde su
 * lanzador con el extra ip_ingreso apuntando a él e imprime la pantalla que sigue al splash.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        // The port actually in use is read back with getPuerto and becomes the address the app is
        // given.
        ServidorEscolar servidor = ServidorEscolar.iniciar(0);
        String ip = "127.0.0.1:" + servidor.getPuerto();
        System.out.println("Servidor del colegio en http://" + ip + "/SchoolWeb/WS_SchoolCountry.asmx");
        // En un dispositivo este proveedor arranca Firebase al abrir la app
        Robolectric.setupContentProvider(FirebaseInitProvider.class);

        Intent lanzador = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class).putExtra("ip_ingreso", ip);
        // setup drives the activity through create, start and resume.
        Robolectric.buildActivity(SplashScreenActivity.class, lanzador).setup();
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the Intent the splash started. The next activity is then built explicitly as
        // IngresoGnrl, with that Intent supplying its extras.
        Intent siguiente = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity ingreso = Robolectric.buildActivity(IngresoGnrl.class, siguiente).setup().get();
        System.out.println("Pantalla: " + ingreso.getClass().getSimpleName());

        // Un docente escribe su código: la app pide sus colegios al servidor
        EditText usuario = ingreso.findViewById(R.id.editNomUsu);
        ((Spinner) ingreso.findViewById(R.id.spTipoUsu)).setSelection(2);
        usuario.requestFocus();
        usuario.setText("01");
        // Focus leaves editNomUsu after the text is set, and the idle that follows lets queued
        // main-thread work finish before the screen is printed.
        ingreso.findViewById(R.id.editPssUsu).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        imprimir(ingreso.getWindow().getDecorView(), "");
        servidor.detener();
    }

    private static void imprimir(View v, String sangria) {
        // Views that are invisible or gone are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // A view without an id prints an empty name.
        String nombre = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        if (v instanceof Spinner) {
            Spinner s = (Spinner) v;
            StringBuilder opciones = new StringBuilder();
            // Options are joined with " | ", so three items A, B and C print as "A | B | C".
            for (int i = 0; i < s.getCount(); i++) opciones.append(i == 0 ? "" : " | ").append(s.getItemAtPosition(i));
            System.out.println(sangria + "Spinner " + nombre + ": [" + opciones + "] elegido: " + s.getSelectedItem());
        } else if (v instanceof TextView) {
            TextView t = (TextView) v;
            System.out.println(sangria + v.getClass().getSimpleName() + " " + nombre + ": " + t.getText()
                    + (t.getHint() != null ? " (" + t.getHint() + ")" : ""));
        }
        // Spinner is a ViewGroup too, but its items were already printed as options, so its
        // children are not walked.
        if (v instanceof ViewGroup && !(v instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) imprimir(((ViewGroup) v).getChildAt(i), sangria + "  ");
        }
    }
}
