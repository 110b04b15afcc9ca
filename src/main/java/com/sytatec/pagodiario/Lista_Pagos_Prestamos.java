/*
 * Shows one loan's summary and its payment history for a single client, reading from the local
 * SQLite database through DBHelper and showing a banner ad. onCreate binds the views in vistas,
 * then copies the loan number, client id and name from the launching intent's extras into text
 * views. It then calls Buscar and BuscarPagos, which both read those text views back as query
 * keys, so the views must be bound and filled before either query runs. Buscar fills the summary
 * fields, and BuscarPagos fills arrayList and hands it to the list adapter.
 */
package com.sytatec.pagodiario;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Lista_Pagos_Prestamos extends AppCompatActivity {

    /**
     * Payment rows for the list. It is created in onCreate before BuscarPagos appends to it, and
     * it becomes the adapter's data.
     */
    ArrayList<Conector_Pago_Prestamos> arrayList;
    private ListView Lista_Pagos_Prest;
    private TextView TxtClientePagosP, TxtIdClienteP, TxtNumPrestamoP, TxtCuotaPendienteP,
            TxtCuotaAPagarP,TxtEstadoP ,TxtDeudaP,Txt_FrecuenciaP;
    private AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_pagos_prestamos);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Must run before the extras are read, because the setText calls below and both queries
        // use the views it binds.
        vistas();

        arrayList=new ArrayList<>();

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The key names must match those the launching screen put in the intent. When
                // there are no extras at all, nothing below runs and no query is made.
                String _num_prestamo = extras.getString("_TxtNumPrestamo");
                String _id_cliente= extras.getString("_TxtDniPrestamo");
                String _cliente=extras.getString("_TxtNombrePrest");
                //Los atributos deben ser iguales a los de arriba separador por la palabra intent.putExtra
                TxtNumPrestamoP.setText(_num_prestamo);
                TxtIdClienteP.setText(_id_cliente);
                TxtClientePagosP.setText(_cliente);
                Buscar();
                BuscarPagos();
            }
        }catch (NullPointerException e){

        }

    }
    /**
     * Binds every widget field to its layout id; the fields stay null until this runs.
     */
    public void vistas(){
        try{
            TxtNumPrestamoP = findViewById(R.id._TxtNumPrestamos1);
            TxtIdClienteP = findViewById(R.id._TxtIdCliente1);
            TxtClientePagosP = findViewById(R.id._TxtClientePagos1);
            TxtCuotaAPagarP = findViewById(R.id._TxtCuotaAPagar1);
            TxtCuotaPendienteP = findViewById(R.id._TxtCuotaPendiente1);
            TxtEstadoP = findViewById(R.id._TxtEstado1);
            TxtDeudaP = findViewById(R.id._TxtDeuda1);
            Txt_FrecuenciaP = findViewById(R.id._Txt_Frecuencia1);
            Lista_Pagos_Prest = findViewById(R.id._Lista_Pagos_Prest);

        }catch (Error err){

        }

    }
    /**
     * Loads the loan rows that match the loan number and client id, keeping only rows with
     * eliminar='no'. It writes each row's frequency, debt, pending and next installment and status
     * into the summary views. Rows come newest fechaprestamo first and each one overwrites the
     * views, so with several matches the oldest row read last is what stays shown.
     */
    private void Buscar() {
        Double subtotal;

        DBHelper admin = new DBHelper(this);
        SQLiteDatabase db = admin.getReadableDatabase();
        String nro_prestamo=TxtNumPrestamoP.getText().toString();
        String id_cliente=TxtIdClienteP.getText().toString();

        Cursor fila = db.rawQuery("SELECT id_prestamo,id_cliente,fechaprestamo,frecuencia,numerocuotas,porcentajeprestamo,capital,siguientecuota,pendientecuota,montoporcentajecuota,totalintereses,cuotafija,fechaproxima,fechaultima,tipoprestamo,totalcapiinteres,estado FROM prestamos WHERE id_prestamo=? AND id_cliente=? and eliminar='no' order by fechaprestamo desc", new String[]{nro_prestamo, id_cliente});

        if (fila.moveToFirst()) {
                do{
                    // The payment query below depends only on the loan and client, not on the
                    // current loan row, so it sums the same abono total on every pass. A loan with
                    // no payments keeps 0.0.
                    double Total_Abono=0.0;
                    //Consulta la tabla pago para sumar abonos
                    Cursor miCursor = db.rawQuery("SELECT fechapago,abono,abonoexcedente,deuda,numerocuota FROM pagos WHERE id_prestamo=? AND id_cliente=? and eliminar='no'", new String[]{nro_prestamo, id_cliente});
                    if (miCursor.moveToFirst()) {

                        do {
                            // abono is read as text and parsed with Double.valueOf, so each stored
                            // value must be a plain decimal number.
                            Total_Abono += Double.valueOf(miCursor.getString(miCursor.getColumnIndex("abono")));

                        } while (miCursor.moveToNext());
                    } else {
                        Total_Abono = 0.0;
                    }
                    miCursor.close();
                    String Capital = String.valueOf(fila.getString(fila.getColumnIndex("capital")));
                    String Cuota_Fija = String.valueOf(fila.getString(fila.getColumnIndex("estado")));
                    String Cuota_A_Pagar = String.valueOf(fila.getString(fila.getColumnIndex("siguientecuota")));
                    String Nro_Cuotas = String.valueOf(fila.getString(fila.getColumnIndex("numerocuotas")));
                    String Cuota_FijaAC = String.valueOf(fila.getString(fila.getColumnIndex("cuotafija")));
                    Double Cuota_FijaD = Double.parseDouble(Cuota_FijaAC);
                    String Cuota_Pendiente = String.valueOf(fila.getString(fila.getColumnIndex("pendientecuota")));
                    String Total_Interes = String.valueOf(fila.getString(fila.getColumnIndex("totalintereses")));
                    String Frecuencia = String.valueOf(fila.getString(fila.getColumnIndex("frecuencia")));
                    String Estado_ = String.valueOf(fila.getString(fila.getColumnIndex("estado")));
                    String Total_Capi_Interes = String.valueOf(fila.getString(fila.getColumnIndex("totalcapiinteres")));
                    String tipo_prest = String.valueOf(fila.getString(fila.getColumnIndex("tipoprestamo")));
                        // For non-simple loans the debt is capital plus total interest minus
                        // everything paid. For example, capital 1000, interest 200 and payments of
                        // 300 and 150 give a Resto of 750.
                        subtotal=Double.valueOf(Double.parseDouble(Capital)+Double.parseDouble(Total_Interes));
                        Double Resto = subtotal - Total_Abono;
                        Txt_FrecuenciaP.setText(Frecuencia);
                        // Simple loans show the stored totalcapiinteres as is. Others show Resto
                        // formatted to two decimals, with any comma replaced by a dot, so a locale
                        // with decimal commas still shows 750.00 rather than 750,00.
                        if(tipo_prest.equals("simple")) {
                            TxtDeudaP.setText(Total_Capi_Interes);
                        }else{TxtDeudaP.setText(String.format("%.2f", Resto).replace(",",".") );}
                        TxtCuotaPendienteP.setText(Cuota_Pendiente);
                        TxtCuotaAPagarP.setText(Cuota_A_Pagar);
                        TxtEstadoP.setText(Estado_);

                }while(fila.moveToNext());
        }
        fila.close();
        db.close();
    }
    /**
     * Loads every payment of the loan with eliminar='no' in ascending id order and turns each one
     * into a Conector_Pago_Prestamos. It then binds the resulting list to the ListView through
     * Custom_Adapter_Pago_Pres.
     */
    private void BuscarPagos(){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date fecha = new Date();

        DBHelper admin=new DBHelper(this);
        SQLiteDatabase baseDeDatos = admin.getReadableDatabase();
        Cursor Pago = baseDeDatos.rawQuery("SELECT id ,id_prestamo ,id_cliente,fechapago ," +
                "fechaabono,abono,abonoexcedente ,deuda ,numerocuota,tipo ,estado FROM pagos WHERE id_prestamo=? AND id_cliente=? and eliminar='no' order by id asc",
                new String[]{TxtNumPrestamoP.getText().toString(), TxtIdClienteP.getText().toString()});
        if(Pago.moveToFirst()){
            do{
                String Fecha_Pago=String.valueOf(Pago.getString(Pago.getColumnIndex("fechapago")));
                String Abono=String.valueOf(Pago.getString(Pago.getColumnIndex("abono")));
                String Fecha_Abono=String.valueOf(Pago.getString(Pago.getColumnIndex("fechaabono")));
                String Deuda=String.valueOf(Pago.getString(Pago.getColumnIndex("deuda")));
                String Id_Pago=String.valueOf(Pago.getString(Pago.getColumnIndex("id")));
                String Estado=String.valueOf(Pago.getString(Pago.getColumnIndex("estado")));
                String N_Cuota=String.valueOf(Pago.getString(Pago.getColumnIndex("numerocuota")));
                String Tipo=String.valueOf(Pago.getString(Pago.getColumnIndex("tipo")));
               // A payment still marked Pendiente has its fechaabono blanked, so the list shows no
               // payment date for it.
               if (Estado.equals("Pendiente")){ Fecha_Abono="";}

                // The loan number and client id come from the text views rather than the row, and
                // match the values the query filtered on.
                arrayList.add(new Conector_Pago_Prestamos(Id_Pago, TxtNumPrestamoP.getText().toString(), TxtIdClienteP.getText().toString()
                        ,Fecha_Pago,Fecha_Abono,Abono,Deuda,N_Cuota,Estado,Tipo));
                Log.d("Fecha","Fecha vencimiento es menor a la actual");
                } while(Pago.moveToNext());

        }
        Pago.close();
        baseDeDatos.close();
        try {
            // The adapter is built after the cursor and database are closed, since every value is
            // already copied into arrayList. An exception here is only logged.
            Custom_Adapter_Pago_Pres adaptador = new Custom_Adapter_Pago_Pres(this,R.layout.activity_lista_pagos_prestamos,arrayList);
            Lista_Pagos_Prest.setAdapter(adaptador);

        } catch (Exception ex) {
            Log.e("Error", "error en el adaptador");
        }

    }

}
