/*
 * Builds a daily tracking list in which each TrackingDailyClass row shows a food group, its target
 * equivalence and the amount eaten. Plus and minus buttons change the amount in steps of 0.5. Each
 * change updates the text view, the list entry and the face icon on the UI thread, then sends the
 * new amount to the server through updateMenuTask. The face shows hungry when the amount is below
 * the equivalence, ok when equal and passed when above. Tapping the underlined name opens the
 * entry's file in DocumentDetail with type pdf.
 */
package com.obdavex.alina.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdavex.alina.ActivityDetail.DocumentDetail;
import com.obdavex.alina.Bd.Connection;
import com.obdavex.alina.Class.Parameter;
import com.obdavex.alina.Class.TrackingDailyClass;
import com.obdavex.alina.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterTrackingDaily extends BaseAdapter {

    private Context context;
    private List<TrackingDailyClass> listpro;
    private Typeface face,facebold;
    private Activity parentActivity;

    public AdapterTrackingDaily(Context context, List<TrackingDailyClass> lista,Activity parentActivity) {
        this.context = context;
        this.listpro = lista;
        this.parentActivity = parentActivity;
    }

    @Override
    public int getCount() {
        return listpro.size();
    }

    @Override
    public Object getItem(int position) {
        return  listpro.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        convertView = View.inflate(context,R.layout.item_tracking_daily, null);


        LinearLayout ln_tarjeta=(LinearLayout)convertView.findViewById(R.id.lntarjeta);

        // Uses the same color rule as the daily menu cards: "1" gives green and anything else
        // gives blue.
        if (listpro.get(pos).getColor().equals("1")){
            ln_tarjeta.setBackgroundResource(R.color.colorVerde);
        }else{
            ln_tarjeta.setBackgroundResource(R.color.colorAzul);
        }

        TextView txtnombre =(TextView)convertView.findViewById(R.id.txt_nombre);
        final TextView txteq =(TextView)convertView.findViewById(R.id.txt_eq);
        final TextView txtac =(TextView)convertView.findViewById(R.id.txt_ac);
        TextView btnmas =(TextView)convertView.findViewById(R.id.btn_mas);
        TextView btnmenos =(TextView)convertView.findViewById(R.id.btm_menos);
        final ImageView imgcara=(ImageView)convertView.findViewById(R.id.img_cara);

        // Logs the name, amount and equivalence of every row as it is built.
        Log.w("Equivalencia",listpro.get(pos).getNombre()+"  :  "+listpro.get(pos).getCantidad()+" VS "+listpro.get(pos).getEquivalencia());
        // cara segun la cantidad consumida frente a la equivalencia
        if(Double.valueOf(listpro.get(pos).getCantidad())<Double.valueOf(listpro.get(pos).getEquivalencia())){
            // Amount and equivalence must parse as doubles here and in both click handlers, or
            // Double.valueOf throws NumberFormatException. The equal case is tested as string
            // equality after the numeric less-than check.
            imgcara.setBackgroundResource(R.drawable.hungyface);
        }else if(listpro.get(pos).getCantidad().equals(listpro.get(pos).getEquivalencia())){
            imgcara.setBackgroundResource(R.drawable.okface);
        }else{
            imgcara.setBackgroundResource(R.drawable.passed);
        }


        SpannableString content = new SpannableString(listpro.get(pos).getNombre());
        // The underline covers the whole name, from 0 to its length, and marks it as the tap
        // target that opens the file.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        txtnombre.setText(content);
        txteq.setText(listpro.get(pos).getEquivalencia());
        txtac.setText(listpro.get(pos).getCantidad());


        txtnombre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in=new Intent(context, DocumentDetail.class);
                in.putExtra("url",listpro.get(pos).getArchivo());
                // The extras mirror those of the diet list, but the file goes in as the url and
                // the type is "pdf".
                in.putExtra("type","pdf");
                parentActivity.startActivity(in);
            }
        });

        btnmas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The user id comes from the "MiUsuario" preferences and defaults to 0 when
                // ID_USER was never stored.
                SharedPreferences pref = parentActivity.getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);


                // Current values are read back from the text views, not from the list entry, so
                // each click starts from the previous click's result even though the row was not
                // rebuilt.
                double cantidad_ac = Double.valueOf(txtac.getText().toString());
                double cantidad_eq = Double.valueOf(txteq.getText().toString());

                // The cap is checked before adding: 9.5 becomes 10.0, and at 10.0 or above a click
                // does nothing and sends no request.
                if (cantidad_ac<10){
                    cantidad_ac=cantidad_ac+0.5;
                    // String.valueOf on a double always yields a decimal form, so an amount shown
                    // as 2 becomes 2.5 and then 3.0.
                    txtac.setText(String.valueOf(cantidad_ac));
                    listpro.get(pos).setCantidad(String.valueOf(cantidad_ac));

                    // Both comparisons here use doubles, so 3.0 against an equivalence of 3 gives
                    // the ok face.
                    if(cantidad_ac<cantidad_eq){
                        imgcara.setBackgroundResource(R.drawable.hungyface);
                    }else if(cantidad_ac==cantidad_eq){
                        imgcara.setBackgroundResource(R.drawable.okface);
                    }else{
                        imgcara.setBackgroundResource(R.drawable.passed);
                    }

                    // The view and listpro are updated before the server call, so a rebuilt row
                    // shows the new amount. A failed update only shows a toast and leaves the new
                    // amount displayed.
                    updateMenuTask tarea1 = new updateMenuTask();
                    // The arguments are positional for doInBackground: user id, then menu id, then
                    // the new amount.
                    tarea1.execute(String.valueOf(pref.getInt("ID_USER",0 )),String.valueOf(listpro.get(pos).getid()),String.valueOf(cantidad_ac));
                }





            }
        });


        btnmenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences pref = parentActivity.getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);

                double cantidad_ac = Double.valueOf(txtac.getText().toString());
                double cantidad_eq = Double.valueOf(txteq.getText().toString());

                // The floor is checked before subtracting: 0.5 becomes 0.0, and at 0 a click does
                // nothing.
                if (cantidad_ac>0){
                    cantidad_ac=cantidad_ac-0.5;
                    txtac.setText(String.valueOf(cantidad_ac));
                    listpro.get(pos).setCantidad(String.valueOf(cantidad_ac));

                    if(cantidad_ac<cantidad_eq){
                        imgcara.setBackgroundResource(R.drawable.hungyface);
                    }else if(cantidad_ac==cantidad_eq){
                        imgcara.setBackgroundResource(R.drawable.okface);
                    }else{
                        imgcara.setBackgroundResource(R.drawable.passed);
                    }

                    updateMenuTask tarea1 = new updateMenuTask();
                    // Sends the same request as the plus button, carrying the decreased amount.
                    tarea1.execute(String.valueOf(pref.getInt("ID_USER",0 )),String.valueOf(listpro.get(pos).getid()),String.valueOf(cantidad_ac));

                }
            }
        });




        return convertView;
    }


    /**Modulo para actualizar la cantidad del menu diario en el servidor
     ------------------------------------------------------------------------------------------------------------------*/
    private class updateMenuTask extends AsyncTask<String, String, String> {

        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(String... params) {

            // Builds the POST form for controller_last.php: funcion selects updateDailyMenu,
            // followed by the user, menu and quantity values.
            List<Parameter> param = new ArrayList<Parameter>();

            param.add(new Parameter("funcion", "updateDailyMenu"));
            param.add(new Parameter("id_user", params[0]));
            param.add(new Parameter("id_menu", params[1]));
            param.add(new Parameter("quantity", params[2]));

            String respuesta = Connection.queryPost(param, "controller_last.php");

            // resp stays empty when queryPost returns null, becomes "-1" when the reply is not
            // JSON or has no state field, and otherwise holds the state value.
            String resp = "";

            if (respuesta != null) {
                try {

                    resp= new JSONObject(respuesta).getString("state");

                } catch (JSONException e) {
                    e.printStackTrace();
                    resp = "-1";

                }
            }

            return resp;
        }

        @Override
        protected void onPostExecute(String resp) {

            Log.w("respuesta",resp);

            // Runs on the UI thread. Any state other than "200", including the no-reply and
            // parse-failure results, shows the failure toast, while success shows nothing.
            if(!resp.equals("200")){
                Toast toast = Toast.makeText(parentActivity, "¡No se actualizo el seguimiento!", Toast.LENGTH_SHORT);
                toast.show();
            }


        }
    }


}
