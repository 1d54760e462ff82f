/*
 * Builds MedicalHistory directly from an intent carrying a real access URL fetched from the
 * server, then checks that its WebView loaded exactly that URL and that the back button finishes
 * the activity.
 */
package com.obdavex.alina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.obdavex.alina.ActivityDetail.MedicalHistory;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MedicalHistoryTest extends ServerTestBase {

    /** The page of the url_history extra is loaded; back closes the screen. */
    @Test
    public void loadsTheHistoryPageAndGoesBack() {
        // optString returns an empty string instead of throwing when url_access is absent, so a
        // missing field shows up as a URL mismatch below.
        String url = call("getAccessWeb", "id_user", String.valueOf(USER)).optString("url_access");
        Intent intent = new Intent(app(), MedicalHistory.class).putExtra("url_history", url);
        MedicalHistory screen = Robolectric.buildActivity(MedicalHistory.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) screen.findViewById(R.id.webV1)).getLastLoadedUrl());
        screen.findViewById(R.id.btnback).performClick();
        assertTrue(screen.isFinishing());
    }
}
