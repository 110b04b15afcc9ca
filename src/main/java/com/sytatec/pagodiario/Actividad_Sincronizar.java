/*
 * Backs up and restores the user's lending records (clients, loans and payments) between the local
 * SQLite database and a remote server. The restore path fetches one JSON document over HTTP and,
 * on the UI thread, inserts or updates each row by its key. The backup path runs three background
 * tasks in a fixed chain (clients, then loans, then payments), each sending every row not yet on
 * the server as a multipart request and marking it sent only when the server's JSON reply says
 * "ok". Both paths need a subscription and a registered account read from shared preferences. Both
 * disable the two buttons while they run.
 */
package com.sytatec.pagodiario;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen with two actions: the upload button starts the backup chain and the download button
 * starts the restore. The fields below hold the account state and the views that the background
 * tasks update.
 */
public class Actividad_Sincronizar extends AppCompatActivity {

    /**
     * Read from preferences in onCreate; the value "no" sends both buttons to the purchase screen
     * instead of syncing.
     */
    String suscrito = "no";
    /**
     * "0" here and "nomail" in email are the preference defaults; while either default is still in
     * place, a subscribed user's tap does nothing at all.
     */
    String id_admin = "0";
    String id_equipo= "";
    String email ="nomail";

    /**
     * The status text, both buttons and the cloud image are changed together at the start and end
     * of every sync path, so all of them must stay bound before any task runs.
     */
    private TextView _TxtEstadoSincronizacion;
    private Button _BtnBajar,_BtnSubir;
    private ImageView _fotoSincro;

    private AdView mAdView;

    private Bitmap bitmap;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_sincronizar);
        // Preferences are read only here, so values changed elsewhere while this screen stays
        // alive are not seen until the activity is created again.
        SharedPreferences misdatos = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        suscrito    = misdatos.getString("suscrito","no");
        id_admin    = misdatos.getString("id_admin","0");
        id_equipo   = misdatos.getString("id_equipo","");
        email       = misdatos.getString("email","nomail");
        //Obtenemos todos los datos de la actividad
        _TxtEstadoSincronizacion = (TextView) findViewById(R.id._TxtEstadoSincronizacion);
        _BtnBajar = (Button) findViewById(R.id._BtnBajar);
        _BtnSubir = (Button) findViewById(R.id._BtnSubir);
        _fotoSincro =(ImageView) findViewById(R.id._fotoSincro);
        //banners
        mAdView = (AdView)findViewById(R.id.adView8);
        // The banner request is independent of syncing; its result does not affect either button.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Starts the backup chain; enviar_clientes hands off to enviar_prestamos, which hands off
        // to enviar_pagos, so this one execute call drives all three uploads.
        _BtnSubir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (suscrito.equals("no")){
                    startActividadsuscribir();
                }else {
                    // Both account values must differ from their defaults; otherwise the tap is
                    // ignored without any message.
                    if (!id_admin.equals("0") && !email.equals("nomail")){
                        //start uploading the data to the server
                        _fotoSincro.setImageResource(R.drawable.cloud__2_);
                        // Both buttons stay disabled until enviar_pagos.onPostExecute re-enables
                        // them. This keeps a second backup or a restore from starting while the
                        // chain is still running.
                        _BtnSubir.setEnabled(false);
                        _BtnBajar.setEnabled(false);
                        new Actividad_Sincronizar.enviar_clientes().execute();
                    }
                }
            }
        });
        _BtnBajar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (suscrito.equals("no")){
                    startActividadsuscribir();
                }else {
                    if (!id_admin.equals("0") && !email.equals("nomail")){
                        _TxtEstadoSincronizacion.setText("Conectando por favor espere..");
                        _fotoSincro.setImageResource(R.drawable.cloud__2_);
                        _BtnSubir.setEnabled(false);
                        _BtnBajar.setEnabled(false);
                        // The admin id is the only query parameter. The server's reply is expected
                        // as {"resultado":[...]}, each element carrying "status" and "tabla" plus
                        // that table's columns.
                        String urlRestaurar = "https://sync.example/pagodiarioapp/restaurar.php?id_admin="+id_admin;
                        new Actividad_Sincronizar.ReadJSON().execute(urlRestaurar);
                    }
                }
            }
        });
    }

    /**
     * Inner task that fetches the restore document in the background and applies it to the
     * database in onPostExecute, which runs on the UI thread and uses the activity's views
     * directly.
     */
    class ReadJSON extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(getApplicationContext(), "Conectando..",
                    Toast.LENGTH_LONG).show();
            _TxtEstadoSincronizacion.setText("Conectando..");
        }

        @Override
        protected String doInBackground(String... params) {
            // readURL catches its own exceptions, so a network failure gives back an empty or
            // partial string rather than throwing. The failure then shows up later, when the JSON
            // is parsed.
            return readURL(params[0]);
        }

        @Override
        protected void onPostExecute(String content) {
            try {

                // Two helpers are opened: admin performs writes through its insert/update methods,
                // while BaseDeDatos is used only for the existence queries that choose between
                // insert and update.
                DBHelper admin = new DBHelper(Actividad_Sincronizar.this);
                SQLiteDatabase BaseDeDatos = new DBHelper(Actividad_Sincronizar.this).getReadableDatabase();
                String nombres , telefono, correo , direccion;
                // The value starts as "Vacio" so that an empty "resultado" array matches neither
                // "ok" nor "error". The restore then just reports completion.
                String status = "Vacio";

                // An empty body from readURL makes this constructor throw, which lands in the
                // Exception handler below and re-enables the buttons.
                JSONObject ja = new JSONObject(content);
                JSONArray ma = ja.getJSONArray("resultado");

                // Elements whose status is not "ok" are skipped, and a "tabla" value other than
                // the three cases falls through the switch, so unknown rows are ignored without
                // error.
                for (int i = 0; i < ma.length(); i++) {
                    JSONObject c = ma.getJSONObject(i);
                    status = c.getString("status");

                    if (status.equals("ok")){
                        switch (c.getString("tabla")) {
                            case "clientes":
                                // This loop runs on the UI thread, so each setText here is
                                // replaced before the screen redraws; the user sees mainly the
                                // final text set after the loop.
                                _TxtEstadoSincronizacion.setText("Descargando clientes...");
                                String id_cliente = c.getString("id_cliente");
                                nombres = c.getString("nombres");
                                telefono = c.getString("telefono");
                                correo = c.getString("correo");
                                direccion = c.getString("direccion");

                                // Clients are matched on id_cliente alone; a match leads to an
                                // update, and no match leads to an insert with the downloaded
                                // values.
                                String queryCheckCliente = "SELECT id_cliente FROM clientes WHERE id_cliente=?";
                                Cursor fila0 = BaseDeDatos.rawQuery(queryCheckCliente, new String[]{id_cliente});
                                // With several local rows sharing the id, the do-while calls the
                                // update once per matching row with the same arguments.
                                if (fila0.moveToFirst()) {
                                    do {
                                        admin.Actualiza_Cliente(id_cliente,nombres,telefono,correo,direccion,"si");
                                    }while(fila0.moveToNext());
                                }
                                else{
                                    admin.Insertar_Cliente(id_cliente,nombres ,telefono, correo,direccion,"si");

                                }
                                fila0.close();
                                break;
                            case "prestamos":
                                _TxtEstadoSincronizacion.setText("Descargando prestamos...");
                                String id_prestamo = c.getString("id_prestamo");
                                String id_clienteprestamo = c.getString("id_cliente");
                                String fechaprestamo = c.getString("fechaprestamo");
                                String frecuencia = c.getString("frecuencia");
                                String numerocuotas = c.getString("numerocuotas");
                                String porcentajeprestamo = c.getString("porcentajeprestamo");
                                String capital = c.getString("capital");
                                String siguientecuota = c.getString("siguientecuota");
                                String pendientecuota = c.getString("pendientecuota");
                                String montoporcentajecuota = c.getString("montoporcentajecuota");
                                String totalintereses = c.getString("totalintereses");
                                String cuotafija = c.getString("cuotafija");
                                String fechaproxima = c.getString("fechaproxima");
                                String fechaultima = c.getString("fechaultima");
                                String tipoprestamo = c.getString("tipoprestamo");
                                String totalcapiinteres = c.getString("totalcapiinteres");
                                String deuda = c.getString("deuda");
                                String estado = c.getString("estado");
                                String garantia = c.getString("garantia");

                                // Loans are matched on the pair id_prestamo and id_cliente, so the
                                // same loan id under another client is treated as a new loan.
                                String queryCheckPrestamo = "SELECT id_prestamo,fechaprestamo FROM prestamos WHERE id_prestamo=? and id_cliente=?";
                                Cursor fila = BaseDeDatos.rawQuery(queryCheckPrestamo, new String[]{id_prestamo, id_clienteprestamo});
                                if (fila.moveToFirst()) {
                                    // For an existing loan, only the next installment, pending
                                    // installment, next date and debt are passed to the update.
                                    // The other downloaded loan fields are read but used only on
                                    // insert.
                                    admin.ActualizaPrestamo(id_prestamo,id_clienteprestamo,siguientecuota,pendientecuota,fechaproxima,deuda,"si");

                                }else{
                                    admin.Insertar_Prestamo(id_prestamo, id_clienteprestamo, fechaprestamo, frecuencia,
                                            numerocuotas, porcentajeprestamo, capital,
                                            siguientecuota, pendientecuota, montoporcentajecuota,
                                            totalintereses, cuotafija, fechaproxima, fechaultima,
                                            tipoprestamo, totalcapiinteres, deuda,
                                            estado, garantia,"si");
                                }
                                fila.close();
                                break;
                            case "pagos":
                                _TxtEstadoSincronizacion.setText("Descargando pagos...");
                                String id_prestamopg = c.getString("id_prestamo");
                                String id_clientepg = c.getString("id_cliente");
                                String fechapago = c.getString("fechapago");
                                String fechaabono = c.getString("fechaabono");
                                String abono = c.getString("abono");
                                String abonoexcedente = c.getString("abonoexcedente");
                                String deudapg = c.getString("deuda");
                                String capitalpg = c.getString("capital");
                                String interes = c.getString("interes");
                                String numerocuota = c.getString("numerocuota");
                                String estadopg = c.getString("estado");
                                String tipo = c.getString("tipo");

                                // Payments are matched on loan id, client id and installment
                                // number together. For example, installment 3 of loan 10 for
                                // client 5 updates only that one row and never touches installment
                                // 4.
                                String queryCheckCuotaPrestamo = "SELECT id_prestamo ,id_cliente FROM pagos WHERE id_prestamo=? AND id_cliente=? AND numerocuota=? order by id asc";
                                Cursor filapg = BaseDeDatos.rawQuery(queryCheckCuotaPrestamo, new String[]{id_prestamopg, id_clientepg, numerocuota});
                                if (filapg.moveToFirst()) {
                                    // The update takes fechaabono, while the insert below takes
                                    // fechapago in the same position, so the date that is stored
                                    // depends on whether the installment already existed.
                                    admin.ActualizarCuotaPrestamo(id_prestamopg,id_clientepg,fechaabono,abono,abonoexcedente,deudapg,capitalpg,interes,numerocuota,estadopg,tipo,"si");

                                }else{
                                    admin.InsertarCuotaPrestamo(id_prestamopg,id_clientepg,fechapago,abono,abonoexcedente,capitalpg,interes,deudapg,numerocuota,estadopg,tipo,"si");
                                }
                                filapg.close();
                                break;
                        }

                    }
                }
                // Reached after every element has been processed, no matter how many rows were
                // skipped for a non-"ok" status.
                _TxtEstadoSincronizacion.setText("Restauracion completa");
                _BtnSubir.setEnabled(true);
                _BtnBajar.setEnabled(true);
                _fotoSincro.setImageResource(R.drawable.cloud__1_);

                // status holds only the last element's value. A reply whose final element is
                // "error" shows the slow-network toast even if earlier elements were applied; the
                // comparison is lowercase and case-sensitive.
                if (status.equals("error")){
                    Toast.makeText(getApplicationContext(), "RED LENTA...",
                            Toast.LENGTH_LONG).show();

                }


            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Registro Fallo intente nuevamente en unos minutos..."+e.toString(),
                        Toast.LENGTH_LONG).show();
                _TxtEstadoSincronizacion.setText("Error: "+e.getMessage());
                _BtnSubir.setEnabled(true);
                _BtnBajar.setEnabled(true);
            }catch (Error ex) {
                Toast.makeText(getApplicationContext(), "Registro Fallo intente nuevamente en unos minutos..."+ex.toString(),
                        Toast.LENGTH_LONG).show();
                _TxtEstadoSincronizacion.setText("Error: "+ex.getMessage());
                _BtnSubir.setEnabled(true);
                _BtnBajar.setEnabled(true);
            }
        }
    }

    /**
     * Blocking GET helper used only from a background thread. It reads the whole body line by line
     * and returns it; a connect or read failure returns whatever text had been collected, often
     * "".
     */
    private static String readURL(String theURL) {
        StringBuilder contents = new StringBuilder();
        try {

            URL url = new URL(theURL);
            URLConnection urlConnection = url.openConnection();
            // Gives 15 seconds to wait for data and 20 seconds to connect; on expiry the exception
            // is caught below and the partial text is returned.
            urlConnection.setReadTimeout(15000 /* milliseconds */);
            urlConnection.setConnectTimeout(20000 /* milliseconds */);
            urlConnection.setUseCaches(true);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            String line;
            while ((line = bufferedReader.readLine()) != null)
                contents.append(line + "\n");
            bufferedReader.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return contents.toString();
    }

    /**
     * Compares only the URI's authority string with the external-storage documents provider; a URI
     * with no authority gives false because the constant's equals handles null.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Same authority test against the downloads documents provider.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Same authority test against the media documents provider.
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Same authority test against the photos content provider authority shown in the string.
     */
    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }



    /**
     * Opens the in-app purchase screen. Both buttons call this while the subscription flag is
     * "no", and the sync state is left untouched.
     */
    public void startActividadsuscribir() {
        Intent intent = new Intent(this, Actividad_Compras_En_App.class);
        startActivity(intent);
    }

    /**
     * First stage of the backup chain. It sends each client row not yet on the server and then
     * always starts enviar_prestamos from onPostExecute.
     */
    private class enviar_clientes extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            _TxtEstadoSincronizacion.setText("Enviando clientes, POR FAVOR ESPERE... ");
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {

                //Seleccionamos todos los clientes sin respaldar
                String consultar = "SELECT id_cliente,nombres,telefono,correo,direccion,eliminar FROM clientes WHERE enserver='no' order by id asc";
                Cursor Listadatos = new DBHelper(Actividad_Sincronizar.this).getReadableDatabase().rawQuery(consultar, null);

                //Verificamos si hay datos
                if (Listadatos.moveToFirst()) {
                    do {
                        try {
                            //Escribimos los datos de la tabla clientes

                            String id_cliente = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("id_cliente")));
                            String nombres = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("nombres")));
                            String telefono = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("telefono")));
                            String correo = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("correo")));
                            String direccion = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("direccion")));
                            String eliminar = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("eliminar")));

                            Log.e("Chequeo", "Dato enviado :"+id_cliente);
                            // A new random id is created for each request, so every row becomes a
                            // separate upload in the upload service.
                            String uploadId =
                                    UUID.randomUUID().toString();

                            //Creating a multi part request
                            new MultipartUploadRequest(Actividad_Sincronizar.this, uploadId, "https://sync.example/pagodiarioapp/guardarcliente.php")
                                    .addParameter("id_admin", id_admin)
                                    .addParameter("id_cliente", id_cliente)
                                    .addParameter("nombres", nombres)
                                    .addParameter("telefono", telefono)
                                    .addParameter("correo", correo)
                                    .addParameter("direccion", direccion)
                                    .addParameter("eliminar", eliminar)
                                    .setUtf8Charset()
                                    .setMaxRetries(2)
                                    .setDelegate(new UploadStatusDelegate() {
                                        @Override
                                        public void onProgress(Context context, UploadInfo uploadInfo) {}
                                        @Override
                                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                                            Log.e("Chequeo", "OnError: " +exception);
                                        }
                                        @Override
                                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                            //LLegada la respuesta del servidor verificamos el status
                                            try {
                                                Log.e("Chequeo", "Entro en respuesta servidor: "+id_cliente);
                                                String status = "Vacio";
                                                JSONObject ja = new JSONObject(serverResponse.getBodyAsString());
                                                JSONArray ma = ja.getJSONArray("resultado");
                                                for (int i = 0; i < ma.length(); i++) {
                                                    JSONObject c = ma.getJSONObject(i);
                                                    status = c.getString("respuesta");
                                                    if (status.equals("ok")){
                                                        //Datos recibido exitosamente procedemos a guardar enserver a si
                                                        String id_cliente = c.getString("id_cliente");
                                                        new DBHelper(Actividad_Sincronizar.this).ActualizaClienteServerStatus(id_cliente);
                                                        Log.e("Chequeo", "Dato enviado con exito:"+id_cliente);
                                                    }
                                                }
                                                // Only the last element's "respuesta" is checked,
                                                // and the match is case-sensitive against "Error";
                                                // any other value besides "ok" is ignored silently.
                                                if (status.equals("Error")){
                                                    Log.e("Chequeo", "No se envio:");
                                                }
                                            } catch (Exception ex) {
                                                Log.e("Chequeo", "Error: " +ex.toString());
                                            }

                                        }
                                        @Override
                                        public void onCancelled(Context context, UploadInfo uploadInfo) {}
                                    })
                                    .startUpload(); //Starting the upload
                        } catch (Exception Ex) {
                            Log.e("Chequeo", "Error Exc:  " +Ex.toString());
                        }
                        try {
                            Log.e("Chequeo", "Pausa ");
                            // Each row waits 5 seconds after its request is started. For example,
                            // 3 unsent clients keep this stage busy for about 15 seconds before
                            // the loans stage begins.
                            Thread.sleep(5000);
                        } catch (Exception ex) {

                        }
                    }while(Listadatos.moveToNext());
                } else {
                    Log.e("Chequeo", "No hay informacion para enviar todo esta respaldado");

                }
                Listadatos.close();

            } catch (Error eR) {
                Log.e("Chequeo", "No hay red:" +eR.toString());
                return "No se puede recuperar la página web. La URL puede no ser válida..";
            }
            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {

            _TxtEstadoSincronizacion.setText("Clientes respaldados con exito. Respaldando prestamos");
                new enviar_prestamos().execute();
        }
    }

    /**
     * Second stage of the chain. Like the client stage, it sends each unsent loan with a 5-second
     * pause and hands off to enviar_pagos when the loop ends.
     */
    private class enviar_prestamos extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {

                //Seleccionamos todos los prestamos
                String consultar = "SELECT id_prestamo,id_cliente,fechaprestamo,frecuencia,numerocuotas,porcentajeprestamo,capital,siguientecuota " +
                        ",pendientecuota ,montoporcentajecuota ,totalintereses ,cuotafija ,fechaproxima ,fechaultima ,tipoprestamo " +
                        ",totalcapiinteres ,deuda ,estado ,diasretraso ,eliminar,garantia FROM prestamos WHERE enserver='no' order by id asc";
                // This stage and the payments stage close the database at the end, after the
                // cursor is closed.
                SQLiteDatabase db = new DBHelper(Actividad_Sincronizar.this).getReadableDatabase();
                Cursor Listadatos = db.rawQuery(consultar, null);

                //Verificamos si hay datos
                if (Listadatos.moveToFirst()) {
                    do {
                        try {
                            //Escribimos los datos de la tabla prestamos

                            String id_prestamo = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("id_prestamo")));
                            String id_cliente = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("id_cliente")));
                            String fechaprestamo = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("fechaprestamo")));
                            String frecuencia = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("frecuencia")));
                            String numerocuotas = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("numerocuotas")));
                            String porcentajeprestamo = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("porcentajeprestamo")));
                            String capital = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("capital")));
                            String siguientecuota = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("siguientecuota")));
                            String pendientecuota = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("pendientecuota")));
                            String montoporcentajecuota = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("montoporcentajecuota")));
                            String totalintereses = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("totalintereses")));
                            String cuotafija = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("cuotafija")));
                            String fechaproxima = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("fechaproxima")));
                            String fechaultima = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("fechaultima")));
                            String tipoprestamo = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("tipoprestamo")));
                            String totalcapiinteres = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("totalcapiinteres")));
                            String deuda = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("deuda")));
                            String estado = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("estado")));
                            // diasretraso is uploaded here, but the restore in ReadJSON never
                            // reads it back from the server.
                            String diasretraso = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("diasretraso")));
                            String eliminar = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("eliminar")));
                            String garantia = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("garantia")));


                            Log.e("Chequeo", "Dato enviado :"+id_prestamo);

                            String uploadId =
                                    UUID.randomUUID().toString();

                            //Creating a multi part request
                            new MultipartUploadRequest(Actividad_Sincronizar.this, uploadId, "https://sync.example/pagodiarioapp/guardarprestamo.php")
                                    .addParameter("id_admin", id_admin)
                                    .addParameter("id_prestamo", id_prestamo)
                                    .addParameter("id_cliente", id_cliente)
                                    .addParameter("fechaprestamo", fechaprestamo)
                                    .addParameter("frecuencia", frecuencia)
                                    .addParameter("numerocuotas", numerocuotas)
                                    .addParameter("porcentajeprestamo", porcentajeprestamo)
                                    .addParameter("capital", capital)
                                    .addParameter("siguientecuota", siguientecuota)
                                    .addParameter("pendientecuota", pendientecuota)
                                    .addParameter("montoporcentajecuota", montoporcentajecuota)
                                    .addParameter("totalintereses", totalintereses)
                                    .addParameter("cuotafija", cuotafija)
                                    .addParameter("fechaproxima", fechaproxima)
                                    .addParameter("fechaultima", fechaultima)
                                    .addParameter("tipoprestamo", tipoprestamo)
                                    .addParameter("totalcapiinteres", totalcapiinteres)
                                    .addParameter("deuda", deuda)
                                    .addParameter("estado", estado)
                                    .addParameter("diasretraso", diasretraso)
                                    .addParameter("eliminar", eliminar)
                                    .addParameter("pendientecuota", pendientecuota)
                                    .addParameter("garantia", garantia)
                                    .setUtf8Charset()
                                    .setMaxRetries(2)
                                    .setDelegate(new UploadStatusDelegate() {
                                        @Override
                                        public void onProgress(Context context, UploadInfo uploadInfo) {}
                                        @Override
                                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                                            Log.e("Chequeo", "OnError: " +exception);
                                        }
                                        @Override
                                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                            //LLegada la respuesta del servidor verificamos el status
                                            try {
                                                Log.e("Chequeo", "Entro en respuesta servidor: "+id_prestamo);
                                                String status = "Vacio";
                                                JSONObject ja = new JSONObject(serverResponse.getBodyAsString());
                                                JSONArray ma = ja.getJSONArray("resultado");
                                                for (int i = 0; i < ma.length(); i++) {
                                                    JSONObject c = ma.getJSONObject(i);
                                                    status = c.getString("respuesta");
                                                    if (status.equals("ok")){
                                                        //Datos recibido exitosamente procedemos a guardar enserver a si
                                                        String id_prestamo = c.getString("id_prestamo");
                                                        new DBHelper(Actividad_Sincronizar.this).ActualizaPrestamosServerStatus(id_prestamo);
                                                        Log.e("Chequeo", "Dato enviado con exito:"+id_prestamo);
                                                    }
                                                }
                                                if (status.equals("Error")){
                                                    Log.e("Chequeo", "No se envio:");
                                                }
                                            } catch (Exception ex) {
                                                Log.e("Chequeo", "Error: " +ex.toString());
                                            }

                                        }
                                        @Override
                                        public void onCancelled(Context context, UploadInfo uploadInfo) {}
                                    })
                                    .startUpload(); //Starting the upload
                        } catch (Exception Ex) {
                            Log.e("Chequeo", "Error Exc:  " +Ex.toString());
                        }
                        try {
                            Log.e("Chequeo", "Pausa ");
                            Thread.sleep(5000);
                        } catch (Exception ex) {

                        }
                    }while(Listadatos.moveToNext());
                } else {
                    Log.e("Chequeo", "No hay informacion para enviar todo esta respaldado");

                }
                Listadatos.close();
                db.close();

            } catch (Error eR) {
                Log.e("Chequeo", "No hay red:" +eR.toString());
                return "No se puede recuperar la página web. La URL puede no ser válida..";
            }
            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {

            _TxtEstadoSincronizacion.setText("Prestamos respaldado con exito. Respaldando pagos");
            // Starts the last stage. The buttons stay disabled until that stage finishes.
            new enviar_pagos().execute();
        }


    }

    /**
     * Final stage of the backup chain. It sends unsent payment rows one by one and then restores
     * the buttons and the cloud image.
     */
    private class enviar_pagos extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... arg0) {
            try {

                //Seleccionamos todos los pagos sin respaldar
                String consultar = "SELECT id_prestamo,id_cliente,fechapago,fechaabono,abono,abonoexcedente,deuda,capital,interes,numerocuota,estado,tipo,eliminar FROM pagos WHERE enserver='no' order by id asc";
                SQLiteDatabase db = new DBHelper(Actividad_Sincronizar.this).getReadableDatabase();
                Cursor Listadatos = db.rawQuery(consultar, null);

                //Verificamos si hay datos
                if (Listadatos.moveToFirst()) {
                    do {
                        try {
                            //Escribimos los datos de la tabla pagos

                            String id_prestamo = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("id_prestamo")));
                            String id_cliente = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("id_cliente")));
                            String fechapago = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("fechapago")));
                            String fechaabono = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("fechaabono")));
                            String abono = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("abono")));
                            String abonoexcedente = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("abonoexcedente")));
                            String deuda = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("deuda")));
                            String capital = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("capital")));
                            String interes = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("interes")));
                            String numerocuota = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("numerocuota")));
                            String estado = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("estado")));
                            String tipo = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("tipo")));
                            String eliminar = String.valueOf(Listadatos.getString(Listadatos.getColumnIndex("eliminar")));

                            Log.e("Chequeo", "Dato enviado :"+id_prestamo);

                            String uploadId =
                                    UUID.randomUUID().toString();

                            //Creating a multi part request
                            new MultipartUploadRequest(Actividad_Sincronizar.this, uploadId, "https://sync.example/pagodiarioapp/guardarpago.php")
                                    .addParameter("id_admin", id_admin)
                                    .addParameter("id_prestamo", id_prestamo)
                                    .addParameter("id_cliente", id_cliente)
                                    .addParameter("fechapago", fechapago)
                                    .addParameter("fechaabono", fechaabono)
                                    .addParameter("abono", abono)
                                    .addParameter("abonoexcedente", abonoexcedente)
                                    .addParameter("deuda", deuda)
                                    .addParameter("capital", capital)
                                    .addParameter("interes", interes)
                                    .addParameter("numerocuota", numerocuota)
                                    .addParameter("estado", estado)
                                    .addParameter("tipo", tipo)
                                    .addParameter("eliminar", eliminar)
                                    .setUtf8Charset()
                                    .setMaxRetries(2)
                                    .setDelegate(new UploadStatusDelegate() {
                                        @Override
                                        public void onProgress(Context context, UploadInfo uploadInfo) {}
                                        @Override
                                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                                            Log.e("Chequeo", "OnError: " +exception);
                                        }
                                        @Override
                                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                            //LLegada la respuesta del servidor verificamos el status
                                            try {
                                                Log.e("Chequeo", "Entro en respuesta servidor: "+id_prestamo);
                                                String status = "Vacio";
                                                JSONObject ja = new JSONObject(serverResponse.getBodyAsString());
                                                JSONArray ma = ja.getJSONArray("resultado");
                                                for (int i = 0; i < ma.length(); i++) {
                                                    JSONObject c = ma.getJSONObject(i);
                                                    status = c.getString("respuesta");
                                                    if (status.equals("ok")){
                                                        //Datos recibido exitosamente procedemos a guardar enserver a si
                                                        String id_cliente = c.getString("id_cliente");
                                                        String numerocuota = c.getString("numerocuota");
                                                        String id_prestamo = c.getString("id_prestamo");
                                                        new DBHelper(Actividad_Sincronizar.this).ActualizaPagosServerStatus(id_prestamo,id_cliente,numerocuota);
                                                        Log.e("Chequeo", "Dato enviado con exito:"+id_prestamo);
                                                    }
                                                }
                                                if (status.equals("Error")){
                                                    // This logs the loan id of the row that was sent,
                                                    // not one taken from the reply.
                                                    Log.e("Chequeo", "No se envio:"+id_prestamo);
                                                }
                                            } catch (Exception ex) {
                                                Log.e("Chequeo", "Error: " +ex.toString());
                                            }

                                        }
                                        @Override
                                        public void onCancelled(Context context, UploadInfo uploadInfo) {}
                                    })
                                    .startUpload(); //Starting the upload
                        } catch (Exception Ex) {
                            Log.e("Chequeo", "Error Exc:  " +Ex.toString());
                        }
                        try {
                            Log.e("Chequeo", "Pausa ");
                            Thread.sleep(5000);
                        } catch (Exception ex) {

                        }
                    } while(Listadatos.moveToNext());
                } else {
                    Log.e("Chequeo", "No hay informacion para enviar todo esta respaldado");

                }
                Listadatos.close();
                db.close();

            } catch (Error eR) {
                Log.e("Chequeo", "No hay red:" +eR.toString());
                return "No se puede recuperar la página web. La URL puede no ser válida..";
            }
            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {

            // Shown once this stage's loop ends, whatever the server replies for each row. Replies
            // that arrive later can still mark rows as sent.
            _TxtEstadoSincronizacion.setText("Repaldo completado con EXITO");
            _BtnSubir.setEnabled(true);
            _BtnBajar.setEnabled(true);
            _fotoSincro.setImageResource(R.drawable.cloud__1_);

        }


    }



}
