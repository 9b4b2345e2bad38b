package com.renlario.appmobschoolcountry.Servicios;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// Servicio de la sesión: se detiene al cerrar sesión
public class MyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
