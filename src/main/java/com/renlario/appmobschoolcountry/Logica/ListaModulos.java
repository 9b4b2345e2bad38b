/*
 * Keeps, for one school, the lists of enabled module and submodule ids fetched from the server and
 * answers whether a given id is enabled. getSingletonInstance returns a shared instance and
 * replaces it with a fresh, empty one when called with a different school id, compared
 * case-insensitively. Until actualizarListas has filled the lists, estadoModulo and
 * estadoSubModulo return false; listas_actualizadas records that a refresh was run.
 */
package com.renlario.appmobschoolcountry.Logica;

import com.renlario.appmobschoolcountry.Persistencia.Sockets;

import java.util.ArrayList;

public class ListaModulos {

    private Sockets sockets;
    private ArrayList<String> lista_modulos_habilitados;
    private ArrayList<String> lista_submodulos_habilitados;
    private String id_colegio;
    private static ListaModulos listaModulos = null;
    /**
     * School id of the current instance, compared on each getSingletonInstance call.
     */
    private static String id_colegio_ant;

    private boolean listas_actualizadas;

    //Constructor privado
    private ListaModulos(String ip_ingreso, String id_colegio){
        sockets = new Sockets(ip_ingreso);
        this.id_colegio = id_colegio;
        id_colegio_ant = id_colegio;
        listas_actualizadas = false;
    }

    //Instancia para el patrón Singleton
    public static ListaModulos getSingletonInstance(String ip_ingreso, String id_colegio){
        if(listaModulos == null){
            listaModulos = new ListaModulos(ip_ingreso, id_colegio);
        }else{
            // A different school discards the old lists; while the school is the same, a new
            // ip_ingreso is ignored.
            if(!id_colegio_ant.equalsIgnoreCase(id_colegio)){
                listaModulos = new ListaModulos(ip_ingreso, id_colegio);
            }
        }
        return listaModulos;
    }

    //Actualizar lista
    public void actualizarListas(){
        // listas_actualizadas becomes true even if either refresh kept its old list after an
        // error.
        actualizarListaModulosHabilitados();
        actualizarListaSubModulosHabilitados();
        setListas_actualizadas(true);
    }

    //Actualizar lista
    public void actualizarListaModulosHabilitados(){
        try {
            // "M" requests modules and "S" (below) submodules; error markers, an empty answer or
            // an exception leave the previous list in place.
            ArrayList<String> resultado = sockets.ws_sinc("modulosHabilitados", getId_colegio(), "id_colegio", "M", "tipo_modulos");
            if(resultado.size() > 0 && !resultado.get(0).equals("-1") && !resultado.get(0).equalsIgnoreCase("|NA") && !resultado.get(0).contains("|Error servidor")) {
                setLista_modulos_habilitados(new ArrayList<String>(resultado));
            }
        }catch(Exception e){}
    }

    //Actualizar lista
    public void actualizarListaSubModulosHabilitados(){
        try {
            ArrayList<String> resultado = sockets.ws_sinc("modulosHabilitados", getId_colegio(), "id_colegio", "S", "tipo_modulos");
            if(resultado.size() > 0 && !resultado.get(0).equals("-1") && !resultado.get(0).equalsIgnoreCase("|NA") && !resultado.get(0).contains("|Error servidor")) {
                setLista_submodulos_habilitados(new ArrayList<String>(resultado));
            }
        }catch(Exception e){}
    }

    public boolean estadoModulo(String id_modulo){
        boolean estado;
        estado = false;
        if(getLista_modulos_habilitados() == null){
            return estado;
        }
        // Case-insensitive linear search; setting i to the size ends the loop at the first match.
        for(int i=0; i < getLista_modulos_habilitados().size(); i++){
            if(getLista_modulos_habilitados().get(i).equalsIgnoreCase(id_modulo)){
                estado = true;
                i = getLista_modulos_habilitados().size();
            }
        }
        return estado;
    }

    public boolean estadoSubModulo(String id_modulo){
        boolean estado;
        estado = false;
        if(getLista_submodulos_habilitados() == null){
            return estado;
        }
        // Same search as estadoModulo, over the submodule list.
        for(int i=0; i < getLista_submodulos_habilitados().size(); i++){
            if(getLista_submodulos_habilitados().get(i).equalsIgnoreCase(id_modulo)){
                estado = true;
                i = getLista_submodulos_habilitados().size();
            }
        }
        return estado;
    }

    public String getId_colegio() {
        return id_colegio;
    }

    public void setId_colegio(String id_colegio) {
        this.id_colegio = id_colegio;
    }

    public ArrayList<String> getLista_modulos_habilitados() {
        return lista_modulos_habilitados;
    }

    public void setLista_modulos_habilitados(ArrayList<String> lista_modulos_habilitados) {
        this.lista_modulos_habilitados = lista_modulos_habilitados;
    }

    public ArrayList<String> getLista_submodulos_habilitados() {
        return lista_submodulos_habilitados;
    }

    public void setLista_submodulos_habilitados(ArrayList<String> lista_submodulos_habilitados) {
        this.lista_submodulos_habilitados = lista_submodulos_habilitados;
    }

    public boolean isListas_actualizadas() {
        return listas_actualizadas;
    }

    public void setListas_actualizadas(boolean listas_actualizadas) {
        this.listas_actualizadas = listas_actualizadas;
    }
}
