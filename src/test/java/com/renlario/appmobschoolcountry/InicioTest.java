/*
 * Checks that SplashScreenActivity, started with an ip_ingreso extra, opens IngresoGnrl only after
 * its delay, passes the same address on and finishes itself.
 */
package com.renlario.appmobschoolcountry;

import android.content.Intent;
import android.os.Looper;

import com.renlario.appmobschoolcountry.Logica.IngresoGnrl;
import com.renlario.appmobschoolcountry.Logica.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Arranque: el splash abre la pantalla de ingreso a los 3 s pasándole sus extras. */
public class InicioTest extends PruebaBase {

    @Test
    public void splashAbreElIngresoConLaDireccion() throws InterruptedException {
        SplashScreenActivity s = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(app, SplashScreenActivity.class).putExtra("ip_ingreso", ip)).setup().get();
        // Nothing may be started right after setup, before the delay has passed.
        assertNull(siguienteActividad());
        // Sleeping 3.3 s covers the 3 s delay with some margin, and idling the main looper then
        // runs the tasks that have come due.
        Thread.sleep(3300);
        shadowOf(Looper.getMainLooper()).idle();
        Intent it = siguienteActividad();
        assertEquals(IngresoGnrl.class.getName(), it.getComponent().getClassName());
        assertEquals(ip, it.getStringExtra("ip_ingreso"));
        assertTrue(s.isFinishing());
    }
}
