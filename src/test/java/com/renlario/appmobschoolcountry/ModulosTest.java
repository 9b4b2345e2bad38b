package com.renlario.appmobschoolcountry;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.renlario.appmobschoolcountry.Logica.ListaModulos;
import com.renlario.appmobschoolcountry.Logica.MenuDiaEstudiante;
import com.renlario.appmobschoolcountry.Logica.PlantillaPrincipal;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Módulos del colegio: la pantalla principal los consulta; la pestaña MENÚ muestra el menú del día solo con el submódulo 9. */
public class ModulosTest extends PruebaPrincipal {

    /** Abre la pestaña MENÚ de la estudiante 10101 (Quinto) sin módulos consultados de antemano. */
    View menu() {
        return menu("10101", "Sofía Martínez Ruiz", "Quinto", "e", 3);
    }

    /** Abre la pestaña MENÚ, en la posición que tiene para ese tipo de usuario, con esa sesión. */
    View menu(String persona, String nombre, String grado, String tipo, int pestana) {
        ListaModulos.getSingletonInstance(ip, "0");
        sesion("10", persona, nombre, grado, tipo, "", CLAVE, token(persona, tipo.toUpperCase(), 10));
        PlantillaPrincipal p = abrir();
        ((ViewPager) p.findViewById(R.id.container)).setCurrentItem(pestana);
        View v = fragmento(p, MenuDiaEstudiante.class).getView();
        sinDialogos();
        return v;
    }

    static String lista(View v, int id) {
        ListView l = v.findViewById(id);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++) s.append(l.getAdapter().getItem(i)).append(';');
        return s.toString();
    }

    @Test
    public void menuDelDiaDelGrado() {
        View v = menu();
        assertEquals(View.GONE, v.findViewById(R.id.txtModInactivo).getVisibility());
        assertEquals("Desayuno..DE..Huevos pericos, arepa y chocolate;", lista(v, R.id.listDesayuno));
        assertEquals("Almuerzo..AL..Sopa de verduras, arroz, pollo y jugo de mora;", lista(v, R.id.listAlmuerzo));
        assertEquals("Onces..ON..Fruta picada y yogur;", lista(v, R.id.listOnces));
    }

    @Test
    public void submoduloApagadoOcultaElMenu() {
        servidor.ejecutar("UPDATE MODULOS_COLEGIO SET HABILITADO = 'N' WHERE ID_COLEGIO = 10 AND ID_MODULO = 9 AND TIPO_MODULO = 'S'");
        try {
            View v = menu();
            assertEquals(View.VISIBLE, v.findViewById(R.id.txtModInactivo).getVisibility());
            assertEquals(View.GONE, v.findViewById(R.id.btnSincMenus).getVisibility());
            assertEquals("", lista(v, R.id.listDesayuno));
        } finally {
            servidor.ejecutar("UPDATE MODULOS_COLEGIO SET HABILITADO = 'S' WHERE ID_COLEGIO = 10 AND ID_MODULO = 9 AND TIPO_MODULO = 'S'");
            ListaModulos.getSingletonInstance(ip, "10").actualizarListas();
        }
    }

    /** La administradora ve los menús del día de todos los grados, también uno sin grado. */
    @Test
    public void menuSinGradoParaLaAdministradora() {
        servidor.ejecutar("INSERT INTO MENUS (ID_COLEGIO, NOMBRE_MENU, FECHA_MENU, TIPO_MENU, DESCRIPCION_MENU, GRADO_MENU)"
                + " SELECT 10, 'Refrigerio', FECHA_MENU, 'ON', 'Galletas', '' FROM MENUS WHERE NOMBRE_MENU = 'Onces'");
        try {
            View v = menu("1002", "Marta Rodríguez Díaz", "", "m", 1);
            assertEquals("Onces..ON..Fruta picada y yogur;Refrigerio..ON..Galletas;", lista(v, R.id.listOnces));
        } finally {
            servidor.ejecutar("DELETE FROM MENUS WHERE NOMBRE_MENU = 'Refrigerio'");
        }
    }
}
