/*
 * Drives the Setting screen after logIn() and checks its four clicked controls through the intents
 * they start, the stored preferences and whether the activity finishes.
 */
package com.obdavex.alina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.obdavex.alina.Activity.Login;
import com.obdavex.alina.ActivityDetail.Setting;

import org.junit.Test;

public class SettingTest extends ServerTestBase {

    /** Terms and privacy open their pages; log out forgets the user and opens Login on a cleared task; back closes. */
    @Test
    public void linksLogOutAndBack() {
        logIn();
        Setting setting = start(Setting.class);
        setting.findViewById(R.id.lnterminos).performClick();
        Intent next = nextStarted();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://portal.example/sistema/aviso/terminos_condiciones.pdf", next.getDataString());
        setting.findViewById(R.id.lnaviso).performClick();
        next = nextStarted();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://portal.example/sistema/aviso/aviso_privacidad.pdf", next.getDataString());
        // The two link clicks leave the screen open; only the log-out click below finishes it.
        assertFalse(setting.isFinishing());

        setting.findViewById(R.id.lnsalir).performClick();
        next = nextStarted();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // Masking with both flags checks that each one is set while other flags may also be
        // present: the result equals cleared only when both bits are on.
        int cleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(cleared, next.getFlags() & cleared);
        assertFalse(app().getSharedPreferences("MiUsuario", Context.MODE_PRIVATE).contains("ID_USER"));
        assertTrue(setting.isFinishing());

        // Log out finished the first instance, so the back button is checked on a new one.
        Setting again = start(Setting.class);
        again.findViewById(R.id.btnback).performClick();
        assertTrue(again.isFinishing());
    }
}
