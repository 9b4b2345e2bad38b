/*
 * Fragment that shows the student's grades page from the school server inside a WebView. The URL
 * is built from PlantillaPrincipal's server address, the person id and the upper-cased login type.
 * It is kept in the url field so the floating home button can load it again. Files the page offers
 * for download are passed to the system DownloadManager and saved in the public Downloads folder,
 * and a toast confirms this. A WebChromeClient drives the progress bar and hides it when loading
 * reaches 100.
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
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renlario.appmobschoolcountry.R;

public class NotasEstudiante extends Fragment{
    private static final int FILECHOOSER_RESULTCODE = 1;
    private FloatingActionButton btnHomeWeb;
    private ProgressBar progressBar;
    private ValueCallback<Uri> mUploadMessage;
    WebView webViewNotasEst;
    String url;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_notas_estudiante, container, false);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        super.onCreate(savedInstanceState);
        webViewNotasEst = (WebView) view.findViewById(R.id.webViewNotasEst);
        WebSettings webSettings = webViewNotasEst.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Every value in the query string comes from PlantillaPrincipal's static fields, so they
        // must be filled in before this fragment is shown.
        url = "http://" + PlantillaPrincipal.ip_ingreso + "/SchoolWeb/Asignaturas_estudiante.aspx?mdo=800&an=2017&us=" + PlantillaPrincipal.id_persona + "&vis=" + PlantillaPrincipal.tipo_ingreso.toUpperCase();
        webViewNotasEst.loadUrl(url);
        webViewNotasEst.setPadding(0, 0, 0, 0);
        // A wide viewport with overview mode fits the page to the screen width when it first
        // loads, and zoom with the built-in controls lets the user enlarge it.
        webViewNotasEst.getSettings().setUseWideViewPort(true);
        webViewNotasEst.getSettings().setLoadWithOverviewMode(true);
        webViewNotasEst.getSettings().setSupportZoom(true) ;
        // - Soporte de zoom
        webViewNotasEst.getSettings().setBuiltInZoomControls(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of opening an
        // external browser.
        webViewNotasEst.setWebViewClient(new WebViewClient());
        // Para cargar los archivos...
        webViewNotasEst.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));               request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //Notify client once download is completed!

                // The file name is everything after the last "/", so any query string becomes part
                // of the name. For example, a URL ending in /docs/boletin.pdf is saved as
                // boletin.pdf.
                final String[] separated = url.split("/");
                String myFile = separated[separated.length-1];
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, myFile);
                // getContext supplies the system service, so the fragment must still be attached
                // when a download starts.
                DownloadManager dm = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                dm.enqueue(request);
                Toast.makeText(getContext(), "Descargando archivo...", Toast.LENGTH_LONG).show();
            }

        });

        // Barra de progreso...
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        // Esa clase hereda de WebChromeClient y nos permite responder a distintos eventos como cambio de progreso de descarga, handling de dialogs JS, favicons, título de un documento HTML, acceso a la WebView desde fuera, etc.
        webViewNotasEst.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            public void onProgressChanged(WebView view, int progress) {
                // The bar is reset to 0 and then increased by the new value, so it shows the
                // current percentage instead of adding up across callbacks. For example, if
                // progress is 40, the bar shows 40.
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                // The activity-level progress is skipped when the fragment has no activity.
                if (getActivity() != null) getActivity().setProgress(progress * 1000);
                progressBar.incrementProgressBy(progress);
                if(progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        btnHomeWeb = (FloatingActionButton) view.findViewById(R.id.btnHomeWeb);
        btnHomeWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the starting grades URL, whatever page the user has navigated to.
                webViewNotasEst.loadUrl(url);
            }
        });
    }
}
