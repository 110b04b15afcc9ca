/*
 * Sends the email typed on this screen to a password-recovery endpoint and reports what the server
 * answers. A tap on the button calls EnviarDatos, which posts the text as the multipart parameter
 * "correo" through the gotev upload service, and an anonymous UploadStatusDelegate receives the
 * outcome. onCompleted reads the "resultado" array from the JSON reply, keeps the last "login"
 * value and turns it into a toast. Only "Correcto" goes on to startActividad, which opens
 * Actividad_Ajustes.
 */
package com.sytatec.pagodiario;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONArray;
import org.json.JSONObject;

public class Actividad_Recuperar_Clave extends AppCompatActivity {
    private TextView _Txt_Email_Recu;
    private Button _Btn_Recuperar_Clave;
    /**
     * Endpoint that every recovery request from EnviarDatos is posted to.
     */
    private String URL = "https://www.pagos.example/pagodiarioapp/recuperarclave.php";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_recuperar_clave);

        _Txt_Email_Recu = (TextView)findViewById(R.id._Txt_Email_Recu);
        _Btn_Recuperar_Clave = (Button)findViewById(R.id._Btn_Recuperar_Clave);

        _Btn_Recuperar_Clave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is ignored with no message. The text is not trimmed, so spaces
                // alone still pass. The button stays enabled, so each further tap starts another
                // upload.
                if(!_Txt_Email_Recu.getText().toString().isEmpty()){
                    EnviarDatos();
                }
            }
        });
    }
    private void EnviarDatos(){
        try {
            // A fresh random id for each tap keeps every request a separate upload in the service.
            String uploadId = UUID.randomUUID().toString();

            // Errors thrown while building or starting the request go to the outer catch, which
            // shows the exception message. With setMaxRetries(2) the service tries twice more
            // before onError is called.
            new MultipartUploadRequest(this, uploadId, URL)
                    .addParameter("correo", _Txt_Email_Recu.getText().toString())
                    .setMaxRetries(2)
                    .setDelegate(new UploadStatusDelegate() {
                                     @Override
                                     public void onProgress(Context context, UploadInfo uploadInfo) {
                                         // onProgress can fire more than once per upload, and each
                                         // call shows this toast again.
                                         Toast.makeText(getApplicationContext(), "Conectando..",Toast.LENGTH_LONG).show();
                                     }

                                     @Override
                                     public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                                         Toast.makeText(getApplicationContext(), "Error vuelve a intentar, RED LENTA",Toast.LENGTH_LONG).show();

                                     }

                                     @Override
                                     public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                         // A body that is not JSON, or has no "resultado" array,
                                         // throws and ends in the catch below with the retry
                                         // message.
                                         try{
                                             JSONObject r = new JSONObject(serverResponse.getBodyAsString());
                                             JSONArray jArray=r.getJSONArray("resultado");
                                             // The seed stays when the array is empty, which leads
                                             // to the retry message below.
                                             String dato="Vacio";
                                             // Only the last entry counts: for
                                             // [{"login":"Fallo"},{"login":"Correcto"}] dato ends
                                             // as "Correcto". An entry without "login" throws into
                                             // the catch.
                                             for(int i=0;i<jArray.length();i++){
                                                 JSONObject registro=jArray.getJSONObject(i);
                                                 dato=registro.getString("login");
                                             }
                                             // The four checks are separate ifs. A value that
                                             // matches none of them, such as "Otro", shows no
                                             // message at all.
                                             if(dato.equals("Correcto")){
                                                 Toast.makeText(getApplicationContext(), "Se ha enviado la clave a su correo electronico",Toast.LENGTH_LONG).show();
                                                 startActividad();
                                             }
                                             if(dato.equals("Fallo")){
                                                 Toast.makeText(getApplicationContext(), "Ese Email NO existe en el sistema, Lo siento",Toast.LENGTH_LONG).show();
                                             }
                                             if(dato.equals("Vacio")){
                                                 Toast.makeText(getApplicationContext(), "Registro Fallo intente nuevamente en unos minutos...",Toast.LENGTH_LONG).show();
                                             }
                                             if(dato.equals("Error")){
                                                 Toast.makeText(getApplicationContext(), "Registro Fallo intente nuevamente en unos minutos...",Toast.LENGTH_LONG).show();
                                             }
                                         }
                                         catch (final Exception e) {
                                             Toast.makeText(getApplicationContext(), "Registro Fallo intente nuevamente en unos minutos...",Toast.LENGTH_LONG).show();
                                         }
                                     }

                                     // Nothing happens when the upload is cancelled.
                                     @Override
                                     public void onCancelled(Context context, UploadInfo uploadInfo) {

                                     }
                                 }
                    ).startUpload(); //Starting the upload
        } catch (Exception exc) {
            Toast.makeText(this, exc.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Actividad_Ajustes is opened on top of this screen. This activity is not finished, so going
     * back returns here.
     */
    public void startActividad(){
        Intent next1 = new Intent(this, Actividad_Ajustes.class);
        startActivity(next1);
    }
}
