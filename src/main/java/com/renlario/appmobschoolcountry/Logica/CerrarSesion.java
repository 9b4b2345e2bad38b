/*
 * Dialog button listener that logs the student out. On click it first stops MyService through the
 * fragment's activity and context, then calls logoutUser on the fragment's session.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.content.DialogInterface;
import android.content.Intent;

import com.renlario.appmobschoolcountry.Servicios.MyService;

class CerrarSesion implements DialogInterface.OnClickListener {
    final MenuDiaEstudiante fragmento;

    CerrarSesion(MenuDiaEstudiante fragmento_a) {
        fragmento = fragmento_a;
    }

    /**
     * The fragment must still be attached when the button is pressed, because both getActivity and
     * getContext are used here.
     */
    public void onClick(DialogInterface dialogo1, int id) {

        fragmento.getActivity().stopService(new Intent(fragmento.getContext(), MyService.class));

        fragmento.session.logoutUser();
    }

}
