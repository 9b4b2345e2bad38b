package com.renlario.appmobschoolcountry;

import android.support.design.widget.TabLayout;

import com.renlario.appmobschoolcountry.Logica.PlantillaPrincipal;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** Pantalla principal: pestañas según el tipo de usuario. */
public class PlantillaPrincipalTest extends PruebaBase {

    String pestanas(PlantillaPrincipal p) {
        TabLayout tabs = p.findViewById(R.id.tabs);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) s.append(i == 0 ? "" : ",").append(tabs.getTabAt(i).getText());
        return s.toString();
    }

    @Test
    public void docenteVeSusPestanas() {
        sesion("10", "1001", "Carlos Pérez Gómez", "", "d", "", "\u00B6\u00C0\u00B6\u00C6", "1");
        PlantillaPrincipal p = Robolectric.buildActivity(PlantillaPrincipal.class).setup().get();
        esperar(() -> true);
        assertEquals("HORARIO,ACTIVIDADES,AGENDA,ACUDIENTES", pestanas(p));
    }
}
