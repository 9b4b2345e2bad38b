/*
 * Dialog callback tied to the evidence screen whose click leaves everything unchanged, because its
 * handler body is empty.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.content.DialogInterface;

class SinAccionListener implements DialogInterface.OnClickListener {

    final EvidenciasActividad activity;

    SinAccionListener(EvidenciasActividad activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogo1, int id) {

    }
}
