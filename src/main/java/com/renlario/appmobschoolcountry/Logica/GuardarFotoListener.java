/*
 * Dialog button callback that stores the current tags for the photo by calling the evidence
 * screen's guardarFoto.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.content.DialogInterface;

class GuardarFotoListener implements DialogInterface.OnClickListener {

    final EvidenciasActividad activity;

    GuardarFotoListener(EvidenciasActividad activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogo1, int id) {
        activity.guardarFoto();
    }

}
