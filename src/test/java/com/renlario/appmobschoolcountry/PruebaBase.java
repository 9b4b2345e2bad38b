package com.renlario.appmobschoolcountry;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import android.support.v4.content.FileProvider;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.renlario.appmobschoolcountry.Logica.SessionManagement;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import servidor.ServidorEscolar;

import static org.robolectric.Shadows.shadowOf;

/** Lo común a las pruebas: el servidor de reemplazo en 127.0.0.1, Firebase y esperas. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {
    protected static ServidorEscolar servidor;
    protected static String ip;
    protected Application app;

    static {
        // Los Spinner avisan la selección una sola vez, tras el diseño, como en un teléfono
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @Before
    public void prepararServidor() {
        if (servidor == null) {
            servidor = ServidorEscolar.iniciar(0);
            ip = "127.0.0.1:" + servidor.getPuerto();
        }
        app = RuntimeEnvironment.getApplication();
        // En un dispositivo este proveedor arranca Firebase al abrir la app
        if (FirebaseApp.getApps(app).isEmpty()) Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    /** Raíz del almacenamiento externo; FileProvider guarda la primera que ve en el proceso, así que se olvida. */
    protected static void almacenamientoExterno(File raiz) {
        ShadowEnvironment.setExternalStorageDirectory(raiz.toPath());
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Corre el hilo principal hasta que se cumpla la condición (tareas en segundo plano incluidas). */
    protected static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) return;
            if (System.currentTimeMillis() > fin) throw new AssertionError("la condición no se cumplió a tiempo");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Mensaje del último diálogo que se mostró, esperando a que aparezca uno con mensaje. */
    protected static String mensajeDialogo() {
        esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    protected Intent siguienteActividad() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Sesión iniciada como lo hace IngresoGnrl al ingresar. */
    protected void sesion(String colegio, String persona, String nombre, String grado, String tipo, String acudiente, String clave, String token) {
        new SessionManagement(app).createLoginSession(colegio, "Colegio", persona, nombre, grado, tipo, ip, acudiente, clave, token);
    }
}
