/*
 * Feeds FirebaseMessagingService hand-built RemoteMessage bundles and inspects the notifications
 * it posts. It then checks that logging in through IngresoGnrl registers the device's Firebase
 * token on the server. recibir posts one message and returns the single notification present.
 * pestana reads the intent wrapped in the notification's PendingIntent to find which tab it opens.
 */
package com.renlario.appmobschoolcountry;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.renlario.appmobschoolcountry.Logica.FirebaseMessagingService;
import com.renlario.appmobschoolcountry.Logica.IngresoGnrl;
import com.renlario.appmobschoolcountry.Logica.PlantillaPrincipal;
import com.renlario.appmobschoolcountry.Logica.SessionManagement;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Notificaciones: abren la pantalla principal en la pestaña que nombran; el ingreso registra el token del dispositivo. */
public class NotificacionTest extends PruebaBase {

    /**
     * The bundle carries sender, title and body under notification keys. The service is called
     * directly, with no Firebase delivery.
     */
    Notification recibir(FirebaseMessagingService s, String cuerpo) {
        Bundle b = new Bundle();
        b.putString("from", "colegio");
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", "Colegio San José");
        b.putString("gcm.n.body", cuerpo);
        s.onMessageReceived(new RemoteMessage(b));
        List<Notification> n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification must exist after each call. The test calls this three times on
        // one service, so each new message replaces the previous notification rather than adding
        // another.
        assertEquals(1, n.size());
        return n.get(0);
    }

    static String pestana(Notification n) {
        // getSavedIntent returns the Intent behind contentIntent; its tipo_fragment extra is the
        // tab code that PlantillaPrincipal opens.
        Intent it = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PlantillaPrincipal.class.getName(), it.getComponent().getClassName());
        return it.getStringExtra("tipo_fragment");
    }

    @Test
    public void notificacionAbreLaPestanaQueNombra() {
        FirebaseMessagingService s = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        Notification n = recibir(s, "Nueva actividad del colegio: Feria de ciencias");
        assertEquals("Colegio San José", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Nueva actividad del colegio: Feria de ciencias", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The bodies map to tab codes: an activity notice gives "a", a new message "c" and a new
        // task "t".
        assertEquals("a", pestana(n));
        assertEquals("c", pestana(recibir(s, "Tiene un nuevo mensaje de Carlos Pérez")));
        assertEquals("t", pestana(recibir(s, "Nueva tarea de Matemáticas")));
    }

    @Test
    public void mensajeSoloDeDatosNoMuestraNada() {
        Bundle b = new Bundle();
        b.putString("from", "colegio");
        // The message has only a data entry and no title or body keys, so the service must post
        // nothing.
        b.putString("tipo", "t");
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(b));
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void ingresoRegistraElTokenDelDispositivo() {
        IngresoGnrl a = Robolectric.buildActivity(IngresoGnrl.class, new Intent(app, IngresoGnrl.class).putExtra("ip_ingreso", ip)).setup().get();
        IngresoTest.escribir(a, IngresoTest.DOCENTE, "01", "1234");
        a.findViewById(R.id.btnIngresar).performClick();
        esperar(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Index of the REG_TKN row, read from the session. The server joins columns with "..", for
        // example "1001..D..<token>..10", and finally deletes the row.
        String indx = new SessionManagement(app).getUserDetails().get(SessionManagement.KEY_ID_TOKEN);
        try {
            assertEquals("1001..D.." + FirebaseInstanceId.getInstance().getToken() + "..10",
                    servidor.filas("SELECT ID_PERSONA, TIPO_USUARIO, TOKEN, ID_COLEGIO FROM REG_TKN WHERE CAST(INDX AS VARCHAR(20)) = ?", indx).get(0));
        } finally {
            servidor.ejecutar("DELETE FROM REG_TKN WHERE CAST(INDX AS VARCHAR(20)) = ?", indx);
        }
    }
}
