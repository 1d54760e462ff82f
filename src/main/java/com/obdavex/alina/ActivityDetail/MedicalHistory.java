/*
 * Loads the page named by the launching intent into a WebView, and gives a back image that closes
 * the activity.
 */
package com.obdavex.alina.ActivityDetail;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.obdavex.alina.R;

/**
 * Shows the patient's medical history page, whose address comes in the "url_history" extra.
 */
public class MedicalHistory extends AppCompatActivity {

    private ImageView btnback;
    private WebView webV1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_history);

        btnback = (ImageView) findViewById(R.id.btnback);
        webV1 = (WebView) findViewById(R.id.webV1);

        // JavaScript is switched on so that script-driven content on the loaded page can run.
        webV1.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient set, links tapped on the page load inside this WebView
        // instead of being handed to a browser.
        webV1.setWebViewClient(new WebViewClient());
        webV1.loadUrl(getIntent().getStringExtra("url_history"));

        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
