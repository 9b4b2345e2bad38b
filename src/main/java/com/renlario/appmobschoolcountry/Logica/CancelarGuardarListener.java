/*
 * Dialog button callback that keeps a reference to the evidence screen and performs no action when
 * its button is pressed.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.content.DialogInterface;

class CancelarGuardarListener implements DialogInterface.OnClickListener {
    final EvidenciasActividad activity;

    CancelarGuardarListener(EvidenciasActividad activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogo1, int id) {
    }
}
