/*
 * Lists clients that are not marked as deleted, sorted by name in descending order, under a banner
 * ad. onCreate sets up the ad and the list view and then calls Buscar once. Buscar reads the rows
 * into arrayList, closes the cursor and database, and hands the list to
 * Custom_Adapter_Cliente_Prest.
 */
package com.sytatec.pagodiario;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;

public class Actividad_ListaClientesPres extends AppCompatActivity {
    ListView lv;
    private AdView mAdView;
    ArrayList<Conector_Clientes> arrayList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_lista_clientes_pres);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView = findViewById(R.id.adView37);
        mAdView.loadAd(adRequest);

        // Created fresh here because Buscar appends to it without clearing, which relies on Buscar
        // running once after this line.
        arrayList= new ArrayList<Conector_Clientes>();
        lv =(ListView)findViewById(R.id._Lista_Cliente_Prest);
        getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        Buscar();

    }


    private void Buscar() {
        SQLiteDatabase db = null;
        db = new DBHelper(this).getReadableDatabase();
        // Only rows with eliminar='no' are read; descending order puts names later in the alphabet
        // first.
        Cursor cu = db.rawQuery("SELECT id_cliente,nombres FROM clientes where eliminar='no' order by nombres desc", null);

        String nombres,id_cliente;

        if (cu.moveToFirst()) {
            do {
                // String.valueOf turns a null column into the text "null", so a client with no
                // name appears as "null".
                nombres = String.valueOf(cu.getString(cu.getColumnIndex("nombres")));
                id_cliente = String.valueOf(cu.getString(cu.getColumnIndex("id_cliente")));
                arrayList.add(new Conector_Clientes(id_cliente,nombres,""));

                Log.d("Fecha","Fecha vencimiento es menor a la actual");

            } while (cu.moveToNext());
        } else {
            // With no rows the toast appears, but the adapter is still set on the empty list.
            Toast.makeText(Actividad_ListaClientesPres.this, "No hay registros", Toast.LENGTH_SHORT).show();
        }
        cu.close();
        db.close();

        try{
            // Any exception while building or attaching the adapter is only logged, leaving the
            // list view as it was.
            Custom_Adapter_Cliente_Prest adapter= new Custom_Adapter_Cliente_Prest(this,R.layout.actividad_lista_clientes_pres,arrayList);

            lv.setAdapter(adapter);
        }catch (Exception ex){
            Log.e("Error","error en el adaptador");
        }
    }
}
