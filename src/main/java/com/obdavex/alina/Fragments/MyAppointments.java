/*
 * Loads the records the server returns for getAppointments and shows them in a ListView.
 * cargar_datos shows a loading dialog and, when the device is online, starts TaskDates with the
 * stored user id; a watcher thread cancels the task after 2500 ms and shows the connection dialog
 * instead. TaskDates posts the request off the UI thread and stores the data array in a field. On
 * state "200", mostrarLista turns that array into rows and sets the adapter.
 */
package com.obdavex.alina.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obdavex.alina.Adapter.AdapterMyAppointments;
import com.obdavex.alina.Bd.Connection;
import com.obdavex.alina.Class.MyAppointmentsClass;
import com.obdavex.alina.Class.Parameter;
import com.obdavex.alina.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAppointments extends Fragment {
    private ListView lndietas;
    private Context mContext;
    private AdapterMyAppointments adapterList;
    private List<MyAppointmentsClass> listaCitas;
    /**
     * Written by TaskDates on the background thread for any parsable response and read by
     * mostrarLista.
     */
    public JSONArray ArrayJSON;
    private AlertDialog alertDialogCon,alertDialogConLoad;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_appointments, container, false);
        lndietas=(ListView)view.findViewById(R.id.lndietas);
        lndietas.setDivider(null); //for no dividerline
        cargar_datos();

        return view;
    }
    /**
     * Builds the connection and loading dialogs and shows the loading one, then either starts the
     * request with a timeout watcher or, when offline, shows the connection dialog at once.
     */
    public void cargar_datos(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view_con=getLayoutInflater().inflate(R.layout.dialog_connection, null);
        builder.setView(view_con);
        alertDialogCon=builder.create();
        alertDialogCon.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView btnClose=(ImageView)view_con.findViewById(R.id.btnclose);


        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        View view_conload=getLayoutInflater().inflate(R.layout.dialog_load, null);
        builder1.setView(view_conload);
        alertDialogConLoad=builder1.create();
        alertDialogConLoad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogConLoad.show();
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogCon.dismiss();
            }
        });
        if (Connection.isOnline(getActivity())) {

            mContext = getActivity();

            final TaskDates tsk = new TaskDates();

            // The user id comes from the MiUsuario preferences; an absent ID_USER is sent as "0".
            tsk.execute(String.valueOf(getActivity().getSharedPreferences("MiUsuario", Context.MODE_PRIVATE).getInt("ID_USER", 0)));

            // Cancel the request and show the connection dialog if it takes too long
            Thread thread = new Thread() {
                public void run() {
                    try {
                        // Waits at most 2500 ms, a quarter of the graphics screen's limit. A
                        // timeout, a task error or a cancellation throws, and the catch cancels
                        // the task and shows the connection dialog.
                        tsk.get(2500, TimeUnit.MILLISECONDS);

                    } catch (Exception e) {
                        // A task cancelled before it finishes never reaches onPostExecute, so the
                        // dialogs are reset here.
                        tsk.cancel(true);

                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                if (getActivity() == null) return;
                                alertDialogCon.show();
                                alertDialogConLoad.dismiss();
                            }
                        });
                    }
                }
            };
            thread.start();

        } else {
            alertDialogCon.show();
            alertDialogConLoad.dismiss();
        }

    }

    private class TaskDates extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            List<Parameter> parameter = new ArrayList<Parameter>();
            parameter.add(new Parameter("funcion","getAppointments"));
            parameter.add(new Parameter("id_user",params[0]));
            String responseStr = Connection.queryPost(parameter,"controller_last.php");

            if(responseStr != null){
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // The data array is read before the state. A response whose data is missing or
                    // is not an array returns "-1" even when its state is "200", and ArrayJSON is
                    // set whatever the state.
                    ArrayJSON= jsonObject.getJSONArray("data");

                    return jsonObject.getString("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "-1";
                }
            } else {
                // Returns null, which onPostExecute treats as a failure.
                return responseStr;
            }
        }

        @Override
        protected void onPostExecute(String params) {
            if (getActivity() == null) return;
            // Only the loading dialog is closed. A non-"200" result leaves the list without an
            // adapter and shows a toast.
            alertDialogConLoad.dismiss();
            if("200".equals(params)){
                mostrarLista();
            }else{
                Toast.makeText(getActivity().getApplicationContext(), "¡No se puede obtener datos!", Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * Builds one row per record of ArrayJSON; a JSONException stops the list at that record, but
     * the adapter is still set with the rows read so far.
     */
    public void mostrarLista(){
        listaCitas= new ArrayList<>();

        try {
            for(int i=0;i<ArrayJSON.length();i++) {
                // The fourth argument is the 0-based row index as a string, for example "0" for
                // the first record.
                listaCitas.add(new MyAppointmentsClass(ArrayJSON.getJSONObject(i).getInt("Id"),ArrayJSON.getJSONObject(i).getString("fecha"),ArrayJSON.getJSONObject(i).getString("estatus"),String.valueOf(i)));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

            adapterList = new AdapterMyAppointments(getActivity().getApplicationContext(),listaCitas,getActivity());
            lndietas.setAdapter(adapterList);


    }
}
