/*
 * Dialog button listener bound to a NotasEstudiante fragment whose onClick performs no work,
 * acting as a do-nothing choice.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.content.DialogInterface;

class CancelarNotas implements DialogInterface.OnClickListener {
    final NotasEstudiante fragmento;

    CancelarNotas(NotasEstudiante fragmento_a) {
        fragmento = fragmento_a;
    }

    public void onClick(DialogInterface dialogo1, int id) {
        // Aquí no es necesario efectuar alguna acción...
    }
}
