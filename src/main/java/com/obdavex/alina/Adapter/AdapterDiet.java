/*
 * Lists diets as one item_diet row per DietClass, with its date and name, and wires two actions
 * into each row. The "today" label appears only for diet number 1 and asks the owning MyDiet
 * fragment to load that diet's data. The full-diet label opens DocumentDetail on the diet's url
 * with type web. Both click handlers look up the entry by the captured position when the click
 * happens. A static helper URL-encodes strings.
 */
package com.obdavex.alina.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdavex.alina.ActivityDetail.DocumentDetail;
import com.obdavex.alina.Class.DietClass;
import com.obdavex.alina.Fragments.MyDiet;
import com.obdavex.alina.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class AdapterDiet extends BaseAdapter {

    private Context context;
    private List<DietClass> listpro;
    private Typeface face,facebold;
    private MyDiet parentFragment;

    public AdapterDiet(Context context, List<DietClass> lista,MyDiet parentFragment) {
        this.context = context;
        this.listpro = lista;
        this.parentFragment = parentFragment;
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
        convertView = View.inflate(context,R.layout.item_diet, null);

        final TextView txtdieta_hoy =(TextView)convertView.findViewById(R.id.txtdieta_hoy);
        // The label is hidden first, so only rows whose diet number is 1 show it.
        txtdieta_hoy.setVisibility(View.GONE);

        TextView txtfecha =(TextView)convertView.findViewById(R.id.txtfecha);
        TextView txtnombre =(TextView)convertView.findViewById(R.id.txtnombre);
        TextView txt_dieta_completa =(TextView)convertView.findViewById(R.id.txtdieta_completa);

        txtfecha.setText(listpro.get(pos).getfecha());
        txtnombre.setText(listpro.get(pos).getnombre());


        // String.valueOf turns whatever getnumero_dieta returns into text before comparing, so a
        // numeric 1 and the string "1" both match.
        if (String.valueOf(listpro.get(pos).getnumero_dieta()).equals("1")){
            txtdieta_hoy.setVisibility(View.VISIBLE);
        }

        txtdieta_hoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The diet id is handed to the parent fragment as a string. If the list changed
                // after the row was built, the id comes from whatever entry now sits at pos.
                parentFragment.cargar_datos_dieta(String.valueOf(listpro.get(pos).getid()));
            }
        });

        txt_dieta_completa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in=new Intent(context, DocumentDetail.class);
                in.putExtra("url",listpro.get(pos).geturl());
                in.putExtra("type","web");
                // The activity is started through the parent fragment, not through the context.
                parentFragment.startActivity(in);
            }
        });

        return convertView;
    }


    /**
     * Returns the empty string for null and otherwise URL-encodes the value as UTF-8; for example,
     * "a b&c" becomes "a+b%26c". UnsupportedEncodingException is rethrown unchecked, but every
     * Java platform must support UTF-8.
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        } else {
            try {
                return URLEncoder.encode(value,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e.getMessage(),e);
            }
        }
    }

}
