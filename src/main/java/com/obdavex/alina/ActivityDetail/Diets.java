/*
 * Fills in TabsActivity's three hooks for the diets screen: its layout, two tab titles in pager
 * order, and MyDiet for position 0 or DietWeek for any other position.
 */
package com.obdavex.alina.ActivityDetail;

import androidx.fragment.app.Fragment;

import com.obdavex.alina.Fragments.MyDiet;
import com.obdavex.alina.Fragments.DietWeek;
import com.obdavex.alina.R;

/**
 * The patient's diets and the week's menu, one tab each.
 */
public class Diets extends TabsActivity {

    @Override
    protected int layout() {
        return R.layout.activity_diets;
    }

    @Override
    protected int[] titles() {
        return new int[]{R.string.tab_mi_dieta, R.string.tab_menu_semanal};
    }

    @Override
    protected Fragment tab(int position) {
        return position == 0 ? new MyDiet() : new DietWeek();
    }
}
