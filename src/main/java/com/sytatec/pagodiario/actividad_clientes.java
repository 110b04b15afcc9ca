/*
 * Shows one client's record from the local SQLite store so it can be created, edited or deleted,
 * and pushes unsynced client rows to a remote server. onCreate reads the saved preferences and
 * takes an optional "id" extra. When an id is present, Buscar_Cliente fills the form and sets the
 * Actualizar flag, which later makes the save button update the row instead of inserting one.
 * After each local write, and when the screen opens, a sincronizar task runs, but only for
 * subscribed users with a usable id_admin. That task uploads every row still marked enserver='no'
 * and marks it sent once the server answers ok.
 */
package com.sytatec.pagodiario;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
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

import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONArray;
import org.json.JSONObject;

public class actividad_clientes extends AppCompatActivity {

    /**
     * Bound to the layout in onCreate, and read and written by every method; they must be assigned
     * before any listener or lookup runs.
     */
    private TextView _TxtId, _TxtNombreCliente, _TxtDireccion, _TxtEmail, _TxtTelefono;
    private Button _BtnGuardar, _BtnPagos, _BtnEliminar;
    /**
     * Defaults apply when a preference key is missing. Sync runs only when suscrito is "si" and
     * id_admin is neither "0" nor the literal text "null".
     */
    String suscrito = "no", id_admin = "0", id_equipo = "", empresa = "";
    /**
     * Client id taken from the launching intent. An empty value means the form starts as a new
     * client, and Eliminar deletes by this value rather than by the text field.
     */
    String _IdCliente = "";
    /**
     * Set by Buscar_Cliente when a matching row exists, and read by the save button to choose an
     * update over an insert.
     */
    private boolean Actualizar = false;
    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_clientes);

        _TxtId = (TextView) findViewById(R.id._TxtId);
        _TxtNombreCliente = (TextView) findViewById(R.id._TxtNombreCliente);
        _TxtDireccion = (TextView) findViewById(R.id._TxtDireccion);
        _TxtEmail = (TextView) findViewById(R.id._TxtEmail);
        _TxtTelefono = (TextView) findViewById(R.id._TxtTelefono);
        _BtnGuardar = (Button) findViewById(R.id._BtnGuardar);
        _BtnPagos = (Button) findViewById(R.id._BtnPagos);
        _BtnEliminar = (Button) findViewById(R.id._BtnEliminar);


        //admob------------------
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = findViewById(R.id.adView12);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Preferences are read once per onCreate, so later changes elsewhere are seen only when
        // the screen is created again.
        SharedPreferences preferences = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        suscrito = preferences.getString("suscrito", "no");
        id_admin = preferences.getString("id_admin", "0");
        id_equipo = preferences.getString("id_equipo", "");
        empresa = preferences.getString("empresa", "");

        // If the bundle lacks an "id" key, getString returns null. Because "".equals(null) is
        // false, the lookup below still runs in that case.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                _IdCliente = extras.getString("id");
            } else {
                _IdCliente = "";
            }
        } catch (NullPointerException e) {
            _IdCliente = "";
        }
        // With no id, the form stays blank, Actualizar stays false, and saving inserts a new row.
        if (!"".equals(_IdCliente)) {
            _TxtId.setText(_IdCliente);
            Buscar_Cliente();
        }

        // Syncing on open pushes rows that an earlier run left with enserver='no'.
        if (suscrito.equals("si")) {
            if (!id_admin.equals("0")) {
                if (!id_admin.equals("null")) {
                    new sincronizar().execute();
                }
            }
        }

        _BtnEliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Eliminar();
            }
        });
        _BtnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: id, then name, then phone. Only the first empty field gets
                // an error and nothing is saved; email and address may be empty.
                if (_TxtId.getText().toString().isEmpty()) {
                    _TxtId.setError("ID vacio");
                } else if (_TxtNombreCliente.getText().toString().isEmpty()) {
                    _TxtNombreCliente.setError("Nombre vacio");
                } else if (_TxtTelefono.getText().toString().isEmpty()) {
                    _TxtTelefono.setError("Telefono");
                } else if (Actualizar == true) {
                    Actualizar_Cliente(_TxtId.getText().toString(), _TxtNombreCliente.getText().toString(), _TxtTelefono.getText().toString(), _TxtEmail.getText().toString(), _TxtDireccion.getText().toString());

                } else {
                    Guardar_Cliente(_TxtId.getText().toString(), _TxtNombreCliente.getText().toString(), _TxtTelefono.getText().toString(), _TxtEmail.getText().toString(), _TxtDireccion.getText().toString());
                }
            }
        });
        _BtnPagos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActividadPrestamos();
            }
        });
    }// Fin del OnCreate

    /**
     * Asks for confirmation in a non-cancelable dialog, so a button must be pressed. Accepting
     * deletes the client, starts a sync when subscribed, and opens the main screen.
     */
    private void Eliminar(){
        try {
            AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
            dialogo.setTitle("Importante");
            dialogo.setMessage("¿Eliminar cliente? se eliminaran los prestamos y pagos de este cliente");
            dialogo.setCancelable(false);
            dialogo.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                    new DBHelper(getApplicationContext()).Elimina_Cliente(_IdCliente);
                    if (suscrito.equals("si")) {
                        if (!id_admin.equals("0")) {
                            if (!id_admin.equals("null")) {
                                new sincronizar().execute();
                            }
                        }
                    }
                    // Starts MainActivity without finishing this screen, so it stays in the back
                    // stack.
                    startInicio();
                }
            });
            dialogo.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo, int id) {
                }
            });
            dialogo.show();
        }catch (Error e){}
    }


    /**
     * Inserts the row, syncs when the subscription checks pass, remembers this client in
     * preferences, and opens loan creation for it.
     */
    private void Guardar_Cliente(String id, String nombres, String telefono, String correo, String direccion) {
        //id, nombre, telefono, correo, direccion
        new DBHelper(getApplicationContext()).Insertar_Cliente(id, nombres, telefono, correo, direccion, "no");

        if (suscrito.equals("si")) {
            if (!id_admin.equals("0")) {
                if (!id_admin.equals("null")) {
                    new sincronizar().execute();
                }
            }
        }

        // Stores the name and id of the client just saved. apply writes asynchronously, unlike the
        // commit used in startActividadPrestamos.
        SharedPreferences preferences = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("nombre_cliente", _TxtNombreCliente.getText().toString());
        editor.putString("id_cliente", _TxtId.getText().toString());
        editor.apply();

        // startActivity returns at once and the next screen appears later, so the toast is still
        // shown.
        startListaCrearPago();
        Toast.makeText(actividad_clientes.this, "Se ha guardado con exito", Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes the id and name as currently typed in the form, not values read back from the
     * database.
     */
    public void startListaCrearPago() {
        Bundle objetos = new Bundle();
        objetos.putString("id", _TxtId.getText().toString());
        objetos.putString("nombre", _TxtNombreCliente.getText().toString());
        Intent intent = new Intent(this, Actividad_Crear_Prestamo.class);
        intent.putExtras(objetos);
        startActivity(intent);
    }

    public void startInicio() {
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Updates the row and syncs, then stays on this screen with no message to the user.
     */
    private void Actualizar_Cliente(String id, String nombres, String telefono, String correo, String direccion) {
        DBHelper dbHelper = new DBHelper(this);
        dbHelper.Actualiza_Cliente(id, nombres, telefono, correo, direccion,  "no");

        if (suscrito.equals("si")) {
            if (!id_admin.equals("0")) {
                if (!id_admin.equals("null")) {
                    new sincronizar().execute();
                }
            }
        }
    }


    /**
     * Resets the form and hides the delete button, then looks up the id in the text field. Only
     * rows whose eliminar column is 'no' count as found.
     */
    private void Buscar_Cliente() {
        _TxtNombreCliente.setText("");
        _TxtTelefono.setText("");
        _TxtEmail.setText("");
        _TxtDireccion.setText("");
        _BtnEliminar.setVisibility(View.INVISIBLE);

        DBHelper dbHelper = new DBHelper(this);
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        String columnasBD = "id_cliente, nombres, telefono, correo, direccion";
        // The loop overwrites the fields on each row, so with several matches the last one wins.
        // For example, names "Luis" and "Ana" come back in descending order as Luis then Ana, and
        // the form ends up showing Ana.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT " + columnasBD + " FROM clientes WHERE id_cliente=? and eliminar='no' order by nombres desc", new String[]{_TxtId.getText().toString()});
        if (cursor.moveToFirst()) {
            do {
                // String.valueOf turns a null column into the text "null", so empty database
                // values show that word in the form.
                _TxtNombreCliente.setText(String.valueOf(cursor.getString(cursor.getColumnIndex("nombres"))));
                _TxtTelefono.setText(String.valueOf(cursor.getString(cursor.getColumnIndex("telefono"))));
                _TxtEmail.setText(String.valueOf(cursor.getString(cursor.getColumnIndex("correo"))));
                _TxtDireccion.setText(String.valueOf(cursor.getString(cursor.getColumnIndex("direccion"))));
                _BtnGuardar.setText("Actualizar");
                Actualizar = true;
                _BtnPagos.setVisibility(View.VISIBLE);
                _BtnEliminar.setVisibility(View.VISIBLE);
            } while (cursor.moveToNext());
        } else {
            // No matching row: the form stays in insert mode and the loans button is hidden.
            Actualizar = false;
            _BtnPagos.setVisibility(View.GONE);
            _BtnGuardar.setVisibility(View.GONE);
            _BtnGuardar.setText("Guardar");
        }
        // Both the cursor and the database are closed before returning.
        cursor.close();
        sqLiteDatabase.close();
    }

    /**
     * Records where the loan list was opened from and the search key, which is the client's name
     * text, not its id. commit writes synchronously, so the values are stored before the next
     * activity starts.
     */
    public void startActividadPrestamos() {
        SharedPreferences preferences = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("origenMenuPrestamo", "Cliente");
        editor.putString("idClienteBus", _TxtNombreCliente.getText().toString());
        editor.commit();
        Intent Listas = new Intent(actividad_clientes.this, Actividad_Lista_Prestamos.class);
        startActivity(Listas);
    }

    /**
     * Runs on a background thread, so the database read and the pauses between uploads do not
     * block the UI.
     */
    private class sincronizar extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                DBHelper dbHelper = new DBHelper(actividad_clientes.this);
                SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
                String columnasBD = "id_cliente,nombres,telefono,correo,direccion,eliminar";
                // Selects every client row not yet confirmed by the server, oldest id first, and
                // includes the eliminar column so the server receives each row's eliminar value.
                Cursor cursor = sqLiteDatabase.rawQuery("SELECT " + columnasBD + " FROM clientes WHERE enserver='no' order by id asc", null);

                if (cursor.moveToFirst()) {
                    do {
                        String id_cliente = String.valueOf(cursor.getString(cursor.getColumnIndex("id_cliente")));
                        String nombres = String.valueOf(cursor.getString(cursor.getColumnIndex("nombres")));
                        String telefono = String.valueOf(cursor.getString(cursor.getColumnIndex("telefono")));
                        String correo = String.valueOf(cursor.getString(cursor.getColumnIndex("correo")));
                        String direccion = String.valueOf(cursor.getString(cursor.getColumnIndex("direccion")));
                        String eliminar = String.valueOf(cursor.getString(cursor.getColumnIndex("eliminar")));

                        try {
                            Log.e("Chequeo", "Dato enviado :" + id_cliente);
                            // A new random upload id per row keeps each row's request separate in
                            // the upload service.
                            final String uploadId = UUID.randomUUID().toString();
                            try {
                                // startUpload hands the request to the upload service and returns
                                // without waiting. This loop only queues uploads, and the results
                                // arrive later through the delegate, with up to two retries per
                                // request.
                                new MultipartUploadRequest(actividad_clientes.this, uploadId, "https://www.servidor-pagos.example/pagodiarioapp/guardarcliente.php")
                                        .addParameter("id_admin", id_admin)
                                        .addParameter("id_cliente", id_cliente)
                                        .addParameter("nombres", nombres)
                                        .addParameter("telefono", telefono)
                                        .addParameter("correo", correo)
                                        .addParameter("direccion", direccion)
                                        .addParameter("eliminar", eliminar)
                                        .setUtf8Charset()
                                        .setMaxRetries(2)
                                        .setDelegate(new UploadStatusDelegate() {
                                            @Override
                                            public void onProgress(Context context, UploadInfo uploadInfo) {
                                            }

                                            @Override
                                            public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                                                Log.e("Chequeo", "OnError: " + exception);
                                            }

                                            @Override
                                            public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                                try {
                                                    Log.e("Chequeo", "Entro en respuesta servidor: " + id_cliente);
                                                    JSONObject obj = new JSONObject(serverResponse.getBodyAsString());
                                                    JSONArray jsonArray = obj.getJSONArray("resultado");
                                                    // respuesta keeps only the last array entry's value,
                                                    // so the "Error" log below reflects the final entry.
                                                    // An empty array leaves it "Vacio".
                                                    String respuesta = "Vacio";
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        JSONObject object = jsonArray.getJSONObject(i);
                                                        respuesta = object.getString("respuesta");
                                                        if (respuesta.equals("ok")) {
                                                            String id_sebe_respaldado = object.getString("id_cliente");
                                                            DBHelper dbHelper = new DBHelper(actividad_clientes.this);
                                                            dbHelper.ActualizaClienteServerStatus(id_sebe_respaldado);
                                                            Log.e("Chequeo", "Dato enviado con exito:" + id_sebe_respaldado);
                                                        }
                                                    }
                                                    if (respuesta.equals("Error")) {
                                                        Log.e("Chequeo", "No se envio:");

                                                    }
                                                }catch(Exception e){
                                                    Log.e("Chequeo", "Error: "+e.toString());
                                                }
                                            }
                                            @Override
                                            public void onCancelled(Context context, UploadInfo uploadInfo) {
                                            }
                                        }).startUpload();
                            }catch (Exception e){
                                Log.e("Chequeo", "Error Exc:  " + e.toString());
                            }
                        } catch (Exception e) {
                            Log.e("Chequeo", "Error Exc:  " + e.toString());
                        }
                        // Waits five seconds after queuing each row, so a run is spaced out: three
                        // pending rows take about fifteen seconds.
                        try{
                            Log.e("Chequeo", "Pausa ");
                            Thread.sleep(5000);
                        } catch (Exception e) {}
                    }
                    while (cursor.moveToNext());
                }
                else {
                    Log.e("Chequeo", "No hay informacion para enviar todo esta respaldado");
                }
                cursor.close();
                sqLiteDatabase.close();
            }catch(Error e){Log.e("Chequeo", "No hay red:" + e.toString());
                return "No se puede recuperar la página web. La URL puede no ser válida..";
            }
            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }
}
