package com.renlario.appmobschoolcountry;

import android.content.DialogInterface;

class DialogNoopListener implements DialogInterface.OnClickListener
{
    final Principio activity;
    DialogNoopListener(Principio activity) { this.activity = activity; }
    @Override
    public void onClick(DialogInterface dialog, int id) {}
}
