/*
 * Launches the main screen as the home launcher would, then checks that the clients button is
 * visible and that the "suscrito" entry in the "MisPreferencias" preferences reads "no" once
 * start-up has run.
 */
package com.sytatec.pagodiario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherOpensMenuAndSubscriptionCheckAnswersUnpaid() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start and resume, so anything those callbacks write, including the
        // preference read below, is done before the asserts.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity activity = controller.get();
        Button clientes = activity.findViewById(R.id._BtnClientes);
        assertEquals(View.VISIBLE, clientes.getVisibility());
        assertEquals("no", activity.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).getString("suscrito", null));
    }
}
