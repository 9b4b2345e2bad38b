/*
 * Reports whether the device has a connected active network; a null ConnectivityManager or no
 * active network both give false. Only the link is checked, not whether the school server answers.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConexionInternet {

    // Indica si el dispositivo tiene una red conectada
    public static boolean compruebaConexion(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo red = cm == null ? null : cm.getActiveNetworkInfo();
        return red != null && red.isConnected();
    }
}
