/*
 * Shows one item_document row per DocumentsClass with its date and name. The adapter only displays
 * data and attaches no click handlers to the row's views.
 */
package com.obdavex.alina.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdavex.alina.Class.DocumentsClass;
import com.obdavex.alina.R;

import java.util.List;

public class AdapterDocuments extends BaseAdapter {

    private Context context;
    private List<DocumentsClass> listpro;
    private Typeface face,facebold;
    private Activity parentActivity;

    public AdapterDocuments(Context context, List<DocumentsClass> lista,Activity parentActivity) {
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
        // A new row is inflated on each call, ignoring convertView, and both text views are filled
        // from the entry at pos. Item ids are positions, as in the other list adapters.
        convertView = View.inflate(context,R.layout.item_document, null);


        TextView txtfecha =(TextView)convertView.findViewById(R.id.txt_fecha);
        TextView txtnombre =(TextView)convertView.findViewById(R.id.txt_nombre);


        txtfecha.setText(listpro.get(pos).getfecha());
        txtnombre.setText(listpro.get(pos).getnombre());

        return convertView;
    }

}
