/*
 * Calls an operation of a SOAP web service at a given host and returns its reply as a list of
 * strings. ws_sinc stores the operation name and up to two named parameters in fields, clears the
 * shared result list and starts an extraerdatos thread. That thread reads the fields back through
 * the getters, builds and sends the request, and passes the reply envelope to retornoDatosArray,
 * which appends values to the list. ws_sinc loops until the thread ends, so the caller gets the
 * filled list, or the single entry "-1" after a fault or a network or parse error.
 */
package com.renlario.appmobschoolcountry.Persistencia;

import android.annotation.SuppressLint;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("NewApi")
public class Sockets extends ActionBarActivity {

    //atrbutos
    private String funcionWs="";
    private String valor1="";
    private String valor2="";
    String nameVar="";
    String nameVar2="";
    private String ip="";
    /**
     * Result list shared by the caller and the worker thread; ws_sinc returns this same instance,
     * so a list from an earlier call is emptied by the next call unless setSalidaArray has
     * replaced it.
     */
    private ArrayList<String> salidaArray=null;

    //constructor
    public Sockets(String ip){
        this.ip=ip;
        this.salidaArray=new ArrayList<String>();
    }

    //metodos sets y gets
    public String getNameVar() {
        return nameVar;
    }
    public String getValor2() {
        return valor2;
    }
    public String getNameVar2() {
        return nameVar2;
    }
    public String getValor1() {
        return valor1;
    }
    public String getFuncionWs() {
        return funcionWs;
    }
    public String getIp() {
        return ip;
    }
    public ArrayList<String> getSalidaArray() {
        return salidaArray;
    }
    public void setSalidaArray(ArrayList<String> salidaArray) {
        this.salidaArray = salidaArray;
    }

    //metodo sicnronizado para envio de datos y retorno
    public ArrayList<String> ws_sinc(String funcionWs, String valor, String nameVar, String valor2, String nameVar2) {
        this.funcionWs=funcionWs;
        this.valor1=valor;this.valor2=valor2;this.nameVar=nameVar;this.nameVar2=nameVar2;
        // Cleared before the thread starts so only this call's values, or "-1", are returned.
        this.salidaArray.clear();
        Log.i("","1");
        //ws call
        Log.i("","2");
        extraerdatos nt=new extraerdatos();
        nt.start();
        Log.i("","9");
        // espera activa hasta que termine la llamada al servicio
        while (nt.isAlive()){}
        return this.getSalidaArray();
    }

    //metodo sincronizado para thread
    class extraerdatos extends Thread {
        //control de descarga
        @Override
        public void run()
        {
            Log.i("","3");
            // nombre del namespace
            String NAMESPACE ="http://tempuri.org/"; // ACA PONER EL NOMBRE DEL NAMESPACE

            //options SchoolCountry directorio
           String URL ="http://"+getIp()+"/SchoolWeb/WS_SchoolCountry.asmx";

            // nombre del metodo del servicio web
            String METHOD_NAME=getFuncionWs();

            // concatenar el metodo de llamada al namespace, segun otros
            String SOAP_ACTION = "http://tempuri.org/"+getFuncionWs();

            // objeto que contiene el metodo y la variable a llamar
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            // agregar las variables al metodo si es necesario
            //estas funciones reciben dos variables de entrada
            if(getFuncionWs().equalsIgnoreCase("wsingreso") || getFuncionWs().equalsIgnoreCase("recibpic") || getFuncionWs().equalsIgnoreCase("comentariossc") || getFuncionWs().equalsIgnoreCase("wstoken")
                    || getFuncionWs().equalsIgnoreCase("actcur") || getFuncionWs().equalsIgnoreCase("actscol") || getFuncionWs().equalsIgnoreCase("actcur") || getFuncionWs().equalsIgnoreCase("opcionesIngreso")
                    || getFuncionWs().equalsIgnoreCase("actcur") || getFuncionWs().equalsIgnoreCase("modulosHabilitados") || getFuncionWs().equalsIgnoreCase("actcur") || getFuncionWs().equalsIgnoreCase("consultarAcudientes"))
            {
                request.addProperty(getNameVar(),getValor1());
                request.addProperty(getNameVar2(),getValor2());
            }else request.addProperty(getNameVar(),getValor1());

            // se configura el sobre
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the request in the form an ASMX service expects.
            envelope.dotNet = true;

            //se envuelve la peticion
            envelope.setOutputSoapObject(request);
            try{
                HttpTransportSE transporte = new HttpTransportSE(URL);
                Log.i("HttpTransportSE",transporte.toString());
                transporte.call(SOAP_ACTION, envelope);
                Log.i("","5");
                // Only reached when call() returns without throwing; the envelope then holds
                // either a fault or the response body.
                retornoDatosArray(SOAP_ACTION, envelope);
            }catch (IOException e){
                System.out.println("Error de conx: ");
                Log.i("Error de "+getFuncionWs()+" -1",e.toString());
                getSalidaArray().add("-1");
                e.printStackTrace();
            }catch (XmlPullParserException e) {
                System.out.println("Error de conx2: ");
                getSalidaArray().add("-1");
                e.printStackTrace();
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("","8");
                }
            });
        }
    }

    //retorno de informacion
    public void retornoDatosArray(String SOAP_ACTION, SoapEnvelope envelope) {
        // A SOAP fault adds "-1" instead of any data, the same marker used for connection and
        // parse errors.
        if ( envelope.bodyIn instanceof SoapFault )
        {
            String str = ( (SoapFault) envelope.bodyIn ).faultstring;
            Log.i("",str);
            getSalidaArray().add("-1");
        }
        else
        {
            int count;
            SoapObject resultado = (SoapObject) envelope.bodyIn;
            // The first property of the response body is taken as the container of the returned
            // values.
            SoapObject resultado1 = (SoapObject) resultado.getProperty(0);
            count = resultado1.getPropertyCount(); // si se obtiene un objeto con varios datos
            Log.i("","0000-1 count: "+count);
            // Starts at index 1, so the container's first property is never copied; a count of 4
            // adds properties 1 to 3 as strings, and a count of 1 adds nothing.
            for (int i1=1;i1< count;i1++) {
                getSalidaArray().add(resultado1.getPropertyAsString(i1));
            }
        }
    }
}
