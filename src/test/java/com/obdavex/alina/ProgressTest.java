/*
 * Checks the tracking screens against the server's getGraphics and getTracking data:
 * GeneralTracking is started, its condition list getting an adapter marks the load as done, and
 * then four charts, the tracking list and the condition list are compared entry by entry with the
 * JSON. CHARTS and VALUES are parallel arrays pairing each chart with its JSON key. The detail
 * step builds TrackingDetail from the intent a row's button starts. The other tests route replies
 * through relay() to delay them past the screen's close or to edit the JSON before the app parses
 * it.
 */
package com.obdavex.alina;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.obdavex.alina.ActivityDetail.GeneralTracking;
import com.obdavex.alina.ActivityDetail.TrackingDetail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Progress (GeneralTracking tab 1, GraphicsProfile) and a tracking's detail. */
public class ProgressTest extends ServerTestBase {
    /**
     * Chart CHARTS[c] is checked against key VALUES[c], so both arrays must keep the same order.
     */
    private static final int[] CHARTS = {R.id.chart_peso, R.id.chart_cintura, R.id.chart_grasa, R.id.chart_musculo};
    private static final String[] VALUES = {"peso", "cintura_perimetro", "p_grasa", "p_musculo"};

    /**
     * Reads a TextView inside a row the adapter built.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The four charts hold one point per stored tracking, labelled by date; both lists hold the stand-in's rows; a row opens its detail. */
    @Test
    public void chartsListsAndDetailShowTheStoredTrackings() throws Exception {
        logIn();
        GeneralTracking activity = start(GeneralTracking.class);
        ListView conditions = activity.findViewById(R.id.lnlista_condicion);
        // The condition adapter is set once the reply is handled; the charts and the other list
        // are taken to be filled by then too.
        waitUntil(() -> conditions.getAdapter() != null);
        JSONObject data = call("getGraphics", "id_user", "1").getJSONObject("data");
        JSONArray graphs = data.getJSONArray("Graficas"), condition = data.getJSONArray("Condicion");

        for (int c = 0; c < CHARTS.length; c++) {
            LineChart chart = activity.findViewById(CHARTS[c]);
            LineDataSet set = chart.getData().getDataSetByIndex(0);
            assertEquals(graphs.length(), set.getEntryCount());
            for (int i = 0; i < graphs.length(); i++) {
                // X is the record index 0, 1, 2 and so on, not a date; the date comes only from
                // the axis formatter.
                assertEquals(i, set.getEntryForIndex(i).getX(), 0f);
                // Y must equal the JSON string parsed as a float, with zero tolerance; the key
                // names the failing value.
                assertEquals(VALUES[c], Float.parseFloat(graphs.getJSONObject(i).getString(VALUES[c])), set.getEntryForIndex(i).getY(), 0f);
                // The formatter maps index i back to record i's fecha, so labels follow record
                // order.
                assertEquals(graphs.getJSONObject(i).getString("fecha"), chart.getXAxis().getValueFormatter().getFormattedValue(i));
            }
        }

        ListAdapter rows = ((ListView) activity.findViewById(R.id.lnlista)).getAdapter();
        assertEquals(graphs.length(), rows.getCount());
        for (int i = 0; i < graphs.length(); i++) {
            // A null convertView and parent make the adapter build a fresh row for each index.
            View row = rows.getView(i, null, null);
            assertEquals(graphs.getJSONObject(i).getString("fecha"), text(row, R.id.txt_fecha));
            // Rows are numbered from 1: record 0 shows 1, record 1 shows 2.
            assertEquals(String.valueOf(i + 1), text(row, R.id.txt_numero));
        }
        assertEquals(condition.length(), conditions.getAdapter().getCount());
        for (int i = 0; i < condition.length(); i++) {
            View row = conditions.getAdapter().getView(i, null, null);
            JSONObject expected = condition.getJSONObject(i);
            assertEquals(expected.getString("nombre"), text(row, R.id.txt_rubro));
            assertEquals(expected.getString("rango"), text(row, R.id.txt_ideal));
            assertEquals(expected.getString("valor"), text(row, R.id.txt_real));
            assertEquals(expected.getString("mensaje"), text(row, R.id.txt_condicion));
        }

        // Index 1 rather than 0, so the check tells the clicked row apart from the first one.
        int second = 1;
        rows.getView(second, null, null).findViewById(R.id.btn_seguimiento).performClick();
        Intent next = nextStarted();
        assertEquals(TrackingDetail.class.getName(), next.getComponent().getClassName());
        // The record's Id is what the detail screen sends to getTracking; the same call here gives
        // the expected values.
        String id = graphs.getJSONObject(second).getString("Id");
        JSONObject info = call("getTracking", "id_user", "1", "id_track", id).getJSONObject("data").getJSONObject("info");
        TrackingDetail detail = Robolectric.buildActivity(TrackingDetail.class, next).setup().get();
        // The comment text being filled means the getTracking reply has been shown.
        waitUntil(() -> ProfileTest.text(detail, R.id.txt_comentarios).equals(info.getString("comment")));
        // ids[i] must show info's keys[i]; both arrays are parallel, with 21 entries each.
        int[] ids = {R.id.txt_fecha, R.id.txt_estatura, R.id.txt_actividad, R.id.txt_complexion, R.id.txt_peso, R.id.txt_grasa,
                R.id.txt_musculo, R.id.txt_agua, R.id.txt_masa, R.id.txt_gvisceral, R.id.txt_metabolismo, R.id.txt_evaluacion,
                R.id.txt_edadmeta, R.id.txt_cintura, R.id.txt_cadera, R.id.txt_brazo, R.id.txt_muneca, R.id.txt_pantorrilla,
                R.id.txt_tobillo, R.id.txt_antebrazo, R.id.txt_pecho};
        String[] keys = {"fecha", "altura", "actividad_fisica", "complexion", "peso", "p_grasa", "p_musculo", "p_agua",
                "masa_osea", "grasa_visceral", "calorias", "ev_fisica", "edad_metabolica", "cintura_perimetro",
                "cadera_perimetro", "brazo_relajado_perimetro", "munieca_perimetro", "pantorrilla_perimetro",
                "tobillo_perimetro", "antebrazo_perimetro", "pecho_perimetro"};
        for (int i = 0; i < ids.length; i++) assertEquals(keys[i], info.getString(keys[i]), ProfileTest.text(detail, ids[i]));
    }

    /** Closed while slow: the two tabs take their late replies (1 s), the detail its reply past the 3.5 s limit (4 s), without failing or a dialog. */
    @Test
    public void closedWhileLoading() throws Exception {
        logIn();
        // Id of the first record, fetched before any relay so it comes straight from the server.
        String id = call("getGraphics", "id_user", "1").getJSONObject("data").getJSONArray("Graficas").getJSONObject(0).getString("Id");
        // 1 s delay and 2 awaited replies, one per tab; the empty step means the screen closes
        // right after setup.
        closeWhileWaiting(GeneralTracking.class, null, 1000, 2, screen -> { });
        // 4 s exceeds the 3.5 s limit, so the single reply arrives after both that limit and the
        // screen's destruction.
        closeWhileWaiting(TrackingDetail.class, new Intent(app(), TrackingDetail.class).putExtra("id_tracking", id), 4000, 1, screen -> { });
    }

    /** A measurement the server sends empty ends the charts at that record instead of failing. */
    @Test
    public void emptyMeasurementEndsTheCharts() throws Exception {
        JSONArray graphs = call("getGraphics", "id_user", "1").getJSONObject("data").getJSONArray("Graficas");
        // No delay; the edit blanks peso in the last record before the app parses the reply.
        relay(0, reply -> {
            try {
                JSONObject answer = new JSONObject(reply);
                JSONArray records = answer.getJSONObject("data").getJSONArray("Graficas");
                // Only the last record changes, so the weight chart should hold every record but
                // that one.
                records.getJSONObject(records.length() - 1).put("peso", "");
                return answer.toString();
            } catch (Exception e) {
                // A reply without data.Graficas passes through unchanged, since every request goes
                // through this relay.
                return reply;
            }
        });
        logIn();
        GeneralTracking activity = start(GeneralTracking.class);
        ListView conditions = activity.findViewById(R.id.lnlista_condicion);
        waitUntil(() -> conditions.getAdapter() != null);
        LineChart chart = activity.findViewById(R.id.chart_peso);
        // With n records and the last weight empty, the chart holds n - 1 points, for example 4
        // points from 5 records.
        assertEquals(graphs.length() - 1, chart.getData().getDataSetByIndex(0).getEntryCount());
    }
}
