package com.obdavex.alina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.obdavex.alina.ActivityDetail.Diets;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

/** The week menu (Diets tab 1, DietWeek). */
public class WeekMenuTest extends ServerTestBase {

    /**
     * The WebView loads getWeekMenu's URL; print hands the page to the PrintManager (Robolectric has no print
     * service, so PrintManager.print itself reports the job it was handed as unavailable).
     */
    @Test
    public void showsTheWeekMenuAndPrintsIt() throws Exception {
        logIn();
        Diets activity = start(Diets.class);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        WebView web = activity.findViewById(R.id.web_documento);
        String url = call("getWeekMenu", "id_user", "1").getJSONObject("data").getJSONObject("dieta_semanal").getString("url");
        waitUntil(() -> url.equals(shadowOf(web).getLastLoadedUrl()));

        assertTrue(ShadowLog.getLogsForTag("PrintManager").isEmpty());
        activity.findViewById(R.id.btnguardar).performClick();
        assertEquals("[Feature android.software.print not available]",
                ShadowLog.getLogsForTag("PrintManager").stream().map(log -> log.msg).collect(Collectors.toList()).toString());
    }
}
