/*
 * Requests a password-recovery email for the address typed by the user. Pressing the button checks
 * that the field is not empty, shows a loading dialog and, if the device is online, runs
 * RecuperarTask while a helper thread waits up to 3500 ms before cancelling it and showing the
 * connection dialog. A "200" state from the server shows a confirmation toast and closes the
 * screen; any other outcome keeps the user on the form.
 */
package com.obdavex.alina.ActivityDetail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.obdavex.alina.Bd.Connection;
import com.obdavex.alina.Class.Parameter;
import com.obdavex.alina.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity {

    private ImageView btnback;
    private EditText txtmail;
    private Button btnrecuperar;

    private AlertDialog alertDialogCon;
    private AlertDialog alertDialogConLoad;

    /**
     * Set only on the online path, just before the watchdog thread that casts it to Activity.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        btnback = findViewById(R.id.btnback);
        txtmail = findViewById(R.id.txtmail);
        btnrecuperar = findViewById(R.id.btnrecuperar);

        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnrecuperar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only emptiness is checked; the address format is left to the server.
                if(txtmail.getText().toString().isEmpty()){
                    Toast.makeText(getApplicationContext(), "¡Favor de colocar un mail válido!", Toast.LENGTH_SHORT).show();
                }else{
                    recuperar_password();
                }

            }
        });
    }

    /**
     * Creates fresh loading and connection dialogs on every press, so the fields always refer to
     * the latest attempt.
     */
    public void recuperar_password(){
        AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPassword.this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_connection, null);
        builder.setView(dialogView);
        alertDialogCon = builder.create();
        alertDialogCon.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final ImageView btnclose = dialogView.findViewById(R.id.btnclose);

        AlertDialog.Builder builder1 = new AlertDialog.Builder(ForgotPassword.this);
        View dialogView2 = getLayoutInflater().inflate(R.layout.dialog_load, null);
        builder1.setView(dialogView2);
        alertDialogConLoad = builder1.create();
        alertDialogConLoad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialogConLoad.show();

        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the error dialog leaves the user on the form to press the button again.
                alertDialogCon.dismiss();
            }
        });

        if(Connection.isOnline(ForgotPassword.this)){
            mContext = this;

            final RecuperarTask tsk = new RecuperarTask();
            // The email is read once here on the UI thread and passed as the task's only
            // parameter.
            tsk.execute(txtmail.getText().toString());

            // Cancel the request and show the connection dialog if it takes too long
            new Thread() {
                public void run() {
                    try {
                        // Any exception, whether the 3500 ms timeout, a cancellation or a failure
                        // inside the task, leads to the cancel below.
                        tsk.get(3500, TimeUnit.MILLISECONDS);
                    }
                    catch (Exception e) {
                        // A cancelled AsyncTask skips onPostExecute, so neither toast appears
                        // after a timeout.
                        tsk.cancel(true);
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                // Skips the dialogs when the activity was destroyed while waiting.
                                if (isDestroyed()) return;
                                alertDialogCon.show();
                                alertDialogConLoad.dismiss();
                            }
                        });
                    }
                }
            }.start();
        }else{
            // With no network the request is never sent; the loading dialog is replaced by the
            // connection dialog at once.
            alertDialogCon.show();
            alertDialogConLoad.dismiss();
        }
    }

    /**
     * Sends the "recoverAccount" call with the email and returns the server's "state" value as a
     * string.
     */
    private class RecuperarTask extends AsyncTask<String, String, String> {

        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            List<Parameter> listaDatos = new ArrayList<>();
            listaDatos.add(new Parameter("funcion", "recoverAccount"));
            listaDatos.add(new Parameter("email", params[0]));

            String resultJson = Connection.queryPost(listaDatos, "controller_last.php");

            String result = resultJson;

            if(resultJson != null) {
                try {
                    JSONObject respuestaJSON = new JSONObject(resultJson);

                    result = respuestaJSON.getString("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON or has no "state" returns "-1".
                    result = "-1";
                }
            }else{
                result = resultJson;
            }

            return result;
        }

        protected void onPostExecute(String result) {
            if (isDestroyed()) return;
            alertDialogCon.dismiss();
            alertDialogConLoad.dismiss();
            // Only the exact string "200" is success; null, "-1" and any other state all show the
            // account-not-found toast.
            if("200".equals(result)){
                Toast.makeText(getApplicationContext(), "¡Favor de revisar su correo!", Toast.LENGTH_SHORT).show();
                // The toast is built on the application context, so it still shows after the
                // screen closes.
                finish();
            }else{
                Toast.makeText(getApplicationContext(), "¡No se encuentra ninguna cuenta asociada con este correo!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
