/*
 * Robolectric tests of the appointments screen against ServerTestBase's server. They log in, start
 * Appointments, drive MyAppointments and NewAppointment through their views, then check rows,
 * toasts, started intents and what the server stored. The helpers open tab 1 only after the first
 * tab's list has its adapter, pick a calendar day the way a tap does, and choose an hour before
 * pressing save. Every day picked lies 8 to 14 days ahead.
 */
package com.obdavex.alina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.obdavex.alina.ActivityDetail.Appointments;
import com.obdavex.alina.Fragments.MyAppointments;
import com.obdavex.alina.Fragments.NewAppointment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

public class AppointmentsTest extends ServerTestBase {

    /**
     * Returns the first fragment of that type held by the activity's fragment manager, and fails
     * the test when there is none.
     */
    static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The NewAppointment tab (tab 1) of a started Appointments screen. */
    private static View newAppointmentTab() throws Exception {
        logIn();
        Appointments activity = start(Appointments.class);
        ListView list = fragment(activity, MyAppointments.class).getView().findViewById(R.id.lndietas);
        // Tab 1 is opened only after the first tab's list has its adapter, which means its request
        // has been answered.
        waitUntil(() -> list.getAdapter() != null);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        return fragment(activity, NewAppointment.class).getView();
    }

    /** Picks a day on calendarioF as a tap on the calendar does, and returns the hours then offered. */
    private static List<String> pickDay(View tab, LocalDate day) {
        CalendarView calendar = tab.findViewById(R.id.calendarioF);
        // Reaches the listener the fragment installed through the calendar's private delegate and
        // calls it with a 0-based month, as a tap would.
        Object delegate = ReflectionHelpers.getField(calendar, "mDelegate");
        CalendarView.OnDateChangeListener listener = ReflectionHelpers.getField(delegate, "mOnDateChangeListener");
        listener.onSelectedDayChange(calendar, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        idle();
        Spinner hours = tab.findViewById(R.id.spnhora);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < hours.getAdapter().getCount(); i++) offered.add(String.valueOf(hours.getAdapter().getItem(i)));
        return offered;
    }

    private static void pickHourAndSave(View tab, String hour) {
        Spinner hours = tab.findViewById(R.id.spnhora);
        // Selects the entry that equals the hour text. If that hour is not offered, the selection
        // stays as it was and save is still pressed.
        for (int i = 0; i < hours.getAdapter().getCount(); i++) if (hour.equals(hours.getAdapter().getItem(i))) hours.setSelection(i);
        idle();
        tab.findViewById(R.id.btnguardar).performClick();
    }

    private static LocalDate next(DayOfWeek day) {
        // Adds a week, then moves to the next such weekday strictly after that. On a Monday,
        // next(MONDAY) is therefore the Monday 14 days later.
        return LocalDate.now().plusWeeks(1).with(TemporalAdjusters.next(day));
    }

    private static boolean stored(String at) throws Exception {
        // Queries the server directly for user 1's appointments and compares the fecha field
        // exactly, in the form yyyy-MM-dd HH:mm.
        JSONArray data = call("getAppointments", "id_user", "1").getJSONArray("data");
        for (int i = 0; i < data.length(); i++) if (data.getJSONObject(i).getString("fecha").equals(at)) return true;
        return false;
    }

    /** The getAppointments rows are listed and only the first (the next appointment) is marked. */
    @Test
    public void myAppointmentsMarkOnlyTheNextOne() throws Exception {
        logIn();
        Appointments activity = start(Appointments.class);
        ListView list = fragment(activity, MyAppointments.class).getView().findViewById(R.id.lndietas);
        JSONArray data = call("getAppointments", "id_user", "1").getJSONArray("data");
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() >= 2);
        assertEquals(data.length(), list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            TextView date = row.findViewById(R.id.txt_fecha);
            // Only row 0 gets the " [PRÓXIMA]" suffix, a bold date and the green outline
            // background; row 1 keeps plain text and the grey background.
            assertEquals(data.getJSONObject(i).getString("fecha") + (i == 0 ? " [PRÓXIMA]" : ""), date.getText().toString());
            assertEquals(data.getJSONObject(i).getString("estatus"), ((TextView) row.findViewById(R.id.txt_nombre)).getText().toString());
            assertEquals(i == 0, date.getTypeface() != null && (date.getTypeface().getStyle() & android.graphics.Typeface.BOLD) != 0);
            assertEquals(i == 0 ? R.drawable.btnverde_contorno : R.drawable.btngris,
                    shadowOf(row.findViewById(R.id.lntarjeta).getBackground()).getCreatedFromResId());
        }
    }

    /** A day and an hour are stored by NewAppointment, with the toast and the WhatsApp link. */
    @Test
    public void newAppointmentIsStoredAndOpensWhatsApp() throws Exception {
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        // Registers a WhatsApp activity with a VIEW filter for https links to api.whatsapp.com, so
        // the app's link resolves to an installed app.
        pm.addActivityIfNotPresent(whatsApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataAuthority("api.whatsapp.com", null);
        pm.addIntentFilterForActivity(whatsApp, filter);
        View tab = newAppointmentTab();
        LocalDate monday = next(DayOfWeek.MONDAY);
        pickDay(tab, monday);
        pickHourAndSave(tab, "10:00");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("¡Tu cita ha sido solicitada"));
        assertTrue(stored(monday + " 10:00"));
        Intent link = nextStarted();
        assertNotNull(link);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().startsWith("https://api.whatsapp.com/send?phone=+520000000000&text="));
        // The month in the message is zero-padded but the day of month is not: month 3, day 5
        // gives "-03-5".
        assertTrue(link.getData().getQueryParameter("text").endsWith("el día " + monday.getYear() + "-" + String.format("%02d", monday.getMonthValue())
                + "-" + monday.getDayOfMonth() + " 10:00"));
    }

    /** Hours by weekday (Mon-Thu morning and afternoon, Friday morning, Saturday and Sunday none), the missing-hour check, no WhatsApp. */
    @Test
    public void hoursByWeekdayAndMissingFields() throws Exception {
        View tab = newAppointmentTab();
        List<String> monday = pickDay(tab, next(DayOfWeek.MONDAY));
        // subList drops the first entry so only real hours are compared: half-hour steps from 9:00
        // to 10:30 and from 15:00 to 17:30.
        assertEquals(List.of("9:00", "9:30", "10:00", "10:30", "15:00", "15:30", "16:00", "16:30", "17:00", "17:30"), monday.subList(1, monday.size()));
        assertEquals(monday, pickDay(tab, next(DayOfWeek.THURSDAY)));
        List<String> sunday = pickDay(tab, next(DayOfWeek.SUNDAY));
        List<String> saturday = pickDay(tab, next(DayOfWeek.SATURDAY));
        assertEquals(1, saturday.size());
        assertFalse(saturday.get(0).matches(".*\\d:\\d\\d.*"));
        assertEquals(saturday, sunday);
        List<String> friday = pickDay(tab, next(DayOfWeek.FRIDAY));
        assertEquals(List.of("9:00", "9:30", "10:00", "10:30"), friday.subList(1, friday.size()));

        // Picking Friday leaves no hour chosen, so save must refuse with the missing-fields toast
        // and open no loading dialog.
        tab.findViewById(R.id.btnguardar).performClick();
        assertEquals("¡Por favor seleccione todos los campos!", ShadowToast.getTextOfLatestToast());
        assertNull("no loading dialog: nothing sent", dialog());

        pickHourAndSave(tab, "9:00");
        // With no WhatsApp registered, the app shows a toast, but the appointment is still stored
        // with a zero-padded hour and no intent is started.
        waitUntil(() -> "WhatsApp no está instalado.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stored(next(DayOfWeek.FRIDAY) + " 09:00"));
        assertNull(nextStarted());
    }

    /** With German chosen, Splash shows the app in German yet a Monday still offers its hours. */
    @Test
    public void germanUserGetsWeekdayHours() throws Exception {
        app().getSharedPreferences("MiIdioma", Context.MODE_PRIVATE).edit().putString("ID_LANGUAGE", "3").commit();
        start(Splash.class);
        View tab = newAppointmentTab();
        assertEquals("Anmelden", app().getString(R.string.login_iniciar_sesion));
        // 11 entries are the first entry plus Monday's ten hours, so the hours offered do not
        // depend on the display language.
        assertEquals(11, pickDay(tab, next(DayOfWeek.MONDAY)).size());
    }

    /** Closed before the list and a requested appointment are answered: both late replies are taken without failing. */
    @Test
    public void closedBeforeTheRepliesArrive() throws Exception {
        logIn();
        // The callback opens tab 1 and saves 16:30 on a Tuesday, so both the list request and the
        // appointment request are sent before the activity closes.
        closeWhileWaiting(Appointments.class, null, 1000, 2, activity -> {
            ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
            idle();
            View tab = fragment(activity, NewAppointment.class).getView();
            pickDay(tab, next(DayOfWeek.TUESDAY));
            pickHourAndSave(tab, "16:30");
        });
    }
}
