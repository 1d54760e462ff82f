/*
 * Hosts the home menu, where each tile opens one detail screen and a history icon opens
 * MedicalHistory with a URL loaded at startup. On creation it reads the user id that login saved
 * in "MiUsuario" and starts TaskAccessWeb to fetch that URL. If no push token is stored in
 * "MiToken", it requests a Firebase Messaging token and sends it with TaskToken. TaskToken stores
 * the token only when the server answers "200", so registration is tried again on each later
 * launch until that happens.
 */
package com.obdavex.alina.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.obdavex.alina.ActivityDetail.Appointments;
import com.obdavex.alina.ActivityDetail.Chat;
import com.obdavex.alina.ActivityDetail.DailyFollowUp;
import com.obdavex.alina.ActivityDetail.Diets;
import com.obdavex.alina.ActivityDetail.Documents;
import com.obdavex.alina.ActivityDetail.GeneralTracking;
import com.obdavex.alina.ActivityDetail.MedicalHistory;
import com.obdavex.alina.ActivityDetail.Profile;
import com.obdavex.alina.ActivityDetail.Setting;
import com.obdavex.alina.Bd.Connection;
import com.obdavex.alina.Class.Parameter;
import com.obdavex.alina.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Main extends AppCompatActivity {

    private LinearLayout lnperfil;
    private LinearLayout lnconsultas;
    private LinearLayout lndietas;
    private LinearLayout lncitas;
    private LinearLayout lnarchivos;
    private LinearLayout lnchat;
    private LinearLayout lnseguimiento;
    private LinearLayout lnconfiguracion;
    private ImageView btn_historial;
    /**
     * Token from the latest successful getToken call; TaskToken.onPostExecute reads it when saving
     * to "MiToken".
     */
    private String tokenFireBase = "";
    /**
     * Filled by TaskAccessWeb from "url_access". It stays "" until that request succeeds, and ""
     * is what btn_historial passes if tapped earlier or if the request fails.
     */
    private String UrlHistorial = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        lnperfil = (LinearLayout)findViewById(R.id.lnperfil);
        lnconsultas= (LinearLayout)findViewById(R.id.lnconsultas);
        lndietas= (LinearLayout)findViewById(R.id.lndietas);
        lncitas= (LinearLayout)findViewById(R.id.lncitas);
        lnarchivos= (LinearLayout)findViewById(R.id.lnarchivos);
        lnchat= (LinearLayout)findViewById(R.id.lnchat);
        lnseguimiento= (LinearLayout)findViewById(R.id.lnseguimiento);
        lnconfiguracion= (LinearLayout)findViewById(R.id.lnconfiguracion);

        btn_historial = (ImageView)findViewById(R.id.btn_historial);

        // UrlHistorial is read at click time, so the extra carries whatever has loaded so far.
        btn_historial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, MedicalHistory.class);
                intent.putExtra("url_history", UrlHistorial);
                startActivity(intent);
            }
        });

        // Each tile starts its screen on top of Main without finishing it, so Back returns to this
        // menu.
        lnperfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, Profile.class);
                startActivity(intent);
            }
        });

        lnconsultas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, GeneralTracking.class);
                startActivity(intent);
            }
        });

        lndietas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, Diets.class);
                startActivity(intent);
            }
        });

        lncitas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, Appointments.class);
                startActivity(intent);
            }
        });

        lnarchivos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, Documents.class);
                startActivity(intent);
            }
        });

        lnchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, Chat.class);
                startActivity(intent);
            }
        });

        lnseguimiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, DailyFollowUp.class);
                startActivity(intent);
            }
        });

        lnconfiguracion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, Setting.class);
                startActivity(intent);
            }
        });

        final SharedPreferences prefs_token = getSharedPreferences("MiToken", Context.MODE_PRIVATE);
        final SharedPreferences prefs = getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);

        // ID_USER defaults to 0 when nothing was saved, and "0" is still sent in that case.
        TaskAccessWeb AT = new TaskAccessWeb();
        AT.execute(String.valueOf(prefs.getInt("ID_USER", 0)));

        // Logs only whether a token is stored, never its value.
        Log.w("tokenus", prefs_token.getString("TOKEN", "").equals("") ? "no token stored" : "token stored");
        // Only register the push token with the server if none has been stored yet
        if(prefs_token.getString("TOKEN", "").equals(""))
        {
            // Firebase is initialised here before FirebaseMessaging.getInstance is used, and only
            // on this path.
            FirebaseApp.initializeApp(this);
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    // On failure nothing is saved, so the next onCreate asks for a token again.
                    if (!task.isSuccessful())
                    {
                        Log.w("", "getInstanceId failed", task.getException());
                        return;
                    }

                    // Without a positive user id the token is neither sent nor kept, and "MiToken"
                    // stays empty.
                    if(prefs.getInt("ID_USER",0)>0)
                    {
                        String token = task.getResult();
                        TaskToken TT = new TaskToken();
                        // The arguments are token then user id, matching strings[0] and strings[1]
                        // in TaskToken.
                        TT.execute(token, String.valueOf(prefs.getInt("ID_USER", 0)));
                        // The task listener and onPostExecute both run on the main thread, so this
                        // assignment is done before onPostExecute reads tokenFireBase, even though
                        // it follows execute.
                        tokenFireBase = token;
                        Log.w("tokens-firebase", "token received");
                    }
                }
            });
        }
    }

    /**
     * Loads the history URL for the current user; its return value is not used because
     * onPostExecute does nothing.
     */
    private class TaskAccessWeb extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings)
        {
            List<Parameter> parametros = new ArrayList<>();
            parametros.add(new Parameter("funcion", "getAccessWeb"));
            parametros.add(new Parameter("id_user", strings[0]));
            String dataService = Connection.queryPost(parametros, "controller_last.php");
            if(dataService!=null)
            {
                try
                {
                    JSONObject data = new JSONObject(dataService);
                    // A reply without "url_access" throws JSONException, leaving UrlHistorial
                    // unchanged and the result "-1".
                    UrlHistorial = data.getString("url_access");
                } catch (JSONException e) {
                    e.printStackTrace();
                    dataService = "-1";
                }
            }
            return dataService;
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Registers the push token with the server and returns its "state" string, null, or "-1" on a
     * parse failure.
     */
    private class TaskToken extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings)
        {
            List<Parameter> parametros = new ArrayList<>();
            parametros.add(new Parameter("funcion", "sendToken"));
            parametros.add(new Parameter("type_device", "2"));
            parametros.add(new Parameter("token", strings[0]));
            parametros.add(new Parameter("id_user", strings[1]));
            String dataService = Connection.queryPost(parametros, "controller_last.php");
            if(dataService!=null)
            {
                //Obtenemos el estado de la consulta de BD mediante el result
                try
                {
                    JSONObject result = new JSONObject(dataService);
                    dataService = result.getString("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                    dataService = "-1";
                }
            }
            return dataService;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Only "200" stores the token, which stops later launches from sending it again. "100"
            // shows a Toast, and any other result (null, "-1" or another state) leaves "MiToken"
            // empty, so the next onCreate retries.
            if("200".equals(result))
            {
                SharedPreferences prefs = getSharedPreferences("MiToken", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("TOKEN", tokenFireBase);
                editor.commit();
            }
            else if("100".equals(result))
            {
                Toast.makeText(getApplicationContext(), "\u00a1Token False!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
