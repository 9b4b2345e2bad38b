/*
 * Dialog button callback that starts the photo upload, with its progress dialog, through the
 * evidence screen's subirFoto.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.content.DialogInterface;

class SubirFotoListener implements DialogInterface.OnClickListener {

    final EvidenciasActividad activity;

    SubirFotoListener(EvidenciasActividad activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogo1, int id) {
        activity.subirFoto();
    }
}
