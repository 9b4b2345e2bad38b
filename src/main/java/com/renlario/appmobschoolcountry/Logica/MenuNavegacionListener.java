/*
 * Bottom navigation listener that maps a tapped item to a tab of the hosting PlantillaPrincipal or
 * to a new activity, depending on the static login type PlantillaPrincipal.tipo_ingreso. Type "d"
 * gets schedule, gallery, comments and activities; "e" and "a" get schedule, grades, homework and
 * menu; any other type, or an item not listed for the type, does nothing.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;

import com.renlario.appmobschoolcountry.R;

/**
 * Clase que funciona como listener para el evento click del menu
 * de navegación
 */
class MenuNavegacionListener implements BottomNavigationView.OnNavigationItemSelectedListener{

    final InformacionUsuario informacion;

    /**
     * Constructor del listener, crea la referencia al fragmento
     */
    MenuNavegacionListener(InformacionUsuario informacion){
        this.informacion = informacion;
    }

    /**
     * Método onNavigationItemSelected
     * @param menuItem Elemento actual sobre el que se hizo
     *                 la acción onCLick
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        Intent i;

        // The tab branches cast the activity to PlantillaPrincipal, so the fragment must be hosted
        // by that activity.
        if(PlantillaPrincipal.tipo_ingreso.equals("d")) {
            if (menuItem.getItemId() == R.id.Principal) {
                ((PlantillaPrincipal) informacion.getActivity()).mostrarPestana("HORARIO");
            } else if (menuItem.getItemId() == R.id.docgaleria) {
                // Gallery and comments open as separate activities started from the fragment, not
                // as tabs.
                i = new Intent(informacion.getActivity().getApplicationContext(), GaleriaFotos.class);
                informacion.startActivity(i);
            } else if (menuItem.getItemId() == R.id.comentarios) {
                i = new Intent(informacion.getActivity().getApplicationContext(), Comentarios.class);
                informacion.startActivity(i);
            } else if (menuItem.getItemId() == R.id.actividades) {
                ((PlantillaPrincipal) informacion.getActivity()).mostrarPestana("ACTIVIDADES");
            }
        }else if(PlantillaPrincipal.tipo_ingreso.equals("e") || PlantillaPrincipal.tipo_ingreso.equals("a")){
            if (menuItem.getItemId() == R.id.Principal) {
                ((PlantillaPrincipal) informacion.getActivity()).mostrarPestana("HORARIO");
            } else if (menuItem.getItemId() == R.id.notaestudiante) {
                ((PlantillaPrincipal) informacion.getActivity()).mostrarPestana("NOTAS");
            } else if (menuItem.getItemId() == R.id.tareas) {
                ((PlantillaPrincipal) informacion.getActivity()).mostrarPestana("TAREAS");
            } else if (menuItem.getItemId() == R.id.resumendia) {
                ((PlantillaPrincipal) informacion.getActivity()).mostrarPestana("MENÚ");
            }
        }

        // Returning false tells BottomNavigationView not to display the tapped item as selected.
        return false;
    }

}
