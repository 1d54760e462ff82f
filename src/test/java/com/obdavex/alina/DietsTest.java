/*
 * Checks Diets' grid of diets and its day-menu dialog against the test server. open logs in and
 * waits until every grid row is laid out; the grid test compares rows with getDiets and follows a
 * full-diet link into DocumentDetail's WebView. The menu test taps today, then next, prev and
 * prev, and for each day shows reads the menu from the server and checks every card's label, food
 * and colour, while rows collects the foods so consecutive days can be told apart.
 */
package com.obdavex.alina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdavex.alina.ActivityDetail.Diets;
import com.obdavex.alina.ActivityDetail.DocumentDetail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** My diets (Diets tab 0, MyDiet): the grid, the day's menu dialog with prev/next, the full diet. */
public class DietsTest extends ServerTestBase {
    /**
     * The menu's slot keys in card order; LABELS holds each slot's card label at the same index,
     * which is why Después and Refrigerio appear for more than one slot.
     */
    private static final String[] SLOTS = {"antes_ejercicio", "durante", "despues", "desayuno", "refrigerio",
            "despues_refrigerio", "comida", "comida_refrigerio", "despues_comida_refrigerio", "cena"};
    private static final String[] LABELS = {"Antes ejercicio", "Durante", "Después", "Desayuno", "Refrigerio", "Después",
            "Comida", "Refrigerio", "Después", "Cena"};
    /**
     * Day-month-year with dashes: the format of the dialog title and of the date sent to
     * getDailyMenuForDateDiet.
     */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private Diets open() throws Exception {
        logIn();
        Diets activity = start(Diets.class);
        GridView grid = activity.findViewById(R.id.grid_dietas);
        // Requiring as many children as adapter items means every row is laid out, so
        // getChildAt(i) reaches every diet.
        waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount());
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The grid shows getDiets' rows with "today" on the first only; a row's full-diet link opens its page in DocumentDetail. */
    @Test
    public void gridShowsTheDietsAndOpensTheFullDiet() throws Exception {
        Diets activity = open();
        JSONArray diets = call("getDiets", "id_user", "1").getJSONArray("data");
        GridView grid = activity.findViewById(R.id.grid_dietas);
        assertEquals(diets.length(), grid.getChildCount());
        for (int i = 0; i < diets.length(); i++) {
            View row = grid.getChildAt(i);
            assertEquals(diets.getJSONObject(i).getString("nombre_cod"), text(row, R.id.txtnombre));
            assertEquals(diets.getJSONObject(i).getString("fecha"), text(row, R.id.txtfecha));
            // Only the first row's today label is shown.
            assertEquals(i == 0, row.findViewById(R.id.txtdieta_hoy).isShown());
        }

        // The second row's link is used so the checked URL is not simply the first diet's.
        grid.getChildAt(1).findViewById(R.id.txtdieta_completa).performClick();
        Intent next = nextStarted();
        assertEquals(DocumentDetail.class.getName(), next.getComponent().getClassName());
        // The started intent is replayed into a built DocumentDetail to see which page its WebView
        // loads.
        DocumentDetail detail = Robolectric.buildActivity(DocumentDetail.class, next).setup().get();
        WebView web = detail.findViewById(R.id.web_documentos);
        assertEquals(diets.getJSONObject(1).getString("url"), shadowOf(web).getLastLoadedUrl());
    }

    /**
     * "Today" shows that day's menu; next/prev step one day and show that weekday's menu. Slots of at most one
     * character are left out and the cards shown alternate green/blue from green.
     */
    @Test
    public void dayMenuStepsDayByDaySkippingEmptySlots() throws Exception {
        Diets activity = open();
        // Id of the first diet, the one whose today link is tapped.
        String diet = call("getDiets", "id_user", "1").getJSONArray("data").getJSONObject(0).getString("Id");
        LocalDate today = LocalDate.now();
        ((GridView) activity.findViewById(R.id.grid_dietas)).getChildAt(0).findViewById(R.id.txtdieta_hoy).performClick();
        // Today's menu comes from getDailyMenuForDateDiet with the dashed date and the diet id;
        // the stepped days below come from getDailyMenuForDate's menuDia with an ISO date.
        JSONObject menu = call("getDailyMenuForDateDiet", "id_user", "1", "date", SHOWN.format(today), "id_diet", diet).getJSONObject("data");
        Dialog dialog = shows(activity, today, menu);

        Set<Integer> sizes = new HashSet<>();
        // next, prev, prev visits tomorrow, today and yesterday, three days in all.
        int[] steps = {R.id.next, R.id.prev, R.id.prev};
        LocalDate day = today;
        for (int step : steps) {
            String before = rows(dialog).toString();
            // The expected day moves before the click, so shows waits for the title of the new
            // day.
            day = day.plusDays(step == R.id.next ? 1 : -1);
            dialog.findViewById(step).performClick();
            menu = call("getDailyMenuForDate", "id_user", "1", "date", day.toString()).getJSONObject("data").getJSONObject("menuDia");
            dialog = shows(activity, day, menu);
            // Each step must change the list of foods, showing the dialog really reloaded.
            assertNotEquals(before, rows(dialog).toString());
            sizes.add(rows(dialog).size());
        }
        // More than one distinct card count over the three days shows that some day drops slots
        // another day keeps.
        assertTrue("some day of the three has empty exercise slots, some has none: " + sizes, sizes.size() > 1);
    }

    /** Waits for the menu dialog of that day and checks its cards against the stand-in's slots by MyDiet's rule. */
    private Dialog shows(Diets activity, LocalDate day, JSONObject menu) throws Exception {
        String title = "Menú del día " + SHOWN.format(day);
        // dialog() is polled afresh because a step may bring up a new dialog; the title check
        // makes sure the one found is for this day.
        waitUntil(() -> dialog() != null && dialog().findViewById(R.id.txt_menudia) != null
                && title.equals(text(dialog().getWindow().getDecorView(), R.id.txt_menudia)));
        Dialog dialog = dialog();
        ListAdapter cards = ((ListView) dialog.findViewById(R.id.lnmenudia)).getAdapter();
        int green = activity.getColor(R.color.colorVerde), blue = activity.getColor(R.color.colorAzul);
        int n = 0;
        for (int s = 0; s < SLOTS.length; s++) {
            String food = menu.getString(SLOTS[s]);
            // Slots of at most one character get no card, so n counts shown cards only and serves
            // both as the adapter position and as the colour index.
            if (food.length() <= 1) continue;
            View card = cards.getView(n, null, null);
            assertEquals(LABELS[s], text(card, R.id.txt_tipo));
            assertEquals(food, text(card, R.id.txt_alimento));
            // Shown cards alternate starting with green: if the first three slots are skipped, the
            // fourth slot's card is still position 0 and green.
            assertEquals(n % 2 == 0 ? green : blue, ((ColorDrawable) card.findViewById(R.id.lntarjeta).getBackground()).getColor());
            n++;
        }
        // No cards beyond the non-empty slots.
        assertEquals(n, cards.getCount());
        return dialog;
    }

    private static List<String> rows(Dialog dialog) {
        ListAdapter cards = ((ListView) dialog.findViewById(R.id.lnmenudia)).getAdapter();
        List<String> out = new ArrayList<>();
        // Each card is built fresh from the adapter, so cards outside the visible area are counted
        // too.
        for (int i = 0; i < cards.getCount(); i++) out.add(text(cards.getView(i, null, null), R.id.txt_alimento));
        return out;
    }

    /** Closed before the diets and the week's menu arrive: both tabs take their late replies without failing. */
    @Test
    public void closedBeforeTheDietsArrive() throws Exception {
        logIn();
        closeWhileWaiting(Diets.class, null, 1000, 2, screen -> { });
    }
}
