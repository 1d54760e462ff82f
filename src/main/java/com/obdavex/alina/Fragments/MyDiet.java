/*
 * Loads the signed-in user's diets from the server into a grid, and shows one day's menu for a
 * chosen diet in a dialog with buttons that step one day back or forward. Every load follows one
 * pattern: build a connection-error dialog and a loading dialog, start an AsyncTask that posts to
 * controller_last.php, and start a watchdog thread that cancels the task and swaps the loading
 * dialog for the error dialog if no result arrives in time. cargar_datos fills ArrayJSON for
 * mostrarLista, while cargar_datos_dieta and cargar_datos_fecha both fill menuDia for
 * mostrarListaDieta. The shared calendar holds the day on screen and moves with prev/next, so
 * later loads start from the shifted day.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obdavex.alina.Adapter.AdapterDailyMenu;
import com.obdavex.alina.Adapter.AdapterDiet;
import com.obdavex.alina.Bd.Connection;
import com.obdavex.alina.Class.DailyMenuClass;
import com.obdavex.alina.Class.DietClass;
import com.obdavex.alina.Class.Parameter;
import com.obdavex.alina.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDiet extends Fragment {

    /**
     * Grid that receives one cell per diet returned by getDiets; it is bound in onCreateView, so
     * the loaders can only run after the view exists.
     */
    private GridView grid_dietas;

    private List<DietClass> listaDietas;
    private AdapterDiet adapterList;

    /**
     * Rows for the open menu dialog. They are rebuilt from menuDia on each mostrarListaDieta call.
     */
    private List<DailyMenuClass> listaMenu;
    private AdapterDailyMenu adapterListDieta;



    /**
     * Current day's menu object, read by mostrarListaDieta. It is written on the AsyncTask worker
     * thread and read in onPostExecute on the UI thread, which AsyncTask orders. It is replaced
     * only on state "200", so on failure it keeps the previous day.
     */
    public JSONObject menuDia;

    /**
     * Each loader method builds new dialogs and writes them into these fields. The watchdog
     * runnables read the fields when they run, not when they were created, so they act on
     * whichever dialogs the most recent load created.
     */
    private AlertDialog alertDialogCon;
    private AlertDialog alertDialogConLoad;
    private AlertDialog alertDialogMenu;
    /**
     * Set only on the online path, just before the watchdog starts. The watchdog casts it to
     * Activity to reach the UI thread.
     */
    private Context mContext;
    /**
     * Day whose menu is shown. It is created once per view, and prev/next change it in place by
     * one day, so the title and later cargar_datos_dieta calls use the moved day.
     */
    private Calendar calendar;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, which is
     * why no arguments are taken here.
     */
    public MyDiet() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view =inflater.inflate(R.layout.fragment_my_diet, container, false);
        grid_dietas= view.findViewById(R.id.grid_dietas);
        calendar = Calendar.getInstance();

        // The diet request starts as soon as the view is inflated. Its result reaches grid_dietas
        // later, through onPostExecute and mostrarLista.
        cargar_datos();






        return view;
    }

    /**
     * Requests the user's diet list. The loading dialog is shown at once, and exactly one of three
     * paths dismisses it: onPostExecute, the watchdog timeout, or the offline branch.
     */
    public void cargar_datos(){


        AlertDialog.Builder myBuilder = new AlertDialog.Builder(getActivity());
        final View diaLayout = getLayoutInflater().inflate(R.layout.dialog_connection,null);
        myBuilder.setView(diaLayout);
        alertDialogCon = myBuilder.create();
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        alertDialogCon.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView btnclose =  diaLayout.findViewById(R.id.btnclose);

        AlertDialog.Builder myBuilderLoad = new AlertDialog.Builder(getActivity());
        final View diaLoadLayout =getLayoutInflater().inflate(R.layout.dialog_load, null);
        myBuilderLoad.setView(diaLoadLayout);
        alertDialogConLoad = myBuilderLoad.create();
        alertDialogConLoad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogConLoad.show();



        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogCon.dismiss();
            }
        });




        // When offline, no task is started and the error dialog appears at once.
        if (Connection.isOnline(getActivity())) {
            mContext=getActivity();

            final getInfoTask tsk = new getInfoTask();
            // The user id comes from the "MiUsuario" preferences. If no ID_USER is stored, 0 is
            // sent.
            tsk.execute(String.valueOf(getActivity().getSharedPreferences("MiUsuario", Context.MODE_PRIVATE).getInt("ID_USER",0)));


            // Cancels the request and shows the connection dialog if it takes too long
            Thread cancel = new Thread() {
                public void run() {
                    try {
                        // get blocks only this helper thread, not the UI thread. It returns
                        // normally if the task finishes within 3.5 s; a timeout, a cancellation or
                        // a failure in doInBackground all land in the catch.
                        tsk.get(3500, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        // Once a task is cancelled, AsyncTask does not call onPostExecute. This
                        // runnable therefore has to dismiss the loading dialog itself.
                        tsk.cancel(true);
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                // The fragment may have been detached while waiting. In that case
                                // no dialog is touched.
                                if (getActivity() == null) return;
                                alertDialogCon.show();
                                alertDialogConLoad.dismiss();
                            }
                        });
                    }
                }
            };

            cancel.start();
        }

        else {
            alertDialogCon.show();
            alertDialogConLoad.dismiss();
        }

    }

    /**
     * Raw diet array from the last successful getDiets response. It is written in the background
     * and read by mostrarLista.
     */
    public JSONArray ArrayJSON;
    private class getInfoTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // The server picks its action from "funcion", and the user id travels with it as a
            // string.
            List<Parameter> parametros=new ArrayList<>();

            parametros.add(new Parameter("funcion", "getDiets"));
            parametros.add(new Parameter("id_user", params[0]));



            // A null response skips parsing and is returned as is. onPostExecute then treats it as
            // a failure, because "200".equals(null) is false.
            String responsecadena= Connection.queryPost(parametros, "controller_last.php");

            if(responsecadena!=null) {
                try {
                    JSONObject json = new JSONObject(responsecadena);

                    if (json.getString("state").equals("200")) {


                        ArrayJSON =json.getJSONArray("data");


                    }
                    // The state is returned even when it is not "200". ArrayJSON is then left
                    // unchanged, and only the string decides what onPostExecute shows.
                    return json.getString("state");

                } catch (JSONException e) {
                    e.printStackTrace();
                    // "-1" marks a body that is not valid JSON or has no "state" key. It is not a
                    // server code.
                    return "-1";
                }
            }

            return responsecadena;
        }


        protected void onPostExecute(final String result) {
            // Without an attached activity there is no context for dialogs or the toast, so the
            // result is dropped.
            if (getActivity() == null) return;
            alertDialogCon.dismiss();
            alertDialogConLoad.dismiss();
            // Any state other than "200" shows the same toast, including null and "-1".
            if ("200".equals(result)) {


                mostrarLista();


            }
            else
            {
                Toast.makeText(getActivity().getApplicationContext(),"¡No se puede obtener datos!", Toast.LENGTH_SHORT).show();
            }
        }

    }




    /**
     * Builds one DietClass per element of ArrayJSON and installs a new AdapterDiet on the grid.
     * The fragment itself is passed to the adapter so the adapter can call back into it.
     */
    public void mostrarLista() {



        listaDietas = new ArrayList<>();
        DietClass item;
        int i = 0;
        // d is the 1-based position handed to each DietClass together with the total count. With
        // three diets the items get (1,3), (2,3) and (3,3).
        int d = 1;
        try {
            for (i = 0; i < ArrayJSON.length(); i++) {
                item = new DietClass(
                        ArrayJSON.getJSONObject(i).getInt("Id")
                        , ArrayJSON.getJSONObject(i).getString("nombre_cod")
                        , ArrayJSON.getJSONObject(i).getString("fecha")
                        , ArrayJSON.getJSONObject(i).getString("url")
                        ,d
                        ,ArrayJSON.length()
                        );

                listaDietas.add(item);

                d+=1;
            }
        } catch (JSONException e) {
            // A missing key or a wrong type in any element stops the loop. Items parsed before it
            // stay in the list, and the grid still shows them.
            e.printStackTrace();
        }

        adapterList = new AdapterDiet(getActivity().getApplicationContext(), listaDietas,this);
        grid_dietas.setAdapter(adapterList);




    }




    /**
     * Requests the menu of the given diet for the day in calendar. The flow matches cargar_datos,
     * but getInfoTaskDiet fills menuDia and success opens the menu dialog.
     */
    public void cargar_datos_dieta(String idDieta){
        // This request sends the date as day-month-year (dd-MM-yyyy), while prev/next send
        // year-month-day through cargar_datos_fecha.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String Dia=dateFormat.format(calendar.getTime());


        AlertDialog.Builder myBuilder = new AlertDialog.Builder(getActivity());
        final View diaLayout = getLayoutInflater().inflate(R.layout.dialog_connection,null);
        myBuilder.setView(diaLayout);
        alertDialogCon = myBuilder.create();
        alertDialogCon.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView btnclose =  diaLayout.findViewById(R.id.btnclose);

        AlertDialog.Builder myBuilderLoad = new AlertDialog.Builder(getActivity());
        final View diaLoadLayout =getLayoutInflater().inflate(R.layout.dialog_load, null);
        myBuilderLoad.setView(diaLoadLayout);
        alertDialogConLoad = myBuilderLoad.create();
        alertDialogConLoad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogConLoad.show();



        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogCon.dismiss();
            }
        });




        if (Connection.isOnline(getActivity())) {
            mContext=getActivity();

            final getInfoTaskDiet tsk = new getInfoTaskDiet();
            // Parameters go in positional order, user id, date, diet id, and doInBackground reads
            // them as params[0..2].
            tsk.execute(String.valueOf(getActivity().getSharedPreferences("MiUsuario", Context.MODE_PRIVATE).getInt("ID_USER",0)), Dia,idDieta);


            Thread cancel = new Thread() {
                public void run() {
                    try {
                        tsk.get(3500, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        tsk.cancel(true);
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                if (getActivity() == null) return;
                                alertDialogCon.show();
                                alertDialogConLoad.dismiss();
                            }
                        });
                    }
                }
            };

            cancel.start();
        }

        else {
            alertDialogCon.show();
            alertDialogConLoad.dismiss();
        }

    }

    /**
     * Runs getDailyMenuForDateDiet. The response's "data" object is the menu itself, with no
     * wrapper.
     */
    private class getInfoTaskDiet extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            List<Parameter> parametros=new ArrayList<>();

            parametros.add(new Parameter("funcion", "getDailyMenuForDateDiet"));
            parametros.add(new Parameter("id_user", params[0]));
            parametros.add(new Parameter("date", params[1]));
            parametros.add(new Parameter("id_diet", params[2]));



            String responsecadena= Connection.queryPost(parametros, "controller_last.php");

            if(responsecadena!=null) {
                try {
                    JSONObject json = new JSONObject(responsecadena);

                    if (json.getString("state").equals("200")) {


                        // The whole "data" object becomes menuDia, so its slot keys must sit at
                        // the top level for mostrarListaDieta.
                        menuDia =json.getJSONObject("data");


                    }
                    return json.getString("state");

                } catch (JSONException e) {
                    e.printStackTrace();
                    return "-1";
                }
            }

            // Reached only when the server gave no response. Null is returned, and onPostExecute
            // shows the failure toast.
            return responsecadena;
        }


        protected void onPostExecute(final String result) {
            if (getActivity() == null) return;
            alertDialogCon.dismiss();
            alertDialogConLoad.dismiss();
            if ("200".equals(result)) {


                mostrarListaDieta();


            }
            else
            {
                Toast.makeText(getActivity().getApplicationContext(),"¡No se puede obtener datos!", Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * Turns the meal slots in menuDia into rows and opens a new menu dialog. A new
     * dialog is created on every call, and the prev/next buttons request the adjacent day.
     */
    public void mostrarListaDieta() {


        // Alternating row style index (1, 2, 1, 2, ...) for the menu entries shown
        int a = 1;
        listaMenu = new ArrayList<>();
        try {

            // A slot is listed only when its text is longer than one character, so missing-content
            // values of length 0 or 1 are skipped. If a key is absent, getString throws, and every
            // later slot is skipped too.
            if (menuDia.getString("antes_ejercicio").length()>1){
                listaMenu.add(new DailyMenuClass(
                        0
                        ,"Antes ejercicio"
                        , menuDia.getString("antes_ejercicio")
                        ,String.valueOf(a)));
                a+=1;}


            if (menuDia.getString("durante").length()>1){
                listaMenu.add(new DailyMenuClass(
                        1
                        ,"Durante"
                        , menuDia.getString("durante")
                        ,String.valueOf(a)));
                // This resets and advances the style index. If a was 2, a>1 sets it to 0 and then
                // it becomes 1; if a was 1, it stays 1 and then becomes 2. So each added row flips
                // the next row's style.
                a=a>1?0:a;a+=1;}


            if (menuDia.getString("despues").length()>1){
                listaMenu.add(new DailyMenuClass(
                        2
                        ,"Después"
                        , menuDia.getString("despues")
                        ,String.valueOf(a)));
                a=a>1?0:a;a+=1;}


            if (menuDia.getString("desayuno").length()>1){
                listaMenu.add(new DailyMenuClass(
                        3
                        ,"Desayuno"
                        , menuDia.getString("desayuno")
                        ,String.valueOf(a)));
                a=a>1?0:a;a+=1;}


            if (menuDia.getString("refrigerio").length()>1){
                listaMenu.add(new DailyMenuClass(
                        4
                        ,"Refrigerio"
                        , menuDia.getString("refrigerio")
                        ,String.valueOf(a)));
                a=a>1?0:a;a+=1;}



            // Several slots share a label ("Después", "Refrigerio"). Only the numeric id in the
            // first argument tells them apart.
            if (menuDia.getString("despues_refrigerio").length()>1){
                listaMenu.add(new DailyMenuClass(
                        5
                        ,"Después"
                        , menuDia.getString("despues_refrigerio")
                        ,String.valueOf(a)));
                a=a>1?0:a;a+=1;}



            if (menuDia.getString("comida").length()>1){
                listaMenu.add(new DailyMenuClass(
                        6
                        ,"Comida"
                        , menuDia.getString("comida")
                        ,String.valueOf(a)));
                a=a>1?0:a;a+=1;}



            if (menuDia.getString("comida_refrigerio").length()>1){
                listaMenu.add(new DailyMenuClass(
                        7
                        ,"Refrigerio"
                        , menuDia.getString("comida_refrigerio")
                        ,String.valueOf(a)));
                a=a>1?0:a;a+=1;}




            if (menuDia.getString("despues_comida_refrigerio").length()>1){
                listaMenu.add(new DailyMenuClass(
                        8
                        ,"Después"
                        , menuDia.getString("despues_comida_refrigerio")
                        ,String.valueOf(a)));
                a=a>1?0:a;a+=1;}




            // Cena is the last slot, so a is not advanced after it.
            if (menuDia.getString("cena").length()>1){
                listaMenu.add(new DailyMenuClass(
                        9
                        ,"Cena"
                        , menuDia.getString("cena")
                        ,String.valueOf(a)));
            }






        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter is built after the try, so a parse error still opens the dialog with
        // whatever rows were collected.
        adapterListDieta = new AdapterDailyMenu(getActivity().getApplicationContext(), listaMenu,getActivity());




        AlertDialog.Builder myBuilderMenu = new AlertDialog.Builder(getActivity());
        final View diaMenuLayout = getLayoutInflater().inflate(R.layout.dialog_daily_diet,null);
        myBuilderMenu.setView(diaMenuLayout);
        // The dialog is created fresh on each call. Only the latest one is kept in
        // alertDialogMenu, and the buttons dismiss it.
        alertDialogMenu = myBuilderMenu.create();
        alertDialogMenu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txt_menudia =  diaMenuLayout.findViewById(R.id.txt_menudia);
        ImageView btnclose =  diaMenuLayout.findViewById(R.id.btnclose);
        ListView lnmenudia = (ListView) diaMenuLayout.findViewById(R.id.lnmenudia);
        ImageView prev =  diaMenuLayout.findViewById(R.id.prev);
        ImageView next =  diaMenuLayout.findViewById(R.id.next);
        lnmenudia.setAdapter(adapterListDieta);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        // The title formats the current calendar day, so after prev/next it shows the day that was
        // just requested.
        txt_menudia.setText("Menú del día "+dateFormat.format(calendar.getTime()));

        alertDialogMenu.show();

        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogMenu.dismiss();
            }
        });


        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The calendar moves before the request is made. If the request fails, the shift
                // is kept, and the next title or request uses the moved day.
                calendar.add(Calendar.DATE, -1);
                SimpleDateFormat dateFormatPrev = new SimpleDateFormat("yyyy-MM-dd");
                cargar_datos_fecha(dateFormatPrev.format(calendar.getTime()));
                // The old dialog closes right away. A new one appears only if the request for the
                // new day succeeds.
                alertDialogMenu.dismiss();

            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as prev but one day forward. Calendar.add rolls over month and year ends,
                // so moving forward from a month's last day gives the 1st of the next month.
                calendar.add(Calendar.DATE, 1);
                SimpleDateFormat dateFormatPrev = new SimpleDateFormat("yyyy-MM-dd");
                cargar_datos_fecha(dateFormatPrev.format(calendar.getTime()));

                alertDialogMenu.dismiss();
            }
        });




    }



    /**
     * Loads the general daily menu for an already formatted date, without a diet id. It is used by
     * the prev/next buttons. The watchdog here waits 5 s, not 3.5 s.
     */
    public void cargar_datos_fecha(String date){

        Log.w("fecha",date);
        AlertDialog.Builder myBuilder = new AlertDialog.Builder(getActivity());
        final View diaLayout = getLayoutInflater().inflate(R.layout.dialog_connection,null);
        myBuilder.setView(diaLayout);
        alertDialogCon = myBuilder.create();
        alertDialogCon.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView btnclose =  diaLayout.findViewById(R.id.btnclose);

        AlertDialog.Builder myBuilderLoad = new AlertDialog.Builder(getActivity());
        final View diaLoadLayout =getLayoutInflater().inflate(R.layout.dialog_load, null);
        myBuilderLoad.setView(diaLoadLayout);
        alertDialogConLoad = myBuilderLoad.create();
        alertDialogConLoad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogConLoad.show();



        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogCon.dismiss();
            }
        });




        if (Connection.isOnline(getActivity())) {
            mContext=getActivity();

            final getInfoTaskDate tsk = new getInfoTaskDate();
            // Only the user id and the date are sent, so the diet chosen through
            // cargar_datos_dieta is not part of this request.
            tsk.execute(String.valueOf(getActivity().getSharedPreferences("MiUsuario", Context.MODE_PRIVATE).getInt("ID_USER",0)),date);


            Thread cancel = new Thread() {
                public void run() {
                    try {
                        // A result that arrives after 5000 ms is discarded: the task is cancelled
                        // and the connection dialog is shown.
                        tsk.get(5000, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        tsk.cancel(true);
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                if (getActivity() == null) return;
                                alertDialogCon.show();
                                alertDialogConLoad.dismiss();
                            }
                        });
                    }
                }
            };

            cancel.start();
        }

        else {
            alertDialogCon.show();
            alertDialogConLoad.dismiss();
        }

    }

    /**
     * Runs getDailyMenuForDate with the user id and date. menuDia is replaced only
     * on state "200".
     */
    private class getInfoTaskDate extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            List<Parameter> parametros=new ArrayList<>();

            // This action returns the menu one level deeper than getDailyMenuForDateDiet.
            parametros.add(new Parameter("funcion", "getDailyMenuForDate"));
            parametros.add(new Parameter("id_user", params[0]));
            parametros.add(new Parameter("date", params[1]));



            String responsecadena= Connection.queryPost(parametros, "controller_last.php");

            if(responsecadena!=null) {
                try {
                    JSONObject json = new JSONObject(responsecadena);

                    if (json.getString("state").equals("200")) {

                        // The menu sits at data.menuDia. A "200" response missing that key throws
                        // here and becomes "-1".
                        JSONObject obj = json.getJSONObject("data");
                        menuDia = obj.getJSONObject("menuDia");


                    }
                    return json.getString("state");

                } catch (JSONException e) {
                    e.printStackTrace();
                    return "-1";
                }
            }

            return responsecadena;
        }


        protected void onPostExecute(final String result) {
            if (getActivity() == null) return;
            alertDialogCon.dismiss();
            alertDialogConLoad.dismiss();
            // Both values are logged before the result is checked. On failure, the logged menu is
            // the one still kept from the last successful load.
            Log.w("result",String.valueOf(result));
            Log.w("result_array_of_fer",menuDia.toString());
            if ("200".equals(result)) {



                // On success the same menu dialog builder runs again, so a new dialog replaces the
                // one dismissed by prev/next.
                mostrarListaDieta();


            }
            else
            {

                Toast.makeText(getActivity().getApplicationContext(),"¡No se puede obtener datos!", Toast.LENGTH_SHORT).show();
            }
        }

    }



}
