/*
 * Shows the account-statement web page for the signed-in person when the school's sub-module "10"
 * is active, and on every view creation starts an app update check that ends in a session check
 * with the server. The update check needs read-storage permission and asks for it when missing; a
 * later grant runs comenzarActualizar again. Autoupdater fetches version data in the background
 * and then runs finishBackgroundDownload, which may offer an install and always calls
 * sincronizarHorarioBasico. That method sends a request through Sockets and, by the reply code,
 * ends the session, registers the push token again, or blocks access with a dialog. Identity and
 * server data come from static fields of PlantillaPrincipal.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.appmobschoolcountry.Persistencia.Autoupdater;
import com.renlario.appmobschoolcountry.Persistencia.Sockets;
import com.renlario.appmobschoolcountry.Persistencia.mybase;
import com.renlario.appmobschoolcountry.R;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

public class Cartera extends Fragment  {
    private static final int FILECHOOSER_RESULTCODE = 1;
    private WebView webViewCartera;
    private ProgressBar progressBar;
    private String url;
    private ValueCallback<Uri> mUploadMessage;
    private TextView txtModInactivo;
    private mybase md;
    /**
     * Static and shared by every instance of this fragment; reassigned from the singleton on each
     * view creation.
     */
    private static ListaModulos modulos_colegio;
    /**
     * Request code checked in onRequestPermissionsResult to recognise the storage request made by
     * this fragment.
     */
    private static final int SOLICITUD_PERMISO_ALMACENAMIENTO_LOG = 0;
    private FuncionesBasicas funcion;
    private Context context;
    /**
     * Replaced in comenzarActualizar; finishBackgroundDownload reads this field when it runs, so
     * it uses the Autoupdater that did the download.
     */
    private Autoupdater updater;
    SessionManagement session;
    //VARIABLE PARA CONEXIONES SOCKTES
    private Sockets sockets=null;

    public Cartera() {
    }
    //Se ejecuta cuando la descarga en segundo plano haya finalizado
    private Runnable finishBackgroundDownload = new Runnable() {
        @Override
        public void run() {

            // The dialog appears only when a newer version was found, but the sync below runs in
            // either case.
            if (updater.isNewVersionAvailable()) {
                String msj = "";
                msj = msj + "Version actual: " + updater.getCurrentVersionCode();
                msj = msj + "\nÚltima versión: " + updater.getLatestVersionCode();
                msj = msj + "\n¿Desea Actualizar?";

                AlertDialog.Builder dialog1 = new AlertDialog.Builder(context);
                dialog1.setTitle("Nueva actualización");
                dialog1.setMessage(msj);
                dialog1.setNegativeButton("Cancelar", null);
                dialog1.setPositiveButton("Aceptar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Accepting asks Autoupdater to install the new version; Cancelar
                                // just closes the dialog.
                                updater.InstallNewVersion(null);
                            }
                        });
                dialog1.show();
            }

            sincronizarHorarioBasico();
        }
    };
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.activity_cartera, container, false);
        return rootView;
    }
    @TargetApi(Build.VERSION_CODES.M)
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        super.onCreate(savedInstanceState);
        // Sockets, updater, session and helpers are created before the module check because the
        // update and sync flow started at the end needs them even when the page is not shown.
        sockets=new Sockets(PlantillaPrincipal.ip_ingreso);
        context=getContext();
        updater = new Autoupdater(context);
        session=new SessionManagement(context);
        funcion=new FuncionesBasicas();
        md= new mybase(this.getContext());
        txtModInactivo=(TextView)view.findViewById(R.id.txtModInactivo);
        modulos_colegio=ListaModulos.getSingletonInstance(PlantillaPrincipal.ip_ingreso,PlantillaPrincipal.id_colegio);
        if (modulos_colegio.estadoSubModulo("10")) {
            //Inicializa Componentes
            webViewCartera=(WebView)view.findViewById(R.id.webViewCartera);
            WebSettings webSettings = webViewCartera.getSettings();
            webSettings.setJavaScriptEnabled(true);
            //Carga la varibale url

            url = "http://" + PlantillaPrincipal.ip_ingreso + "/SchoolWeb/CartApp.aspx?estd=" + PlantillaPrincipal.id_persona + "&tu=" + PlantillaPrincipal.tipo_ingreso.toUpperCase() + "&col=" + PlantillaPrincipal.id_colegio;
            // The URL just built carries the person id, the upper-cased role letter and the school
            // id as estd, tu and col.
            webViewCartera.loadUrl(url);

            webViewCartera.setPadding(0, 0, 0, 0);
            webViewCartera.getSettings().setUseWideViewPort(true);
            webViewCartera.getSettings().setLoadWithOverviewMode(true);
            webViewCartera.getSettings().setSupportZoom(true);
            webViewCartera.getSettings().setBuiltInZoomControls(true);
            webViewCartera.setWebViewClient(new WebViewClient());

            // Page downloads go to the system DownloadManager, saved in public Downloads with a
            // completion notification.
            webViewCartera.setDownloadListener(new DownloadListener() {
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // The file name is the last "/" segment, e.g. ".../docs/estado.pdf" gives
                    // "estado.pdf"; a query string stays in the name.
                    String[] separated = url.split("/");
                    String myFile = separated[separated.length -1];
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, myFile);
                    DownloadManager dm = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                    Toast.makeText(getContext(), "Descargando archivo...", Toast.LENGTH_LONG).show();
                }

            });

            progressBar = (ProgressBar) view.findViewById(R.id.progressbar);

            webViewCartera.setWebChromeClient(new WebChromeClient() {

                public void onReceivedTitle(WebView view, String title) {

                }

                // The bar is reset and then raised by the new percentage, so it shows the current
                // value, and it is hidden at 100.
                public void onProgressChanged(WebView view, int progress) {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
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
        // Called whether or not the page is shown, so the update check and session sync run each
        // time this view is created.
        comenzarActualizar();
    }
    /**
     * Runs from finishBackgroundDownload after the update data has been fetched, and uses the
     * updater's current version code in its request.
     */
    private void sincronizarHorarioBasico()
    {

        String mensaje = "";
        //PROCEDE HACER EL QUERY
        ArrayList<String> resultado=new ArrayList<>();

        // Only role "m" builds a request: a query joined by "|" with person id, password,
        // upper-cased role, token id, school id and app version; any other role sends an empty
        // message to the same service.
        if(PlantillaPrincipal.tipo_ingreso.equals("m")){
            String sql="SELECT PROFESORES.ID_PROFESOR, HORARIOS.DIA, HORARIOS.HORA, MATERIAS.NOMBRE_MATERIA, CURSOS.NOMBRE_CURSO FROM (((PROFESORES INNER JOIN MATERIAS_CURSO ON PROFESORES.ID_PROFESOR = MATERIAS_CURSO.ID_PROFESOR) INNER JOIN HORARIOS ON MATERIAS_CURSO.ID_MATERIA_CURSO = HORARIOS.ID_MATERIA_CURSO) INNER JOIN MATERIAS ON MATERIAS_CURSO.ID_MATERIA = MATERIAS.ID_MATERIA) INNER JOIN CURSOS ON (PROFESORES.ID_PROFESOR = CURSOS.ID_PROFESOR) AND (MATERIAS_CURSO.ID_CURSO = CURSOS.ID_CURSO) WHERE (((PROFESORES.ID_PROFESOR)="+PlantillaPrincipal.id_persona+") AND ((HORARIOS.DIA)='LU'))";
            mensaje=sql+"|"+PlantillaPrincipal.id_persona+"|"+PlantillaPrincipal.contrasenia+"|"+ PlantillaPrincipal.tipo_ingreso.toUpperCase()
                    +"|" + PlantillaPrincipal.id_token+"|" + PlantillaPrincipal.id_colegio+"|" + updater.getCurrentVersionCode();
        }

        resultado = sockets.ws_sinc("wssqlshora",mensaje,"sqlsc","","");
        // Only the first reply element is read; an empty reply or "-1" leaves everything as it is.
        if (resultado.size() > 0) {
            if (!resultado.get(0).equals("-1")) {
                // For "|800" the token row is deleted on the server, and only if that returns
                // "|ok" is the local session ended.
                if (resultado.get(0).equals("|800")) {
                    String sql = "DELETE FROM REG_TKN WHERE indx = " + PlantillaPrincipal.id_token;
                    ArrayList<String> respuesta = sockets.ws_sinc("wssqlsexe", sql, "sqlsc", "", "");
                    if (respuesta.size() > 0) {
                        if (respuesta.get(0).equals("|ok")) {
                            session.logoutUser();
                        }
                    }
                }
                else if (resultado.get(0).equals("|801"))
                {
                    // For "|801" the push token is sent again and its new id stored.
                    enviarToken();
                }
                else if (resultado.get(0).equals("|802")) {
                    // For "|802" a dialog that back or an outside tap cannot close waits for
                    // Aceptar, which then runs the same token delete and logout as "|800".
                    android.app.AlertDialog.Builder dialogo1 = new android.app.AlertDialog.Builder(getContext());
                    dialogo1.setTitle("Importante");
                    dialogo1.setMessage("Acceso temporalmente fuera de servicio.");
                    dialogo1.setCancelable(false);
                    dialogo1.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogo1, int id) {
                            String sql = "DELETE FROM REG_TKN WHERE indx = " + PlantillaPrincipal.id_token;
                            ArrayList<String> resultado = sockets.ws_sinc("wssqlsexe", sql, "sqlsc", "", "");
                            if (resultado.size() > 0) {
                                if (resultado.get(0).equals("|ok")) {
                                    session.logoutUser();
                                }
                            }
                        }
                    });
                    dialogo1.show();
                }
            }
        }

    }
    /**
     * Starts the update download only with READ_EXTERNAL_STORAGE granted, otherwise asks for it. A
     * new Autoupdater is made each time, replacing the field that finishBackgroundDownload will
     * read.
     */
    private void comenzarActualizar(){
        if (ContextCompat.checkSelfPermission(getContext(), READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            context=getContext();
            updater = new Autoupdater(context);
            updater.DownloadData(finishBackgroundDownload);
        }
        else {
            solicitarPermisoAlmacenamiento();
        }
    }
    /**
     * Sends the current Firebase token with the user's credentials, joined by "..": guardian id
     * for role "a" or person id otherwise, then password, token, school id and current token id.
     */
    private void enviarToken()
    {
        String token = FirebaseInstanceId.getInstance().getToken();
        String mensaje="";
        if(PlantillaPrincipal.tipo_ingreso.equals("a"))
        {
            mensaje=PlantillaPrincipal.id_acudiente+".."+PlantillaPrincipal.contrasenia+".."+token+".."+PlantillaPrincipal.id_colegio+".."+PlantillaPrincipal.id_token;
        }
        else
        {
            mensaje=PlantillaPrincipal.id_persona+".."+PlantillaPrincipal.contrasenia+".."+token+".."+PlantillaPrincipal.id_colegio+".."+PlantillaPrincipal.id_token;
        }

        // The upper-cased role letter goes under tipousu and the joined text under usucontra.
        ArrayList<String> token_web=sockets.ws_sinc("wstoken",PlantillaPrincipal.tipo_ingreso.toUpperCase(),"tipousu",mensaje,"usucontra");
        if (token_web.size()>0) {
            // A numeric reply is the new token id and is stored in the session, in the static
            // PlantillaPrincipal field and in the local PERSONAS row; any other reply ends the
            // session, and an empty reply changes nothing.
            if(funcion.isNumeric(token_web.get(0).toString())) {
                session.actualizarCampo("token", token_web.get(0));
                PlantillaPrincipal.id_token=token_web.get(0);
                md.ejecuta_bd("UPDATE PERSONAS SET ID_TOKEN = '"+token_web.get(0)+"' WHERE ID_PERSONA = '"+PlantillaPrincipal.id_persona+"'");
            }
            else
            {
                session.logoutUser();
            }
        }
    }

    private void solicitarPermisoAlmacenamiento(){
        // When the system says a reason should be shown, the request waits for Permitir on a
        // Snackbar that stays until acted on; otherwise it is asked at once. Both use the
        // fragment's requestPermissions, so the answer reaches this fragment's
        // onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), READ_EXTERNAL_STORAGE)){
            Snackbar.make(getActivity().findViewById(R.id.main_content), "Sin el permiso lectura de disco no  se pueden cargar fotos.",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("Permitir", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermissions(new String[]{READ_EXTERNAL_STORAGE}, SOLICITUD_PERMISO_ALMACENAMIENTO_LOG);
                        }
                    })
                    .show();
        }
        else {
            requestPermissions(new String[]{READ_EXTERNAL_STORAGE}, SOLICITUD_PERMISO_ALMACENAMIENTO_LOG);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == SOLICITUD_PERMISO_ALMACENAMIENTO_LOG) {
            // Una solicitud interrumpida entrega arreglos vacíos
            if (permissions.length > 0 && permissions[0].equals(READ_EXTERNAL_STORAGE)) {
                // Only one granted result restarts the update flow; a denial shows a short
                // Snackbar and the update check waits until the view is created again.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Ha aceptado
                    comenzarActualizar();
                } else {
                    //No ha aceptado
                    Snackbar.make(getActivity().findViewById(R.id.main_content), "Sin el permiso, no puede ingresar a a las fotos.", Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }
}
