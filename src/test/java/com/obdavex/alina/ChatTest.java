package com.obdavex.alina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdavex.alina.ActivityDetail.Chat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


public class ChatTest extends ServerTestBase {

    private static JSONArray messages() throws Exception {
        return call("getMessages", "id_user", "1").getJSONArray("data");
    }

    /** The text a row shows: the practice block for Tipo "1", the patient block otherwise, never both. */
    private static String shown(View row, boolean practice) {
        assertEquals(practice ? View.VISIBLE : View.GONE, row.findViewById(R.id.lnadmin).getVisibility());
        assertEquals(practice ? View.GONE : View.VISIBLE, row.findViewById(R.id.lnusuario).getVisibility());
        return ((TextView) row.findViewById(practice ? R.id.txt_admin : R.id.txt_user)).getText() + " | "
                + ((TextView) row.findViewById(practice ? R.id.txt_fecha_admin : R.id.txt_fecha_user)).getText();
    }

    private static String expected(JSONObject message) throws Exception {
        return message.getString("mensaje") + " | " + message.getString("fecha");
    }

    /** The getMessages rows as practice or patient rows; a sent message is stored and shown after the reload. */
    @Test
    public void listsMessagesAndSendsOne() throws Exception {
        logIn();
        JSONArray before = messages();
        Chat chat = start(Chat.class);
        ListView list = chat.findViewById(R.id.lnchat);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() >= 2);
        assertEquals(before.length(), list.getAdapter().getCount());
        for (int i = list.getFirstVisiblePosition(); i < list.getFirstVisiblePosition() + list.getChildCount(); i++) {
            JSONObject message = before.getJSONObject(i);
            assertEquals(expected(message), shown(list.getChildAt(i - list.getFirstVisiblePosition()), "1".equals(message.getString("Tipo"))));
        }

        EditText text = chat.findViewById(R.id.txt_mensaje);
        text.setText("¿Puedo cambiar el desayuno?");
        chat.findViewById(R.id.btnenviar).performClick();
        waitUntil(() -> list.getAdapter().getCount() == before.length() + 1);
        JSONObject sent = messages().getJSONObject(before.length());
        assertEquals("¿Puedo cambiar el desayuno?", sent.getString("mensaje"));
        assertEquals("2", sent.getString("Tipo"));
        assertEquals(expected(sent), shown(list.getAdapter().getView(before.length(), null, list), false));
        assertEquals("", text.getText().toString());
    }

    /** An empty message is refused with a toast and no request is made. */
    @Test
    public void emptyMessageIsNotSent() throws Exception {
        logIn();
        Chat chat = start(Chat.class);
        waitUntil(() -> ((ListView) chat.findViewById(R.id.lnchat)).getAdapter() != null);
        chat.findViewById(R.id.btnenviar).performClick();
        assertEquals("¡Debe escribir un mensaje!", ShadowToast.getTextOfLatestToast());
        assertNull("no loading dialog: nothing sent", dialog());
    }

    /** Server down: the conversation request gets no answer and the error toast is shown, no list. */
    @Test
    public void serverDownShowsTheErrorToast() throws Exception {
        logIn();
        serverDown();
        Chat chat = start(Chat.class);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("¡No se puede obtener datos!", ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) chat.findViewById(R.id.lnchat)).getAdapter());
        assertNull(dialog());
    }

    /** Closed while its messages are slower than the 3.5 s limit: no connection dialog shows for the closed chat. */
    @Test
    public void closedWhileLoadingShowsNoDialog() throws Exception {
        logIn();
        closeWhileWaiting(Chat.class, null, 4000, 1, chat -> { });
    }
}
