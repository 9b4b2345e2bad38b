package com.renlario.appmobschoolcountry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renlario.appmobschoolcountry.Logica.ListaModulos;
import com.renlario.appmobschoolcountry.Logica.PlantillaPrincipal;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Lo común a las pruebas de pestañas y pantallas que abre la principal: sesión, filas, diálogos. */
public abstract class PruebaPestanas extends PruebaPrincipal {
    static final String DOCENTE = "1001", ESTUDIANTE = "10101";

    /** Pantalla principal con la sesión del docente 1001 o de la estudiante 10101 (Quinto). */
    PlantillaPrincipal principal(String persona) {
        ListaModulos.getSingletonInstance(ip, "0");
        boolean d = persona.equals(DOCENTE);
        sesion("10", persona, d ? "Carlos Pérez Gómez" : "Sofía Martínez Ruiz", d ? "" : "Quinto", d ? "d" : "e", "", CLAVE,
                token(persona, d ? "D" : "E", 10));
        PlantillaPrincipal p = abrir();
        sinDialogos();
        return p;
    }

    /** Vista del fragmento de la pestaña i, ya cargada. */
    View pestana(PlantillaPrincipal p, int i, Class<? extends Fragment> clase) {
        ((ViewPager) p.findViewById(R.id.container)).setCurrentItem(i);
        View v = fragmento(p, clase).getView();
        sinDialogos();
        return v;
    }

    /** Espera como esperar, dejando pasar también los cuadros de dibujo (diseño de listas, selección). */
    static void esperarVista(BooleanSupplier condicion) {
        esperar(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condicion.getAsBoolean();
        });
    }

    /** Elige una opción como en un teléfono: un solo aviso de selección, tras el diseño. */
    static void elegir(Spinner s, int i) {
        s.setSelection(i);
        esperarVista(() -> true);
    }

    /** Elementos de una lista o spinner, sin pie. */
    static List<String> filas(AdapterView<?> l) {
        int pie = l instanceof ListView ? ((ListView) l).getFooterViewsCount() : 0;
        List<String> r = new ArrayList<>();
        for (int i = 0; i < l.getCount() - pie; i++) r.add(String.valueOf(l.getItemAtPosition(i)));
        return r;
    }

    /** Posición de la primera fila que contiene el texto. */
    static int posicion(AdapterView<?> l, String texto) {
        List<String> f = filas(l);
        for (int i = 0; i < f.size(); i++) if (f.get(i).contains(texto)) return i;
        throw new AssertionError("sin fila con " + texto + ": " + f);
    }

    /** Vista de la fila i tal como la dibuja el adaptador de la app. */
    static View fila(ListView l, int i) {
        return l.getAdapter().getView(i, null, l);
    }

    /** Color de fondo de una fila (0 si es transparente). */
    static int fondo(View fila) {
        return fila.getBackground() instanceof ColorDrawable ? ((ColorDrawable) fila.getBackground()).getColor() : 0;
    }

    /** Lleva la lista a su última fila, lo que pide la página siguiente. */
    static void alFinal(ListView l) {
        l.setSelection(l.getCount() - 1);
        esperarVista(() -> true);
    }

    static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    /** La siguiente actividad iniciada de esa clase (descarta las demás). */
    Intent iniciada(Class<?> clase) {
        for (Intent i; (i = siguienteActividad()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(clase.getName())) return i;
        throw new AssertionError("no se inició " + clase.getSimpleName());
    }

    /** Pulsa el botón afirmativo del último diálogo. */
    static void aceptar() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> true);
    }

    /** Fecha de hoy más n días (hora de Colombia, como la app), en el formato dado. */
    static String fecha(int dias, String formato) {
        return LocalDate.now(ZoneId.of("GMT-5")).plusDays(dias).format(DateTimeFormatter.ofPattern(formato));
    }
}
