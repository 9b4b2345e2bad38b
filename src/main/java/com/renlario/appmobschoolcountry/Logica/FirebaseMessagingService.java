/*
 * Receives Firebase push messages and turns each one that carries a notification part into a
 * system notification that opens PlantillaPrincipal. The notification body decides, by plain text
 * matching, which tipo_fragment value the opened screen receives.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.renlario.appmobschoolcountry.R;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
public static final String TAG = "Firebase";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "FROM: " + remoteMessage.getFrom());
        // Un mensaje solo de datos no trae notificación que mostrar
        if (remoteMessage.getNotification() == null) return;
        Log.d(TAG, "NOTIFICATION MESSAGE TITLE: " + remoteMessage.getNotification().getTitle());
        Log.d(TAG, "NOTIFICATION MESSAGE BODY: " + remoteMessage.getNotification().getBody());
        // The body is passed first and the title second, matching the parameter order of
        // showNotification.
        showNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle());
    }

    private void showNotification(String message,String titulo) {
        Intent i = new Intent(this, PlantillaPrincipal.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing PlantillaPrincipal to the top, closing the
        // activities above it, instead of stacking another copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Checks run in this order, so a body containing both "mensaje" and "actividad del
        // colegio" gets "c", and a body with neither gets "t".
        if(message.contains("mensaje"))
        {
            i.putExtra("tipo_fragment","c");
        }
        else
        {
            if(message.contains("actividad del colegio"))
            {
                i.putExtra("tipo_fragment","a");
            }
            else
            {
                i.putExtra("tipo_fragment","t");
            }

        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so it always carries the latest tipo_fragment.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri sonido = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int color = ContextCompat.getColor(this, R.color.colorPrimary);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setContentTitle(titulo)
                .setContentText(message)
                .setSmallIcon(R.drawable.logo)
                .setSound(sonido)
                .setColor(color)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, builder.build());
    }
}
