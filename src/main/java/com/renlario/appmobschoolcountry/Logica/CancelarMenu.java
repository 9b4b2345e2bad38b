/*
 * Dialog button listener bound to a MenuDiaEstudiante fragment whose onClick performs no work,
 * acting as a do-nothing choice.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.content.DialogInterface;

class CancelarMenu implements DialogInterface.OnClickListener {
    final MenuDiaEstudiante fragmento;

    CancelarMenu(MenuDiaEstudiante fragmento_a) {
        fragmento = fragmento_a;
    }

    public void onClick(DialogInterface dialogo1, int id) {
        // No es necesario ejecutar algún proceso...
    }
}
