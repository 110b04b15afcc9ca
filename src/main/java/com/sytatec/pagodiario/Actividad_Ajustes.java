/*
 * Shows whether an account is logged in and lets the user log in or out, keeping all state in the
 * MisPreferencias shared preferences. onCreate fills the company and device fields from
 * preferences, shows the login state through MostrarEstado, and wires the buttons and links. The
 * login button checks that both fields are filled, disables itself and calls Login, which posts
 * email and password as a multipart upload through UploadService. The server's JSON reply arrives
 * in the delegate, which either stores id_admin and email and opens MainActivity or re-enables the
 * button with an error toast. Logging out resets id_admin and email to the defaults that
 * MostrarEstado treats as logged out.
 */
package com.sytatec.pagodiario;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Settings screen: logs in with email and password (on "Correcto" it stores the admin id like
 * Actividad_Registro and opens MainActivity), logs out, keeps the company name, and links to the
 * sign-up and password recovery screens.
 */
public class Actividad_Ajustes extends AppCompatActivity {
    /**
     * Views are looked up once in onCreate; the login delegate reads _Txt_Usuario and _Btn_Aceptar
     * later, when the reply arrives.
     */
    TextView _Txt_Usuario,_Txt_Clave,_Txt_Registro,_Txt_Olvide_Clave,_Txt_Empresa,_Txt_Id_Equipo,_estadoTxt;
    Button _Btn_Aceptar,_Btn_CerrarSeccion;
    private AdView mAdView;
    /**
     * Login endpoint; it receives the email and clave form fields.
     */
    private String URL = "https://www.pagos.example/pagodiarioapp/login.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_ajustes);

        _Txt_Usuario = (TextView)findViewById(R.id._Txt_Usuario);
        _Txt_Clave = (TextView)findViewById(R.id._Txt_Clave);
        _Btn_Aceptar = (Button)findViewById(R.id._Btn_Aceptar);
        _Txt_Registro = (TextView)findViewById(R.id._Txt_Registro);
        _Txt_Olvide_Clave = (TextView)findViewById(R.id._Txt_Olvide_Clave);
        _Btn_CerrarSeccion = (Button)findViewById(R.id._Btn_CerrarSeccion);
        _Txt_Empresa = (TextView)findViewById(R.id._Txt_Empresa);
        _Txt_Id_Equipo = (TextView)findViewById(R.id._Txt_Id_Equipo);
        _estadoTxt = (TextView)findViewById(R.id._estadoTxt);

        // The initialization callback is empty, and the ad request is made right away without
        // waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = findViewById(R.id.adView7);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        SharedPreferences prefs=getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        // Missing keys show as empty text; the fields are filled before the watcher is attached,
        // so this does not write the value back.
        _Txt_Empresa.setText(prefs.getString("empresa",""));
        _Txt_Id_Equipo.setText(prefs.getString("id_equipo",""));
        MostrarEstado();

        _Txt_Empresa.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit saves the whole company text at once; apply writes asynchronously.
                getSharedPreferences("MisPreferencias",MODE_PRIVATE).edit().putString("empresa", s.toString()).apply();
            }
        });

        _Btn_Aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Email is checked before password, so with both empty only the email toast shows.
                if(_Txt_Usuario.getText().toString().isEmpty()){
                    Toast.makeText(Actividad_Ajustes.this,"Email no puede estar Vacio!",Toast.LENGTH_LONG).show();
                }else if(_Txt_Clave.getText().toString().isEmpty()){
                    Toast.makeText(Actividad_Ajustes.this,"La clave no puede estar Vacia!",Toast.LENGTH_LONG).show();
                }else{
                    // Disabling the button stops a second request while one is running; the
                    // delegate re-enables it after an error or a rejected login and leaves it
                    // disabled after a successful one.
                    _Btn_Aceptar.setText("Procesando...");
                    _Btn_Aceptar.setEnabled(false);
                    Login();
                }
            }
        });

        _Btn_CerrarSeccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences("MisPreferencias",MODE_PRIVATE).edit();
                // These are the same defaults MostrarEstado reads, so afterwards the state shows
                // as not logged in; company and device id stay stored.
                editor.putString("id_admin", "0");editor.putString("email", "nomail");editor.apply();
                MostrarEstado();
            }
        });

        _Txt_Registro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Actividad_Ajustes.this, Actividad_Registro.class));
            }
        });

        _Txt_Olvide_Clave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Actividad_Ajustes.this, Actividad_Recuperar_Clave.class));
            }
        });
    }
    private void MostrarEstado(){
        SharedPreferences prefs=getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        // A missing id_admin counts as "0", so a fresh install shows no session.
        if(prefs.getString("id_admin", "0").equals("0")){
            _estadoTxt.setText("Sin iniciar sesion");
        }else{
            _estadoTxt.setText("Sesion iniciada como " + prefs.getString("email", "nomail"));
        }
    }
    private void Login(){
        try {
            // A random UUID names the upload so UploadService can tell it apart from other
            // uploads.
            String uploadId = UUID.randomUUID().toString();

            // The email is lowercased and trimmed, the password only trimmed; the request may be
            // retried twice before onError is called.
            new MultipartUploadRequest(this, uploadId, URL)
                    .addParameter("email", _Txt_Usuario.getText().toString().toLowerCase().trim())
                    .addParameter("clave", _Txt_Clave.getText().toString().trim())
                    .setMaxRetries(2)
                    .setDelegate(new UploadStatusDelegate() {
                                     @Override
                                     public void onProgress(Context context, UploadInfo uploadInfo) {
                                     }

                                     @Override
                                     public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                                         Toast.makeText(getApplicationContext(), "Error vuelve a intentar, RED LENTA",Toast.LENGTH_LONG).show();
                                         _Btn_Aceptar.setText("Iniciar sesion");
                                         _Btn_Aceptar.setEnabled(true);
                                     }

                                     @Override
                                     public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                         try{
                                             // The body must hold a resultado array whose records
                                             // have login and, when that is "Correcto", id_admin,
                                             // e.g.
                                             // {"resultado":[{"login":"Correcto","id_admin":"7"}]}.
                                             JSONObject r = new JSONObject(serverResponse.getBodyAsString());
                                             JSONArray jArray=r.getJSONArray("resultado");
                                             // dato ends as the login of the last record, or
                                             // "Vacio" for an empty array, and only that value
                                             // decides the failure branch below.
                                             String dato="Vacio";
                                             for(int i=0;i<jArray.length();i++){
                                                 JSONObject registro=jArray.getJSONObject(i);
                                                 dato=registro.getString("login");
                                                 if(dato.equals("Correcto")){
                                                     SharedPreferences.Editor editor2 = getSharedPreferences("MisPreferencias",MODE_PRIVATE).edit();
                                                     // The device id is set to "Equipo1", and the email
                                                     // is stored with the same normalisation as was sent,
                                                     // so MostrarEstado shows it as the server received
                                                     // it.
                                                     editor2.putString("id_admin", registro.getString("id_admin"));editor2.putString("id_equipo", "Equipo1");editor2.putString("email", _Txt_Usuario.getText().toString().toLowerCase().trim());editor2.apply();
                                                     Toast.makeText(getApplicationContext(), "Bienvenido",Toast.LENGTH_LONG).show();
                                                     startActivity(new Intent(Actividad_Ajustes.this, MainActivity.class));
                                                 }
                                             }
                                             // Example: {"resultado":[{"login":"Incorrecto"}]}
                                             // leaves dato as "Incorrecto", so the error toast
                                             // shows and the button goes back to "Iniciar sesion".
                                             if(!dato.equals("Correcto")){
                                                 Toast.makeText(getApplicationContext(), "Email o clave incorrectos",Toast.LENGTH_LONG).show();
                                                 _Btn_Aceptar.setText("Iniciar sesion");
                                                 _Btn_Aceptar.setEnabled(true);
                                             }
                                         }
                                         catch (final Exception e) {
                                         }
                                     }

                                     @Override
                                     public void onCancelled(Context context, UploadInfo uploadInfo) {

                                     }
                                 }
                    ).startUpload(); //Starting the upload
        } catch (Exception exc) {
            // An error while building or starting the request shows its message in a short toast.
            Toast.makeText(this, exc.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
