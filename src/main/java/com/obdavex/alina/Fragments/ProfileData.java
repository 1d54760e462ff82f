/*
 * A fragment that shows and edits the signed-in user's profile. When the view is built,
 * cargar_datos fetches the user's record and fills the name, surname, phone, email and photo. The
 * save button sends the edited fields, the current photo reference and the password field. Tapping
 * the photo checks storage permission, opens an image picker, and uploads the chosen image as
 * base64 JPEG; the image name the server returns is kept in fotoperfil and goes out with the next
 * save. Each request rebuilds the shared loading and connection dialogs, and a watcher thread
 * swaps them if the request runs too long.
 */
package com.obdavex.alina.Fragments;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileData extends Fragment {

    private Button btnguardar;
    private EditText txtnombre,txtapellidos,txttelefono,txtpassword;
    private LinearLayout lnpassword_visible;
    private ImageView img_icon_visible;
    private TextView txtcorreo;
    /**
     * These four strings start empty and are written by getInfoTask on its background thread;
     * onPostExecute copies them into the views only when the reply state is "200".
     */
    private String nombre = "";
    private String apellidos = "";
    private String telefono = "";
    /**
     * Holds the photo reference from the last successful load, which may be the text "null", or
     * the name returned by the last upload. actualizar_perfil sends it as the image field, so if
     * no load has succeeded it sends an empty string.
     */
    private String fotoperfil = "";
    private String correo = "";
    private ImageView btnback;
    /**
     * alertDialogCon is the connection-error dialog and alertDialogConLoad is the loading dialog.
     * Both actualizar_perfil and cargar_datos replace them, so the tasks and watcher threads
     * always act on the most recently built pair.
     */
    private AlertDialog alertDialogCon;
    private AlertDialog alertDialogConLoad;
    /**
     * Set to the host activity just before a watcher thread starts; that thread uses it to post
     * dialog changes back to the UI thread.
     */
    private Context mContext;
    private ImageView imgfotoperfil;
    /**
     * Request code for the storage permission prompt; the image chooser uses the separate request
     * code 1.
     */
    private static final int SOLICITUD_PERMISO_ALMACENAMIENTO = 0;

    public ProfileData() {

        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile_data, container, false);
        btnback = view.findViewById(R.id.btnback);
        btnguardar = view.findViewById(R.id.btnguardar);
        txtnombre = view.findViewById(R.id.txtnombre);
        txtapellidos = view.findViewById(R.id.txtapellidos);
        txttelefono = view.findViewById(R.id.txtelefono);
        txtpassword = view.findViewById(R.id.txtpassword);
        imgfotoperfil = view.findViewById(R.id.imgfotoperfil);
        txtcorreo = view.findViewById(R.id.txtcorreo);
        lnpassword_visible = view.findViewById(R.id.lnpassword_visible);
        img_icon_visible = view.findViewById(R.id.img_icon_visible);

        // The views are bound before this call, so getInfoTask.onPostExecute can fill them when
        // the reply arrives.
        cargar_datos();

        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole host activity rather than popping this fragment.
                getActivity().finish();
            }
        });

        imgfotoperfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If storage access is already granted, solicitarPermiso opens the picker at once.
                // Otherwise it asks first, and onRequestPermissionsResult opens the picker after a
                // grant.
                solicitarPermiso(READ_EXTERNAL_STORAGE,"Almacenamiento para el acceso a fotos.", SOLICITUD_PERMISO_ALMACENAMIENTO,getActivity());
            }
        });

        btnguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name, surname and phone must each be non-empty; spaces count as filled. The
                // password may be left empty, and the email is shown in a TextView and is not
                // sent.
                if (!txtnombre.getText().toString().equals("")&&
                        !txtapellidos.getText().toString().equals("")&&
                        !txttelefono.getText().toString().equals("")){
                    actualizar_perfil();
                }else{
                    Toast.makeText(getActivity().getApplicationContext(),R.string.login_mensaje_colocar_datos,Toast.LENGTH_SHORT).show();
                }
            }
        });

        lnpassword_visible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares against the shared PasswordTransformationMethod instance. A masked
                // field becomes plain text with the visibility_off icon, and any other state goes
                // back to masked with the visibility icon.
                if(txtpassword.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())){
                    img_icon_visible.setImageResource(R.drawable.visibility_off);
                    txtpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    img_icon_visible.setImageResource(R.drawable.visibility);
                    txtpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        return view;
    }

    public void ShowHidePass(View view){

    }

    public void solicitarPermiso(final String permiso, String justificacion,
                                 final int requestCode, final Activity actividad) {

        // The checked permission and the requested one are both fixed constants here; the
        // permission and justification arguments do not change what is asked.
        if (ActivityCompat.checkSelfPermission(getContext(), WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{READ_EXTERNAL_STORAGE}, SOLICITUD_PERMISO_ALMACENAMIENTO);
        } else {
            // Launch Gallery Intent
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Seleccione una imagen"), 1);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Compruebo si se aceptaron los permisos
        if (requestCode == SOLICITUD_PERMISO_ALMACENAMIENTO) {
            // Only the first entry of the result arrays is checked; the request sends exactly one
            // permission.
            if (grantResults.length > 0 && permissions[0].equals(READ_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Launch Gallery Intent
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Seleccione una imagen"), 1);
            }
        }
    }


    /**
     * Shows the loading dialog, then sends the update when online. Otherwise it swaps straight to
     * the connection dialog without making a request.
     */
    public void actualizar_perfil(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_connection, null);
        builder.setView(dialogView);
        alertDialogCon = builder.create();
        // The transparent window background lets the dialog layout's own shape show without the
        // default frame.
        alertDialogCon.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView btnClose = (ImageView) dialogView.findViewById(R.id.btnclose);


        AlertDialog.Builder builderConLoad = new AlertDialog.Builder(getActivity());
        LayoutInflater inflaterConLoad = getLayoutInflater();
        View dialogViewConLoad = inflaterConLoad.inflate(R.layout.dialog_load, null);
        builderConLoad.setView(dialogViewConLoad);
        alertDialogConLoad = builderConLoad.create();
        alertDialogConLoad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogConLoad.show();

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogCon.dismiss();
            }
        });

        if (Connection.isOnline(getActivity())) {
            mContext = getActivity();
            final TaskUpdateProfile tsk = new TaskUpdateProfile();
            // The user id comes from the MiUsuario preferences and is 0 if none is stored. The
            // argument order must match the campos indices that TaskUpdateProfile reads: id, name,
            // surname, phone, image, password.
            tsk.execute(String.valueOf(getActivity().getSharedPreferences("MiUsuario", MODE_PRIVATE).getInt("ID_USER", 0)),
                    txtnombre.getText().toString(),
                    txtapellidos.getText().toString(),
                    txttelefono.getText().toString(),
                    fotoperfil,
                    txtpassword.getText().toString());
            // Shows the connection dialog if the request does not finish in time
            new Thread() {
                // Blocks this extra thread, not the UI thread, for up to 2.5 seconds waiting on
                // the task.
                public void run() {
                    try {
                        // A timeout, a failure or an earlier cancellation all reach the catch. If
                        // the task finishes in time the thread just ends and onPostExecute handles
                        // the dialogs.
                        tsk.get(2500, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        // Cancelling means onPostExecute will not run for this task, so the catch
                        // block must dismiss the loading dialog itself.
                        tsk.cancel(true);

                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have been detached during the wait, and the
                                // dialogs must not be shown then.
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

    /**
     * Same dialog, timeout and offline pattern as actualizar_perfil, but it requests the user's
     * info and waits up to 3.5 seconds.
     */
    public void cargar_datos(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_connection, null);
        builder.setView(dialogView);
        alertDialogCon = builder.create();
        alertDialogCon.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView btnClose = (ImageView) dialogView.findViewById(R.id.btnclose);


        AlertDialog.Builder builderConLoad = new AlertDialog.Builder(getActivity());
        LayoutInflater inflaterConLoad = getLayoutInflater();
        View dialogViewConLoad = inflaterConLoad.inflate(R.layout.dialog_load, null);
        builderConLoad.setView(dialogViewConLoad);
        alertDialogConLoad = builderConLoad.create();
        alertDialogConLoad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogConLoad.show();

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogCon.dismiss();
            }
        });

        if (Connection.isOnline(getActivity())) {
            mContext = getActivity();
            final getInfoTask tsk = new getInfoTask();
            SharedPreferences prefs = getActivity().getSharedPreferences("MiUsuario", MODE_PRIVATE);
            SharedPreferences prefs_idioma = getActivity().getSharedPreferences("MiIdioma", MODE_PRIVATE);
            // The language id comes from the MiIdioma preferences and defaults to "1"; the user id
            // defaults to 0.
            tsk.execute(String.valueOf(prefs.getInt("ID_USER", 0)),
                        prefs_idioma.getString("ID_LANGUAGE", "1"));
            // Shows the connection dialog if the request does not finish in time
            new Thread() {
                public void run() {
                    try {
                        tsk.get(3500, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 and RESULT_OK mean an image was picked; a cancelled picker returns no
        // data and is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            // Gets the image URI, encodes the image and uploads it
            Uri selectedImage = data.getData();
            Bitmap image_str = null;
            try {
                InputStream stream = getActivity().getContentResolver().openInputStream(selectedImage);
                // Decodes the image at full resolution with no downsampling, so a large photo is
                // held whole in memory.
                image_str =  BitmapFactory.decodeStream(stream);
                stream.close();
                // A file that is not an image decodes to null and is not uploaded.
                if (image_str == null) return;
                byte[] byteArray = null;
                ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                // Re-encodes as JPEG at quality 100, whatever the source format was.
                image_str.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayBitmapStream);
                byteArray = byteArrayBitmapStream.toByteArray();
                image_str = null;
                // Base64.DEFAULT inserts a line break every 76 characters, and these are sent as
                // part of the value.
                String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
                // The upload runs asynchronously, so fotoperfil changes only later, in
                // subirImagenProfile.onPostExecute.
                new subirImagenProfile().execute(encoded);
                Log.w("BASE", encoded);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the edited profile and reports whether the server answered state "200".
     */
    private class TaskUpdateProfile extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... campos) {
            List<Parameter> postParameters = new ArrayList<Parameter>();
            postParameters.add(new Parameter("funcion", "updateUser"));
            postParameters.add(new Parameter("id_user", campos[0]));
            postParameters.add(new Parameter("first_name", campos[1]));
            postParameters.add(new Parameter("last_name", campos[2]));
            postParameters.add(new Parameter("phone", campos[3]));
            postParameters.add(new Parameter("image", campos[4]));
            postParameters.add(new Parameter("password", campos[5]));
            // A null reply is passed on as null. A reply that is not JSON, or that has no "state"
            // key, yields "-1".
            String resultServer = Connection.queryPost(postParameters, "controller_last.php");
            if (resultServer != null) {
                String estado = "-1";
                try {
                    JSONObject jsonObject = new JSONObject(resultServer);
                    estado = jsonObject.getString("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return estado;
            } else {
                return resultServer;
            }
        }

        @Override
        protected void onPostExecute(String resultado) {
            if (getActivity() == null) return;
            alertDialogCon.dismiss();
            alertDialogConLoad.dismiss();
            // The literal is compared first, so a null result falls through to the error toast
            // without an exception.
            if ("200".equals(resultado)){
                // Clears the password after a successful save, so the next save sends an empty
                // password unless the user types one again.
                txtpassword.setText("");
                Toast.makeText(getActivity().getApplicationContext(),R.string.perfil_mensaje_actualizado,Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getActivity().getApplicationContext(),"¡Error!",Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Fetches the user's profile for the given id and language and, on state "200", fills the
     * shared string fields.
     */
    private class getInfoTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(String... campos) {
            List<Parameter> postParameters = new ArrayList<Parameter>();
            postParameters.add(new Parameter("funcion", "getUserInfo"));
            postParameters.add(new Parameter("id_user", campos[0]));
            postParameters.add(new Parameter("language", campos[1]));
            String resultServer = Connection.queryPost(postParameters, "controller_last.php");
            if (resultServer != null) {
                String estado = "-1";
                try {
                    JSONObject jsonObject = new JSONObject(resultServer);
                    // The data fields are read only when state is "200"; any other state is
                    // returned without touching the fields.
                    estado    = jsonObject.getString("state" );
                    if (estado.equals("200")) {
                        JSONObject datos = jsonObject.getJSONObject("data");
                        nombre       = datos.getJSONObject("info").getString("nombre");
                        apellidos    = datos.getJSONObject("info").getString("apellidos");
                        telefono     = datos.getJSONObject("info").getString("telefono");
                        fotoperfil   = datos.getJSONObject("info").getString("imagen");
                        correo       = datos.getJSONObject("info").getString("email");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Resetting here means a "200" reply with a missing or malformed data block
                    // still reports "-1". Any fields already assigned before the failure are not
                    // copied into the views.
                    estado = "-1";
                }
                return estado;
            } else {
                return resultServer;
            }
        }

        @Override
        protected void onPostExecute(String resultado) {
            if (getActivity() == null) return;
            alertDialogCon.dismiss();
            alertDialogConLoad.dismiss();
            if ("200".equals(resultado)){
                txtnombre.setText(nombre);
                txtapellidos.setText(apellidos);
                txttelefono.setText(telefono);
                txtcorreo.setText(correo);
                // org.json getString turns a JSON null into the text "null", so a user with no
                // photo gets the logo placeholder.
                if (fotoperfil.equals("null")){
                    // The placeholder is loaded without the CircleClass transformation; only a
                    // real photo gets it.
                    Picasso.with(getActivity().getApplicationContext())
                            .load(R.drawable.logo)
                            .skipMemoryCache()
                            .fit()
                            .into(imgfotoperfil);

                }else{
                    // skipMemoryCache makes each load fetch the image again rather than reuse a
                    // cached bitmap for the same URL.
                    Picasso.with(getActivity().getApplicationContext())
                            .load(fotoperfil)
                            .skipMemoryCache()
                            .fit()
                            .transform(new CircleClass())
                            .into(imgfotoperfil);

                }
                Log.w("foto", fotoperfil);
            }else{
                Toast.makeText(getActivity().getApplicationContext(),"¡Error!",Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Uploads a base64 image and returns the image_name from the reply's data object, "-1" when
     * that field cannot be read, or null when there is no reply.
     */
    private class subirImagenProfile extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... campos) {
            List<Parameter> postParameters = new ArrayList<Parameter>();
            postParameters.add(new Parameter("funcion", "uploadImage"));
            // The data-URI prefix labels the payload as JPEG, matching the format used in
            // onActivityResult.
            postParameters.add(new Parameter("image", "data:image/jpeg;base64,"+campos[0]));
            String resultServer = Connection.queryPost(postParameters, "controller_last.php");
            if (resultServer != null) {
                String estado = "-1";
                try {
                    JSONObject jsonObject = new JSONObject(resultServer);
                    JSONObject datos = jsonObject.getJSONObject("data");
                    // No state is checked here; a reply without data.image_name is treated the
                    // same as malformed JSON and yields "-1".
                    estado = datos.getString("image_name");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return estado;
            } else {
                return resultServer;
            }
        }

        @Override
        protected void onPostExecute(String resultado) {
            if (getActivity() == null) return;
            // With no reply, or one without the image name, the photo stays as it was.
            if (resultado == null || resultado.equals("-1")) {
                Toast.makeText(getActivity().getApplicationContext(),"¡Error!",Toast.LENGTH_SHORT).show();
                return;
            }
            // Only fotoperfil and the picture change here. The new name reaches the profile on the
            // server only when the save button next sends it.
            fotoperfil = resultado;
            Log.w("fotonueva", fotoperfil);
            // This load uses neither skipMemoryCache nor fit, unlike the loads in getInfoTask.
            Picasso.with(getActivity().getApplicationContext())
                    .load(fotoperfil)
                    .transform(new CircleClass())
                    .into(imgfotoperfil);

        }

    }




}
