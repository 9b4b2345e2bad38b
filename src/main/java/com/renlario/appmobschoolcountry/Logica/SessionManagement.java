/*
 * Keeps the logged-in user's session in one private SharedPreferences file. The createLoginSession
 * overloads set the login flag and user fields, and getUserDetails reads them back into a map.
 * actualizarCampo replaces the token, and logoutUser clears everything. checkLogin and logoutUser
 * start activities from the stored context with NEW_TASK and CLEAR_TOP, so they also work from an
 * application context. One editor is created in the constructor and reused for every write, and
 * each write is committed synchronously.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManagement {

    //Nombre key del archivo mostrado en .xml
    private static final String PREF_NAME = "AndroidHivePref";
    //Cuando el esta logeado o no
    private static final String IS_LOGIN = "IsLoggedIn";

    //Nombre de llaves (Keys) para acceder a información de usuario
    public static final String KEY_ID_COL = "id_col";
    public static final String KEY_NOM_COL = "nom_col";
    public static final String KEY_ID_PER = "id_per";
    public static final String KEY_PSS_PER = "pss_per";
    public static final String KEY_NOM_PER = "nom_per";
    public static final String KEY_GRADO = "grado";
    public static final String KEY_TIPO_PERSONA = "tipo_per";
    public static final String KEY_IP_INGRESO = "ip_ingreso";
    /**
     * The stored key text is "ip_acudiente"; changing it would make values saved under the old key
     * unreadable.
     */
    public static final String KEY_ID_ACUDIENTE = "ip_acudiente";
    public static final String KEY_ID_TOKEN = "id_token";

    // Shared pref referencia
    SharedPreferences pref;

    // Editar
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Modo privado
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    //Constructor
    public SessionManagement(Context context){
        this._context = context;
        // Every instance opening this same name sees the same stored values, so a session written
        // on one screen is visible on the others.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    //crear sección en conexión
    public void createLoginSession(String id_col, String nom_col, String id_per, String nom_per, String grado, String tipo_per, 
            String ip_ingreso, String pss, String id_token){
        //Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        //Guardar datos en las propiedades compartida
        editor.putString(KEY_ID_COL, id_col);
        // This nine-argument overload never writes KEY_ID_ACUDIENTE, so a guardian id from an
        // earlier session stays stored.
        editor.putString(KEY_NOM_COL, nom_col);
        editor.putString(KEY_ID_PER, id_per);
        editor.putString(KEY_PSS_PER, pss);
        editor.putString(KEY_NOM_PER, nom_per);
        editor.putString(KEY_GRADO, grado);
        editor.putString(KEY_TIPO_PERSONA, tipo_per);
        editor.putString(KEY_IP_INGRESO, ip_ingreso);
        editor.putString(KEY_ID_TOKEN, id_token);
        //guardamos los cambios
        editor.commit();
    }

    //crear sección en conexión
    public void createLoginSession(String id_col, String nom_col, String id_per, String nom_per, String grado, String tipo_per,
            String ip_ingreso, String id_acudiente, String pss, String id_token) {

        // The ten-argument overload writes the same fields plus the guardian id.
        editor.putBoolean(IS_LOGIN, true);

        editor.putString(KEY_ID_COL, id_col);
        editor.putString(KEY_NOM_COL, nom_col);
        editor.putString(KEY_ID_PER, id_per);
        editor.putString(KEY_PSS_PER, pss);
        editor.putString(KEY_NOM_PER, nom_per);
        editor.putString(KEY_GRADO, grado);
        editor.putString(KEY_TIPO_PERSONA, tipo_per);
        editor.putString(KEY_IP_INGRESO, ip_ingreso);
        editor.putString(KEY_ID_ACUDIENTE, id_acudiente);
        editor.putString(KEY_ID_TOKEN, id_token);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    /**
     * Returns true when the user was not logged in and the splash screen was launched, and false
     * when a session exists.
     */
    public boolean checkLogin() {
        boolean ret = false;

        if (!this.isLoggedIn()) {
            Intent i = new Intent(_context, SplashScreenActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK is required when _context is not an Activity, for example the application
            // context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(i);

            ret = true;
        }
        return ret;
    }

    //Obtenemos información
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();

        // Keys never written map to null, e.g. the guardian id after a nine-argument login with no
        // earlier value.
        user.put(KEY_ID_COL, pref.getString(KEY_ID_COL, null));
        user.put(KEY_NOM_COL, pref.getString(KEY_NOM_COL, null));
        user.put(KEY_ID_PER, pref.getString(KEY_ID_PER, null));
        user.put(KEY_PSS_PER, pref.getString(KEY_PSS_PER, null));
        user.put(KEY_NOM_PER, pref.getString(KEY_NOM_PER, null));
        user.put(KEY_GRADO, pref.getString(KEY_GRADO, null));
        user.put(KEY_TIPO_PERSONA, pref.getString(KEY_TIPO_PERSONA, null));
        user.put(KEY_IP_INGRESO, pref.getString(KEY_IP_INGRESO, null));
        user.put(KEY_ID_ACUDIENTE, pref.getString(KEY_ID_ACUDIENTE, null));
        user.put(KEY_ID_TOKEN, pref.getString(KEY_ID_TOKEN, null));

        return user;
    }

    /**
     * Only "token" is handled; any other field name is silently ignored.
     */
    public void actualizarCampo(String campo, String valor) {

        switch (campo) {
            case "token":
                editor.putString(KEY_ID_TOKEN, valor);
                editor.commit();
                break;
        }
    }

    public void logoutUser() {
        // clear also removes IS_LOGIN, so isLoggedIn returns false afterwards.
        editor.clear();
        editor.commit();

        Intent i = new Intent(_context, IngresoGnrl.class);

        //cerrar actividades de la sesion
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        //agregar nuevo flag para iniciar una nueva actividad
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(i);
    }

    //Obtenemos si es o no que se logeo
    public boolean isLoggedIn() {
        // False both when no session was ever created and after logoutUser.
        return pref.getBoolean(IS_LOGIN, false);
    }
}
