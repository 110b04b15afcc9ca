/*
 * Runs registration, password recovery, upload, download and token reporting against the sync
 * server through the Anfitrion helper. That helper seeds accounts, sends raw requests and exposes
 * server-side state as properties keyed like cuentas|id|email|field. Each test takes a fresh
 * random email from correo. entrar writes id_admin, email and suscrito into the MisPreferencias
 * store the screens read, so a screen built afterwards acts for a logged-in subscriber. Replies
 * arrive asynchronously, so checks are handed to Anfitrion.esperar as conditions, while contestar
 * feeds a chosen reply straight into the upload library's delegate to test malformed responses.
 */
package com.sytatec.pagodiario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;
import net.gotev.uploadservice.UploadTaskParameters;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14, 15, 18, 19, 23 against the running server stand-in (stubs/server/Servidor.java). */
@RunWith(RobolectricTestRunner.class)
public class ServidorTest {
    /**
     * Base URL of the PHP sync endpoints; the tests append restaurar.php, guardarcliente.php,
     * guardarprestamo.php and guardarpago.php to it.
     */
    private static final String SYNC = "https://sync.example/pagodiarioapp/";

    @Test
    public void registerCreatesAccountOnceThenSaysItExists() {
        String email = correo();
        // A first registration must start MainActivity and store the new account's id and email
        // both on the device and on the server.
        Actividad_Registro registro = registrar(email);
        Intent main = siguiente(registro);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        String id = prefs().getString("id_admin", "0");
        assertEquals(email, prefs().getString("email", null));
        assertEquals(email, Anfitrion.estado().getProperty("cuentas|" + id + "|" + email + "|email"));

        // Registering the same email again must only show the already-exists toast, re-enable the
        // button and keep the stored id.
        Actividad_Registro otra = registrar(email);
        Anfitrion.esperar(() -> "Ese Email ya existe en el sistema, usa otro por favor".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(otra.findViewById(R.id._Btn_Registrar).isEnabled());
        assertEquals(id, prefs().getString("id_admin", "0"));
    }

    @Test
    public void registerReplyWithoutAccountGivesMessageAndFreesForm() throws Exception {
        // Two replies that carry no account, an HTML body and a JSON object whose resultado array
        // is empty, must both give the failure toast and re-enable the email field and the button.
        for (String cuerpo : new String[]{"<html>Servicio no disponible</html>", "{\"resultado\":[]}"}) {
            ShadowToast.reset();
            Actividad_Registro a = registrar(correo());
            // The reply is injected rather than fetched, so each pass hands it to the upload that
            // this registration has just queued.
            contestar(a, cuerpo);
            assertEquals("Registro Fallo intente nuevamente en unos minutos...", ShadowToast.getTextOfLatestToast());
            assertTrue(a.findViewById(R.id._Btn_Registrar).isEnabled());
            assertTrue(a.findViewById(R.id._Txt_Email_Re).isEnabled());
        }
    }

    @Test
    public void recoverPasswordOpensSettingsForKnownEmailOnly() throws Exception {
        String email = correo();
        // Seeds the account directly on the server; the first request uses a different address, so
        // the not-found toast must come first.
        Anfitrion.cuenta(email, "clave1");
        Actividad_Recuperar_Clave a = Robolectric.buildActivity(Actividad_Recuperar_Clave.class).setup().get();
        escribir(a, R.id._Txt_Email_Recu, "otro-" + email);
        a.findViewById(R.id._Btn_Recuperar_Clave).performClick();
        Anfitrion.esperar(() -> "Ese Email NO existe en el sistema, Lo siento".equals(ShadowToast.getTextOfLatestToast()));

        escribir(a, R.id._Txt_Email_Recu, email);
        a.findViewById(R.id._Btn_Recuperar_Clave).performClick();
        assertEquals(Actividad_Ajustes.class.getName(), siguiente(a).getComponent().getClassName());
        assertEquals("Se ha enviado la clave a su correo electronico", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadMarksRowsSentAndServerHoldsThem() throws Exception {
        String id = entrar();
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // One client, one loan and one installment, all with enserver no, make three rows that the
        // upload must switch to si.
        db.Insertar_Cliente("C1", "Ana Núñez", "555", "ana@correo.example", "Calle 1", "no");
        db.Insertar_Prestamo("P1", "C1", "01/02/2025", "Diario", "1", "10", "100", "1", "1", "10", "10", "110",
                "02/02/2025", "02/02/2025", "diario", "110", "110", "Activo", "reloj", "no");
        db.InsertarCuotaPrestamo("P1", "C1", "02/02/2025", "0.00", "0.00", "0.00", "0.00", "0.00", "1", "Pendiente", "Capital + Interes", "no");
        Actividad_Sincronizar a = Robolectric.buildActivity(Actividad_Sincronizar.class).setup().get();
        a.findViewById(R.id._BtnSubir).performClick();
        TextView estado = a.findViewById(R.id._TxtEstadoSincronizacion);
        Anfitrion.esperar(() -> estado.getText().toString().equals("Repaldo completado con EXITO") && contar(db, "enserver='no'") == 0);
        assertEquals(3, contar(db, "enserver='si'"));

        // restaurar.php returns this admin's rows with the client first, then the loan, then the
        // installment, so indexes 0 to 2 each check one field, including the accented name
        // surviving the round trip.
        JSONArray filas = Anfitrion.pedir(SYNC + "restaurar.php?id_admin=" + id).getJSONArray("resultado");
        assertEquals(3, filas.length());
        assertEquals("Ana Núñez", filas.getJSONObject(0).getString("nombres"));
        assertEquals("reloj", filas.getJSONObject(1).getString("garantia"));
        assertEquals("Capital + Interes", filas.getJSONObject(2).getString("tipo"));
    }

    @Test
    public void downloadFillsEmptyDatabaseLeavingDeletedRowsOut() throws Exception {
        String id = entrar();
        // Seeds two clients (one flagged eliminar si), one loan and eleven installments, 14
        // records in all; the deleted client must stay out of the local database, leaving 13.
        Anfitrion.pedir(SYNC + "guardarcliente.php", "id_admin", id, "id_cliente", "C1", "nombres", "Ana", "telefono", "555", "eliminar", "no");
        Anfitrion.pedir(SYNC + "guardarcliente.php", "id_admin", id, "id_cliente", "C2", "nombres", "Borrado", "eliminar", "si");
        Anfitrion.pedir(SYNC + "guardarprestamo.php", "id_admin", id, "id_prestamo", "P1", "id_cliente", "C1", "capital", "100", "deuda", "110", "estado", "Activo");
        for (int cuota = 1; cuota <= 11; cuota++) {
            Anfitrion.pedir(SYNC + "guardarpago.php", "id_admin", id, "id_prestamo", "P1", "id_cliente", "C1", "numerocuota", String.valueOf(cuota), "estado", "Pendiente");
        }
        Actividad_Sincronizar a = Robolectric.buildActivity(Actividad_Sincronizar.class).setup().get();
        // The clock starts before the click, so the whole download, writing the rows included,
        // falls inside the measured time.
        long inicio = System.currentTimeMillis();
        a.findViewById(R.id._BtnBajar).performClick();
        TextView estado = a.findViewById(R.id._TxtEstadoSincronizacion);
        Anfitrion.esperar(() -> estado.getText().toString().equals("Restauracion completa"));
        // 13 rows; Android stops an app whose screen does not answer for 5 s
        assertTrue(System.currentTimeMillis() - inicio < 5000);

        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT nombres FROM clientes", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Ana", c.getString(0));
        }
        // Looks the loan up by both loan and client id and checks that deuda arrived as the text
        // 110.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT deuda FROM prestamos WHERE id_prestamo='P1' AND id_cliente='C1'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("110", c.getString(0));
        }
        assertEquals(13, contar(db, "enserver='si'"));
    }

    @Test
    public void mainMenuSendsTokenAndSubscriptionStateWhenLoggedIn() {
        // Building MainActivity for a logged-in user must send the Firebase token and a
        // suscripcion value of no to that account's server record.
        String id = entrar();
        Robolectric.buildActivity(MainActivity.class).setup();
        String cuenta = "cuentas|" + id + "|" + prefs().getString("email", "") + "|";
        String token = FirebaseInstanceId.getInstance().getToken();
        Anfitrion.esperar(() -> token.equals(Anfitrion.estado().getProperty(cuenta + "token"))
                && "no".equals(Anfitrion.estado().getProperty(cuenta + "suscripcion")));
    }

    /**
     * Eight hex characters of a random UUID keep each test's email unique, so accounts left by
     * earlier tests do not collide.
     */
    private static String correo() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@prueba.example";
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
    }

    /** A registered, subscribed user logged in on this device; returns its id_admin. */
    private static String entrar() {
        String email = correo();
        try {
            // Checked exceptions from the helper become an AssertionError, so callers need no
            // throws clause.
            String id = Anfitrion.cuenta(email, "clave1");
            prefs().edit().putString("id_admin", id).putString("email", email).putString("suscrito", "si").commit();
            return id;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Fills the email and both password fields with matching values and clicks register; the
     * caller then waits for the reply or injects one.
     */
    private static Actividad_Registro registrar(String email) {
        Actividad_Registro a = Robolectric.buildActivity(Actividad_Registro.class).setup().get();
        escribir(a, R.id._Txt_Email_Re, email);
        escribir(a, R.id._Txt_Clave1, "clave1");
        escribir(a, R.id._Txt_Clave2, "clave1");
        a.findViewById(R.id._Btn_Registrar).performClick();
        return a;
    }

    private static void escribir(Activity a, int id, String texto) {
        ((TextView) a.findViewById(id)).setText(texto);
    }

    /** Hands the upload that a just started the server's reply cuerpo, as the upload service does. */
    @SuppressWarnings("unchecked")
    private static void contestar(Activity a, String cuerpo) throws Exception {
        // Takes the upload service intent the screen started and reads its task id.
        // uploadDelegates is a private static map from task id to weak references, so the delegate
        // is reached by reflection and dereferenced before onCompleted gets an HTTP 200 response.
        Intent subida = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        String id = ((UploadTaskParameters) subida.getParcelableExtra("taskParameters")).id;
        Field f = UploadService.class.getDeclaredField("uploadDelegates");
        f.setAccessible(true);
        ((Map<String, WeakReference<UploadStatusDelegate>>) f.get(null)).get(id).get()
                .onCompleted(a, null, new ServerResponse(200, cuerpo.getBytes(StandardCharsets.UTF_8), new LinkedHashMap<>()));
    }

    private static Intent siguiente(Activity a) {
        // Peeks rather than takes, so the intent stays queued for the getNextStartedActivity call
        // that returns it.
        Anfitrion.esperar(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Adds up the matching rows of clientes, prestamos and pagos; donde is pasted into each WHERE
     * clause as it is.
     */
    private static int contar(DBHelper db, String donde) {
        int n = 0;
        for (String tabla : new String[]{"clientes", "prestamos", "pagos"}) {
            try (Cursor c = db.getReadableDatabase().rawQuery("SELECT id FROM " + tabla + " WHERE " + donde, null)) {
                n += c.getCount();
            }
        }
        return n;
    }
}
