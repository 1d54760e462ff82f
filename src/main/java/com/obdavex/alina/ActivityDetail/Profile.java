package com.obdavex.alina.ActivityDetail;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obdavex.alina.R;

/**
 * Hosts the ProfileData fragment, which its layout holds.
 */
public class Profile extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
    }
}
