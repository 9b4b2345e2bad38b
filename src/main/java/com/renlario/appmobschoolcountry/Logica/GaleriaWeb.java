/*
 * Loads the server's web page for one activity into a WebView, using the session address and the
 * id_actividad extra. A progress bar stays visible while the page loads.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.renlario.appmobschoolcountry.R;

// Detalles de una actividad: la página de la actividad en el servidor
public class GaleriaWeb extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galeria_web);
        setTitle("Detalles de la actividad");

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressbar);
        WebView webViewGaleria = (WebView) findViewById(R.id.webViewGaleria);
        webViewGaleria.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webViewGaleria.setWebViewClient(new WebViewClient());
        webViewGaleria.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // The bar is visible for every value below 100 and hidden only at exactly 100.
                progressBar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
            }
        });
        // For id_actividad 8 the path is /SchoolWeb/Galeria.aspx?id_actividad=8 on the session
        // server; a missing extra is concatenated as the text "null".
        webViewGaleria.loadUrl("http://" + PlantillaPrincipal.ip_ingreso + "/SchoolWeb/Galeria.aspx?id_actividad="
                + getIntent().getStringExtra("id_actividad"));
    }
}
