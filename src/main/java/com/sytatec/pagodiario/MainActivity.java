/*
 * Runs the app's main menu screen. It loads saved account state from a shared preferences file,
 * checks the Play Billing subscription, and opens the other screens from its buttons, showing a
 * preloaded interstitial ad first whenever the subscription flag is "no". The fields suscrito,
 * id_admin and email are shared state: onCreate fills them from preferences, the billing callback
 * rewrites suscrito, and the server helpers reread all three before each request. The options menu
 * can write a plain-text backup of two local tables to a public Downloads folder. At start, an
 * account that is subscribed and has an admin id and an email pushes unsent clients, then loans,
 * then payments to a server through three AsyncTasks, each starting the next when it finishes.
 */
package com.sytatec.pagodiario;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Admin account id read from preferences. "0" is the default meaning no account, and every
     * server call in this class is skipped while the field holds "0".
     */
    String id_admin = "0";
    /**
     * Subscription flag held as the string "si" or "no". Each click handler reads it at click
     * time, so a later update from the billing check changes the behaviour of later clicks without
     * rebuilding the listeners.
     */
    String suscrito = "no";
    String id_equipo = "";
    /**
     * "nomail" is the default when no email is stored. The token, subscription and sync requests
     * all require some other value.
     */
    String email = "nomail";
    private ImageView _BtnSuscribete;
    private ImageView _BtnAjustes;
    private TextView _TxtSuscribete;
    private Button _BtnPagoDiario;
    private Button _BtnClientes;
    private Button _BtnListaClientes;
    private Button _BtnPrestamos;
    private Button _BtnCobrosDia;
    private ImageView _BtnSincronizar;
    private TextView _TxtEstadoRespaldos;
    private Button _BtnYoutube;
    String empresa;
    BillingClient billingClient;// Variable para Billing
    private AdView mAdView5;
    /**
     * Preloaded interstitial, or null while none is ready. The load callback in loadAd sets it. It
     * is cleared after the ad is dismissed, when the ad fails to show, or when a load fails, and
     * showInterstitial does nothing until another load succeeds.
     */
    private InterstitialAd interstitialAd;
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;

         /**
          * Order matters here: the preference fields are read before the token call, the click
          * handlers and the sync check at the end, which all test them. The sync chain at the
          * bottom is decided by the suscrito value stored by an earlier run. checkSubscription
          * reports asynchronously and can change the value only after onCreate has already made
          * that decision.
          */
         @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Starts the Mobile Ads SDK with an empty completion callback. The banner and interstitial
        // loads below are issued right after and do not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // On first launch these defaults apply: not subscribed, admin "0", empty team id, "nomail"
        // and an empty company name.
        SharedPreferences prefs=getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        suscrito =prefs.getString("suscrito", "no");
        id_admin =prefs.getString("id_admin", "0");
        id_equipo =prefs.getString("id_equipo", "");

        email =prefs.getString("email", "nomail");
        empresa =prefs.getString("empresa","");


        // The Firebase token is registered only for an account with an admin id.
        // enviarTokenAlServidor also rejects "nomail" and a null token.
        if(!id_admin.equals("0")){
            String token= FirebaseInstanceId.getInstance().getToken();
            enviarTokenAlServidor(token);
        }


        // Preloads the first interstitial so the first gated button press can show it. The load is
        // asynchronous, so a press made before it completes shows no ad.
        loadAd();
        // Banner ad placed in the layout, loaded once per onCreate with a default request.
        mAdView5 = findViewById(R.id.adView5);
        AdRequest adRequest5 = new AdRequest.Builder().build();
        mAdView5.loadAd(adRequest5);

        _BtnSuscribete=findViewById(R.id._BtnSuscribete);
        _TxtSuscribete=findViewById(R.id._TxtSuscribete);
        _BtnAjustes=findViewById(R.id._BtnAjustes);
        _BtnSincronizar=findViewById(R.id._BtnSincronizar);
        _BtnPagoDiario=findViewById(R.id._BtnPagoDiario);
        _BtnClientes=findViewById(R.id._BtnClientes);
        _BtnListaClientes=findViewById(R.id._BtnListaClientes);
        _BtnPrestamos=findViewById(R.id._BtnPrestamos);
        _BtnCobrosDia=findViewById(R.id._BtnCobrosDia);

        _TxtEstadoRespaldos=findViewById(R.id._TxtEstadoRespaldos);

        _BtnYoutube=findViewById(R.id._BtnYoutube);
        // Metodo para hacer consulta Billing
    checkSubscription();


        // Each gated button calls showInterstitial when not subscribed and then starts its screen
        // in the same click. show() returns without waiting for the ad to be dismissed, so the new
        // activity is launched right away.
        _BtnCobrosDia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (suscrito.equals("no")){showInterstitial();}
                startActividadResumen();
            }
        });

        _BtnPrestamos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (suscrito.equals("no")){showInterstitial();}
                startActividadPrestamos();
            }
        });

        _BtnListaClientes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (suscrito.equals("no")){showInterstitial();}
                startActividadListaClientes();
            }
        });

        _BtnSincronizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (suscrito.equals("no")){showInterstitial();}
                startActividadSincronizar();
            }
        });
        _BtnPagoDiario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (suscrito.equals("no")){showInterstitial();}
                startActividadPagoDiario();
            }
        });

        // Opens a fixed video address with ACTION_VIEW, so the system picks the app that handles
        // it. This is the only button here that never shows an interstitial.
        _BtnYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://youtu.be/IE9lJMSPUMo"));
                startActivity(intent);
            }
        });

        _BtnClientes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (suscrito.equals("no")){showInterstitial();}
                startActividadClientes();
            }
        });

        // Stores "activo" as "no" with commit(), which writes synchronously, so the value is on
        // disk before Actividad_Compras_En_App starts.
        _BtnSuscribete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (suscrito.equals("no")){showInterstitial();}
                SharedPreferences prefs=getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("activo", "no");
                editor.commit();
                starActividad_Compras_En_App();
            }
        });

        _BtnAjustes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (suscrito.equals("no")){showInterstitial();}
                starActividad_Ajustes();
            }
        });


        // All three checks must pass to start the upload chain: enviar_clientes runs first, its
        // onPostExecute starts enviar_prestamos, and that task then starts enviar_pagos.
        if(suscrito.equals("si")){
            if(!id_admin.equals("0")){
                if(!email.equals("nomail")) {
                    enviar_clientes enviarclientes = new enviar_clientes();
                    enviarclientes.execute();
                }
            }
        }

    }

    /**
     * Opens Actividad_Resumen_General without calling loadAd. Unlike most of the other openers, it
     * does not request a new interstitial.
     */
    public void startActividadResumen(){
        Intent intent=new Intent(MainActivity.this, Actividad_Resumen_General.class);
        startActivity(intent);
    }

    /**
     * Requests a new interstitial before leaving. When that load completes it replaces whatever ad
     * was loaded before, including one that was never shown.
     */
    public void startActividadListaClientes(){
        loadAd();
        Intent intent=new Intent(MainActivity.this, Actividad_Lista_Clientes.class);
        startActivity(intent);
    }

    /**
     * Commits origenMenuPrestamo as "Principal" and an empty idClienteBus before
     * Actividad_Lista_Prestamos starts. Any values stored earlier under those keys are therefore
     * replaced by the time the new activity reads them.
     */
    public void startActividadPrestamos(){
        loadAd();
        SharedPreferences prefs=getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("origenMenuPrestamo", "Principal");
        editor.putString("idClienteBus", "");
        editor.commit();

        Intent intent=new Intent(MainActivity.this, Actividad_Lista_Prestamos.class);
        startActivity(intent);
    }

    /**
     * Reached only from the options menu, after the ad gate there; no new ad is requested.
     */
    public void starActividad_RestaurarSd(){
        Intent intent=new Intent( MainActivity.this, Actividad_RestaurarSd.class);
        startActivity(intent);
    }

    public void starActividad_Compras_En_App(){
        Intent intent=new Intent( MainActivity.this, Actividad_Compras_En_App.class);
        startActivity(intent);
    }

    public void starActividad_Ajustes(){
        loadAd();
        Intent intent=new Intent( MainActivity.this, Actividad_Ajustes.class);
        startActivity(intent);
    }

    /**
     * No loadAd call here. After an ad has been dismissed, the next gated click shows one only if
     * some other opener has reloaded it in the meantime.
     */
    public void startActividadSincronizar(){
        Intent intent=new Intent(MainActivity.this, Actividad_Sincronizar.class);
        startActivity(intent);
    }

    public void startActividadPagoDiario(){
        loadAd();
        Intent intent=new Intent(MainActivity.this, Actividad_ListaClientesPres.class);
        startActivity(intent);
    }

    public void startActividadClientes(){
        loadAd();
        Intent intent=new Intent(MainActivity.this, actividad_clientes.class);
        startActivity(intent);
    }

    /**
     * Builds a Play Billing client whose purchase-update listener does nothing and connects it;
     * only the result of the subscription query changes state. If setup returns anything but OK,
     * or the service disconnects, nothing happens: suscrito keeps the value loaded from
     * preferences and no reconnection is attempted.
     */
    void checkSubscription() {

        final BillingClient finalBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener((billingResult, list) -> { })
                .build();

        billingClient = finalBillingClient;

        finalBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                // Any setup response other than OK skips the purchase query entirely.
                if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK) {

                    // Queries the subscription purchases (ProductType.SUBS) that the billing
                    // service returns for the user. The lambda below runs when the answer arrives.
                    finalBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(), (billingResult1, list) -> {
                                // If the query itself is not OK, neither suscrito() nor
                                // nosuscrito() runs, so stored state stays as it was.
                                if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                    Log.d("testOffer", list.size() + " size");

                                    // A single purchase in the PURCHASED state is enough to count
                                    // as subscribed; purchases in any other state do not count. An
                                    // empty list leaves comprado false and calls nosuscrito().
                                    boolean comprado = false;
                                    int i = 0;
                                    for (Purchase purchase : list) {
                                        Log.d("testOffer", purchase.getOriginalJson());
                                        Log.d("testOffer", " index" + i);
                                        i++;
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            comprado = true;
                                        }
                                    }

                                    if (comprado) {
                                       suscrito();
                                    } else {
                                        nosuscrito();
                                    }
                                }

                            });


                }

            }
        });
    }

    /**
     * Marks the account as subscribed. "si" is committed first because enviarTokenAlServidor and
     * enviarSuscripcionAlServidor reload suscrito from preferences. If the commit came later, they
     * would reset the field to the old stored "no".
     */
    private void suscrito() {

        SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("suscrito", "si");
        editor.commit();
        suscrito = "si";
        // The label is made visible and set only on this path; nosuscrito() leaves it unchanged.
        _TxtSuscribete.setVisibility(View.VISIBLE);
        _TxtSuscribete.setText("Suscrito");
        // Resends the Firebase token after every successful check. For a subscriber with an admin
        // id this means a second token request per launch, on top of the one sent from onCreate.
        String token=FirebaseInstanceId.getInstance().getToken();
        enviarTokenAlServidor(token);
        enviarSuscripcionAlServidor("si");
        try {
            _BtnSuscribete.setImageDrawable(getResources().getDrawable(R.drawable.vip));
        }catch (Error e){}
    }

    /**
     * Commits and reports "no". Unlike suscrito(), it leaves the label and the button image as
     * they are.
     */
    private void nosuscrito() {
        SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("suscrito", "no");
        editor.commit();
        suscrito ="no";
        enviarSuscripcionAlServidor("no");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Each menu id is tested independently. Every branch catches its own exceptions and logs them,
     * then the method falls through to the superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id._soporte){
            try {
                // Builds the support dialog from R.layout.soporte each time the item is chosen.
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.soporte);
                dialog.setTitle("Soporte y ayuda");


                // The version name comes from the installed package info. If the lookup fails, the
                // stack trace is printed and the dialog still opens, but without the version text
                // and without the privacy-policy click handler, since both are set inside this
                // block.
                try {
                    PackageManager manager = this.getPackageManager();
                    PackageInfo info = manager.getPackageInfo(
                            this.getPackageName(), 0);
                    String version = info.versionName;

                    TextView _txt_version=(TextView)dialog.findViewById(R.id._txt_version);
                    TextView  _btn_privacyPolicy=(TextView) dialog.findViewById(R.id.politica_privacidad);

                    _txt_version.setText("Version: " + version);

                    _btn_privacyPolicy.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                callThisMethodWhenPrivacyButtonClicked();
                            } catch (Exception e) {
                            }
                        }
                    });


                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }



                dialog.show();

            }catch (Exception e){
                Log.i("error", "error");
            }

        }

        // Shares a plain-text recommendation with a store link through the system chooser. No ad
        // gate applies here.
        if (id == R.id._compartir){
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Pago Diario");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Te recomiendo esta app \n https://play.google.com/store/apps/details?id=com.sytatec.pagodiario");
                startActivity(Intent.createChooser(sendIntent, "Compartir por:"));

            }catch (Exception e){
                Log.i("error", "error");
            }
        }

        // Backup runs on the UI thread, so reading both tables and writing the file hold the
        // screen until the toast appears.
        if (id == R.id._respaldarsd){
            try {
                if (suscrito.equals("no")){showInterstitial();}
                Backup();

            }catch (Exception e){
                Log.i("error", "error");
            }
        }

        // The restore work happens in Actividad_RestaurarSd; this branch only applies the ad gate
        // and starts that activity.
        if (id == R.id._restaurarsd){
            try {
                if (suscrito.equals("no")){showInterstitial();}
                starActividad_RestaurarSd();

            }catch (Exception e){
                Log.i("error", "error");
            }
        }



        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes a semicolon-separated text file: an "afiliados" header line with one line per
     * afiliados row, then a "cobros" header line with one line per cobros row, each section newest
     * id first. The file comes from crearFichero, so an unavailable folder ends in the IOException
     * branch with a long toast showing the message.
     */
    public void Backup() {

        // The pattern gives year, month, day, hour on the 12-hour clock, minute, second and at
        // least two millisecond digits. For example, 3:04:05.007 in the afternoon contributes
        // 030405 followed by 07, and 678 ms would print as 678.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSS");
        String currentDateandTime = sdf.format(new Date());

        String respaldofecha = "RespaldoPagoDiario" + currentDateandTime + ".txt";

        String row = "";
        try {
            // crearFichero only builds the File object. The FileOutputStream on the next line
            // creates the file or truncates an existing one.
            File file = crearFichero(respaldofecha);
            OutputStreamWriter fout = new OutputStreamWriter( new FileOutputStream(file.getAbsolutePath())); // <- AQUI SE CREA EL FICHERO

            // The section header is written even when the query below returns no rows.
            fout.write("afiliados" + "\n");

            DBHelper dbHelper = new DBHelper(getApplicationContext());
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The id column is selected but not written. Each line starts with id_afiliado and has
            // eight fields, in the order the concatenation below uses.
            String sql = "SELECT id,id_afiliado ,nombres ,telefono ,correo ,instagram ,fecha_pago ,url_foto,activo  FROM afiliados order by id desc ";
            Cursor c = db.rawQuery(sql,null);
            if (c.moveToFirst() == true) {
                do {
                    //llenado de registros
                    row = c.getString(c.getColumnIndex("id_afiliado"));
                    // getString returns null for a NULL column, and string concatenation then
                    // writes the text null into that field.
                    row = row + ";" + c.getString(c.getColumnIndex("nombres"));
                    row = row + ";" + c.getString(c.getColumnIndex("telefono"));
                    row = row + ";" + c.getString(c.getColumnIndex("correo"));
                    row = row + ";" + c.getString(c.getColumnIndex("instagram"));
                    row = row + ";" + c.getString(c.getColumnIndex("fecha_pago"));
                    row = row + ";" + c.getString(c.getColumnIndex("url_foto"));
                    row = row + ";" + c.getString(c.getColumnIndex("activo"));
                    fout.write( row + "\n");

                } while (c.moveToNext());
            }
            c.close();


            // The second section header is written whether or not the afiliados section had any
            // rows.
            fout.write("cobros" + "\n");
            // Seven fields per cobros line, again starting at id_afiliado and ordered newest id
            // first.
            String sqlcobros = "SELECT id,id_afiliado ,num_mes ,mes ,year ,monto ,fecha ,referencia   FROM cobros order by id desc ";
            Cursor cc = db.rawQuery(sqlcobros,null);

            if (cc.moveToFirst() == true) {
                do {
                    //llenado de registros
                    row = cc.getString(cc.getColumnIndex("id_afiliado"));
                    row = row + ";" + cc.getString(cc.getColumnIndex("num_mes"));
                    row = row + ";" +cc.getString(cc.getColumnIndex("mes"));
                    row = row + ";" + cc.getString(cc.getColumnIndex("year"));
                    row = row + ";" + cc.getString(cc.getColumnIndex("monto"));
                    row = row + ";" + cc.getString(cc.getColumnIndex("fecha"));
                    row = row + ";" + cc.getString(cc.getColumnIndex("referencia"));
                    fout.write( row + "\n");

                } while (cc.moveToNext());
            }
            cc.close();

            // The success toast and the media scan run only after every write and both queries
            // have completed without an IOException.
            fout.flush();
            fout.close();
            Toast toast1 = Toast.makeText(getApplicationContext(), "Backup Creado conrrectamente en la SD guardelo en un lugar seguro", Toast.LENGTH_SHORT);
            toast1.show();

            // Registers the new file with the media scanner, so apps that browse the media store
            // can list it.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.toString()}, null, null);

        } catch (IOException ex) {
            // Shows the exception text, for example the crearFichero message when the Cobranzas
            // folder cannot be made.
            Toast toast1 = Toast.makeText(getApplicationContext(), "No se pudo grabar: "+ex.toString(), Toast.LENGTH_LONG);
            toast1.show();
        }


    }


    /**
     * The single interstitial unit id used by every loadAd call.
     */
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Starts an asynchronous interstitial load. On success the callback stores the ad in
     * interstitialAd and attaches full-screen callbacks that null the field after dismissal or a
     * failed show, so a dismissed ad is not shown again. When several loads overlap, the one that
     * finishes last sets the field.
     */
    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load( this, AD_UNIT_ID, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd=ad;
                        Log.i("ContentValues", "onAdLoaded");

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                interstitialAd = null;
                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                interstitialAd = null;
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("ContentValues", loadAdError.getMessage());
                        interstitialAd = null;

                        String error =
                                String.format(
                                        "domain: %s, code: %d, message: %s",
                                        loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());

                    }
                });
    }

    /**
     * Does nothing when no ad is ready, for example before the first load finishes or after the
     * previous ad was dismissed and no reload has completed.
     */
    private void showInterstitial() {
        // Show the ad if it's ready.
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }
    }


    /**
     * Returns the Cobranzas folder under the public Downloads directory, creating it if needed. It
     * returns null when external storage is not mounted or the folder can neither be made nor
     * found.
     */
    public static File getRuta() {
        File ruta = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ruta = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),"Cobranzas");

            // mkdirs returns false both on failure and when the folder already exists, so exists()
            // tells the two cases apart.
            if (!ruta.mkdirs()) {
                if(!ruta.exists()) {
                    return null;
                }
            }
        }
        return ruta;
    }

    /**
     * Turns the null from getRuta into an IOException, so callers handle a missing folder in their
     * existing IOException path. The file itself is not created here.
     */
    public static File crearFichero(String nombreFichero) throws IOException {
        File ruta = getRuta();
        File fichero = null;
        if (ruta != null){
            fichero = new File(ruta, nombreFichero);
        } else {
            throw new IOException("No se puede crear la carpeta Cobranzas");
        }

        return fichero;
    }


    /**
     * Reloads the account fields from preferences before deciding, so it sees values committed
     * just before the call, not only those read in onCreate. The token and id_admin go into the
     * query string unchanged; downloadUrl only encodes spaces.
     */
    private void enviarTokenAlServidor(String token){
        SharedPreferences prefs=getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        suscrito =prefs.getString("suscrito", "no");
        id_admin =prefs.getString("id_admin", "0");
        id_equipo =prefs.getString("id_equipo", "");

        email =prefs.getString("email", "nomail");

        if(!id_admin.equals("0")){
            // getToken() is null until the token is made; onTokenRefresh sends it then.
            if(!email.equals("nomail") && token != null) {
                GuardarToken tarea=new GuardarToken();
                String url="https://www.servidor.example/pagodiarioapp/token.php?token="+token+"&id_admin="+id_admin;
                tarea.execute(new String[] {url});
            }
        }
    }

    /**
     * Runs one GET for the token URL off the UI thread. onPostExecute parses the reply on the UI
     * thread, and a body that is not the expected JSON only prints a stack trace.
     */
    private class GuardarToken extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            try {
                // Any IOException becomes a plain message, including an HTTP error status that
                // makes getInputStream throw. That message then fails JSON parsing in
                // onPostExecute.
                return downloadUrl(urls[0]);
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Expects an object holding a resultado array. The fallback message, or a body cut
                // off at 500 characters, ends in the JSONException branch instead.
                JSONObject jsonObject =new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("resultado");
                for(int i=0; i< jsonArray.length(); ++i) {
                    JSONObject rec = jsonArray.getJSONObject(i);
                    String respuesta = rec.getString("resultado");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Performs a blocking GET and returns at most the first 500 characters of the body. Callers
     * must run it off the UI thread, as both AsyncTasks here do. The input stream is closed in
     * finally whether reading succeeded or threw.
     */
    private String downloadUrl(String myurl) throws IOException {
        InputStream is = null;
        // Log without the query string, which carries the token
        Log.i("URL","" +myurl.split("\\?")[0]);
        // Only spaces are percent-encoded; any other character in the query is sent as given.
        String urlok=myurl.replace(" ","%20");
        // Only display the first 500 characters of the retrieved
        // web page content.
        int len = 500;

        try {
            URL url = new URL(urlok);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The connection waits up to 15 seconds to connect and 10 seconds between reads before
            // throwing an IOException.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            // The status code is only logged. For codes of 400 and above, getInputStream throws,
            // and the calling AsyncTask turns that into its fallback string.
            int response = conn.getResponseCode();
            Log.d("respuesta", "La respuesta es: " + response);
            is = conn.getInputStream();



            // Convert the InputStream into a string
            String contentAsString = readIt(is, len);


            // Returns the possibly truncated text; callers parse it as JSON.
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
     * Decodes the stream as UTF-8 into a buffer of len chars and stops when the buffer is full or
     * the stream ends. With len 500, a 120-character body returns all 120 characters and an
     * 800-character body returns the first 500. The reader is left open; downloadUrl closes the
     * underlying stream.
     */
    public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[len];
        // leidos counts chars stored so far and also serves as the offset for the next read.
        int leidos = 0, n;
        while (leidos < len && (n = reader.read(buffer, leidos, len - leidos)) != -1) leidos += n;
        // Only the filled part of the buffer becomes the string, so a short body carries no
        // trailing empty chars.
        return new String(buffer, 0, leidos);
    }

    /**
     * Sends "si" or "no" together with id_admin as a GET through GuardarSuscripcion. It first
     * rereads the fields from preferences and sends only for an account with an admin id and an
     * email.
     */
    private void enviarSuscripcionAlServidor(String suscripcion){
        SharedPreferences prefs=getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        suscrito =prefs.getString("suscrito", "no");
        id_admin =prefs.getString("id_admin", "0");
        id_equipo =prefs.getString("id_equipo", "");

        email =prefs.getString("email", "nomail");

        if(!id_admin.equals("0")){
            if(!email.equals("nomail")) {
                GuardarSuscripcion tarea=new GuardarSuscripcion();
                String url="https://www.servidor.example/pagodiarioapp/suscripcion.php?suscripcion="+suscripcion+"&id_admin="+id_admin;
                tarea.execute(new String[] {url});
            }
        }
    }

    private void callThisMethodWhenPrivacyButtonClicked() {}

    /**
     * Same background GET and JSON handling as GuardarToken, used here for the subscription URL.
     */
    private class GuardarSuscripcion extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            try {
                return downloadUrl(urls[0]);
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject =new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("resultado");
                for(int i=0; i< jsonArray.length(); ++i) {
                    JSONObject rec = jsonArray.getJSONObject(i);
                    String respuesta = rec.getString("resultado");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads each client row whose enserver is 'no', oldest id first, as one multipart POST per
     * row through the upload service, pausing five seconds after queuing each. startUpload returns
     * once the request is queued, so doInBackground can finish before any reply arrives; each
     * reply is handled later in its own onCompleted.
     */
    private class enviar_clientes extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                DBHelper dbHelper = new DBHelper(MainActivity.this);
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // Rows are selected again on every run of the chain for as long as their enserver
                // stays 'no'.
                String SQL="SELECT id_cliente,nombres,telefono,correo,direccion,eliminar FROM clientes WHERE enserver='no' order by id asc";
                Cursor c = db.rawQuery(SQL, null);

                if (c.moveToFirst()==true) {
                    do {

                        // String.valueOf on a null column value gives the text "null", so NULL
                        // columns are sent as that word rather than left out.
                        String id_cliente = String.valueOf(c.getString(c.getColumnIndex("id_cliente")));
                        String nombres = String.valueOf(c.getString(c.getColumnIndex("nombres")));
                        String telefono = String.valueOf(c.getString(c.getColumnIndex("telefono")));
                        String correo = String.valueOf(c.getString(c.getColumnIndex("correo")));
                        String direccion = String.valueOf(c.getString(c.getColumnIndex("direccion")));
                        String eliminar = String.valueOf(c.getString(c.getColumnIndex("eliminar")));

                        try {
                            Log.e("Chequeo", "Dato enviado :"+id_cliente);
                            // A random UUID gives each queued upload its own id in the upload
                            // service.
                            String uploadId = UUID.randomUUID().toString();
                            // setMaxRetries(2) lets the upload service retry a failed request up
                            // to two more times. Requests whose attempts all fail end in onError,
                            // which only logs.
                            new MultipartUploadRequest(MainActivity.this,uploadId, "https://www.servidor.example/pagodiarioapp/guardarcliente.php")
                                    .addParameter("id_admin", id_admin)
                                    .addParameter("id_cliente", id_cliente)
                                    .addParameter("nombres", nombres)
                                    .addParameter("telefono", telefono)
                                    .addParameter("correo",correo)
                                    .addParameter("direccion",direccion)
                                    .addParameter("eliminar",eliminar)
                                    .setUtf8Charset()
                                    .setMaxRetries(2)
                                    .setDelegate(new UploadStatusDelegate() {
                                        @Override
                                        public void onProgress(Context context, UploadInfo uploadInfo) {
                                        }

                                        @Override
                                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                                            Log.e("Chequeo", "OnError: "+exception);
                                        }

                                        @Override
                                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                            try {
                                                Log.e("Chequeo", "Entro en respuesta servidor: "+id_cliente);
                                                // The body must be a JSON object with a resultado
                                                // array. For each entry whose respuesta is "ok",
                                                // DBHelper updates the client whose id_cliente the
                                                // server returned, which is not necessarily the id
                                                // sent in this request.
                                                String json=serverResponse.getBodyAsString();
                                                JSONObject jsonObject =new JSONObject(json);
                                                JSONArray jsonArray = jsonObject.getJSONArray("resultado");
                                                // "Vacio" remains when the array is empty, and then
                                                // nothing is logged. After the loop, only the last
                                                // entry's respuesta is checked for "Error".
                                                String respuesta="Vacio";
                                                for(int i=0; i< jsonArray.length(); ++i) {
                                                    JSONObject rec = jsonArray.getJSONObject(i);
                                                    respuesta = rec.getString("respuesta");
                                                    if(respuesta.equals("ok")){
                                                        String id_cliente_servidor=rec.getString("id_cliente");


                                                        DBHelper dbHelper = new DBHelper(MainActivity.this);
                                                        dbHelper.ActualizaClienteServerStatus(id_cliente_servidor);
                                                        Log.e("Chequeo", "Dato enviado con exito:"+id_cliente_servidor);
                                                    }
                                                }
                                                if (respuesta.equals("Error")){
                                                    Log.e("Chequeo", "No se envio:");
                                                }
                                            } catch (Exception e) {
                                                Log.e("Chequeo", "Error: "+e.toString());

                                            }
                                        }
                                        @Override
                                        public void onCancelled(Context context, UploadInfo uploadInfo) {}
                                    }).startUpload();

                        }catch (Exception e){Log.e("Chequeo", "Error Exc:  "+e.toString());}

                        try {
                            Log.e("Chequeo", "Pausa ");
                            // Five seconds per row: 12 pending clients keep this task running
                            // about 60 seconds before onPostExecute starts the loan stage.
                            Thread.sleep(5000);
                        }catch (Exception e){}

                    } while (c.moveToNext());
                    c.close();

                }else{
                    c.close();
                    Log.e("Chequeo", "No hay informacion para enviar todo esta respaldado");
                    // With no pending rows, the task returns at once and the chain moves straight
                    // on to loans.
                    return "ok";
                }
            }catch (Error e){
                Log.e("Chequeo", "No hay red:"+e.toString());
                // Only Error subclasses land here. onPostExecute does not read the returned text
                // and starts the next stage whatever the result is.
                return "No se puede recuperar la p\u00e1gina web. La URL puede no ser v\u00e1lida..";}
            return "ok";
        }

        /**
         * Runs on the UI thread, updates the status label and starts the loan stage. Server
         * replies for the client uploads queued above may still be arriving at this point.
         */
        @Override
        protected void onPostExecute(String result) {

            _TxtEstadoRespaldos.setText("Clientes respaldados con exito. Respaldando prestamos");
            enviar_prestamos enviarprestamos = new enviar_prestamos();
            enviarprestamos.execute();

        }

    }

    /**
     * Follows the same pattern as enviar_clientes for loan rows whose enserver is 'no'. It reads
     * 20 columns per row and pauses three seconds after each upload is queued.
     */
    private class enviar_prestamos extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                DBHelper dbHelper = new DBHelper(MainActivity.this);
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                String SQL="SELECT id_prestamo,id_cliente,fechaprestamo,frecuencia,numerocuotas,porcentajeprestamo,capital,siguientecuota ,pendientecuota ,montoporcentajecuota ,totalintereses ,cuotafija ,fechaproxima ,fechaultima ,tipoprestamo ,totalcapiinteres ,deuda ,estado ,diasretraso ,eliminar FROM prestamos WHERE enserver='no' order by id asc";
                Cursor c = db.rawQuery(SQL, null);

                if (c.moveToFirst()==true) {
                    do {

                        String id_prestamo= String.valueOf(c.getString(c.getColumnIndex("id_prestamo")));
                        String id_cliente= String.valueOf(c.getString(c.getColumnIndex("id_cliente")));
                        String fechaprestamo= String.valueOf(c.getString(c.getColumnIndex("fechaprestamo")));
                        String frecuencia= String.valueOf(c.getString(c.getColumnIndex("frecuencia")));
                        String numerocuotas= String.valueOf(c.getString(c.getColumnIndex("numerocuotas")));
                        String porcentajeprestamo= String.valueOf(c.getString(c.getColumnIndex("porcentajeprestamo")));
                        String capital= String.valueOf(c.getString(c.getColumnIndex("capital")));
                        String siguientecuota= String.valueOf(c.getString(c.getColumnIndex("siguientecuota")));
                        String pendientecuota= String.valueOf(c.getString(c.getColumnIndex("pendientecuota")));
                        String montoporcentajecuota= String.valueOf(c.getString(c.getColumnIndex("montoporcentajecuota")));
                        String totalintereses= String.valueOf(c.getString(c.getColumnIndex("totalintereses")));
                        String cuotafija= String.valueOf(c.getString(c.getColumnIndex("cuotafija")));
                        String fechaproxima= String.valueOf(c.getString(c.getColumnIndex("fechaproxima"))) ;
                        String fechaultima= String.valueOf(c.getString(c.getColumnIndex("fechaultima")));
                        String tipoprestamo= String.valueOf(c.getString(c.getColumnIndex("tipoprestamo")));
                        String totalcapiinteres= String.valueOf(c.getString(c.getColumnIndex("totalcapiinteres")));
                        String deuda= String.valueOf(c.getString(c.getColumnIndex("deuda")));
                        String estado= String.valueOf(c.getString(c.getColumnIndex("estado")));
                        String diasretraso= String.valueOf(c.getString(c.getColumnIndex("diasretraso")));
                        String eliminar =String.valueOf(c.getString(c.getColumnIndex("eliminar")));

                        try {
                            Log.e("Chequeo", "Dato enviado :"+id_prestamo);
                            String uploadId = UUID.randomUUID().toString();
                            // id_admin is taken from the activity field when each row is queued,
                            // and each parameter name matches its column name.
                            new MultipartUploadRequest(MainActivity.this,uploadId, "https://www.servidor.example/pagodiarioapp/guardarprestamo.php")
                                    .addParameter("id_admin", id_admin)
                                    .addParameter("id_prestamo", id_prestamo)
                                    .addParameter("id_cliente", id_cliente)
                                    .addParameter("fechaprestamo", fechaprestamo)
                                    .addParameter("frecuencia", frecuencia)
                                    .addParameter("numerocuotas",numerocuotas)
                                    .addParameter("porcentajeprestamo",porcentajeprestamo)
                                    .addParameter("capital",capital)
                                    .addParameter("siguientecuota",siguientecuota)
                                    .addParameter("pendientecuota",pendientecuota)
                                    .addParameter("montoporcentajecuota",montoporcentajecuota)
                                    .addParameter("totalintereses",totalintereses)
                                    .addParameter("cuotafija",cuotafija)
                                    .addParameter("fechaproxima",fechaproxima)
                                    .addParameter("fechaultima",fechaultima)
                                    .addParameter("tipoprestamo",tipoprestamo)
                                    .addParameter("totalcapiinteres",totalcapiinteres)
                                    .addParameter("deuda",deuda)
                                    .addParameter("estado",estado)
                                    .addParameter("diasretraso",diasretraso)
                                    .addParameter("eliminar",eliminar)
                                    .addParameter("pendientecuota",pendientecuota)
                                    .setUtf8Charset()
                                    .setMaxRetries(2)
                                    .setDelegate(new UploadStatusDelegate() {
                                        @Override
                                        public void onProgress(Context context, UploadInfo uploadInfo) {
                                        }

                                        @Override
                                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                                            Log.e("Chequeo", "OnError: "+exception);
                                        }

                                        @Override
                                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                            try {
                                                Log.e("Chequeo", "Entro en respuesta servidor: "+id_prestamo);
                                                String json=serverResponse.getBodyAsString();
                                                JSONObject jsonObject =new JSONObject(json);
                                                JSONArray jsonArray = jsonObject.getJSONArray("resultado");
                                                String respuesta="Vacio";
                                                for(int i=0; i< jsonArray.length(); ++i) {
                                                    JSONObject rec = jsonArray.getJSONObject(i);
                                                    respuesta = rec.getString("respuesta");
                                                    if(respuesta.equals("ok")){
                                                        // A confirmed loan is marked through DBHelper using
                                                        // the id_prestamo the server sends back.
                                                        String id_prestamo_servidor=rec.getString("id_prestamo");
                                                        DBHelper dbHelper = new DBHelper(MainActivity.this);
                                                        dbHelper.ActualizaPrestamosServerStatus(id_prestamo_servidor);
                                                        Log.e("Chequeo", "Dato enviado con exito:"+id_prestamo_servidor);
                                                    }
                                                }
                                                if (respuesta.equals("Error")){
                                                    Log.e("Chequeo", "No se envio:");
                                                }
                                            } catch (Exception e) {
                                                Log.e("Chequeo", "Error: "+e.toString());

                                            }
                                        }
                                        @Override
                                        public void onCancelled(Context context, UploadInfo uploadInfo) {}
                                    }).startUpload();

                        }catch (Exception e){Log.e("Chequeo", "Error Exc:  "+e.toString());}

                        try {
                            Log.e("Chequeo", "Pausa ");
                            // At three seconds per row, 20 pending loans take about 60 seconds
                            // before the payment stage starts.
                            Thread.sleep(3000);
                        }catch (Exception e){}

                    } while (c.moveToNext());
                    c.close();

                }else{
                    c.close();
                    Log.e("Chequeo", "No hay informacion para enviar todo esta respaldado");
                    return "ok";
                }
            }catch (Error e){
                Log.e("Chequeo", "No hay red:"+e.toString());
                return "No se puede recuperar la p\u00e1gina web. La URL puede no ser v\u00e1lida..";}
            return "ok";
        }

        /**
         * Updates the label and starts enviar_pagos, the last stage of the chain.
         */
        @Override
        protected void onPostExecute(String result) {

            _TxtEstadoRespaldos.setText("Prestamos respaldado con exito. Respaldando pagos");
            enviar_pagos enviarpagos = new enviar_pagos();
            enviarpagos.execute();

        }

    }

    /**
     * The last stage uploads payment rows whose enserver is 'no' in the same way, with 13 columns
     * each and a three-second pause per row. Its onPostExecute clears the status label and starts
     * nothing further.
     */
    private class enviar_pagos extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                DBHelper dbHelper = new DBHelper(MainActivity.this);
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // No payment id is selected or sent, so the reply handler identifies a confirmed
                // payment by the id_prestamo, id_cliente and numerocuota values the server
                // returns.
                String SQL="SELECT id_prestamo,id_cliente,fechapago,fechaabono,abono,abonoexcedente,deuda,capital,interes,numerocuota,estado,tipo,eliminar FROM pagos WHERE enserver='no' order by id asc";
                Cursor c = db.rawQuery(SQL, null);

                if (c.moveToFirst()==true) {
                    do {

                        String id_prestamo= String.valueOf(c.getString(c.getColumnIndex("id_prestamo")));
                        String id_cliente= String.valueOf(c.getString(c.getColumnIndex("id_cliente")));
                        String fechapago= String.valueOf(c.getString(c.getColumnIndex("fechapago")));
                        String fechaabono= String.valueOf(c.getString(c.getColumnIndex("fechaabono")));
                        String abono= String.valueOf(c.getString(c.getColumnIndex("abono")));
                        String abonoexcedente= String.valueOf(c.getString(c.getColumnIndex("abonoexcedente")));
                        String deuda= String.valueOf(c.getString(c.getColumnIndex("deuda")));
                        String capital= String.valueOf(c.getString(c.getColumnIndex("capital")));
                        String interes= String.valueOf(c.getString(c.getColumnIndex("interes")));
                        String numerocuota= String.valueOf(c.getString(c.getColumnIndex("numerocuota")));
                        String estado= String.valueOf(c.getString(c.getColumnIndex("estado")));
                        String tipo= String.valueOf(c.getString(c.getColumnIndex("tipo")));
                        String eliminar=String.valueOf(c.getString(c.getColumnIndex("eliminar")));

                        try {
                            Log.e("Chequeo", "Dato enviado :"+id_prestamo);
                            String uploadId = UUID.randomUUID().toString();
                            new MultipartUploadRequest(MainActivity.this,uploadId, "https://www.servidor.example/pagodiarioapp/guardarpago.php")
                                    .addParameter("id_admin", id_admin)
                                    .addParameter("id_prestamo", id_prestamo)
                                    .addParameter("id_cliente", id_cliente)
                                    .addParameter("fechapago", fechapago)
                                    .addParameter("fechaabono", fechaabono)
                                    .addParameter("abono",abono)
                                    .addParameter("abonoexcedente",abonoexcedente)
                                    .addParameter("deuda",deuda)
                                    .addParameter("capital",capital)
                                    .addParameter("interes",interes)
                                    .addParameter("numerocuota",numerocuota)
                                    .addParameter("estado",estado)
                                    .addParameter("tipo",tipo)
                                    .addParameter("eliminar",eliminar)
                                    .setUtf8Charset()
                                    .setMaxRetries(2)
                                    .setDelegate(new UploadStatusDelegate() {
                                        @Override
                                        public void onProgress(Context context, UploadInfo uploadInfo) {
                                        }

                                        @Override
                                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                                            Log.e("Chequeo", "OnError: "+exception);
                                        }

                                        @Override
                                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                            try {
                                                Log.e("Chequeo", "Entro en respuesta servidor: "+id_prestamo);
                                                String json=serverResponse.getBodyAsString();
                                                JSONObject jsonObject =new JSONObject(json);
                                                JSONArray jsonArray = jsonObject.getJSONArray("resultado");
                                                String respuesta="Vacio";
                                                for(int i=0; i< jsonArray.length(); ++i) {
                                                    JSONObject rec = jsonArray.getJSONObject(i);
                                                    respuesta = rec.getString("respuesta");
                                                    if(respuesta.equals("ok")){

                                                        // These three values from the reply, not the local
                                                        // variables of the same names, decide which payment
                                                        // row DBHelper marks.
                                                        String id_cliente_servidor=rec.getString("id_cliente");
                                                        String numerocuota_servidor=rec.getString("numerocuota");
                                                        String id_prestamo_servidor=rec.getString("id_prestamo");

                                                        DBHelper dbHelper = new DBHelper(MainActivity.this);
                                                        dbHelper.ActualizaPagosServerStatus(id_prestamo_servidor,id_cliente_servidor,numerocuota_servidor);
                                                        Log.e("Chequeo", "Dato enviado con exito:"+id_prestamo_servidor);
                                                    }
                                                }
                                                if (respuesta.equals("Error")){
                                                    Log.e("Chequeo", "No se envio:"+id_prestamo);
                                                }
                                            } catch (Exception e) {
                                                Log.e("Chequeo", "Error: "+e.toString());

                                            }
                                        }
                                        @Override
                                        public void onCancelled(Context context, UploadInfo uploadInfo) {}
                                    }).startUpload();

                        }catch (Exception e){Log.e("Chequeo", "Error Exc:  "+e.toString());}

                        try {
                            Log.e("Chequeo", "Pausa ");
                            // At three seconds per row, 30 pending payments keep this task running
                            // about 90 seconds before the label is cleared.
                            Thread.sleep(3000);
                        }catch (Exception e){}

                    } while (c.moveToNext());
                    c.close();

                }else{
                    c.close();
                    Log.e("Chequeo", "No hay informacion para enviar todo esta respaldado");
                    return "ok";
                }
            }catch (Error e){
                Log.e("Chequeo", "No hay red:"+e.toString());
                return "No se puede recuperar la p\u00e1gina web. La URL puede no ser v\u00e1lida..";}
            return "ok";
        }

        /**
         * Clears the status label once every payment row has been queued. Upload replies can still
         * arrive after this point.
         */
        @Override
        protected void onPostExecute(String result) {

            _TxtEstadoRespaldos.setText("");

        }

    }
}
