package com.obdavex.alina;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.obdavex.alina.Activity.Login;
import com.obdavex.alina.Activity.Main;
import com.obdavex.alina.Bd.Connection;

import java.util.Locale;

/**
 * Start screen: applies the chosen language, then opens Main for a logged-in user or Login, or
 * stays with a notice when there is no connection.
 */
public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs_idio = getSharedPreferences("MiIdioma", Context.MODE_PRIVATE);
        aplicar_idioma(prefs_idio.getString("ID_LANGUAGE", "1"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (!Connection.isOnline(this)) {
            findViewById(R.id.textView).setVisibility(View.VISIBLE);
            return;
        }

        SharedPreferences prefs = getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);
        Intent intent = new Intent(this, prefs.getInt("ID_USER", 0) > 0 ? Main.class : Login.class);
        startActivity(intent);
        finish();
    }

    /** "1" Spanish, "2" English, "3" German: the app's strings follow it from here on. */
    private void aplicar_idioma(String idioma) {
        Locale locale = "2".equals(idioma) ? Locale.ENGLISH : "3".equals(idioma) ? Locale.GERMAN : new Locale("es");
        for (Resources resources : new Resources[]{getApplicationContext().getResources(), getResources()}) {
            Configuration config = new Configuration(resources.getConfiguration());
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }
}
