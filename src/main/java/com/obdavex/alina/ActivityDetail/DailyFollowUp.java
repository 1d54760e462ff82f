/*
 * Only inflates its layout and sets up nothing else, so everything this screen shows and does
 * comes from activity_daily_follow_up.
 */
package com.obdavex.alina.ActivityDetail;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obdavex.alina.R;

/**
 * Hosts the TracingDaily fragment, which its layout holds.
 */
public class DailyFollowUp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_follow_up);
    }
}
