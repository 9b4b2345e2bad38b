package com.renlario.appmobschoolcountry;

import android.content.DialogInterface;

class LogoutDialogListener implements DialogInterface.OnClickListener
{
    final Principio activity;
    LogoutDialogListener(Principio activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        activity.session.logoutUser();
    }
}
