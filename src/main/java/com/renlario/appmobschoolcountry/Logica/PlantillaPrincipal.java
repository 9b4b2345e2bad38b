/*
 * Main tabbed screen after login. onCreate stops at once if checkLogin says so. Otherwise it
 * copies the stored user details into static fields that other screens read, and chooses a tab set
 * by tipo_ingreso. It then follows a notification's tab extra and, when online, re-checks the
 * credentials on the server in DownloadTask, logging out if they are rejected. Tabs are built by
 * crearFragmento from their titles, so the titulos arrays, mostrarPestana and the switch cases
 * must use the same strings.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.renlario.appmobschoolcountry.Persistencia.Sockets;
import com.renlario.appmobschoolcountry.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The static session fields are rewritten on every onCreate. Comentarios, GaleriaWeb and
 * Autoupdater read them, so this activity must have run first in the process.
 */
public class PlantillaPrincipal extends AppCompatActivity
{
    // Datos de la sesión que leen todos los fragmentos
    public static String ip_ingreso, id_colegio, id_persona, nom_persona, grado, tipo_ingreso, id_acudiente, contrasenia, id_token;

    SessionManagement session;
    Sockets webService;
    /**
     * Created only when a connection exists, which is why onPostExecute checks it for null.
     */
    ProgressDialog progressDialog;

    /**
     * Kept as a field so that mostrarPestana can switch pages after onCreate.
     */
    private ViewPager mViewPager;

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory.
     */
    private FragmentPagerAdapter mSectionsPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        session = new SessionManagement(getApplicationContext());
        // When checkLogin returns true, the activity ends before any static field, layout or
        // adapter is set.
        if (session.checkLogin()) {
            finish();
            return;
        }
        // A key missing from the map yields null; tipo_ingreso in particular must be non-null,
        // because it is compared with equals just below.
        HashMap<String, String> usuario = session.getUserDetails();
        ip_ingreso = usuario.get(SessionManagement.KEY_IP_INGRESO);
        id_colegio = usuario.get(SessionManagement.KEY_ID_COL);
        id_persona = usuario.get(SessionManagement.KEY_ID_PER);
        nom_persona = usuario.get(SessionManagement.KEY_NOM_PER);
        grado = usuario.get(SessionManagement.KEY_GRADO);
        tipo_ingreso = usuario.get(SessionManagement.KEY_TIPO_PERSONA);
        id_acudiente = usuario.get(SessionManagement.KEY_ID_ACUDIENTE);
        contrasenia = usuario.get(SessionManagement.KEY_PSS_PER);
        id_token = usuario.get(SessionManagement.KEY_ID_TOKEN);
        // Uses the same address as the one stored in ip_ingreso; DownloadTask sends the credential
        // check through it.
        webService = new Sockets(ip_ingreso);
        // Los fragmentos consultan los módulos del colegio al crearse
        ListaModulos.getSingletonInstance(ip_ingreso, id_colegio).actualizarListas();

        setContentView(R.layout.activity_plantilla_principal);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Create the adapter that will return a fragment for each section
        // of the activity.
        if (tipo_ingreso.equals("d") || tipo_ingreso.equals("m"))
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        else
            mSectionsPagerAdapter = new SectionsPagerAdapter2(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        // The adapter was chosen just above: "d" or "m" get SectionsPagerAdapter with four tabs,
        // and every other type gets the seven-tab SectionsPagerAdapter2.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tab labels come from getPageTitle, so each titulos entry is both a label and the key
        // passed to crearFragmento.
        tabLayout.setupWithViewPager(mViewPager);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        // La notificación indica la pestaña: c comentarios, a actividades, t tareas
        String tipo_fragment = getIntent().getStringExtra("tipo_fragment");
        // This runs after setAdapter, so mostrarPestana can find the tabs. Any non-null value
        // other than "c" or "a" selects TAREAS.
        if ("c".equals(tipo_fragment)) {
            startActivity(new Intent(this, Comentarios.class));
        } else if (tipo_fragment != null) {
            // If the user's tab set lacks that title (type "m" has no TAREAS tab), the current
            // page stays unchanged.
            mostrarPestana(tipo_fragment.equals("a") ? "ACTIVIDADES" : "TAREAS");
        }

        // With no connection the check is skipped entirely, and progressDialog stays null.
        if (ConexionInternet.compruebaConexion(this)) {
            // The dialog is indeterminate and cannot be cancelled; only onPostExecute dismisses
            // it.
            progressDialog = ProgressDialog.show(this, "Verificando sesión", "Espere unos segundos por favor...", true, false);
            new DownloadTask().execute("VERI_SES");
        }
    }


    // Abre la pestaña con ese título, si el usuario la tiene
    void mostrarPestana(String pestana) {
        // Every tab is compared; a match sets the current page, and no match leaves the pager
        // where it was.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            if (pestana.equals(mSectionsPagerAdapter.getPageTitle(i))) mViewPager.setCurrentItem(i);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_principal, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_cerra_sesion) {
            AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
            dialogo.setTitle("Importante");
            dialogo.setMessage("¿Desea cerrar sesión?");
            // With cancelable false, the dialog can only be closed with one of its two buttons.
            dialogo.setCancelable(false);
            dialogo.setPositiveButton("Si", new LogoutDialogListener(this));
            dialogo.setNegativeButton("No", new DialogCancelListener(this));
            dialogo.show();
            return true;
        }
        if (id == R.id.comentarios) {
            startActivity(new Intent(this, Comentarios.class));
            return true;
        }
        // Any other item gets the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * doInBackground runs off the UI thread and returns "CERRAR" or an empty string; onPostExecute
     * then acts on that value on the UI thread.
     */
    private class DownloadTask extends AsyncTask
    {
        @Override
        protected Object doInBackground(Object... params) {
            ArrayList<String> result=new ArrayList<String>();
            String cadena_sql="",str_resultado="";
            if(params[0].toString().equalsIgnoreCase("VERI_SES"))
            {
                // The table is chosen by type: "a" checks ACUDIENTES by id_acudiente, "e" checks
                // ESTUDIANTES by id_persona, and any other type checks PROFESORES by id_persona.
                if(tipo_ingreso.equals("a"))
                {
                    cadena_sql="SELECT ACUDIENTES.ID_ACUDIENTE FROM ACUDIENTES WHERE (((ACUDIENTES.ID_ACUDIENTE)="+id_acudiente+") AND ((ACUDIENTES.CONTRASENA_WEB)='"+escaparSql(contrasenia)+"'))";
                }
                else if(tipo_ingreso.equals("e"))
                {
                    cadena_sql="SELECT ESTUDIANTES.ID_ESTUDIANTE FROM ESTUDIANTES WHERE (((ESTUDIANTES.ID_ESTUDIANTE)="+id_persona+") AND ((ESTUDIANTES.CONTRASENIA_EST)='"+escaparSql(contrasenia)+"'))";
                }
                else
                {
                    cadena_sql="SELECT PROFESORES.ID_PROFESOR FROM PROFESORES WHERE (((PROFESORES.ID_PROFESOR)="+id_persona+") AND ((PROFESORES.CONTRASENIA_PROF)='"+escaparSql(contrasenia)+"'))";
                }
                // Only a first element exactly equal to "|NA" closes the session. An empty result,
                // "-1" or an error text keeps the user logged in.
                result= webService.ws_sinc("wssqls",cadena_sql,"sqlsc","","");
                if(result.size()>0)
                {
                    if(result.get(0).equals("|NA"))
                    {
                        //Indicamos que se cierre la appp
                        str_resultado="CERRAR";
                    }
                }
            }
            return str_resultado;
        }

        // Doubles single quotes so the value stays inside its SQL string literal
        private String escaparSql(String valor)
        {
            // For example, d'or becomes d''or; a null password stays null and is concatenated as
            // the text "null".
            return valor == null ? null : valor.replace("'", "''");
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // The result is never null, because doInBackground always returns a String.
            if(result.toString().equals("CERRAR"))
            {
                session.logoutUser();
            }
            // The dialog is dismissed whether or not the session was closed.
            if(progressDialog!=null)
            {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    //=====================================================FRAGMENTOS DE TAB
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            // The section number is stored in the arguments Bundle, which the framework keeps when
            // it recreates the fragment.
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Fragments need a public no-argument constructor so the framework can recreate them.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.activity_galeria_web, container, false);
            return rootView;
        }
    }

    // Crea el fragmento de cada pestaña
    private Fragment crearFragmento(String titulo) {
        // Any title not listed returns null, so every entry of both titulos arrays needs a case
        // here, spelled exactly the same.
        Fragment fResultado = null;
        switch (titulo)
        {
            case "HORARIO":
                fResultado = new MenuDocente();
                break;
            case "ACTIVIDADES":
                fResultado = new ActividadesPersona();
                break;
            case "AGENDA":
                fResultado = new AgendaEscolar();
                break;
            case "ACUDIENTES":
                fResultado = new InformacionUsuario();
                break;
            // The case includes the accented Ú and must match the title string character for
            // character.
            case "MENÚ":
                fResultado = new MenuDiaEstudiante();
                break;
            case "CARTERA":
                fResultado = new Cartera();
                break;
            case "TAREAS":
                fResultado = new TareasEstu();
                break;
            case "NOTAS":
                fResultado = new NotasEstudiante();
                break;
        }
        return fResultado;
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages: docentes y administradores.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        // Docente: horario, actividades, agenda y acudientes; administrador: actividades, menú, cartera y acudientes
        private final String[] titulos = tipo_ingreso.equals("d")
                ? new String[]{"HORARIO", "ACTIVIDADES", "AGENDA", "ACUDIENTES"}
                : new String[]{"ACTIVIDADES", "MENÚ", "CARTERA", "ACUDIENTES"};

        /**
         * The titulos initializer reads tipo_ingreso when this adapter is built, so the tab set
         * stays fixed for the adapter's life. Any type other than "d" gets the administrator set.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter asks getItem only when a page has no stored fragment yet, so
         * crearFragmento normally runs once per tab.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return crearFragmento(titulos[position]);
        }

        @Override
        public int getCount() {
            // Four tabs for both the docente and the administrator sets.
            return titulos.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titulos[position];
        }
    }
    // Estudiantes y acudientes
    public class SectionsPagerAdapter2 extends FragmentPagerAdapter
    {
        /**
         * Here ACTIVIDADES is at index 4, so a notification of type "a" selects page 4 in this set
         * but page 1 for a docente.
         */
        private final String[] titulos = {"HORARIO", "TAREAS", "NOTAS", "MENÚ", "ACTIVIDADES", "AGENDA", "CARTERA"};

        public SectionsPagerAdapter2(FragmentManager fm)
        {
            super(fm);
        }
        @Override
        public Fragment getItem(int position)
        {
            // getItem is called to instantiate the fragment for the given page.
            return crearFragmento(titulos[position]);
        }
        @Override
        public int getCount()
        {
            return titulos.length;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return titulos[position];
        }
    }


}
