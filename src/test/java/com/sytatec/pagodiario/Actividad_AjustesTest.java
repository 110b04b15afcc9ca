/*
 * Drives Actividad_Ajustes under Robolectric against a running login server reached over HTTP. The
 * first test registers a fresh account through Anfitrion and tries a wrong password and then the
 * right one, waiting with Anfitrion.esperar while the upload services run. It then checks the
 * stored preferences, the started MainActivity and the logout. The second test clicks both links
 * and checks which activities were started.
 */
package com.sytatec.pagodiario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 17 against the running server stand-in: log in (wrong, then right password), log out, and the two links. */
@RunWith(RobolectricTestRunner.class)
public class Actividad_AjustesTest {
    @Test
    public void logInChecksPasswordOnServerAndLogOutForgetsAccount() throws Exception {
        // nanoTime makes the email new on each run, so registration never meets an account left by
        // an earlier run.
        String email = "a" + System.nanoTime() + "@prueba.example";
        String id = Anfitrion.cuenta(email, "secreta");
        Actividad_Ajustes a = Robolectric.buildActivity(Actividad_Ajustes.class).setup().get();
        SharedPreferences prefs = a.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        TextView estado = a.findViewById(R.id._estadoTxt);
        assertEquals("Sin iniciar sesion", estado.getText().toString());

        entrar(a, email, "mala");
        // The reply comes through the upload service, so esperar runs the started services and
        // idles the looper until the error toast appears.
        Anfitrion.esperar(() -> "Email o clave incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.findViewById(R.id._Btn_Aceptar).isEnabled());
        assertEquals("0", prefs.getString("id_admin", "0"));

        entrar(a, email, "secreta");
        // peekNextStartedActivity leaves the intent in place, so the next line can take it and
        // check it.
        Anfitrion.esperar(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(id, prefs.getString("id_admin", "0"));
        assertEquals(email, prefs.getString("email", "nomail"));

        a.findViewById(R.id._Btn_CerrarSeccion).performClick();
        // A null default proves the keys were written, not just missing.
        assertEquals("0", prefs.getString("id_admin", null));
        assertEquals("nomail", prefs.getString("email", null));
        assertEquals("Sin iniciar sesion", estado.getText().toString());
    }

    @Test
    public void linksOpenRegisterAndPasswordRecovery() {
        Actividad_Ajustes a = Robolectric.buildActivity(Actividad_Ajustes.class).setup().get();
        a.findViewById(R.id._Txt_Registro).performClick();
        assertEquals(Actividad_Registro.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id._Txt_Olvide_Clave).performClick();
        assertEquals(Actividad_Recuperar_Clave.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Fills both fields and presses the login button, as a user would.
     */
    private static void entrar(Actividad_Ajustes a, String email, String clave) {
        ((TextView) a.findViewById(R.id._Txt_Usuario)).setText(email);
        ((TextView) a.findViewById(R.id._Txt_Clave)).setText(clave);
        a.findViewById(R.id._Btn_Aceptar).performClick();
    }
}
