package com.renlario.appmobschoolcountry.Logica;

import android.content.DialogInterface;

/**
 * Dialog click handler with an empty body that acts the same as the cancel listener and does not
 * use its stored activity.
 */
class DialogNoopListener implements DialogInterface.OnClickListener
{
    final PlantillaPrincipal activity;
    DialogNoopListener(PlantillaPrincipal activity) { this.activity = activity; }
    @Override
    public void onClick(DialogInterface dialog, int id) {}
}
