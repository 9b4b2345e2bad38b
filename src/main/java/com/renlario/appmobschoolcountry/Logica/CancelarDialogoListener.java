package com.renlario.appmobschoolcountry.Logica;

import android.content.DialogInterface;

/**
 * Button listener that cancels the dialog it belongs to, whichever button was pressed.
 */
class CancelarDialogoListener implements DialogInterface.OnClickListener {
    final ActividadesPersona$1 outer;

    CancelarDialogoListener(ActividadesPersona$1 outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
