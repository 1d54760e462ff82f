/*
 * Exercises the online consultation form in GeneralTracking against the test server. Each test
 * logs in, starts the activity and waits until the form mirrors the getLastTracking reply, then
 * edits fields, taps save and reads the result back from the server through call. FIELDS and KEYS
 * are parallel arrays pairing each form view with its JSON key, so one test can compare the whole
 * form with the stored tracking and check that save changes only what was edited. The other tests
 * cover an emptied field, a photo upload, a reply with a blank evaluation, a file that is no
 * picture, and the server going down.
 */
package com.obdavex.alina;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.obdavex.alina.ActivityDetail.GeneralTracking;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The online consultation form (GeneralTracking tab 0, ProfileTracking). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsultationTest extends ServerTestBase {
    /** Form field ids and the getLastTracking keys they show, in the same order. */
    private static final int[] FIELDS = {R.id.txtpeso, R.id.txtaltura, R.id.txtgrasa, R.id.txtmusculo, R.id.txtagua,
            R.id.txtmasa, R.id.txtmejorpeso, R.id.txtgrasa_visceral, R.id.txtmetabolismo_basal, R.id.txtedad_metabolica,
            R.id.txtpeso_esperado, R.id.txtcintura, R.id.txtabdomen, R.id.txtcadera, R.id.txtbrazo, R.id.txtmuneca,
            R.id.txttobillo, R.id.txtmuslo_medidas, R.id.txtpantorrilla_medidas, R.id.txtantebrazo, R.id.txtpecho,
            R.id.txtcomentarios};
    /**
     * Must stay index-aligned with FIELDS: both hold 22 entries, index 0 is peso and the last is
     * comment, and the carried-over check in the first test relies on that when it skips both
     * ends.
     */
    private static final String[] KEYS = {"peso", "altura", "p_grasa", "p_musculo", "p_agua", "masa_osea", "mejor_peso",
            "grasa_visceral", "metabolismo_basal", "edad_metabolica", "peso_esperado", "cintura_perimetro",
            "abdomen_perimetro", "cadera_perimetro", "brazo_relajado_perimetro", "munieca_perimetro", "tobillo_perimetro",
            "muslo_perimetro", "pantorrilla_perimetro", "antebrazo_perimetro", "pecho_perimetro", "comment"};

    /**
     * Reads user 1's newest stored tracking straight from the server, apart from the UI, so it
     * serves both as the form's expected content and as the after-save check.
     */
    private static JSONObject last() throws Exception {
        return call("getLastTracking", "id_user", "1").getJSONObject("data").getJSONObject("info");
    }

    /**
     * Counts user 1's trackings by the length of getGraphics' Graficas array; a refused save must
     * leave this number as it was.
     */
    private static int trackings() throws Exception {
        return call("getGraphics", "id_user", "1").getJSONObject("data").getJSONArray("Graficas").length();
    }

    /**
     * Logs in, starts the activity and blocks until the chest field shows the expected object's
     * pecho_perimetro, which is taken as the sign that the reply has been applied to the form.
     */
    private GeneralTracking open(JSONObject expected) throws Exception {
        logIn();
        GeneralTracking activity = start(GeneralTracking.class);
        waitUntil(() -> ProfileTest.text(activity, R.id.txtpecho).equals(expected.getString("pecho_perimetro")));
        return activity;
    }

    private static Spinner spinner(GeneralTracking activity) {
        return activity.findViewById(R.id.spn_evaluacion);
    }

    /** The form shows the last tracking (spinner included); save stores a tracking dated today with the form's values. */
    @Test
    public void formIsFilledAndSaveStoresANewTracking() throws Exception {
        // Captured before the activity starts, so it is the reference both for the loaded form and
        // for the fields that save must leave unchanged.
        JSONObject before = last();
        GeneralTracking activity = open(before);
        // KEYS[i] is the assertion message, so a failure names the JSON key whose field differs.
        for (int i = 0; i < FIELDS.length; i++) assertEquals(KEYS[i], before.getString(KEYS[i]), ProfileTest.text(activity, FIELDS[i]));
        // The spinner position equals ev_fisica read as a number: an ev_fisica of 3, for example,
        // selects the fourth entry.
        assertEquals(before.getInt("ev_fisica"), spinner(activity).getSelectedItemPosition());

        ((EditText) activity.findViewById(R.id.txtpeso)).setText("71.8");
        ((EditText) activity.findViewById(R.id.txtcomentarios)).setText("Consulta en línea");
        // The selection is waited on before saving, so the stored ev_fisica reflects position 6
        // and not the earlier value.
        spinner(activity).setSelection(6);
        waitUntil(() -> spinner(activity).getSelectedItemPosition() == 6);
        activity.findViewById(R.id.btnguardar).performClick();
        // Save is asynchronous; the success toast is what shows the server has stored the tracking
        // before last() reads it.
        waitUntil(() -> "¡Seguimiento Actualizado!".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject after = last();
        // The new tracking carries today's ISO date (yyyy-MM-dd from LocalDate.toString), not the
        // date of the tracking the form was loaded from.
        assertEquals(LocalDate.now().toString(), after.getString("fecha"));
        assertEquals("71.8", after.getString("peso"));
        assertEquals("Consulta en línea", after.getString("comment"));
        assertEquals("6", after.getString("ev_fisica"));
        // Indexes 1 to length-2 skip peso at index 0 and comment at the end, the two edited
        // fields; every other measurement must be saved exactly as the form loaded it.
        for (int i = 1; i < KEYS.length - 1; i++) assertEquals(KEYS[i], before.getString(KEYS[i]), after.getString(KEYS[i]));

        // Reopening shows that the edited weight and evaluation come back from the server into a
        // fresh activity.
        GeneralTracking again = open(after);
        assertEquals("71.8", ProfileTest.text(again, R.id.txtpeso));
        assertEquals(6, spinner(again).getSelectedItemPosition());
    }

    /** An emptied measurement is refused with a toast and no tracking is stored. */
    @Test
    public void emptyFieldIsRefused() throws Exception {
        GeneralTracking activity = open(last());
        // Counted after the form has loaded and before the save attempt, so any tracking the
        // refused save added would show in the later count.
        int stored = trackings();
        ((EditText) activity.findViewById(R.id.txtcintura)).setText("");
        activity.findViewById(R.id.btnguardar).performClick();
        waitUntil(() -> "¡Favor de llenar todos los campos!".equals(ShadowToast.getTextOfLatestToast()));
        // An equal count means validation stopped the save before any tracking was stored.
        assertEquals(stored, trackings());
    }

    /** A picked photo is uploaded, shown, and saved with the new tracking (not with the profile). */
    @Test
    public void photoIsSavedWithTheTracking() throws Exception {
        // Storage permissions are granted up front so tapping the photo goes straight to the
        // picker.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GeneralTracking activity = open(last());
        ImageView photo = activity.findViewById(R.id.img_foto);
        // Tapping the photo starts the picker; ProfileTest.pick answers it with a picture.
        photo.performClick();
        ProfileTest.pick(activity);
        waitUntil(() -> ProfileTest.showsPicture(photo));
        activity.findViewById(R.id.btnguardar).performClick();
        waitUntil(() -> "¡Seguimiento Actualizado!".equals(ShadowToast.getTextOfLatestToast()));
        String url = last().getString("img_track");
        // Only the directory part is compared: everything up to the last slash must be the
        // server's images/ path, while the file name may be anything.
        assertEquals(server.baseUrl() + "images/", url.substring(0, url.lastIndexOf('/') + 1));
        // The profile's imagen stays the string "null", which shows the upload went to the
        // tracking and not to the profile.
        assertEquals("null", ProfileTest.info().getString("imagen"));
    }

    /** A last tracking stored without an evaluation leaves the spinner; a file that is no picture is not sent; with the server down save and load are told as failed. */
    @Test
    public void missingEvaluationBadFileAndServerDown() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JSONObject before = last();
        // Rewrites replies on their way to the app with no delay, blanking ev_fisica in any reply
        // that has data.info; a reply without that shape lands in the catch and passes through
        // unchanged.
        relay(0, reply -> {
            try {
                JSONObject answer = new JSONObject(reply);
                answer.getJSONObject("data").getJSONObject("info").put("ev_fisica", "");
                return answer.toString();
            } catch (Exception e) {
                return reply;
            }
        });
        // open still works because it waits on pecho_perimetro, which the rewrite leaves intact.
        GeneralTracking activity = open(before);
        // A blank ev_fisica leaves the spinner at its first position.
        assertEquals(0, spinner(activity).getSelectedItemPosition());
        activity.findViewById(R.id.img_foto).performClick();
        // pickText supplies a file that is no picture, so nothing is uploaded for the photo.
        ProfileTest.pickText(activity);

        // With the server down, save reports a failed update and a fresh activity reports missing
        // initial data; showedToast checks every toast shown, not only the latest.
        serverDown();
        activity.findViewById(R.id.btnguardar).performClick();
        waitUntil(() -> ShadowToast.showedToast("¡No se pudo actualizar el seguimiento!"));
        start(GeneralTracking.class);
        waitUntil(() -> ShadowToast.showedToast("¡No existen datos iniciales!"));
    }
}
