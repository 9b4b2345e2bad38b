/*
 * Tests the evidence photos of activity 8 with real JPEG files in a fixed folder under target that
 * is set as external storage. Before each test the storage is pointed at ALMACEN and the
 * DCIM/actividad_8 folder is emptied, so the grid holds only the photos that the test writes with
 * foto. The galeria helper opens GaleriaFotos through the teacher's activity tab, and pulsarFoto
 * and tomarFoto return the Intents for EvidenciasActividad and for the camera, which the tests
 * then build or answer by hand. The tests cover listing, deleting, taking and opening photos, as
 * well as tagging students and uploading. Server rows created by an upload are removed by id in a
 * finally block.
 */
package com.renlario.appmobschoolcountry;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;

import com.renlario.appmobschoolcountry.Logica.ActividadesPersona;
import com.renlario.appmobschoolcountry.Logica.EvidenciasActividad;
import com.renlario.appmobschoolcountry.Logica.GaleriaFotos;
import com.renlario.appmobschoolcountry.Persistencia.mybase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fotos de evidencia de la actividad 8: GaleriaFotos (lista, toma, borra, abre) y EvidenciasActividad (etiqueta, sube, borra). */
public class GaleriaFotosTest extends PruebaPestanas {

    /** Un almacenamiento externo fijo con DCIM dentro, como en un teléfono. */
    static final File ALMACEN = new File("target", "almacen-galeria").getAbsoluteFile();

    @Before
    public void almacenamiento() {
        // Both the app's external storage and the public directories resolve to ALMACEN, so the
        // app and the foto helper see the same DCIM folder.
        almacenamientoExterno(ALMACEN);
        ShadowEnvironment.setExternalStoragePublicDirectory(ALMACEN.toPath());
        // listFiles returns null when the folder does not exist yet, as on a first run, so an
        // empty array is used instead; clearing old files keeps the grid counts exact, such as the
        // single cell expected in listaTomaBorraYAbreFotos.
        File[] viejas = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "actividad_8").listFiles();
        for (File f : viejas == null ? new File[0] : viejas) f.delete();
    }

    /** Una foto JPEG pequeña en la carpeta de la actividad 8. */
    static File foto(String nombre) throws IOException {
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "actividad_8/" + nombre);
        // The Before step only empties the folder and does not create it, so the folder may still
        // be missing here.
        f.getParentFile().mkdirs();
        // A blank 16 by 16 RGB image is enough to write a real, decodable JPEG file.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /** GaleriaFotos como la abre el botón de evidencias de la actividad 8 en la pestaña del docente. */
    GaleriaFotos galeria() {
        ListView l = pestana(principal(DOCENTE), 1, ActividadesPersona.class).findViewById(R.id.listActiPer);
        // Read permission is granted before the gallery opens, so it can list the DCIM folder.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The row is found by its "8..Día de la familia" text, and its evidence button starts
        // GaleriaFotos for activity 8.
        fila(l, posicion(l, "8..Día de la familia")).findViewById(R.id.list_btn_item_ev).performClick();
        GaleriaFotos g = Robolectric.buildActivity(GaleriaFotos.class, iniciada(GaleriaFotos.class)).setup().get();
        esperarVista(() -> true);
        return g;
    }

    /** Pulsa la foto n de la cuadrícula y abre EvidenciasActividad con el Intent que resulta. */
    Intent pulsarFoto(GridView grid, int n) {
        // performItemClick needs a view, so the cell for position n is built from the adapter and
        // passed in with n as both position and id.
        grid.performItemClick(grid.getAdapter().getView(n, null, grid), n, n);
        return iniciada(EvidenciasActividad.class);
    }

    /** Toma una foto con la cámara (permiso concedido) y devuelve el Intent de la cámara. */
    Intent tomarFoto(GaleriaFotos g) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        g.findViewById(R.id.btn_fab_tom_foto).performClick();
        // Started Intents are taken off the queue one by one until the image capture one appears,
        // skipping any others; an empty queue fails the test.
        for (Intent i; (i = siguienteActividad()) != null; ) if (MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction())) return i;
        throw new AssertionError("no se abrió la cámara");
    }

    @Test
    public void listaTomaBorraYAbreFotos() throws IOException {
        File f = foto("8_1.jpg");
        GaleriaFotos g = galeria();
        GridView grid = g.findViewById(R.id.grImagenes);
        assertEquals(1, grid.getCount());
        View celda = grid.getAdapter().getView(0, null, grid);
        assertEquals("8_1.jpg", texto(celda, R.id.textView1));
        Intent it = pulsarFoto(grid, 0);
        // An existing photo opens in mode "e" with its absolute file path.
        assertEquals("e", it.getStringExtra("accion"));
        assertEquals(f.getPath(), it.getStringExtra("foto"));

        // The long click goes straight to the grid's listener with the cell built above; after the
        // confirmation is accepted, both the file and the cell are gone.
        grid.getOnItemLongClickListener().onItemLongClick(grid, celda, 0, 0);
        assertEquals("¿Desea eliminar la foto?", mensajeDialogo());
        aceptar();
        assertFalse(f.exists());
        assertEquals(0, grid.getCount());

        g.findViewById(R.id.btn_fab_tom_foto).performClick();
        // Without camera permission the first press only requests it, and the empty result below
        // answers that request before tomarFoto grants the permission and presses again.
        assertEquals(Manifest.permission.CAMERA, shadowOf(g).getLastRequestedPermission().requestedPermissions[0]);
        g.onRequestPermissionsResult(0, new String[0], new int[0]);   // solicitud interrumpida
        Intent camara = tomarFoto(g);
        // The camera gets a content Uri from the app's FileProvider authority rather than a file
        // path.
        Uri salida = camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", salida.getScheme());
        assertEquals("com.renlario.appmobschoolcountry.provider", salida.getAuthority());
        // RESULT_OK without data is enough because the photo goes to the EXTRA_OUTPUT location;
        // the gallery then opens EvidenciasActividad in mode "n" for the new file.
        shadowOf(g).receiveResult(camara, Activity.RESULT_OK, null);
        it = iniciada(EvidenciasActividad.class);
        assertEquals("n", it.getStringExtra("accion"));
        assertTrue(new File(it.getStringExtra("foto")).exists());
    }

    @Test
    public void etiquetaYSubeLaFoto() throws IOException {
        File f = foto("8_2.jpg");
        Intent it = pulsarFoto(galeria().findViewById(R.id.grImagenes), 0);
        EvidenciasActividad e = Robolectric.buildActivity(EvidenciasActividad.class, it).setup().get();
        AutoCompleteTextView persona = e.findViewById(R.id.editPersona);
        // The student suggestions must load, three of them, before a name is typed.
        esperar(() -> persona.getAdapter().getCount() == 3);
        sinDialogos();
        ListView etiquetas = e.findViewById(R.id.listPersoEtiqu);
        // The third entry repeats the second, so it should raise the duplicate dialog and leave
        // only two tags.
        for (String p : new String[]{"Martínez..Sofía..Quinto..10101", "López Ca..Valentina..Quinto..10103", "López Ca..Valentina..Quinto..10103"}) {
            persona.setText(p);
            e.findViewById(R.id.btnIngrePersona).performClick();
        }
        assertEquals("La persona ya fue etiquetada.", mensajeDialogo());
        assertEquals(2, etiquetas.getCount());
        // Removing row 1 drops the repeated student, so the local FOTOS_EST_ACT table keeps only
        // activity 8 with student 10101.
        fila(etiquetas, 1).findViewById(R.id.btnElimPerso).performClick();
        assertEquals(List.of("Martínez..Sofía..Quinto..10101"), filas(etiquetas));
        assertEquals("8..10101", new mybase(app).leerregistro("SELECT ID_ACTIVIDAD_COL, ID_PERSONA FROM FOTOS_EST_ACT"));

        // The highest photo id before the upload, or 0 on an empty table thanks to COALESCE, marks
        // which rows belong to this test, both for the check and for the cleanup.
        int antes = Integer.parseInt(servidor.filas("SELECT COALESCE(MAX(ID_FOTO), 0) FROM FOTOS_ACTIVIDAD").get(0));
        try {
            e.findViewById(R.id.btnAcepEtiFoto).performClick();
            assertEquals("¿Desea subir la foto al servidor?", mensajeDialogo());
            aceptar();
            // The upload runs in the background, and the activity finishing marks its end; after
            // that the local file has been deleted.
            esperar(e::isFinishing);
            assertFalse(f.exists());
            List<String> fotos = servidor.filas("SELECT ID_FOTO FROM FOTOS_ACTIVIDAD WHERE ID_ACTIVIDAD = 8 AND ID_FOTO > ?", antes);
            assertEquals(1, fotos.size());
            assertEquals(List.of("10101"), servidor.filas("SELECT ID_ESTUDIANTE FROM ETIQUETAS_FOTO WHERE ID_FOTO = ?", fotos.get(0)));
        } finally {
            // Tag rows go first, since they refer to the photo ids removed next.
            servidor.ejecutar("DELETE FROM ETIQUETAS_FOTO WHERE ID_FOTO > ?", antes);
            servidor.ejecutar("DELETE FROM FOTOS_ACTIVIDAD WHERE ID_FOTO > ?", antes);
        }
    }

    /** Quitar en otra foto a quien ya está etiquetado en la primera deja la etiqueta de la primera. */
    @Test
    public void quitarEtiquetaEnOtraFoto() throws IOException {
        foto("8_3.jpg");
        foto("8_4.jpg");
        GridView grid = galeria().findViewById(R.id.grImagenes);
        String primera = null;
        EvidenciasActividad e = null;
        // The same student is tagged on both photos, each in its own EvidenciasActividad, so e
        // ends up as the screen of the second photo.
        for (int n = 0; n < 2; n++) {
            Intent it = pulsarFoto(grid, n);
            if (n == 0) primera = it.getStringExtra("foto");
            e = Robolectric.buildActivity(EvidenciasActividad.class, it).setup().get();
            AutoCompleteTextView persona = e.findViewById(R.id.editPersona);
            esperar(() -> persona.getAdapter().getCount() == 3);
            sinDialogos();
            persona.setText("Martínez..Sofía..Quinto..10101");
            e.findViewById(R.id.btnIngrePersona).performClick();
        }
        // The removal is done in the second photo's screen, and the query then reads the local row
        // left for student 10101.
        fila(e.findViewById(R.id.listPersoEtiqu), 0).findViewById(R.id.btnElimPerso).performClick();
        assertEquals(primera, new mybase(app).leerregistro("SELECT NOMBRE_FOTO FROM FOTOS_EST_ACT WHERE ID_PERSONA = '10101'"));
    }

    @Test
    public void borraLaFotoTomada() {
        GaleriaFotos g = galeria();
        Intent camara = tomarFoto(g);
        shadowOf(g).receiveResult(camara, Activity.RESULT_OK, null);
        Intent it = iniciada(EvidenciasActividad.class);
        EvidenciasActividad e = Robolectric.buildActivity(EvidenciasActividad.class, it).setup().get();
        sinDialogos();
        // Cancelling on a freshly taken photo asks whether to delete it; accepting removes the
        // file and closes the screen.
        e.findViewById(R.id.btnCanEtiFoto).performClick();
        assertEquals("¿Desea borrar la foto?", mensajeDialogo());
        aceptar();
        assertFalse(new File(it.getStringExtra("foto")).exists());
        assertTrue(e.isFinishing());
    }
}
