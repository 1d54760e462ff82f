/*
 * Wires the settings screen's four touch targets in onCreate. The back image closes the activity,
 * two rows each open a fixed PDF address in an outside viewer through abrir, and the exit row
 * deletes the stored user and restarts the app at Login. Each listener is set once and holds no
 * state of its own.
 */
package com.obdavex.alina.ActivityDetail;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.obdavex.alina.Activity.Login;
import com.obdavex.alina.R;

/**
 * Settings: the terms and the privacy notice, and logging out.
 */
public class Setting extends AppCompatActivity {

    private ImageView btnback;
    private LinearLayout lnterminos;
    private LinearLayout lnaviso;
    private LinearLayout lnsalir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        btnback = (ImageView) findViewById(R.id.btnback);
        lnterminos = (LinearLayout) findViewById(R.id.lnterminos);
        lnaviso = (LinearLayout) findViewById(R.id.lnaviso);
        lnsalir = (LinearLayout) findViewById(R.id.lnsalir);

        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // abrir builds a separate listener for each row, and each listener keeps its own address
        // as a captured final parameter.
        lnterminos.setOnClickListener(abrir("http://portal.example/sistema/aviso/terminos_condiciones.pdf"));
        lnaviso.setOnClickListener(abrir("http://portal.example/sistema/aviso/aviso_privacidad.pdf"));

        lnsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing ID_USER from the MiUsuario preferences is what logs the user out,
                // because Splash sends a user to Main only when that stored number is above 0.
                SharedPreferences prefs = getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);
                // commit() writes synchronously, so the key is already gone by the time Login
                // starts.
                prefs.edit().remove("ID_USER").commit();
                Intent intent = new Intent(Setting.this, Login.class);
                // NEW_TASK together with CLEAR_TASK drops every activity in the current task, so
                // pressing back from Login cannot return to the logged-out user's screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    /** Opens the page at that address outside the app, as Login's links do. */
    private View.OnClickListener abrir(final String url) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        };
    }
}
