/*
 * Shows and saves a user's body-tracking entry. When the view is created, the fragment fetches the
 * latest entry from controller_last.php in the background and fills about twenty measurement
 * fields, a spinner and two images. The save button posts the edited form back as a new entry. A
 * tapped photo goes through a storage-permission check, an image picker, JPEG and Base64 encoding
 * and an upload, and the returned name is kept in foto_seguimiento and sent with the next save.
 * The tasks write the shared string fields on their background threads and touch views only in
 * onPostExecute, while a helper thread cancels each load or save after a fixed time and shows the
 * connection dialog instead.
 */
package com.obdavex.alina.Fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.obdavex.alina.Bd.Connection;
import com.obdavex.alina.Class.CircleClass;
import com.obdavex.alina.Class.Parameter;
import com.obdavex.alina.R;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileTracking extends Fragment {

    /**
     * Set to the host activity just before a request starts; the watchdog thread casts it to
     * Activity to post its timeout handling back to the UI thread.
     */
    private Context mContext;
    /**
     * Connection-error dialog and loading dialog. Each call of cargar_datos or nuevo_seguimiento
     * replaces both, and the running task or watchdog shows or dismisses whichever pair is stored
     * here at that moment.
     */
    private AlertDialog alertDialogCon, alertDialogConLoad;
    /**
     * Request code passed to requestPermissions and checked again in onRequestPermissionsResult;
     * the image picker itself uses the separate code 1.
     */
    private static final int SOLICITUD_PERMISO_ALMACENAMIENTO = 0;

    private ImageView btnback, imagen_medidas, imgfotoperfil;
    private EditText txtpeso, txtaltura,
    txtgrasa , txtagua,
    txtmasa, txtmusculo,
    txtmejorpeso, txtgrasa_visceral,
    txtmetabolismo_basal, txtedad_metabolica,
    txtpeso_esperado,txtcintura,
    txtabdomen,txtcadera,
    txtbrazo,txtmuneca,
    txttobillo,txtmuslo_medidas,
    txtpantorrilla_medidas,txtantebrazo,
    txtpecho,txtcomentario,
    txttripceps,txtbíceps,
    txtabdominal,txtpantorrilla,
    txtsubescapular,txtsuprailiaco,
    txtmuslo;

    private Spinner spn_evaluacion;
    private Button btnguardar;
    private List<String> list_evaluacion;

    /**
     * Server values kept as strings, written by getInfoTask on its background thread and copied
     * into the EditTexts in onPostExecute. They start empty, so without a successful load a save
     * sends empty text for evaluacion_fisica and foto_seguimiento.
     */
    private String  peso = "", altura = "", grasa = "", musculo = "",
            agua = "", masa = "", mejorpeso = "", grasa_visceral = "",
            metabolismo_basal = "", edad_metabolica = "", peso_esperado = "",
            tripceps = "", bíceps = "", abdominal = "", pantorrilla = "",
            subescapular = "", suprailiaco = "", muslo = "", cintura = "",
            abdomen = "", cadera = "", brazo = "", muneca = "", tobillo = "",
            muslo_medidas = "", pantorrilla_medidas = "", antebrazo = "",
            pecho = "", comentario = "", foto_seguimiento = "",
            evaluacion_fisica = "", sexo = "";

    public ProfileTracking() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Binds the form views, starts the load of the last entry, then fills the spinner and wires
     * the listeners before returning the inflated view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View vista = inflater.inflate(R.layout.fragment_profile_tracking, container, false);

        btnback = (ImageView)vista.findViewById(R.id.btnback);
        btnguardar= (Button)vista.findViewById(R.id.btnguardar);

        imgfotoperfil = (ImageView)vista.findViewById(R.id.img_foto);
        imagen_medidas = (ImageView)vista.findViewById(R.id.imagen_medidas);

        txtpeso = (EditText)vista.findViewById(R.id.txtpeso);
        txtaltura = (EditText)vista.findViewById(R.id.txtaltura);

        txtgrasa = (EditText)vista.findViewById(R.id.txtgrasa);
        txtagua = (EditText)vista.findViewById(R.id.txtagua);

        txtmasa = (EditText)vista.findViewById(R.id.txtmasa);
        txtmusculo = (EditText)vista.findViewById(R.id.txtmusculo);

        txtmejorpeso = (EditText)vista.findViewById(R.id.txtmejorpeso);
        txtgrasa_visceral = (EditText)vista.findViewById(R.id.txtgrasa_visceral);

        txtmetabolismo_basal = (EditText)vista.findViewById(R.id.txtmetabolismo_basal);
        txtedad_metabolica = (EditText)vista.findViewById(R.id.txtedad_metabolica);

        txtpeso_esperado = (EditText)vista.findViewById(R.id.txtpeso_esperado);
        txtcintura = (EditText)vista.findViewById(R.id.txtcintura);

        txtabdomen = (EditText)vista.findViewById(R.id.txtabdomen);
        txtcadera = (EditText)vista.findViewById(R.id.txtcadera);

        txtbrazo = (EditText)vista.findViewById(R.id.txtbrazo);
        txtmuneca = (EditText)vista.findViewById(R.id.txtmuneca);

        txttobillo = (EditText)vista.findViewById(R.id.txttobillo);
        txtmuslo_medidas = (EditText)vista.findViewById(R.id.txtmuslo_medidas);

        txtpantorrilla_medidas = (EditText)vista.findViewById(R.id.txtpantorrilla_medidas);
        txtantebrazo = (EditText)vista.findViewById(R.id.txtantebrazo);

        txtpecho = (EditText)vista.findViewById(R.id.txtpecho);
        txtcomentario = (EditText)vista.findViewById(R.id.txtcomentarios);

        spn_evaluacion = (Spinner)vista.findViewById(R.id.spn_evaluacion);

        // The load runs asynchronously and its onPostExecute is posted to the main thread. It
        // therefore runs only after this method has returned and the spinner adapter below is in
        // place, which setSelection needs.
        cargar_datos();

        // The position of each entry is what gets stored as the evaluation, so ev_fisica "3"
        // selects "Obeso sólido". Inserting or reordering entries changes the meaning of saved
        // values. Position 0 is a prompt, not a value.
        list_evaluacion = new ArrayList<String>();
        list_evaluacion.add(0, "Seleccionar Tipo\n");
        list_evaluacion.add(1,"Obeso oculto");
        list_evaluacion.add(2,"Obeso medio");
        list_evaluacion.add(3,"Obeso sólido");
        list_evaluacion.add(4,"Poco ejercitado");
        list_evaluacion.add(5,"Normal");
        list_evaluacion.add(6,"Standart muscular");
        list_evaluacion.add(7,"Delgado");
        list_evaluacion.add(8,"Delgado musculoso");
        list_evaluacion.add(9,"Muy musculoso");


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, list_evaluacion);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_evaluacion.setAdapter(dataAdapter); //ASIGNAMOS EL ADAPTADOR AL SPINNER

        // Back closes the whole host activity, not just this fragment.
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        // Tapping the photo starts the permission check that leads to the image picker and then
        // the upload.
        imgfotoperfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                solicitarPermiso(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        "Almacenamiento para el acceso a fotos.",
                        SOLICITUD_PERMISO_ALMACENAMIENTO, getActivity());
            }
        });
        spn_evaluacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // ArrayAdapter item ids equal positions, so this skips the prompt at position 0.
                // Picking the prompt after a real type keeps the earlier index in
                // evaluacion_fisica; choosing "Delgado" stores "7".
                if (l > 0)
                {

                    evaluacion_fisica = String.valueOf(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
        btnguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Twenty-one measurement fields must be non-empty. The comment field and the
                // spinner are not checked, and only emptiness is tested, so text such as "abc"
                // passes to the server unchanged.
                if (txtpeso.getText().toString().equals("") || txtaltura.getText().toString().equals("") ||
                        txtgrasa.getText().toString().equals("") || txtmusculo.getText().toString().equals("") ||
                        txtagua.getText().toString().equals("") || txtmasa.getText().toString().equals("") ||
                        txtmejorpeso.getText().toString().equals("") || txtgrasa_visceral.getText().toString().equals("") ||
                        txtmetabolismo_basal.getText().toString().equals("") || txtedad_metabolica.getText().toString().equals("") ||
                        txtpeso_esperado.getText().toString().equals("") || txtcintura.getText().toString().equals("") ||
                        txtabdomen.getText().toString().equals("") || txtcadera.getText().toString().equals("") ||
                        txtbrazo.getText().toString().equals("") || txtmuneca.getText().toString().equals("") ||
                        txttobillo.getText().toString().equals("") || txtmuslo_medidas.getText().toString().equals("") ||
                        txtpantorrilla_medidas.getText().toString().equals("") ||
                        txtantebrazo.getText().toString().equals("") || txtpecho.getText().toString().equals(""))
                {
                    // Stopping here means no dialog is built and no request is sent.
                    Toast.makeText(getActivity(),"¡Favor de llenar todos los campos!", Toast.LENGTH_SHORT).show();
                    return;
                }
                nuevo_seguimiento();

            }
        });

        return vista;
    }

    /**
     * Fetches the latest tracking entry for the stored user. It shows the loading dialog, then
     * either starts getInfoTask with a 3500 ms watchdog or, when offline, swaps straight to the
     * connection dialog.
     */
    public void cargar_datos()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // get the layout inflater
        LayoutInflater inflater = getLayoutInflater();

        // inflate and set the layout for the dialog
        // pass null as the parent view because its going in the dialog layout
        View vistaPopupCon = inflater.inflate(R.layout.dialog_connection, null);

        builder.setView(vistaPopupCon);

        alertDialogCon = builder.create();
        // A transparent window background leaves only the dialog layout's own drawing visible
        // instead of the default dialog frame.
        alertDialogCon.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView close = (ImageView) vistaPopupCon.findViewById(R.id.btnclose);


        AlertDialog.Builder builderconload = new AlertDialog.Builder(getActivity());
        LayoutInflater inflaterLoad = getLayoutInflater();
        View vistaLoad = inflaterLoad.inflate(R.layout.dialog_load, null);
        builderconload.setView(vistaLoad);

        alertDialogConLoad = builderconload.create();
        alertDialogConLoad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialogConLoad.show();

        // The close button only hides the connection dialog; it does not retry the load.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogCon.dismiss();
            }
        });

        if (Connection.isOnline(getActivity()))
        {
            mContext = getActivity();
            final getInfoTask task = new getInfoTask();
            // The user id comes from the "MiUsuario" preferences; with no stored ID_USER the
            // request is sent for id 0.
            task.execute(String.valueOf(getActivity().getSharedPreferences("MiUsuario", Context.MODE_PRIVATE).getInt("ID_USER",0)));
            // Watchdog that blocks a plain thread, not the UI thread, on the task's result for up
            // to 3500 ms.
            new Thread() {
                @Override
                public void run()
                {
                    try
                    {
                        task.get(3500, TimeUnit.MILLISECONDS);
                    }
                    catch ( Exception e )
                    {
                        // Reached on timeout and also on any other failure of get, such as
                        // interruption or an exception from doInBackground. A cancelled AsyncTask
                        // calls onCancelled instead of onPostExecute, so the runnable below is
                        // what hides the loading dialog.
                        task.cancel( true );

                        ((Activity)mContext).runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run() {
                                // The fragment may have been detached during the wait, and then no
                                // dialog is shown.
                                if (getActivity() == null) return;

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
     * Opens the picker at once when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it
     * requests READ_EXTERNAL_STORAGE and leaves opening the picker to onRequestPermissionsResult.
     */
    public void solicitarPermiso(final String permiso, String justificacion, final int requestCode, final Activity actividad)
    {
        if (ActivityCompat.checkSelfPermission( getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {

            // onRequestPermissionsResult checks this request code before opening the picker.
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    SOLICITUD_PERMISO_ALMACENAMIENTO);

        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent,"Seleccione una imagen"), 1);
        }
    }

    /**
     * Runs after the system permission dialog; only the storage request with non-empty permission
     * and result arrays is handled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //Se compureba que se haya aceptado el permiso
        if(requestCode == SOLICITUD_PERMISO_ALMACENAMIENTO && permissions.length > 0 && grantResults.length > 0)
        {
            // Only the first permission and result pair is read, matching the single permission
            // requested in solicitarPermiso. A denial simply ends here with no message.
            if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                int grantResult = grantResults[0];
                if(grantResult == PackageManager.PERMISSION_GRANTED)
                {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent,"Seleccione una imagen"), 1);
                }
                else
                {
                    return;
                }
            }
        }
    }
    /**
     * Turns a picked image into a Base64 JPEG string and hands it to subirImagenProfile; cancelled
     * picks and other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        String encodedImage;
        if (requestCode == 1)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if (data != null)
                {
                    // The content Uri is read through the ContentResolver, which also works for
                    // providers that expose no file path.
                    Uri filePath = data.getData();
                    InputStream inputStream = null;
                    try {
                        inputStream = getActivity().getContentResolver().openInputStream(filePath);

                        // Decoded without sampling options, so the bitmap has the picture's full
                        // pixel size in memory before compression.
                        Bitmap imageBitmap   = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        // A file that is not an image decodes to null and is not uploaded.
                        if (imageBitmap == null) return;

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // Quality 100 is the highest JPEG setting. The Base64 text is about four
                        // thirds of the JPEG byte count, and Base64.DEFAULT inserts a line break
                        // every 76 characters.
                        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

                        new subirImagenProfile().execute(encodedImage);
                        Log.w("BASE",encodedImage);

                    } catch (IOException e) {
                        // A failure to open or read the Uri is only printed; no upload starts and
                        // the photo stays as it was.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Loads the latest tracking entry. doInBackground parses the reply into the string fields and
     * returns the server's state, "-1" on malformed JSON, or null when queryPost gives null.
     * onPostExecute then copies the fields into the views.
     */
    private class getInfoTask extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(String... cadena)
        {
            List<Parameter> values = new ArrayList<>();
            values.add(new Parameter("funcion", "getLastTracking"));
            values.add(new Parameter("id_user", cadena[0]));
            // A null reply skips parsing entirely and is returned as null.
            String result = Connection.queryPost(values, "controller_last.php");
            if (result != null)
            {

                JSONObject jsonObject = null;

                try
                {
                    jsonObject = new JSONObject(result);

                    // Only state "200" reads data; any other state is returned as is and shown as
                    // the no-data toast. Every key under data.info must be present, since a
                    // missing key throws JSONException and turns the result into "-1", with the
                    // fields read so far already overwritten.
                    if (jsonObject.getString("state").equals("200"))
                    {

                        JSONObject data = jsonObject.getJSONObject("data");

                       /* DATOS INICIALES */

                        peso = data.getJSONObject("info").getString("peso");
                        altura = data.getJSONObject("info").getString("altura");

                        grasa = data.getJSONObject("info").getString("p_grasa");
                        musculo = data.getJSONObject("info").getString("p_musculo");

                        agua = data.getJSONObject("info").getString("p_agua");
                        masa = data.getJSONObject("info").getString("masa_osea");

                        mejorpeso = data.getJSONObject("info").getString("mejor_peso");
                        grasa_visceral = data.getJSONObject("info").getString("grasa_visceral");

                        metabolismo_basal = data.getJSONObject("info").getString("metabolismo_basal");
                        edad_metabolica = data.getJSONObject("info").getString("edad_metabolica");

                        peso_esperado = data.getJSONObject("info").getString("peso_esperado");
                        tripceps = data.getJSONObject("info").getString("triceps_grasa");

                        bíceps = data.getJSONObject("info").getString("biceps_grasa");
                        abdominal = data.getJSONObject("info").getString("abdominal_grasa");

                        pantorrilla = data.getJSONObject("info").getString("pantorrilla_grasa");
                        subescapular = data.getJSONObject("info").getString("subescopular_grasa");

                        suprailiaco = data.getJSONObject("info").getString("suprailiaco_grasa");
                        muslo = data.getJSONObject("info").getString("muslo_grasa");

                        cintura = data.getJSONObject("info").getString("cintura_perimetro");
                        abdomen = data.getJSONObject("info").getString("abdomen_perimetro");

                        cadera = data.getJSONObject("info").getString("cadera_perimetro");
                        brazo = data.getJSONObject("info").getString("brazo_relajado_perimetro");

                        muneca = data.getJSONObject("info").getString("munieca_perimetro");
                        tobillo = data.getJSONObject("info").getString("tobillo_perimetro");

                        muslo_medidas = data.getJSONObject("info").getString("muslo_perimetro");
                        pantorrilla_medidas = data.getJSONObject("info").getString("pantorrilla_perimetro");

                        antebrazo = data.getJSONObject("info").getString("antebrazo_perimetro");

                        pecho = data.getJSONObject("info").getString("pecho_perimetro");

                        comentario = data.getJSONObject("info").getString("comment");
                        evaluacion_fisica = data.getJSONObject("info").getString("ev_fisica");

                        foto_seguimiento = data.getJSONObject("info").getString("img_track");

                        sexo = data.getJSONObject("info").getString("sexo");
                    }
                    // For example, a reply with state "404" returns "404", which onPostExecute
                    // sends to the default branch.
                    result =  jsonObject.getString("state");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    result = "-1";
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // getActivity() is null once the fragment is detached, and every view and toast below
            // needs it.
            if (getActivity() == null) return;
            // Both dialogs are dismissed whatever the outcome; the outcome itself is reported
            // through the views or a toast.
            alertDialogCon.dismiss();
            alertDialogConLoad.dismiss();
            Log.w("resulado", String.valueOf(result));
            // String.valueOf turns a null result into the text "null", so a missing reply reaches
            // the default branch instead of throwing in the switch.
            switch(String.valueOf(result))
            {
                case "200":

                    txtpeso.setText(peso);
                    txtaltura.setText(altura);

                    txtgrasa.setText(grasa);
                    txtmusculo.setText(musculo);

                    txtagua.setText(agua);
                    txtmasa.setText(masa);

                    txtmejorpeso.setText(mejorpeso);
                    txtgrasa_visceral.setText(grasa_visceral);

                    txtmetabolismo_basal.setText(metabolismo_basal);
                    txtedad_metabolica.setText(edad_metabolica);

                    txtpeso_esperado.setText(peso_esperado);
                    txtcintura.setText(cintura);

                    txtabdomen.setText(abdomen);
                    txtcadera.setText(cadera);

                    txtbrazo.setText(brazo);
                    txtmuneca.setText(muneca);

                    txttobillo.setText(tobillo);
                    txtmuslo_medidas.setText(muslo_medidas);

                    txtpantorrilla_medidas.setText(pantorrilla_medidas);
                    txtantebrazo.setText(antebrazo);

                    txtpecho.setText(pecho);
                    txtcomentario.setText(comentario);
                    // ev_fisica is a decimal index from 0 to 9; an entry stored without an
                    // evaluation (empty or null text) leaves the spinner as it is. This call also
                    // fires onItemSelected, which writes the same index back to evaluacion_fisica.
                    if (evaluacion_fisica.matches("[0-9]")) spn_evaluacion.setSelection(Integer.valueOf(evaluacion_fisica));

                    // org.json's getString returns the text "null" for a JSON null, which marks an
                    // entry without a photo; the placeholder icon is then shown without the circle
                    // transform.
                    if (foto_seguimiento.equals("null"))
                    {
                        Picasso.with(getActivity().getApplicationContext())
                                .load(R.drawable.icono_galeria_verde)
                                .skipMemoryCache()
                                .fit()
                                .into(imgfotoperfil);
                    }
                    else
                    {
                        // Otherwise img_track is loaded as a URL and cropped round by CircleClass.
                        // skipMemoryCache keeps Picasso from answering with a bitmap held from an
                        // earlier load of the same address.
                        Picasso.with(getActivity().getApplicationContext())
                                .load(foto_seguimiento)
                                .skipMemoryCache()
                                .fit()
                                .transform(new CircleClass())
                                .into(imgfotoperfil);
                    }

                    // A sexo of "1" selects medias_alina_hombre; any other value, including empty
                    // text, selects medidas_alina_mujer.
                    if (sexo.equals("1"))
                    {
                        Picasso.with(getActivity().getApplicationContext())
                                .load(R.drawable.medias_alina_hombre)
                                .skipMemoryCache()
                                .fit()
                                .into(imagen_medidas);

                    }
                    else
                    {
                        Picasso.with(getActivity().getApplicationContext())
                                .load(R.drawable.medidas_alina_mujer)
                                .skipMemoryCache()
                                .fit()
                                .into(imagen_medidas);

                    }

                    break;

                // Covers every other state, "-1" and the null reply; the fields keep whatever they
                // held, which after a fresh view is empty text.
                default:

                    Toast.makeText(getActivity().getApplicationContext(), "¡No existen datos iniciales!",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Uploads the encoded photo and returns the image_name from the reply's data object, "-1" when
     * the reply cannot be parsed, or null when no reply arrives. It runs without the dialogs or
     * watchdog used by the other two requests.
     */
    private class subirImagenProfile extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(String... cadena)
        {
            List<Parameter> values = new ArrayList<>();

            values.add(new Parameter("funcion", "uploadImage"));
            // The bare Base64 text is wrapped as a data URI with a JPEG type, matching the
            // compression format chosen in onActivityResult.
            values.add(new Parameter("image", "data:image/jpeg;base64,"+cadena[0]));

            String result = Connection.queryPost(values, "controller_last.php");
            if (result != null)
            {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    result = jsonObject.getJSONObject("data").getString("image_name");
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "-1";
                }
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result)
        {
            if (getActivity() == null) return;

            // Holds the server's image_name, or "-1" after a JSON error. Either value is what
            // image_track carries on the next save. With no reply the photo stays as it was.
            if (result == null) return;
            foto_seguimiento = result;

            Log.w("fotonueva", foto_seguimiento);

            // The new name is loaded as a URL and round-cropped like the loaded photo, but without
            // fit or skipMemoryCache.
            Picasso.with(getActivity().getApplicationContext())
                    .load(foto_seguimiento)
                    .transform(new CircleClass())
                    .into(imgfotoperfil);
        }
    }
    /**
     * Sends the form as a new tracking entry. It follows the same dialog and watchdog pattern as
     * cargar_datos, with a 5000 ms limit instead of 3500.
     */
    public void nuevo_seguimiento()
    {
        // The dialogs are rebuilt here rather than reused from cargar_datos. Both shared fields
        // are overwritten, so any later dismiss from the earlier load acts on these new dialogs.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // get the layout inflater
        LayoutInflater inflater = getLayoutInflater();

        // inflate and set the layout for the dialog
        // pass null as the parent view because its going in the dialog layout
        @SuppressLint("InflateParams") View vistaPopupCon = inflater.inflate(R.layout.dialog_connection, null);
        builder.setView(vistaPopupCon);

        alertDialogCon = builder.create();
        Objects.requireNonNull(alertDialogCon.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView close = (ImageView) vistaPopupCon.findViewById(R.id.btnclose);


        AlertDialog.Builder builderconload = new AlertDialog.Builder(getActivity());
        LayoutInflater inflaterLoad = getLayoutInflater();
        @SuppressLint("InflateParams") View vistaLoad = inflaterLoad.inflate(R.layout.dialog_load, null);
        builderconload.setView(vistaLoad);

        alertDialogConLoad = builderconload.create();
        Objects.requireNonNull(alertDialogConLoad.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialogConLoad.show();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogCon.dismiss();
            }
        });
        // Same online check as the load; offline, nothing is sent and the form keeps its values.
        if (Connection.isOnline(getActivity()))
        {
            mContext = getActivity();
            final TaskNewConsultation task = new TaskNewConsultation();
            // Argument order must match the cadena indices in TaskNewConsultation.doInBackground:
            // 32 values, with the id at 0 and the photo name at 31. The seven literal "0" values
            // fill positions 13 to 19, the keys from triceps to thigh, which this form does not
            // edit.
            task.execute(String.valueOf(getActivity().getSharedPreferences("MiUsuario", Context.MODE_PRIVATE).getInt("ID_USER",0)),
                    txtpeso.getText().toString(), txtaltura.getText().toString(), txtgrasa.getText().toString(),
                    txtmusculo.getText().toString(), txtagua.getText().toString(),txtmasa.getText().toString(),
                    txtmejorpeso.getText().toString(), txtgrasa_visceral.getText().toString(), txtmetabolismo_basal.getText().toString(),
                    evaluacion_fisica,  txtedad_metabolica.getText().toString(), txtpeso_esperado.getText().toString(), "0", "0",
                    "0","0","0","0", "0", txtcintura.getText().toString(),
                    txtabdomen.getText().toString(),txtcadera.getText().toString(),txtbrazo.getText().toString(),
                    txtmuneca.getText().toString(),txttobillo.getText().toString(),txtmuslo_medidas.getText().toString(),
                    txtpantorrilla_medidas.getText().toString(),txtantebrazo.getText().toString(),txtpecho.getText().toString(),
                    txtcomentario.getText().toString(), foto_seguimiento
            );
            new Thread() {
                @Override
                public void run()
                {
                    try
                    {
                        // After 5 s the request is cancelled and the connection dialog is shown,
                        // even though the request may already have reached the server.
                        task.get(5000, TimeUnit.MILLISECONDS);
                    }
                    catch ( Exception e )
                    {
                        // As in cargar_datos, onPostExecute will not run after cancel, so this
                        // runnable shows the connection dialog in place of the success or failure
                        // toast.
                        task.cancel( true );

                        ((Activity)mContext).runOnUiThread(new Runnable()
                        {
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
        }
        else
        {
            alertDialogCon.show();
            alertDialogConLoad.dismiss();
        }
    }
    /**
     * Posts one tracking entry and returns the reply's state code, "-1" for JSON that cannot be
     * read, or null when no reply arrives.
     */
    private class TaskNewConsultation extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(String... cadena)
        {
            List<Parameter> values = new ArrayList<>();
            // Each server key takes the value at a fixed index of cadena, so a change here needs
            // the same change in the execute call of nuevo_seguimiento.
            values.add(new Parameter("funcion", "NewMedicalConsultation"));
            values.add(new Parameter("id_user", cadena[0]));
            values.add(new Parameter("weight", cadena[1]));
            values.add(new Parameter("height", cadena[2]));
            values.add(new Parameter("fat", cadena[3]));
            values.add(new Parameter("muscle", cadena[4]));
            values.add(new Parameter("water", cadena[5]));
            values.add(new Parameter("bone_mass", cadena[6]));
            values.add(new Parameter("better_weight", cadena[7]));
            values.add(new Parameter("visceral_fat", cadena[8]));
            values.add(new Parameter("basal_metabolism", cadena[9]));
            values.add(new Parameter("physical_evaluation", cadena[10]));
            values.add(new Parameter("metabolic_age", cadena[11]));
            values.add(new Parameter("expected_weight", cadena[12]));
            values.add(new Parameter("triceps", cadena[13]));
            values.add(new Parameter("biceps", cadena[14]));
            values.add(new Parameter("abdominal", cadena[15]));
            values.add(new Parameter("calf", cadena[16]));
            values.add(new Parameter("subscapular", cadena[17]));
            values.add(new Parameter("suprailiac", cadena[18]));
            values.add(new Parameter("thigh", cadena[19]));
            values.add(new Parameter("waist", cadena[20]));
            values.add(new Parameter("abdomen", cadena[21]));
            values.add(new Parameter("hip", cadena[22]));
            values.add(new Parameter("relaxed_arm", cadena[23]));
            values.add(new Parameter("wrist", cadena[24]));
            values.add(new Parameter("ankle", cadena[25]));
            values.add(new Parameter("thigh_measure", cadena[26]));
            values.add(new Parameter("measured_calf", cadena[27]));
            values.add(new Parameter("forearm", cadena[28]));
            values.add(new Parameter("chest", cadena[29]));
            values.add(new Parameter("comments", cadena[30]));
            values.add(new Parameter("image_track", cadena[31]));

            String result = Connection.queryPost(values, "controller_last.php");
            if (result != null)
            {

                JSONObject jsonObject = null;

                try
                {
                    jsonObject = new JSONObject(result);
                    // A reply lacking a state key also throws JSONException and becomes "-1".
                    result =  jsonObject.getString("state");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    result = "-1";
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (getActivity() == null) return;
            alertDialogCon.dismiss();
            alertDialogConLoad.dismiss();
            Log.w("resultado_seg", String.valueOf(result));

            // Only "200" counts as saved. A "-1", a null reply (seen as "null") and any other
            // state all show the failure toast, and the form keeps its values either way.
            switch(String.valueOf(result))
            {
                case "200":

                    Toast.makeText(getActivity().getApplicationContext(), "¡Seguimiento Actualizado!",Toast.LENGTH_SHORT).show();

                    break;

                default:

                    Toast.makeText(getActivity().getApplicationContext(), "¡No se pudo actualizar el seguimiento!",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
