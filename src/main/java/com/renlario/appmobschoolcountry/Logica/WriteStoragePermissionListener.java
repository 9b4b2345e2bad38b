/*
 * Click handler that asks for write access to external storage through the held activity.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.support.v4.app.ActivityCompat;
import android.view.View;

class WriteStoragePermissionListener implements View.OnClickListener
{
    final PlantillaPrincipal activity;

    WriteStoragePermissionListener(PlantillaPrincipal activity) {this.activity = activity;}

    @Override
    public void onClick(View v)
    {
        // The other permission listeners use the same request code 0, so the result handler must
        // check the returned permission names to tell the requests apart.
        ActivityCompat.requestPermissions(activity,
                new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                0);
    }
}
