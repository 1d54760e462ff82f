/*
 * Lets the user request an appointment by picking a day on a calendar and a time slot from a
 * spinner, then sending both to the server. onCreateView and the date listener map the chosen
 * day's weekday to a schedule code, verificar_horas turns that code into the spinner's slots, and
 * the spinner listener copies the picked slot into hora. The save button joins fecha and hora and
 * passes them to nueva_entrada, which shows a loading dialog and starts TasknewDate. A watcher
 * thread switches to a connection dialog if the task takes longer than 2.5 seconds. On a "200"
 * state the task reports success and opens a WhatsApp message that quotes the requested date.
 */
package com.obdavex.alina.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obdavex.alina.Bd.Connection;
import com.obdavex.alina.Class.Parameter;
import com.obdavex.alina.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAppointment extends Fragment {

    private CalendarView calendarioF;
    private Spinner spnhora;
    private Button btnguardar;
    /**
     * Day as yyyy-MM-dd text; onCreateView sets it to today and every calendar pick replaces it,
     * so it is never empty once the view exists.
     */
    private String fecha = "";
    /**
     * Selected slot text such as "9:30"; it stays empty until a real slot is chosen and is reset
     * on every day change, which is what the save button relies on.
     */
    private String hora = "";
    /**
     * Backing list of the current spinner adapter; verificar_horas replaces it with a new list,
     * and the spinner listener reads positions from whichever list is current.
     */
    private List<String> list_horas;
    private Context mContext;
    /**
     * Connection-error dialog, shown when the device is offline or the request times out.
     */
    private AlertDialog alertDialogCon;
    /**
     * Loading dialog, shown while the request runs and dismissed by onPostExecute or by the
     * watcher thread.
     */
    private AlertDialog alertDialogConLoad;

    public NewAppointment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View vista = inflater.inflate(R.layout.fragment_new_appointment, container, false);

        calendarioF = vista.findViewById(R.id.calendarioF);
        spnhora = vista.findViewById(R.id.spnhora);
        btnguardar = vista.findViewById(R.id.btnguardar);

        // Days before the current moment cannot be picked.
        calendarioF.setMinDate(new Date().getTime());

        // Placeholder list shown until verificar_horas replaces it; index 0 is always a prompt,
        // never a slot.
        list_horas = new ArrayList<String>();
        list_horas.add(0, "Seleccionar hora\n");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list_horas);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnhora.setAdapter(dataAdapter);

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date is formatted and parsed back only to get a Date from which the weekday name
        // is read.
        fecha = df.format(c.getTime());
        Date date1=null;
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date1=sdf.parse(fecha);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // EEEE gives the full weekday name in the default locale, so the switch below has to match
        // both Spanish and English names.
        DateFormat simpleDateformat = new SimpleDateFormat("EEEE");
        String dia = simpleDateformat.format(date1);

        // Schedule codes: "1" gives morning and afternoon slots, "3" gives morning slots only, "2"
        // gives none, and any other value leaves the spinner as it is.
        String horario="";

        // Day names depend on the device locale (Spanish or English)
        switch (dia.toLowerCase()) {
            case "lunes":
            case "monday":
                horario="1";
                break;
            case "martes":
            case "tuesday":
                horario="1";
                break;
            case "miércoles":
            case "wednesday":
                horario="1";
                break;
            case "jueves":
                horario="1";
                break;
            case "thursday":
                horario="1";
                break;
            case "viernes":
            case "friday":
                horario="3";
                break;
            case "sábado":
            case "saturday":
                horario="2";
                break;
            // When today is Sunday it lands here, so the spinner keeps only the placeholder prompt
            // built above.
            default:
                horario="horario";
        }

        verificar_horas( horario);

        spnhora.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // ArrayAdapter uses the position as the item id, so id > 0 skips the prompt at
                // index 0; choosing the prompt leaves hora unchanged.
                if(id>0){
                    hora = list_horas.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        calendarioF.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                    @Override
                    public void onSelectedDayChange(CalendarView calendarView, int year, int month, int day) {
                        // CalendarView months are zero-based, so month index 2 becomes "03". The
                        // day is not padded, so day 5 is written as "5", which the yyyy-MM-dd
                        // parse below still accepts.
                        int mes = month+1;
                        String mess = mes<=9 ? "0"+mes : String.valueOf(mes);
                        fecha = year+"-"+mess+"-"+day;

                        String horario="";
                        Date date1=null;
                        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            date1=sdf.parse(fecha);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        DateFormat simpleDateformat = new SimpleDateFormat("EEEE");
                        String dia = simpleDateformat.format(date1);
                        // The weekday-to-schedule mapping of onCreateView; a picked Sunday has no
                        // schedule either, so its list holds only the notice. On a day matching no
                        // case, the spinner keeps its previous entries.
                        switch (dia.toLowerCase()) {
                            case "lunes":
                            case "monday":
                                horario="1";
                                break;
                            case "martes":
                            case "tuesday":
                                horario="1";
                                break;
                            case "miércoles":
                            case "wednesday":
                                horario="1";
                                break;
                            case "jueves":
                                horario="1";
                                break;
                            case "thursday":
                                horario="1";
                                break;
                            case "viernes":
                            case "friday":
                                horario="3";
                                break;
                            case "sábado":
                            case "domingo":
                            case "saturday":
                            case "sunday":
                                horario="2";
                                break;
                            default:
                                horario="horario";
                        }

                        verificar_horas( horario);
                        // Clears the slot so a time picked for the previous day cannot be saved
                        // with the new one; the new adapter starts on its prompt.
                        hora="";
                    }
                });

        btnguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fecha is always set by this point, so in practice this check requires that a
                // slot was picked since the last day change.
                if (fecha != "" && hora != "") {

                    SharedPreferences preferences = getActivity().getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);
                    // A missing ID_USER preference yields "0".
                    String id_user = String.valueOf(preferences.getInt("ID_USER", 0));
                    // Day text and slot are joined with a space, so the server receives the day
                    // followed by a slot such as 9:30.
                    String date = fecha + " " + hora;

                    nueva_entrada(id_user, date);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "¡Por favor seleccione todos los campos!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return vista;
    }

    /**
     * Builds a connection-error dialog and a loading dialog and shows the loading one. It then
     * starts the request, or switches straight to the error dialog when offline. The dialogs are
     * kept in fields so the task and the watcher thread can show or dismiss them later.
     */
    public void nueva_entrada(String id_user, String date){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = this.getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_connection, null);

        builder.setView(view);
        alertDialogCon = builder.create();
        // Clears the window background so only the inflated layout is drawn.
        alertDialogCon.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView btnclose = (ImageView) view.findViewById(R.id.btnclose);

        AlertDialog.Builder builderconload = new AlertDialog.Builder(getActivity());
        LayoutInflater inflaterload = this.getLayoutInflater();

        View viewload = inflaterload.inflate(R.layout.dialog_load, null);

        builderconload.setView(viewload);
        alertDialogConLoad = builderconload.create();
        alertDialogConLoad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogConLoad.show();

        // The close button only hides the error dialog; nothing retries the request.
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogCon.dismiss();

            }
        });

        if (Connection.isOnline(getActivity())) {
            // The activity is kept so the watcher thread can post back to the UI thread.
            mContext = getActivity();
            final TasknewDate task = new TasknewDate();
            task.execute(id_user, date);
            // Shows the connection dialog if the request takes too long
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        // Blocks this worker thread, not the UI thread, for up to 2.5 seconds; a
                        // timeout, an interruption or an exception from the task all land in the
                        // catch.
                        task.get(2500, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        // cancel(true) interrupts the background work, and a cancelled AsyncTask
                        // does not run onPostExecute.
                        task.cancel(true);
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have been detached while waiting, in which case
                                // no dialog is touched.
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
     * Sends the appointment request off the UI thread and returns the server's state string. It
     * returns the state field when the reply parses, "-1" when the reply is not valid JSON or
     * lacks state, and null when queryPost returns null.
     */
    private class TasknewDate extends AsyncTask<String, String, String> {
        private String idUser;
        /**
         * Stored in doInBackground so onPostExecute can quote the requested date in the message.
         */
        private String date;

        @Override
        protected String doInBackground(String... strings) {
            idUser = strings[0];
            date = strings[1];
            String state = null;

            List<Parameter> nuevaEntrada = new ArrayList<Parameter>();
            nuevaEntrada.add(new Parameter("funcion", "NewAppointment"));
            nuevaEntrada.add(new Parameter("id_user", strings[0]));
            nuevaEntrada.add(new Parameter("date", strings[1]));

            String resul_json = Connection.queryPost(nuevaEntrada, "controller_last.php");

            if (resul_json != null) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(resul_json);
                    state = jsonObject.getString("state");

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
            // Stops if the fragment is no longer attached, since the toasts and startActivity
            // below need the activity.
            if (getActivity() == null) return;
            alertDialogConLoad.dismiss();

            if ("200".equals(s)) {
                Toast.makeText(getActivity().getApplicationContext(), "¡Tu cita ha sido solicitada a Consultorio Ejemplo!.Nos pondremos en contacto contigo para confirmar y agendar tu cita.", Toast.LENGTH_LONG).show();
                String mensaje = "¡Hola! He solicitado una cita con Consultorio Ejemplo. Por favor, confirmen la cita el día " + date;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The message is URI-encoded so spaces and accented characters survive inside the
                // text query parameter.
                String url = "https://api.whatsapp.com/send?phone=" + "+520000000000" + "&text=" + Uri.encode(mensaje);
                intent.setData(Uri.parse(url));
                // resolveActivity returns null when no installed app can open the link, and a
                // toast is shown instead.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "WhatsApp no está instalado.", Toast.LENGTH_SHORT).show();
                }

            } else {
                // Any state other than "200", including null and "-1", ends here.
                Toast.makeText(getActivity().getApplicationContext(), "¡No se realizo el movimiento!", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Rebuilds list_horas and the spinner adapter for a schedule code. Code "1" gives the prompt
     * plus 9:00, 9:30, 10:00, 10:30 and 15:00 through 17:30, eleven entries in all. Code "3" gives
     * the prompt plus the four morning slots, "2" gives only a no-slots notice, and any other code
     * changes nothing.
     */
    private void verificar_horas(String horario){
        int h=9;
        // i is the next insert index; each hour adds its :00 and :30 entries, so i advances by two
        // and the entries stay in time order.
        int i=1;
        if(horario.equals("1")) {
            list_horas = new ArrayList<String>();
            list_horas.add(0, "Seleccionar hora\n");
            for (h=9; h<11; h++){
                list_horas.add(i, h+":00" );
                list_horas.add(i + 1, h+":30" );
                i+=2;
            }
            for (h=15; h<18; h++){
                list_horas.add(i, h+":00" );
                list_horas.add(i + 1, h+":30" );
                i+=2;
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list_horas);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnhora.setAdapter(dataAdapter);
        }else if(horario.equals("2")){
            list_horas = new ArrayList<String>();
            // The notice sits at index 0, which the spinner listener never copies into hora, so a
            // day with this code can never be saved.
            list_horas.add(0, "No hay horarios disponibles\n");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list_horas);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnhora.setAdapter(dataAdapter);
        }else if(horario.equals("3")){
            list_horas = new ArrayList<String>();
            list_horas.add(0, "Seleccionar hora\n");
            for (h=9; h<11; h++){
                list_horas.add(i, h+":00" );
                list_horas.add(i + 1, h+":30" );
                i+=2;
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list_horas);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnhora.setAdapter(dataAdapter);
        }
    }
}
