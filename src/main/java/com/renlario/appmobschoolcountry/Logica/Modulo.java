/*
 * Holds a module code, a local database helper and a Sockets client. The client is built from
 * IngresoGnrl.ipIngreso when the object is constructed. Its only method is private. That method
 * sends a query through ws_sinc with the same arguments used for menu syncing, discards the reply
 * and swallows any exception.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.content.Context;

import com.renlario.appmobschoolcountry.Persistencia.Sockets;
import com.renlario.appmobschoolcountry.Persistencia.mybase;

import java.util.ArrayList;

public class Modulo {
    private int cod_modulo;
    private String nom_modulo;
    private boolean estado_modulo;
    private ArrayList<String> caracteristicas_modulo;
    private mybase md;
    private Sockets sockets;
    private Context contexto;

    // Constructor...
    public Modulo(Context contexto, int cod_modulo) {
        this.cod_modulo = cod_modulo;
        this.contexto = contexto;
        this.md = new mybase(contexto);
        sockets = new Sockets(IngresoGnrl.ipIngreso);
    }

    // Método para cargar los datos del módulo desde el servidor...
    private void cargarDatosModulo() {
        try {
            String consulta = "SELECT ";
            sockets.ws_sinc("wssqls", consulta, "sqlsc", "","");
        } catch (Exception ex) { }
    }

}
