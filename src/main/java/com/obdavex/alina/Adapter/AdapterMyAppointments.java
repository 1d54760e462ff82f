/*
 * Lists appointments as one card per MyAppointmentsClass, showing the date and status, and
 * highlights the next appointment. Whether a row is highlighted depends only on that entry's
 * numero field.
 */
package com.obdavex.alina.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdavex.alina.Class.MyAppointmentsClass;
import com.obdavex.alina.R;

import java.util.List;

public class AdapterMyAppointments extends BaseAdapter {

    private Context context;
    private List<MyAppointmentsClass> listpro;
    private Typeface face,facebold;
    private Activity parentActivity;

    public AdapterMyAppointments(Context context, List<MyAppointmentsClass> lista,Activity parentActivity) {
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
        convertView = View.inflate(context,R.layout.item_appointment, null);


        TextView txtfecha =(TextView)convertView.findViewById(R.id.txt_fecha);
        // The status text goes into the view whose id is txt_nombre.
        TextView txtestatus =(TextView)convertView.findViewById(R.id.txt_nombre);

        LinearLayout ln_tarjeta =(LinearLayout)convertView.findViewById(R.id.lntarjeta);

        txtestatus.setText(listpro.get(pos).getestatus());

        // numero "0" marca la proxima cita
        if(listpro.get(pos).getnumero().equals("0")){
            // For the next appointment, a date F is shown as "F [PRÓXIMA]" in bold on a green
            // outlined card. numero must not be null, since equals is called on it.
            txtfecha.setText(listpro.get(pos).getfecha()+" [PRÓXIMA]");
            txtfecha.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            ln_tarjeta.setBackgroundResource(R.drawable.btnverde_contorno);
        }else{
            // Every other row shows the date alone on a gray card. Each row is freshly inflated,
            // so no reset from bold is needed after a highlighted row.
            txtfecha.setText(listpro.get(pos).getfecha());
            ln_tarjeta.setBackgroundResource(R.drawable.btngris);
        }

        return convertView;
    }

}
