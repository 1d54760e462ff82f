/*
 * Sends form-encoded POST requests to scripts under one base address, reads the whole reply as
 * UTF-8 text, and checks whether a network is available. queryPost builds the request body from
 * Parameter pairs and opens a connection to serverUrl() plus the script name. It turns every
 * non-200 status and every exception into null, so callers test the result for null rather than
 * catching errors.
 */
package com.obdavex.alina.Bd;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obdavex.alina.Class.Parameter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Talks to the practice's server: every request is a form POST to one of its scripts.
 */
public class Connection {
    /** The server's address; the system property "alina.server" points it elsewhere. */
    public static String serverUrl() {
        // The property is read again on every call, so a value set at run time applies to the next
        // request.
        return System.getProperty("alina.server", "http://portal.example/sistema/");
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Posts the parameters to the given script and returns the reply's body, or null on any failure. */
    public static String queryPost(List<Parameter> parameters, String file) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Parameter parameter : parameters) {
                // Pairs are joined with '&', with names and values URL-encoded as UTF-8 and a null
                // value sent as empty. For example, name "Ana Li" and a null id give
                // "name=Ana+Li&id=".
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(parameter.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(parameter.getValue() == null ? "" : parameter.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(serverUrl() + file).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Connecting and reading are each capped at 15 seconds; a timeout throws, so the
            // method returns null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200 returns null without reading a body; the finally block
            // still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
