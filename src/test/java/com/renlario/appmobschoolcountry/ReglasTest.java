/*
 * Checks, under Robolectric, what login builds on: the session stored by SessionManagement, mybase
 * upgrading a version-1 local database, and the date helpers and password encoding of
 * FuncionesBasicas. Each test gets a fresh Robolectric application, so the session test starts
 * logged out and the database test finds no earlier file.
 */
package com.renlario.appmobschoolcountry;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.renlario.appmobschoolcountry.Logica.FuncionesBasicas;
import com.renlario.appmobschoolcountry.Logica.IngresoGnrl;
import com.renlario.appmobschoolcountry.Logica.SessionManagement;
import com.renlario.appmobschoolcountry.Logica.SplashScreenActivity;
import com.renlario.appmobschoolcountry.Persistencia.mybase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reglas en que se apoya el ingreso: sesión, actualización de la base local, fechas y claves. */
@RunWith(RobolectricTestRunner.class)
public class ReglasTest {

    final android.app.Application app = RuntimeEnvironment.getApplication();
    final FuncionesBasicas f = new FuncionesBasicas();

    @Test
    public void sesionSeAbreYSeCierra() {
        SessionManagement s = new SessionManagement(app);
        // With nothing stored, checkLogin answers true and starts SplashScreenActivity, which the
        // shadow application records as the next started activity.
        assertTrue(s.checkLogin());
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        s.createLoginSession("10", "Colegio San José", "1001", "Carlos Pérez Gómez", "", "d", "127.0.0.1:1", "\u00B6\u00C0\u00B6\u00C6", "5");
        // A new SessionManagement instance still sees the login, so the session is stored outside
        // the instance rather than held in it.
        assertTrue(new SessionManagement(app).isLoggedIn());
        assertFalse(s.checkLogin());
        // Once logged in, the second checkLogin starts nothing, so the queue of started activities
        // stays empty.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("1001", new SessionManagement(app).getUserDetails().get(SessionManagement.KEY_ID_PER));
        // The password is read back exactly as it was passed, still in the encoded form that
        // claveCodificada expects from EncryptStr.
        assertEquals("\u00B6\u00C0\u00B6\u00C6", new SessionManagement(app).getUserDetails().get(SessionManagement.KEY_PSS_PER));

        // logoutUser both opens IngresoGnrl and wipes the stored details, so later instances read
        // as logged out and give a null id.
        s.logoutUser();
        Intent it = shadowOf(app).getNextStartedActivity();
        assertEquals(IngresoGnrl.class.getName(), it.getComponent().getClassName());
        assertFalse(new SessionManagement(app).isLoggedIn());
        assertNull(new SessionManagement(app).getUserDetails().get(SessionManagement.KEY_ID_PER));
    }

    @Test
    public void baseVersionUnoSeActualiza() {
        File archivo = app.getDatabasePath("BDSchoolCountryV1");
        // A fresh sandbox may have no databases folder yet, and openOrCreateDatabase does not
        // create missing parent folders.
        archivo.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(archivo, null);
        // This version-1 COLEGIOS table has no TIPO_PLAN column, so the later steps only pass if
        // mybase adds that column when it opens the file.
        v1.execSQL("CREATE TABLE COLEGIOS(ID_COL INTEGER NOT NULL, NOMBRES_COL VARCHAR(100) NOT NULL, ACCESO_COL VARCHAR(1) NOT NULL,"
                + " ACTIVO VARCHAR(1) NOT NULL, CONSTRAINT PER_PK_IDP PRIMARY KEY (ID_COL))");
        v1.execSQL("INSERT INTO COLEGIOS VALUES (10, 'Colegio San José', 'S', 'S')");
        v1.setVersion(1);
        v1.close();

        mybase md = new mybase(app);
        md.ejecuta_bd("INSERT OR REPLACE INTO COLEGIOS (ID_COL, NOMBRES_COL, ACCESO_COL, ACTIVO, TIPO_PLAN) VALUES (20, 'Liceo Los Andes', 'N', 'S', 'AV')");
        // leerregistro joins a row's columns with '..' and writes a SQL NULL as the text null, so
        // row 10 from before the upgrade reads as its name followed by '..null'.
        assertEquals("Colegio San José..null", md.leerregistro("SELECT NOMBRES_COL, TIPO_PLAN FROM COLEGIOS WHERE ID_COL = 10"));
        assertEquals("Liceo Los Andes..AV", md.leerregistro("SELECT NOMBRES_COL, TIPO_PLAN FROM COLEGIOS WHERE ID_COL = 20"));
        assertArrayEquals(new String[]{"null..Colegio San José"}, md.leergnrl("SELECT TIPO_PLAN, NOMBRES_COL FROM COLEGIOS WHERE ID_COL = 10"));
    }

    @Test
    public void fechas() throws Exception {
        assertEquals("12/25/2024", f.convertirFecha("25/12/2024"));
        // compararFechas takes yyyy-MM-dd texts, and only the sign of its result is checked:
        // negative when the first date is earlier, positive when it is later, zero when they are
        // equal.
        assertTrue(f.compararFechas("2024-01-31", "2024-02-01") < 0);
        assertTrue(f.compararFechas("2024-02-01", "2024-01-31") > 0);
        assertEquals(0, f.compararFechas("2024-02-01", "2024-02-01"));
        String hoy = f.obtenerFechaActual();
        assertTrue(hoy.matches("\\d{2}/\\d{2}/\\d{4}"));
        // obtenerFechaActual is dd/MM/yyyy, so putting its year, month and day back in that order
        // must give obtenerFechaActualRayas: 05/03/2024 gives 2024-03-05.
        assertEquals(hoy.substring(6) + "-" + hoy.substring(3, 5) + "-" + hoy.substring(0, 2), f.obtenerFechaActualRayas());
    }

    @Test
    public void claveCodificada() {
        // Encoding 1234 with this key must give the same value that the session test stores as the
        // password.
        assertEquals("\u00B6\u00C0\u00B6\u00C6", f.EncryptStr("1234", "ENCRYPTION_KEY"));
        assertEquals("1234", f.EncryptStr("1234", ""));
    }
}
