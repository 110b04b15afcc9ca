/*
 * Shows a loan payment receipt: loan, client and installment values arrive as intent extras, are
 * written into the card's text views, and are then read back from those views as arguments for
 * queries on the local prestamos, pagos and clientes tables. The share button saves a capture of
 * the whole window and passes it to a chooser through a FileProvider URI. When the stored
 * preferences mark the user as subscribed and hold an admin id, a background task uploads every
 * loan row with enserver='no'. When that task finishes, it starts a second task that uploads every
 * pending payment row the same way. Each upload marks its rows as sent only when the server's JSON
 * reply reports "ok".
 */
package com.sytatec.pagodiario;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity screen for one receipt; onCreate binds views, reads preferences, may start the sync
 * chain, then fills the card from extras and the database, in that order.
 */
public class Actividad_Ticket_Abono extends AppCompatActivity {

    /**
     * Only the exact text "si" enables the company name and the upload tasks; the default "no"
     * disables both.
     */
    private  String suscrito="no";
    /**
     * Sent as the id_admin parameter of every upload; the default "0", or the literal text "null"
     * stored as a preference, prevents the sync from starting.
     */
    private String id_admin="0";
    /**
     * Read from the "id_equipo" preference; empty string when the key is absent.
     */
    private String id_equipo="";
    /**
     * Shown in _TxtEmpresaTic only when subscribed and non-empty; otherwise the layout's own text
     * stays.
     */
    private String empresa="";

    /*--------------Card-------------- */
    private TextView _TxtNumeroPrestamoT;
    /**
     * Along with the loan number view, these views act as state: Buscar and BuscarPagos read the
     * ids back from their text as query arguments.
     */
    private TextView _Txt_Id_CLienteT;
    private TextView _Txt_NombreT;
    /**
     * Holds the installment number that BuscarPagos uses to pick the payment rows shown on the
     * receipt.
     */
    private TextView _Txt_Numero_CuotaT;
    private TextView _Txt_Cuotas_PendientesT;
    private TextView _Txt_Cuotas_Pendientes;
    private TextView _Txt_Monto_Pendiente;
    private TextView _Txt_EstadoT;
    /**
     * Label of the pending amount; Buscar hides it together with the pending views for loans that
     * are not "diario".
     */
    private TextView textView67;
    private TextView _TxtFecha_PagoT;
    private TextView _Txt_PorcentajeT;
    private TextView  _Txt_CapitalT;
    private TextView   Txt_Pago_Por;
    private TextView   _TxtGarantiaTickec;
    private TextView _TxtEmpresaTic;
    /**
     * Shows the amount paid exactly as passed in the "_TxtMontoAbonar" extra, with no formatting.
     */
    private TextView _Txt_MontoT;
    /**
     * Filled with "Cuotas que pago: ..." only when the "cuotasQuePago" extra is a non-empty
     * string.
     */
    private TextView _Txt_abono_CoutasEt;


    /**
     * Starts the capture-and-share flow for the visible receipt.
     */
    private Button _Btn_Compartir;



    private String _IdCliente;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_ticket_abono);

        // Must run before any setText below, since every view field is null until vistas binds it.
        vistas();

        // Private preference file "MisPreferencias"; each key falls back to a default that keeps
        // sync off.
        SharedPreferences sharedPreferences = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        suscrito= sharedPreferences.getString("suscrito","no");
        id_admin= sharedPreferences.getString("id_admin","0");
        id_equipo= sharedPreferences.getString("id_equipo","");
        empresa= sharedPreferences.getString("empresa","");

        if(suscrito.equals("si")) {

            if(!empresa.isEmpty()){
                _TxtEmpresaTic.setText(empresa);
            }

            // The sync starts here, before the card is filled, but it only reads the database on
            // its own thread and never touches the views.
            if (!id_admin.equals("0") && !id_admin.equals("null")) {

                // Runs sincronizar in the background; its onPostExecute then starts
                // sincronizarPagos, so loans are always queued before payments.
                new sincronizar().execute();

            }
        }


        _Btn_Compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Captures the window's decor view, so the image contains everything drawn in the
               // window, not just the card.
               takeScreenShot(getWindow().getDecorView());
            }
        });




        /*----------------------------------CARGANDO DATOS DEL PRESTAMO ----------------*/

          try {

              // All extras are read as strings; a missing key yields null, and the views show
              // nothing for it.
              Bundle bundle = getIntent().getExtras();

              if (bundle != null) {

                  String id_prestamo= bundle.getString("_TxtNumPrestamo"); // este es el id del prestamo
                  String id_cliente= bundle.getString("_TxtDniPrestamo"); // este es el id del cliente
                  String NombreClient= bundle.getString("_TxtNombrePrest"); // este es el nombre del cliente
                  String NcuotaActu= bundle.getString("_TxtNumeroCuota"); // este es el numero de cuota
                  String Montopagado= bundle.getString("_TxtMontoAbonar"); // este es el monto abonado
                  String nCuotasPagadas= bundle.getString("cuotasQuePago"); // estas son las cuotas que pago

                  // The ids must be in the views before Buscar and BuscarPagos run, because both
                  // build their queries from this text.
                  _TxtNumeroPrestamoT.setText(id_prestamo);
                  _Txt_Numero_CuotaT.setText(NcuotaActu);
                  _Txt_Id_CLienteT.setText(id_cliente);
                  _Txt_NombreT.setText(NombreClient);
                  _Txt_MontoT.setText(Montopagado);


                  // If the "cuotasQuePago" extra is absent this call throws NullPointerException;
                  // the catch below swallows it, so Buscar and BuscarPagos are skipped for that
                  // receipt.
                  if(!nCuotasPagadas.equals("")){
                      _Txt_abono_CoutasEt.setText("Cuotas que pago: "+nCuotasPagadas);
                  }

                  /*   ########################### BUSCANDO DATOS EN LA BASE DE DATOS #######################*/

                  Buscar();

                  // Runs after Buscar so the payment state, date and type come from the specific
                  // installment in _Txt_Numero_CuotaT.
                  BuscarPagos();

              }

              else{

                  // Without extras the query uses whatever text the layout gives the id views, and
                  // the installment lookup is not done.
                  Buscar();



              }

          }

          catch (NullPointerException e){

          }

    }





    /**
     * Binds each field to its layout id; any id missing from actividad_ticket_abono would leave
     * its field null and fail on first use.
     */
    private void vistas(){

        /*--------------Card-------------- */
         _TxtNumeroPrestamoT=(TextView)findViewById(R.id._TxtNumeroPrestamoT);
         _Txt_Id_CLienteT=(TextView)findViewById(R.id._Txt_Id_CLienteT);
         _Txt_NombreT=(TextView)findViewById(R.id._Txt_NombreT);
         _Txt_Numero_CuotaT=(TextView)findViewById(R.id._Txt_Numero_CuotaT);
         _Txt_Cuotas_PendientesT=(TextView)findViewById(R.id._Txt_Cuotas_PendientesT);
         _Txt_Cuotas_Pendientes=(TextView)findViewById(R.id._Txt_Cuotas_Pendientes);
         _TxtFecha_PagoT=(TextView)findViewById(R.id._TxtFecha_PagoT);
         _Txt_Monto_Pendiente=(TextView)findViewById(R.id._Txt_Monto_Pendiente);
        _Txt_EstadoT=(TextView)findViewById(R.id._Txt_EstadoT);
        _Txt_MontoT=(TextView)findViewById(R.id._Txt_MontoT);
        _Btn_Compartir=(Button)findViewById(R.id._Btn_Compartir);
        _Txt_abono_CoutasEt=(TextView)findViewById(R.id._Txt_abono_CoutasEt);
        textView67=(TextView)findViewById(R.id.textView67);

        _Txt_PorcentajeT=(TextView)findViewById(R.id._Txt_PorcentajeT);
        _Txt_CapitalT=(TextView)findViewById(R.id._Txt_CapitalT);
        Txt_Pago_Por=(TextView)findViewById(R.id._Txt_Pago_Por);
        _TxtGarantiaTickec=(TextView)findViewById(R.id._TxtGarantiaTickec);
        _TxtEmpresaTic=(TextView)findViewById(R.id._TxtEmpresaTic);

    }



    /*=================Captura de imagen===============*/

    private void takeScreenShot(View _view)
    {

        // Stays empty unless the directory step succeeds; it is built only inside the try.
        String mPath = "";

        // Uses hh, the 12-hour clock with no AM/PM marker, so the file name depends on the date,
        // the clock reading and the SS millisecond digits.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddhhmmssSS");
        Date now = new Date();

        String dateString = simpleDateFormat.format(now);

        try
        {

            // App-specific pictures folder on external storage, subfolder "FilShare"; mkdir
            // creates only that last level and its result is not checked.
            File mainDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "FilShare");
            if (!mainDir.exists())
            {
                mainDir.mkdir();
            }


            // Each capture gets a new timestamped file in the folder; existing files are kept.
            mPath = mainDir + "/" + "TrendOceans" + "-" + dateString + ".jpeg";
            // The drawing cache is turned on only long enough to build the bitmap, then turned off
            // again.
            _view.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(_view.getDrawingCache());
            _view.setDrawingCacheEnabled(false);
            File imageFile = new File(mPath);
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 90;
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, outputStream);
            outputStream.flush();
            // The stream is flushed and closed before sharing so the receiving app reads a
            // complete file.
            outputStream.close();

            // Sharing is reached only when writing succeeded; any IOException goes to the toast
            // below instead.
            shareScreenShot(imageFile);

        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Any IOException while creating or writing the file ends here with a toast asking the
            // user to share by hand.
            Toast.makeText(Actividad_Ticket_Abono.this, "No se puede realizar el capture, comparta de manera Manual", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Wraps the saved file in a content URI and offers it to any app that accepts an image send.
     */
    private void shareScreenShot(File imageFile)
    {

        try {

            // Authority is the package name plus ".provider"; getUriForFile throws
            // IllegalArgumentException if no provider with that authority covers the file, and the
            // outer catch shows a toast.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Ticket de Abono");
            // The image travels as EXTRA_STREAM, with "Ticket de Abono" as accompanying text.
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            try
            {
                // The chooser lets the user pick the target app each time.
                startActivity(Intent.createChooser(shareIntent, "Compartir con la app: "));
            }
            catch (ActivityNotFoundException e)
            {
                // Shown when no installed app can handle the send intent.
                Toast.makeText(Actividad_Ticket_Abono.this, "No App Available", Toast.LENGTH_SHORT).show();
            }

        }catch (Exception e)
        {
            // Catches any other failure in building the URI or intent and shows the same
            // manual-share message as a failed capture.
            Toast.makeText(Actividad_Ticket_Abono.this, "No se puede realizar el capture, comparta de manera Manual", Toast.LENGTH_SHORT).show();
        }

}

    /**
     * Loads the loan row for the shown loan and client ids, totals that loan's abono values from
     * pagos, and fills the capital, percentage, guarantee, pending installments, pending amount
     * and client name.
     */
    private void Buscar(){




        // Running total of abono values for the loan; it stays 0 when the loan has no payments.
        double suma_abono_cuota=0;

        DBHelper admin=new DBHelper(this);
        SQLiteDatabase bd = admin.getReadableDatabase();
        // Filtering by both id_prestamo and id_cliente normally yields one row; the loop still
        // handles several, newest fechaprestamo first.
        Cursor fila = bd.rawQuery("select id_prestamo,id_cliente,fechaprestamo,frecuencia,numerocuotas,porcentajeprestamo,capital,siguientecuota,pendientecuota,montoporcentajecuota,totalintereses,cuotafija,fechaproxima,fechaultima,tipoprestamo,estado,garantia from prestamos where id_prestamo=? and id_cliente=? order by fechaprestamo desc",new String[]{_TxtNumeroPrestamoT.getText().toString(),_Txt_Id_CLienteT.getText().toString()});
        if (fila.moveToFirst()) {
            do {
                /* Suma de todos los abonos del prestamo */
                Cursor fila3 = bd.rawQuery("select fechapago,abono,abonoexcedente,deuda,numerocuota from pagos where id_prestamo=? and id_cliente=?",new String[]{_TxtNumeroPrestamoT.getText().toString(),_Txt_Id_CLienteT.getText().toString()});
                if (fila3.moveToFirst()) {
                    do {
                        // Each abono is stored as text and parsed here; a NULL abono makes
                        // Double.valueOf throw NullPointerException, which reaches the catch in
                        // onCreate.
                        suma_abono_cuota=suma_abono_cuota+Double.valueOf(fila3.getString(fila3.getColumnIndex("abono")));

                    }while (fila3.moveToNext());}else{ suma_abono_cuota=0;}
                fila3.close();

                // String.valueOf turns a NULL column into the four-letter text "null", which is
                // what the views then show.
                String capital=String.valueOf(fila.getString(fila.getColumnIndex("capital")));
                String siguientecuota=String.valueOf(fila.getString(fila.getColumnIndex("siguientecuota")));
                String cuotas=String.valueOf(fila.getString(fila.getColumnIndex("numerocuotas")));
                String cuotafija=String.valueOf(fila.getString(fila.getColumnIndex("cuotafija")));
                String tipoprestamo=String.valueOf(fila.getString(fila.getColumnIndex("tipoprestamo")));
                String porcentajeprestamo=String.valueOf(fila.getString(fila.getColumnIndex("porcentajeprestamo")));
                String garantia=String.valueOf(fila.getString(fila.getColumnIndex("garantia")));

                _TxtGarantiaTickec.setText(""+garantia);

                Double cuotafija2=Double.valueOf(Double.parseDouble(cuotafija));



                String pendientecuota=String.valueOf(fila.getString(fila.getColumnIndex("pendientecuota")));
                String totalintereses=String.valueOf(fila.getString(fila.getColumnIndex("totalintereses")));
                String frecuencia=String.valueOf(fila.getString(fila.getColumnIndex("frecuencia")));
                String estado=String.valueOf(fila.getString(fila.getColumnIndex("estado")));
                String fechaproxima=String.valueOf(fila.getString(fila.getColumnIndex("fechaproxima")));

                // Example: capital "1000" and totalintereses "200" give suma 1200; with abonos 150
                // and 150 the total is 300, so resta is 900 and the view shows "900.00".
                double suma=Double.parseDouble(capital)+Double.parseDouble(totalintereses);

                double resta=suma-suma_abono_cuota;

                if(tipoprestamo.equals("diario")){

                    // %.2f follows the default locale, so a comma-decimal locale gives "900,00";
                    // the replace turns it into "900.00". %.2f adds no grouping separators, so
                    // only the decimal comma is affected.
                    _Txt_Monto_Pendiente.setText(String.format("%.2f", resta).replace(",", "."));

                }else{

                    // For any tipoprestamo other than "diario", the pending amount, its label and
                    // both pending-installment views are removed from the layout.
                    _Txt_Monto_Pendiente.setVisibility(View.GONE);
                    textView67.setVisibility(View.GONE);
                    _Txt_Cuotas_Pendientes.setVisibility(View.GONE);
                    _Txt_Cuotas_PendientesT.setVisibility(View.GONE);

                }

                _Txt_PorcentajeT.setText(porcentajeprestamo);
                _Txt_CapitalT.setText(capital);

                // Sets the pending amount for every loan type; for non-daily loans the view is
                // already GONE, so nothing is displayed.
                _Txt_Monto_Pendiente.setText(String.format("%.2f", resta).replace(",", "."));
                _Txt_Cuotas_PendientesT.setText(pendientecuota);



                // The name from clientes replaces the one passed in the extras; if no client row
                // matches, the extra's name stays.
                Cursor  fila2 = bd.rawQuery("select nombres from clientes where id_cliente=?",new String[]{_Txt_Id_CLienteT.getText().toString()});
                if (fila2.moveToFirst()) {
                    do {
                        String nombres=String.valueOf(fila2.getString(fila2.getColumnIndex("nombres")));
                        _Txt_NombreT.setText(nombres);
                    }while (fila2.moveToNext());}
                fila2.close();


            }while (fila.moveToNext());



        }
        // Closes the loan cursor; the payment and client cursors are closed inside the loop.
        fila.close();




    }






/* Envia al servidor los prestamos que aun no se han sincronizado */
private class sincronizar extends AsyncTask<String, Void, String> {

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    /**
     * Reads every unsynced loan, queues one upload per row, and pauses 5 seconds after each; it
     * returns before any reply arrives.
     */
    @Override
    protected String doInBackground(final String... strings) {

        try
        {
            SQLiteDatabase bd;
            Cursor  fila;

            DBHelper admin=new DBHelper(Actividad_Ticket_Abono.this);

            bd = admin.getReadableDatabase();
            // Only rows with enserver='no' are picked, oldest id first, so the same row is picked
            // again on a later run until it is marked as sent.
            fila = bd.rawQuery("select id_prestamo,id_cliente,fechaprestamo,frecuencia,numerocuotas,porcentajeprestamo,capital,siguientecuota ,pendientecuota ,montoporcentajecuota ,totalintereses ,cuotafija ,fechaproxima ,fechaultima ,tipoprestamo ,totalcapiinteres ,deuda ,estado ,diasretraso ,eliminar from prestamos where enserver='no' order by id asc",null);


            if (fila.moveToFirst()) {
                do {
                    // Every column is copied into a final local because the anonymous delegate
                    // below captures it, and the cursor moves on before the reply arrives.
                    final String  id_prestamo =  String.valueOf(fila.getString(fila.getColumnIndex("id_prestamo")));
                    final  String id_cliente=String.valueOf(fila.getString(fila.getColumnIndex("id_cliente")));
                    final  String fechaprestamo=String.valueOf(fila.getString(fila.getColumnIndex("fechaprestamo")));
                    final  String frecuencia=String.valueOf(fila.getString(fila.getColumnIndex("frecuencia")));
                    final  String numerocuotas=String.valueOf(fila.getString(fila.getColumnIndex("numerocuotas")));
                    final  String porcentajeprestamo=String.valueOf(fila.getString(fila.getColumnIndex("porcentajeprestamo")));
                    final  String capital=String.valueOf(fila.getString(fila.getColumnIndex("capital")));
                    final  String siguientecuota=String.valueOf(fila.getString(fila.getColumnIndex("siguientecuota")));
                    final  String pendientecuota=String.valueOf(fila.getString(fila.getColumnIndex("pendientecuota")));
                    final  String montoporcentajecuota=String.valueOf(fila.getString(fila.getColumnIndex("montoporcentajecuota")));
                    final  String totalintereses=String.valueOf(fila.getString(fila.getColumnIndex("totalintereses")));
                    final  String cuotafija=String.valueOf(fila.getString(fila.getColumnIndex("cuotafija")));
                    final  String fechaproxima=String.valueOf(fila.getString(fila.getColumnIndex("fechaproxima")));
                    final  String fechaultima=String.valueOf(fila.getString(fila.getColumnIndex("fechaultima")));
                    final  String tipoprestamo=String.valueOf(fila.getString(fila.getColumnIndex("tipoprestamo")));
                    final  String totalcapiinteres=String.valueOf(fila.getString(fila.getColumnIndex("totalcapiinteres")));
                    final  String deuda=String.valueOf(fila.getString(fila.getColumnIndex("deuda")));
                    final  String estado=String.valueOf(fila.getString(fila.getColumnIndex("estado")));
                    final  String diasretraso=String.valueOf(fila.getString(fila.getColumnIndex("diasretraso")));
                    final String eliminar = String.valueOf(fila.getString(fila.getColumnIndex("eliminar")));




                    try {
                        Log.e("Chequeo","Dato enviado :"+id_prestamo );
                        // A fresh random id per request, so the upload service tracks each loan as
                        // a separate upload.
                        final String uploadId = UUID.randomUUID().toString();
                        // The request is handed to the upload service; startUpload returns at once
                        // and the outcome comes back later through the delegate's callbacks.
                        new MultipartUploadRequest(Actividad_Ticket_Abono.this, uploadId, "https://api.example/pagodiarioapp/guardarprestamo.php")
                                .addParameter("id_admin",  id_admin )
                                .addParameter("id_prestamo",  id_prestamo )
                                .addParameter("id_cliente", id_cliente )
                                .addParameter("fechaprestamo", fechaprestamo )
                                .addParameter("frecuencia", frecuencia )
                                .addParameter("numerocuotas", numerocuotas )
                                .addParameter("porcentajeprestamo", porcentajeprestamo )
                                .addParameter("capital", capital )
                                .addParameter( "siguientecuota",siguientecuota )
                                .addParameter( "pendientecuota",pendientecuota )
                                .addParameter( "montoporcentajecuota",montoporcentajecuota )
                                .addParameter( "totalintereses",totalintereses )
                                .addParameter( "cuotafija",cuotafija )
                                .addParameter( "fechaproxima",fechaproxima )
                                .addParameter( "fechaultima",fechaultima )
                                .addParameter( "tipoprestamo",tipoprestamo )
                                .addParameter( "totalcapiinteres",totalcapiinteres )
                                .addParameter( "deuda",deuda )
                                .addParameter( "estado",estado )
                                .addParameter( "diasretraso",diasretraso )
                                .addParameter( "eliminar",eliminar )

                                .addParameter( "pendientecuota",pendientecuota )

                                .setUtf8Charset()
                                .setMaxRetries(2)
                                .setDelegate(new UploadStatusDelegate() {
                                    // Progress is ignored; only completion and errors are acted
                                    // on.
                                    @Override
                                    public void onProgress(Context context, UploadInfo uploadInfo) {



                                    }

                                    @Override
                                    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {

                                        // An error is only logged, so this loan is not marked
                                        // through ActualizaPrestamosServerStatus and is still
                                        // pending on the next run.
                                        Log.e("Chequeo","OnError: "+exception);

                                    }

                                    // Expects a body
                                    // {"resultado":[{"respuesta":...,"id_prestamo":...}]}; each
                                    // entry answering "ok" marks the loan whose id the server
                                    // returns.
                                    @Override
                                    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {


                                        try {
                                            Log.e("Chequeo","Entro en respuesta servidor: "+id_prestamo);


                                            // Stays "Vacio" when the array is empty; otherwise it
                                            // ends with the last entry's answer, so only a final
                                            // "Error" is logged below.
                                            String respuesta="Vacio";
                                            JSONArray jsonArrayres = new JSONObject(serverResponse.getBodyAsString()).getJSONArray("resultado");
                                            for (int resingre = 0; resingre < jsonArrayres.length(); resingre++) {
                                                JSONObject respuestaPrestamo = jsonArrayres.getJSONObject(resingre);
                                                respuesta = respuestaPrestamo.getString("respuesta");
                                                if (respuesta.equals("ok")) {

                                                    String id = respuestaPrestamo.getString("id_prestamo");

                                                    DBHelper admin=new DBHelper(Actividad_Ticket_Abono.this);
                                                    // Marks the row by the id from the reply, not the
                                                    // captured local id, so the server decides which
                                                    // loan is confirmed.
                                                    admin.ActualizaPrestamosServerStatus(id);
                                                    Log.e("Chequeo","Dato enviado con exito:"+id);


                                                }

                                            }
                                            if (respuesta.equals("Error")) {
                                                Log.e("Chequeo","No se envio:");

                                            }



                                        } catch (Exception ex) {
                                            // Malformed JSON or a missing key lands here; no row
                                            // is marked, so the loan is sent again on the next
                                            // sync.
                                            Log.e("Chequeo","Error: "+ex.toString());


                                        }



                                    }

                                    @Override
                                    public void onCancelled(Context context, UploadInfo uploadInfo) {

                                    }

                                })
                                .startUpload();
                    } catch (Exception e) {

                        Log.e("Chequeo","Error Exc:  "+e.toString());

                    }


                    // The 5-second pause blocks only this background thread; with N pending loans
                    // the task takes about 5N seconds before payments start.
                    try {
                        Log.e("Chequeo","Pausa " );
                        Thread.sleep(5000);
                    }catch (Exception et){


                    }



                }while (fila.moveToNext()); fila.close(); return "ok";

            }  else {
                // Nothing pending: the cursor is closed and the chain still goes on to the
                // payments.
                Log.e("Chequeo","No hay informacion para enviar todo esta respaldado");
                fila.close();

                return "ok";


            }
        }catch (Error e)
        {

            // The returned text is not used by onPostExecute; it only ends the task.
            Log.e("Chequeo","No hay red:"+e.toString());
            return "No se puede recuperar la página web. La URL puede no ser válida..";


        }
    }

    @Override
    protected void onPostExecute(String responseText)
    {

        // Runs on the main thread whatever doInBackground returned, so payment uploads always
        // follow the loan pass.
        new sincronizarPagos().execute();


    }
    }



    /* Envia al servidor los pagos que aun no se han sincronizado */
    private class sincronizarPagos extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute()
        {
            // No setup is done before the payment uploads start.
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(final String... strings) {

            try
            {
                SQLiteDatabase bd;
                Cursor  fila;

                DBHelper admin=new DBHelper(Actividad_Ticket_Abono.this);

                bd = admin.getReadableDatabase();
                // Payments with enserver='no' in ascending id order; a loan's payments may be
                // queued before the server has confirmed that loan.
                fila = bd.rawQuery("select id_prestamo,id_cliente,fechapago,fechaabono,abono,abonoexcedente,deuda,capital,interes,numerocuota,estado,tipo,eliminar from pagos where enserver='no' order by id asc",null);


                if (fila.moveToFirst()) {
                    do {
                        // Captured as final locals for the delegate, as in the loan task;
                        // id_prestamo is also used in the log lines of the reply handler.
                        final String  id_prestamo =  String.valueOf(fila.getString(fila.getColumnIndex("id_prestamo")));
                        final String  id_cliente =  String.valueOf(fila.getString(fila.getColumnIndex("id_cliente")));
                        final  String fechapago=String.valueOf(fila.getString(fila.getColumnIndex("fechapago")));
                        final  String fechaabono=String.valueOf(fila.getString(fila.getColumnIndex("fechaabono")));
                        final  String abono=String.valueOf(fila.getString(fila.getColumnIndex("abono")));
                        final  String abonoexcedente=String.valueOf(fila.getString(fila.getColumnIndex("abonoexcedente")));
                        final  String deuda=String.valueOf(fila.getString(fila.getColumnIndex("deuda")));
                        final  String capital=String.valueOf(fila.getString(fila.getColumnIndex("capital")));
                        final  String interes=String.valueOf(fila.getString(fila.getColumnIndex("interes")));
                        final  String numerocuota=String.valueOf(fila.getString(fila.getColumnIndex("numerocuota")));
                        final  String estado=String.valueOf(fila.getString(fila.getColumnIndex("estado")));
                        final  String tipo=String.valueOf(fila.getString(fila.getColumnIndex("tipo")));
                        final String eliminar = String.valueOf(fila.getString(fila.getColumnIndex("eliminar")));





                        try {

                            Log.e("Chequeo","Dato enviado :"+id_prestamo );
                            // Random per-request id, independent of the payment's own identifiers.
                            final String uploadId = UUID.randomUUID().toString();
                            // Carries the same id_admin as the loan uploads, read once from
                            // preferences in onCreate.
                            new MultipartUploadRequest(Actividad_Ticket_Abono.this, uploadId, "https://api.example/pagodiarioapp/guardarpago.php")
                                    .addParameter("id_admin",  id_admin )
                                    .addParameter("id_prestamo",  id_prestamo )
                                    .addParameter("id_cliente", id_cliente )
                                    .addParameter("fechapago", fechapago )
                                    .addParameter("fechaabono", fechaabono )
                                    .addParameter("abono", abono )
                                    .addParameter("abonoexcedente", abonoexcedente )
                                    .addParameter("deuda", deuda )
                                    .addParameter( "capital",capital )
                                    .addParameter( "interes",interes )
                                    .addParameter( "numerocuota",numerocuota )
                                    .addParameter( "estado",estado )
                                    .addParameter( "tipo",tipo )
                                    .addParameter( "eliminar",eliminar )

                                    .setUtf8Charset()
                                    .setMaxRetries(2)
                                    .setDelegate(new UploadStatusDelegate() {
                                        @Override
                                        public void onProgress(Context context, UploadInfo uploadInfo) {



                                        }

                                        @Override
                                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {

                                            // Errors are only logged; the payment remains
                                            // unconfirmed and is picked up again on the next run.
                                            Log.e("Chequeo","OnError: "+exception);

                                        }

                                        // Each "ok" entry in the "resultado" array identifies one
                                        // payment by id_prestamo, id_cliente and numerocuota.
                                        @Override
                                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {


                                            try {
                                                Log.e("Chequeo","Entro en respuesta servidor: "+id_prestamo);


                                                // Holds the last entry's answer after the loop, or
                                                // "Vacio" for an empty array.
                                                String respuesta="Vacio";
                                                JSONArray jsonArrayres = new JSONObject(serverResponse.getBodyAsString()).getJSONArray("resultado");
                                                for (int resingre = 0; resingre < jsonArrayres.length(); resingre++) {
                                                    JSONObject respuestaPago = jsonArrayres.getJSONObject(resingre);
                                                    respuesta = respuestaPago.getString("respuesta");
                                                    if (respuesta.equals("ok")) {

                                                        // Despite its name, id holds the client id returned
                                                        // by the server.
                                                        String id = respuestaPago.getString("id_cliente");
                                                        String numerocuota = respuestaPago.getString("numerocuota");
                                                        // This local shadows the captured id_prestamo, so
                                                        // the update uses the server's value while the
                                                        // "Error" log after the loop uses the captured one.
                                                        String id_prestamo = respuestaPago.getString("id_prestamo");

                                                        DBHelper admin=new DBHelper(Actividad_Ticket_Abono.this);

                                                        // Confirms one payment by loan, client and
                                                        // installment number, all taken from the reply.
                                                        admin.ActualizaPagosServerStatus(id_prestamo,id,numerocuota);

                                                        Log.e("Chequeo","Dato enviado con exito:"+id_prestamo);


                                                    }

                                                }
                                                if (respuesta.equals("Error")) {
                                                    // Logged only when the final entry of the reply says
                                                    // "Error".
                                                    Log.e("Chequeo","No se envio:"+id_prestamo);

                                                }



                                            } catch (Exception ex) {
                                                // Unparseable replies land here and leave the
                                                // payment unconfirmed.
                                                Log.e("Chequeo","Error: "+ex.toString());


                                            }



                                        }

                                        @Override
                                        public void onCancelled(Context context, UploadInfo uploadInfo) {

                                        }

                                    })
                                    .startUpload();
                        } catch (Exception e) {

                            Log.e("Chequeo","Error Exc:  "+e.toString());

                        }


                        try {
                            Log.e("Chequeo","Pausa " );
                            // Spaces the payment requests 5 seconds apart, the same way as the
                            // loan pass.
                            Thread.sleep(5000);
                        }catch (Exception et){


                        }



                    }while (fila.moveToNext()); fila.close(); return "ok";

                }  else {
                    // No pending payments; the task ends with "ok".
                    Log.e("Chequeo","No hay informacion para enviar todo esta respaldado");
                    fila.close();

                    return "ok";


                }
            }catch (Error e)
            {

                Log.e("Chequeo","No hay red:"+e.toString());
                // The message goes to onPostExecute, which ignores it.
                return "No se puede recuperar la página web. La URL puede no ser válida..";


            }
        }

        /**
         * End of the chain: nothing runs after the payment pass.
         */
        @Override
        protected void onPostExecute(String responseText)
        {



        }
    }







    /**
     * Fills the state, payment date and payment type for the installment in _Txt_Numero_CuotaT;
     * with several matching payments, rows come in ascending id order and the last one's values
     * remain.
     */
    private void BuscarPagos() {

        SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy");
        Date curDate = new Date();
        DBHelper admin=new DBHelper(this);
        SQLiteDatabase bd = admin.getReadableDatabase();
        Cursor fila =null;




            // Uses the three ids placed in the views by onCreate; no matching row leaves those
            // views with their layout text.
            fila = bd.rawQuery("select id ,id_prestamo ,id_cliente,fechapago ,fechaabono,abono,abonoexcedente ,deuda ,numerocuota,tipo ,estado from pagos where id_prestamo=? and id_cliente = ? and numerocuota = ?  order by id asc", new String[]{_TxtNumeroPrestamoT.getText().toString(), _Txt_Id_CLienteT.getText().toString(), _Txt_Numero_CuotaT.getText().toString()});


        if (fila.moveToFirst()) {
            do {
                String tipo = String.valueOf(fila.getString(fila.getColumnIndex("tipo")));
                String fechaabono = String.valueOf(fila.getString(fila.getColumnIndex("fechaabono")));

                String estado=String.valueOf(fila.getString(fila.getColumnIndex("estado")));

                // Example: rows with estado "Parcial" then "Completo" end showing "Si"; only a
                // last row equal to "Parcial" shows "No, Ultima cuota incompleta".
                if(estado.equals("Parcial")){

                    _Txt_EstadoT.setText("No, Ultima cuota incompleta");

                }else{
                    _Txt_EstadoT.setText("Si" );
                }
                // The abono date, not fechapago, is what appears as the payment date on the
                // receipt.
                _TxtFecha_PagoT.setText(fechaabono);
                Txt_Pago_Por.setText(tipo);

            } while (fila.moveToNext());

        }
        // Closed after the loop; the database handle is not closed here.
        fila.close();

    }




}
