/*
 * Grid adapter over a list of file names. Each cell shows the name and the image decoded from that
 * name inside GaleriaFotos.ruta_fotos. The list reference is stored rather than copied, so changes
 * made by the owning activity appear after notifyDataSetChanged. The position also serves as the
 * item id.
 */
package com.renlario.appmobschoolcountry.Logica;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.appmobschoolcountry.R;

import java.io.File;
import java.util.ArrayList;

// Cuadrícula de las fotos de una actividad: la imagen y el nombre del archivo
public class GalleryAdapter extends BaseAdapter {

    private GaleriaFotos galeria;
    private ArrayList<String> imagenes;

    public GalleryAdapter(GaleriaFotos galeria, ArrayList<String> imagenes) {
        this.galeria = galeria;
        this.imagenes = imagenes;
    }

    @Override
    public int getCount() {
        return imagenes.size();
    }

    @Override
    public Object getItem(int position) {
        return imagenes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(galeria).inflate(R.layout.galeria_item, parent, false);

        String nombre = imagenes.get(position);
        ((TextView) convertView.findViewById(R.id.textView1)).setText(nombre);

        BitmapFactory.Options opciones = new BitmapFactory.Options();
        // inSampleSize 4 decodes at a quarter of the width and height; a 4000x3000 photo becomes
        // 1000x750, which is one sixteenth of the pixels.
        opciones.inSampleSize = 4;
        ((ImageView) convertView.findViewById(R.id.imgGaleria)).setImageBitmap(
                BitmapFactory.decodeFile(new File(galeria.ruta_fotos, nombre).getPath(), opciones));
        return convertView;
    }
}
