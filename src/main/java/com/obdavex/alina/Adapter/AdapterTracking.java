/*
 * Shows one item_tracking row per TrackingClass with its date and number, and makes the row's
 * tracking image open TrackingDetail for that entry. The list is read by position both when the
 * row is built and again when the image is clicked.
 */
package com.obdavex.alina.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdavex.alina.ActivityDetail.TrackingDetail;
import com.obdavex.alina.Class.TrackingClass;
import com.obdavex.alina.R;

import java.util.List;

public class AdapterTracking extends BaseAdapter {

    private Context context;
    private List<TrackingClass> listpro;
    private Typeface face,facebold;
    private Activity parentActivity;

    public AdapterTracking(Context context, List<TrackingClass> lista,Activity parentActivity) {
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
        convertView = View.inflate(context,R.layout.item_tracking, null);


        TextView txtfecha =(TextView)convertView.findViewById(R.id.txt_fecha);
        TextView txtnumero =(TextView)convertView.findViewById(R.id.txt_numero);
        ImageView imgtracking=(ImageView)convertView.findViewById(R.id.btn_seguimiento);

        txtfecha.setText(listpro.get(pos).getfecha());
        // String.valueOf is needed here because TextView.setText(int) would treat a number as a
        // string resource id instead of as text.
        txtnumero.setText(String.valueOf(listpro.get(pos).getNumero()));

        imgtracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id goes in as a string extra under "id_tracking", and the detail screen is
                // launched from parentActivity, which must be non-null. If the list changed before
                // the click, the id comes from whatever entry is at pos then.
                Intent in = new Intent(parentActivity, TrackingDetail.class);
                in.putExtra("id_tracking",String.valueOf(listpro.get(pos).getid()));
                parentActivity.startActivity(in);
            }
        });

        return convertView;
    }

}
