/*
 * Sends the device's refreshed push token to the app's server when the stored preferences show an
 * admin id and email. onTokenRefresh reads the new token and calls enviarTokenAlServidor, which
 * loads the saved values from the MisPreferencias shared preferences into the fields. If both
 * admin id and email are set, it starts a GuardarDatos task, which fetches the URL off the main
 * thread through downloadUrl and readIt and parses the JSON reply in onPostExecute.
 */
package com.sytatec.pagodiario;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiFirebaseInstanceIdService extends FirebaseInstanceIdService {
    public static final String TAG = "NOTICIAS";

    /**
     * These defaults mirror the getString fallbacks below, and each call of enviarTokenAlServidor
     * overwrites them from preferences.
     */
    String suscrito = "no";
    String id_admin = "0";
    String id_equipo = "";
    String email = "nomail";


    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();


        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Token actualizado");

        enviarTokenAlServidor(token);

    }

    private void enviarTokenAlServidor(String token_id) {

        SharedPreferences preferences = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        suscrito = preferences.getString("suscrito", "no");
        id_admin = preferences.getString("id_admin", "0");
        id_equipo = preferences.getString("id_equipo", "");
        email = preferences.getString("email", "nomail");
        // "0" and "nomail" are the fallbacks used when a key is absent, so the token is sent only
        // when both id_admin and email were actually stored.
        if (!id_admin.equals("0") && !email.equals("nomail")) {
            String url = "https://www.servidor-app.example/pagodiarioapp/token.php?token=" + token_id + "&id_admin=" + id_admin;
            new GuardarDatos().execute(url);
        }

    }

    /**
     * Performs a GET on the URL with a 15 s connect timeout and a 10 s read timeout, and returns
     * at most the first 500 characters of the body. The finally block closes the stream even when
     * reading throws.
     */
    private String downloadUrl(String myurl) throws IOException {
        InputStream is = null;
        // Only read the first 500 characters of the retrieved
        // web page content.
        int len = 500;

        Log.i("URL", "" + myurl);
        // Escapa los espacios de la url
        myurl = myurl.replace(" ", "%20");

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            int response = conn.getResponseCode();
            Log.d("respuesta", "La respuesta es: " + response);
            is = conn.getInputStream();

            // Convert the InputStream into a string
            String contentAsString = readIt(is, len);


            return contentAsString;

            // Makes sure that the InputStream is closed after the app is
            // finished using it.
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Fills the buffer in a loop because a single read can return fewer characters than asked. For
     * example, with len 500, reads of 320 and then -1 return a 320-character string, and a longer
     * body is cut at 500.
     */
    public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[len];
        int leidos = 0, n;
        while (leidos < len && (n = reader.read(buffer, leidos, len - leidos)) != -1) leidos += n;
        return new String(buffer, 0, leidos);
    }

    // Hilo que envía el token al servidor
    private class GuardarDatos extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            // urls comes from the execute() call: urls[0] is the url.
            try {
                return downloadUrl(urls[0]);
            } catch (IOException e) {
                // This fallback text is not JSON, so onPostExecute fails to parse it and only
                // prints the stack trace.
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }
        // Lee la respuesta JSON del servidor
        @Override
        protected void onPostExecute(String result) {
            try {
                // Expects an object with a "resultado" array whose entries each hold a "resultado"
                // string. Any other shape ends in the JSONException catch.
                JSONObject respuesta = new JSONObject(result);
                JSONArray jsonArray = respuesta.getJSONArray("resultado");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String resultado = jsonObject.getString("resultado");


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
