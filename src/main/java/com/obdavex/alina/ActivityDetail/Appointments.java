/*
 * Gives TabsActivity this screen's layout, two tab titles in pager order and a fresh fragment for
 * each requested position: MyAppointments at position 0 and NewAppointment at any other position.
 */
package com.obdavex.alina.ActivityDetail;

import androidx.fragment.app.Fragment;

import com.obdavex.alina.Fragments.MyAppointments;
import com.obdavex.alina.Fragments.NewAppointment;
import com.obdavex.alina.R;

/**
 * The patient's appointments and a new appointment, one tab each.
 */
public class Appointments extends TabsActivity {

    @Override
    protected int layout() {
        return R.layout.activity_appointments;
    }

    @Override
    protected int[] titles() {
        return new int[]{R.string.tab_mis_citas, R.string.tab_nueva_cita};
    }

    @Override
    protected Fragment tab(int position) {
        return position == 0 ? new MyAppointments() : new NewAppointment();
    }
}
