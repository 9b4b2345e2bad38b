package com.renlario.appmobschoolcountry;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener
{
    final Principio activity;
    DialogCancelListener(Principio activity) { this.activity = activity; }
    @Override
    public void onClick(DialogInterface dialog, int id) {}
}
