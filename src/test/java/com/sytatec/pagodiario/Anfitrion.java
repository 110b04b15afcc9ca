package com.sytatec.pagodiario;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import com.sytatec.pagodiario.host.Lanzador;

import org.json.JSONObject;

/** Host work for tests against the running server stand-in: runs the upload services the app starts, waits. */
final class Anfitrion {
    private Anfitrion() {
    }

    /** Runs started upload services and idles the main looper until done holds (at most 60 s). */
    static void esperar(BooleanSupplier done) {
        long fin = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                Lanzador.correrServicios();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < fin);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** GET url, or POST the name/value pairs form-encoded; returns the JSON reply. */
    static JSONObject pedir(String url, String... pares) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (pares.length > 0) {
            StringBuilder cuerpo = new StringBuilder();
            for (int i = 0; i < pares.length; i += 2) {
                cuerpo.append(i == 0 ? "" : "&").append(pares[i]).append('=').append(URLEncoder.encode(pares[i + 1], "UTF-8"));
            }
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(cuerpo.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Registers email on the server and returns its id_admin. */
    static String cuenta(String email, String clave) throws Exception {
        return pedir("https://www.pagos.example/pagodiarioapp/registrousuario.php", "email", email, "clave", clave)
                .getJSONArray("resultado").getJSONObject(0).getString("id_admin");
    }

    /** The server's state file (.servidor/datos.properties): "tabla|id_admin|row key|field" = value. */
    static Properties estado() {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(".servidor/datos.properties")) {
            p.load(in);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return p;
    }
}
