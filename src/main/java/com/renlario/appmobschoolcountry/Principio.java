package com.renlario.appmobschoolcountry;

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

import com.renlario.appmobschoolcountry.Logica.MenuDocente;

import java.util.ArrayList;

public class Principio extends AppCompatActivity
{

    private ViewPager mViewPager;

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menu_docente);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Create the adapter that will return a fragment for each section
        // of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.id.home, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_cerra_sesion) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class DownloadTask extends AsyncTask
    {
        @Override
        protected Object doInBackground(Object... params) {
            ArrayList<String> result=new ArrayList<String>();
            String cadena_sql="",str_resultado="";
            if(params[0].toString().equalsIgnoreCase("VERI_SES"))
            {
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
                result= Principio.this.webService.ws_sinc("wssqls",cadena_sql,"sqlsc","","");
                if(result.size()>0)
                {
                    if(!result.get(0).equals("-1") && !result.get(0).equals("|NA"))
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
            return valor == null ? null : valor.replace("'", "''");
        }

        @Override
        protected void onPostExecute(Object result)
        {
            if(result.toString().equals("CERRAR"))
            {
                Principio.this.session.logoutUser();
            }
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
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.activity_galeria_web, container, false);
            return rootView;
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fResultado = null;
            switch (position)
            {
                case 0:
                    fResultado = new MenuDocente();
                    break;

            }
            return fResultado;
        }

        @Override
        public int getCount() {
            // Show 1 page.
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String stTitulo = null;
            switch (position)
            {
                case 0:
                    stTitulo = "HORARIO";
                    break;

            }
            return stTitulo;
        }
    }
    public class SectionsPagerAdapter2 extends FragmentPagerAdapter
    {
        public SectionsPagerAdapter2(FragmentManager fm)
        {
            super(fm);
        }
        @Override
        public Fragment getItem(int position)
        {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fResultado = null;
            switch (position)
            {
                case 0:
                    fResultado = new MenuDocente();
                    break;

            }
            return fResultado;
        }
        @Override
        public int getCount()
        {
            // Show 1 page.
            return 1;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            String stTitulo = null;
            switch (position)
            {
                case 0:
                    stTitulo = "HORARIO";
                    break;

            }
            return stTitulo;
        }
    }


}
