/*
 * Checks the server for a newer build of the app and installs it. DownloadData reads the highest
 * VERSION row on a background thread and stores latestVersionCode and archivo.
 * isNewVersionAvailable compares that value with the installed versionCode. InstallNewVersion
 * downloads archivo, so it needs a finished DownloadData first. Both methods post their callbacks,
 * and the installer launch, to the main looper through interfaz.
 */
package com.renlario.appmobschoolcountry.Persistencia;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.renlario.appmobschoolcountry.Logica.PlantillaPrincipal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

// Compara la versión instalada con la última que publica el servidor y la instala
public class Autoupdater {

    private Context context;
    private Sockets sockets;
    private Handler interfaz;
    /**
     * Set to 0 when the package info is not found, so any published version above 0 counts as new.
     */
    private int currentVersionCode;
    /**
     * Stays 0 until a query succeeds, so isNewVersionAvailable is false before then or after an
     * empty result.
     */
    private int latestVersionCode;
    private String archivo;

    public Autoupdater(Context context) {
        this.context = context;
        sockets = new Sockets(PlantillaPrincipal.ip_ingreso);
        // Bound to the main looper, so the posted callbacks and startActivity run on the UI thread
        // no matter which thread posts them.
        interfaz = new Handler(Looper.getMainLooper());
        try {
            currentVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            currentVersionCode = 0;
        }
    }

    // Consulta en segundo plano la última versión y luego ejecuta alTerminar en la interfaz
    public void DownloadData(final Runnable alTerminar) {
        new Thread() {
            @Override
            public void run() {
                ArrayList<String> resultado = sockets.ws_sinc("wssqls", "SELECT TOP 1 VERSION, ARCHIVO FROM VERSIONES_APP ORDER BY VERSION DESC", "sqlsc", "", "");
                // A row "27..app.apk" gives version 27 and file "app.apk". A non-numeric first
                // field throws NumberFormatException, which ends the thread before the callback is
                // posted.
                if (resultado.size() > 0 && resultado.get(0).contains("..")) {
                    String[] aux = resultado.get(0).split("\\.\\.");
                    latestVersionCode = Integer.parseInt(aux[0]);
                    archivo = aux[1];
                }
                // Posted even when no row matched, so the callback has to call
                // isNewVersionAvailable itself.
                if (alTerminar != null) interfaz.post(alTerminar);
            }
        }.start();
    }

    public boolean isNewVersionAvailable() {
        return latestVersionCode > currentVersionCode;
    }

    public int getCurrentVersionCode() {
        return currentVersionCode;
    }

    public int getLatestVersionCode() {
        return latestVersionCode;
    }

    // Descarga el archivo de la última versión y lo entrega al instalador de paquetes
    public void InstallNewVersion(final Runnable alTerminar) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The file is saved under the app's own external Downloads folder, using the
                    // name the server returned.
                    File destino = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), archivo);
                    InputStream in = new URL("http://" + PlantillaPrincipal.ip_ingreso + "/SchoolWeb/apk/" + archivo).openStream();
                    OutputStream out = new FileOutputStream(destino);
                    byte[] buffer = new byte[4096];
                    // Copies in 4096-byte blocks until read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    out.close();
                    in.close();
                    // The authority is the package name plus ".provider" and must match the
                    // FileProvider declared in the manifest.
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", destino);
                    final Intent it = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive");
                    // The read grant lets the package installer open the content Uri; NEW_TASK is
                    // needed when context is not an Activity.
                    it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    interfaz.post(new Runnable() {
                        @Override
                        public void run() {
                            context.startActivity(it);
                        }
                    });
                } catch (Exception e) {
                    // Any network or file error is only printed; the installer is not opened, but
                    // alTerminar is still posted below.
                    e.printStackTrace();
                }
                if (alTerminar != null) interfaz.post(alTerminar);
            }
        }.start();
    }
}
