/*
 * Shows the signed-in person's header (role label, name and code) and, when the school's module
 * "2" is active, loads the school agenda page into a zoomable WebView that hands page downloads to
 * the system and shows a load progress bar. Otherwise only an inactive-module notice is shown. All
 * identity and server data are read from static fields of PlantillaPrincipal, so those must be
 * filled before this view is created. The floating button checks the module again before reloading
 * the stored URL.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.appmobschoolcountry.Persistencia.mybase;
import com.renlario.appmobschoolcountry.R;

public class AgendaEscolar extends Fragment {
    private WebView webViewAgendaEscolar;
    private ProgressBar progressBar;
    /**
     * Built once in onViewCreated from the server address and person id; the refresh button
     * reloads this same value.
     */
    private String url;
    private TextView txtModInactivo;
    /**
     * Local database helper, used here only to read a guardian's name.
     */
    private mybase md;
    //VARIABLES PERSONA
    private TextView txtNomDoc;
    private TextView txtNomDocR;
    private TextView txtIdDoc;
    private TextView txtIdDocR;
    private FloatingActionButton btnActAgenda;
    private TextView txtBienDoc;
    /**
     * Static, so every instance of this fragment shares it; it is fetched again from the
     * singleton, keyed by server address and school id, on each view creation.
     */
    private static ListaModulos modulos_colegio;
    public AgendaEscolar() {
    }
    /**
     * Only inflates the layout; view lookups and setup wait for onViewCreated, when the views
     * exist.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.activity_agenda_escolar, container, false);
        return rootView;
    }
    @TargetApi(Build.VERSION_CODES.M)
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        super.onCreate(savedInstanceState);

        md= new mybase(this.getContext());
        txtModInactivo=(TextView)view.findViewById(R.id.txtModInactivo);
        modulos_colegio=ListaModulos.getSingletonInstance(PlantillaPrincipal.ip_ingreso,PlantillaPrincipal.id_colegio);
        txtBienDoc=(TextView)view.findViewById(R.id.txtBienDoc);
        txtNomDoc=(TextView)view.findViewById(R.id.txtNomDoc);
        // The role letter picks the label; any other letter leaves the layout's default label
        // text.
        if(PlantillaPrincipal.tipo_ingreso.equals("d"))//docente
        {
            txtNomDoc.setText("Docente:");
        }
        else if(PlantillaPrincipal.tipo_ingreso.equals("e"))//estudiante
        {
            txtNomDoc.setText("Estudiante:");
        }
        else if(PlantillaPrincipal.tipo_ingreso.equals("a"))//acudiente
        {
            // For a guardian the greeting uses the guardian's own name, read from the local
            // PERSONAS table, while the name line below still shows nom_persona.
            String nombreAcudiente= md.leerregistro("SELECT NOMBRES_PERSONA, APELLIDOS_PERSONA FROM PERSONAS WHERE COD_INTERNO = '" +PlantillaPrincipal.id_acudiente +"' AND TIPO_PERSONA = 'A'");
            // Any ".." in the read value becomes a space, e.g. "ANA..PEREZ" is shown as "ANA
            // PEREZ".
            txtBienDoc.setText("!Bienvenido(a) acudiente: "+ nombreAcudiente.replace("..", " ")+"!");
            txtNomDoc.setText("Estudiante:");
        }
        txtNomDocR=(TextView)view.findViewById(R.id.txtNomDocR);
        txtNomDocR.setText(PlantillaPrincipal.nom_persona);

        txtIdDoc=(TextView)view.findViewById(R.id.txtIdDoc);
        // Teachers keep the layout's default id label; every other role gets "Código:".
        if(!PlantillaPrincipal.tipo_ingreso.equals("d"))
        txtIdDoc.setText("Código:");
        txtIdDocR=(TextView)view.findViewById(R.id.txtIdDocR);

        // For the three known roles the shown id drops as many leading characters as id_colegio
        // has, e.g. id_colegio "12" and id_persona "12345" show "345"; any other role shows the id
        // unchanged.
        if(PlantillaPrincipal.tipo_ingreso.equals("d")||PlantillaPrincipal.tipo_ingreso.equals("e")||PlantillaPrincipal.tipo_ingreso.equals("a"))
            txtIdDocR.setText(PlantillaPrincipal.id_persona.substring(PlantillaPrincipal.id_colegio.length(),PlantillaPrincipal.id_persona.length()));
        else
            txtIdDocR.setText(PlantillaPrincipal.id_persona);

        // When the module is inactive the WebView is not configured and the notice below is shown
        // instead.
        if(modulos_colegio.estadoModulo("2")) {
            webViewAgendaEscolar = (WebView) view.findViewById(R.id.webViewAgendaEscolar);
            WebSettings webSettings = webViewAgendaEscolar.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // The full id_persona is sent, not the trimmed one shown in the header.
            url = "http://"+PlantillaPrincipal.ip_ingreso+"/SchoolWeb/Agencel.aspx?id_Est=" + PlantillaPrincipal.id_persona;
            webViewAgendaEscolar.loadUrl(url);

            webViewAgendaEscolar.setPadding(0, 0, 0, 0);
            webViewAgendaEscolar.getSettings().setUseWideViewPort(true);
            webViewAgendaEscolar.getSettings().setLoadWithOverviewMode(true);
            webViewAgendaEscolar.getSettings().setSupportZoom(true);
            webViewAgendaEscolar.getSettings().setBuiltInZoomControls(true);
            // A plain WebViewClient keeps link navigation inside this WebView instead of opening
            // an external browser.
            webViewAgendaEscolar.setWebViewClient(new WebViewClient());

            // Files the page starts downloading go to the system DownloadManager, which saves them
            // in the public Downloads folder and notifies on completion.
            webViewAgendaEscolar.setDownloadListener(new DownloadListener() {
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    String[] separated = url.split("/");
                    String myFile = separated[separated.length -1];
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, myFile);
                    DownloadManager dm = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                    Toast.makeText(getContext(), "Descargando archivo...", Toast.LENGTH_LONG).show();
                }

            });


            progressBar = (ProgressBar) view.findViewById(R.id.progressbar);

            webViewAgendaEscolar.setWebChromeClient(new WebChromeClient() {

                public void onReceivedTitle(WebView view, String title) {

                }

                // Each callback resets the bar to 0 and then adds the new percentage, so the bar
                // shows the current value instead of a running sum; at 100 it is hidden until the
                // next load.
                public void onProgressChanged(WebView view, int progress) {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                    // getActivity() is null once the fragment is detached, so the activity-level
                    // progress is skipped then.
                    if (getActivity() != null) getActivity().setProgress(progress * 1000);
                    progressBar.incrementProgressBy(progress);
                    if(progress == 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
        else
        {
            txtModInactivo.setVisibility(View.VISIBLE);
        }

        btnActAgenda=(FloatingActionButton)view.findViewById(R.id.btnActAgenda);
        btnActAgenda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Checked on each tap, so a module turned off since creation shows the notice
                // instead of reloading.
                if(modulos_colegio.estadoModulo("2"))
                {
                    webViewAgendaEscolar.loadUrl(url);
                }
                else
                {
                    txtModInactivo.setVisibility(View.VISIBLE);
                }
            }
        });

    }
}
