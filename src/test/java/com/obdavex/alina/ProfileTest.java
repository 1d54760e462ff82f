/*
 * Exercises the Profile screen against the local server: open() logs in, starts Profile and waits
 * until the email field is filled, which marks the getUserInfo reply as shown. Tests then edit
 * fields or pick images and click save, wait for a toast, and compare the screen with info(), a
 * fresh getUserInfo call. Picking is simulated by taking the chooser request the screen started
 * and answering it with a file URI through receiveResult, so each pick must follow the click that
 * opened a chooser. showsPicture compares only the centre pixel against PICTURE with a tolerance,
 * so JPEG loss does not break the check.
 */
package com.obdavex.alina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdavex.alina.ActivityDetail.Profile;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The profile screen (Profile hosting ProfileData). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends ServerTestBase {
    /**
     * Opaque colour painted into the picked JPEG; showsPicture looks for it after compression and
     * decoding.
     */
    static final int PICTURE = 0xFFC2185B;

    private Profile open() throws Exception {
        logIn();
        Profile activity = start(Profile.class);
        // EMAIL is the value the server holds for the logged-in user, so seeing it means loading
        // has finished.
        waitUntil(() -> text(activity, R.id.txtcorreo).equals(EMAIL));
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static JSONObject info() throws Exception {
        // Fixed to user 1 and language 1, matching USER; throws a JSONException if data or info is
        // missing.
        return call("getUserInfo", "id_user", "1", "language", "1").getJSONObject("data").getJSONObject("info");
    }

    /** Answers the image chooser the screen opened with a one-colour JPEG file, as a gallery would. */
    static void pick(Activity activity) throws Exception {
        // Takes the oldest pending request for a result; the click on the photo must have started
        // it.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        File picture = new File(activity.getCacheDir(), "picture.jpg");
        // A one-colour 64 by 64 bitmap, so every pixel, the centre included, carries PICTURE.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PICTURE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Quality 90 keeps the colour close enough for the tolerance in showsPicture.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answers the very intent the screen started, which routes the result to its
        // activity-result handling with the file URI as data.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** Answers the image chooser the screen opened with a text file. */
    static void pickText(Activity activity) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Plain text in the cache directory; the screen is expected to find it is no image and not
        // send it.
        File text = new File(activity.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("no picture".getBytes("UTF-8"));
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
    }

    /** Whether the view shows a bitmap whose centre is (about) the picked picture's colour. */
    static boolean showsPicture(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Any drawable that is not a bitmap, such as a placeholder, counts as no picture.
        if (!(drawable instanceof BitmapDrawable)) return false;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Sums absolute differences of the three channels; a pixel off by 10 in each channel sums
        // to 30 and is rejected.
        return Math.abs(Color.red(c) - Color.red(PICTURE)) + Math.abs(Color.green(c) - Color.green(PICTURE))
                + Math.abs(Color.blue(c) - Color.blue(PICTURE)) < 30;
    }

    /** Load fills the fields from getUserInfo; save stores the edited name with updateUser; a second save keeps the password. */
    @Test
    public void loadsAndSavesTheProfile() throws Exception {
        Profile activity = open();
        JSONObject before = info();
        // Each field must match the server's value for its JSON key exactly.
        assertEquals(before.getString("nombre"), text(activity, R.id.txtnombre));
        assertEquals(before.getString("apellidos"), text(activity, R.id.txtapellidos));
        assertEquals(before.getString("telefono"), text(activity, R.id.txtelefono));

        ((EditText) activity.findViewById(R.id.txtnombre)).setText("Mariana");
        activity.findViewById(R.id.btnguardar).performClick();
        // Waits on the success toast instead of a fixed delay because updateUser runs on another
        // thread.
        waitUntil(() -> activity.getString(R.string.perfil_mensaje_actualizado).equals(ShadowToast.getTextOfLatestToast()));
        JSONObject after = info();
        assertEquals("Mariana", after.getString("nombre"));
        // Untouched fields must come back unchanged, so saving must send the other fields along
        // with the edited name.
        assertEquals(before.getString("apellidos"), after.getString("apellidos"));
        assertEquals(before.getString("telefono"), after.getString("telefono"));

        // The password field starts empty; saving with it empty must leave the stored password
        // alone, which the login below checks.
        assertEquals("", text(activity, R.id.txtpassword));
        // Clearing the toasts lets the next wait see only the second save's toast.
        ShadowToast.reset();
        activity.findViewById(R.id.btnguardar).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // State 200 means the original PASSWORD still logs in.
        assertEquals("200", call("login", "email", EMAIL, "password", PASSWORD, "language", "1").getString("state"));
    }

    /** An emptied field is refused with a toast and nothing reaches the server. */
    @Test
    public void emptyFieldIsRefused() throws Exception {
        Profile activity = open();
        // Snapshot of the whole record as a string, so a change to any field is caught.
        String stored = info().toString();
        ((EditText) activity.findViewById(R.id.txtnombre)).setText("Otra");
        ((EditText) activity.findViewById(R.id.txtelefono)).setText("");
        activity.findViewById(R.id.btnguardar).performClick();
        // The refusal reuses the login screen's fill-in-the-data message.
        waitUntil(() -> activity.getString(R.string.login_mensaje_colocar_datos).equals(ShadowToast.getTextOfLatestToast()));
        // The name edit is not stored either, because one empty field blocks the whole save.
        assertEquals(stored, info().toString());
    }

    /** The profile with a picture picked through its photo, once the picture shows. */
    private Profile openWithPickedPhoto() throws Exception {
        // Granted before opening so the photo click can start the chooser.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Profile activity = open();
        ImageView photo = activity.findViewById(R.id.imgfotoperfil);
        photo.performClick();
        pick(activity);
        // Polls because the picked picture is shown asynchronously.
        waitUntil(() -> showsPicture(photo));
        return activity;
    }

    /** A picked picture is uploaded, shown in the circle, and its URL stored as the photo on save. */
    @Test
    public void newPhotoIsUploadedShownAndSaved() throws Exception {
        Profile activity = openWithPickedPhoto();

        activity.findViewById(R.id.btnguardar).performClick();
        waitUntil(() -> activity.getString(R.string.perfil_mensaje_actualizado).equals(ShadowToast.getTextOfLatestToast()));
        // imagen must hold a URL under the server's images/ path after the save.
        String url = info().getString("imagen");
        assertTrue(url, url.startsWith(server.baseUrl() + "images/"));

        // A second Profile instance must load the saved URL and draw the same colour, which shows
        // the stored URL leads to the uploaded file.
        Profile again = start(Profile.class);
        ImageView shown = again.findViewById(R.id.imgfotoperfil);
        waitUntil(() -> showsPicture(shown));
    }

    /** The eye toggles the password between hidden and shown. */
    @Test
    public void eyeTogglesThePassword() throws Exception {
        Profile activity = open();
        EditText password = activity.findViewById(R.id.txtpassword);
        // Identity checks work because getInstance returns one shared instance of each
        // transformation method.
        assertSame(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());
        activity.findViewById(R.id.lnpassword_visible).performClick();
        assertSame(HideReturnsTransformationMethod.getInstance(), password.getTransformationMethod());
        activity.findViewById(R.id.lnpassword_visible).performClick();
        assertSame(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());
    }

    /** A picked file that is no picture is not sent; an upload without a reply is told and leaves the shown photo. */
    @Test
    public void badPickAndFailedUploadKeepThePhoto() throws Exception {
        Profile activity = openWithPickedPhoto();
        ImageView photo = activity.findViewById(R.id.imgfotoperfil);
        photo.performClick();
        // The text file is picked while the server is still up, so nothing sent for it could fail
        // for lack of a server.
        pickText(activity);
        // From here on, requests go to a closed loopback port and fail to connect.
        serverDown();
        photo.performClick();
        pick(activity);
        // The failed upload is reported with this literal toast text rather than a string
        // resource.
        waitUntil(() -> "¡Error!".equals(ShadowToast.getTextOfLatestToast()));
        // The picture from openWithPickedPhoto is still shown after both the bad pick and the
        // failed upload.
        assertTrue(showsPicture(photo));
    }
}
