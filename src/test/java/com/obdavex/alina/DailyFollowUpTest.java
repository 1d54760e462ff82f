/*
 * Drives DailyFollowUp's list of the day's food portions against the test server, fixing starting
 * quantities with updateDailyMenu and reading them back with getDailyMenuForDate. The first test
 * checks a row's texts, the +/- buttons that move the eaten quantity by 0.5 and store it, the face
 * chosen by comparing quantity with equivalence, the food's PDF link and prev/next paging through
 * days. The second checks the faces as loaded and the bounds 0 and 10; the third closes the screen
 * before the rows arrive.
 */
package com.obdavex.alina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdavex.alina.ActivityDetail.DailyFollowUp;
import com.obdavex.alina.ActivityDetail.DocumentDetail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class DailyFollowUpTest extends ServerTestBase {
    /**
     * Day-month-year with dashes, the form of the screen's date label, unlike the ISO form sent as
     * the date parameter.
     */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    /**
     * The day's portions are data.seguimientoDia; the date parameter is ISO yyyy-MM-dd from
     * LocalDate.toString.
     */
    private static JSONArray rows(LocalDate day) throws Exception {
        return call("getDailyMenuForDate", "id_user", "1", "date", day.toString()).getJSONObject("data").getJSONArray("seguimientoDia");
    }

    /**
     * Writes one row's quantity by its Id, so a test can fix the starting state before the screen
     * opens.
     */
    private static void store(JSONObject row, double quantity) throws Exception {
        call("updateDailyMenu", "id_user", "1", "id_menu", row.getString("Id"), "quantity", String.valueOf(quantity));
    }

    private static double stored(LocalDate day, int row) throws Exception {
        return rows(day).getJSONObject(row).getDouble("cantidad");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Identifies the face by the drawable resource its background was created from, so it can be
     * compared with R.drawable ids.
     */
    private static int face(View row) {
        return shadowOf(row.findViewById(R.id.img_cara).getBackground()).getCreatedFromResId();
    }

    /**
     * Waits for at least three laid-out rows, because the tests touch children 0 to 2 directly.
     */
    private static ListView open() throws Exception {
        logIn();
        DailyFollowUp activity = start(DailyFollowUp.class);
        ListView list = activity.findViewById(R.id.lnmenu_seguimiento);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() >= 3);
        return list;
    }

    /** Today's portions, +/- stored with the quantity and face shown, the food's PDF, prev/next day. */
    @Test
    public void tracksTodayAndMovesBetweenDays() throws Exception {
        LocalDate today = LocalDate.now();
        JSONArray data = rows(today);
        double equivalence = data.getJSONObject(0).getDouble("equivalencia");
        // Starting half a portion below the equivalence shows the hungry face and lets one + reach
        // the equivalence exactly.
        store(data.getJSONObject(0), equivalence - 0.5);
        // Yesterday's first row is set to 2.5 so the prev step has a known value to wait for.
        store(rows(today.minusDays(1)).getJSONObject(0), 2.5);
        ListView list = open();
        TextView date = list.getRootView().findViewById(R.id.txt_fecha);
        assertEquals(today.format(SHOWN), date.getText().toString());
        assertEquals(data.length(), list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals(data.getJSONObject(0).getString("nombre"), text(row, R.id.txt_nombre));
        assertEquals(data.getJSONObject(0).getString("equivalencia"), text(row, R.id.txt_eq));
        // txt_ac shows Java's double text, for example 1.5 rather than 1.50, so String.valueOf
        // gives the expected string.
        assertEquals(String.valueOf(equivalence - 0.5), text(row, R.id.txt_ac));
        assertEquals(data.getJSONObject(1).getString("nombre"), text(list.getChildAt(1), R.id.txt_nombre));

        // One + raises the quantity by 0.5 to exactly the equivalence: the ok face shows and the
        // new value is stored.
        row.findViewById(R.id.btn_mas).performClick();
        assertEquals(String.valueOf(equivalence), text(row, R.id.txt_ac));
        assertEquals(R.drawable.okface, face(row));
        waitUntil(() -> stored(today, 0) == equivalence);
        // A view rebuilt by the adapter from scratch must show the same value, so the increment
        // has to reach the adapter's data and not only the on-screen row.
        assertEquals("a rebuilt row", String.valueOf(equivalence), text(list.getAdapter().getView(0, null, list), R.id.txt_ac));
        // A second + goes half a portion over the equivalence, which gives the passed face.
        row.findViewById(R.id.btn_mas).performClick();
        assertEquals(R.drawable.passed, face(row));
        waitUntil(() -> stored(today, 0) == equivalence + 0.5);
        // Two - taps bring the row back to equivalence - 0.5 and the hungry face.
        row.findViewById(R.id.btm_menos).performClick();
        row.findViewById(R.id.btm_menos).performClick();
        assertEquals(String.valueOf(equivalence - 0.5), text(row, R.id.txt_ac));
        assertEquals(R.drawable.hungyface, face(row));
        waitUntil(() -> stored(today, 0) == equivalence - 0.5);

        // Tapping the food name opens DocumentDetail with the row's archivo_pdf as url and pdf as
        // type.
        row.findViewById(R.id.txt_nombre).performClick();
        Intent pdf = nextStarted();
        assertEquals(DocumentDetail.class.getName(), pdf.getComponent().getClassName());
        assertEquals(data.getJSONObject(0).getString("archivo_pdf"), pdf.getStringExtra("url"));
        assertEquals("pdf", pdf.getStringExtra("type"));

        // The date label changes at once, while the row values arrive later and so are waited on.
        list.getRootView().findViewById(R.id.prev).performClick();
        assertEquals(today.minusDays(1).format(SHOWN), date.getText().toString());
        waitUntil(() -> "2.5".equals(text(list.getChildAt(0), R.id.txt_ac)));
        list.getRootView().findViewById(R.id.next).performClick();
        assertEquals(today.format(SHOWN), date.getText().toString());
        waitUntil(() -> String.valueOf(equivalence - 0.5).equals(text(list.getChildAt(0), R.id.txt_ac)));
    }

    /** The faces as loaded (below, equal to, above the equivalence) and the +/- bounds 0 and 10. */
    @Test
    public void facesAndBounds() throws Exception {
        LocalDate today = LocalDate.now();
        JSONArray data = rows(today);
        // Rows 0, 1 and 2 start below, equal to and above their equivalence; 9.5 is also one step
        // under the upper bound.
        store(data.getJSONObject(0), 0);
        store(data.getJSONObject(1), data.getJSONObject(1).getDouble("equivalencia"));
        store(data.getJSONObject(2), 9.5);
        ListView list = open();
        View low = list.getChildAt(0), equal = list.getChildAt(1), high = list.getChildAt(2);
        assertEquals(R.drawable.hungyface, face(low));
        assertEquals(R.drawable.okface, face(equal));
        assertEquals(R.drawable.passed, face(high));

        // A - at 0 leaves 0.0: the row holds the lower bound.
        low.findViewById(R.id.btm_menos).performClick();
        assertEquals("0.0", text(low, R.id.txt_ac));
        high.findViewById(R.id.btn_mas).performClick();
        // From 9.5 one + reaches 10 and is stored; the second + must leave the row at 10.0.
        waitUntil(() -> stored(today, 2) == 10);
        high.findViewById(R.id.btn_mas).performClick();
        assertEquals("10.0", text(high, R.id.txt_ac));
        high.findViewById(R.id.btm_menos).performClick();
        // Stepping down to 9.5 and waiting for it to be stored shows the row still updates after
        // the tap refused at the bound.
        waitUntil(() -> stored(today, 2) == 9.5);
        waitUntil(() -> true);
        assertNull("nothing out of bounds was sent", ShadowToast.getTextOfLatestToast());
        // Row 0 must still hold exactly 0 on the server after the - at the lower bound; the last
        // argument is the allowed delta.
        assertEquals(0, stored(today, 0), 0);
    }

    /** Closed before the day's rows arrive: the late reply is taken without failing. */
    @Test
    public void closedBeforeTheRowsArrive() throws Exception {
        logIn();
        closeWhileWaiting(DailyFollowUp.class, null, 1000, 1, screen -> { });
    }
}
