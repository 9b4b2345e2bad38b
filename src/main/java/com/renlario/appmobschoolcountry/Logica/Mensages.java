/*
 * Static helpers that build and immediately show a modal alert with a single Aceptar button.
 * Because setCancelable is false, the back key and outside taps cannot dismiss these alerts, so
 * the button is the only way out. Two helpers show a fixed message about the server connection.
 * They differ only in whether accepting also finishes the calling activity. The third helper shows
 * a title and text supplied by the caller.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Mensages {
    /**
     * cont must be an Activity, because the button handler casts it in order to call finish; any
     * other Context fails with a ClassCastException when the button is pressed.
     */
    public static void mostrarAlertaSinServidorCerrar(final Context cont) {
        // Al aceptar se cierra la actividad...
        AlertDialog.Builder ad = new AlertDialog.Builder(cont);
        ad.setTitle("Importante");
        ad.setMessage("No se puede establecer conexión con el servidor. Inténte más tarde.");
        ad.setCancelable(false);
        ad.setPositiveButton("Aceptar", new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((Activity)cont).finish();

            }
        });
        ad.show();
    }

    public static void mostrarAlertaSinServidor(final Context cont) {
        AlertDialog.Builder ad = new AlertDialog.Builder(cont);
        ad.setTitle("Importante");
        ad.setMessage("No se puede establecer conexión con el servidor. Inténte más tarde.");
        ad.setCancelable(false);
        // The empty listener leaves the activity open, and the alert button only closes the
        // dialog.
        ad.setPositiveButton("Aceptar", new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        ad.show();
    }

    public static void mostarMensajeGnrl(final Context cont, String titulo, String msj) {
        AlertDialog.Builder ad = new AlertDialog.Builder(cont);
        ad.setTitle(titulo);
        ad.setMessage(msj);
        ad.setCancelable(false);
        ad.setPositiveButton("Aceptar", new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        ad.show();
    }
}
