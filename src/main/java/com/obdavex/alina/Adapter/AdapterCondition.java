/*
 * Fills a list view with one item_condition row per ConditionClass. Each row shows the entry's
 * rubro, ideal value, real value and condition as text, plus an image fetched by Picasso. Rows are
 * built on demand from the shared list, and positions double as item ids.
 */
package com.obdavex.alina.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdavex.alina.Class.ConditionClass;
import com.obdavex.alina.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterCondition extends BaseAdapter {

    private Context context;
    private List<ConditionClass> listpro;
    private Typeface face,facebold;
    private Activity parentActivity;

    public AdapterCondition(Context context, List<ConditionClass> lista,Activity parentActivity) {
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
        // Each call inflates a new row instead of reusing convertView.
        convertView = View.inflate(context,R.layout.item_condition, null);


        ImageView imgrubro=(ImageView)convertView.findViewById(R.id.img_rubro);

        TextView txtrubro =(TextView)convertView.findViewById(R.id.txt_rubro);
        TextView txtideal =(TextView)convertView.findViewById(R.id.txt_ideal);
        TextView txtreal =(TextView)convertView.findViewById(R.id.txt_real);
        TextView txtcondicion =(TextView)convertView.findViewById(R.id.txt_condicion);

        // Each getter's result is passed straight to setText, so the values are shown exactly as
        // the entry holds them.
        txtrubro.setText(listpro.get(pos).getrubro());
        txtideal.setText(listpro.get(pos).getideal());
        txtreal.setText(listpro.get(pos).getreal());
        txtcondicion.setText(listpro.get(pos).getcondicion());

        // Picasso loads the image asynchronously from whatever getimagen returns and sets it into
        // imgrubro once it arrives. The row is returned before the image is shown.
        Picasso.with(context)
                .load(listpro.get(pos).getimagen())
                .into(imgrubro);

        return convertView;
    }

}
