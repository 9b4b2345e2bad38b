package com.renlario.appmobschoolcountry.Logica;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.renlario.appmobschoolcountry.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends AppCompatActivity {
    /** Pantalla de la imagen 3 segundos */
    private static final long SPLASH_SCREEN_DELAY = 3000;
    private Timer timer;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);

        /* Nueva tarea para lanzar */
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                /* Creamos un Intent que será lanzado despues*/
                Intent mainIntent = new Intent().setClass(
                        SplashScreenActivity.this, IngresoGnrl.class);
                mainIntent.putExtras(getIntent());
                startActivity(mainIntent);

                /* Destruimos el activity */
                finish();
            }
        };

        /* Lanzamos despues de 3 segundos */
        timer = new Timer();
        timer.schedule(task, SPLASH_SCREEN_DELAY);
    }

    /* Si el usuario sale antes, no se lanza la pantalla de ingreso */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }
}
