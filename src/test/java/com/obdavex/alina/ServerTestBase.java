package com.obdavex.alina;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obdavex.alina.Bd.Connection;
import com.obdavex.alina.Class.Parameter;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.ControllerServer;

/** Starts the server stand-in on a free loopback port and points the app at it; helpers for the tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /** The seeded patient of the stand-in. */
    protected static final String EMAIL = "paciente@example.com";
    protected static final String PASSWORD = "alina2024";
    protected static final int USER = 1;

    protected static ControllerServer server;

    @BeforeClass
    public static void startServer() {
        server = ControllerServer.start(0);
        System.setProperty("alina.server", server.baseUrl());
        call("getMessages", "id_user", "1");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void logIn() {
        app().getSharedPreferences("MiUsuario", Context.MODE_PRIVATE).edit().putInt("ID_USER", USER).commit();
    }

    /** Lets the main looper run until the condition holds (requests run on real threads), at most 10 s. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The next activity the app asked to start, or null. */
    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The shown dialog on top, or null. */
    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** All shown views with that id under the root, in layout order. */
    protected static List<View> all(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown()) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** One call to the stand-in, through the app's own connection: its JSON reply. */
    protected static JSONObject call(String funcion, String... namesAndValues) {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("funcion", funcion));
        for (int i = 0; i < namesAndValues.length; i += 2) parameters.add(new Parameter(namesAndValues[i], namesAndValues[i + 1]));
        try {
            return new JSONObject(Connection.queryPost(parameters, "controller_last.php"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
