/*
 * Renders one colored card per DailyMenuClass, showing the meal time and the food on a green or
 * blue background. The adapter reads the shared list on each getView call and keeps no other
 * state.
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

import com.obdavex.alina.Class.DailyMenuClass;
import com.obdavex.alina.R;

import java.util.List;

public class AdapterDailyMenu extends BaseAdapter {

    private Context context;
    private List<DailyMenuClass> listpro;
    private Typeface face,facebold;
    private Activity parentActivity;

    public AdapterDailyMenu(Context context, List<DailyMenuClass> lista,Activity parentActivity) {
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
        convertView = View.inflate(context,R.layout.item_daily_menu, null);

        LinearLayout ln_tarjeta=(LinearLayout)convertView.findViewById(R.id.lntarjeta);

        // The color flag picks the card background: "1" gives colorVerde and any other value gives
        // colorAzul. The flag must not be null, because equals is called on it.
        if (listpro.get(pos).getcolor().equals("1")){
            ln_tarjeta.setBackgroundResource(R.color.colorVerde);
        }else{
            ln_tarjeta.setBackgroundResource(R.color.colorAzul);
        }


        TextView txttipo =(TextView)convertView.findViewById(R.id.txt_tipo);
        TextView txtalimento =(TextView)convertView.findViewById(R.id.txt_alimento);


        // gettiempo fills the txt_tipo view, so the label shown as the type is the meal time.
        txttipo.setText(listpro.get(pos).gettiempo());
        txtalimento.setText(listpro.get(pos).getalimento());

        return convertView;
    }

}
