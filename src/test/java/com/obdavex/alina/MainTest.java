/*
 * Drives the Main activity under Robolectric against the local test server: each test stores a
 * user id with logIn, builds Main, then reads the intents Main asks to start or the preferences it
 * writes. The tile test clicks eight views in turn and matches each started intent against a
 * parallel array of activity classes, so both arrays must keep the same order. The token tests
 * share the "MiToken" preferences through tokens(), whose TOKEN key the tests expect Main to fill
 * once the server accepts the messaging token.
 */
package com.obdavex.alina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obdavex.alina.Activity.Main;
import com.obdavex.alina.ActivityDetail.Appointments;
import com.obdavex.alina.ActivityDetail.Chat;
import com.obdavex.alina.ActivityDetail.DailyFollowUp;
import com.obdavex.alina.ActivityDetail.Diets;
import com.obdavex.alina.ActivityDetail.Documents;
import com.obdavex.alina.ActivityDetail.GeneralTracking;
import com.obdavex.alina.ActivityDetail.MedicalHistory;
import com.obdavex.alina.ActivityDetail.Profile;
import com.obdavex.alina.ActivityDetail.Setting;

import org.junit.Test;

public class MainTest extends ServerTestBase {

    /**
     * Same file name and mode the app must use, otherwise the token checks read an empty file.
     */
    private static SharedPreferences tokens() {
        return app().getSharedPreferences("MiToken", Context.MODE_PRIVATE);
    }

    /** The history button carries the access URL once getAccessWeb has answered. */
    private static String historyUrl(Main main) throws Exception {
        // One-element array so the lambda, which may only capture effectively final locals, can
        // hand the URL back.
        String[] url = new String[1];
        waitUntil(() -> {
            // The click is repeated on every poll because the extra stays missing or empty until
            // getAccessWeb has answered; each poll consumes exactly one started intent, so stale
            // intents do not pile up.
            main.findViewById(R.id.btn_historial).performClick();
            Intent next = nextStarted();
            // Every click must open MedicalHistory, even before the URL has arrived.
            assertEquals(MedicalHistory.class.getName(), next.getComponent().getClassName());
            url[0] = next.getStringExtra("url_history");
            // Null and empty both count as not loaded yet.
            return url[0] != null && !url[0].isEmpty();
        });
        return url[0];
    }

    /** Each of the eight tiles opens its screen; the history button opens MedicalHistory with the server's URL. */
    @Test
    public void tilesOpenTheirScreens() throws Exception {
        logIn();
        Main main = start(Main.class);
        int[] tiles = {R.id.lnperfil, R.id.lnconsultas, R.id.lndietas, R.id.lncitas, R.id.lnarchivos, R.id.lnchat,
                R.id.lnseguimiento, R.id.lnconfiguracion};
        Class<?>[] screens = {Profile.class, GeneralTracking.class, Diets.class, Appointments.class, Documents.class,
                Chat.class, DailyFollowUp.class, Setting.class};
        // Clicks and checks alternate, so nextStarted returns the intent of the tile just clicked;
        // tile i must open class i.
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        // With USER 1 the URL must begin with the server base followed by history/1?key=; the key
        // value itself is not checked.
        assertTrue(historyUrl(main).startsWith(server.baseUrl() + "history/" + USER + "?key="));
    }

    /** With a user and no stored token, the messaging token is sent and, once accepted, stored. */
    @Test
    public void registersThePushToken() throws Exception {
        logIn();
        start(Main.class);
        // Polls for up to 10 s because the token is sent on a background request and stored only
        // after the reply.
        waitUntil(() -> !tokens().getString("TOKEN", "").isEmpty());
        // The messaging_token preferences hold the token the app obtained, so the stored TOKEN
        // must equal it.
        String made = app().getSharedPreferences("messaging_token", Context.MODE_PRIVATE).getString("token", null);
        assertEquals(made, tokens().getString("TOKEN", ""));
    }

    /** A stored token is neither asked for nor sent again. */
    @Test
    public void keepsAStoredToken() throws Exception {
        logIn();
        // commit rather than apply, so the value is written before Main starts and reads it.
        tokens().edit().putString("TOKEN", "stored-before").commit();
        // Waiting for the history URL gives Main's startup requests time to finish before the
        // checks below.
        historyUrl(start(Main.class));
        // No token entry here means the app never asked for a new one.
        assertFalse(app().getSharedPreferences("messaging_token", Context.MODE_PRIVATE).contains("token"));
        assertEquals("stored-before", tokens().getString("TOKEN", ""));
    }
}
