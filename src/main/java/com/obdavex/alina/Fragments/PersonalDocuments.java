/*
 * Lists the signed-in user's documents and opens one on tap. onCreateView calls cargar_datos,
 * which shows a loading dialog and, when online, starts getInfoTask with the stored user id. A
 * watcher thread cancels the task and shows a connection dialog after five seconds. On success the
 * task stores the reply's data array in ArrayJSON, and onPostExecute then calls mostrarLista,
 * which turns each element into a DocumentsClass for the list adapter. A tap passes the chosen
 * document's url to DocumentDetail.
 */
package com.obdavex.alina.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obdavex.alina.ActivityDetail.DocumentDetail;
import com.obdavex.alina.Adapter.AdapterDocuments;
import com.obdavex.alina.Bd.Connection;
import com.obdavex.alina.Class.DocumentsClass;
import com.obdavex.alina.Class.Parameter;
import com.obdavex.alina.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDocuments extends Fragment {

    private ListView lndocumentos;
    /**
     * Written by getInfoTask on its background thread and read by mostrarLista on the UI thread
     * after onPostExecute; it holds the data array of the last "200" reply.
     */
    public JSONArray ArrayJSON;
    /**
     * Same order as ArrayJSON and the adapter rows; it stays null until the first successful load,
     * and the list has no rows before then.
     */
    private List<DocumentsClass> listaDocumentos;
    private AdapterDocuments adapterList;
    private Context mContext;
    private AlertDialog alertDialogCon;
    private AlertDialog alertDialogConLoad;

    public PersonalDocuments() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View vista = inflater.inflate(R.layout.fragment_personal_documents, container, false);

        lndocumentos = vista.findViewById(R.id.lndocumentos);
        // Removes the dividers between rows.
        lndocumentos.setDivider(null);

        // A new load starts each time the view is created.
        cargar_datos();

        lndocumentos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent it = new Intent(getActivity(), DocumentDetail.class);
                // The click position indexes listaDocumentos, which is in the same order as the
                // adapter rows.
                it.putExtra("url", listaDocumentos.get(i).geturl());
                // The type is fixed to pdf for every document in this list.
                it.putExtra("type", "pdf");
                startActivity(it);
            }
        });

        return vista;
    }


    /**
     * Reads ID_USER from preferences, defaulting to 0, and runs the same loading, timeout and
     * connection-dialog flow used for appointment requests, here with a five-second limit.
     */
    public void cargar_datos() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = this.getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_connection, null);

        builder.setView(view);
        alertDialogCon = builder.create();
        alertDialogCon.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView btnclose = (ImageView) view.findViewById(R.id.btnclose);

        AlertDialog.Builder builderconload = new AlertDialog.Builder(getActivity());
        LayoutInflater inflaterload = this.getLayoutInflater();

        View viewload = inflaterload.inflate(R.layout.dialog_load, null);

        builderconload.setView(viewload);
        alertDialogConLoad = builderconload.create();
        alertDialogConLoad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogConLoad.show();

        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogCon.dismiss();

            }
        });

        if (Connection.isOnline(getActivity())) {
            mContext = getActivity();
            final getInfoTask task = new getInfoTask();
            SharedPreferences preferences = getActivity().getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);
            String id_user = String.valueOf(preferences.getInt("ID_USER", 0));
            task.execute(id_user);
            // Shows the connection dialog if the request takes too long
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        // Waits on this worker thread for up to five seconds; a timeout, an
                        // interruption or a failure all lead to cancelling the task and showing
                        // the connection dialog.
                        task.get(5000, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        task.cancel(true);
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) return;
                                alertDialogCon.show();
                                alertDialogConLoad.dismiss();
                            }
                        });
                    }
                }
            };
            t.start();
        } else {
            alertDialogCon.show();
            alertDialogConLoad.dismiss();
        }
    }


    /**
     * Requests getGenericDocuments for the user and returns the state string. It returns "-1" on
     * any JSON error, including a "200" reply without a data array, and null when queryPost
     * returns null.
     */
    private class getInfoTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {

            String state = null;

            List<Parameter> parameters = new ArrayList<Parameter>();
            parameters.add(new Parameter("funcion", "getGenericDocuments"));
            parameters.add(new Parameter("id_user", strings[0]));

            String resul_json = Connection.queryPost(parameters, "controller_last.php");

            if (resul_json != null) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(resul_json);
                    state = jsonObject.getString("state");
                    if (state.equals("200")) {
                        ArrayJSON = jsonObject.getJSONArray("data");
                    }

                    return state;

                } catch (JSONException e) {
                    e.printStackTrace();
                    return "-1";
                }
            } else {
                return resul_json;
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String s) {
            if (getActivity() == null) return;
            // Dismisses both dialogs now that the reply has arrived; any state other than "200",
            // including null and "-1", only shows a toast.
            alertDialogCon.dismiss();
            alertDialogConLoad.dismiss();
            if ("200".equals(s)) {
                mostrarLista();
            } else {
                Toast.makeText(getActivity().getApplicationContext(), "¡No se puede obtener datos!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void mostrarLista() {
        listaDocumentos = new ArrayList<DocumentsClass>();
        try {
            // A JSON error ends the loop early, and documents parsed before it are still shown.
            for (int i = 0; i < ArrayJSON.length(); i++) {
                DocumentsClass lstnumcls = new DocumentsClass(ArrayJSON.getJSONObject(i).getInt("Id"), ArrayJSON.getJSONObject(i).getString("fecha"),
                        ArrayJSON.getJSONObject(i).getString("nombre"), ArrayJSON.getJSONObject(i).getString("url"));
                listaDocumentos.add(lstnumcls);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter receives both the application context and the activity.
        adapterList = new AdapterDocuments(getActivity().getApplicationContext(), listaDocumentos, getActivity());

        lndocumentos.setAdapter(adapterList);
    }
}
