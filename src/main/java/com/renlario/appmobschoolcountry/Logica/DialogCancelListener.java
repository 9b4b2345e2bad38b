/*
 * Dialog button handler whose click runs no code, so any effect comes from the dialog's own
 * default handling.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener
{
    final PlantillaPrincipal activity;
    DialogCancelListener(PlantillaPrincipal activity) { this.activity = activity; }
    @Override
    public void onClick(DialogInterface dialog, int id) {}
}
