/*
 * Fills in TabsActivity's hooks for the tracking screen. Its two titles fix the pager's page count
 * at two, and position 0 yields a new ProfileTracking while any other position yields
 * GraphicsProfile.
 */
package com.obdavex.alina.ActivityDetail;

import androidx.fragment.app.Fragment;

import com.obdavex.alina.Fragments.ProfileTracking;
import com.obdavex.alina.Fragments.GraphicsProfile;
import com.obdavex.alina.R;

/**
 * The online consultation form and the progress charts, one tab each.
 */
public class GeneralTracking extends TabsActivity {

    @Override
    protected int layout() {
        return R.layout.activity_general_tracking;
    }

    @Override
    protected int[] titles() {
        return new int[]{R.string.misconsultas_titulo_consulta, R.string.misconsultas_titulo_seguimiento};
    }

    @Override
    protected Fragment tab(int position) {
        return position == 0 ? new ProfileTracking() : new GraphicsProfile();
    }
}
