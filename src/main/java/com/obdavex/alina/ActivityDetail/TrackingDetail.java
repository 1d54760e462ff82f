/*
 * Shows one tracking record for the signed-in user: body measurements, a photo and a comment,
 * fetched from the server. onCreate binds the views and calls cargar_datos, which shows a loading
 * dialog and, when online, starts getInfoTask with the stored user id and the "id_tracking" intent
 * extra. The task posts the request off the UI thread and copies each JSON field into this
 * activity's string fields. onPostExecute then writes those fields into the text views. A watcher
 * thread cancels the task if it hasn't finished within 3.5 seconds and swaps the loading dialog
 * for the connection dialog.
 */
package com.obdavex.alina.ActivityDetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obdavex.alina.Bd.Connection;
import com.obdavex.alina.Class.CircleClass;
import com.obdavex.alina.Class.Parameter;
import com.obdavex.alina.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingDetail extends AppCompatActivity {

    private ImageView btnback, img_foto;
    private AlertDialog alertDialogCon, alertDialogConLoad;
    private Context mContext;

    private TextView txt_fecha, txt_estatura, txt_actividad, txt_complexion, txt_peso, txt_grasa, txt_musculo,
            txt_agua, txt_masa, txt_gvisceral, txt_metabolismo, txt_evaluacion, txt_edadmeta, txt_cintura,
            txt_cadera, txt_brazo, txt_muneca, txt_pantorrilla, txt_tobillo, txt_antebrazo, txt_pecho, txt_comentarios;

    /**
     * Each field starts empty and is written by doInBackground on the worker thread, then read by
     * onPostExecute on the UI thread. They are filled only when the server state is "200".
     */
    private String fecha = "", estatura = "", actividad = "", complexion = "", peso = "", grasa = "", musculo = "",
            agua = "", masa = "", gvisceral = "", metabolismo = "", evaluacion = "", edadmeta = "", cintura = "",
            cadera = "", brazo = "", muneca = "", pantorrilla = "", tobillo = "", antebrazo = "", pecho = "",
            comentarios = "", foto_seguimiento = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_detail);

        btnback = findViewById(R.id.btnback);
        img_foto = findViewById(R.id.img_foto);
        txt_fecha = findViewById(R.id.txt_fecha);
        txt_estatura = findViewById(R.id.txt_estatura);
        txt_actividad = findViewById(R.id.txt_actividad);
        txt_complexion = findViewById(R.id.txt_complexion);
        txt_peso = findViewById(R.id.txt_peso);
        txt_grasa = findViewById(R.id.txt_grasa);
        txt_musculo = findViewById(R.id.txt_musculo);
        txt_agua = findViewById(R.id.txt_agua);
        txt_masa = findViewById(R.id.txt_masa);
        txt_gvisceral = findViewById(R.id.txt_gvisceral);
        txt_metabolismo = findViewById(R.id.txt_metabolismo);
        txt_evaluacion = findViewById(R.id.txt_evaluacion);
        txt_edadmeta = findViewById(R.id.txt_edadmeta);
        txt_cintura = findViewById(R.id.txt_cintura);
        txt_cadera = findViewById(R.id.txt_cadera);
        txt_brazo = findViewById(R.id.txt_brazo);
        txt_muneca = findViewById(R.id.txt_muneca);
        txt_pantorrilla = findViewById(R.id.txt_pantorrilla);
        txt_tobillo = findViewById(R.id.txt_tobillo);
        txt_antebrazo = findViewById(R.id.txt_antebrazo);
        txt_pecho = findViewById(R.id.txt_pecho);
        txt_comentarios = findViewById(R.id.txt_comentarios);

        cargar_datos();

        // Closing the activity is the only navigation here; nothing is passed back to the caller.
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Builds two dialogs: alertDialogCon reports a connection failure and has its own close
     * button, and alertDialogConLoad is the loader. Only the loader is shown at first, and the
     * connection dialog replaces it on any failure path.
     */
    public void cargar_datos() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_connection, null);
        builder.setView(view);

        alertDialogCon = builder.create();

        // A transparent window background lets only the inflated layout draw, without the default
        // dialog frame.
        alertDialogCon.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView btnclose = view.findViewById(R.id.btnclose);

        AlertDialog.Builder builderConLoad = new AlertDialog.Builder(this);
        View vistaLoad = getLayoutInflater().inflate(R.layout.dialog_load, null);
        builderConLoad.setView(vistaLoad);

        alertDialogConLoad = builderConLoad.create();

        alertDialogConLoad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialogConLoad.show();

        btnclose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialogCon.dismiss();
            }
        });

        // When Connection.isOnline reports no connection, no request is made and the connection
        // dialog replaces the loader at once.
        if (Connection.isOnline(this)) {
            // Kept so the watcher thread below can reach runOnUiThread.
            mContext = this;
            final getInfoTask tsk = new getInfoTask();
            // The user id comes from the "MiUsuario" preferences and falls back to 0 when ID_USER
            // is absent. It is sent as a string, followed by the tracking id from the launching
            // intent.
            tsk.execute(String.valueOf(getSharedPreferences("MiUsuario", Context.MODE_PRIVATE).getInt("ID_USER", 0)),
                    getIntent().getStringExtra("id_tracking"));
            // Cancel the request and show the connection dialog if it takes too long
            Thread tst = new Thread() {
                @Override
                public void run() {
                    try {
                        // Blocks only this helper thread, for up to 3500 ms. If the task finishes
                        // in time, get returns and nothing else happens here, even for a non-200
                        // state, because onPostExecute handles that. A timeout, an exception
                        // inside the task or a cancellation lands in the catch.
                        tsk.get(3500, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so
                        // the dialogs must be switched from here.
                        tsk.cancel(true);
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The wait can outlast the activity, and showing a dialog on a
                                // destroyed activity can fail, so the switch is skipped.
                                if (isDestroyed()) return;
                                alertDialogCon.show();
                                alertDialogConLoad.dismiss();
                            }
                        });
                    }
                }
            };
            tst.start();
        } else {
            alertDialogCon.show();
            alertDialogConLoad.dismiss();
        }
    }

    /**
     * Takes the user id and tracking id as arguments, publishes no progress and returns the
     * server's state string, null on no response, or "-1" on a parse error.
     */
    private class getInfoTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {
            List<Parameter> postParam = new ArrayList<Parameter>();

            // The server picks its action from "funcion"; the three parameters are posted to
            // controller_last.php through Connection.queryPost.
            postParam.add(new Parameter("funcion", "getTracking"));
            postParam.add(new Parameter("id_user", args[0]));
            postParam.add(new Parameter("id_track", args[1]));

            String response = Connection.queryPost(postParam, "controller_last.php");

            // A null response is returned unchanged. Because "200".equals(null) is false,
            // onPostExecute shows the error toast.
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Any state other than "200" is returned as is and leaves the fields
                    // untouched. A missing key makes getString throw, which stops the copying
                    // partway through.
                    if (json.getString("state").equals("200")) {
                        JSONObject jsondata = json.getJSONObject("data");
                        fecha = jsondata.getJSONObject("info").getString("fecha");
                        estatura = jsondata.getJSONObject("info").getString("altura");
                        actividad = jsondata.getJSONObject("info").getString("actividad_fisica");
                        complexion = jsondata.getJSONObject("info").getString("complexion");
                        peso = jsondata.getJSONObject("info").getString("peso");
                        grasa = jsondata.getJSONObject("info").getString("p_grasa");
                        musculo = jsondata.getJSONObject("info").getString("p_musculo");
                        agua = jsondata.getJSONObject("info").getString("p_agua");
                        masa = jsondata.getJSONObject("info").getString("masa_osea");
                        gvisceral = jsondata.getJSONObject("info").getString("grasa_visceral");
                        metabolismo = jsondata.getJSONObject("info").getString("calorias");
                        evaluacion = jsondata.getJSONObject("info").getString("ev_fisica");
                        edadmeta = jsondata.getJSONObject("info").getString("edad_metabolica");
                        cintura = jsondata.getJSONObject("info").getString("cintura_perimetro");
                        cadera = jsondata.getJSONObject("info").getString("cadera_perimetro");
                        brazo = jsondata.getJSONObject("info").getString("brazo_relajado_perimetro");
                        muneca = jsondata.getJSONObject("info").getString("munieca_perimetro");
                        pantorrilla = jsondata.getJSONObject("info").getString("pantorrilla_perimetro");
                        tobillo = jsondata.getJSONObject("info").getString("tobillo_perimetro");
                        antebrazo = jsondata.getJSONObject("info").getString("antebrazo_perimetro");
                        pecho = jsondata.getJSONObject("info").getString("pecho_perimetro");
                        // On Android, getString returns the text "null" for a JSON null.
                        // onPostExecute checks for that value to decide between a placeholder and
                        // a URL.
                        foto_seguimiento = jsondata.getJSONObject("info").getString("img_track");
                        comentarios = jsondata.getJSONObject("info").getString("comment");
                    }
                    return json.getString("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                return response;
            }
            // Reached only after a JSONException, so a malformed reply is reported as "-1".
            return "-1";
        }

        @Override
        protected void onPostExecute(String state) {
            // The activity may have closed while the request ran, and its views and dialogs must
            // not be touched then.
            if (isDestroyed()) return;
            // Both dialogs are dismissed without checking which one is showing. Dismissing one
            // that isn't showing has no effect.
            alertDialogCon.dismiss();
            alertDialogConLoad.dismiss();
            // The constant goes first so that a null state compares as false instead of throwing.
            if ("200".equals(state)) {
                txt_fecha.setText(fecha);
                txt_estatura.setText(estatura);
                txt_actividad.setText(actividad);
                txt_complexion.setText(complexion);
                txt_peso.setText(peso);
                txt_grasa.setText(grasa);
                txt_musculo.setText(musculo);
                txt_agua.setText(agua);
                txt_masa.setText(masa);
                txt_gvisceral.setText(gvisceral);
                txt_metabolismo.setText(metabolismo);
                txt_evaluacion.setText(evaluacion);
                txt_edadmeta.setText(edadmeta);
                txt_cintura.setText(cintura);
                txt_cadera.setText(cadera);
                txt_brazo.setText(brazo);
                txt_muneca.setText(muneca);
                txt_pantorrilla.setText(pantorrilla);
                txt_tobillo.setText(tobillo);
                txt_antebrazo.setText(antebrazo);
                txt_pecho.setText(pecho);
                txt_comentarios.setText(comentarios);

                // A missing photo shows the bundled icon. Otherwise the URL is loaded and cropped
                // by CircleClass. skipMemoryCache means a photo replaced at the same URL is not
                // served from Picasso's memory cache, and fit sizes the image to the view.
                if (foto_seguimiento.equals("null")) {
                    Picasso.with(getApplicationContext()).load(R.drawable.icono_fotos).skipMemoryCache().fit().into(img_foto);
                } else {
                    Picasso.with(getApplicationContext()).load(foto_seguimiento)
                            .skipMemoryCache().fit().transform(new CircleClass()).into(img_foto);
                }
            } else {
                // This covers a non-200 state, a null response and the "-1" parse failure, so all
                // three give the same message.
                Toast.makeText(getApplicationContext(), "¡No se puede obtener datos!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
