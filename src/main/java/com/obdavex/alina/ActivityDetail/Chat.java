/*
 * Shows the signed-in user's message thread and sends new messages, both through POST requests to
 * the same server controller. Loading builds a loading dialog and a connection-error dialog,
 * starts getInfoTask with the stored user id, and parses the returned data array into a list
 * adapter. Sending runs TaskSendMessage and, on a "200" state, reloads the whole thread through
 * the same loading path. Each request is watched by a separate thread that cancels it after a
 * fixed wait and swaps the loading dialog for the connection dialog. The dialog fields, the
 * context and the parsed array are shared between the UI thread and these tasks.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obdavex.alina.Adapter.AdapterChat;
import com.obdavex.alina.Bd.Connection;
import com.obdavex.alina.Class.ChatClass;
import com.obdavex.alina.Class.Parameter;
import com.obdavex.alina.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chat extends AppCompatActivity {

    private Context mContext;
    /**
     * Rebuilt from scratch on each successful load; the adapter is given this list instance.
     */
    private List<ChatClass> listaMensajes;

    private AdapterChat adapterList;

    private ListView lnchat;

    private ImageView btnback,btnenviar;

    private TextView txt_mensaje;

    /**
     * Written by getInfoTask's background thread only when the server state is "200", then read on
     * the UI thread by mostrarLista; a failed load leaves the previous array in place.
     */
    public JSONArray ArrayJSON;

    /**
     * Both dialog fields are replaced each time cargar_datos or enviar_mensaje runs, so the close
     * button, the watchdog thread and the task callbacks act on the dialogs of the latest request.
     */
    private AlertDialog alertDialogCon;
    private AlertDialog alertDialogConLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        lnchat = findViewById(R.id.lnchat);
        lnchat.setDivider(null);
        btnback = findViewById(R.id.btnback);
        btnenviar = findViewById(R.id.btnenviar);
        txt_mensaje = findViewById(R.id.txt_mensaje);

        // Loads the thread right away, before the click listeners are attached.
        cargar_datos();

        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnenviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a completely empty field is rejected; text made only of spaces is still
                // sent.
                if(txt_mensaje.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "¡Debe escribir un mensaje!", Toast.LENGTH_SHORT).show();
                }else{
                    enviar_mensaje();
                }
            }
        });
    }

    /**
     * Shows the loading dialog first, then either starts the fetch or, with no network, swaps it
     * for the connection dialog at once.
     */
    public void cargar_datos(){
        AlertDialog.Builder builder = new AlertDialog.Builder(Chat.this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_connection, null);
        builder.setView(dialogView);
        alertDialogCon = builder.create();
        alertDialogCon.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final ImageView btnclose = dialogView.findViewById(R.id.btnclose);

        AlertDialog.Builder builder1 = new AlertDialog.Builder(Chat.this);
        View dialogView2 = getLayoutInflater().inflate(R.layout.dialog_load, null);
        builder1.setView(dialogView2);
        alertDialogConLoad = builder1.create();
        alertDialogConLoad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialogConLoad.show();

        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the error dialog; it does not retry the load.
                alertDialogCon.dismiss();
            }
        });

        if(Connection.isOnline(Chat.this)){
            // Must be set before the watchdog thread starts, since that thread casts it to
            // Activity to get back onto the UI thread.
            mContext = this;

            final  getInfoTask tsk = new getInfoTask();
            // The user id comes from the "MiUsuario" preferences; if "ID_USER" was never stored,
            // the default 0 is sent as "0".
            tsk.execute(String.valueOf(getSharedPreferences("MiUsuario", Context.MODE_PRIVATE).getInt("ID_USER",0)));

            // Cancel the request and show the connection dialog if it takes too long
            new Thread() {
                public void run() {
                    try {
                        // Blocks this helper thread, not the UI, for up to 3500 ms; any exception
                        // here, whether the timeout, a cancellation or a failure inside the task,
                        // leads to the cancel below.
                        tsk.get(3500, TimeUnit.MILLISECONDS);
                    }
                    catch (Exception e) {
                        // Cancelling makes AsyncTask skip onPostExecute, so the connection dialog
                        // shown next is the only outcome the user sees.
                        tsk.cancel(true);
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                // The activity may have been closed while waiting; its dialogs are
                                // left alone in that case.
                                if (isDestroyed()) return;
                                alertDialogCon.show();
                                alertDialogConLoad.dismiss();
                            }
                        });
                    }
                }
            }.start();
        }else{
            alertDialogCon.show();
            alertDialogConLoad.dismiss();
        }
    }

    /**
     * Fetches the message list for the user id passed as the single parameter and returns the
     * server's state string.
     */
    private class getInfoTask extends AsyncTask<String, String, String> {

        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            List<Parameter> listaDatos = new ArrayList<>();
            listaDatos.add(new Parameter("funcion", "getMessages"));
            listaDatos.add(new Parameter("id_user", params[0]));

            // The null check below covers the case where no response body comes back; the null is
            // then returned as is.
            String resultJson = Connection.queryPost(listaDatos, "controller_last.php");

            String result = resultJson;

            if(resultJson != null){
                try {
                    JSONObject respuestaJSON = new JSONObject(resultJson);

                    // Example: a body {"state":"200","data":[...]} stores the array and returns
                    // "200"; {"state":"500"} leaves ArrayJSON untouched and returns "500".
                    if(respuestaJSON.getString("state").equals("200")){
                        ArrayJSON = respuestaJSON.getJSONArray("data");
                    }

                    result = respuestaJSON.getString("state");

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON or lacks "state" yields "-1", which the UI treats
                    // like any other failure.
                    result = "-1";
                }
            }else{
                result = resultJson;
            }

            return result;
        }

        protected void onPostExecute(String result) {
            // The result arrives on the UI thread, possibly after the user has left the screen.
            if (isDestroyed()) return;
            alertDialogCon.dismiss();
            alertDialogConLoad.dismiss();
            // Only the exact string "200" counts as success; null, "-1" and every other state show
            // the same toast.
            if("200".equals(result)){
                mostrarLista();
            }else{
                Toast.makeText(getApplicationContext(), "¡No se puede obtener datos!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rebuilds the list from ArrayJSON and attaches a new adapter each time, replacing whatever
     * was shown.
     */
    public void mostrarLista(){
        listaMensajes = new ArrayList<>();

        try {
            // If one entry lacks a field or has a non-integer "Id", parsing stops there and the
            // entries read so far are still shown.
            for (int i = 0; i < ArrayJSON.length(); i++) {
                listaMensajes.add(new ChatClass(
                        ArrayJSON.getJSONObject(i).getInt("Id"),
                        ArrayJSON.getJSONObject(i).getString("mensaje"),
                        ArrayJSON.getJSONObject(i).getString("fecha"),
                        ArrayJSON.getJSONObject(i).getString("Tipo")));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        adapterList = new AdapterChat(getApplicationContext(),listaMensajes, this);
        lnchat.setAdapter(adapterList);

        // After a 200 ms delay the list is asked to select the position equal to the message
        // count, which targets the end of the thread.
        lnchat.postDelayed(new Runnable() {
            public void run() {
                lnchat.setSelection(listaMensajes.size());
            }
        }, 200L);
    }

    /**
     * Same dialog and watchdog setup as cargar_datos, but with a 2500 ms limit and the typed text
     * as a second task parameter.
     */
    public void enviar_mensaje(){
        AlertDialog.Builder builder = new AlertDialog.Builder(Chat.this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_connection, null);
        builder.setView(dialogView);
        alertDialogCon = builder.create();
        alertDialogCon.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final ImageView btnclose = dialogView.findViewById(R.id.btnclose);

        AlertDialog.Builder builder1 = new AlertDialog.Builder(Chat.this);
        View dialogView2 = getLayoutInflater().inflate(R.layout.dialog_load, null);
        builder1.setView(dialogView2);
        alertDialogConLoad = builder1.create();
        alertDialogConLoad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialogConLoad.show();

        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogCon.dismiss();
            }
        });

        if(Connection.isOnline(Chat.this)){
            mContext = this;

            final TaskSendMessage tsk = new TaskSendMessage();
            // The text is read here on the UI thread before the task starts; the field is cleared
            // later in onPostExecute.
            tsk.execute(String.valueOf(getSharedPreferences("MiUsuario", Context.MODE_PRIVATE).getInt("ID_USER",0)),txt_mensaje.getText().toString());

            // Cancel the request and show the connection dialog if it takes too long
            new Thread() {
                public void run() {
                    try {
                        tsk.get(2500, TimeUnit.MILLISECONDS);
                    }
                    catch (Exception e) {
                        tsk.cancel(true);
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                if (isDestroyed()) return;
                                alertDialogCon.show();
                                alertDialogConLoad.dismiss();
                            }
                        });
                    }
                }
            }.start();
        }else{
            alertDialogCon.show();
            alertDialogConLoad.dismiss();
        }
    }

    /**
     * Posts one message, with params[0] as the user id and params[1] as the text; returns the
     * server state, "-1" on an unparsable body, or null when no body came back.
     */
    private class TaskSendMessage extends AsyncTask<String, String, String> {

        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            List<Parameter> listaDatos = new ArrayList<>();
            listaDatos.add(new Parameter("funcion", "sendMessage"));
            listaDatos.add(new Parameter("id_user", params[0]));
            listaDatos.add(new Parameter("message", params[1]));

            String resultJson = Connection.queryPost(listaDatos, "controller_last.php");

            String result = resultJson;

            if(resultJson != null){
                try {
                    JSONObject respuestaJSON = new JSONObject(resultJson);
                    result = respuestaJSON.getString("state");

                } catch (JSONException e) {
                    e.printStackTrace();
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

            // The field is cleared whether or not the send succeeded, so a failed message must be
            // typed again.
            txt_mensaje.setText("");

            if("200".equals(result)){
                // A successful send reloads the full thread, with a fresh loading dialog and a
                // rebuilt list.
                cargar_datos();
            }else{
                Toast.makeText(getApplicationContext(), "¡No se envio el mensaje!", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
