package com.obdavex.alina;

import static org.junit.Assert.assertFalse;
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

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import standin.server.ControllerServer;

/** Starts the server stand-in on a free loopback port and points the app at it; helpers for the tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /** The seeded patient of the stand-in. */
    protected static final String EMAIL = "paciente@example.com";
    protected static final String PASSWORD = "alina2024";
    protected static final int USER = 1;

    protected static ControllerServer server;
    private static final List<HttpServer> relays = new ArrayList<>();
    private static final AtomicInteger relayed = new AtomicInteger();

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

    /** Points the app at a relay to the stand-in that passes each reply on after delay ms, changed by edit. */
    protected static void relay(int delay, UnaryOperator<String> edit) throws Exception {
        HttpServer relay = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        relay.createContext("/", exchange -> {
            try {
                Thread.sleep(delay);
                HttpURLConnection forward = (HttpURLConnection) new URL(server.baseUrl() + exchange.getRequestURI().toString().substring(1)).openConnection();
                forward.setDoOutput(true);
                forward.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
                forward.getOutputStream().write(readAll(exchange.getRequestBody()));
                byte[] reply = edit.apply(new String(readAll(forward.getInputStream()), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                relayed.incrementAndGet();
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        relay.setExecutor(Executors.newCachedThreadPool());
        relay.start();
        relays.add(relay);
        System.setProperty("alina.server", "http://127.0.0.1:" + relay.getAddress().getPort() + "/");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    @After
    public void stopRelays() {
        for (HttpServer relay : relays) relay.stop(0);
        relays.clear();
        System.setProperty("alina.server", server.baseUrl());
    }

    /**
     * Opens the screen with every reply held back delay ms, does the step, closes the screen and
     * waits until the given number of replies has come: nothing may fail, and no connection dialog
     * may show for the closed screen.
     */
    protected static <T extends Activity> void closeWhileWaiting(Class<T> type, Intent intent, int delay, int replies, Consumer<T> step) throws Exception {
        relay(delay, reply -> reply);
        int expected = relayed.get() + replies;
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        step.accept(screen.get());
        screen.pause().stop().destroy();
        waitUntil(() -> relayed.get() >= expected);
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertFalse("connection dialog for a closed screen", connectionDialogShown());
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

    /** Points the app at a loopback port where nothing listens. */
    protected static void serverDown() throws IOException {
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("alina.server", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
    }

    /** Whether the shown dialog on top is the connection dialog (the one with a close button). */
    protected static boolean connectionDialogShown() {
        return dialog() != null && dialog().findViewById(R.id.btnclose) != null;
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
