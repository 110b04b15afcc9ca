/*
 * Drives the main screen's options menu and its video button, and checks what each one shows or
 * starts. The support item must show a dialog with the version text. The share item must start a
 * chooser wrapping a send intent whose text holds the app's package id. The video button must
 * start a view intent for a fixed address. Started intents are read back from the activity's
 * shadow in the order they were started.
 */
package com.sytatec.pagodiario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private MainActivity abrirMenu() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void supportShowsVersionAndShareOffersChooserWithText() {
        MainActivity main = abrirMenu();
        // The RoboMenuItem holds only the item id and goes straight to onOptionsItemSelected, so
        // no real menu is inflated or opened.
        main.onOptionsItemSelected(new RoboMenuItem(R.id._soporte));
        Dialog soporte = ShadowDialog.getLatestDialog();
        assertTrue(soporte.isShowing());
        assertEquals("Version: 1.19", ((TextView) soporte.findViewById(R.id._txt_version)).getText().toString());

        main.onOptionsItemSelected(new RoboMenuItem(R.id._compartir));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent under EXTRA_INTENT, so the action and the text
        // are checked on that inner intent.
        Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.sytatec.pagodiario"));
    }

    @Test
    public void videoButtonOpensTheLink() {
        MainActivity main = abrirMenu();
        main.findViewById(R.id._BtnYoutube).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://youtu.be/IE9lJMSPUMo", video.getDataString());
    }
}
