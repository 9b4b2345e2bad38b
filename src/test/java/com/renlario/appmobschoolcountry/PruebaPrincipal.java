package com.renlario.appmobschoolcountry;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.renlario.appmobschoolcountry.Logica.PlantillaPrincipal;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Lo común a las pruebas de la pantalla principal: tokens en el servidor, abrirla y hallar sus pestañas. */
public abstract class PruebaPrincipal extends PruebaBase {
    static final String CLAVE = "\u00B6\u00C0\u00B6\u00C6";

    @After
    public void borrarTokens() {
        servidor.ejecutar("DELETE FROM REG_TKN WHERE TOKEN LIKE 'prueba-%'");
    }

    /** Índice de un token nuevo en REG_TKN del servidor (se borra al terminar la prueba). */
    String token(String persona, String tipo, int colegio) {
        String t = "prueba-" + System.nanoTime();
        servidor.ejecutar("INSERT INTO REG_TKN (ID_PERSONA, TIPO_USUARIO, TOKEN, ID_COLEGIO) VALUES (?, ?, ?, ?)", persona, tipo, t, colegio);
        return servidor.filas("SELECT INDX FROM REG_TKN WHERE TOKEN = ?", t).get(0);
    }

    PlantillaPrincipal abrir(Intent it) {
        sinDialogos();
        return Robolectric.buildActivity(PlantillaPrincipal.class, it).setup().get();
    }

    PlantillaPrincipal abrir() {
        return abrir(new Intent(app, PlantillaPrincipal.class));
    }

    /** Clases (o acciones) de las actividades iniciadas hasta ahora; vacía la lista. */
    List<String> iniciadas() {
        List<String> l = new ArrayList<>();
        for (Intent i; (i = siguienteActividad()) != null; ) l.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        return l;
    }

    /** Espera a que se cierren los diálogos abiertos (las tareas de la pantalla terminaron). */
    static void sinDialogos() {
        esperar(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    static <T> T fragmento(PlantillaPrincipal p, Class<T> clase) {
        esperar(() -> p.getSupportFragmentManager().getFragments().stream().anyMatch(clase::isInstance));
        for (Fragment f : p.getSupportFragmentManager().getFragments()) if (clase.isInstance(f)) return clase.cast(f);
        throw new AssertionError();
    }
}
