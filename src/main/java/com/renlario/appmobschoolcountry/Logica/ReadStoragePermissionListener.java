/*
 * Click handler that asks for read access to external storage, with the held activity receiving
 * the grant or denial.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.support.v4.app.ActivityCompat;
import android.view.View;

class ReadStoragePermissionListener implements View.OnClickListener
{
    final PlantillaPrincipal activity;

    ReadStoragePermissionListener(PlantillaPrincipal activity) {this.activity = activity;}

    @Override
    public void onClick(View v)
    {
        // Request code 0 is also used by the camera and write listeners.
        ActivityCompat.requestPermissions(activity,
                new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE },
                0);
    }
}
