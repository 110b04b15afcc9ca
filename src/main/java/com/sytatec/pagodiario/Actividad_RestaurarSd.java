package com.sytatec.pagodiario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Restores the local database from a chosen text backup after confirmation. The file has a line
 * "afiliados" followed by member rows, then a line "cobros" followed by payment rows, with fields
 * separated by ";".
 */
public class Actividad_RestaurarSd extends AppCompatActivity {

    private Button _BuscarRespaldo;
    private TextView _TxtEstadoRespaldo;
    private AdView mAdView;
    private TextView Txtcontenidotxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_restaurar_sd);

        //reklamlarin acilmasi icin
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        _BuscarRespaldo = (Button)findViewById(R.id._BuscarRespaldo);
        mAdView = findViewById(R.id.adView10);
        _TxtEstadoRespaldo = (TextView)findViewById(R.id._TxtEstadoRespaldo);
        Txtcontenidotxt = (TextView)findViewById(R.id._Txtcontenidotxt);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        _BuscarRespaldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creardialogo();
            }
        });

    }
    public void leer_respaldo(Uri filePath){
        BufferedReader fin;
        try {
            _TxtEstadoRespaldo.setText("Iniciando lectura del respaldo...");
            DBHelper Respaldar_SD = new DBHelper(Actividad_RestaurarSd.this);
            // "nada" means no section has started, so lines before the first header are ignored.
            String datos_leidos="nada";
            InputStream inputStream = getContentResolver().openInputStream(filePath);
            fin = new BufferedReader(new InputStreamReader(inputStream));
            // Nothing read is kept unless the whole file is read, so a broken file leaves the
            // tables as they were.
            Respaldar_SD.getWritableDatabase().beginTransaction();
            // This seed only lets the loop start. The loop ends through a break: at the end of the
            // file with str null, or in the catch blocks with str still the line that failed.
            String str	= "empieza";
            while(str!=null){
                //El metodo readLine() solo lee una linea del "buffer" del fichero
                //al final del fichero readLine() devuelve null y termina el bucle
                try {
                    str = fin.readLine();
                    if(str==null){ break; }
                    if(str.equals("afiliados")){
                        datos_leidos="afiliados";
                        // The table is cleared as soon as its header line is read. A file without
                        // this section leaves the table untouched, and a broken row later rolls
                        // the clearing back.
                        Respaldar_SD.Borra_afiliados();
                    }
                    if(datos_leidos.equals("afiliados")){
                        String[] datos_afi = str.split(";");
                        // "cobros" is skipped here too, because on that header line datos_leidos
                        // is still "afiliados" until the check below switches it.
                        if(datos_afi[0].equals("afiliados") || datos_afi[0].equals("cobros")){
                        }else{
                            // Member rows need at least 8 fields and payment rows at least 7.
                            // Extra fields are ignored, and a shorter line throws, which stops
                            // reading at that line and undoes the rows already inserted.
                            Respaldar_SD.Insertar_Afiliado(datos_afi[0],datos_afi[1],datos_afi[2],datos_afi[3],
                                    datos_afi[4],datos_afi[5],datos_afi[6],datos_afi[7],"no");
                        }

                    }
                    if(str.equals("cobros")){
                        datos_leidos="cobros";
                        Respaldar_SD.Borra_cobros();
                    }
                    if(datos_leidos.equals("cobros")){
                        String[] datos_cob = str.split(";");
                        if(datos_cob[0].equals("cobros")){
                        }else{
                            Respaldar_SD.Insertar_Cobro(datos_cob[0],datos_cob[2],datos_cob[3],
                                    datos_cob[4],datos_cob[5],datos_cob[6],datos_cob[1],"no");
                        }
                    }
                } catch (Exception e) {
                    _TxtEstadoRespaldo.setText("Error al leer fichero desde tarjeta SD" + e.toString());
                    break;
                } catch (Error er) {
                    _TxtEstadoRespaldo.setText("Error al leer fichero desde tarjeta SD" + er.toString());
                    break;
                }

            }
            if(str==null){ Respaldar_SD.getWritableDatabase().setTransactionSuccessful(); }
            Respaldar_SD.getWritableDatabase().endTransaction();
            fin.close();
            // After a break in the catch blocks their error text stays.
            if(str!=null){ return; }
            Toast.makeText(this,"Base Datos Restaurada con exito",Toast.LENGTH_SHORT).show();
            _TxtEstadoRespaldo.setText("Base Datos Restaurada con exito");
        }catch (Exception ex){
            _TxtEstadoRespaldo.setText("Error al leer fichero desde tarjeta SD");
            Log.e("Ficheros", "Error al leer fichero desde tarjeta SD");
            Toast.makeText(this,"Error al leer fichero desde tarjeta SD",Toast.LENGTH_SHORT).show();
        }
    }
    public void creardialogo(){
        AlertDialog.Builder alerta = new AlertDialog.Builder(Actividad_RestaurarSd.this);
        alerta.setTitle("Importante");
        alerta.setMessage("¿Esta seguro de restaurar la BD? se borrara la actual!");
        // The dialog cannot be dismissed without picking one of the two buttons.
        alerta.setCancelable(false);
        alerta.setPositiveButton("Si Restaurar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showFileChooser();
            }
        });
        alerta.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                _TxtEstadoRespaldo.setText("Respaldo cancelado por el usuario");
            }
        });
        alerta.show();
    }

    /**
     * Request code 1000 must match the check in onActivityResult.
     */
    private void showFileChooser() {
        Intent intent = new Intent();
        //only text files can be selected
        intent.setType("text/*");
        //allows to select data and return it
        intent.setAction(Intent.ACTION_GET_CONTENT);
        //starts new activity to select file and return data
        startActivityForResult(Intent.createChooser(intent,"Seleccione el TXT respaldo"), 1000);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. A cancelled chooser gives null data, and the catch below ends
        // handling quietly.
        if(requestCode == 1000){
            String contenido = "";
            try {
                Uri uri = data.getData();
                // The file is read twice: once whole for display, with lines joined without
                // separators ("a" and "b" show as "ab"), and again by leer_respaldo for parsing.
                contenido = readTextFile(uri);
                Txtcontenidotxt.setText(contenido);
                Log.d("File path", contenido);
                leer_respaldo(uri);
            } catch (Exception ignored) {
            }
        }
    }
    private String readTextFile(Uri uri) {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader;
        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            reader.close();
        } catch (IOException e){
            e.printStackTrace();
            _TxtEstadoRespaldo.setText("Error IOException: " + e.toString());
        }

        return stringBuilder.toString();
    }

}
