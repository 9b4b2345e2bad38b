package com.renlario.appmobschoolcountry.Logica;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renlario.appmobschoolcountry.Persistencia.mybase;
import com.renlario.appmobschoolcountry.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class GaleriaFotos extends AppCompatActivity{

    //Conexion bd
    private mybase md;
    //Actividades
    private ArrayList<String> actividades;
    //grid para mostrar la foto
    private GridView grImagenes;
    //funciones básicas
    private FuncionesBasicas funciones;
    //Ruta fotos
    String ruta_fotos ;
    //ArrayList lista de imagenes
    private ArrayList<String> imagenesCargar;
    //adaptador multi tipo
    private GalleryAdapter adaptadorImagenes;
    //Variables actividad
    public static String id_actividad, nom_actividad,fecha_actividad;
    //SwipeRefreshLayout
    private SwipeRefreshLayout swipeRefreshLayout;
    //Arrayadapter
    private ArrayAdapter<String> miAdaptador;
    //Nuevo nombre da la foto
    private String fileNuevo;
    //Boton para tomar la foto
    private FloatingActionButton btn_fab_tom_foto;
    //Obejto archivo
    private File file;
    //Version del SDK
    private String release;
    private int sdkVersion;
    //Fecha de la actividad seleccionada
    private TextView txtFechaActiFotoR;
    //Spinner para seleccionar la actividad
    Spinner spActividadFotos;

    //Codigo de solicitud de permisos
    private static final int SOLICITUD_PERMISO_ALMACENAMIENTO_LOG = 0;


    public GaleriaFotos() {
    }

    //crear la aplicacion
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galeria_fotos);
        /*Titulo pantalla*/
        setTitle("Fotos tomadas");

        Bundle extra = getIntent().getExtras();
        //Obtenemos los valores pasados de la actividad anterior;
        id_actividad = extra.getString("id_actividad");
        nom_actividad = extra.getString("nom_actividad");
        fecha_actividad = extra.getString("fecha_actividad");

        //Instanciamos las clases
        actividades = new ArrayList<>();
        //Clase que permite manejar los datos consultados de la base de datos.
        md = new mybase(this);
        //clase para hacer funciones basicas
        funciones = new FuncionesBasicas();
        //Arraylist para cargar las ruta de las imagenes para que pruebe el adaptador.
        imagenesCargar = new ArrayList<>();

        //Se captura la version SDK
        release = Build.VERSION.RELEASE;
        //Version del SDK
        sdkVersion = Build.VERSION.SDK_INT;

        //Spinner item actividades
        spActividadFotos = (Spinner)findViewById(R.id.spActividadFotos);
        spActividadFotos.setEmptyView(findViewById(R.id.emptyListActPerso));
        miAdaptador = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,actividades);
        spActividadFotos.setAdapter(miAdaptador);
        spActividadFotos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cargarImagenes(position,spActividadFotos.getItemAtPosition(position).toString());
                spActividadFotos.setEnabled(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        //Fecha actividad
        txtFechaActiFotoR = (TextView)findViewById(R.id.txtFechaActiFotoR);

        //Gridview con los items de las imagenes en memoria.
        grImagenes = (GridView)findViewById(R.id.grImagenes);
        grImagenes.setEmptyView(findViewById(R.id.emptygridImage));
        Boolean bigScreen = ((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        //Verificamos si el dispositivo tiene disposicion horizontal o vertical del dispositivo
        if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
            if(bigScreen){
                grImagenes.setNumColumns(4);
            }else{
                grImagenes.setNumColumns(3);
            }
        }else{
            if(bigScreen){
                grImagenes.setNumColumns(3);
            }else{
                grImagenes.setNumColumns(2);
            }
        }

        adaptadorImagenes = new GalleryAdapter(this,imagenesCargar);
        grImagenes.setAdapter(adaptadorImagenes);

        //Listener para verificar si se hizo clic en el item
        grImagenes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] actividad = spActividadFotos.getSelectedItem().toString().split("\\.\\.");
                final Intent it = new Intent(GaleriaFotos.this,EvidenciasActividad.class);
                it.putExtra("id_actividad", actividad[0]);
                it.putExtra("nom_actividad", actividad[1]);
                it.putExtra("directorio", ruta_fotos);
                if(sdkVersion > Build.VERSION_CODES.JELLY_BEAN)
                    it.putExtra("foto",ruta_fotos+((TextView) view.findViewById(R.id.textView1)).getText());
                else
                    it.putExtra("foto", ruta_fotos + "/" + ((TextView) view.findViewById(R.id.textView1)).getText());
                it.putExtra("accion", "e");
                it.putExtra("curso", "1a");
                startActivityForResult(it,0);
            }
        });

        //Listener para eliminar una Foto
        grImagenes.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                //Muestra un mensaje preguntando si desea eliminar el archivo.
                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(GaleriaFotos.this);
                dialogo1.setTitle("Importante");
                dialogo1.setMessage("¿Desea eliminar la foto?");
                dialogo1.setCancelable(false);
                dialogo1.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogo1, int id) {
                        try{
                            String separador = sdkVersion > Build.VERSION_CODES.JELLY_BEAN ? "" : "/";
                            File fichero = new File(ruta_fotos + separador + ((TextView) view.findViewById(R.id.textView1)).getText());
                            if (!fichero.delete()) {
                                Mensages.mostarMensajeGnrl(GaleriaFotos.this,"Importante","No se puede eliminar la foto.");
                            }else{
                                cargarImagenes(spActividadFotos.getSelectedItemPosition(),
                                        spActividadFotos.getItemAtPosition(spActividadFotos.getSelectedItemPosition()).toString());
                            }
                        }catch (Exception e){
                            Mensages.mostarMensajeGnrl(GaleriaFotos.this,"Error al borrar foto",e.toString());
                        }
                    }
                });
                dialogo1.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogo1, int id) {
                    }
                });
                dialogo1.show();
                return true;
            }
        });

        //Control de movimiento para refrescar la lista de fotos
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh,R.color.refresh1,R.color.refresh2);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                if(spActividadFotos.getCount()>0){
                    cargarImagenes(spActividadFotos.getSelectedItemPosition(),spActividadFotos.getItemAtPosition(spActividadFotos.getSelectedItemPosition()).toString());
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        //Boton para tomar la foto
        btn_fab_tom_foto = (FloatingActionButton)findViewById(R.id.btn_fab_tom_foto);
        btn_fab_tom_foto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(ContextCompat.checkSelfPermission(GaleriaFotos.this,Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED){
                    abrirTomarFoto();
                }else{
                    solicitarPermisoAlmacenamiento("camara");
                }
            }
        });

        //Cargamos las actividades a mostrar en el actividadedpinner
        cargarActividades();
        //Seleccionar actividad que previamente se selecciono
        seleccionarActividad();
    }

    @Override
    public boolean onSupportNavigateUp() {
        //Cerrar la activity
        Intent resultIntent = new Intent();
        resultIntent.putExtra("actividad","galeria_fotos");
        setResult(Activity.RESULT_OK, resultIntent);
        onBackPressed();
        return false;
    }

    private void abrirTomarFoto(){
        //Se verifica la versión de SDK para construir la ruta de las fotos.
        if(sdkVersion > Build.VERSION_CODES.JELLY_BEAN) {
            ruta_fotos = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM)+"/actividad_"+id_actividad+"/";
        }else{
            ruta_fotos = Environment.getExternalStorageDirectory() + "/actividad_" + id_actividad;
        }
        //Se asiganda al objeto File la ruta de la foto.
        file = new File(ruta_fotos);
        //Se intenan crear los directorios que sean necesarios para guardar los documentos.
        boolean isCreada = file.mkdirs();
        Log.v("ESCRIBIR: ", "" +file.canWrite());
        Log.v("EXISTE: ", "" +file.exists());

        if (!isCreada) {
            Log.d("CREACION ARCHIVO", "FALLIDA");
        } else {
            Log.d("CREACION ARCHIVO", "CORRECTA");
        }

        //Se verifica que los valores contenidos en lo capturmos para id_acitividad y nom_actividad, y nueva ruta este diferentes a vacios.
        if(!ruta_fotos.equals("") && !id_actividad.equals("") && !nom_actividad.equals("")) {
            //Se construye el nombre con el cual guardaremos la imagen.
            fileNuevo =  id_actividad+"_"+ funciones.getCode() + ".jpg";
            String file;
            if(sdkVersion > Build.VERSION_CODES.JELLY_BEAN) {
                file = ruta_fotos+fileNuevo;
            }else{
                file = ruta_fotos + "/" + fileNuevo;
            }
            //Instanciamos un objeto File como archivo
            File mi_foto = new File(file);
            //Se intenta crear el archivo de imagen.
            try {
                mi_foto.createNewFile();
            } catch (IOException e) {
                Mensages.mostarMensajeGnrl(GaleriaFotos.this,"Error al cargar evidencias",e.toString());
                return;
            }
            //Se compara el SDK, para hacer como se guarda la imagen.
            Uri uri;
            if(sdkVersion > Build.VERSION_CODES.JELLY_BEAN) {
                uri = FileProvider.getUriForFile(GaleriaFotos.this,
                        getPackageName() + ".provider", mi_foto);
            }else{
                uri = Uri.fromFile(mi_foto);
            }
            //Instanciamos una intencion para abrir le programa de la camara
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //le pasamos el objeto mi_foto para la foto se capture con sus respectivos datos.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
            startActivityForResult(cameraIntent,0);
        }
    }

    //Solicitamos el permiso para una accion especifica
    void solicitarPermisoAlmacenamiento(String opcion){

        if(opcion.equals("camara")) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(GaleriaFotos.this, Manifest.permission.CAMERA)) {
                Snackbar.make(findViewById(R.id.RelativeGaleria), "Sin el permiso de camara no se puede tomar fotos.", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Permitir", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat.requestPermissions(GaleriaFotos.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        SOLICITUD_PERMISO_ALMACENAMIENTO_LOG);
                            }
                        })
                        .show();
            } else {
                ActivityCompat.requestPermissions(GaleriaFotos.this,
                        new String[]{Manifest.permission.CAMERA},
                        SOLICITUD_PERMISO_ALMACENAMIENTO_LOG);
            }
        }
    }

    //Resultado de la solicitud de permisos
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == SOLICITUD_PERMISO_ALMACENAMIENTO_LOG) {
            // Se requiere el permiso CAMERA.
            if (permissions.length == 0 || !permissions[0].equals(Manifest.permission.CAMERA)) {
                // Se ha recibido una respuesta vacía (solicitud interrumpida) o ajena al permiso. No la trato.
                return;
            } else if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Permiso denegado. Se muestra un mensaje de aviso.
                Snackbar.make(findViewById(R.id.main_content),
                        "Sin el permiso, no puedo realizar la" + "acción", Snackbar.LENGTH_SHORT)
                        .show();
            }
        }
    }

    //Esperar la respuesta de la activity camara
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Si existe la foto y la operacion fue correcta
        if (requestCode == 0 && resultCode==RESULT_OK){
            if(data==null){
                Intent it = new Intent(GaleriaFotos.this,EvidenciasActividad.class);
                it.putExtra("directorio", ruta_fotos);
                if(sdkVersion > Build.VERSION_CODES.JELLY_BEAN)
                    it.putExtra("foto", ruta_fotos +fileNuevo);
                else
                   it.putExtra("foto", ruta_fotos+"/"+fileNuevo);
                it.putExtra("accion", "n");
                it.putExtra("id_actividad", id_actividad);
                it.putExtra("nom_actividad", nom_actividad);
                startActivityForResult(it,0);
            }else{
                if(data.getExtras()==null){
                    Intent it = new Intent(GaleriaFotos.this,EvidenciasActividad.class);
                    it.putExtra("directorio", ruta_fotos);
                    if(sdkVersion > Build.VERSION_CODES.JELLY_BEAN)
                        it.putExtra("foto", ruta_fotos +fileNuevo);
                    else
                        it.putExtra("foto", ruta_fotos+"/"+fileNuevo);
                    it.putExtra("accion", "n");
                    it.putExtra("id_actividad", id_actividad);
                    it.putExtra("nom_actividad", nom_actividad);
                    startActivityForResult(it,0);
                }else{
                    if(spActividadFotos.getCount()>0){
                        cargarImagenes(spActividadFotos.getSelectedItemPosition(),
                                spActividadFotos.getItemAtPosition(spActividadFotos.getSelectedItemPosition()).toString());
                    }
                }
            }
        }else{
            //Recargar la lista de fotos
            if(requestCode== 0 && resultCode==RESULT_CANCELED){
                //Borrar o editar una foto, verificamos si hay una actividad seleccionada
                if(spActividadFotos.getCount()>0){
                    //Recargamos todas las fotos que se encuentre en la ruta de fotos.
                    cargarImagenes(spActividadFotos.getSelectedItemPosition(),
                            spActividadFotos.getItemAtPosition(spActividadFotos.getSelectedItemPosition()).toString());
                }
            }
        }
    }

    public void seleccionarActividad(){
        try {
            for (int i = 0; i< actividades.size(); i++){
                if(actividades.get(i).equals(id_actividad+".."+nom_actividad+".."+fecha_actividad)){
                    spActividadFotos.setSelection(i);
                    i = actividades.size();
                }
            }
        }catch (Exception e){
            Mensages.mostarMensajeGnrl(GaleriaFotos.this,"Error al seleccionar actividades",e.toString());
        }
    }

    //Cargar las actividades existentes
    public void cargarActividades(){
        try{
            //Capturamos las actividades creadas
            String[] act = md.leergnrl("SELECT ID_ACTIVIDAD_COL, NOMBRE_ACTIVIDAD_COL, FECHA_ACT_COL FROM ACTIVIDADES_COLEGIO WHERE ID_COL = "+PlantillaPrincipal.id_colegio);

            //Si hay actividades
            if(act.length > 0) {
                if(actividades.size() >0)
                    actividades.clear();
                for (int i = 0; i < act.length; i++) {
                    actividades.add(act[i]);
                }
                miAdaptador.notifyDataSetChanged();
                spActividadFotos.setSelection(0);
            }
        }catch (Exception e){
            Mensages.mostarMensajeGnrl(GaleriaFotos.this,"Error al cargar actividades",e.toString());
        }
    }

    public void cargarImagenes(int posicion, String act){
        String[] item = act.split("\\.\\.");
        //Cargar fecha actividad
        txtFechaActiFotoR.setText(item[2]);
        //Verificar la versión de SDK para asignar la ruta de la carpeta
        if(sdkVersion > Build.VERSION_CODES.JELLY_BEAN) {
            ruta_fotos = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM)+"/actividad_"+item[0]+"/";
        }else{
            ruta_fotos = Environment.getExternalStorageDirectory() + "/actividad_" + item[0];
        }

        //Capturar las imagenes según la ruta
        try{
            //Verificamos si hay fotos cargadas previamente en el Arraylist
            if (imagenesCargar.size() >0)
            {
                imagenesCargar.clear();
            }
            //Verificamos si existe la ruta.
            File f = new File(ruta_fotos);
            if(f.exists()){
                //Captura los archivos contenidos en la ruta
                File[] files = f.listFiles();
                for (int i = 0; i < files.length; i++)
                {
                    File file = files[i];
                    //Verificamos si el arhivo del os que se capturaron tiene datos.
                    if(file.length() > 0) {
                        imagenesCargar.add(file.getName());
                    }else{
                        file.delete();
                    }
                }
                adaptadorImagenes.notifyDataSetChanged();
            }else{
                adaptadorImagenes.notifyDataSetChanged();
            }
        }catch (Exception e){
            Mensages.mostarMensajeGnrl(GaleriaFotos.this,"Error al cargar imágenes",e.toString());
        }
    }

}
