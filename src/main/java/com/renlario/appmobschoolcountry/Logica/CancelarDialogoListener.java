package com.renlario.appmobschoolcountry.Logica;

import android.content.DialogInterface;
import android.widget.AdapterView;

/**
 * Button listener that cancels the dialog it belongs to, whichever button was pressed.
 * Clase que funciona como listener para el evento click del botón
 * cancelar del cuadro de dialogo de cerrar sesión
 */
class CancelarDialogoListener implements DialogInterface.OnClickListener {
    final AdapterView.OnItemClickListener outer;

    final InformacionUsuario informacion;

    CancelarDialogoListener(AdapterView.OnItemClickListener outer) {
        super();
        this.outer = outer;
        this.informacion = null;
    }

    /**
     * Constructor del listener, crea la referencia al fragmento
     */
    CancelarDialogoListener(InformacionUsuario informacion){
        this.outer = null;
        this.informacion = informacion;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
