package com.renlario.appmobschoolcountry.Logica;

import android.support.v4.app.ActivityCompat;
import android.view.View;

class PermisoEscrituraListener implements View.OnClickListener {
    final ActividadesPersona actividades;

    PermisoEscrituraListener(ActividadesPersona actividades) {
        super();
        this.actividades = actividades;
    }

    @Override
    public void onClick(View view) {
        // Asks for write storage access with the request code the fragment's permission handler checks.
        ActivityCompat.requestPermissions(actividades.getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, ActividadesPersona.SOLICITUD_PERMISO_ALMACENAMIENTO_LOG);
    }
}
