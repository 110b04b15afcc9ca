/*
 * Records a payment against one loan of one client and rewrites that loan's instalment and loan
 * rows through DBHelper. onCreate reads the account preferences, binds the views and fills the
 * loan and client header from the intent extras. It then calls Buscar, which loads the loan row
 * and the summed payments into shared fields such as deudaActual, cuotafija, siguientecuota,
 * pagoParcial and abonoexcedente. The Accept button derives the payment mode from the typed
 * amount, validates it and asks for confirmation. GuardarAbono then dispatches to AbonoCuotaTotal,
 * AbonaCuota or AbonaOtroMonto, which write instalment rows and update the loan. Every save path
 * reads the fields Buscar set instead of re-reading the loan, so Buscar must have run first.
 */
package com.sytatec.pagodiario;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActividadPagos extends AppCompatActivity {

    //Conexion
    private String suscrito = "no";
    /**
     * Read from preferences in onCreate, like suscrito, id_equipo and empresa; defaults apply when
     * a key is missing.
     */
    private String id_admin = "0";
    private String id_equipo = "";
    private String empresa = "";
    //Datos DB
    private String porcentajeprestamo ="0";
    //Radio Buttons
    private String RButtonSeleccionado = "_RbSaldo";
    /**
     * Grows by "|n|" for each instalment row written, so paying instalments 3 and 4 gives
     * "|3||4|". It is sent to the ticket screen and is not cleared anywhere in this class.
     */
    private String cuotasQuePago = "";
    //Datos Variables
    private String cuotafija;
    /**
     * Interest part of one instalment, read by Buscar from montoporcentajecuota. AbonaOtroMonto
     * sets it to 0 when a partial amount is smaller than the interest, and the value stays 0 for
     * the rest of that call.
     */
    private double interesCuota;
    private String  siguientecuota;
    private String  numerocuotas;
    /**
     * Pending instalment count as text, decremented by the save paths when they compute the new
     * value stored on the loan.
     */
    private String  pendientecuotaDB;
    private String  frecuencia;
    private String  estadoPrestamo;
    /**
     * Next due date as stored on the loan. The partial branch of AbonaCuota writes it back
     * unchanged.
     */
    private String  fechaProximaDB;
    /**
     * Loan total minus all summed payments. Buscar sets it, the Accept handler passes it as the
     * deuda argument, and the save methods recompute it after writing.
     */
    private double  deudaActual = 0D;
    private double  abonosParcialDB = 0D;
    /**
     * Amount still missing on the instalment stored as 'Parcial'. Buscar resets it to 0 and
     * reloads it only from partial rows, so it is 0 whenever pagoParcial is false.
     */
    private double  abonoexcedente = 0D;
    private Double  abonos = 0D;
    private Double  prestamoTotal = 0D;
    private Double  capital = 0D;
    /**
     * Full fixed instalment value. Unlike cuotafija, Buscar never reduces it by partial payments.
     */
    private Double  valorRealCuotaFija;
    /**
     * True when Buscar found at least one pagos row in state 'Parcial' for this loan. It decides
     * which branch AbonaCuota and AbonaOtroMonto take.
     */
    private Boolean pagoParcial = false;
    private double  capitalCuota;
    /**
     * Number of the last instalment row written. VerTicket sends it as _TxtNumeroCuota.
     */
    private String  ultimaCuotaPaga = "1";
    private String  tipoPrestamo = "";

    private TextView _TxtCuotaAPagar, _TxtCuotaPendiente,_TxtNumPrestamoP,_TxtFechaPagoCuota,_TxtIdCliente,_TxtClientePagos,_TxtCuotaOp,_TxtCuotaTotal,_TxtMontoAbonar ;
    private TextView _TxtEstado, _TxtTipoPago,_TxtCapitalInfo2,_TxtCuotaInfo2,_TxtPorcentajeInfo2,_TxtInteresCuotaInfo2,
            _TxtGarantiaPago;

    private RadioButton _RbSaldo, _RbCuotaTotal,_RbOtroMonto;
    private Button _BtnAceptar, _BtnVerPagos, _BtnEliminarPrestamo;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_pagos);

        SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        suscrito = prefs.getString("suscrito", "no");
        id_admin = prefs.getString("id_admin", "0");
        id_equipo = prefs.getString("id_equipo", "");
        empresa = prefs.getString("empresa", "");

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = findViewById(R.id.adView11);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Must run before the listeners below and before Buscar, because both use the view fields
        // it assigns.
        vistas();
        _BtnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is chosen by comparing text, not numbers, so "100" typed against
                // "100.00" shown counts as another amount. When the total and the saldo show the
                // same text, the second test runs last and leaves "_RbSaldo".
                if(_TxtMontoAbonar.getText().toString().equals(_TxtCuotaTotal.getText().toString())){
                    _RbCuotaTotal.setChecked(true);RButtonSeleccionado = "_RbCuotaTotal";
                }

                if(_TxtMontoAbonar.getText().toString().equals(_TxtCuotaOp.getText().toString())){
                    _RbSaldo.setChecked(true);RButtonSeleccionado = "_RbSaldo";
                }

                // The three tests together cover every case, so RButtonSeleccionado is always set
                // again here before validation.
                if(!_TxtMontoAbonar.getText().toString().equals(_TxtCuotaTotal.getText().toString()) && !_TxtMontoAbonar.getText().toString().equals((_TxtCuotaOp.getText().toString())) ){
                    _RbOtroMonto.setChecked(true);RButtonSeleccionado = "_RbOtroMonto";
                }

                // Checks run in order and stop at the first failure: date, empty amount (or a lone
                // decimal point), amount
                // below 0.01, amount above the current debt, and finally a loan state other than
                // "Activo".
                if(_TxtFechaPagoCuota.getText().toString().isEmpty()){_TxtFechaPagoCuota.setError("Escoja la fecha de pago"); }

                else if(_TxtMontoAbonar.getText().toString().replace(".", "").isEmpty()){ _TxtMontoAbonar.setError("Monto del abono");}

                else if(Double.parseDouble(_TxtMontoAbonar.getText().toString()) < 0.01){ _TxtMontoAbonar.setError("Monto debe ser mayor a 0.01");}

                else if( Double.parseDouble(_TxtMontoAbonar.getText().toString()) > Double.parseDouble(_TxtCuotaTotal.getText().toString())){
                    // Only an amount above the total debt shown is refused. Any amount up to the
                    // whole debt, including one larger than a single instalment, goes on to the
                    // confirmation dialog.
                    _TxtMontoAbonar.setError("Monto mayor al prestamo");
                }

                else if( estadoPrestamo.equals("Activo")){

                AlertDialog.Builder alertbox = new AlertDialog.Builder(ActividadPagos.this);
                alertbox.setTitle("Importante");
                alertbox.setMessage("¿Confirme el pago?");
                alertbox.setCancelable(false);
                alertbox.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // deudaActual is the value from the most recent Buscar, passed as text and
                        // parsed again by the save methods.
                        GuardarAbono(_TxtNumPrestamoP.getText().toString(),_TxtIdCliente.getText().toString(),_TxtFechaPagoCuota.getText().toString(),
                                _TxtMontoAbonar.getText().toString(),String.valueOf(deudaActual));
                    }
                });
                alertbox.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
                // Reached only when every input check passed but the loan state read by Buscar is
                // not "Activo".
                alertbox.show();}else{ Toast.makeText(ActividadPagos.this, "Esta prestamo ya esta pagado por completo",
                Toast.LENGTH_SHORT).show();}
            }
        });

        // The header views are filled before Buscar because Buscar reads the loan and client ids
        // back from _TxtNumPrestamoP and _TxtIdCliente. The catch swallows a NullPointerException
        // thrown anywhere in this block, including inside Buscar.
        try {
            Bundle parametros = this.getIntent().getExtras();
            if (parametros != null) {
                String _TxtNumPrestamo = parametros.getString("_TxtNumPrestamo");
                String _TxtNombrePrest = parametros.getString("_TxtNombrePrest");
                String _TxtDeuda = parametros.getString("_TxtDeuda");
                String _TxtDniPrestamo = parametros.getString("_TxtDniPrestamo");
                String _Txt_Tipo_PrestamoP = parametros.getString("_Txt_Tipo_PrestamoP");

                _TxtNumPrestamoP.setText(_TxtNumPrestamo);
                _TxtIdCliente.setText(_TxtDniPrestamo);
                _TxtClientePagos.setText(_TxtNombrePrest);
                // Temporary value; Buscar overwrites it with the debt it computes from the
                // database.
                _TxtCuotaTotal.setText(_TxtDeuda);
                _TxtTipoPago.setText(_Txt_Tipo_PrestamoP);
                tipoPrestamo = _Txt_Tipo_PrestamoP;
                Buscar();
            }
        }catch (NullPointerException npe){
        }

        _TxtFechaPagoCuota.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before the date dialog opens; the picker starts on
                // today's date.
                InputMethodManager imm = (InputMethodManager) getSystemService(ActividadPagos.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(ActividadPagos.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                String diaFormateado = (dayOfMonth < 10)? "0" + String.valueOf(dayOfMonth):String.valueOf(dayOfMonth);
                                // monthOfYear is zero-based, hence the +1. Day 5 with monthOfYear
                                // 2 becomes "05" and "03", so the text reads 05/03/ followed by
                                // the year. agregarCeros then finds nothing left to pad.
                                String mesFormateado = (monthOfYear+1 < 10) ? "0" + String.valueOf(monthOfYear +1):String.valueOf(monthOfYear+1);

                                _TxtFechaPagoCuota.setText( agregarCeros(diaFormateado,2) + "/" + agregarCeros(mesFormateado,2) + "/" + year);
                            }
                        }, year, month, day);
                datePickerDialog.show();


            }});

        _BtnVerPagos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {VerPagosAnteriores();
            }});

        // Deletion asks for confirmation first and runs only when the stored suscrito flag is
        // "si"; otherwise a toast explains that the option needs a subscription.
        _BtnEliminarPrestamo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertbox = new AlertDialog.Builder(ActividadPagos.this);
                alertbox.setTitle("Importante");
                alertbox.setMessage("¿Esta seguro de Eliminar Prestamo? ");
                alertbox.setCancelable(false);
                alertbox.setPositiveButton("Si eliminar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        if(suscrito.equals("si")){
                            EliminarPrestamo(_TxtNumPrestamoP.getText().toString(),_TxtIdCliente.getText().toString());
                        }else{
                            Toast.makeText(ActividadPagos.this, "Esta opcion es solo para clientes Premium, Suscribete!",
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                alertbox.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {}});
                alertbox.show();


            }});

        // Keeps the radio buttons in step with the amount as the user types. The Accept handler
        // recomputes RButtonSeleccionado from the same comparisons before saving, so the key set
        // here is replaced at that point.
        _TxtMontoAbonar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable s) {
                if(_TxtMontoAbonar.getText().toString().equals(_TxtCuotaOp.getText().toString())){
                    _RbSaldo.setChecked(true);RButtonSeleccionado = "_RbOtroMonto";
                }

                if(_TxtMontoAbonar.getText().toString().equals(_TxtCuotaTotal.getText().toString())){
                    _RbCuotaTotal.setChecked(true);RButtonSeleccionado = "_RbSaldo";
                }

                if(!_TxtMontoAbonar.getText().toString().equals(_TxtCuotaTotal.getText().toString()) && !_TxtMontoAbonar.getText().toString().equals((_TxtCuotaOp.getText().toString())) ){
                    _RbOtroMonto.setChecked(true);RButtonSeleccionado = "_RbOtroMonto";
                }
                 }
        });
        }

    /**
     * Deletes the loan through DBHelper, then returns to MainActivity. FLAG_ACTIVITY_CLEAR_TOP
     * removes the activities above it from the back stack, and finish closes this screen.
     */
    private void EliminarPrestamo(String id_prestamo, String id_cliente) {

        DBHelper admin = new DBHelper(getApplicationContext());
        SQLiteDatabase db = new DBHelper(ActividadPagos.this).getReadableDatabase();
        admin.Elimina_Prestamo_Individual(id_prestamo,id_cliente);

        Toast.makeText(ActividadPagos.this, "Prestamo Eliminado con Exito", Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Left-pads with zeros up to the wanted length. "7" with 2 gives "07"; "123" with 2 is
     * returned unchanged because no padding is needed.
     */
    private static String agregarCeros(String dato, int cantidadDeCaracteresQueDeseamos) {
        int cantidadDeCerosAAgregar = cantidadDeCaracteresQueDeseamos - dato.length();
        if (cantidadDeCerosAAgregar >= 1) {
            String ceros = "";
            for (int i = 0; i < cantidadDeCerosAAgregar; i++) ceros += "0";
            dato = ceros + dato;
        }
        return dato;
    }

    /**
     * Each field bound here is dereferenced by the listeners and by Buscar, so they are null until
     * this runs.
     */
    public void vistas() {
        _TxtFechaPagoCuota = (TextView) findViewById(R.id._TxtFechaPagoCuota);
        _TxtIdCliente = (TextView) findViewById(R.id._TxtIdCliente);
        _TxtClientePagos = (TextView) findViewById(R.id._TxtClientePagos);
        _TxtCuotaOp = (TextView) findViewById(R.id._TxtCuotaOp);
        _TxtCuotaTotal = (TextView) findViewById(R.id._TxtCuotaTotal);
        _TxtMontoAbonar = (TextView) findViewById(R.id._TxtMontoAbonar);
        _TxtNumPrestamoP = (TextView) findViewById(R.id._TxtNumPrestamoPp);
        _RbSaldo = (RadioButton) findViewById(R.id._RbSaldo);
        _RbCuotaTotal= (RadioButton) findViewById(R.id._RbCuotaTotal);
        _RbOtroMonto = (RadioButton) findViewById(R.id._RbOtroMonto);
        _BtnAceptar = (Button) findViewById(R.id._BtnAceptar);
        _TxtCuotaAPagar = (TextView) findViewById(R.id._TxtCuotaAPagar);
        _TxtCuotaPendiente = (TextView) findViewById(R.id._TxtCuotaPendiente);
        _TxtEstado = (TextView) findViewById(R.id._TxtEstado);
        _BtnVerPagos= (Button)findViewById(R.id._BtnVerPagos);
        _TxtTipoPago = (TextView) findViewById(R.id._TxtTipoPago);
        _TxtCapitalInfo2 = (TextView) findViewById(R.id._TxtCapitalInfo2);
        _TxtCuotaInfo2 = (TextView) findViewById(R.id._TxtCuotaInfo2);
        _TxtPorcentajeInfo2 = (TextView) findViewById(R.id._TxtPorcentajeInfo2);
        _TxtInteresCuotaInfo2 = (TextView) findViewById(R.id._TxtInteresCuotaInfo2);
        _TxtGarantiaPago= (TextView) findViewById(R.id._TxtGarantiaPago);
        _BtnEliminarPrestamo = (Button) findViewById(R.id._BtnEliminarPrestamo);
    }

    /**
     * Takes a RadioButton view. For the total and saldo choices it copies the matching amount into
     * _TxtMontoAbonar, and that setText also fires the TextWatcher. The other-amount choice leaves
     * the text for the user to type.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch(view.getId()) {
            case R.id._RbCuotaTotal:
                if (checked){ RButtonSeleccionado = "_RbCuotaTotal";
                    _TxtMontoAbonar.setText(_TxtCuotaTotal.getText().toString());
                }
                break;
            case R.id._RbOtroMonto:
                if (checked){RButtonSeleccionado = "_RbOtroMonto";}
                    break;
            case R.id._RbSaldo:
                if (checked){ RButtonSeleccionado = "_RbSaldo";
                    _TxtMontoAbonar.setText(_TxtCuotaOp.getText().toString());
                }
                break;
        }
    }

    /**
     * Rebuilds the screen and shared fields from the prestamos row and the pagos table. abonos and
     * abonoexcedente start at 0 so that values from an earlier call do not carry over.
     */
    private void Buscar() {
        abonos = 0D; abonoexcedente = 0D;
        DBHelper admin = new DBHelper(this);
        SQLiteDatabase db = admin.getReadableDatabase();
        // Rows come newest fechaprestamo first. If several rows match, each pass overwrites the
        // fields, so the values of the last row read remain.
        Cursor fila = db.rawQuery("SELECT id_prestamo,id_cliente,fechaprestamo,frecuencia,numerocuotas,porcentajeprestamo,capital,siguientecuota,pendientecuota,montoporcentajecuota,totalintereses,cuotafija,fechaproxima,fechaultima,tipoprestamo,totalcapiinteres,estado,garantia FROM prestamos WHERE id_prestamo=? AND id_cliente=? order by fechaprestamo desc", new String[]{_TxtNumPrestamoP.getText().toString(), _TxtIdCliente.getText().toString()});

        if (fila.moveToFirst()) {

            do {
                // SUM with GROUP BY returns no row when the loan has no payments, and that case
                // falls to abonos 0.
                Cursor fila2 = db.rawQuery("SELECT sum(abono) As abonos FROM pagos WHERE id_prestamo=? AND id_cliente=? GROUP BY id_prestamo", new String[]{_TxtNumPrestamoP.getText().toString(), _TxtIdCliente.getText().toString()});
                if (fila2.moveToFirst()) {
                    abonos = Double.valueOf(fila2.getString(fila2.getColumnIndex("abonos")));
                } else {
                    abonos = 0D;
                }
                fila2.close();

                capital = Double.valueOf(fila.getString(fila.getColumnIndex("capital")));
                porcentajeprestamo = String.valueOf(fila.getString(fila.getColumnIndex("porcentajeprestamo")));
                String garantia = String.valueOf(fila.getString(fila.getColumnIndex("garantia")));
                interesCuota = Double.valueOf(fila.getString(fila.getColumnIndex("montoporcentajecuota")));
                String estado = String.valueOf(fila.getString(fila.getColumnIndex("estado")));
                siguientecuota = String.valueOf(fila.getString(fila.getColumnIndex("siguientecuota")));
                numerocuotas = String.valueOf(fila.getString(fila.getColumnIndex("numerocuotas")));
                cuotafija = String.valueOf(fila.getString(fila.getColumnIndex("cuotafija")));
                valorRealCuotaFija = Double.parseDouble(cuotafija);
                pendientecuotaDB = String.valueOf(fila.getString(fila.getColumnIndex("pendientecuota")));
                String totalintereses = String.valueOf(fila.getString(fila.getColumnIndex("totalintereses")));
                frecuencia = String.valueOf(fila.getString(fila.getColumnIndex("frecuencia")));
                estadoPrestamo = String.valueOf(fila.getString(fila.getColumnIndex("estado")));
                fechaProximaDB = String.valueOf(fila.getString(fila.getColumnIndex("fechaproxima")));

                // For example, capital 1000 with totalintereses 200 and abonos 300 gives
                // prestamoTotal 1200 and deudaActual 900.
                prestamoTotal = capital + Double.parseDouble(totalintereses);
                deudaActual = prestamoTotal - abonos;

                // String.format uses the default locale, so a comma decimal separator such as
                // "1000,00" is turned into "1000.00". The other parsers here expect the dot form.
                _TxtCapitalInfo2.setText(String.format("%.2f", capital).replace(",","."));
                _TxtCuotaInfo2.setText(cuotafija);
                _TxtPorcentajeInfo2.setText(porcentajeprestamo);
                _TxtInteresCuotaInfo2.setText(String.format("%.2f", interesCuota).replace(",","."));
                _TxtGarantiaPago.setText(""+ garantia);

                // Clamps the next instalment to the last one, so 13 with 12 instalments shows 12.
                if (Integer.valueOf(siguientecuota) >= Integer.valueOf(numerocuotas)) {
                    siguientecuota = numerocuotas;
                }

                // For each partial row, cuotafija is lowered by that row's abono and the last
                // row's abono and abonoexcedente remain. With an instalment of 100 and a partial
                // abono of 40, cuotafija becomes "60.00".
                Cursor fila3 = db.rawQuery("SELECT fechapago,abono,abonoexcedente,deuda,numerocuota FROM pagos WHERE id_prestamo=? AND id_cliente=? AND estado='Parcial'", new String[]{_TxtNumPrestamoP.getText().toString(), _TxtIdCliente.getText().toString()});
                if (fila3.moveToFirst()) {
                    do {
                        pagoParcial = true;
                        abonosParcialDB = Double.valueOf(fila3.getString(fila3.getColumnIndex("abono")));
                        abonoexcedente = Double.valueOf(fila3.getString(fila3.getColumnIndex("abonoexcedente")));
                        cuotafija = String.format("%.2f", (Double.parseDouble(cuotafija) - abonosParcialDB)).replace(",", ".");

                    } while (fila3.moveToNext());
                } else {
                    pagoParcial = false;

                }
                fila3.close();

                // The total shows the whole debt, while the saldo and the default amount show the
                // remaining instalment, matching the default "_RbSaldo" mode.
                _TxtCuotaTotal.setText(String.format("%.2f", deudaActual).replace(",","."));
                _TxtCuotaOp.setText(cuotafija);
                _TxtMontoAbonar.setText(cuotafija);
                _TxtCuotaPendiente.setText(pendientecuotaDB);
                _TxtCuotaAPagar.setText(siguientecuota);
                _TxtEstado.setText(estado);

                // Marks the loan Pagado once payments reach the total. estadoPrestamo and
                // _TxtEstado keep the state read before this update.
                if(prestamoTotal <= abonos){
                    new DBHelper(getApplicationContext()).ActualizaEstadoPrestamo(_TxtNumPrestamoP.getText().toString(),_TxtIdCliente.getText().toString(),"Pagado","no");
                }

            } while (fila.moveToNext());
        }
        fila.close();
        db.close();
    }

    /**
     * Dispatches on the mode key to one of the three save methods, then shows the ticket.
     */
    private void GuardarAbono(String id_prestamo, String id_cliente, String fechapago,String abonar, String deuda) {

        switch (RButtonSeleccionado){
            case "_RbCuotaTotal":   AbonoCuotaTotal(id_prestamo,id_cliente,fechapago);
                break;
            case "_RbSaldo":AbonaCuota(id_prestamo,id_cliente,fechapago,abonar,deuda);
                break;
            case "_RbOtroMonto": AbonaOtroMonto(id_prestamo,id_cliente,fechapago,abonar,deuda);
                break;
        }

        if(suscrito.equals("si") && !id_admin.equals("0") && !id_admin.equals("null")){
        }

        // VerTicket starts the ticket screen and calls finish(). finish() does not end this
        // method, so Buscar and the toast still run afterwards.
        VerTicket();


        Buscar();
        Toast.makeText(this, "Se ha guardado con exito",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns null for null input. Parsing with a ParsePosition also yields null, not an
     * exception, when the text does not match aFormat.
     */
    private Date stringToDate(String aFechaStr, String aFormat) {
        if (aFechaStr == null) {
            return null;
        }
        ParsePosition pos = new ParsePosition(0);

        SimpleDateFormat simpledateformat = new SimpleDateFormat(aFormat);
        return simpledateformat.parse(aFechaStr, pos);
    }

    /**
     * Formats with the device locale's short date style, so the output order differs from the
     * dd/MM/yyyy text the date picker writes.
     */
    public static String formatearCalendar(Calendar criterio) {
        DateFormat fecha = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        return fecha.format(criterio.getTime());
    }

    /**
     * Marks every instalment from siguientecuota through numerocuotas, both inclusive, as 'Pagada'
     * with the full instalment value, then closes the loan. For example, siguientecuota 3 and
     * numerocuotas 5 store instalments 3, 4 and 5.
     */
    private void AbonoCuotaTotal(String id_prestamo, String id_cliente, String fechapago) {
        // Restores the full instalment because Buscar may have lowered cuotafija by a partial
        // payment. Every row this loop writes, including one that was partial, is stored with the
        // full value.
        abonos=0D;
        cuotafija = String.valueOf(valorRealCuotaFija);

        DBHelper admin = new DBHelper(getApplicationContext());
        SQLiteDatabase db = new DBHelper(this).getReadableDatabase();

        //Hasta la primera cuota pendiente
        int aPagar = Integer.valueOf(siguientecuota);
        //Ahora hasta el final de cuotas
        int hasta = Integer.valueOf(numerocuotas);

        while(aPagar <= hasta) {

            // Payments are summed again on each pass. Each row stores the debt at that moment
            // minus one full instalment, floored at 0: total 1200, abonos 900 and cuota 100 give
            // 800.
            Cursor fila4 = db.rawQuery("SELECT SUM(abono) As abonos FROM pagos WHERE id_prestamo=? AND id_cliente=? GROUP BY id_prestamo", new String[]{_TxtNumPrestamoP.getText().toString(), _TxtIdCliente.getText().toString()});
            if (fila4.moveToFirst()) {
                do {
                    abonos = Double.valueOf(fila4.getString(fila4.getColumnIndex("abonos")));
                } while (fila4.moveToNext());
            } else {
                abonos = 0D;
            }
            fila4.close();

            deudaActual = prestamoTotal - abonos;
            Double deudaFin = deudaActual - Double.parseDouble(cuotafija);
            if(deudaFin<0){deudaFin = 0D;}

            ultimaCuotaPaga = String.valueOf(aPagar);
            // For example, an instalment of 100 with interest 20 stores 80 as capital.
            capitalCuota = Double.valueOf(cuotafija) - interesCuota;

            admin.ActualizarCuotaPrestamo(id_prestamo,id_cliente,fechapago, cuotafija,"0",
                    String.format("%.2f", deudaFin).replace(",","."), String.format("%.2f", capitalCuota).replace(",","."),String.format("%.2f", interesCuota).replace(",","."),
                    String.valueOf(aPagar),"Pagada","Capital+Interes","no");

            cuotasQuePago += "|" + ultimaCuotaPaga + "|";

            deudaActual = 0D;
            abonos = 0D;

            aPagar = aPagar + 1;
        }

        // The date stored on the last instalment's row becomes the loan's date. It stays empty if
        // no such row is found.
        Cursor fila5 = db.rawQuery("SELECT fechapago FROM pagos WHERE id_prestamo=? AND id_cliente=? AND numerocuota=?", new String[]{_TxtNumPrestamoP.getText().toString(), _TxtIdCliente.getText().toString(), numerocuotas});
        String ultimaFecha = "";
        if (fila5.moveToFirst()) {
            do {
                ultimaFecha = fila5.getString(fila5.getColumnIndex("fechapago"));
            } while (fila5.moveToNext());
        }
        fila5.close();
        db.close();


        // Closes the loan: next instalment set to the last one, "0" pending and "0" debt, then
        // state Pagado.
        admin.ActualizaPrestamo(id_prestamo,id_cliente,numerocuotas,"0",ultimaFecha,"0","no");
        admin.ActualizaEstadoPrestamo(_TxtNumPrestamoP.getText().toString(),_TxtIdCliente.getText().toString(),"Pagado","no");
    }

    /**
     * Pays the single amount shown as saldo for the current instalment, or completes the
     * instalment that is partly paid.
     */
    private void AbonaCuota(String id_prestamo,String id_cliente, String fechapago, String abonar, String deuda) {
        DBHelper admin = new DBHelper(getApplicationContext());

        Integer aux_siguiente = 1;
        Integer aux_pendiente = 0;

            // Precomputes next and pending for the non-partial branch. Instalment 4 of 12 with 9
            // pending gives 5 and 8. At or past the last instalment, next stays at numerocuotas
            // and pending at 0.
            if (Integer.parseInt(numerocuotas) <= Integer.parseInt(siguientecuota)) {
                aux_siguiente = Integer.parseInt(numerocuotas);
            } else if(pagoParcial == false){
                aux_siguiente = Integer.parseInt(siguientecuota) + 1;
                aux_pendiente = Integer.valueOf(pendientecuotaDB) - 1;
        }

        // For example, deuda 900 minus abonar 100 gives 800.
        Double deudaFin = Double.parseDouble(deuda) - Double.parseDouble(abonar);

        // Completes the partial instalment by rewriting its row as 'Pagada' with the full
        // instalment value and no excess.
        if(pagoParcial == true){
            capitalCuota = valorRealCuotaFija - interesCuota;
            ultimaCuotaPaga = siguientecuota;

            admin.ActualizarCuotaPrestamo(id_prestamo,id_cliente,fechapago, String.valueOf(valorRealCuotaFija),"0",String.format("%.2f", deudaFin).replace(",","."),String.format("%.2f", capitalCuota).replace(",","."),String.format("%.2f", interesCuota).replace(",","."),
                    siguientecuota,"Pagada","Capital+Interes","no");

            cuotasQuePago += "|" + ultimaCuotaPaga + "|";

            // Clamped with min and max, so instalment 12 of 12 stays 12 and a pending count of 0
            // does not go negative.
            Integer aux_siguiente2 = Math.min(Integer.parseInt(siguientecuota) + 1, Integer.parseInt(numerocuotas));
            Integer aux_pendiente2 = Math.max(Integer.valueOf(pendientecuotaDB) - 1, 0);

            SQLiteDatabase db = new DBHelper(this).getReadableDatabase();
            Cursor fila4 = db.rawQuery("SELECT SUM(abono) As abonos FROM pagos WHERE id_prestamo=? AND id_cliente=? GROUP BY id_prestamo", new String[]{_TxtNumPrestamoP.getText().toString(), _TxtIdCliente.getText().toString()});

            if (fila4.moveToFirst()) {
                do {
                    abonos = Double.valueOf(fila4.getString(fila4.getColumnIndex("abonos")));
                } while (fila4.moveToNext());
            } else {
                abonos = 0D;
            }
            fila4.close();
            db.close();
            deudaActual = prestamoTotal - abonos;

            if(prestamoTotal <= abonos){
                admin.ActualizaEstadoPrestamo(_TxtNumPrestamoP.getText().toString(),_TxtIdCliente.getText().toString(),"Pagado","no");
            }

            // The next due date is written back as stored; this branch does not look up a new one.
            admin.ActualizaPrestamo(id_prestamo,id_cliente,aux_siguiente2.toString(),aux_pendiente2.toString(),fechaProximaDB,(String.format("%.2f", deudaActual).replace(",",".")),"no");

        }else{

        // Same clamp as in Buscar: at or past the last instalment the row is numbered
        // numerocuotas.
        if (Integer.parseInt(numerocuotas) <= Integer.parseInt(siguientecuota)) {
            ultimaCuotaPaga = numerocuotas;
        }else{ultimaCuotaPaga = siguientecuota;
        }

        // Capital is the amount paid minus the instalment's interest.
        capitalCuota = Double.valueOf(abonar) - interesCuota;
        // abonoexcedente is always 0 here because this branch runs only without partial rows.
        admin.ActualizarCuotaPrestamo(id_prestamo,id_cliente,fechapago, abonar,String.valueOf(abonoexcedente), String.format("%.2f", deudaFin).replace(",","."),String.format("%.2f", capitalCuota).replace(",","."),String.format("%.2f", interesCuota).replace(",","."),
                ultimaCuotaPaga,"Pagada","Capital+Interes","no");//Guarda el Pago ==========================================================================

        cuotasQuePago += "|" + ultimaCuotaPaga + "|";

        abonos = 0D;
        SQLiteDatabase db = new DBHelper(this).getReadableDatabase();
        Cursor fila4 = db.rawQuery("SELECT SUM(abono) As abonos FROM pagos WHERE id_prestamo=? AND id_cliente=? GROUP BY id_prestamo", new String[]{_TxtNumPrestamoP.getText().toString(), _TxtIdCliente.getText().toString()});

        if (fila4.moveToFirst()) {
            do {
                abonos = Double.valueOf(fila4.getString(fila4.getColumnIndex("abonos")));
            } while (fila4.moveToNext());
        } else {
            abonos = 0D;
        }
        fila4.close();

        // Floored at 0 so overpayment never stores a negative debt.
        deudaActual = prestamoTotal - abonos;
        if(deudaActual < 0){deudaActual = 0D;}

        if(prestamoTotal <= abonos){
            admin.ActualizaEstadoPrestamo(_TxtNumPrestamoP.getText().toString(),_TxtIdCliente.getText().toString(),"Pagado","no");
        }

        // Looks up the date of the row for the new next instalment; it is empty when that row does
        // not exist yet.
        Cursor fila5 = db.rawQuery("SELECT fechapago FROM pagos WHERE id_prestamo=? AND id_cliente=? AND numerocuota=?", new String[]{_TxtNumPrestamoP.getText().toString(), _TxtIdCliente.getText().toString(), aux_siguiente.toString()});

        String ultimaFecha = "";
        if (fila5.moveToFirst()) {
            do {
                ultimaFecha = fila5.getString(fila5.getColumnIndex("fechapago"));
            } while (fila5.moveToNext());
        }
        fila5.close();
        db.close();

        admin.ActualizaPrestamo(id_prestamo,id_cliente,aux_siguiente.toString(),aux_pendiente.toString(),ultimaFecha,(String.format("%.2f", deudaActual).replace(",",".")),"no");

        }

    }

    /**
     * Spreads an arbitrary amount over instalments: it first settles any partial one, then pays
     * whole instalments, and finally stores any remainder as a new 'Parcial' row.
     */
    private void AbonaOtroMonto(String id_prestamo, String id_cliente, String fechapago, String abonar, String deuda) {

        Integer pendientecuotainte = 0;

        DBHelper admin = new DBHelper(getApplicationContext());
        pendientecuotainte = Integer.valueOf(pendientecuotaDB);

        // When set, the partial row was already updated with the whole amount and the remainder
        // step below writes nothing.
        Boolean AlgoYaGuardado = false;//Si el pago parcial ya es guardado uno por ejemplo es de 800 y la cuota es de 1000



        // On the last instalment the pending count stored is 0.
        if (numerocuotas.equals(siguientecuota)) {pendientecuotainte = 0;}

        Double deudaFin = Double.parseDouble(deuda) - Double.parseDouble(abonar);
        Double AbonaTotal = Double.parseDouble(abonar);
        Integer pagarcuota = Integer.valueOf(siguientecuota);
        Double deudaFinTemp;


        if(pagoParcial == true){//Si Hay alguno parcial=========================================================================================================================//

                // An amount below the remaining excess only tops up the partial row, which stays
                // 'Parcial'. With an instalment of 100, 40 already paid and 25 now: abonarTemp 65,
                // excess 35, and since 25 is below cuotafija 60, nothing else is written.
                if (Double.parseDouble(abonar)<abonoexcedente){

                    Double abonoexceTemp = abonoexcedente - Double.parseDouble(abonar);
                    Double abonarTemp = Double.parseDouble(abonar) + abonosParcialDB;
                    deudaFinTemp = Double.parseDouble(deuda) - Double.parseDouble(abonar);

                    ultimaCuotaPaga = String.valueOf(pagarcuota);
                    pendientecuotainte = Integer.valueOf(pendientecuotaDB);
                    AlgoYaGuardado = true;

                    // When the accumulated amount does not cover the interest, the row stores
                    // interest 0 and the whole amount as capital.
                    if(abonarTemp < interesCuota){
                        interesCuota = 0D;
                        capitalCuota = abonarTemp;
                    }else{ capitalCuota = abonarTemp - interesCuota;
                    }

                    admin.ActualizarCuotaPrestamo(id_prestamo,id_cliente,fechapago, String.format("%.2f", abonarTemp).replace(",","."),String.format("%.2f", abonoexceTemp).replace(",","."),String.format("%.2f", deudaFinTemp).replace(",","."), String.format("%.2f", capitalCuota).replace(",","."),
                            String.format("%.2f", interesCuota).replace(",","."), String.valueOf(pagarcuota),"Parcial","Capital+Interes","no");//Guarda el pago por que es menor que el abono excedente

                    cuotasQuePago += "|" + ultimaCuotaPaga + "|";

                }else {//Si el abono es igual o mayor al abono excedente o sea se terminara pagando la cuota
                    // Example with deuda 900, instalment 100, 40 already paid (excess 60) and 250
                    // paid: the partial row becomes 'Pagada' at 100 with debt 840, and AbonaTotal
                    // becomes 190.
                    AbonaTotal = Double.parseDouble(abonar)-abonoexcedente;// (ejemplo: 100-100)
                    deudaFinTemp = Double.parseDouble(deuda) - abonoexcedente;//(ejemplo: 100-100)
                    capitalCuota = valorRealCuotaFija - interesCuota;
                    ultimaCuotaPaga = String.valueOf(pagarcuota);

                    admin.ActualizarCuotaPrestamo(id_prestamo,id_cliente,fechapago, String.format("%.2f", (valorRealCuotaFija)).replace(",","."),"0",String.format("%.2f", (deudaFinTemp)).replace(",","."), String.format("%.2f", capitalCuota).replace(",","."),
                            String.format("%.2f", interesCuota).replace(",","."),String.valueOf(pagarcuota),"Pagada","Capital+Interes","no");//Guarda el pago terminado

                    cuotasQuePago += "|" + ultimaCuotaPaga + "|";

                    // From here whole instalments are measured against the full value, not the
                    // reduced one Buscar left in cuotafija.
                    cuotafija = String.valueOf(valorRealCuotaFija);

                    pagarcuota = pagarcuota + 1;
                    pendientecuotainte = pendientecuotainte - 1;
                    // The loop below stores each row with the debt left after that instalment.
                    deudaFinTemp = deudaFinTemp - valorRealCuotaFija;
                }

        }else{//=======================================================================================================================//Si no hay pago parcial

        // The debt stored for the first whole instalment. With deuda 900, cuota 100 and 250 paid,
        // it is 800.
        deudaFinTemp = Double.parseDouble(deuda) - Double.parseDouble(cuotafija);
        }

        // The inner test repeats the loop condition, so each pass writes one 'Pagada' row.
        // Continuing the example, rows are stored at 800 and then 700, leaving 50.
        while (AbonaTotal >= Double.parseDouble(cuotafija)) {//====================1100>1000    pagada================================================
            if(AbonaTotal >= Double.parseDouble(cuotafija)){
                ultimaCuotaPaga = String.valueOf(pagarcuota);
                capitalCuota = Double.valueOf(cuotafija) - interesCuota;

                admin.ActualizarCuotaPrestamo(id_prestamo,id_cliente,fechapago, cuotafija,"0", String.format("%.2f", (deudaFinTemp)).replace(",","."), String.format("%.2f", capitalCuota).replace(",","."),
                        String.format("%.2f", interesCuota).replace(",","."), String.valueOf(pagarcuota),"Pagada","Capital+Interes","no");

                cuotasQuePago += "|" + ultimaCuotaPaga + "|";
            }
            AbonaTotal = AbonaTotal - Double.parseDouble(cuotafija);

            pagarcuota = pagarcuota + 1;

            // The debt is lowered only when another whole instalment follows, so after the loop it
            // holds the debt after the last full one.
            if (AbonaTotal >= Double.parseDouble(cuotafija)) {deudaFinTemp = deudaFinTemp - Double.parseDouble(cuotafija);}
            pendientecuotainte = pendientecuotainte - 1;
        }

        // A zero remainder writes nothing, and pagarcuota already points at the next unpaid
        // instalment.
        if (AbonaTotal <Double.parseDouble(cuotafija) && AbonaTotal > 0 ) {//0.23>=1 No pagada, Se crea la cuota parcial y guarda el exceso

            if(AlgoYaGuardado == false){//Si no hay algo guardado anteriormente se guarda nuevo, sino se actualiza
                String estado;
                    // A negative value appears when the debt is smaller than one instalment. Deuda
                    // 30, cuota 100 and 30 paid give -70, stored as 0 with state 'Pagada'.
                    if (deudaFinTemp < 0) {
                        deudaFinTemp = 0D;
                        estado = "Pagada";
                    }else {
                        // Otherwise the row stores the debt after the whole payment and the
                        // missing amount. 900 - 250 gives 650 with excess 100 - 50 = 50; in the
                        // partial example it is 650 with excess 10.
                        deudaFinTemp = deudaFin;
                        abonoexcedente = (Double.parseDouble(cuotafija) - AbonaTotal);
                        estado = "Parcial";
                    }
                ultimaCuotaPaga = String.valueOf(pagarcuota);
                if (AbonaTotal < interesCuota){
                    capitalCuota = AbonaTotal;
                    interesCuota = 0D;
                }else{
                    capitalCuota = AbonaTotal - interesCuota;
                }

                admin.ActualizarCuotaPrestamo(id_prestamo,id_cliente,fechapago, String.format("%.2f", AbonaTotal).replace(",","."), String.format("%.2f", abonoexcedente).replace(",","."), String.format("%.2f", (deudaFinTemp)).replace(",","."), String.format("%.2f", capitalCuota).replace(",","."),
                        String.format("%.2f", (interesCuota)).replace(",","."), String.valueOf(pagarcuota),estado,"Capital+Interes","no");//Guarda el pago

                cuotasQuePago += "|" + ultimaCuotaPaga + "|";

            }

        }

        SQLiteDatabase db = new DBHelper(this).getReadableDatabase();
        // Reads the date of the row numbered pagarcuota, which is the new partial row or the next
        // instalment. It stays empty if none exists.
        Cursor fila5 = db.rawQuery("SELECT fechapago FROM pagos WHERE id_prestamo=? AND id_cliente=? AND numerocuota=?", new String[]{_TxtNumPrestamoP.getText().toString(), _TxtIdCliente.getText().toString(), String.valueOf(pagarcuota)});

        String ultimaFecha = "";
        if (fila5.moveToFirst()) {
            do {
                ultimaFecha = fila5.getString(fila5.getColumnIndex("fechapago"));
            } while (fila5.moveToNext());
        }
        fila5.close();
            abonos = 0D;

        Cursor fila4 = db.rawQuery("SELECT SUM(abono) As abonos FROM pagos WHERE id_prestamo=? AND id_cliente=? GROUP BY id_prestamo", new String[]{_TxtNumPrestamoP.getText().toString(), _TxtIdCliente.getText().toString()});
        if (fila4.moveToFirst()) {
            do {
                abonos = Double.valueOf(fila4.getString(fila4.getColumnIndex("abonos")));

            } while (fila4.moveToNext());
        } else {
            abonos = 0D;
        }
        fila4.close();
        db.close();




        // Recomputed from the pagos table after all rows are written. It becomes the debt stored
        // on the loan and decides the Pagado state.
        deudaActual = prestamoTotal - abonos;

        if(prestamoTotal <= abonos){
            admin.ActualizaEstadoPrestamo(_TxtNumPrestamoP.getText().toString(),_TxtIdCliente.getText().toString(),"Pagado","no");
        }

            admin.ActualizaPrestamo(id_prestamo,id_cliente,String.valueOf(pagarcuota),pendientecuotainte.toString(),ultimaFecha,(String.format("%.2f", deudaActual).replace(",",".")),"no");


    }

    /**
     * Sends the loan, the client, the last instalment, the amount text and cuotasQuePago to the
     * ticket screen. finish() keeps the back button from returning to this payment form.
     */
    private void VerTicket() {

        Bundle b = new Bundle();
        b.putString("_TxtNumPrestamo",_TxtNumPrestamoP.getText().toString());
        b.putString("_TxtNombrePrest", _TxtClientePagos.getText().toString());
        b.putString("_TxtDniPrestamo", _TxtIdCliente.getText().toString());
        b.putString("_TxtNumeroCuota", ultimaCuotaPaga);
        b.putString("_TxtMontoAbonar",_TxtMontoAbonar.getText().toString());
        b.putString("cuotasQuePago",cuotasQuePago);

        Intent i = new Intent(this, Actividad_Ticket_Abono.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtras(b);
        startActivity(i); finish();
    }

    /**
     * Opens the payment list for this loan without finishing, so going back returns to this
     * screen.
     */
    private void VerPagosAnteriores() {

        Bundle b = new Bundle();
        b.putString("_TxtNumPrestamo",_TxtNumPrestamoP.getText().toString());
        b.putString("_TxtNombrePrest", _TxtClientePagos.getText().toString());
        b.putString("_TxtDniPrestamo", _TxtIdCliente.getText().toString());

        Intent i = new Intent(this, Lista_Pagos_Prestamos.class);
        i.putExtras(b);
        startActivity(i);
    }

}
