/*
 * Shows a user's tracked values as four line charts and two lists, all loaded from a server.
 * onCreateView binds the views and calls cargar_datos. cargar_datos shows a loading dialog and,
 * when the device is online, starts getInfoTask with the stored user id; a watcher thread cancels
 * the task after 10 seconds and shows the connection dialog instead. The task posts the request on
 * a background thread and keeps the two JSON arrays of the response in fields. On success,
 * mostrarLista turns those arrays into chart entries and list rows on the UI thread.
 */
package com.obdavex.alina.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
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

import com.obdavex.alina.Adapter.AdapterCondition;
import com.obdavex.alina.Adapter.AdapterTracking;
import com.obdavex.alina.Bd.Connection;
import com.obdavex.alina.Class.ConditionClass;
import com.obdavex.alina.Class.Parameter;
import com.obdavex.alina.Class.TrackingClass;
import com.obdavex.alina.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphicsProfile extends Fragment {
    private ListView lnlista,lnlista_condicion;
    private AdapterTracking adapterList;
    private List<TrackingClass> listaSeguimientos;
    private  AdapterCondition adapterListCondicion;
    private List<ConditionClass> listaCondiciones;
    /**
     * Date labels, one per tracking record, in record order; label i names x value i on all four
     * charts. The list is created once with the fragment, and mostrarLista only appends to it.
     */
    private ArrayList<String> Arreglo_Fechas = new ArrayList<String>();
    /**
     * Chart points, one entry per parsed record, with x equal to the record's index in ArrayJSON.
     */
    private ArrayList<Entry> DatosPeso;
    private ArrayList<Entry> DatosCintura;
    private ArrayList<Entry> DatosGrasa;
    private ArrayList<Entry> DatosMusculo;
    private LineChart chart_peso,chart_cintura,chart_grasa,chart_musculo;
    private ImageView btnback;
    /**
     * Set by getInfoTask on the background thread only when the response state is "200";
     * mostrarLista reads both, so it may only run after a successful task.
     */
    public JSONArray ArrayJSON,ArrayJSONCondicion;
    private Context mContext;
    /**
     * The connection-error dialog and the loading dialog; both are built in cargar_datos and later
     * shown or dismissed by onPostExecute or by the timeout watcher.
     */
    private AlertDialog alertDialogCon,alertDialogConLoad;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_graphics_profile, container, false);
        chart_peso=(LineChart)view.findViewById(R.id.chart_peso);
        chart_cintura=(LineChart)view.findViewById(R.id.chart_cintura);
        chart_grasa=(LineChart)view.findViewById(R.id.chart_grasa);
        chart_musculo=(LineChart)view.findViewById(R.id.chart_musculo);
        lnlista_condicion=(ListView)view.findViewById(R.id.lnlista_condicion);
        lnlista_condicion.setFocusable(false);
        lnlista=(ListView)view.findViewById(R.id.lnlista);
        lnlista.setFocusable(false);
        btnback=(ImageView)view.findViewById(R.id.btnback);
        // Loading starts each time the view is created, so recreating the view sends a new
        // request.
        cargar_datos();
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes the hosting activity rather than popping the fragment.
                getActivity().finish();
            }
        });

        return view;
        }
        /**
         * Builds both dialogs and shows the loading one, then either starts the request with a
         * 10-second watcher or, when offline, swaps straight to the connection dialog. The
         * connection dialog's close button only dismisses it and does not retry.
         */
        public void cargar_datos(){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View view_con=getLayoutInflater().inflate(R.layout.dialog_connection, null);
            builder.setView(view_con);
            alertDialogCon=builder.create();
            // A transparent window background lets only the inflated layout's own shape show.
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

                // The watcher thread posts back to the UI thread through this saved activity
                // reference.
                mContext = getActivity();

                final getInfoTask tsk = new getInfoTask();

                // The user id is read from the MiUsuario preferences; if ID_USER is absent, "0" is
                // sent.
                tsk.execute(String.valueOf(getActivity().getSharedPreferences("MiUsuario", Context.MODE_PRIVATE).getInt("ID_USER", 0)));

                // Cancel the request and show the connection dialog if it takes too long
                Thread thread = new Thread() {
                    public void run() {
                        try {
                            // Blocks this extra thread, not the UI, for at most 10000 ms. A normal
                            // finish returns here and leaves the dialogs to onPostExecute; a
                            // timeout, an exception inside the task or a cancellation throws and
                            // reaches the catch.
                            tsk.get(10000, TimeUnit.MILLISECONDS);

                        } catch (Exception e) {
                            // A task cancelled before it finishes gets onCancelled instead of
                            // onPostExecute, so this branch has to reset the dialogs itself.
                            tsk.cancel(true);

                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                public void run() {
                                    // getActivity is null once the fragment is detached, and then
                                    // the dialogs are left alone.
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
        /**
         * Runs the request off the UI thread. Its one parameter is the user id as a string. It
         * returns the server state string, "-1" for JSON that cannot be read, or null when no
         * response came back.
         */
        private  class getInfoTask extends AsyncTask<String, String, String> {

            @Override
            protected void onPreExecute() {}
            @Override
            protected String doInBackground(String... params) {

                List<Parameter> parameter = new ArrayList<Parameter>();
                parameter.add(new Parameter("funcion","getGraphics"));
                parameter.add(new Parameter("id_user", params[0]));
                String responseStr = Connection.queryPost(parameter,"controller_last.php");

                if(responseStr != null){
                    try {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        // Any other state is still returned and leads to the toast. A missing
                        // state, data, Graficas or Condicion key throws and yields "-1".
                        if(jsonObject.getString("state").equals("200")){
                            JSONObject jsonObdata = jsonObject.getJSONObject("data");
                            ArrayJSON= jsonObdata.getJSONArray("Graficas");
                            ArrayJSONCondicion= jsonObdata.getJSONArray("Condicion");

                        }
                        return jsonObject.getString("state");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return "-1";
                    }
                } else {
                    // This returns null; in onPostExecute "200".equals(null) is false, so this
                    // counts as a failure.
                    return responseStr;
                }
            }
            @Override
            protected void onPostExecute(String params) {
                if (getActivity() == null) return;
                // Both dialogs are closed before the state is checked, whatever the outcome.
                alertDialogCon.dismiss();
                alertDialogConLoad.dismiss();
                if("200".equals(params)){
                    mostrarLista();
                }else{
                    Toast.makeText(getActivity().getApplicationContext(),"¡No se puede obtener datos!",Toast.LENGTH_SHORT).show();
                }

            }
        }

        /**
         * Rebuilds the chart and list data from the two JSON arrays, configures the four charts
         * the same way apart from data and label, and attaches both list adapters. Parse errors
         * are only printed, so the charts and lists show whatever records were read before the
         * first bad one.
         */
        public void mostrarLista(){
            DatosPeso = new ArrayList<>();
            DatosCintura= new ArrayList<>();
            DatosGrasa = new ArrayList<>();
            DatosMusculo= new ArrayList<>();
            listaSeguimientos = new ArrayList<>();
            listaCondiciones=new ArrayList<>();

            try {
                // A JSONException on any condition record stops the condition list at that record;
                // the tracking loop below still runs.
                for(int p=0;p<ArrayJSONCondicion.length();p++){
                    listaCondiciones.add(new ConditionClass(ArrayJSONCondicion.getJSONObject(p).getInt("Id"),ArrayJSONCondicion.getJSONObject(p).getString("imagen"), ArrayJSONCondicion.getJSONObject(p).getString("nombre"),ArrayJSONCondicion.getJSONObject(p).getString("rango"),ArrayJSONCondicion.getJSONObject(p).getString("valor"),ArrayJSONCondicion.getJSONObject(p).getString("mensaje")));

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // counter gives each TrackingClass a 1-based position, while chart x values use the
            // 0-based index: record 0 has x 0 and position 1.
            int counter=1;
            try {
               // A JSONException or a value that is not a number (such as an empty one) on any
               // record stops all five lists at that record.
               for(int i=0;i<ArrayJSON.length();i++) {
                    // The date is added before the numbers are parsed. If a number fails on record
                    // 3, the dates hold four labels while the data lists hold three entries.
                    Arreglo_Fechas.add(ArrayJSON.getJSONObject(i).getString("fecha"));
                    // BarEntry is a subclass of Entry, so it fits the Entry lists that LineDataSet
                    // takes; a peso of "72.5" at i = 2 becomes the point (2, 72.5).
                    DatosPeso.add(new BarEntry(i, Float.parseFloat(ArrayJSON.getJSONObject(i).getString("peso"))));
                    DatosCintura.add(new BarEntry(i, Float.parseFloat(ArrayJSON.getJSONObject(i).getString("cintura_perimetro"))));
                    DatosGrasa.add(new BarEntry(i, Float.parseFloat(ArrayJSON.getJSONObject(i).getString("p_grasa"))));
                    DatosMusculo.add(new BarEntry(i, Float.parseFloat(ArrayJSON.getJSONObject(i).getString("p_musculo"))));
                    listaSeguimientos.add(new TrackingClass(ArrayJSON.getJSONObject(i).getInt("Id"),counter, ArrayJSON.getJSONObject(i).getString("fecha")));
                    counter++;
                }

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
            /*
               grafica peso*/
            XAxis xAxis = chart_peso.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            // Granularity 1 keeps labels on whole x values, so each label lines up with one record
            // index; the formatter maps x 2 to Arreglo_Fechas.get(2).
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(Arreglo_Fechas));

            LineDataSet set1;

            set1 = new LineDataSet(DatosPeso, "Peso");

            set1.setDrawIcons(false);
            // The dash pattern is 10 drawn and 5 gap with phase 0; the same pattern is used for
            // the legend form and the highlight line.
            set1.enableDashedLine(10f, 5f, 0f);
            set1.setColor(Color.BLACK);
            set1.setCircleColor(Color.BLACK);
            set1.setLineWidth(1f);
            set1.setCircleRadius(3f);
            set1.setDrawCircleHole(false);
            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set1.setFormSize(10.f);
            set1.setValueTextSize(9f);
            set1.enableDashedHighlightLine(10f, 5f, 0f);
            set1.setDrawFilled(true);

            LineData data = new LineData(set1);

            chart_peso.setData(data);


            // With auto-scale on, the y axis follows the min and max of the visible points while
            // the user scrolls.
            chart_peso.setAutoScaleMinMaxEnabled(true);
            // Zooms 3x horizontally and 1x vertically, centred on x 0 and y 5 of the left axis and
            // animated over 1000 ms, so about a third of the x range is visible at once.
            chart_peso.zoomAndCenterAnimated(3f, 1f, 0f, 5f, YAxis.AxisDependency.LEFT, 1000);
            // notifyDataSetChanged recomputes the chart's ranges from the new data, and invalidate
            // redraws it.
            chart_peso.notifyDataSetChanged();
            chart_peso.invalidate();

              /*
               grafica cintura*/
            XAxis xAxis2 = chart_cintura.getXAxis();
            // Same axis setup as the first chart; all four charts share Arreglo_Fechas, so x value
            // i carries the same date on each.
            xAxis2.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis2.setDrawGridLines(false);
            xAxis2.setGranularity(1f);
            xAxis2.setValueFormatter(new IndexAxisValueFormatter(Arreglo_Fechas));


            LineDataSet set;

            set = new LineDataSet(DatosCintura, "Perímetro Cintura");

            set.setDrawIcons(false);
            set.enableDashedLine(10f, 5f, 0f);
            set.setColor(Color.BLACK);
            set.setCircleColor(Color.BLACK);
            set.setLineWidth(1f);
            set.setCircleRadius(3f);
            set.setDrawCircleHole(false);
            set.setFormLineWidth(1f);
            set.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set.setFormSize(10.f);
            set.setValueTextSize(9f);
            set.enableDashedHighlightLine(10f, 5f, 0f);
            set.setDrawFilled(true);



            // Each chart gets its own LineData wrapping a single data set.
            LineData data2 = new LineData(set);


            chart_cintura.setData(data2);
            chart_cintura.setAutoScaleMinMaxEnabled(true);
            chart_cintura.zoomAndCenterAnimated(3f, 1f, 0f, 5f, YAxis.AxisDependency.LEFT, 1000);
            chart_cintura.notifyDataSetChanged();
            chart_cintura.invalidate();

              /*
               grafica % Grasa*/
            XAxis xAxis3 = chart_grasa.getXAxis();
            xAxis3.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis3.setDrawGridLines(false);
            xAxis3.setGranularity(1f);
            xAxis3.setValueFormatter(new IndexAxisValueFormatter(Arreglo_Fechas));

            LineDataSet set4;

            set4 = new LineDataSet(DatosGrasa, "% Grasa");

            set4.setDrawIcons(false);
            set4.enableDashedLine(10f, 5f, 0f);

            set4.setColor(Color.BLACK);
            set4.setCircleColor(Color.BLACK);
            set4.setLineWidth(1f);
            set4.setCircleRadius(3f);
            set4.setDrawCircleHole(false);
            set4.setFormLineWidth(1f);
            set4.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set4.setFormSize(10.f);
            set4.setValueTextSize(9f);
            set4.enableDashedHighlightLine(10f, 5f, 0f);

            set4.setDrawFilled(true);



            LineData data3 = new LineData(set4);


            chart_grasa.setData(data3);

            chart_grasa.setAutoScaleMinMaxEnabled(true);
            chart_grasa.zoomAndCenterAnimated(3f, 1f, 0f, 5f, YAxis.AxisDependency.LEFT, 1000);
            chart_grasa.notifyDataSetChanged();
            chart_grasa.invalidate();

              /*
               grafica musculo*/
            XAxis xAxis5 = chart_musculo.getXAxis();
            xAxis5.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis5.setDrawGridLines(false);
            xAxis5.setGranularity(1f);
            xAxis5.setValueFormatter(new IndexAxisValueFormatter(Arreglo_Fechas));

            LineDataSet set6;

            set6 = new LineDataSet(DatosMusculo, "Músculo (Kg)");

            set6.setDrawIcons(false);
            set6.enableDashedLine(10f, 5f, 0f);

            set6.setColor(Color.BLACK);
            set6.setCircleColor(Color.BLACK);
            set6.setLineWidth(1f);
            set6.setCircleRadius(3f);
            set6.setDrawCircleHole(false);
            set6.setFormLineWidth(1f);
            set6.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set6.setFormSize(10.f);
            set6.setValueTextSize(9f);
            set6.enableDashedHighlightLine(10f, 5f, 0f);

            set6.setDrawFilled(true);


            LineData data5 = new LineData(set6);


            chart_musculo.setData(data5);

            chart_musculo.setAutoScaleMinMaxEnabled(true);
            chart_musculo.zoomAndCenterAnimated(3f, 1f, 0f, 5f, YAxis.AxisDependency.LEFT, 1000);
            chart_musculo.notifyDataSetChanged();
            chart_musculo.invalidate();


            // Both adapters get the application context and the activity. listaSeguimientos can be
            // shorter than ArrayJSON after a parse error.
            adapterList = new AdapterTracking(getActivity().getApplicationContext(),listaSeguimientos,getActivity());
            lnlista.setAdapter(adapterList);

            adapterListCondicion = new AdapterCondition(getActivity().getApplicationContext(),listaCondiciones,getActivity());
            lnlista_condicion.setAdapter(adapterListCondicion);

        }
}
