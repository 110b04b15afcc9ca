/*
 * Builds a one-screen lending summary from the local SQLite database through DBHelper. It shows
 * capital and interest totals over loans with eliminar='no', money collected from 'Pagada' and
 * 'Parcial' payments, the outstanding remainder, and today's new loans and collections. onCreate
 * binds the views in vistas, starts the banner ad, fixes today's date, then calls Buscar, which
 * needs both the bound TextViews and fechaDia. Buscar runs two separate try blocks, each opening
 * and closing its own database handle, so a failure in the general totals is logged and the day's
 * collections are still queried.
 */
package com.sytatec.pagodiario;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Actividad_Resumen_General extends AppCompatActivity {

    TextView _TxtcapitalGeneral, _TxtinteresGeneral, _TxtcobrosGeneral, _TxtPorCobrar;
    TextView _Txt_Capital_Dia, _Txt_Interes_Dia, _Txt_Cobrazas_Dia;
    AdView adView89;
    /**
     * Today's date as dd/MM/yyyy text; the daily queries compare it with fechaprestamo and
     * fechaabono as strings, so rows stored in any other format never match.
     */
    String fechaDia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_resumen_general);
        vistas();

        // admod
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView89.loadAd(adRequest);
        // fin admod

        fechaDia=new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        Buscar();
    }

    /**
     * Looks up every TextView and the ad view that onCreate and Buscar write to, so it has to run
     * before both.
     */
    private void vistas() {
        _TxtcapitalGeneral = (TextView) findViewById(R.id._TxtcapitalGeneral);
        _TxtinteresGeneral = (TextView) findViewById(R.id._TxtinteresGeneral);
        _TxtcobrosGeneral = (TextView) findViewById(R.id._TxtcobrosGeneral);
        _TxtPorCobrar = (TextView) findViewById(R.id._TxtPorCobrar);
        _Txt_Capital_Dia = (TextView) findViewById(R.id._Txt_Capital_Dia);
        _Txt_Interes_Dia = (TextView) findViewById(R.id._Txt_Interes_Dia);
        _Txt_Cobrazas_Dia = (TextView) findViewById(R.id._Txt_Cobrazas_Dia);
        adView89 = (AdView) findViewById(R.id.adView89);
    }

    private void Buscar() {
        try{
            // Uses the device's default locale, so the currency symbol and separators follow the
            // phone settings.
            NumberFormat nf = NumberFormat.getCurrencyInstance();
            DBHelper dbHelper = new DBHelper(this);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor;
            // Starting at 0.0 keeps a total at zero when its query yields no usable value.
            Double capitalGeneral=0.0,interesGeneral=0.0, abonos,abonospagada=0.0, abonosparcial=0.0;

            // An aggregate without GROUP BY returns one row, so the loop body runs once; with no
            // matching loans SUM gives NULL, getString returns null, Double.valueOf throws and the
            // catch sets 0.0.
            cursor = db.rawQuery("SELECT Sum(capital) As capitalgeneral ,sum(totalintereses) AS interesgeneral " +
                    "  FROM prestamos where eliminar='no'",null);
            if(cursor.moveToFirst()){
                do{
                    try {

                        capitalGeneral = Double.valueOf(cursor.getString(cursor.getColumnIndex("capitalgeneral")));

                    }catch (Exception ex){
                        capitalGeneral=0.0;
                    }

                    try {

                        interesGeneral = Double.valueOf(cursor.getString(cursor.getColumnIndex("interesgeneral")));

                    }catch (Exception ex){
                        interesGeneral=0.0;
                    }

                } while(cursor.moveToNext());
            }
            _TxtcapitalGeneral.setText(nf.format(capitalGeneral));
            _TxtinteresGeneral.setText(nf.format(interesGeneral));


            // BUSCAR ABONOS

            cursor.close();
            // Fully paid and partially paid payments are summed in two queries and added together
            // afterwards; rows with any other estado are left out of the collected total.
            cursor = db.rawQuery("SELECT sum(abono) As abonos FROM pagos WHERE estado='Pagada' and eliminar='no'",null);
            if(cursor.moveToFirst()){
                do{

                    try{

                        abonospagada = Double.valueOf(cursor.getString(cursor.getColumnIndex("abonos")));

                    }catch (Exception ex){

                        abonospagada=0.0;

                    }

                } while(cursor.moveToNext());
            }

            cursor.close();
            cursor = db.rawQuery("SELECT sum(abono) As abonos FROM pagos WHERE estado='Parcial' and eliminar='no'",null);
            if(cursor.moveToFirst()){
                do{

                    try{

                        abonosparcial = Double.valueOf(cursor.getString(cursor.getColumnIndex("abonos")));

                    }catch (Exception ex){

                        abonosparcial=0.0;

                    }

                } while(cursor.moveToNext());
            }

            abonos=abonospagada+abonosparcial;

            _TxtcobrosGeneral.setText(nf.format(abonos));

            // POR COBRAR
            Double porcobrar = (capitalGeneral + interesGeneral) - abonos;
            // Outstanding subtracts everything collected. For example, capital 1000 plus
            // interest 200 minus 300 paid as 'Pagada' and 50 as 'Parcial' gives 850.
            _TxtPorCobrar.setText(nf.format(porcobrar));

            // RESUMEN DEL DIA

            cursor.close();
            // Same single-row aggregate as the general totals, limited to loans whose
            // fechaprestamo equals today's text date.
            cursor = db.rawQuery("SELECT Sum(capital) As capitaldia ,sum(totalintereses) AS interesdia FROM prestamos WHERE fechaprestamo='"+fechaDia+"'" +
                    " and eliminar='no'",null);
            if(cursor.moveToFirst()){

                do{

                    Double capitalDia,interesDia;
                    try {

                        capitalDia=Double.valueOf(cursor.getString(cursor.getColumnIndex("capitaldia")));

                    }catch (Exception ex){

                        capitalDia= 0.0;

                    }

                    try {

                        interesDia=Double.valueOf(cursor.getString(cursor.getColumnIndex("interesdia")));

                    }catch (Exception ex){

                        interesDia= 0.0;

                    }

                    if(capitalDia.equals("null")){

                        _Txt_Capital_Dia.setText("0.00");
                    }else{

                        _Txt_Capital_Dia.setText(nf.format(capitalDia));
                    }

                    if(interesDia.equals("null")){

                        _Txt_Interes_Dia.setText("0.00");
                    }else{

                        _Txt_Interes_Dia.setText(nf.format(interesDia));
                    }

                }while(cursor.moveToNext());

            }else{

                // Without a row, the day's fields get plain 0.00 text with no currency symbol.
                _Txt_Capital_Dia.setText("0.00");
                _Txt_Interes_Dia.setText("0.00");
            }
            cursor.close();
            db.close();

        }catch (Exception ex){
            // Any exception ends this block early: fields already filled keep their new text, the
            // rest are left as they were, and the day's collections below still run.
            Log.e("Error","error: "+ex);
        }

        // COBROS DEL DIA

        try{
            // Opens a second helper and database handle, independent of the first block.
            NumberFormat nf = NumberFormat.getCurrencyInstance();
            DBHelper dbHelper = new DBHelper(this);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor;
            Double  abonosDia=0.0;

            // Counts every payment dated today whatever its estado, unlike the general collected
            // total, which takes only 'Pagada' and 'Parcial' rows; for example, a row of another
            // estado with abono 20 dated today adds 20 here but nothing above.
            cursor = db.rawQuery("SELECT sum(abono) As abonosdia FROM pagos WHERE  fechaabono='"+fechaDia+"' and eliminar='no'",null);
            if(cursor.moveToFirst()){
                do{

                    try{

                        abonosDia = Double.valueOf(cursor.getString(cursor.getColumnIndex("abonosdia")));

                    }catch (Exception ex){

                        abonosDia=0.0;

                    }

                } while(cursor.moveToNext());
            }

            cursor.close();
            db.close();
            _Txt_Cobrazas_Dia.setText(nf.format(abonosDia));

        }catch (Exception ex){
            Log.e("Error","error: "+ex);
        }


    }
}
