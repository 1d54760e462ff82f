/*
 * Presents the sign-in screen, which has a language switch, external document and registration
 * links, two consent checkboxes and an email/password login. The language buttons store a choice
 * under "ID_LANGUAGE" in the "MiIdioma" preferences and restart through Splash, and that same
 * value is later sent with the login request. A login attempt needs both consent flags and
 * non-empty fields. iniciar_sesion then shows a loading dialog, starts LoginTask and starts a
 * watcher thread that cancels the task after 5 seconds. LoginTask posts the credentials and saves
 * the returned user id in "MiUsuario". On state "200" it clears the task stack and opens Main.
 */
package com.obdavex.alina.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.obdavex.alina.ActivityDetail.ForgotPassword;
import com.obdavex.alina.Bd.Connection;
import com.obdavex.alina.Class.Parameter;
import com.obdavex.alina.R;
import com.obdavex.alina.Splash;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    private EditText txtmail;
    private EditText txtpass;
    private TextView txtrecuperar;
    private Button btnlogin;
    private TextView txtterminos;
    private CheckBox checkterminos;
    /**
     * Consent flag for checkterminos, held as the string "true" or "false" by that checkbox's
     * listener; it starts at "false" so the login button refuses until the box is ticked.
     */
    private String bandera="false";
    /**
     * Consent flag for checkaviso, kept the same way as bandera and also required by the login
     * button.
     */
    private String bandera_avisos="false";
    private CheckBox checkaviso;
    private TextView txtavisos;
    private LinearLayout ln_registro;
    /**
     * Loading dialog shown while a login request is in flight; iniciar_sesion rebuilds it on every
     * call, and either LoginTask.onPostExecute or the timeout path dismisses it.
     */
    private AlertDialog alertDialogConLoad;
    /**
     * Connection dialog, shown when Connection.isOnline fails or the request does not finish
     * within 5 seconds; its close icon dismisses it.
     */
    private AlertDialog alertDialogCon;
    /**
     * Assigned just before the watcher thread starts, so that thread can post its dialog swap back
     * to this activity's UI thread.
     */
    private Context mContext;
    private LinearLayout btn_leng_esp, btn_leng_eng, btn_leng_ger;
    private TextView txt_leng_esp, txt_leng_eng, txt_leng_ger;
    private LinearLayout ln_banderas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        txtmail = (EditText) findViewById(R.id.txtmail);
        txtpass = (EditText) findViewById(R.id.txtpass);
        txtrecuperar = (TextView) findViewById(R.id.txtrecuperar);
        btnlogin = (Button) findViewById(R.id.btnlogin);
        txtterminos = (TextView) findViewById(R.id.txtterminos);
        txtavisos = (TextView) findViewById(R.id.txtavisos);
        checkterminos = (CheckBox) findViewById(R.id.checkterminos);
        checkaviso = (CheckBox) findViewById(R.id.checkaviso);
        ln_registro = (LinearLayout) findViewById(R.id.ln_registro);
        btn_leng_esp=(LinearLayout) findViewById(R.id.btn_leng_esp);
        btn_leng_eng=(LinearLayout) findViewById(R.id.btn_leng_eng);
        btn_leng_ger=(LinearLayout) findViewById(R.id.btn_leng_ger);
        txt_leng_esp=(TextView)findViewById(R.id.txt_leng_esp);
        txt_leng_eng=(TextView)findViewById(R.id.txt_leng_eng);
        txt_leng_ger=(TextView)findViewById(R.id.txt_leng_ger);
        ln_banderas=(LinearLayout)findViewById(R.id.ln_banderas);
        // The flag row is hidden; the three language buttons below are wired regardless.
        ln_banderas.setVisibility(View.GONE);

        // The stored language ID decides which of the three buttons is drawn highlighted (btnazul
        // with white text) while the others get the outline style.
        SharedPreferences prefs_idio = getSharedPreferences("MiIdioma", Context.MODE_PRIVATE);

        // With no stored value the default "1" makes this first branch match. A stored value other
        // than "1", "2" or "3" matches no branch and leaves every button with its layout styling.
        if(prefs_idio.getString("ID_LANGUAGE","1").equals("1"))
        {
          btn_leng_esp.setBackgroundResource(R.drawable.btnazul);
          txt_leng_esp.setTextColor(getResources().getColor(R.color.colorBlanco ));
          btn_leng_eng.setBackgroundResource(R.drawable.btnverde_contorno);
          txt_leng_eng.setTextColor(getResources().getColor(R.color.colorNegro ));
          btn_leng_ger.setBackgroundResource(R.drawable.btnverde_contorno);
          txt_leng_ger.setTextColor(getResources().getColor(R.color.colorNegro ));

        } else
        if(prefs_idio.getString("ID_LANGUAGE","2").equals("2"))
        {
            btn_leng_esp.setBackgroundResource(R.drawable.btnverde_contorno);
            txt_leng_esp.setTextColor(getResources().getColor(R.color.colorNegro ));
            btn_leng_eng.setBackgroundResource(R.drawable.btnazul);
            txt_leng_eng.setTextColor(getResources().getColor(R.color.colorBlanco ));
            btn_leng_ger.setBackgroundResource(R.drawable.btnverde_contorno);
            txt_leng_ger.setTextColor(getResources().getColor(R.color.colorNegro ));
        }else
        if(prefs_idio.getString("ID_LANGUAGE","1").equals("3"))
        {
            btn_leng_esp.setBackgroundResource(R.drawable.btnverde_contorno);
            txt_leng_esp.setTextColor(getResources().getColor(R.color.colorNegro ));
            btn_leng_eng.setBackgroundResource(R.drawable.btnverde_contorno);
            txt_leng_eng.setTextColor(getResources().getColor(R.color.colorNegro ));
            btn_leng_ger.setBackgroundResource(R.drawable.btnazul);
            txt_leng_ger.setTextColor(getResources().getColor(R.color.colorBlanco ));
        }

        // Each language button writes its ID ("1", "2" or "3"), starts Splash and finishes this
        // screen, so the highlight set just before is visible only until the screen closes.
        btn_leng_esp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_leng_esp.setBackgroundResource(R.drawable.btnazul);
                txt_leng_esp.setTextColor(getResources().getColor(R.color.colorBlanco ));
                btn_leng_eng.setBackgroundResource(R.drawable.btnverde_contorno);
                txt_leng_eng.setTextColor(getResources().getColor(R.color.colorNegro ));
                btn_leng_ger.setBackgroundResource(R.drawable.btnverde_contorno);
                txt_leng_ger.setTextColor(getResources().getColor(R.color.colorNegro ));
                SharedPreferences prefs_idio = getSharedPreferences("MiIdioma", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs_idio.edit();
                editor.putString("ID_LANGUAGE", "1");
                // commit writes synchronously, so the new value is stored before Splash is
                // started.
                editor.commit();
                Intent intent = new Intent(Login.this, Splash.class);
                startActivity(intent);
                finish();
            }
        });

        btn_leng_eng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_leng_esp.setBackgroundResource(R.drawable.btnverde_contorno);
                txt_leng_esp.setTextColor(getResources().getColor(R.color.colorNegro ));
                btn_leng_eng.setBackgroundResource(R.drawable.btnazul);
                txt_leng_eng.setTextColor(getResources().getColor(R.color.colorBlanco ));
                btn_leng_ger.setBackgroundResource(R.drawable.btnverde_contorno);
                txt_leng_ger.setTextColor(getResources().getColor(R.color.colorNegro ));
                SharedPreferences prefs_idio = getSharedPreferences("MiIdioma", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs_idio.edit();
                editor.putString("ID_LANGUAGE","2");
                editor.commit();
                Intent intent = new Intent(Login.this, Splash.class);
                startActivity(intent);
                finish();
            }
        });

        btn_leng_ger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_leng_esp.setBackgroundResource(R.drawable.btnverde_contorno);
                txt_leng_esp.setTextColor(getResources().getColor(R.color.colorNegro ));
                btn_leng_eng.setBackgroundResource(R.drawable.btnverde_contorno);
                txt_leng_eng.setTextColor(getResources().getColor(R.color.colorNegro ));
                btn_leng_ger.setBackgroundResource(R.drawable.btnazul);
                txt_leng_ger.setTextColor(getResources().getColor(R.color.colorBlanco ));
                SharedPreferences prefs_idio = getSharedPreferences("MiIdioma", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs_idio.edit();
                editor.putString("ID_LANGUAGE", "3");
                editor.commit();
                Intent intent = new Intent(Login.this, Splash.class);
                startActivity(intent);
                finish();
            }
        });

        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both consent flags are checked first; only then are the fields checked. An empty
                // email or password shows the fill-in prompt and sends no request.
                if(bandera!="false" && bandera_avisos !="false") {
                    if(!txtmail.getText().toString().isEmpty() && !txtpass.getText().toString().isEmpty())
                    {
                        iniciar_sesion();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), R.string.login_mensaje_colocar_datos, Toast.LENGTH_SHORT).show();
                    }

                }else{
                    Toast.makeText(getApplicationContext(), R.string.login_mensaje_terminos, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Opens ForgotPassword on top of this screen without finishing it, so going back returns
        // to login.
        txtrecuperar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, ForgotPassword.class);
                startActivity(intent);
            }
        });

        // The terms and privacy links hand a PDF URL to whatever app handles ACTION_VIEW; nothing
        // is loaded inside this activity.
        txtterminos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://portal.example/sistema/aviso/terminos_condiciones.pdf"));
                startActivity(intent);
            }
        });

        txtavisos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://portal.example/sistema/aviso/aviso_privacidad.pdf"));
                startActivity(intent);
            }
        });

        // The listener keeps bandera in step with the checkbox, so unticking it blocks login
        // again.
        checkterminos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    bandera ="true";
                }else {
                    bandera = "false";
                }
            }
        });

        checkaviso.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    bandera_avisos ="true";
                }else {
                    bandera_avisos = "false";
                }
            }
        });

        // Registration is done on a web page opened through ACTION_VIEW, not inside the app.
        ln_registro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://portal.example/sistema/login.php?register=new"));
                startActivity(intent);
            }
        });
    }

    /**
     * Called only from the login button after validation. It builds both dialogs and shows the
     * loading one. It then either starts LoginTask with a 5-second watcher when
     * Connection.isOnline reports a connection, or swaps straight to the connection dialog.
     */
    public void iniciar_sesion()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_connection, null);
        dialogBuilder.setView(dialogView);
        alertDialogCon = dialogBuilder.create();
        alertDialogCon.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView btnclose = (ImageView)dialogView.findViewById(R.id.btnclose);
        AlertDialog.Builder dialogBuilderLoad = new AlertDialog.Builder(this);
        LayoutInflater inflaterLoad = getLayoutInflater();
        View dialogViewLoad = inflaterLoad.inflate(R.layout.dialog_load, null);
        dialogBuilderLoad.setView(dialogViewLoad);
        alertDialogConLoad = dialogBuilderLoad.create();
        alertDialogConLoad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogConLoad.show();
        // Closing the connection dialog only dismisses it; the user must tap login again to retry.
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogCon.dismiss();
            }
        });

        if(Connection.isOnline(this))
        {
            mContext=this;
            SharedPreferences prefs_idio = getSharedPreferences("MiIdioma", Context.MODE_PRIVATE);
            final LoginTask loginTask = new LoginTask();
            // The task arguments are email, password and language ID, in that order, because
            // doInBackground reads them as strings[0], strings[1] and strings[2].
            loginTask.execute(txtmail.getText().toString(), txtpass.getText().toString(), prefs_idio.getString("ID_LANGUAGE","1"));
            // Cancel the login and show the connection dialog if there is no answer within 5 s
            new Thread()
            {
                @Override
                public void run() {
                    try {
                        // Blocks this extra thread, not the UI thread, for up to 5000 ms. If the
                        // task finishes in time, nothing else happens here and onPostExecute
                        // handles the result. A timeout or any other exception from get lands in
                        // the catch.
                        loginTask.get(5000, TimeUnit.MILLISECONDS);
                    } catch (Exception e)
                    {
                        // Cancelling makes AsyncTask skip onPostExecute, so this path must swap
                        // the dialogs itself. For example, with an answer after 6 s, that result
                        // is dropped and the connection dialog is shown instead.
                        loginTask.cancel(true);
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                // The wait can outlast the activity, and the dialogs belong to its
                                // window, so nothing is shown once it is destroyed.
                                if (isDestroyed()) return;
                                alertDialogCon.show();
                                alertDialogConLoad.dismiss();
                            }
                        });
                    }
                }
            }.start();
        }
        else
        {
            alertDialogCon.show();
            alertDialogConLoad.dismiss();
        }
    }

    /**
     * Sends the login request off the UI thread. It returns the server's "state" string, null when
     * queryPost gives null, or "-1" when the reply cannot be parsed.
     */
    private class LoginTask extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings)
        {
            List<Parameter> parametros = new ArrayList<>();
            parametros.add(new Parameter("funcion", "login"));
            parametros.add(new Parameter("email", strings[0]));
            parametros.add(new Parameter("password", strings[1]));
            parametros.add(new Parameter("language", strings[2]));
            // A null reply skips parsing and is returned as null; onPostExecute then sees
            // "200".equals(null) as false and shows the wrong-user message.
            String dataService = Connection.queryPost(parametros, "controller_last.php");
            if(dataService!=null)
            {
                //Obtenemos el estado de la consulta de BD mediante el result
                try {
                    JSONObject resultonline = new JSONObject(dataService);
                    // From here dataService holds only the state value, not the raw reply.
                    dataService = resultonline.getString("state");
                    // On success, data.id_user is committed before returning, so it is stored
                    // before onPostExecute starts Main, which reads "ID_USER" from "MiUsuario".
                    if(dataService.equals("200"))
                    {
                        JSONObject user = resultonline.getJSONObject("data");
                        int id_user = user.getInt("id_user");

                        SharedPreferences prefs = getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("ID_USER", id_user);

                        editor.commit();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // A malformed reply or a missing key becomes "-1", which onPostExecute treats
                    // as a failed login.
                    dataService = "-1";
                }
            }
            return dataService;
        }

        @Override
        protected void onPostExecute(String result) {
            // Skipped if the activity was destroyed while the request ran, since the dialogs and
            // Toast context depend on it.
            if (isDestroyed()) return;
            // Both dialogs are dismissed on any result; the connection dialog may still be showing
            // from an earlier failed attempt.
            alertDialogCon.dismiss();
            alertDialogConLoad.dismiss();
            if ("200".equals(result))
            {
                // finishAffinity closes this activity and all below it in the task, so Back from
                // Main does not return to login.
                finishAffinity();
                Intent intent = new Intent(getApplicationContext(), Main.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            else
            {
                Toast.makeText(getApplicationContext(), R.string.login_mensaje_usuario_incorrecto, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
