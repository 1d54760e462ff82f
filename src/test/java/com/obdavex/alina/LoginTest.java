/*
 * Tests Login and Splash against the test server, including language switching and the external
 * links. Login needs both checkboxes ticked and both fields filled before it sends anything; a
 * successful login stores the user id in the MiUsuario preferences and starts Main.
 * reportsEachMistake takes a single Login through every failure in turn, so its order matters:
 * each step leaves boxes and fields as the next one needs, and the server URL and network state
 * are put back after use.
 */
package com.obdavex.alina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.EditText;

import com.obdavex.alina.Activity.Login;
import com.obdavex.alina.Activity.Main;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

public class LoginTest extends ServerTestBase {

    private static void fill(Login login, String mail, String password) {
        ((EditText) login.findViewById(R.id.txtmail)).setText(mail);
        ((EditText) login.findViewById(R.id.txtpass)).setText(password);
    }

    /**
     * The next activity starts only after the reply, so it is polled; the one-slot array lets the
     * lambda keep the intent it found.
     */
    private static Intent awaitStarted() throws Exception {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** Both boxes ticked and the right credentials, answered after 2 s as on a slow mobile network: the user is stored and Main opens. */
    @Test
    public void logsInAndOpensMain() throws Exception {
        // Every reply passes through unchanged but 2000 ms late, so the login must wait out a slow
        // answer.
        relay(2000, reply -> reply);
        Login login = start(Login.class);
        login.findViewById(R.id.checkterminos).performClick();
        login.findViewById(R.id.checkaviso).performClick();
        fill(login, EMAIL, PASSWORD);
        login.findViewById(R.id.btnlogin).performClick();
        assertEquals(Main.class.getName(), awaitStarted().getComponent().getClassName());
        // 0 is the default read back, so finding USER means the login was stored.
        assertEquals(USER, app().getSharedPreferences("MiUsuario", Context.MODE_PRIVATE).getInt("ID_USER", 0));
    }

    /** Terms unticked, empty field, wrong password, no answer in time, offline, server down (told as a failed login, as Login does): nobody is stored. */
    @Test
    public void reportsEachMistake() throws Exception {
        Login login = start(Login.class);
        // Only the privacy box is ticked, so the terms message comes at once, before any request.
        login.findViewById(R.id.checkaviso).performClick();
        fill(login, EMAIL, PASSWORD);
        login.findViewById(R.id.btnlogin).performClick();
        assertEquals(app().getString(R.string.login_mensaje_terminos), ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.checkterminos).performClick();
        // An empty password with both boxes ticked gives the fill-in message, again without a
        // request.
        fill(login, EMAIL, "");
        login.findViewById(R.id.btnlogin).performClick();
        assertEquals(app().getString(R.string.login_mensaje_colocar_datos), ShadowToast.getTextOfLatestToast());

        fill(login, EMAIL, "wrong");
        login.findViewById(R.id.btnlogin).performClick();
        String wrong = app().getString(R.string.login_mensaje_usuario_incorrecto);
        // The wrong password is judged by the server, so the toast is waited for.
        waitUntil(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));

        fill(login, EMAIL, PASSWORD);
        // A listening socket that never answers: the connection is accepted by the backlog but no
        // reply comes, so the request runs out of time and the connection dialog shows.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("alina.server", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            login.findViewById(R.id.btnlogin).performClick();
            waitUntil(ServerTestBase::connectionDialogShown);
        } finally {
            // Restored in finally so later steps and tests reach the test server even if the wait
            // fails.
            System.setProperty("alina.server", server.baseUrl());
        }
        dialog().dismiss();

        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
        // The active network is saved so it can be put back; with none active the app sees itself
        // offline and shows the dialog at once, with no wait.
        NetworkInfo online = ((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        login.findViewById(R.id.btnlogin).performClick();
        assertTrue(connectionDialogShown());
        dialog().dismiss();
        network.setActiveNetworkInfo(online);

        // Reset so the wrong-credentials toast awaited below must come from this attempt, not the
        // earlier one.
        ShadowToast.reset();
        serverDown();
        login.findViewById(R.id.btnlogin).performClick();
        waitUntil(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        // A down server is reported as wrong credentials, not as a connection problem.
        assertFalse(connectionDialogShown());
        assertEquals(0, app().getSharedPreferences("MiUsuario", Context.MODE_PRIVATE).getInt("ID_USER", 0));
        // None of the failed attempts started another activity.
        assertNull(nextStarted());
    }

    /** Splash applies the stored language: Spanish by default; the English button stores 2 and restarts Splash, then Login is in English. */
    @Test
    public void switchesToEnglish() {
        // Splash with no stored language goes on to Login, which shows Spanish.
        start(Splash.class);
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        Login login = start(Login.class);
        assertEquals("Iniciar sesión", ((Button) login.findViewById(R.id.btnlogin)).getText().toString());
        assertTrue(login.findViewById(R.id.btn_leng_eng).isShown());
        login.findViewById(R.id.btn_leng_eng).performClick();
        // The language is stored as the string 2 under ID_LANGUAGE.
        assertEquals("2", app().getSharedPreferences("MiIdioma", Context.MODE_PRIVATE).getString("ID_LANGUAGE", ""));
        assertTrue(login.isFinishing());
        assertEquals(Splash.class.getName(), nextStarted().getComponent().getClassName());

        // A new Splash reads the stored 2, so the next Login shows English.
        start(Splash.class);
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Log in", ((Button) start(Login.class).findViewById(R.id.btnlogin)).getText().toString());
    }

    /** The terms, privacy and registration links open their pages outside the app. */
    @Test
    public void opensTheLinks() {
        Login login = start(Login.class);
        int[] ids = {R.id.txtterminos, R.id.txtavisos, R.id.ln_registro};
        // Each link id pairs with the URL at the same index.
        String[] urls = {"http://portal.example/sistema/aviso/terminos_condiciones.pdf",
                "http://portal.example/sistema/aviso/aviso_privacidad.pdf",
                "http://portal.example/sistema/login.php?register=new"};
        for (int i = 0; i < ids.length; i++) {
            login.findViewById(ids[i]).performClick();
            Intent next = nextStarted();
            assertNotNull(next);
            // ACTION_VIEW with the URL as data hands the page to another app.
            assertEquals(Intent.ACTION_VIEW, next.getAction());
            assertEquals(urls[i], next.getDataString());
        }
    }
}
