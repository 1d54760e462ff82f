/*
 * Checks the Documents screen's two pager tabs against getPersonalDocuments and
 * getGenericDocuments, then follows a personal row into DocumentDetail, whose WebView loads the
 * PDF through the Google Docs viewer and whose save button prints. list finds each tab's fragment
 * by the tag FragmentPagerAdapter gives it, and text reads one field of a laid-out row.
 */
package com.obdavex.alina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.obdavex.alina.ActivityDetail.DocumentDetail;
import com.obdavex.alina.ActivityDetail.Documents;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class DocumentsTest extends ServerTestBase {

    /** Each tab's title is over its call's rows (personal: getPersonalDocuments, general: getGenericDocuments); a row opens DocumentDetail's PDF viewer; print. */
    @Test
    public void tabsListTheirDocumentsAndARowOpensItsPdf() throws Exception {
        logIn();
        Documents activity = start(Documents.class);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        String[] titles = {activity.getString(R.string.tab_documentos_personales),
                activity.getString(R.string.tab_documentos_generales)};
        // Both tabs' lists are fetched right after start, so both fragments must already have
        // views then.
        ListView[] lists = {list(activity, 0), list(activity, 1)};
        JSONArray[] data = {call("getPersonalDocuments", "id_user", "1").getJSONArray("data"),
                call("getGenericDocuments", "id_user", "1").getJSONArray("data")};
        // More than one child in each list guarantees rows 0 and 1 exist for the loop below.
        waitUntil(() -> lists[0].getChildCount() > 1 && lists[1].getChildCount() > 1);
        for (int tab = 0; tab < 2; tab++) {
            assertEquals(titles[tab], tabs.getTabAt(tab).getText().toString());
            assertEquals(data[tab].length(), lists[tab].getAdapter().getCount());
            for (int i = 0; i < 2; i++) {
                // The tab title is the failure message, so a mismatch names the tab it came from.
                assertEquals(titles[tab], data[tab].getJSONObject(i).getString("nombre"), text(lists[tab], i, R.id.txt_nombre));
                assertEquals(data[tab].getJSONObject(i).getString("fecha"), text(lists[tab], i, R.id.txt_fecha));
            }
        }
        // Clicks the second personal row (position 1, id 1), so the url checked is that row's.
        lists[0].performItemClick(lists[0].getChildAt(1), 1, 1);
        Intent open = nextStarted();
        assertEquals(DocumentDetail.class.getName(), open.getComponent().getClassName());
        String url = data[0].getJSONObject(1).getString("url");
        assertEquals(url, open.getStringExtra("url"));
        assertEquals("pdf", open.getStringExtra("type"));

        DocumentDetail detail = Robolectric.buildActivity(DocumentDetail.class, open).setup().get();
        WebView web = detail.findViewById(R.id.web_documentos);
        // The document url is appended raw after the viewer's embedded=true&url= prefix.
        assertEquals("https://docs.google.com/viewer?embedded=true&url=" + url, shadowOf(web).getLastLoadedUrl());
        // No PrintManager log before the tap and some after it shows that print reached the
        // PrintManager.
        assertTrue(ShadowLog.getLogsForTag("PrintManager").isEmpty());
        detail.findViewById(R.id.btnguardar).performClick();
        assertFalse("print reaches the PrintManager", ShadowLog.getLogsForTag("PrintManager").isEmpty());
    }

    /** The list of the fragment that the pager shows at tab {@code position}. */
    private static ListView list(Documents activity, int position) {
        // FragmentPagerAdapter's tag form: android:switcher:, then the pager id, then the
        // position.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return f.getView().findViewById(R.id.lndocumentos);
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Closed before the lists arrive: both tabs take their late replies without failing. */
    @Test
    public void closedBeforeTheListsArrive() throws Exception {
        logIn();
        closeWhileWaiting(Documents.class, null, 1000, 2, screen -> { });
    }
}
