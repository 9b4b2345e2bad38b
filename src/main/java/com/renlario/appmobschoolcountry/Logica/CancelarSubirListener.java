/*
 * Dialog button handler holding the evidence screen; pressing its button runs no code, leaving the
 * screen and data untouched.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.content.DialogInterface;

class CancelarSubirListener implements DialogInterface.OnClickListener {

    final EvidenciasActividad activity;

    CancelarSubirListener(EvidenciasActividad activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogo1, int id) {

    }
}
