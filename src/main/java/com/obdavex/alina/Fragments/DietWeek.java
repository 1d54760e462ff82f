/*
 * Shows the user's weekly diet document in a WebView and lets the user print it. onCreateView
 * binds the views and calls cargar_datos, which shows a loading dialog and, when online, starts
 * getInfoTask with the user id stored in preferences, alongside a watchdog thread that gives the
 * task five seconds. The task posts getWeekMenu to the server and, on state 200, keeps the
 * dieta_semanal object; onPostExecute closes both dialogs and passes its url to mostrar_documento.
 * The print button turns the loaded page into a print job, while timeouts and offline starts show
 * the connection dialog instead.
 */
package com.obdavex.alina.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obdavex.alina.Bd.Connection;
import com.obdavex.alina.Class.Parameter;
import com.obdavex.alina.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DietWeek extends Fragment {

    /**
     * Set only on the online path, just before the watchdog starts; the watchdog casts it to
     * Activity to reach the UI thread.
     */
    private Context mContext;
    private WebView web_documento;
    /**
     * alertDialogCon is built from dialog_connection and alertDialogConLoad from dialog_load; both
     * are created in cargar_datos, which must run before onPostExecute or the watchdog touch them.
     */
    private AlertDialog alertDialogCon, alertDialogConLoad;
    private Button btnguardar;
    /**
     * Written on the worker thread in doInBackground and read in onPostExecute on the main thread;
     * AsyncTask orders the two, so no extra locking is used.
     */
    public JSONObject dietaSemanal;

    public DietWeek() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_diet_week, container, false);
        web_documento = (WebView) v.findViewById(R.id.web_documento);
        btnguardar = (Button) v.findViewById(R.id.btnguardar);
        cargar_datos();

        btnguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                // The root view is passed only to fit printPDF's signature; printing always uses
                // web_documento.
                printPDF(v);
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
        // The loading dialog goes up before the online check, so every branch below must dismiss
        // it.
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
            // The user id comes from the MiUsuario preferences; when ID_USER is missing, the
            // default 0 is sent as the string "0".
            tsk.execute(String.valueOf(getActivity().getSharedPreferences("MiUsuario", Context.MODE_PRIVATE).getInt("ID_USER", 0)));
            new Thread() {
                public void run() {
                    try {

                        // Blocks this helper thread, not the UI, for at most 5000 ms; a timeout, a
                        // cancellation or an exception from doInBackground all land in the catch
                        // below.
                        tsk.get(5000, TimeUnit.MILLISECONDS);

                    } catch (final Exception ex) {

                        // A cancelled AsyncTask skips onPostExecute, so the dialogs have to be
                        // switched here instead, on the UI thread.
                        tsk.cancel(true);
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have detached during the wait; in that case its
                                // dialogs are left alone.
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

    public void mostrar_documento(String url) {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        progressDialog.setMessage("Loading Data...");
        progressDialog.setCancelable(false);
        web_documento.requestFocus();
        web_documento.getSettings().setJavaScriptEnabled(true);
        Log.w("myPdfUrl", url);
        web_documento.loadUrl(url);


        web_documento.setWebViewClient(new WebViewClient() {

            // Loading the link in the same view and returning true keeps navigation inside this
            // WebView rather than handing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });

        // progress bar show and hide
        web_documento.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {


                // Example: progress 30 shows the non-cancelable dialog, later calls below 100 show
                // it again harmlessly, and 100 dismisses it, so the user waits for the full load.
                if (newProgress < 100) {
                    progressDialog.show();
                }
                if (newProgress == 100) {
                    progressDialog.dismiss();

                }
            }
        });

    }

    private void createWebPrintJob(WebView webView) {

        PrintManager printManager = (PrintManager) getActivity()
                .getSystemService(Context.PRINT_SERVICE);

        // The adapter prints whatever the WebView currently holds, and the default PrintAttributes
        // leave paper size and similar choices to the system print dialog.
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
        String jobName = getString(R.string.app_name) + " Print Test";
        printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());

    }

    public void printPDF(View view) {
        createWebPrintJob(web_documento);
    }

    private class getInfoTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            String resultJson;
            List<Parameter> parameters = new ArrayList<>();
            parameters.add(new Parameter("funcion", "getWeekMenu"));
            parameters.add(new Parameter("id_user", params[0]));

            resultJson = Connection.queryPost(parameters, "controller_last.php");
            // A null response skips parsing and is returned as null; in onPostExecute,
            // "200".equals(null) is false, so the user sees the error toast.
            if (resultJson != null) {
                try {
                    JSONObject jsonObject = new JSONObject(resultJson);
                    if (jsonObject.getString("state").equals("200")) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        // dietaSemanal is assigned only on state 200, and onPostExecute reads it only
                        // in that branch.
                        dietaSemanal = data.getJSONObject("dieta_semanal");

                    }

                    return jsonObject.getString("state");//devuelve el estado de la respuesta
                } catch (JSONException e) {
                    // Malformed JSON, or a missing state, data or dieta_semanal key, ends here,
                    // and "-1" also leads to the error toast.
                    e.printStackTrace();
                    return "-1";
                }

            } else {

                return resultJson;
            }

        }

        @Override
        protected void onPostExecute(String s) {
            if (getActivity() == null) return;
            alertDialogCon.dismiss();
            alertDialogConLoad.dismiss();
            //Comprobamos el mensaje que recibimos del servidor

            if ("200".equals(s)) {
                try {
                    // A missing url key throws here; it is only logged, so both dialogs are closed
                    // and the WebView stays empty without a toast.
                    Log.w("urldoc", dietaSemanal.getString("url"));
                    mostrar_documento(dietaSemanal.getString("url"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getActivity().getApplicationContext(), "¡No se puede obtener datos!", Toast.LENGTH_SHORT).show();
            }

        }

    }

}
