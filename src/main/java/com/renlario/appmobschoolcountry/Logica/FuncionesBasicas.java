package com.renlario.appmobschoolcountry.Logica;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class FuncionesBasicas {

    public String obtenerFechaActual(){
        /*Obtener la fecha actual*/
        Calendar calendario = new GregorianCalendar(TimeZone.getTimeZone("GMT-5"));
        int cyear;
        int cmes;
        int cdia;
        /*Longitud del mes y día para evaluar si se debe agregar un cero*/
        /*Se clonan separan los valores de dia, mes y año */
        cdia = calendario.get(Calendar.DAY_OF_MONTH);
        /*Se le suman 1 debido a que la libreria java tiene corrimiento a los numeros*/
        cmes = calendario.get(Calendar.MONTH) + 1;
        cyear= calendario.get(Calendar.YEAR);
        String nuevo_mes, nuevo_dia, fecha;
        /**
         * Validacion de los mes para saber si agregar un dijito (0) antes de del numero encontrado
         * */
        if(String.valueOf(cmes).length() == 1)
            nuevo_mes = "0"+cmes;
        else
            nuevo_mes = ""+cmes;
         /**
         * Validacion de los dia para saber si agregar un dijito (0) antes de del numero encontrado
         * */
        if(String.valueOf(cdia).length() == 1)
            nuevo_dia = "0"+cdia;
        else
            nuevo_dia = ""+cdia;

        /*Asiganción de la fecha con sus respectivos separados*/
        fecha =nuevo_dia+"/"+nuevo_mes+"/"+cyear;

        return fecha;
    }

    public String obtenerFechaActualRayas(){
        /*Obtener la fecha actual*/
        Calendar calendario = new GregorianCalendar(TimeZone.getTimeZone("GMT-5"));
        int cyear;
        int cmes;
        int cdia;
        /*Longitud del mes y día para evaluar si se debe agregar un cero*/
        /*Se clonan separan los valores de dia, mes y año */
        cdia = calendario.get(Calendar.DAY_OF_MONTH);
        /*Se le suman 1 debido a que la libreria java tiene corrimiento a los numeros*/
        cmes = calendario.get(Calendar.MONTH) + 1;
        cyear= calendario.get(Calendar.YEAR);
        String nuevo_mes, nuevo_dia, fecha;
        /**
         * Validacion de los mes para saber si agregar un dijito (0) antes de del numero encontrado
         * */
        if(String.valueOf(cmes).length() == 1)
            nuevo_mes = "0"+cmes;
        else
            nuevo_mes = ""+cmes;
        /**
         * Validacion de los dia para saber si agregar un dijito (0) antes de del numero encontrado
         * */
        if(String.valueOf(cdia).length() == 1)
            nuevo_dia = "0"+cdia;
        else
            nuevo_dia = ""+cdia;

        /*Asiganción de la fecha con sus respectivos separados*/
        fecha =cyear+"-"+nuevo_mes+"-"+nuevo_dia;

        return fecha;
    }

    public String anioActual(){
        int cyear;
        /*Obtener la fecha actual*/
        Calendar calendario = new GregorianCalendar(TimeZone.getTimeZone("GMT-5"));
        cyear= calendario.get(Calendar.YEAR);
        return ""+cyear;
    }

    public String EncryptStr(String S, String P)
    {
        int C1;
        int C2;
        int i;
        String r;
        r= "";
        if (P.length() >0)
        {
            for (i = 1; i<=S.length(); i++)
            {
                C1 = S.charAt(i-1);
                {
                    if (i>P.length())
                    {
                        C2 = P.charAt(i%P.length());
                    }
                    else
                    {
                        C2 = P.charAt(i-1);
                    }
                }
                C1 = C1+C2+64;
                if (C1>255)
                {
                    C1 = C1-256;
                }
                r = r+(char)C1;
            }
        }
        else
        {
            r = S;
        }
        return r;
    }

    public String convertirFecha(String f){
        String fecha = f.substring(3,5) + "/" + f.substring(0,2) + "/" + f.substring(6,10);
        return fecha;
    }

    @SuppressLint("SimpleDateFormat")
    public String getCode(){
        //OBTENEMOS LA HORA DEL SISTEMA
        SimpleDateFormat dateFormat = new SimpleDateFormat("HHmmss");
        return dateFormat.format(new Date());
    }

    public boolean isNumeric(String cadena){
        boolean resultado;
        try {
            Integer.parseInt(cadena);
            resultado = true;
        } catch (NumberFormatException excepcion) {
            resultado = false;
        }
        return resultado;
    }

    public int compararFechas(String fecha1, String fecha2) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = sdf.parse(fecha1);
        Date date2 = sdf.parse(fecha2);
       return date1.compareTo(date2);
    }

}
