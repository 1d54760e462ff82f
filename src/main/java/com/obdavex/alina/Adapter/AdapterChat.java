/*
 * Supplies the rows of a chat list view. Each ChatClass in the list becomes one item_chat row that
 * shows either the administrator bubble or the user bubble, holding the message text and its date.
 * The list is held by reference, so changes made to it appear the next time the list view asks for
 * rows.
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

import com.obdavex.alina.Class.ChatClass;
import com.obdavex.alina.R;

import java.util.List;

public class AdapterChat extends BaseAdapter {

    private Context context;
    private List<ChatClass> listpro;
    private Typeface face,facebold;
    private Activity parentActivity;

    public AdapterChat(Context context, List<ChatClass> lista,Activity parentActivity) {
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
        // Row ids are just positions, so an id follows the slot rather than the message if the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so nothing from a
        // previously shown message carries into this row.
        convertView = View.inflate(context,R.layout.item_chat, null);


        LinearLayout ln_admin=(LinearLayout)convertView.findViewById(R.id.lnadmin);
        // Both bubbles start hidden, and the branch below makes exactly one of them visible.
        ln_admin.setVisibility(View.GONE);
        LinearLayout ln_user=(LinearLayout)convertView.findViewById(R.id.lnusuario);
        ln_user.setVisibility(View.GONE);



        TextView txttipoadmin =(TextView)convertView.findViewById(R.id.txt_admin);
        TextView txtfechaadmin =(TextView)convertView.findViewById(R.id.txt_fecha_admin);

        TextView txttipouser =(TextView)convertView.findViewById(R.id.txt_user);
        TextView txtfechauser =(TextView)convertView.findViewById(R.id.txt_fecha_user);



        // tipo "1": mensaje del administrador, cualquier otro: mensaje del usuario
        if (listpro.get(pos).gettipo().equals("1")) {
            // tipo must not be null, since equals is called on it. Each branch also re-hides the
            // other bubble, which is already hidden above.
            ln_admin.setVisibility(View.VISIBLE);
            ln_user.setVisibility(View.GONE);
            txttipoadmin.setText(listpro.get(pos).getmensaje());
            txtfechaadmin.setText(listpro.get(pos).getfecha());
        } else {
            ln_admin.setVisibility(View.GONE);
            ln_user.setVisibility(View.VISIBLE);
            txttipouser.setText(listpro.get(pos).getmensaje());
            txtfechauser.setText(listpro.get(pos).getfecha());
        }

        return convertView;
    }

}
