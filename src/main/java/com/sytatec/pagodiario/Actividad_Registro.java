/*
 * Registration screen that checks the email and the two password fields, sends the account to a
 * server endpoint and, on success, saves the new session locally and opens MainActivity. A tap
 * locks the button and the email field, and Registro posts the lowercased, trimmed email and the
 * trimmed first password through the gotev upload service. The delegate's onCompleted reads the
 * JSON "resultado" array and switches on each entry's "login" value. "Creado" stores id_admin and
 * related keys in the "MisPreferencias" preferences and moves on. Every failure path puts the
 * button text back to "Registrarme" and enables the controls again. A banner ad is also loaded
 * when the screen is created.
 */
package com.sytatec.pagodiario;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import org.json.JSONException;
import org.json.JSONObject;

public class Actividad_Registro extends AppCompatActivity {
    /**
     * _Txt_Clave1 holds the password that is sent. _Txt_Clave2 is only compared with it.
     */
    TextView _Txt_Email_Re,_Txt_Clave2,_Txt_Clave1;
    Button _Btn_Registrar;
    private AdView mAdView;
    /**
     * Endpoint that Registro posts each registration to.
     */
    private String URL = "https://www.pagos.example/pagodiarioapp/registrousuario.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_registro);

        _Txt_Email_Re = (TextView)findViewById(R.id._Txt_Email_Re);
        _Txt_Clave2 = (TextView)findViewById(R.id._Txt_Clave2);
        _Txt_Clave1 = (TextView)findViewById(R.id._Txt_Clave1);
        _Btn_Registrar = (Button) findViewById(R.id._Btn_Registrar);

        //reklamlarin acilmasi icin
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The banner is requested right away, without waiting for the empty initialization
        // callback above.
        mAdView = findViewById(R.id.adView6);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        _Btn_Registrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locking first keeps a second tap from starting another request while this one
                // runs. Only the button and the email field are locked. Each failure branch here
                // and in the delegate undoes exactly these three changes, so they must stay in
                // step.
                _Btn_Registrar.setText("Procesando...");
                _Btn_Registrar.setEnabled(false);
                _Txt_Email_Re.setEnabled(false);
                // Emptiness is tested on the raw text, but the value sent is trimmed. An email of
                // "  " passes this check and is sent as an empty string.
                if(!_Txt_Email_Re.getText().toString().isEmpty()){
                    if(!_Txt_Clave1.getText().toString().isEmpty()){
                        // The comparison uses the untrimmed text, so "abc " and "abc" count as
                        // different even though "abc" would be sent in both cases.
                        if(_Txt_Clave1.getText().toString().equals(_Txt_Clave2.getText().toString())){
                            Registro();
                        }else{
                            Toast.makeText(Actividad_Registro.this,"Claves no coinciden!",Toast.LENGTH_LONG).show();
                            _Btn_Registrar.setText("Registrarme");
                            _Btn_Registrar.setEnabled(true);
                            _Txt_Email_Re.setEnabled(true);
                        }
                    }else{
                        Toast.makeText(Actividad_Registro.this,"La clave no puede estar Vacia!",Toast.LENGTH_LONG).show();
                        _Btn_Registrar.setText("Registrarme");
                        _Btn_Registrar.setEnabled(true);
                        _Txt_Email_Re.setEnabled(true);
                    }
                }else{
                    Toast.makeText(Actividad_Registro.this,"Email no puede estar Vacio!",Toast.LENGTH_LONG).show();
                    _Btn_Registrar.setText("Registrarme");
                    _Btn_Registrar.setEnabled(true);
                    _Txt_Email_Re.setEnabled(true);
                }

            }
        });
    }
    private void Registro(){
        try {
            // A new random upload id per attempt, so a retry after a failure is a separate upload.
            String uploadId = UUID.randomUUID().toString();

            // Anything thrown while building or starting the request lands in the outer catch.
            // setMaxRetries(2) lets the service try twice more before onError.
            new MultipartUploadRequest(this, uploadId, URL)
                    .addParameter("email", _Txt_Email_Re.getText().toString().toLowerCase().trim())
                    .addParameter("clave", _Txt_Clave1.getText().toString().trim())
                    .setMaxRetries(2)
                    .setDelegate(new UploadStatusDelegate() {
                                     @Override
                                     public void onProgress(Context context, UploadInfo uploadInfo) {
                                     }

                                     @Override
                                     public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                                         // Network or server failure after the retries: the
                                         // controls are unlocked so the user can try again.
                                         Toast.makeText(getApplicationContext(), "Error vuelve a intentar, RED LENTA",Toast.LENGTH_LONG).show();
                                         _Btn_Registrar.setText("Registrarme");
                                         _Btn_Registrar.setEnabled(true);
                                         _Txt_Email_Re.setEnabled(true);
                                     }

                                     @Override
                                     public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                         try{
                                             JSONObject r = new JSONObject(serverResponse.getBodyAsString());
                                             JSONArray jArray=r.getJSONArray("resultado");
                                             // The switch runs once per "resultado" entry. An
                                             // empty array goes to the catch below after the loop,
                                             // which gives the failure message.
                                             String dato="Vacio";
                                             // This is filled only by a "Creado" entry.
                                             String id_admin = "";
                                             // Handling is held back by one second. If the sleep
                                             // is interrupted, the exception reaches the catch
                                             // below and gives the failure message.
                                             Thread.sleep(1000);
                                             for(int i=0;i<jArray.length();i++){
                                                 JSONObject registro=jArray.getJSONObject(i);
                                                 dato=registro.getString("login");
                                                 // Each entry gets its own handling. For example, a
                                                 // "Creado" entry followed by an "Existe" entry saves
                                                 // the session and opens MainActivity, then shows the
                                                 // "exists" toast and unlocks the controls.
                                                 switch (dato){
                                                     case "Creado":
                                                         // A "Creado" entry without "id_admin" throws before
                                                         // anything is saved, and the outer catch gives
                                                         // the failure message.
                                                         id_admin = registro.getString("id_admin");
                                                         // Keys written: id_admin from the server, the fixed
                                                         // team "Equipo1", an empty "empresa" and the
                                                         // normalized email. apply() writes them in the
                                                         // background.
                                                         SharedPreferences.Editor editor2 = getSharedPreferences("MisPreferencias",MODE_PRIVATE).edit();
                                                         editor2.putString("id_admin", id_admin);editor2.putString("id_equipo", "Equipo1");editor2.putString("empresa", "");editor2.putString("email", _Txt_Email_Re.getText().toString().toLowerCase().trim());editor2.apply();
                                                         Toast.makeText(getApplicationContext(), "Registro completo, Bienvenido",Toast.LENGTH_LONG).show();
                                                         // MainActivity is opened while this screen stays
                                                         // behind it, with its controls still locked.
                                                         startActividad_Inicio();
                                                         break;
                                                     case "Existe":
                                                         Toast.makeText(getApplicationContext(), "Ese Email ya existe en el sistema, usa otro por favor",Toast.LENGTH_LONG).show();
                                                         _Btn_Registrar.setText("Registrarme");
                                                         _Btn_Registrar.setEnabled(true);
                                                         _Txt_Email_Re.setEnabled(true);
                                                         break;
                                                     case "Vacio":
                                                         Toast.makeText(getApplicationContext(), "Registro Fallo intente nuevamente en unos minutos...",Toast.LENGTH_LONG).show();
                                                         _Btn_Registrar.setText("Registrarme");
                                                         _Btn_Registrar.setEnabled(true);
                                                         _Txt_Email_Re.setEnabled(true);
                                                         break;
                                                     // This covers "Error" and any other unknown value,
                                                     // with the same message as "Vacio".
                                                     default:
                                                         Toast.makeText(getApplicationContext(), "Registro Fallo intente nuevamente en unos minutos...",Toast.LENGTH_LONG).show();
                                                         _Btn_Registrar.setText("Registrarme");
                                                         _Btn_Registrar.setEnabled(true);
                                                         _Txt_Email_Re.setEnabled(true);
                                                         break;
                                                 }
                                             }
                                             if(jArray.length()==0){ throw new JSONException("resultado vacio"); }

                                         }
                                         catch (final Exception e) {
                                             // This also catches a reply that is not JSON, a
                                             // missing "resultado" and entries without "login".
                                             Toast.makeText(getApplicationContext(), "Registro Fallo intente nuevamente en unos minutos...",Toast.LENGTH_LONG).show();
                                             _Btn_Registrar.setText("Registrarme");
                                             _Btn_Registrar.setEnabled(true);
                                             _Txt_Email_Re.setEnabled(true);
                                         }
                                     }

                                     // Cancellation is not handled.
                                     @Override
                                     public void onCancelled(Context context, UploadInfo uploadInfo) {

                                     }
                                 }
                    ).startUpload(); //Starting the upload
        } catch (Exception exc) {
            // Setup errors show the exception's own message.
            Toast.makeText(this, exc.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Opens the main screen after a successful registration.
     */
    public void startActividad_Inicio(){
        Intent next1 = new Intent(this, MainActivity.class);
        startActivity(next1);
    }
}
