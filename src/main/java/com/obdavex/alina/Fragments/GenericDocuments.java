/*
 * Lists the user's personal documents and opens a tapped one in DocumentDetail as a pdf.
 * onCreateView binds the ListView and calls cargar_datos, which shows a loading dialog and, when
 * online, starts getInfoTask with the stored user id plus a watchdog thread that gives it five
 * seconds. The task posts getPersonalDocuments and, on state 200, keeps the data array in
 * ArrayJSON; onPostExecute closes the dialogs and calls mostrarLista, which turns the array into
 * DocumentsClass items for AdapterDocuments. Offline starts and timeouts show the connection
 * dialog instead.
 */
package com.obdavex.alina.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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

public class GenericDocuments extends Fragment {


    /**
     * Captured only on the online path; the watchdog casts it to Activity to post back to the UI
     * thread.
     */
    private Context mContext;
    private AlertDialog alertDialogCon, alertDialogConLoad;
    private AdapterDocuments adapterList;
    /**
     * Filled on the worker thread only when state is 200, and read later by mostrarLista on the
     * main thread, which AsyncTask orders after doInBackground.
     */
    public JSONArray ArrayJSON;
    /**
     * Stays null until mostrarLista runs; clicks can only arrive after the adapter built from it
     * is set.
     */
    private List<DocumentsClass> listaDocumentos;
    private ListView lndocumentos;

    public GenericDocuments() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_generic_documents, container, false);

        lndocumentos = (ListView) v.findViewById(R.id.lndocumentos);
        // A null divider removes the separator lines between rows.
        lndocumentos.setDivider(null);
        cargar_datos();

        lndocumentos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), DocumentDetail.class);
                // position indexes listaDocumentos, the same list handed to the adapter, so the
                // two must stay in step.
                intent.putExtra("url", listaDocumentos.get(position).geturl());
                // Every document is opened with type pdf, whatever its url points to.
                intent.putExtra("type", "pdf");
                startActivity(intent);

            }
        });

        return v;
    }

    public void cargar_datos() {

        AlertDialog.Builder builderCon = new AlertDialog.Builder(getActivity());
        LayoutInflater inflaterCon = getLayoutInflater();
        View dialogViewCon = inflaterCon.inflate(R.layout.dialog_connection, null);
        builderCon.setView(dialogViewCon);
        alertDialogCon = builderCon.create();
        alertDialogCon.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView btnclose = (ImageView) dialogViewCon.findViewById(R.id.btnclose);

        AlertDialog.Builder builderConLoad = new AlertDialog.Builder(getActivity());
        LayoutInflater inflaterConLoad = getLayoutInflater();
        View dialogViewConLoad = inflaterConLoad.inflate(R.layout.dialog_load, null);
        builderConLoad.setView(dialogViewConLoad);
        alertDialogConLoad = builderConLoad.create();
        alertDialogConLoad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Shown before the online check, so each branch below must dismiss it.
        alertDialogConLoad.show();

        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogCon.dismiss();
            }
        });

        if (Connection.isOnline(getActivity())) {

            mContext = getActivity();
            final getInfoTask tsk = new getInfoTask();
            // ID_USER comes from the MiUsuario preferences and is sent as "0" when missing.
            tsk.execute(String.valueOf(getActivity().getSharedPreferences("MiUsuario", Context.MODE_PRIVATE).getInt("ID_USER", 0)));
            new Thread() {
                public void run() {
                    try {

                        // Waits up to 5000 ms on this helper thread; a timeout, a cancellation or
                        // a failure inside doInBackground all fall into the catch.
                        tsk.get(5000, TimeUnit.MILLISECONDS);

                    } catch (final Exception ex) {

                        // A cancelled task never reaches onPostExecute, so the dialog swap happens
                        // here on the UI thread, and is skipped if the fragment has detached.
                        tsk.cancel(true);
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
            }.start();


        } else {

            alertDialogCon.show();
            alertDialogConLoad.dismiss();

        }
    }

    public void mostrarLista() {

        // A new list is made on each call, so a reload replaces the old entries instead of
        // appending to them.
        listaDocumentos = new ArrayList<>();

        try {

            // Each element needs Id as an int plus fecha, nombre and url, and the first bad
            // element ends the loop. Example: with five elements where the third lacks url, the
            // list keeps two items and the adapter still shows them.
            for (int i = 0; i < ArrayJSON.length(); i++) {

                listaDocumentos.add(new DocumentsClass(ArrayJSON.getJSONObject(i).getInt("Id"),
                        ArrayJSON.getJSONObject(i).getString("fecha"),
                        ArrayJSON.getJSONObject(i).getString("nombre"),
                        ArrayJSON.getJSONObject(i).getString("url")));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached even when parsing failed part way, so a partial or empty list is shown rather
        // than an error.
        adapterList = new AdapterDocuments(getActivity().getApplicationContext(), listaDocumentos, getActivity());
        lndocumentos.setAdapter(adapterList);


    }

    //TAREAS A REALIZAR EN SEGUNDO PLANO
    private class getInfoTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            String resultJson;
            List<Parameter> parameters = new ArrayList<>();
            parameters.add(new Parameter("funcion", "getPersonalDocuments"));
            parameters.add(new Parameter("id_user", params[0]));

            resultJson = Connection.queryPost(parameters, "controller_last.php");
            if (resultJson != null) {
                try {
                    JSONObject jsonObject = new JSONObject(resultJson);
                    // data must be a JSON array; an object or a missing key throws, and the method
                    // returns "-1".
                    if (jsonObject.getString("state").equals("200")) {
                        ArrayJSON = jsonObject.getJSONArray("data");
                    }

                    return jsonObject.getString("state");//devuelve el estado de la respuesta
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "-1";
                }

            } else {

                // A null from queryPost is returned as is; onPostExecute treats anything but "200"
                // as failure and shows the toast.
                return resultJson;
            }

        }

        @Override
        protected void onPostExecute(String s) {
            // Skips all UI work when the fragment is no longer attached.
            if (getActivity() == null) return;
            alertDialogCon.dismiss();
            alertDialogConLoad.dismiss();
            //Comprobamos el mensaje que recibimos del servidor

            if ("200".equals(s)) {
                mostrarLista();

            } else {
                Toast.makeText(getActivity().getApplicationContext(), "¡No se puede obtener datos!", Toast.LENGTH_SHORT).show();
            }

        }

    }

}
