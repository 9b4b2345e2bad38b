package com.renlario.appmobschoolcountry.Logica;

import android.Manifest;
import android.support.v4.app.ActivityCompat;
import android.view.View;

/**
 * <p>Acción de aceptación del diálogo para solicitar el permiso de lectura de disco.</p>
 */
class LeerDiscoPermisoListener implements android.view.View.OnClickListener {

    private final GaleriaFotos galeria;

    LeerDiscoPermisoListener(GaleriaFotos galeria) {
        this.galeria = galeria;
    }

    @Override
    public void onClick(View v) {
        // Mostrar petición de permiso
        ActivityCompat.requestPermissions(galeria,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                0);
        galeria.solicitarPermisoAlmacenamiento("leer_disco");
    }
}
