/*
 * Runs the splash screen three times, changing one input between runs (a stored user, then no
 * active network), and checks where each run leads by the intent it starts.
 */
package com.obdavex.alina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.obdavex.alina.Activity.Login;
import com.obdavex.alina.Activity.Main;

import org.junit.Test;

public class StartTest extends ServerTestBase {

    /** Splash opens Login without a stored user, Main with one, and stays with the notice when offline. */
    @Test
    public void routesByStoredUserAndConnection() {
        assertTrue(start(Splash.class).isFinishing());
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());

        logIn();
        start(Splash.class);
        assertEquals(Main.class.getName(), nextStarted().getComponent().getClassName());

        // Clearing the active network info makes the connectivity manager report no connection,
        // while the user stored above is kept, so only the connection differs from the Main case.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Splash splash = start(Splash.class);
        TextView notice = splash.findViewById(R.id.textView);
        assertTrue(notice.isShown());
        assertEquals(app().getString(R.string.splash_internet), notice.getText().toString());
        assertNull(nextStarted());
    }
}
