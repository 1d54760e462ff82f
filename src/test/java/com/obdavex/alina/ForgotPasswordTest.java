package com.obdavex.alina;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.obdavex.alina.ActivityDetail.ForgotPassword;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordTest extends ServerTestBase {

    /** An unknown e-mail is told and the screen stays; a known one is told to check the mail and the screen closes. */
    @Test
    public void recoversOnlyKnownAccounts() throws Exception {
        ForgotPassword screen = start(ForgotPassword.class);
        EditText mail = screen.findViewById(R.id.txtmail);
        mail.setText("nadie@example.com");
        screen.findViewById(R.id.btnrecuperar).performClick();
        waitUntil(() -> "¡No se encuentra ninguna cuenta asociada con este correo!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        mail.setText(EMAIL);
        screen.findViewById(R.id.btnrecuperar).performClick();
        waitUntil(() -> "¡Favor de revisar su correo!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
    }

    /** Closed while the recovery is slower than the 3.5 s limit: no connection dialog shows for the closed screen. */
    @Test
    public void closedWhileRecoveringShowsNoDialog() throws Exception {
        closeWhileWaiting(ForgotPassword.class, null, 4000, 1, screen -> {
            ((EditText) screen.findViewById(R.id.txtmail)).setText(EMAIL);
            screen.findViewById(R.id.btnrecuperar).performClick();
        });
    }
}
