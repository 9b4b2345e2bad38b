package com.renlario.appmobschoolcountry.Logica;

import android.content.DialogInterface;
import android.content.Intent;

import com.renlario.appmobschoolcountry.Servicios.MyService;

/**
 * Clase que funciona como listener para el evento click del botón
 * aceptar del cuadro de dialogo de cerrar sesión
 */
class CerrarSesionListener implements DialogInterface.OnClickListener{

    final InformacionUsuario informacion;

    /**
     * Constructor del listener, crea la referencia al fragmento
     */
    CerrarSesionListener(InformacionUsuario informacion){
        this.informacion = informacion;
    }

    /**
     * Método onClick
     * @param dialogInterface Elemento actual sobre el que se hizo
     *                        la acción onCLick
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        informacion.getActivity().stopService(new Intent(informacion.getActivity(), MyService.class));
        informacion.session.logoutUser();
    }
}
