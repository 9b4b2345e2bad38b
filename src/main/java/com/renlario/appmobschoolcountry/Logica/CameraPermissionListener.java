/*
 * Click handler that asks Android for camera access, showing the system prompt through the held
 * activity.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.support.v4.app.ActivityCompat;
import android.view.View;

class CameraPermissionListener implements View.OnClickListener
{
    final PlantillaPrincipal activity;
    CameraPermissionListener(PlantillaPrincipal activity) {this.activity = activity;}
    @Override
    public void onClick(View v)
    {
        // Request code 0 is returned to the activity's permission result callback, and the storage
        // listeners use the same code.
        ActivityCompat.requestPermissions(activity,
                new String[] { android.Manifest.permission.CAMERA },
                0);
    }
}
