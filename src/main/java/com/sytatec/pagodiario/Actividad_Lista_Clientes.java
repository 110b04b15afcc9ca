/*
 * Shows non-deleted clients by name in descending order, under a banner ad, and lets the user
 * filter them by name from a search box. onCreate loads the full list through Buscar. It then
 * registers an editor listener that calls Buscar when the box is blank and Buscar_Filtro
 * otherwise. Both methods clear the shared arrayList, fill it from the clients table and attach a
 * new Custom_Adapter_Clientes, so each search replaces what the list shows.
 */
package com.sytatec.pagodiario;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;

public class Actividad_Lista_Clientes extends AppCompatActivity {
    ListView lv;
    private AdView mAdView;
    private TextView txtBuscarCliente;
    /**
     * Shared by Buscar and Buscar_Filtro; each clears it first, so results never pile up across
     * searches.
     */
    ArrayList<Conector_Clientes> arrayList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_lista_clientes);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView = findViewById(R.id.adView36);
        mAdView.loadAd(adRequest);
        arrayList= new ArrayList<Conector_Clientes>();
        lv =(ListView)findViewById(R.id._Lista_Cliente);
        txtBuscarCliente=(TextView)findViewById(R.id.txtBuscarCliente);
        getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        Buscar();

        txtBuscarCliente.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the keyboard's Done action or to a non-null key event whose action is
                // ACTION_DOWN; returning true marks the event as handled.
                if (actionId==EditorInfo.IME_ACTION_DONE || (event != null && (event.getAction()==KeyEvent.ACTION_DOWN||event.getAction()==KeyEvent.KEYCODE_ENTER))){

                    // Whitespace-only input counts as blank, so it restores the unfiltered list
                    // instead of searching for spaces.
                    if (txtBuscarCliente.getText().toString().trim().isEmpty()){
                        Buscar();
                    }else {
                        Buscar_Filtro();
                    }
                    return true;
                }
                // Any other action returns false and is left to default handling.
                return false;
            }
        });

    }

    private void Buscar() {
        arrayList.clear();
        SQLiteDatabase db = null;
        db = new DBHelper(this).getReadableDatabase();
        Cursor cu = db.rawQuery("SELECT id_cliente,nombres FROM clientes WHERE eliminar='no' order by nombres desc", null);



        String nombres,id_cliente;

        // Each row becomes a Conector_Clientes with an empty third argument; an empty result shows
        // a toast but still installs an adapter on the empty list.
        if (cu.moveToFirst()) {
            do {
                nombres = String.valueOf(cu.getString(cu.getColumnIndex("nombres")));
                id_cliente = String.valueOf(cu.getString(cu.getColumnIndex("id_cliente")));
                arrayList.add(new Conector_Clientes(id_cliente,nombres,""));

            } while (cu.moveToNext());
        } else {
            Toast.makeText(Actividad_Lista_Clientes.this, "No hay registros, puede crear un cliente en el Menu-Clientes", Toast.LENGTH_SHORT).show();
        }
        cu.close();
        db.close();

        // Adapter failures are only logged, so the list keeps its previous adapter.
        try{
            Custom_Adapter_Clientes adapter= new Custom_Adapter_Clientes(this,R.layout.actividad_lista_clientes,arrayList);

            lv.setAdapter(adapter);
        }catch (Exception ex){
            Log.e("Error","error en el adaptador");
        }
    }
    /**
     * Works like Buscar but keeps only names matching the search box through LIKE.
     */
    private void Buscar_Filtro() {

        arrayList.clear();

        SQLiteDatabase db = null;
        db = new DBHelper(this).getReadableDatabase();
        // The typed text is bound as a parameter, untrimmed, between % signs. Typing "ar" gives
        // "%ar%", which matches any name containing "ar", and SQLite's LIKE ignores case for ASCII
        // letters, so "AR" matches too.
        Cursor cu = db.rawQuery("SELECT id_cliente,nombres FROM clientes WHERE eliminar='no' and nombres like ? order by nombres desc", new String[]{"%"+txtBuscarCliente.getText().toString()+"%"});

        String nombres,id_cliente;

        if (cu.moveToFirst()) {
            do {
                nombres = String.valueOf(cu.getString(cu.getColumnIndex("nombres")));
                id_cliente = String.valueOf(cu.getString(cu.getColumnIndex("id_cliente")));
                arrayList.add(new Conector_Clientes(id_cliente,nombres,""));

                Log.d("Fecha","Fecha vencimiento es menor a la actual");

            } while (cu.moveToNext());
        } else {
            // Shown when nothing matches; the list is then empty because arrayList was cleared
            // above.
            Toast.makeText(Actividad_Lista_Clientes.this, "No hay clientes con ese nombre", Toast.LENGTH_SHORT).show();
        }
        cu.close();
        db.close();

        try{
            Custom_Adapter_Clientes adapter= new Custom_Adapter_Clientes(this,R.layout.actividad_lista_clientes,arrayList);
            lv.setAdapter(adapter);
        }catch (Exception ex){
            Log.e("Error","error en el adaptador");
        }

    }

}
