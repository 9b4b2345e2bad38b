package com.renlario.appmobschoolcountry.Logica;

import android.content.DialogInterface;

/**
 * Clase que funciona como listener para el evento click del botón
 * cancelar del cuadro de dialogo de cerrar sesión
 */
class CancelarDialogoListener implements DialogInterface.OnClickListener{

    final InformacionUsuario informacion;

    /**
     * Constructor del listener, crea la referencia al fragmento
     */
    CancelarDialogoListener(InformacionUsuario informacion){
        this.informacion = informacion;
    }

    /**
     * Método onClick
     * @param dialogInterface Elemento actual sobre el que se hizo
     *                        la acción onCLick
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
