/*
 * Records payments against one loan. The screen receives the loan number, client name, client id,
 * debt and loan type as intent extras. Buscar then reads the loan row and its Parcial payment rows
 * from the local SQLite database and fills the labels and many shared fields. Saving goes through
 * a confirmation dialog to GuardarAbono, which may first append Pendiente installment rows with
 * sumarUnaCuota and then calls the single-installment, whole-loan or other-amount writer picked by
 * the radio key. Because Buscar sets siguientecuota, numerocuotas, pendientecuotaDB and cuotafija,
 * sumarUnaCuota can move them, and the writers read them, the order of those calls matters; a
 * separate button applies a capital payment, and every save ends on a ticket screen.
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
import android.util.Log;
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

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Fields are rebuilt in onCreate from preferences, intent extras and Buscar; savedInstanceState is
 * only handed to the superclass, so nothing typed on screen is restored by this class itself.
 */
public class ActividadPagoSimple extends AppCompatActivity{
    private TextView _TxtFechaPagoCuota,_TxtIdCliente,_TxtClientePagos,_TxtCuotaOp,_TxtCuotaTotal;
    private TextView _TxtOtroMonto,_TxtMontoAbonar,_TxtNumPrestamoP,_TxtCuotaAPagar,_TxtCuotaPendiente,_TxtEstado,_TxtTipoPago,_TxtCuotaInfo,_TxtCapitalInfo;
    private RadioButton _RbSaldo,_RbCuotaTotal,_RbOtroMonto;
    private Button _BtnAceptar,_BtnVerPagos,_Btn_Abono_Capital, _BtnEliminarPrestamoSimple;
    /**
     * suscrito gates loan deletion. siguientecuota, numerocuotas and pendientecuotaDB are string
     * copies of the loan's siguientecuota, numerocuotas and pendientecuota columns, parsed with
     * Integer.valueOf wherever arithmetic is done. RButtonSeleccionado is the key GuardarAbono
     * switches on.
     */
    private String suscrito="no",id_admin="0",id_equipo="",siguientecuota,numerocuotas,pendientecuotaDB,fechaProximaDB,porcentajeprestamo="0",totalcapiinteres="0",RButtonSeleccionado="_RbSaldo";
    /**
     * ultimaCuotaPaga is the last installment number written, sent to the ticket. cuotasQuePago
     * collects every written number as |n|, so paying installments 6 and 7 gives "|6||7|".
     */
    private String estadoPrestamo,empresa="",frecuencia,cuotasQuePago="",ultimaCuotaPaga,tipoPrestamo="";
    /**
     * pagoParcial is true when Buscar found at least one pagos row with estado Parcial. In that
     * case the writers finish that row before paying new ones, and the single and total options
     * skip adding an installment.
     */
    private Boolean pagoParcial,ultimaCuota;
    /**
     * valorRealCuotaFija keeps the full installment from the loan row. capital and interesCuota
     * come from the capital and montoporcentajecuota columns, and prestamoTotal is capital plus
     * totalintereses.
     */
    private Double valorRealCuotaFija,abonos=0.0,prestamoTotal=0.0,capital=0.0,interesCuota=0.0;
    /**
     * cuotafija starts as the full installment but Buscar lowers it by each partial abono, so it
     * holds what is still owed on the current installment: full 100 with a partial of 40 leaves
     * 60. abonoexcedente holds the partial row's remainder.
     */
    private double deudaActual=0.0,abonosParcialDB=0.0,abonoexcedente=0.0,cuotafija=0.0;
    private TextView _TxtGarantiaSimple;
    /**
     * Used only for the two info labels, whose grouping separators are replaced by dots; those
     * labels are display text and no code here parses them back.
     */
    DecimalFormat formatoNumero = new DecimalFormat("#,###.00");
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_pago_simple);

        // Missing keys fall back to "no", "0" and empty text, so deletion stays blocked until a
        // subscription value "si" has been stored in this preferences file.
        SharedPreferences prefs =  getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        suscrito = prefs.getString("suscrito","no");
        id_admin = prefs.getString("id_admin","0");
        id_equipo = prefs.getString("id_equipo","");
        empresa = prefs.getString("empresa","");

        // Starts the Google Mobile Ads SDK with an empty completion callback; the banner request
        // below does not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = findViewById(R.id.adView11S);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Reset before any listener can fire; Buscar only ever sets ultimaCuota to true, never
        // back to false.
        ultimaCuota=false;
        pagoParcial = false;
        ultimaCuotaPaga="1";
        tipoPrestamo="";

        // Binds every view field. It must run before the listeners and the extras block below,
        // which dereference those fields.
        vistas();

        this._BtnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The radio key is recomputed from the amount text at save time. Text equal to the
                // total label selects the total option, text equal to the installment label
                // selects the single option, and anything else selects other-amount. If both
                // labels hold the same text, the single option wins because its check runs second.
                if(_TxtMontoAbonar.getText().toString().equals(_TxtCuotaTotal.getText().toString())) {_RbCuotaTotal.setChecked(true);RButtonSeleccionado="_RbCuotaTotal";}
                if(_TxtMontoAbonar.getText().toString().equals(_TxtCuotaOp.getText().toString())) {_RbSaldo.setChecked(true);RButtonSeleccionado="_RbSaldo";}
                if(!_TxtMontoAbonar.getText().toString().equals(_TxtCuotaTotal.getText().toString()) && !_TxtMontoAbonar.getText().toString().equals(_TxtCuotaOp.getText().toString())) {_RbOtroMonto.setChecked(true);RButtonSeleccionado="_RbOtroMonto";}
                // Checks run in order and stop at the first failure: date chosen, amount not
                // empty, amount at least 0.01, amount not above the total label. A lone "." counts
                // as empty because dots are removed before the test. The last two checks use
                // Double.parseDouble, which relies on Buscar writing the total with a dot decimal.
                if(_TxtFechaPagoCuota.getText().toString().isEmpty()){
                    _TxtFechaPagoCuota.setError("Escoja la fecha de pago");
                }else if(_TxtMontoAbonar.getText().toString().replace(".", "").isEmpty() ){
                    _TxtMontoAbonar.setError("Monto del abono");
                }else if(Double.parseDouble(_TxtMontoAbonar.getText().toString())<0.01){
                    _TxtMontoAbonar.setError("Monto debe ser mayor a 0.01");
                }else if(Double.parseDouble(_TxtMontoAbonar.getText().toString())>Double.parseDouble(_TxtCuotaTotal.getText().toString())){
                    _TxtMontoAbonar.setError("Monto mayor al prestamo");
                }else {
                    // estadoPrestamo comes from the loan row read in Buscar; only the exact text
                    // "Activo" opens the confirmation, anything else shows the paid notice.
                    if(estadoPrestamo.equals("Activo")) {
                        AlertDialog.Builder alerta = new AlertDialog.Builder(ActividadPagoSimple.this);
                        alerta.setTitle("Importante");
                        alerta.setMessage("¿Guardar este pago? ");
                        alerta.setCancelable(false);
                        alerta.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The field values are read when the user presses Aceptar in the
                                // dialog, not when the dialog was opened.
                                GuardarAbono(_TxtNumPrestamoP.getText().toString(),_TxtIdCliente.getText().toString(),_TxtFechaPagoCuota.getText().toString(),_TxtMontoAbonar.getText().toString(),String.valueOf(deudaActual));
                            }
                        });
                        alerta.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alerta.show();
                    }else{Toast.makeText(ActividadPagoSimple.this,"Esta prestamo ya esta pagado por completo",Toast.LENGTH_SHORT).show();}
                }
            }
        });

        try {
            Bundle extras = getIntent().getExtras();
            // Without extras Buscar never runs, so the labels stay empty and the loan fields keep
            // their initial values.
            if(extras != null){
                String numero = extras.getString("_TxtNumPrestamo");
                String nombreprest = extras.getString("_TxtNombrePrest");
                String deuda=extras.getString("_TxtDeuda");
                String dniPrestamo=extras.getString("_TxtDniPrestamo");
                String tipoPrestamo=extras.getString("_Txt_Tipo_PrestamoP");

                _TxtNumPrestamoP.setText(numero);
                _TxtIdCliente.setText(dniPrestamo);
                _TxtClientePagos.setText(nombreprest);
                _TxtCuotaTotal.setText(deuda);
                _TxtTipoPago.setText(tipoPrestamo);
                // The local tipoPrestamo hides the field of the same name, so it is copied
                // explicitly; Buscar compares the field and needs it set before the call.
                this.tipoPrestamo= tipoPrestamo;
                // Buscar reads the loan number and client id from their text views, so those must
                // be filled first, as they are just above.
                Buscar();
            }
        }catch (NullPointerException e){
        }

        // Deletion asks for confirmation first; the subscription check happens only after the user
        // confirms.
        _BtnEliminarPrestamoSimple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alerta = new AlertDialog.Builder(ActividadPagoSimple.this);
                alerta.setTitle("Importante");
                alerta.setMessage("¿Esta seguro de Eliminar Prestamo? ");
                alerta.setCancelable(false);
                alerta.setPositiveButton("Si eliminar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion runs only when the stored flag is exactly "si"; otherwise a
                        // premium notice is shown and nothing is removed.
                        if(suscrito.equals("si")) {
                            EliminarPrestamo(_TxtNumPrestamoP.getText().toString(),_TxtIdCliente.getText().toString());
                        }else{
                            Toast.makeText(ActividadPagoSimple.this,"Esta opcion es solo para clientes Premium, Suscribete!",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                alerta.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alerta.show();
            }
        });

        this._TxtFechaPagoCuota.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard so it does not cover the picker, which opens on today's
                // date.
                final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int mes = c.get(Calendar.MONTH);
                int dia = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog;
                // se crea el dialogo de calendario
                datePickerDialog = new DatePickerDialog(ActividadPagoSimple.this,
                        new DatePickerDialog.OnDateSetListener() {
                            // DatePicker months are zero-based, hence monthOfYear + 1. Day and
                            // month are padded to two digits to give dd/MM/yyyy: day 5 with month
                            // index 2 becomes 05/03 followed by the year.
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                // aqui es donde se rellenará la fecha
                                String fecha=agregarCeros(String.valueOf(dayOfMonth), 2)+"/"+ agregarCeros(String.valueOf(monthOfYear + 1), 2)+"/"+ String.valueOf(year);
                                _TxtFechaPagoCuota.setText(fecha);

                            }
                        }, year, mes, dia);
                datePickerDialog.show();
            }
        });

        this._BtnVerPagos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VerPagosAnteriores();
            }
        });

        this._TxtMontoAbonar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the checked radio button in step with the typed amount after every edit.
                // The key actually used for saving is recomputed in the Aceptar handler, so these
                // assignments do not decide the branch GuardarAbono takes.
                if(_TxtMontoAbonar.getText().toString().equals(_TxtCuotaOp.getText().toString())) {
                    _RbSaldo.setChecked(true);
                    RButtonSeleccionado="_RbOtroMonto";
                };
                if(_TxtMontoAbonar.getText().toString().equals(_TxtCuotaTotal.getText().toString())) {
                    _RbCuotaTotal.setChecked(true);
                    RButtonSeleccionado="_RbSaldo";
                };
                if(!_TxtMontoAbonar.getText().toString().equals(_TxtCuotaTotal.getText().toString()) && !_TxtMontoAbonar.getText().toString().equals(_TxtCuotaOp.getText().toString())) {
                    _RbOtroMonto.setChecked(true);
                    RButtonSeleccionado="_RbOtroMonto";
                };
            }
        });

        this._Btn_Abono_Capital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same checks as Aceptar, except the upper bound is the capital loaded by Buscar
                // rather than the total label, since this payment only reduces capital.
                if(_TxtFechaPagoCuota.getText().toString().isEmpty()){
                    _TxtFechaPagoCuota.setError("Escoja la fecha de pago");
                }else if(_TxtMontoAbonar.getText().toString().replace(".", "").isEmpty() ){
                    _TxtMontoAbonar.setError("Monto Abono Capital Vacio");
                }else if(Double.parseDouble(_TxtMontoAbonar.getText().toString())<0.01){
                    _TxtMontoAbonar.setError("Monto debe ser mayor a 0.01");
                }else if(Double.parseDouble(_TxtMontoAbonar.getText().toString())>capital){
                    _TxtMontoAbonar.setError("Abono mayor al capital");
                }else {

                    AlertDialog.Builder alerta = new AlertDialog.Builder(ActividadPagoSimple.this);
                    alerta.setTitle("Importante");
                    alerta.setMessage("¿Abonar a Capital, esto sumara el dinero al capital y recalculara los intereses? ");
                    alerta.setCancelable(false);
                    alerta.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // sumarUnaCuota(1) runs first. When no Pendiente row exists, it
                            // inserts one and moves siguientecuota, numerocuotas and
                            // pendientecuotaDB, which AbonoCapital then reads.
                            sumarUnaCuota(1);
                            AbonoCapital();
                        }
                    });
                    alerta.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alerta.show();
                }
            }
        });
    }

    /**
     * Left-pads texto with zeros up to limite characters; text already that long or longer is
     * returned unchanged. ("7", 2) gives "07", ("12", 2) gives "12".
     */
    private static String agregarCeros(String texto, int limite) {
        int tope = 0;
        String nuevo_texto = texto;
        tope = limite - texto.length();
        if (tope >= 1) {
            for (int i = 0; i < tope; i++) {
                nuevo_texto = "0" + nuevo_texto;
            }
        }
        return nuevo_texto;
    }

    /**
     * Looks up each view by id in the layout set in onCreate; findViewById returns null for an id
     * not in that layout, which would fail at that field's first use.
     */
    public void vistas(){
        this._TxtFechaPagoCuota = (TextView) findViewById(R.id._TxtFechaPagoCuotaS);
        this._TxtIdCliente = (TextView) findViewById(R.id._TxtIdClienteS);
        this._TxtClientePagos = (TextView) findViewById(R.id._TxtClientePagosS);
        this._TxtCuotaOp = (TextView) findViewById(R.id._TxtCuotaOpS);
        this._TxtCuotaTotal = (TextView) findViewById(R.id._TxtCuotaTotalS);
        this._TxtOtroMonto = (TextView) findViewById(R.id._TxtOtroMontoS);
        this._TxtMontoAbonar = (TextView) findViewById(R.id._TxtMontoAbonarS);
        this._TxtNumPrestamoP = (TextView) findViewById(R.id._TxtNumPrestamoPpS);
        this._RbSaldo = (RadioButton) findViewById(R.id._RbSaldoS);
        this._RbCuotaTotal = (RadioButton) findViewById(R.id._RbCuotaTotalS);
        this._RbOtroMonto = (RadioButton) findViewById(R.id._RbOtroMontoS);
        this._BtnAceptar = (Button) findViewById(R.id._BtnAceptarS);
        this._TxtCuotaAPagar = (TextView) findViewById(R.id._TxtCuotaAPagarS);
        this._TxtCuotaPendiente = (TextView) findViewById(R.id._TxtCuotaPendienteS);
        this._TxtEstado = (TextView) findViewById(R.id._TxtEstadoS);
        this._BtnVerPagos = (Button) findViewById(R.id._BtnVerPagosS);
        this._TxtTipoPago = (TextView) findViewById(R.id._TxtTipoPagoS);
        this._Btn_Abono_Capital = (Button) findViewById(R.id._Btn_Abono_CapitalS);
        this._TxtCapitalInfo = (TextView) findViewById(R.id._TxtCapitalInfo);
        this._TxtCuotaInfo = (TextView) findViewById(R.id._TxtCuotaInfo);
        this._TxtGarantiaSimple=(TextView) findViewById(R.id._TxtGarantiaSimple);
        this._BtnEliminarPrestamoSimple=(Button) findViewById(R.id._BtnEliminarPrestamoSimple);

    }

    /**
     * Choosing the total or single option copies that label into the amount field, which in turn
     * fires the amount watcher. The other-amount option leaves the field for typing, and an
     * unchecked event changes nothing.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch(view.getId()) {
            case R.id._RbCuotaTotalS:
                if (checked) {
                    RButtonSeleccionado="_RbCuotaTotal";
                    this._TxtMontoAbonar.setText(this._TxtCuotaTotal.getText().toString());
                }
                break;
            case R.id._RbOtroMontoS:
                if (checked)
                    RButtonSeleccionado="_RbOtroMonto";
                break;
            case R.id._RbSaldoS:
                if (checked) {
                    RButtonSeleccionado="_RbSaldo";
                    this._TxtMontoAbonar.setText(this._TxtCuotaOp.getText().toString());
                }
                break;
        }
    }

    private void Buscar(){
        // Cleared first so a loan without Parcial rows does not keep the remainder from a previous
        // load, since Buscar runs again after each save.
        abonoexcedente=0.0;
        DBHelper helper = new DBHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        // Selects the loan by the number and client id held in the text views. Each matched row
        // overwrites the same fields, so with several rows the last one read, the oldest by
        // fechaprestamo, is what remains.
        Cursor cursor = db.rawQuery("SELECT id_prestamo,id_cliente,fechaprestamo,frecuencia,numerocuotas,porcentajeprestamo,capital,siguientecuota,pendientecuota,montoporcentajecuota,totalintereses,cuotafija,fechaproxima,fechaultima,tipoprestamo,totalcapiinteres,estado,garantia FROM prestamos WHERE id_prestamo=? AND id_cliente=? order by fechaprestamo desc", new String[]{this._TxtNumPrestamoP.getText().toString(), this._TxtIdCliente.getText().toString()});
        if (cursor.moveToFirst()) {
            do {
                // Numeric columns are read as text and parsed, so a null or non-numeric value
                // makes Double.valueOf throw.
                capital=Double.valueOf(cursor.getString(cursor.getColumnIndex("capital")));
                // String.valueOf on a null column gives the text "null" rather than failing, which
                // is what would be stored and compared later.
                porcentajeprestamo=String.valueOf(cursor.getString(cursor.getColumnIndex("porcentajeprestamo")));
                interesCuota=Double.valueOf(cursor.getString(cursor.getColumnIndex("montoporcentajecuota")));
                String garantiasimple=String.valueOf(cursor.getString(cursor.getColumnIndex("garantia")));
                String estado=String.valueOf(cursor.getString(cursor.getColumnIndex("estado")));
                siguientecuota=String.valueOf(cursor.getString(cursor.getColumnIndex("siguientecuota")));
                numerocuotas=String.valueOf(cursor.getString(cursor.getColumnIndex("numerocuotas")));
                cuotafija=Double.valueOf(cursor.getString(cursor.getColumnIndex("cuotafija")));
                totalcapiinteres=String.valueOf(cursor.getString(cursor.getColumnIndex("totalcapiinteres")));
                // Saved before the partial loop lowers cuotafija, so the full installment stays
                // available to the writers and to the amount-to-installments division.
                valorRealCuotaFija=cuotafija;
                pendientecuotaDB=String.valueOf(cursor.getString(cursor.getColumnIndex("pendientecuota")));
                String intereses=String.valueOf(cursor.getString(cursor.getColumnIndex("totalintereses")));
                frecuencia=String.valueOf(cursor.getString(cursor.getColumnIndex("frecuencia")));
                estadoPrestamo=String.valueOf(cursor.getString(cursor.getColumnIndex("estado")));
                fechaProximaDB=String.valueOf(cursor.getString(cursor.getColumnIndex("fechaproxima")));
                prestamoTotal=capital+Double.parseDouble(intereses);
                _TxtCapitalInfo.setText(formatoNumero.format(capital).replace(",", "."));
                _TxtCuotaInfo.setText(formatoNumero.format(cuotafija).replace(",", "."));
                _TxtGarantiaSimple.setText(""+garantiasimple);

                //------------------Prestamos parciales---------------------------------
                SQLiteDatabase dbp = helper.getReadableDatabase();
                // Looks for Parcial payment rows of the same loan; their presence switches the
                // writers into finish-the-partial-row mode.
                Cursor cursorp = dbp.rawQuery("SELECT fechapago,abono,abonoexcedente,deuda,numerocuota FROM pagos WHERE id_prestamo=? AND id_cliente=? AND estado='Parcial'", new String[]{this._TxtNumPrestamoP.getText().toString(), this._TxtIdCliente.getText().toString()});
                if (cursorp.moveToFirst()) {
                    do {
                        pagoParcial=true;
                        abonosParcialDB=Double.valueOf(cursorp.getString(cursorp.getColumnIndex("abono")));
                        abonoexcedente=Double.valueOf(cursorp.getString(cursorp.getColumnIndex("abonoexcedente")));
                        // Each partial abono lowers what is left on the installment: cuotafija 100
                        // with an abono of 40 leaves 60. siguientecuota becomes the partial row's
                        // number, so the next payment starts on that row.
                        cuotafija=cuotafija-abonosParcialDB;
                        siguientecuota=String.valueOf(cursorp.getString(cursorp.getColumnIndex("numerocuota")));

                    } while (cursorp.moveToNext());
                }else{
                    pagoParcial=false;
                }
                cursorp.close();

                // String.format follows the default locale, so a decimal comma is turned into a
                // dot for the later Double.parseDouble calls on these labels.
                _TxtCuotaTotal.setText(String.format("%.2f", deudaActual).replace(",", "."));
                _TxtCuotaOp.setText(String.format("%.2f", cuotafija).replace(",", "."));
                // The total label is overwritten here: capital plus what is left of the current
                // installment, so capital 1000 and cuotafija 60 show 1060.00.
                Double capiTotal=capital+cuotafija;
                _TxtCuotaTotal.setText(String.format("%.2f", capiTotal).replace(",", "."));
                _RbCuotaTotal.setText("Capital + 1 cuota interes:");
                // Flags that the installment being paid is the loan's last one, by comparing the
                // two counts as text.
                if (numerocuotas.equals(siguientecuota)) {
                    ultimaCuota=true;
                }

                _TxtCuotaPendiente.setText(pendientecuotaDB);
                _TxtCuotaAPagar.setText(siguientecuota);
                _TxtEstado.setText(estado);
                Log.d("Depurar", "Fecha vencimiento es menor a la actual");
                // When the loan type text is exactly "diaro" and prestamoTotal does not exceed
                // abonos, the loan is passed to ActualizaEstadoPrestamo as Pagado.
                if(tipoPrestamo.equals("diaro") && prestamoTotal<=abonos) {
                    //------------------------- ESTADO PAGADO DIARIO --------------------------
                    new DBHelper(getApplicationContext()).ActualizaEstadoPrestamo(_TxtNumPrestamoP.getText().toString(),_TxtIdCliente.getText().toString(),"Pagado","no");
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

    //------------------ Metodo para agregar cuotas nuevas al prestamo ----------------------------------
    private void sumarUnaCuota(Integer cuotas){
        //------------- Solo agrega cuotas si no quedan cuotas pendientes
        Integer numeroCuota=0;
        // Adds installment rows only for a loan without any Pendiente row; the pending query below
        // decides that, and all inserts and the loan update happen inside that branch.
        DBHelper mihelper = new DBHelper(getApplicationContext());
        String queryPendientep = "SELECT fechapago,abono,abonoexcedente,deuda,numerocuota FROM pagos WHERE id_prestamo=? AND id_cliente=? AND estado='Pendiente'";
        SQLiteDatabase db = new DBHelper(this).getReadableDatabase();
        Cursor cpend = db.rawQuery(queryPendientep, new String[]{this._TxtNumPrestamoP.getText().toString(), this._TxtIdCliente.getText().toString()});
        if (cpend.moveToFirst()==false) {
            // The pagos row with the highest numerocuota supplies the base date and numbering;
            // siguientecuota becomes that number plus one, the first row inserted below.
            Cursor cursor = db.rawQuery("SELECT fechapago,numerocuota FROM pagos WHERE id_prestamo=? AND id_cliente=? ORDER BY numerocuota DESC LIMIT 1", new String[]{this._TxtNumPrestamoP.getText().toString(), this._TxtIdCliente.getText().toString()});
            if (cursor.moveToFirst()) {
                fechaProximaDB = (cursor.getString(cursor.getColumnIndex("fechapago")));
                numeroCuota=cursor.getInt(cursor.getColumnIndex("numerocuota"));
                siguientecuota=String.valueOf(numeroCuota + 1);
            }
            cursor.close();
            String fechaProxima="";
            Integer contador=numeroCuota;
            // stringToDate expects dd/MM/yyyy, the form formatearCalendar writes, so new rows
            // chain on from the last stored date. With no pagos row, numbering starts at 1 and the
            // base date is the fechaproxima Buscar read.
            Date d = stringToDate(fechaProximaDB, "dd/MM/yyyy");
            Calendar c = Calendar.getInstance();//Calendar.getInstance() coge la fecha hoy
            c.setTime(d);//Asignamos el Date a nuestro Calendar.

            //A partir de frecuencia hacemos el bucle
            for(int i= 1; i<=cuotas;i++){
                // The calendar accumulates, so each new row is one period after the previous one:
                // two Semanal rows land 7 and 14 days after the base date. Monthly steps use
                // Calendar.MONTH, which clamps to the last day of a shorter month. A frecuencia
                // matching none of the four labels leaves fechaProxima unchanged.
                switch (frecuencia){
                    case "Diario":
                        c.add(Calendar.DAY_OF_YEAR, 1);
                        fechaProxima=formatearCalendar(c);
                        break;
                    case "Semanal":
                        c.add(Calendar.DAY_OF_YEAR, 7);
                        fechaProxima=formatearCalendar(c);
                        break;
                    case "Quincenal":
                        c.add(Calendar.DAY_OF_YEAR, 15);
                        fechaProxima=formatearCalendar(c);
                        break;
                    case "Mensual":
                        c.add(Calendar.MONTH, 1);
                        fechaProxima=formatearCalendar(c);
                        break;
                }
                Log.d("Depuracion","ProximaFecha: "+fechaProxima +" Cuota: " + i);
                contador =contador+1;
                // Each row is inserted as Pendiente with zero amounts and the next consecutive
                // number, so the writers can later mark it Pagada or Parcial.
                mihelper.InsertarCuotaPrestamo(this._TxtNumPrestamoP.getText().toString(),this._TxtIdCliente.getText().toString(),fechaProxima,"0.00","0.00","0.00","0.00","0.00",contador.toString(),"Pendiente","Interes","no");
                numerocuotas=String.valueOf(contador);
            }
            // The highest existing number is 5 and cuotas is 3, so rows 6, 7 and 8 are inserted.
            // numerocuotas becomes 8, pending 8 − 5 = 3, and siguientecuota 6.
            Integer pendiente= Integer.valueOf(numerocuotas) - numeroCuota;
            pendientecuotaDB=String.valueOf(pendiente);
            //------------------------ Actualiza el prestamo orginal ----------------------------
            mihelper.ActualizaPrestamoAdicional(this._TxtNumPrestamoP.getText().toString(), this._TxtIdCliente.getText().toString(), this.siguientecuota, pendiente.toString(), this.numerocuotas, fechaProxima, this.totalcapiinteres, "no");
        }
        cpend.close();
        db.close();
    }

    private void GuardarAbono(String numeroprestamo,String dniCliente,String fechaCuotaPaga,String montoPago,String deudaDB){
        // Dispatches on the key set in the Aceptar handler. A branch may add installment rows
        // first so the writer has rows to record against.
        switch (RButtonSeleccionado) {
            case "_RbSaldo":
                if(!pagoParcial) {                                                        /// (suma una cuota, si estaba parcial no es necesario)
                    sumarUnaCuota(1);
                }
                AbonaCuotaSimple(numeroprestamo, dniCliente, fechaCuotaPaga, montoPago, deudaDB);
                break;
            case "_RbCuotaTotal":
                if(!pagoParcial) {
                    sumarUnaCuota(1);
                }
                AbonoCuotaTotalSimple(numeroprestamo, dniCliente, fechaCuotaPaga);
                break;
            case "_RbOtroMonto":
                // Other amount adds as many installments as the amount covers against the full
                // installment, rounded up: 250 over 100 is 2.5, so 3. sumarUnaCuota still adds
                // nothing while any Pendiente row exists.
                Double cantidadACuotas = Double.valueOf(_TxtMontoAbonar.getText().toString()) / valorRealCuotaFija;
                int numeroEntero = (int) Math.ceil(cantidadACuotas);
                sumarUnaCuota(numeroEntero);  /// Suma la cantidad de cuotas dependiendo del pago
                AbonaOtroMontoSimple(numeroprestamo, dniCliente, fechaCuotaPaga, montoPago, deudaDB);
                break;
        }
        if(suscrito.equals("si") && !id_admin.equals("0")){
            id_admin.equals("null");
        }
        // VerTicket starts the ticket screen and calls finish, but this method keeps running:
        // Buscar reloads the loan and the toast shows before the activity is torn down.
        VerTicket();
        Buscar();
        Toast.makeText(ActividadPagoSimple.this,"Se ha guardado con exito",Toast.LENGTH_SHORT).show();
    }


    private Date stringToDate(String fecha, String formato) {
        // A null text gives null. SimpleDateFormat.parse with a ParsePosition also returns null,
        // instead of throwing, when the text does not match the pattern.
        if (fecha == null) {
            return null;
        }
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat(formato);
        return simpledateformat.parse(fecha, pos);
    }

    /**
     * Writes dd/MM/yyyy, the form the other screens store and sumarUnaCuota parses back.
     */
    public static String formatearCalendar(Calendar calendar){
        // Formats the calendar's instant in the default time zone, the same zone
        // Calendar.getInstance uses in sumarUnaCuota, so the day written matches the day computed.
        return new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
    }

    private void VerTicket(){
        // Sends the loan keys plus ultimaCuotaPaga and cuotasQuePago, so it must run after a
        // writer has set them. FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing ticket
        // screen in the task, and finish removes this screen.
        Bundle objbundle = new Bundle();
        objbundle.putString("_TxtNumPrestamo", this._TxtNumPrestamoP.getText().toString());
        objbundle.putString("_TxtNombrePrest", this._TxtClientePagos.getText().toString());
        objbundle.putString("_TxtDniPrestamo", this._TxtIdCliente.getText().toString());
        objbundle.putString("_TxtNumeroCuota", this.ultimaCuotaPaga);
        objbundle.putString("_TxtMontoAbonar", this._TxtMontoAbonar.getText().toString());
        objbundle.putString("cuotasQuePago", this.cuotasQuePago);
        Intent ticket = new Intent(this, Actividad_Ticket_Abono.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ticket.putExtras(objbundle);
        startActivity(ticket);
        finish();
    }

    private void VerPagosAnteriores(){
        // Opens the payment list for this loan with the same three keys; unlike VerTicket, this
        // screen stays open underneath.
        Bundle objbundle = new Bundle();
        objbundle.putString("_TxtNumPrestamo", this._TxtNumPrestamoP.getText().toString());
        objbundle.putString("_TxtNombrePrest", this._TxtClientePagos.getText().toString());
        objbundle.putString("_TxtDniPrestamo", this._TxtIdCliente.getText().toString());
        Intent pagos = new Intent(this, Lista_Pagos_Prestamos.class);
        pagos.putExtras(objbundle);
        startActivity(pagos);
    }

    private void EliminarPrestamo(String numeroprestamo,String dniCliente ){
        DBHelper dbhelper = new DBHelper(getApplicationContext());
        DBHelper helper = new DBHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        // Deletes through DBHelper by loan number and client id, then returns to MainActivity,
        // clearing the activities above it, and closes this one.
        dbhelper.Elimina_Prestamo_Individual(numeroprestamo,dniCliente);
        Toast.makeText(this,"Prestamo Eliminado con Exito",Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    private void AbonoCuotaTotalSimple(String numeroprestamo,String dniCliente,String fechaCuotaPaga){
        //--------------- PAGO DE CAPITAL TOTAL ---------------------
        DBHelper helperabono = new DBHelper(getApplicationContext());
        DBHelper helper = new DBHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        abonos =0.0;
        // Runs after GuardarAbono may have added a row, so numerocuotas may already count it.
        // siguientecuota 6 and numerocuotas 7 update rows 6 and 7; row 7 gets capital 1000 plus
        // installment 100, stored as 1100.00.
        Integer ccuotaNueva= Integer.valueOf(siguientecuota);

        // Every installment from the current one to the last is marked Pagada with the same
        // payment date. Only the last one records an amount, capital plus the full installment, and a
        // zero debt.
        for (int i = ccuotaNueva; i <= Integer.valueOf(numerocuotas); i++) {
            ultimaCuotaPaga=String.valueOf(i);
            if (numerocuotas.equals(ultimaCuotaPaga)) {
                helperabono.ActualizarCuotaPrestamo(numeroprestamo,dniCliente,fechaCuotaPaga,String.format("%.2f",capital+valorRealCuotaFija).replace(",", "."),"0.00","0.00",String.format("%.2f",capital).replace(",", "."),String.format("%.2f",interesCuota).replace(",", "."),String.valueOf(i),"Pagada","Capital Total + Interes","no");
            }else{
                helperabono.ActualizarCuotaPrestamo(numeroprestamo,dniCliente,fechaCuotaPaga,"0.00","0.00",String.format("%.2f",prestamoTotal).replace(",", "."),String.format("%.2f",capital).replace(",", "."),String.format("%.2f",interesCuota).replace(",", "."),String.valueOf(i),"Pagada","Capital Total + Interes","no");
            }
            abonos=abonos;
            deudaActual=0.0;
            abonos=0.0;
            deudaActual=0.0;
        }
        String fechaproxima="";
        // Reads fechapago of the last installment to pass to ActualizaPrestamo; if no row has that
        // number, an empty text is passed.
        Cursor cursor = db.rawQuery("SELECT fechapago FROM pagos WHERE id_prestamo=? AND id_cliente=? AND numerocuota=?", new String[]{this._TxtNumPrestamoP.getText().toString(), this._TxtIdCliente.getText().toString(), numerocuotas});
        if (cursor.moveToFirst()) {
            do {
                fechaproxima=cursor.getString(cursor.getColumnIndex("fechapago"));
            } while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        helperabono.ActualizaPrestamo(numeroprestamo,dniCliente,numerocuotas,"0.00",fechaproxima,"0.00","no");
        // Passes Pagado to ActualizaEstadoPrestamo; the Aceptar handler accepts payments only
        // while the loaded estado is Activo.
        helperabono.ActualizaEstadoPrestamo(this._TxtNumPrestamoP.getText().toString(),this._TxtIdCliente.getText().toString(),"Pagado","no");
    }

    private void AbonaCuotaSimple(String numeroprestamo,String dniCliente,String fechaCuotaPaga,String montoPago,String deudaDB){
        //------------------ Pago de una sola cuota ----------------------
        Integer ccuotaActualPr=1;
        Integer ccuotaPendiente=0;
        DBHelper helperca = new DBHelper(getApplicationContext());
        SQLiteDatabase db = new DBHelper(this).getReadableDatabase();
        // Without a partial row, the loan moves to siguientecuota + 1 with one fewer pending: 6
        // and 2 become 7 and 1. These use the values after sumarUnaCuota may have moved them.
        if(pagoParcial==false) {
            ccuotaActualPr= Integer.parseInt(siguientecuota)+1;
            ccuotaPendiente=Integer.valueOf(pendientecuotaDB)-1;
        }
        Double deudaDp=Double.parseDouble(deudaDB);
        Double montop=Double.parseDouble(montoPago);

        // With a partial row, the row Buscar put in siguientecuota is stored as Pagada at the full
        // installment value rather than the typed amount, and the loan moves on to the following
        // number.
        if(pagoParcial){
            this.ultimaCuotaPaga=siguientecuota;
            helperca.ActualizarCuotaPrestamo(numeroprestamo,dniCliente,fechaCuotaPaga,String.valueOf(valorRealCuotaFija),"0.00",String.format("%.2f",prestamoTotal).replace(",", "."),"0.00",String.format("%.2f",interesCuota).replace(",", "."),siguientecuota,"Pagada","Interes","no");
            Integer ccuotaActualx=Integer.parseInt(siguientecuota)+1;
            Integer ccuotaPendientex=Integer.valueOf(pendientecuotaDB)-1;
            String fechaproxima="";
            // The next installment's date becomes the loan's next date; when no such row exists,
            // an empty text is stored.
            Cursor cursor = db.rawQuery("SELECT fechapago FROM pagos WHERE id_prestamo=? AND id_cliente=? AND numerocuota=?", new String[]{this._TxtNumPrestamoP.getText().toString(), this._TxtIdCliente.getText().toString(), ccuotaActualx.toString()});
            if (cursor.moveToFirst()) {
                do {
                    fechaproxima=cursor.getString(cursor.getColumnIndex("fechapago"));
                } while(cursor.moveToNext());

            }
            cursor.close();
            helperca.ActualizaPrestamo(numeroprestamo,dniCliente,ccuotaActualx.toString(),ccuotaPendientex.toString(),fechaproxima,totalcapiinteres,"no");
            // Adds the installment just written to the ticket list.
            cuotasQuePago+="|"+this.ultimaCuotaPaga+"|";

        }else{
            this.ultimaCuotaPaga=siguientecuota;
            // Records the typed amount and the current abonoexcedente on installment
            // siguientecuota, marked Pagada.
            helperca.ActualizarCuotaPrestamo(numeroprestamo,dniCliente,fechaCuotaPaga,montoPago,String.valueOf(abonoexcedente),String.format("%.2f",prestamoTotal).replace(",", "."),"0.00",String.format("%.2f",interesCuota).replace(",", "."),ultimaCuotaPaga,"Pagada","Interes","no");
            cuotasQuePago+="|"+this.ultimaCuotaPaga+"|";
            String fechaproxima="";
            // Fetches the date of installment siguientecuota + 1 for the loan update below; an
            // empty text is used when that row is missing.
            Cursor cursor = db.rawQuery("SELECT fechapago FROM pagos WHERE id_prestamo=? AND id_cliente=? AND numerocuota=?", new String[]{this._TxtNumPrestamoP.getText().toString(), this._TxtIdCliente.getText().toString(), ccuotaActualPr.toString()});
            if (cursor.moveToFirst()) {
                do {
                    fechaproxima=cursor.getString(cursor.getColumnIndex("fechapago"));
                } while(cursor.moveToNext());
            }
            cursor.close();
            helperca.ActualizaPrestamo(numeroprestamo,dniCliente,ccuotaActualPr.toString(),ccuotaPendiente.toString(),fechaproxima,totalcapiinteres,"no");

        }
        db.close();
    }

    private void AbonaOtroMontoSimple(String numeroprestamo,String dniCliente,String fechaCuotaPaga,String montoPago,String deudaDB){
        //------------------ Pago Por Otro Monto ----------------------
        Integer ccuotaActualPr2=0;
        Integer ccuotaPendiente2;
        DBHelper helperca = new DBHelper(getApplicationContext());
        SQLiteDatabase db = new DBHelper(this).getReadableDatabase();
        //-------------------------- Determina la cuota actual y las pendientes ------------------------------------
        if(Integer.parseInt(numerocuotas)>=Integer.parseInt(siguientecuota)) {
            // Without a partial row, payment begins at siguientecuota with the loan's pending
            // count. With one, it begins at the highest-numbered Parcial row and the pending count
            // starts at 0. When siguientecuota is past numerocuotas, it is pulled back to
            // numerocuotas and the start number stays 0.
            if(pagoParcial==false) {
                ccuotaPendiente2=Integer.valueOf(pendientecuotaDB);
                ccuotaActualPr2=Integer.valueOf(siguientecuota);
            }else {
                ccuotaPendiente2=0;
                Cursor cursor = db.rawQuery("SELECT numerocuota FROM pagos WHERE id_prestamo=? AND id_cliente=? AND estado='Parcial' ORDER BY numerocuota DESC LIMIT 1", new String[]{this._TxtNumPrestamoP.getText().toString(), this._TxtIdCliente.getText().toString()});
                if (cursor.moveToFirst()) {
                    ccuotaActualPr2=cursor.getInt(cursor.getColumnIndex("numerocuota"));
                }
                cursor.close();
            }
        }else{
            siguientecuota=numerocuotas;
            ccuotaPendiente2=0;
        }
        if(pagoParcial==true){
            //-------------------- Si tiene pago parcial primero rellena ese y despues paga las otras cuotas ------------------------
            if(Double.parseDouble(montoPago)<abonoexcedente){
                // The amount is smaller than what is left on the partial row, so the row stays
                // Parcial, its amount grows and its remainder shrinks: a partial 40 with 60 left
                // and a payment of 25 give 65 and 35.
                Double restaExcedente=abonoexcedente-Double.parseDouble(montoPago);
                Double sumaParcial=abonosParcialDB+Double.parseDouble(montoPago);
                this.ultimaCuotaPaga=String.valueOf(ccuotaActualPr2);
                helperca.ActualizarCuotaPrestamo(numeroprestamo,dniCliente,fechaCuotaPaga,String.format("%.2f",sumaParcial).replace(",", "."),String.format("%.2f",restaExcedente).replace(",", "."),String.format("%.2f",prestamoTotal).replace(",", "."),"0.00",String.format("%.2f",interesCuota).replace(",", "."),String.valueOf(ccuotaActualPr2),"Parcial","Interes","no");
                cuotasQuePago+="|"+this.ultimaCuotaPaga+"|";
                // All of the amount is on that row, so nothing is left for the steps below.
                montoPago="0";
            }else{
                // The amount covers the partial row, so the remainder is taken off and the row is
                // stored as Pagada at the full installment. cuotafija returns to the full value
                // and counting moves to the next number: 60 left and 250 paid leave 190 for the
                // loop.
                montoPago=String.valueOf(Double.parseDouble(montoPago)-abonoexcedente);
                this.ultimaCuotaPaga=String.valueOf(ccuotaActualPr2);
                helperca.ActualizarCuotaPrestamo(numeroprestamo,dniCliente,fechaCuotaPaga,String.format("%.2f",valorRealCuotaFija).replace(",", "."),"0.00",String.format("%.2f",prestamoTotal).replace(",", "."),"0.00",String.format("%.2f",interesCuota).replace(",", "."),String.valueOf(ccuotaActualPr2),"Pagada","Interes","no");
                cuotasQuePago+="|"+this.ultimaCuotaPaga+"|";
                cuotafija=valorRealCuotaFija;
                ccuotaActualPr2=ccuotaActualPr2+1;
                ccuotaPendiente2=Integer.valueOf(pendientecuotaDB)-1;
            }
        }
        // Each pass records installment ccuotaActualPr2 as Pagada at cuotafija, subtracts it,
        // advances the number and lowers the pending count. Without a partial row, 250 against 100
        // pays two rows and leaves 50.
        while(Double.parseDouble(montoPago)>=cuotafija){
                //-----------------------PAGA UNA SOLA CUOTA-------------------------------------------
                if(Double.parseDouble(montoPago)>=cuotafija) {
                    this.ultimaCuotaPaga=String.valueOf(ccuotaActualPr2);
                    helperca.ActualizarCuotaPrestamo(numeroprestamo,dniCliente,fechaCuotaPaga,String.format("%.2f",cuotafija).replace(",", "."),"0.00",String.format("%.2f",prestamoTotal).replace(",", "."),"0.00",String.format("%.2f",interesCuota).replace(",", "."),String.valueOf(ccuotaActualPr2),"Pagada","Interes","no");
                    cuotasQuePago+="|"+this.ultimaCuotaPaga+"|";
                }
                //------------------------------PAGA VARIAS CUOTAS---------------------------------------
                montoPago=String.valueOf((Double.parseDouble(montoPago))-cuotafija);
                ccuotaActualPr2=ccuotaActualPr2+1;
                ccuotaPendiente2=ccuotaPendiente2-1;

        }
        // A remainder between zero and one installment goes on the current number as Parcial, with
        // abonoexcedente set to what is still owed: 50 paid on 100 stores 50 and leaves 50. The
        // recorded interest is capped at the amount paid.
        if(Double.parseDouble(montoPago)<cuotafija && Double.parseDouble(montoPago)>0){
            String estadoTicket;
            if(Double.parseDouble(montoPago)>cuotafija) {
                estadoTicket="Pagada";
            }else{
                abonoexcedente=cuotafija-Double.parseDouble(montoPago);
                estadoTicket="Parcial";
            }
            // The number is not advanced after a remainder, so the loan keeps pointing at this
            // Parcial row, which Buscar finds again on the next load.
            this.ultimaCuotaPaga=String.valueOf(ccuotaActualPr2);
            if(Double.parseDouble(montoPago)<interesCuota){interesCuota=Double.parseDouble(montoPago);}
            helperca.ActualizarCuotaPrestamo(numeroprestamo,dniCliente,fechaCuotaPaga,String.format("%.2f",Double.parseDouble(montoPago)).replace(",", "."),String.format("%.2f",abonoexcedente).replace(",", "."),"0.00","0.00",String.format("%.2f",interesCuota).replace(",", "."),String.valueOf(ccuotaActualPr2),estadoTicket,"Interes","no");
            cuotasQuePago+="|"+this.ultimaCuotaPaga+"|";
        }
        String fechaproxima="";
        // The loan's next date comes from the row it now points at; an empty text is used when
        // that row does not exist.
        Cursor cursor = db.rawQuery("SELECT fechapago FROM pagos WHERE id_prestamo=? AND id_cliente=? AND numerocuota=?", new String[]{this._TxtNumPrestamoP.getText().toString(), this._TxtIdCliente.getText().toString(), String.valueOf(ccuotaActualPr2)});
        if (cursor.moveToFirst()) {
            do {
                fechaproxima=cursor.getString(cursor.getColumnIndex("fechapago"));
            } while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // Writes the final installment number and pending count reached after all the steps above.
        helperca.ActualizaPrestamo(numeroprestamo,dniCliente,String.valueOf(ccuotaActualPr2),ccuotaPendiente2.toString(),fechaproxima,totalcapiinteres,"no");
    }

    private void AbonoCapital(){
        //------------------ Abono a Capital -----------------------------
        SQLiteDatabase db = new DBHelper(this).getReadableDatabase();
        // Recomputes interest on the reduced capital at the loan's percentage per installment.
        // Capital 1000, a payment of 200 and 10 percent give capital 800, 80 interest per
        // installment and 880 for capital plus one installment. With 7 installments, total
        // interest is 560.
        Double capitaltotal=capital-Double.valueOf(this._TxtMontoAbonar.getText().toString());
        Double montoporcentajecuota=(capitaltotal*(Double.valueOf(porcentajeprestamo)/100));
        Double dp=capitaltotal+montoporcentajecuota;
        Double pt=montoporcentajecuota*Double.valueOf(numerocuotas);
        DBHelper helperacap = new DBHelper(getApplicationContext());
        // The typed amount is recorded on installment siguientecuota as Pagada with the concept
        // Abono a Capital. After sumarUnaCuota that number is a freshly inserted row whenever none
        // was pending.
        helperacap.ActualizarCuotaPrestamo(this._TxtNumPrestamoP.getText().toString(),this._TxtIdCliente.getText().toString(),this._TxtFechaPagoCuota.getText().toString(),this._TxtMontoAbonar.getText().toString(),"0.00",String.format("%.2f",dp).replace(",", "."),this._TxtMontoAbonar.getText().toString(),"0.00",siguientecuota,"Pagada","Abono a Capital","no");
        // The loan then moves one installment on, taking the date of that next row, or an empty
        // text if it does not exist.
        Integer ccuotaPendiente=Integer.valueOf(pendientecuotaDB)-1;
        Integer siguien=Integer.valueOf(siguientecuota)+1;
        String fechaproxima="";
        Cursor cursor = db.rawQuery("SELECT fechapago FROM pagos WHERE id_prestamo=? AND id_cliente=? AND numerocuota=?", new String[]{this._TxtNumPrestamoP.getText().toString(), this._TxtIdCliente.getText().toString(), siguien.toString()});
        if (cursor.moveToFirst()) {
            do {
                fechaproxima=cursor.getString(cursor.getColumnIndex("fechapago"));
            } while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // Stores the new capital, per-installment interest, total interest and
        // capital-plus-installment figure through ActualizaCapitalPrestamo.
        helperacap.ActualizaCapitalPrestamo(this._TxtNumPrestamoP.getText().toString(), this._TxtIdCliente.getText().toString(), String.format("%.2f",capitaltotal).replace(",", "."), String.format("%.2f",montoporcentajecuota).replace(",", "."), String.format("%.2f",montoporcentajecuota).replace(",", "."), String.format("%.2f",pt).replace(",", "."), fechaproxima, String.format("%.2f",dp).replace(",", "."), String.format("%.2f",dp).replace(",", "."), String.valueOf(siguien), ccuotaPendiente.toString(), "no");
        // Shows the ticket, which also finishes this screen; unlike GuardarAbono, Buscar is not
        // run again afterwards.
        VerTicket();
    }
}
