/*
 * Keeps its own list of live activities as a stack. run() starts Splash, and after each step
 * settle() advances the main looper, pushes any activity the app started, drops finished ones and
 * records the screen through show(). act() turns one step into a view interaction on the top
 * activity, and find() looks up views by id name, searching a showing dialog first. A step always
 * acts on whatever settle() last left on top.
 */
package com.obdavex.alina;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's host here (not a test): starts the server stand-in on a free loopback port and the app
 * from its launcher, Splash, under Robolectric, then does the steps of -Dsteps, separated by ';':
 * "click ID [N]", "type ID TEXT", "item ID N" (a row of a list), "select ID N" (a spinner's entry),
 * "date ID yyyy-MM-dd" (a day picked on a calendar), "tab N", "pick" (answers the image
 * chooser with a picture), "back", "push TEXT" (a push message). It starts each activity the app asks
 * for, and for every screen reached prints the activity and its visible texts and saves a PNG in
 * target/screens/. Run: mvn -q test -Dtest=AppHost -Dsteps="..."
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost extends ServerTestBase {
    /**
     * Activities in the order they started; the last one receives the steps. Pruning always leaves
     * at least one.
     */
    private final List<Activity> stack = new ArrayList<>();
    /**
     * Numbers the PNG files so that their names sort in the order the screens were reached.
     */
    private int screens;
    /**
     * The toast count already reported, so a toast is printed only when one has appeared since the
     * previous screen.
     */
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() takes Splash through create, start and resume; the next settle() picks up
        // whatever Splash starts.
        stack.add(Robolectric.buildActivity(Splash.class).setup().get());
        settle();
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("> " + step);
            act(step.split(" "), step);
            settle();
        }
    }

    private void act(String[] words, String step) throws Exception {
        Activity current = top();
        switch (words[0]) {
            case "click":
                find(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0).performClick();
                break;
            case "type":
                ((EditText) find(words[1], 0)).setText(step.substring(step.indexOf(words[1]) + words[1].length()).trim());
                break;
            case "item":
                AdapterView<?> list = (AdapterView<?>) find(words[1], 0);
                int position = Integer.parseInt(words[2]);
                // getChildAt counts only rows on screen, so the row is found relative to the first
                // visible position; a position that is off screen passes a null view.
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
                break;
            case "select":
                ((Spinner) find(words[1], 0)).setSelection(Integer.parseInt(words[2]));
                break;
            case "date":
                CalendarView calendar = (CalendarView) find(words[1], 0);
                LocalDate day = LocalDate.parse(words[2]);
                // The day is converted at noon local time before being turned into epoch
                // milliseconds.
                calendar.setDate(day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
                // The app's date listener is taken from the calendar's private delegate by
                // reflection and called directly, as a tap would call it. The month is passed
                // 0-based, so March arrives as 2.
                Field delegate = CalendarView.class.getDeclaredField("mDelegate");
                delegate.setAccessible(true);
                Object target = delegate.get(calendar);
                Field listener = target.getClass().getDeclaredField("mOnDateChangeListener");
                listener.setAccessible(true);
                ((CalendarView.OnDateChangeListener) listener.get(target)).onSelectedDayChange(calendar, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
                break;
            case "tab":
                ((ViewPager) find("pager", 0)).setCurrentItem(Integer.parseInt(words[1]));
                break;
            case "pick":
                // An earlier step must already have opened the chooser. Its request is answered
                // with a 64×64 JPEG saved in the cache directory and passed as a file URI.
                ShadowActivity.IntentForResult request = shadowOf(current).getNextStartedActivityForResult();
                File picture = new File(current.getCacheDir(), "picture.jpg");
                Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(0xFF1565C0);
                try (FileOutputStream out = new FileOutputStream(picture)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                shadowOf(current).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
                break;
            case "back":
                Dialog dialog = ShadowDialog.getLatestDialog();
                // A showing dialog takes the back press first; the activity gets it only when no
                // dialog is showing.
                if (dialog != null && dialog.isShowing()) dialog.dismiss(); else current.onBackPressed();
                break;
            case "push":
                com.obdavex.alina.Class.FirebaseMessagingService service = Robolectric.setupService(com.obdavex.alina.Class.FirebaseMessagingService.class);
                // The text after "push " becomes the message's data; the intent that notification
                // 1 would open on a tap is then printed.
                service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("app")
                        .addData("message", step.substring(5)).build());
                System.out.println("notification: " + shadowOf(shadowOf(service.getSystemService(android.app.NotificationManager.class)).getNotification(1).contentIntent).getSavedIntent());
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    /** The n-th view of that id in the dialog on top, or else in the activity on top. */
    private View find(String name, int n) {
        int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Views in a showing dialog are searched first, and the activity is searched only when the
        // dialog has no view with that id.
        List<View> found = dialog == null || !dialog.isShowing() ? new ArrayList<View>() : all(dialog.getWindow().getDecorView(), id);
        if (found.isEmpty()) found = all(top().getWindow().getDecorView(), id);
        if (found.size() <= n) throw new IllegalArgumentException("no view " + name + " #" + n + " on " + top().getClass().getSimpleName());
        return found.get(n);
    }

    private Activity top() {
        return stack.get(stack.size() - 1);
    }

    /** Lets requests and images finish, starts the activities asked for, then shows the screen. */
    private void settle() throws Exception {
        // Thirty rounds, each advancing the looper by 100 ms and sleeping 50 ms of real time so
        // background threads such as requests can finish: 3 s of looper time in all.
        for (int round = 0; round < 30; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        Intent next;
        // Started intents are taken in order. Any with no component or a component from another
        // package, such as a browser view, are printed and dropped.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(top().getPackageName())) {
                System.out.println("outside the app: " + next.getAction() + " " + next.getDataString());
                continue;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The first in-app activity is built with its intent and pushed. The recursive
            // settle() then handles what that activity starts, consumes any intents still queued
            // and shows the final screen.
            stack.add(Robolectric.buildActivity(type, next).setup().get());
            settle();
            return;
        }
        // Finished activities are removed from the top down, but the loop stops once only one is
        // left. A finishing last activity therefore stays and is shown as finished.
        for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
            if (stack.get(i).isFinishing()) stack.remove(i);
        }
        // Only the latest toast is reported, even if several appeared since the previous screen.
        boolean newToast = ShadowToast.shownToastCount() > toastsSeen;
        toastsSeen = ShadowToast.shownToastCount();
        show(newToast ? ShadowToast.getTextOfLatestToast() : null);
    }

    private void show(String toast) throws Exception {
        Activity activity = top();
        StringBuilder texts = new StringBuilder();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // When a dialog is showing, it is printed and captured instead of the activity's window.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        texts(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + (root == activity.getWindow().getDecorView() ? "" : " (dialog)")
                + (activity.isFinishing() ? " (finished)" : "") + ": " + texts.toString().trim());
        if (toast != null) System.out.println("   toast: " + toast);
        File dir = new File("target/screens");
        dir.mkdirs();
        // Width and height are at least 1, because createBitmap rejects a zero size, as for a view
        // that has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(dir, String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen: " + png);
    }

    private static void texts(View view, StringBuilder out) {
        // A hidden view is skipped together with its whole subtree; otherwise children are walked
        // depth-first.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText().toString().replace('\n', ' ')).append(']');
        } else if (view instanceof WebView) {
            out.append(" [web: ").append(shadowOf((WebView) view).getLastLoadedUrl()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
