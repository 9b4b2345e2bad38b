/*
 * Confirms leaving the evidence screen: on click it sets RESULT_OK with extra actividad
 * 'evidencia_act' on the screen.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class SalirEvidenciaListener implements DialogInterface.OnClickListener {

    final EvidenciasActividad activity;

    SalirEvidenciaListener(EvidenciasActividad activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogo1, int id) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("actividad", "evidencia_act");
        activity.setResult(Activity.RESULT_OK, resultIntent);
        // The same result and back navigation are also used by the screen's own up-navigation,
        // delete and upload paths.
        activity.onBackPressed();
    }

}
