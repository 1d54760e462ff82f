/*
 * Shows a user's daily tracking rows fetched from a server, first for today and then for any day
 * reached by stepping one day back or forward. Each load rebuilds a connection-error dialog and a
 * loading dialog, checks connectivity, starts an AsyncTask that posts to controller_last.php with
 * the user id kept in the "MiUsuario" preferences, and starts a watcher thread that waits up to
 * five seconds for that task. On a "200" state the task fills the shared JSON fields and
 * mostrarLista turns the tracking array into ListView rows. A timeout or a failed request ends in
 * the error dialog or a toast. The calendar field holds the displayed day and is shared by both
 * arrow handlers.
 */
package com.obdavex.alina.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obdavex.alina.Adapter.AdapterDailyMenu;
import com.obdavex.alina.Adapter.AdapterTrackingDaily;
import com.obdavex.alina.Bd.Connection;
import com.obdavex.alina.Class.DailyMenuClass;
import com.obdavex.alina.Class.Parameter;
import com.obdavex.alina.Class.TrackingDailyClass;
import com.obdavex.alina.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TracingDaily extends Fragment {

    // Variables Pintar Seguimiento
    private Calendar calendar;
    /**
     * Filled from data.menuDia by either task when the response state is "200".
     */
    public JSONObject menuDia;
    private ListView lnmenudia, lnmenu_seguimiento;
    private List<DailyMenuClass> listaMenu;
    private AdapterDailyMenu adapterList;
    private ScrollView scr;

    private List<TrackingDailyClass> listaSeguimiento;
    private AdapterTrackingDaily adapterList_tracking;
    /**
     * Written by a task on its background thread and read by mostrarLista on the UI thread, which
     * only runs after a "200" response has set it.
     */
    private JSONArray ArrayJSON_Seguimiento;
    private ImageView prev,next;
    private TextView txt_fecha;

    // Variables Dialogos de Caraga
    private AlertDialog alertDialogCon, alertDialogConLoad;
    /**
     * Set to the current activity just before each task starts so the watcher thread can post its
     * error handling back to the UI thread.
     */
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_tracing_daily, container, false );

        // Lista Menu Seguimiento
        lnmenu_seguimiento = (ListView) rootview.findViewById(R.id.lnmenu_seguimiento);
        lnmenu_seguimiento.setDivider(null);
        lnmenu_seguimiento.setFocusable(false);

        prev = (ImageView) rootview.findViewById(R.id.prev);
        next = (ImageView) rootview.findViewById(R.id.next);
        txt_fecha = (TextView) rootview.findViewById(R.id.txt_fecha);
        scr = (ScrollView) rootview.findViewById(R.id.scr);

        // Cargar Datos al Iniciar el fragment
        cargar_datos();

        // The calendar starts at the current time, so the first label is today. Calendar.add on
        // DAY_OF_MONTH carries into the month and year, so stepping back from the 1st lands on the
        // last day of the previous month.
        calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        txt_fecha.setText(sdf.format(calendar.getTime()));

        // Retrocede un dia y carga sus datos
        prev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                calendar.add(Calendar.DAY_OF_MONTH,-1);
                // The server gets yyyy-MM-dd in Western digits whatever the device's locale, while
                // the label shows dd-MM-yyyy. The calendar must be moved before either string is
                // formatted.
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                cargar_datos_fecha(sdf1.format(calendar.getTime()));
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                txt_fecha.setText(sdf.format(calendar.getTime()));

            }
        });

        // Avanza un dia y carga sus datos
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same steps as the back arrow, one day forward. Nothing here stops at today, so
                // future days are requested as well.
                calendar.add(Calendar.DAY_OF_MONTH,1);
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                cargar_datos_fecha(sdf1.format(calendar.getTime()));
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                txt_fecha.setText(sdf.format(calendar.getTime()));

            }
        });
        return rootview;
    }

    // Cargar datos por fecha
    public void cargar_datos_fecha(String fecha){

        // Expects fecha as yyyy-MM-dd. Both dialogs are rebuilt on every call and stored in the
        // fields, so the task callbacks and the watcher thread dismiss this call's instances.
        Log.w("fecha",fecha);
        // Lienzo de Alerta Conexion
        AlertDialog.Builder dialogpreference = new AlertDialog.Builder(getActivity());
        View viewp = getLayoutInflater().inflate(R.layout.dialog_connection, null);
        dialogpreference.setView(viewp);
        alertDialogCon = dialogpreference.create();
        // With a transparent window background, only the inflated layout is drawn and the default
        // dialog frame is not.
        alertDialogCon.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView btnClose = (ImageView)viewp.findViewById(R.id.btnclose);

        // Lienzo de Carga
        AlertDialog.Builder dialogloadp = new AlertDialog.Builder(getActivity());
        View viewloadp = getLayoutInflater().inflate(R.layout.dialog_load, null);
        dialogloadp.setView(viewloadp);
        alertDialogConLoad = dialogloadp.create();
        alertDialogConLoad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The loading dialog is shown before the connectivity check so it covers the whole
        // request. The offline branch dismisses it at once.
        alertDialogConLoad.show();

        // Ordenes de Cerrado Dialogo
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogCon.dismiss();
            }
        });

        if (Connection.isOnline(getActivity())) {
            mContext = getActivity();
            // Hilo Tarea de Carga Informacion
            final getInfoTaskDate tsk = new getInfoTaskDate();
            // The user id is read as an int with default 0 when missing, then sent as text with
            // the date. The order must match params[0] and params[1] in doInBackground.
            tsk.execute(String.valueOf(getActivity().getSharedPreferences("MiUsuario", Context.MODE_PRIVATE).getInt("ID_USER", 0)),fecha);
            Thread mThread = new Thread() {
                @Override
                public void run() {
                    try {
                        // This blocks only the watcher thread. If the task finishes within 5000
                        // ms, nothing else happens here and onPostExecute handles the UI. A
                        // timeout, an interruption or an exception inside the task lands in the
                        // catch.
                        tsk.get(5000, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        // cancel(true) interrupts the background work if it is still running. A
                        // cancelled AsyncTask skips onPostExecute, so only this branch reacts to
                        // the failure.
                        tsk.cancel(true);
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                // By the time this runs the fragment may be detached, and then its
                                // dialogs are left alone.
                                if (getActivity() == null) return;
                                // Alerta de Sin Conexion
                                alertDialogCon.show();
                                alertDialogConLoad.dismiss();
                            }
                        });
                    }
                }
            };
            mThread.start();
        }else {
            // Alerta de Sin Conexion
            alertDialogCon.show();
            alertDialogConLoad.dismiss();

        }
    }


    // Carga los datos del dia actual
    public void cargar_datos(){

        // Lienzo de Alerta Conexion
        AlertDialog.Builder dialogpreference = new AlertDialog.Builder(getActivity());
        // Same flow as cargar_datos_fecha, but it calls getInfoTask, which sends only the user id
        // with no date.
        View viewp = getLayoutInflater().inflate(R.layout.dialog_connection, null);
        dialogpreference.setView(viewp);
        alertDialogCon = dialogpreference.create();
        alertDialogCon.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView btnClose = (ImageView)viewp.findViewById(R.id.btnclose);

        // Lienzo de Carga
        AlertDialog.Builder dialogloadp = new AlertDialog.Builder(getActivity());
        View viewloadp = getLayoutInflater().inflate(R.layout.dialog_load, null);
        dialogloadp.setView(viewloadp);
        alertDialogConLoad = dialogloadp.create();
        alertDialogConLoad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogConLoad.show();

        // Ordenes de Cerrado Dialogo
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogCon.dismiss();
            }
        });

        if (Connection.isOnline(getActivity())) {
            mContext = getActivity();
            // Hilo Tarea de Carga Informacion
            final getInfoTask tsk = new getInfoTask();
            tsk.execute(String.valueOf(getActivity().getSharedPreferences("MiUsuario", Context.MODE_PRIVATE).getInt("ID_USER", 0)));
            Thread mThread = new Thread() {
                @Override
                public void run() {
                    try {
                        tsk.get(5000, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        tsk.cancel(true);
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                if (getActivity() == null) return;
                                // Alerta de Sin Conexion
                                alertDialogCon.show();
                                alertDialogConLoad.dismiss();
                            }
                        });
                    }
                }
            };
            mThread.start();
        }else {
            // Alerta de Sin Conexion
            alertDialogCon.show();
            alertDialogConLoad.dismiss();

        }
    }


    // Muestra los datos de seguimiento cargados
    public void mostrarLista(){


        // Both lists are rebuilt from scratch on every display. listaMenu stays empty here.
        listaMenu = new ArrayList<>();
        listaSeguimiento = new ArrayList<>();

        // Builds the fifth constructor value as an alternating counter. Row 0 gets "1" and the
        // counter becomes 2; row 1 gets "2", then the counter resets to 0 and becomes 1; so rows
        // read "1", "2", "1", "2", and so on.
        int paisej = 1;

        // A JSONException on any row stops the loop, but the rows already added stay and are still
        // shown.
        try{

            // Informacion de Seguimiento
            for (int s = 0; s < ArrayJSON_Seguimiento.length(); s++) {
                listaSeguimiento.add(
                        new TrackingDailyClass(ArrayJSON_Seguimiento.getJSONObject(s).getInt("Id"),
                                ArrayJSON_Seguimiento.getJSONObject(s).getString("nombre"),
                                ArrayJSON_Seguimiento.getJSONObject(s).getString("cantidad"),
                                ArrayJSON_Seguimiento.getJSONObject(s).getString("equivalencia"),
                                String.valueOf(paisej), ArrayJSON_Seguimiento.getJSONObject(s).getString("archivo_pdf")));
                if(paisej > 1){
                    paisej = 0;
                }
                paisej = paisej + 1;

            }

        }catch (JSONException e){
            e.printStackTrace();
        }

        // Listar los Datos de Seguimiento en el ListView
        adapterList_tracking = new AdapterTrackingDaily(getActivity().getApplicationContext(), listaSeguimiento,getActivity());
        lnmenu_seguimiento.setAdapter(adapterList_tracking);

        // Scrolls back to the top so each newly loaded day is seen from its first row.
        scr.smoothScrollTo(0, 0);

    }

    // Clase Cargar Datos por Fecha
    private class getInfoTaskDate extends AsyncTask<String, String, String> {
        /**
         * Runs the dated request off the UI thread and returns the response state, or null when no
         * response came back.
         */
        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(String... params) {

            List<Parameter> param = new ArrayList<>();
            param.add(new Parameter("funcion", "getDailyMenuForDate"));
            param.add(new Parameter("id_user", params[0]));
            param.add(new Parameter("date", params[1]));

            String res = Connection.queryPost(param, "controller_last.php");
            if(res != null){
                String state = "";
                try{
                    JSONObject JSONok = new JSONObject(res);
                    state = JSONok.getString("state");

                    // The shared fields change only on "200". With any other state they keep the
                    // previous day's data, but mostrarLista is not called.
                    if(state.equals("200")){
                        JSONObject data = JSONok.getJSONObject("data");
                        menuDia = data.getJSONObject("menuDia");
                        ArrayJSON_Seguimiento = data.getJSONArray("seguimientoDia");
                    }
                }catch (JSONException e){
                    // A malformed body or a missing key is mapped to "-1", which onPostExecute
                    // treats as a failure.
                    state = "-1";
                    e.printStackTrace();
                }

                return state;
            }
            // res is null here, and "200".equals(null) in onPostExecute is false, so a missing
            // response shows the toast.
            return res;
        }


        @Override
        protected void onPostExecute(String resultado) {
            // A detached fragment has no activity, so it returns before touching the dialogs or
            // the list.
            if (getActivity() == null) return;
            // Cerrado de Aletas de carga
            alertDialogCon.dismiss();
            alertDialogConLoad.dismiss();

            if ("200".equals(resultado)){
                mostrarLista();
            }else {
                Toast.makeText(getActivity().getApplicationContext(), "¡No se puede obtener datos!", Toast.LENGTH_SHORT).show();
            }
        }
    }


    // Clase Datos Carga Principal AsyncTask
    private class getInfoTask extends AsyncTask<String, String, String> {
        /**
         * Same as getInfoTaskDate except that the request uses function getDailyMenu and carries
         * no date parameter.
         */
        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(String... params) {

            // Parametros
            List<Parameter> param = new ArrayList<>();
            param.add(new Parameter("funcion", "getDailyMenu"));
            param.add(new Parameter("id_user", params[0]));

            // Conexion
            String res = Connection.queryPost(param, "controller_last.php");
            if(res != null){
                String state = "";
                try{
                    JSONObject JSONok = new JSONObject(res);
                    state = JSONok.getString("state");

                    if(state.equals("200")){
                        JSONObject data = JSONok.getJSONObject("data");
                        // Overwrites the same shared fields the dated task uses, so whichever
                        // request finishes last decides what mostrarLista shows.
                        menuDia = data.getJSONObject("menuDia");
                        ArrayJSON_Seguimiento = data.getJSONArray("seguimientoDia");
                    }

                }catch (JSONException e){
                    state = "-1";
                    e.printStackTrace();
                }

                return state;
            }
            // A null response falls through to onPostExecute, where it shows the failure toast.
            return res;
        }


        @Override
        protected void onPostExecute(String resultado) {
            if (getActivity() == null) return;
            // Cerrado de Aletas de carga
            alertDialogCon.dismiss();
            alertDialogConLoad.dismiss();

            // The constant is on the left so a null result compares false instead of throwing.
            if ("200".equals(resultado)){
                mostrarLista();
            }else {
                Toast.makeText(getActivity().getApplicationContext(), "¡No se puede obtener datos!", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
