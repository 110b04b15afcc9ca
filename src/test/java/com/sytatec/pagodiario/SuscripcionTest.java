/*
 * Opens the in-app purchase screen from the main menu's subscribe button and checks the product
 * shown and both purchase outcomes. A static pagado flag on BillingClient decides whether a
 * purchase counts as paid, and the subscription state is read back from the MisPreferencias store.
 */
package com.sytatec.pagodiario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SuscripcionTest {
    @After
    public void sinPagar() {
        // The flag is static and outlives the test, so it is reset here to keep a paid state from
        // reaching the next test.
        BillingClient.pagado = false;
    }

    private Actividad_Compras_En_App abrirDesdeMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id._BtnSuscribete).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Actividad_Compras_En_App.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Actividad_Compras_En_App.class, intent).setup().get();
    }

    /**
     * Returns null when the key was never written, which lets the tests tell a stored no apart
     * from no value at all.
     */
    private String suscrito(Context context) {
        return context.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).getString("suscrito", null);
    }

    @Test
    public void subscribeIconShowsProductAndUnpaidPurchaseLeavesUserUnsubscribed() {
        Actividad_Compras_En_App compras = abrirDesdeMenu();
        assertEquals("Suscripción un mes (Pago Diario)", ((TextView) compras.findViewById(R.id._txtName)).getText().toString());
        assertEquals("US$1.99", ((TextView) compras.findViewById(R.id._txtPrecio)).getText().toString());

        // Unpaid case: the click stores suscrito no, starts no activity and leaves the screen
        // open.
        compras.findViewById(R.id._btnsuscribirme).performClick();
        assertEquals("no", suscrito(compras));
        assertNull(shadowOf(compras).getNextStartedActivity());
        assertFalse(compras.isFinishing());
    }

    @Test
    public void paidPurchaseIsAcknowledgedAndSubscribes() {
        Actividad_Compras_En_App compras = abrirDesdeMenu();
        // Set after the screen is built and before the click, so only the purchase itself sees a
        // paid result.
        BillingClient.pagado = true;
        compras.findViewById(R.id._btnsuscribirme).performClick();

        assertEquals("si", suscrito(compras));
        assertEquals("Subscription activated, Enjoy!", ShadowToast.getTextOfLatestToast());
        // The acknowledgement shows up as a true boolean under the purchase token key token-unmes
        // in a separate preferences file.
        assertTrue(compras.getSharedPreferences("billingclient_stand_in_acknowledged", Context.MODE_PRIVATE)
                .getBoolean("token-unmes", false));
        // A paid purchase must go back to MainActivity and finish this screen.
        assertEquals(MainActivity.class.getName(), shadowOf(compras).getNextStartedActivity().getComponent().getClassName());
        assertTrue(compras.isFinishing());
    }
}
