/*
 * Button callback for a dialog, bound to the evidence screen, whose click handler is empty and
 * changes no state.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.content.DialogInterface;

class CerrarAvisoListener implements DialogInterface.OnClickListener {

    final EvidenciasActividad activity;

    CerrarAvisoListener(EvidenciasActividad activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogo1, int id) {

    }
}
