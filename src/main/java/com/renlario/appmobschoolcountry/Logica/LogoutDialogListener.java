/*
 * Dialog button handler that logs the user out through the activity's session object when the
 * button is pressed.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.content.DialogInterface;

class LogoutDialogListener implements DialogInterface.OnClickListener
{
    final PlantillaPrincipal activity;
    LogoutDialogListener(PlantillaPrincipal activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        activity.session.logoutUser();
    }
}
