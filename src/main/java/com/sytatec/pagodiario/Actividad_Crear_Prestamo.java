/*
 * Collects the terms of a new loan for one client, previews its amounts and schedule, stores the
 * loan with one pending installment row per period in the local database, and can then upload
 * unsent loans and payments. Every edit of the installment count, percentage or capital, every
 * frequency choice and every picked date reruns Calcular or CalcularPagoSimple, chosen by the
 * loan-type spinner text; both write the shared BigDecimal fields and the preview views. The save
 * button checks for empty fields, asks for confirmation and passes the view texts plus those
 * shared fields to GuardarPrestamo, so the stored amounts are the ones from the most recent
 * calculation. When the stored preferences show a subscription and an admin id, saving starts
 * sincronizar for unsent loans, and that task then starts sincronizarPagos for unsent payments.
 * Each row is posted as its own multipart request, and the server's reply is what marks it sent.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form state lives in the views and the last computed amounts live in fields; nothing reaches the
 * database until the confirmed save runs GuardarPrestamo.
 */
public class Actividad_Crear_Prestamo extends AppCompatActivity {

    /**
     * Inputs (count, percentage, capital, date, client id) and preview outputs share one
     * declaration; the outputs are written by the two calculation methods and read back as text
     * when saving.
     */
    private TextView  _TxtNumeroPrestamo,_TxtFechaPrestamo,_TxtDniCliente,_TxtCliente,_TxtNumeroCuotas,_TxtPorcentaje,_TxtCapitalPrestamo,_TxtSiguientecouta,_TxtCuotasPendientes,_TxtPorcentajeCadaCuota,_TxtCuotaFija,_TxtTotalInteresesGanados,_TxtProximaFecha,_TxtUltimaFecha;
    private Button _BtnGuardarPrestamo;
    private Spinner _SpinnerModalidad,_SpinerTipoPrestamo;

    /**
     * Client id taken from the launching intent's "id" extra, or an empty string when the intent
     * has no extras.
     */
    private String _IdCliente;

    /**
     * Its text is stored with the loan exactly as entered; nothing checks it.
     */
    private TextView _TxtGarantia;

    /**
     * Banner view, loaded once in onCreate.
     */
    private AdView adView2;
    /**
     * Both calculation methods reset the first three to zero on every run and overwrite them when
     * count, percentage and capital are all filled; totalcapiinteres is only set in that filled
     * case and is read by GuardarPrestamo, which recomputes it for interest-only loans.
     */
    private BigDecimal totalIntereses,porcentajeCadaCuota,cuotaFijaMasCapital,totalcapiinteres;

    /**
     * Copies of stored preferences filled in onCreate; suscrito and id_admin decide whether a save
     * starts the upload, and id_admin is sent with every uploaded row.
     */
    private String suscrito="no",id_admin="0",id_equipo="",empresa="";

    /**
     * Builds the form, loads preferences, prefills the ids and registers every listener; all later
     * recalculation and saving is driven from the listeners set up here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_crear_prestamo);

        //Asignar vitas a elementos
        adView2 = (AdView) findViewById(R.id.adView2);

        //Solicitud de publicidad
        AdRequest adRequest = new AdRequest.Builder().build();
        //Colocar publicidad
        adView2.loadAd(adRequest);

        // Must run before anything below, because every view field stays null until it binds them,
        // and the listeners read the spinners' selected items, which need the adapters it
        // installs.
        vistas();
        //Traer DATOS INICIALES
        SharedPreferences sharedPreferences = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        // Defaults apply when a key was never written: "no" and admin "0", so a device with no
        // stored values never starts the upload.
        suscrito=   sharedPreferences.getString("suscrito", "no");
        id_admin=sharedPreferences.getString("id_admin", "0");
        id_equipo=sharedPreferences.getString("id_equipo", "");
        empresa=sharedPreferences.getString("empresa", "");

        // Only the exact text "Si" prefills the loan number below; any other value leaves the
        // field with its layout text, and the save path replaces it anyway.
        String nuevoPago=sharedPreferences.getString("nuevopago", "Si");


        //Crear ID UNICO
        SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // The pattern yields a 17-digit string (4 year, 2 each for month, day, hour, minute,
        // second, then 3 for milliseconds) used as a preview loan number.
        Date date = new Date(System.currentTimeMillis());
        String fecha=formateador.format(date);
        //Valores iniciales-----------------------------------
          if(nuevoPago.equals("Si")){
              _TxtNumeroPrestamo.setText(fecha);
          }

        // getExtras returns null when the intent carries none, which takes the else branch; a
        // present extras bundle supplies both the id and the displayed client name.
        try{
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                _IdCliente=extras.getString("id");
                _TxtCliente.setText(extras.getString("nombre"));
            }else {
                _IdCliente="";
            }
        }
        catch (NullPointerException e) {
            _IdCliente="";
        }

        // Prefills the client id field so the save's first validation check passes without typing;
        // with no extras it is not prefilled.
        if(_IdCliente!="") {
            _TxtDniCliente.setText(_IdCliente);
        }

        // Tapping the date field is the only place its text is set, always in dd/MM/yyyy, the same
        // pattern stringToDate and formatearCalendar use elsewhere.
        _TxtFechaPrestamo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Closes the soft keyboard for this window before the picker dialog opens.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                final Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, which is also what DatePickerDialog takes, so the
                // picker opens on today's date.
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog=new DatePickerDialog(Actividad_Crear_Prestamo.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                        // DatePicker reports the month zero-based, hence month+1, and day and
                        // month are padded to two digits so the text fits dd/MM/yyyy; day 5 of the
                        // third month becomes "05/03/" followed by the year.
                        String fecha=agregarCeros(String.valueOf(dayOfMonth),2)+"/"+agregarCeros(String.valueOf(month+1),2)+"/"+String.valueOf(year);
                        String _fecha=agregarCeros(String.valueOf(month+1),2);
                        _TxtFechaPrestamo.setText(fecha);
                        Date date= stringToDate(fecha,"dd/MM/yyyy");
                        Calendar fechainical = Calendar.getInstance();
                        fechainical.setTime(date);

                        Calendar fechafinal = Calendar.getInstance();
                        fechafinal.setTime(date);

                        String tipopago=_SpinnerModalidad.getItemAtPosition(_SpinnerModalidad.getSelectedItemPosition()).toString();

                           //Seleccionar tipo de prestamo
                        String opcion=_SpinerTipoPrestamo.getItemAtPosition(_SpinerTipoPrestamo.getSelectedItemPosition()).toString();
                        // The loan-type text picks the calculation: exactly "Pago Diario" runs
                        // Calcular, any other text runs CalcularPagoSimple; both reparse the date
                        // just written and recompute the next and last dates from it.
                        if(opcion.equals("Pago Diario")){
                         //Modo diario..........................................................
                        Calcular();

                        } //Fin if diario, modo intereses simple
                        else{
                           //Modo intereses simple.....................................................


                            CalcularPagoSimple();
                        }

                    }
                },year,month,day);

                // The dialog does not block; the listener above runs only when the user confirms a
                // date.
                dialog.show();

            }
        });




        // The frequency only affects the date step of either calculation, but amounts and dates
        // are recomputed together on every selection.
        _SpinnerModalidad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                //Seleccionar tipo de prestamo
                String opcion=_SpinerTipoPrestamo.getItemAtPosition(_SpinerTipoPrestamo.getSelectedItemPosition()).toString();
                if(opcion.equals("Pago Diario")){
                    //Modo diario..........................................................
                    Calcular();

                } //Fin if diario, modo intereses simple
                else{
                    //Modo intereses simple.....................................................


                    CalcularPagoSimple();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });



        //Escuchadores de textos.........................................................
        _TxtNumeroCuotas.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                _TxtNumeroCuotas.getText().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs after every keystroke, so a half-typed value such as "." or "-" reaches the
            // calculation, whose catch absorbs the NumberFormatException and leaves the zeroed
            // preview.
            @Override
            public void afterTextChanged(Editable s) {
                //Calcular si hay cambios
                //Seleccionar tipo de prestamo
                String opcion=_SpinerTipoPrestamo.getItemAtPosition(_SpinerTipoPrestamo.getSelectedItemPosition()).toString();
                if(opcion.equals("Pago Diario")){
                Calcular();
                }else{
                  //Interes simple en lo numerico,....................................
                    CalcularPagoSimple();
                }
            }
        });


        _TxtPorcentaje.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                _TxtNumeroCuotas.getText().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The percentage is entered as a whole percent; the calculation divides it by 100
            // before applying it to the capital.
            @Override
            public void afterTextChanged(Editable s) {
                //Calcular si hay cambios

                //Seleccionar tipo de prestamo
                String opcion=_SpinerTipoPrestamo.getItemAtPosition(_SpinerTipoPrestamo.getSelectedItemPosition()).toString();
                if(opcion.equals("Pago Diario")){
                    Calcular();
                }else{
                    //Interes simple en lo numerico,....................................
                    CalcularPagoSimple();
                }
            }
        });



        _TxtCapitalPrestamo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                _TxtNumeroCuotas.getText().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Capital is the base of the per-period interest and of the fixed installment, so any
            // change here moves every previewed amount.
            @Override
            public void afterTextChanged(Editable s) {
                //Calcular si hay cambios

                //Seleccionar tipo de prestamo
                String opcion=_SpinerTipoPrestamo.getItemAtPosition(_SpinerTipoPrestamo.getSelectedItemPosition()).toString();
                if(opcion.equals("Pago Diario")){
                    Calcular();
                }else{
                    //Interes simple en lo numerico,....................................
                    CalcularPagoSimple();
                }
            }
        });


        //BOTON GUARDAR----------------------------------
        _BtnGuardarPrestamo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Validar
                if(_TxtDniCliente.getText().toString().isEmpty()){
                    // Checks run in this order and stop at the first empty field, which gets an
                    // error marker; only emptiness is checked, so a count that is not a whole
                    // number is caught later by GuardarPrestamo's integer parse.
                    _TxtDniCliente.setError("ID vacio");
                }else if(_TxtFechaPrestamo.getText().toString().isEmpty()) {
                    _TxtFechaPrestamo.setError("Escoja la fecha");
                }else if(_TxtNumeroCuotas.getText().toString().isEmpty()){
                    _TxtNumeroCuotas.setError("Cuotas");
                }else if(_TxtPorcentaje.getText().toString().isEmpty()){
                    _TxtPorcentaje.setError("Cuotas");
                }else if(_TxtCapitalPrestamo.getText().toString().isEmpty()){
                    _TxtCapitalPrestamo.setError("Capital");
                }else{

                    // Frequency text is captured at click time; it becomes the stored frequency
                    // and drives the installment dates.
                    String modalidad=_SpinnerModalidad.getItemAtPosition(_SpinnerModalidad.getSelectedItemPosition()).toString();

                    //CREAR ID UNICO
                    SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMddhhmmssSSS");
                    Date date = new Date(System.currentTimeMillis());
                    // The new loan id is taken when Save is pressed, not when the dialog is
                    // accepted, and replaces the preview number shown since onCreate.
                    String fecha=formateador.format(date);

                    //Mostramos un mensaje
                    AlertDialog.Builder dialog=new AlertDialog.Builder(Actividad_Crear_Prestamo.this);
                    dialog.setTitle("Importante");
                    dialog.setMessage("¿Crear este nuevo prestamo?");
                    // Not cancelable, so the back key or an outside tap cannot dismiss it; only
                    // Aceptar or Cancelar close it.
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Must come before the save call, which reads the loan number back
                            // from this field. The shared amounts are formatted with %.2f, which
                            // rounds a BigDecimal half up and may print a locale decimal comma, so
                            // commas become dots; a fixed installment of 53.333 is sent as "53.33"
                            // in any locale.
                            _TxtNumeroPrestamo.setText(fecha);
                            //Guardar prestamo
                            GuardarPrestamo(_TxtNumeroPrestamo.getText().toString(),_TxtDniCliente.getText().toString(),_TxtFechaPrestamo.getText().toString(),modalidad,_TxtNumeroCuotas.getText().toString(),_TxtPorcentaje.getText().toString(),_TxtCapitalPrestamo.getText().toString(),_TxtSiguientecouta.getText().toString(),_TxtCuotasPendientes.getText().toString(),String.format("%.2f", porcentajeCadaCuota).replace(",","."),String.format("%.2f", totalIntereses).replace(",","."),String.format("%.2f", cuotaFijaMasCapital).replace(",","."),_TxtProximaFecha.getText().toString(),_TxtUltimaFecha.getText().toString(),"diario","no");
                        }
                    });
                    // Cancelar only closes the dialog; the form keeps its values and nothing is
                    // stored.
                    dialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialog.show();


                }



            }
        });





    }




    /**
     * Binds every view field and fills both spinners. The spinner strings are the exact values
     * compared in the calculations and in GuardarPrestamo, so an entry renamed here no longer
     * matches those switch cases and its dates are left unset.
     */
    private void  vistas(){

        _TxtNumeroPrestamo=(TextView) findViewById(R.id._TxtNumeroPrestamo);
        _TxtDniCliente=(TextView) findViewById(R.id._TxtDniCliente);
        _TxtCliente=(TextView) findViewById(R.id._TxtCliente);
        _TxtNumeroCuotas=(TextView) findViewById(R.id._TxtNumeroCuotas);
        _TxtPorcentaje=(TextView) findViewById(R.id._TxtPorcentaje);
        _TxtCapitalPrestamo=(TextView) findViewById(R.id._TxtCapitalPrestamo);
        _TxtSiguientecouta=(TextView) findViewById(R.id._TxtSiguientecouta);
        _TxtCuotasPendientes=(TextView) findViewById(R.id._TxtCuotasPendientes);
        _TxtPorcentajeCadaCuota=(TextView) findViewById(R.id._TxtPorcentajeCadaCuota);
        _TxtCuotaFija=(TextView) findViewById(R.id._TxtCuotaFija);
        _TxtTotalInteresesGanados=(TextView) findViewById(R.id._TxtTotalInteresesGanados);
        _TxtProximaFecha=(TextView) findViewById(R.id._TxtProximaFecha);
        _TxtUltimaFecha=(TextView) findViewById(R.id._TxtUltimaFecha);
        _TxtFechaPrestamo=(TextView) findViewById(R.id._TxtFechaPrestamo);
        _BtnGuardarPrestamo=(Button) findViewById(R.id._BtnGuardarPrestamo);
        _SpinnerModalidad=(Spinner) findViewById(R.id._SpinnerModalidad);
        _SpinerTipoPrestamo=(Spinner) findViewById(R.id._SpinerTipoPrestamo);
        _TxtGarantia=(TextView) findViewById(R.id._TxtGarantia);



        //Vista de modalidad
        String[] modalidades={"Diario","Semanal","Quincenal","Mensual"};
        // Item 0, "Diario", is selected until the user picks another frequency.
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(Actividad_Crear_Prestamo.this, android.R.layout.simple_spinner_item,modalidades);
        _SpinnerModalidad.setAdapter(adapter);

        //Vista tipo de prestamo
        String[] tipoprestamo={"Pago Diario","Intereses Simple"};
        // Item 0, "Pago Diario", selects Calcular by default; the other entry routes every
        // recalculation to CalcularPagoSimple.
        ArrayAdapter<String> adaptertipo=new ArrayAdapter<String>(Actividad_Crear_Prestamo.this, android.R.layout.simple_spinner_item,tipoprestamo);
        _SpinerTipoPrestamo.setAdapter(adaptertipo);

    }


    /**
     * Left-pads with zeros up to the given length; text already that long or longer comes back
     * unchanged, e.g. ("5",2) gives "05" and ("12",2) gives "12".
     */
    private static String agregarCeros(String numero, int logitudMaxima) {
        //Valor inicial ejemplo 8 , longitud maxima 4
        int valor = logitudMaxima - numero.length(); //valor=4-1=3
        if (valor >= 1) { //Crear cadena de ceros
            String cadena = "";
            for (int i = 0; i < valor; i++) {
                cadena = cadena + "0";
            } //Devolver valor requerido
            return cadena + numero; //0008
        } else {
            return numero; }
    }



    //Crear string
    public static String formatearCalendar(Calendar calendar) {
        // Same dd/MM/yyyy pattern as the date field, so the loan date, the previewed dates and
        // every stored installment date share one text format.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(calendar.getTime());
    }

    /**
     * Parsing with an explicit ParsePosition returns null for unparseable text, such as an empty
     * date field, instead of throwing; callers then pass that null to Calendar.setTime, which
     * throws a NullPointerException into their catch.
     */
    private Date stringToDate(String aFecha, String aFormato) {
        if (aFecha == null) {
            return null;
        }
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat formatoFecha = new SimpleDateFormat(aFormato);
        return formatoFecha.parse(aFecha, pos);

    }



    /**
     * Daily-loan calculation: the percentage of capital is charged once per installment, and each
     * installment repays an equal share of capital plus all interest. Worked: capital 1000,
     * percentage 2, 30 installments give 20.00 interest per installment, 600.00 total interest,
     * totalcapiinteres 1600.00 and a fixed installment of 1600 / 30 = 53.33. Amounts come before
     * dates, so with no date picked yet the amounts still display and only the date step fails.
     */
    private  void  Calcular(){


        try{

            //Limpiar para nuevo calculo
            DecimalFormat formatter = new DecimalFormat("0.00");

            // Frequency text is read here but only used by the date step below.
            String tipopago=_SpinnerModalidad.getItemAtPosition(_SpinnerModalidad.getSelectedItemPosition()).toString();
            // Zeroed and shown as 0.00 first, so a missing or unparseable input leaves a zero
            // preview rather than the previous result.
            cuotaFijaMasCapital=new BigDecimal(0);
            // DecimalFormat follows the default locale's decimal separator, so a comma is swapped
            // for a dot; the "0.00" pattern always shows two decimals, e.g. 20 shows as 20.00.
            _TxtCuotaFija.setText(String.valueOf(formatter.format(cuotaFijaMasCapital)).replace(",","."));

            porcentajeCadaCuota=new BigDecimal(0);
            _TxtPorcentajeCadaCuota.setText(String.valueOf(formatter.format(porcentajeCadaCuota)).replace(",","."));

            totalIntereses=new BigDecimal(0);
            _TxtTotalInteresesGanados.setText(String.valueOf(formatter.format(totalIntereses)).replace(",","."));


            //Calculadora----------------------------------------------------------
            if((_TxtNumeroCuotas.getText().length()>0)&&(!_TxtPorcentaje.getText().toString().isEmpty())&&(!_TxtCapitalPrestamo.getText().toString().isEmpty())){
                //Si hay lo requerido
                _TxtCuotasPendientes.setText(_TxtNumeroCuotas.getText().toString());

                //Calcular porcentaje por cada cuota
                BigDecimal porcentajedecimal=new BigDecimal(_TxtPorcentaje.getText().toString());
                // Dividing by exactly 100 always terminates, so divide without a scale cannot
                // throw here; 2 becomes 0.02.
                porcentajedecimal=porcentajedecimal.divide(new BigDecimal (100));

                BigDecimal capitalpres=new BigDecimal(_TxtCapitalPrestamo.getText().toString());
                // The count is parsed as a BigDecimal here but as an int in the date step and in
                // GuardarPrestamo, so "30.5" previews amounts but fails those integer parses.
                BigDecimal numerocuotas=new BigDecimal(_TxtNumeroCuotas.getText().toString());

                //Calcular porcentaje por cada cuota
                porcentajeCadaCuota= capitalpres.multiply(porcentajedecimal);
                _TxtPorcentajeCadaCuota.setText(String.valueOf(formatter.format(porcentajeCadaCuota)).replace(",","."));


                //Calcular total de intereses
                totalIntereses= porcentajeCadaCuota.multiply(numerocuotas);
                _TxtTotalInteresesGanados.setText(String.valueOf(formatter.format(totalIntereses)).replace(",","."));

                // Capital plus all interest, rounded to cents with HALF_EVEN; for daily loans
                // GuardarPrestamo stores this value, e.g. 1000 + 600 = 1600.00.
                totalcapiinteres=capitalpres.add(totalIntereses);
                totalcapiinteres = totalcapiinteres.setScale(2, RoundingMode.HALF_EVEN);


                //Cuota fija
                cuotaFijaMasCapital=new BigDecimal(0);
                cuotaFijaMasCapital=  totalIntereses.add(capitalpres);
                // Rounded to cents HALF_UP, so the installments can differ from the total by
                // cents: 30 x 53.33 = 1599.90 against 1600.00. A count of 0 throws
                // ArithmeticException here; the catch logs it, the fixed installment stays at 0.00
                // and the dates are not updated.
                cuotaFijaMasCapital=cuotaFijaMasCapital.divide(numerocuotas,2, RoundingMode.HALF_UP);
                _TxtCuotaFija.setText(String.valueOf(formatter.format(cuotaFijaMasCapital)).replace(",","."));

            }

            //Calculamos las fechas


            Date date= stringToDate(_TxtFechaPrestamo.getText().toString(),"dd/MM/yyyy");
            // The date step runs even when the amounts were skipped; an empty or unparseable date
            // makes setTime throw, ending the method before any date view changes.
            Calendar fechainical = Calendar.getInstance();
            fechainical.setTime(date);

            // A second calendar from the same date: the first becomes the next due date, this one
            // the last.
            Calendar fechafinal = Calendar.getInstance();
            fechafinal.setTime(date);


            //Verificar modalidades
            int modalidad=-1;
            // Maps the frequency text to 0 to 3; text outside the four spinner entries leaves -1,
            // so the default case writes no date.
            switch(tipopago) {
                case "Diario":
                    modalidad=0;
                    break;
                case "Semanal":
                    modalidad=1;
                    break;
                case "Quincenal":
                    modalidad=2;
                    break;
                case "Mensual":
                    modalidad=3;
                    break;
            }

            switch(modalidad) {
                case 0:
                    //Diario
                    fechainical.add(Calendar.DATE,1);
                    // Next date is always one period after the loan date; the last date is count
                    // periods after it, e.g. 30 daily installments end 30 days after the loan
                    // date.
                    _TxtProximaFecha.setText(formatearCalendar(fechainical));//Colocar proxima fecha

                    //ultima fecha
                    if(!_TxtNumeroCuotas.getText().toString().isEmpty()) {
                        // A count that is not a whole number throws NumberFormatException here,
                        // leaving the next date set and the last date unchanged.
                        fechafinal.add(Calendar.DATE, Integer.valueOf(_TxtNumeroCuotas.getText().toString()));
                        _TxtUltimaFecha.setText(formatearCalendar(fechafinal));
                    }
                    break;
                case 1:
                    //Semanal
                    fechainical.add(Calendar.DATE,7);
                    _TxtProximaFecha.setText(formatearCalendar(fechainical)); //Colocar prixima fecha

                    //ultima fecha
                    if(!_TxtNumeroCuotas.getText().toString().isEmpty()) {
                        // Weekly: the last date is 7 x count days later, e.g. 10 installments end
                        // 70 days after the loan date.
                        fechafinal.add(Calendar.DATE, 7 * Integer.valueOf(_TxtNumeroCuotas.getText().toString()));
                        _TxtUltimaFecha.setText(formatearCalendar(fechafinal));
                    }

                    break;
                case 2:
                    //Quincenal
                    fechainical.add(Calendar.DATE,15);
                    _TxtProximaFecha.setText(formatearCalendar(fechainical)); //Colocar prixima fecha

                    //ultima fecha
                    if(!_TxtNumeroCuotas.getText().toString().isEmpty()) {
                        // Fortnightly uses fixed 15-day steps rather than calendar half-months, so
                        // 4 installments end 60 days after the loan date.
                        fechafinal.add(Calendar.DATE, 15 * Integer.valueOf(_TxtNumeroCuotas.getText().toString()));
                        _TxtUltimaFecha.setText(formatearCalendar(fechafinal));
                    }

                    break;
                case 3:
                    //Mensual
                    fechainical.add(Calendar.MONTH,1);
                    _TxtProximaFecha.setText(formatearCalendar(fechainical)); //Colocar prixima fecha

                    //ultima fecha
                    if(!_TxtNumeroCuotas.getText().toString().isEmpty()) {
                        // Monthly adds calendar months, and Calendar pins the day to the month's
                        // last day when it does not exist, so a loan on the 31st shows the 30th
                        // for a 30-day month.
                        fechafinal.add(Calendar.MONTH, Integer.valueOf(_TxtNumeroCuotas.getText().toString()));
                        _TxtUltimaFecha.setText(formatearCalendar(fechafinal));
                    }
                    break;
                default:
                    // ninguna de las anteriores
                    break;
            }



            //-------------------------------------------------------------------------
        }catch (Error e){

        }catch (Exception e){
            // Exceptions from parsing, division or dates are only logged under the "Depuracion"
            // tag; the preview keeps whatever was written before the failure.
            Log.d("Depuracion", "Calculo: "+e.toString());
        }

    }

    //Guardar prestamo
    private void GuardarPrestamo(String id_prestamo,String id_cliente,String fechaprestamo,String frecuencia,String numerocuotas,String porcentajeprestamo,String capital ,String siguientecuota ,String pendientecuota ,String montoporcentajecuota ,String totalintereses ,String cuotafija,String fechaproxima ,String fechaultima ,String tipoprestamo ,String eliminar){
        // Writes the loan, then one installment row per period, then may start the upload, and
        // only then returns to the loan list. Numeric values arrive as text; the stored loan type
        // is chosen from the spinner text again rather than from the passed arguments.
        try {

            // A count that is not a whole number throws NumberFormatException here, before the
            // loan is stored, and the catch below reports it in a toast.
            int cuotas=Integer.valueOf(numerocuotas);
            // One helper instance serves the loan insert and every installment insert below.
            DBHelper helper=new DBHelper(getApplicationContext());
            String opcion=_SpinerTipoPrestamo.getItemAtPosition(_SpinerTipoPrestamo.getSelectedItemPosition()).toString();
            // Daily loans store the totalcapiinteres left by Calcular, passed twice right after
            // the type text "diario", followed by state "Activo" and the guarantee text.
            if(opcion.equals("Pago Diario")){
                helper.Insertar_Prestamo(id_prestamo,id_cliente,fechaprestamo,frecuencia,numerocuotas,String.valueOf(porcentajeprestamo) ,capital,siguientecuota,pendientecuota ,String.valueOf(montoporcentajecuota),String.valueOf(totalintereses),String.valueOf(cuotafija),fechaproxima,fechaultima,"diario",totalcapiinteres.toString() ,totalcapiinteres.toString() ,"Activo" ,(_TxtGarantia.getText().toString()) ,"no");
            }else{
                //Guardar interes simple
                totalcapiinteres=new BigDecimal(_TxtCapitalPrestamo.getText().toString());
                // Interest-only loans recompute the total as capital plus one period's interest,
                // e.g. 1000 + 20 = 1020.00, the same value CalcularPagoSimple shows, and store it
                // with type "simple".
                totalcapiinteres=totalcapiinteres.add(porcentajeCadaCuota);
                totalcapiinteres = totalcapiinteres.setScale(2, RoundingMode.HALF_EVEN);

                helper.Insertar_Prestamo(id_prestamo,id_cliente,fechaprestamo,frecuencia,numerocuotas,String.valueOf(porcentajeprestamo) ,capital,siguientecuota,pendientecuota ,String.valueOf(montoporcentajecuota),String.valueOf(totalintereses),String.valueOf(cuotafija),fechaproxima,fechaultima,"simple",totalcapiinteres.toString() ,totalcapiinteres.toString() ,"Activo" ,(_TxtGarantia.getText().toString()) ,"no");

            }

            //Guardar cuotas

              //Calculamos las fechas


            Date date= stringToDate(_TxtFechaPrestamo.getText().toString(),"dd/MM/yyyy");
            // One Calendar is advanced on every pass (monthly from the loan date again, so a month
            // end is kept), so installment i lands i periods after the loan date. This matches the
            // next date shown on screen for i = 1 and the last date for i = numerocuotas.
            Calendar fechainical = Calendar.getInstance();
            fechainical.setTime(date);

            // Holds the date written into each installment; every pass overwrites it, since the
            // frequency always comes from the spinner's four entries.
            String nuevafechaproxima="";
            // Installments are numbered from 1 up to the count; a count of 0 runs no pass, so the
            // loan is stored with no installment rows.
            for(int i=1;i<=cuotas;i++){
                //Verificar modalidades
                int modalidadx=-1;
                // Mapped again on every pass from the same frequency text, so every installment
                // uses the same step.
                switch(frecuencia) {
                    case "Diario":
                        modalidadx=0;
                        break;
                    case "Semanal":
                        modalidadx=1;
                        break;
                    case "Quincenal":
                        modalidadx=2;
                        break;
                    case "Mensual":
                        modalidadx=3;
                        break;
                }

                switch(modalidadx) {
                    case 0:
                        //Diario
                        fechainical.add(Calendar.DATE,1);
                        nuevafechaproxima=formatearCalendar(fechainical);
                        break;
                    case 1:
                        //Semanal
                        fechainical.add(Calendar.DATE,7);
                        nuevafechaproxima=formatearCalendar(fechainical);
                        break;
                    case 2:
                        //Quincenal
                        fechainical.add(Calendar.DATE,15);
                        nuevafechaproxima=formatearCalendar(fechainical);

                        break;
                    case 3:
                        //Mensual
                        fechainical.setTime(date);
                        fechainical.add(Calendar.MONTH,i);
                        nuevafechaproxima=formatearCalendar(fechainical);
                        break;
                    default:
                        // ninguna de las anteriores
                        break;
                }


                Log.d("Depuracion", "ProximaFecha: "+nuevafechaproxima+" Cuota: "+i);

                //Guardar cuota de prestamo
                if(opcion.equals("Pago Diario")){
                    // Every installment starts with five "0.00" values, its number i as text and
                    // state "Pendiente"; daily loans label it "Capital + Interes".
                    helper.InsertarCuotaPrestamo(id_prestamo,id_cliente,nuevafechaproxima,"0.00","0.00","0.00","0.00","0.00",String.valueOf(i),"Pendiente","Capital + Interes","no");
                }else{

                   // Interest-only loans label each installment "Interes" instead; otherwise the
                   // rows are identical.
                   helper.InsertarCuotaPrestamo(id_prestamo,id_cliente,nuevafechaproxima,"0.00","0.00","0.00","0.00","0.00",String.valueOf(i),"Pendiente","Interes","no");

                }
                    //Final de for
              }


            //Sincronizar---------------------

            if(suscrito.equals("si")){
                // Uploads only for a subscribed account with an admin id; the literal text "null"
                // is excluded as well as the default "0". The task runs in the background, so the
                // save does not wait for it.
                if((!id_admin.equals("0"))&&(!id_admin.equals("null"))){

                    new sincronizar().execute();
                }
            }


            // The toast and navigation follow right after the upload is started; its outcome only
            // reaches the log, never the user.
            Toast.makeText(Actividad_Crear_Prestamo.this,"Se ha guardado con exito", Toast.LENGTH_SHORT).show();

            //Volver a la lista de prestamos
            startActividadPrestamos();


        }catch (Error e){
            // On failure the screen stays open, since startActividadPrestamos is only reached when
            // every step above succeeded.
            Toast.makeText(Actividad_Crear_Prestamo.this,"No se pudo guarda el pago "+e.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Depuracion", "Guardar pago diario: "+e.toString());
        }catch (Exception e){
            Toast.makeText(Actividad_Crear_Prestamo.this,"No se pudo guarda el pago "+e.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Depuracion", "Guardar pago diario: "+e.toString());
        }
    }


    /**
     * Opens the loan list and closes this form.
     */
    public void startActividadPrestamos(){
        Intent intent=new Intent(this,Actividad_Lista_Prestamos.class);
        // CLEAR_TOP removes activities above an existing loan-list instance in the task, and
        // finish removes this screen, so back does not return to the filled form.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }




    //--------------------------------------------------------------------------------------------------------------------
    private  void  CalcularPagoSimple(){


        // Interest-only calculation: each installment collects one period's interest while the
        // capital is carried in totalcapiinteres. Worked: capital 1000, percentage 2, 30
        // installments give 20.00 per installment, 600.00 total interest, totalcapiinteres 1000 +
        // 20 = 1020.00 and a shown fixed installment of 20.00. Dates follow the same rules and
        // failure cases as Calcular.
        try{

            //Limpiar para nuevo calculo
            DecimalFormat formatter = new DecimalFormat("0.00");

            String tipopago=_SpinnerModalidad.getItemAtPosition(_SpinnerModalidad.getSelectedItemPosition()).toString();
            // Same reset as Calcular, so switching methods never leaves the other method's figures
            // on screen once any input changes.
            cuotaFijaMasCapital=new BigDecimal(0);
            _TxtCuotaFija.setText(String.valueOf(formatter.format(cuotaFijaMasCapital)).replace(",","."));

            porcentajeCadaCuota=new BigDecimal(0);
            _TxtPorcentajeCadaCuota.setText(String.valueOf(formatter.format(porcentajeCadaCuota)).replace(",","."));

            totalIntereses=new BigDecimal(0);
            _TxtTotalInteresesGanados.setText(String.valueOf(formatter.format(totalIntereses)).replace(",","."));


            //Calculadora----------------------------------------------------------
            if((_TxtNumeroCuotas.getText().length()>0)&&(!_TxtPorcentaje.getText().toString().isEmpty())&&(!_TxtCapitalPrestamo.getText().toString().isEmpty())){
                //Si hay lo requerido
                _TxtCuotasPendientes.setText(_TxtNumeroCuotas.getText().toString());

                //Calcular porcentaje por cada cuota
                BigDecimal porcentajedecimal=new BigDecimal(_TxtPorcentaje.getText().toString());
                porcentajedecimal=porcentajedecimal.divide(new BigDecimal (100));

                BigDecimal capitalpres=new BigDecimal(_TxtCapitalPrestamo.getText().toString());
                BigDecimal numerocuotas=new BigDecimal(_TxtNumeroCuotas.getText().toString());

                //Calcular porcentaje por cada cuota
                porcentajeCadaCuota= capitalpres.multiply(porcentajedecimal);
                _TxtPorcentajeCadaCuota.setText(String.valueOf(formatter.format(porcentajeCadaCuota)).replace(",","."));


                //Calcular total de intereses
                totalIntereses= porcentajeCadaCuota.multiply(numerocuotas);
                _TxtTotalInteresesGanados.setText(String.valueOf(formatter.format(totalIntereses)).replace(",","."));

                //Sumar capital + intereses
                totalcapiinteres=capitalpres.add(porcentajeCadaCuota);//solo intereses en cada cuota

                // Rounded to cents HALF_EVEN; GuardarPrestamo repeats this same
                // capital-plus-one-period sum when storing an interest-only loan.
                totalcapiinteres = totalcapiinteres.setScale(2, RoundingMode.HALF_EVEN);


                //Cuota fija
                cuotaFijaMasCapital=new BigDecimal(0);
                cuotaFijaMasCapital=  totalIntereses.add(capitalpres);
                //Solo ingreso de intereses
                cuotaFijaMasCapital=porcentajeCadaCuota;

                // No division by the count happens in this method, so a count of 0 does not throw:
                // total interest is 0.00 and the last date equals the loan date.
                _TxtCuotaFija.setText(String.valueOf(formatter.format(cuotaFijaMasCapital)).replace(",","."));
                Log.d("TAG", "Depuracion: "+tipopago);
            }

            //Calculamos las fechas


            Date date= stringToDate(_TxtFechaPrestamo.getText().toString(),"dd/MM/yyyy");
            // Date handling mirrors Calcular, including the NullPointerException when the date
            // field is still empty.
            Calendar fechainical = Calendar.getInstance();
            fechainical.setTime(date);

            Calendar fechafinal = Calendar.getInstance();
            fechafinal.setTime(date);


            //Verificar modalidades
            int modalidad=-1;
            switch(tipopago) {
                case "Diario":
                    modalidad=0;
                    break;
                case "Semanal":
                    modalidad=1;
                    break;
                case "Quincenal":
                    modalidad=2;
                    break;
                case "Mensual":
                    modalidad=3;
                    break;
            }


            switch(modalidad) {
                case 0:
                    //Diario
                    fechainical.add(Calendar.DATE,1);
                    _TxtProximaFecha.setText(formatearCalendar(fechainical));//Colocar proxima fecha

                    //ultima fecha
                    if(!_TxtNumeroCuotas.getText().toString().isEmpty()) {
                        fechafinal.add(Calendar.DATE, 1 * Integer.valueOf(_TxtNumeroCuotas.getText().toString()));
                        _TxtUltimaFecha.setText(formatearCalendar(fechafinal));
                    }
                    break;
                case 1:
                    //Semanal
                    fechainical.add(Calendar.DATE,7);
                    _TxtProximaFecha.setText(formatearCalendar(fechainical)); //Colocar prixima fecha

                    //ultima fecha
                    if(!_TxtNumeroCuotas.getText().toString().isEmpty()) {
                        fechafinal.add(Calendar.DATE, 7 * Integer.valueOf(_TxtNumeroCuotas.getText().toString()));
                        _TxtUltimaFecha.setText(formatearCalendar(fechafinal));
                    }

                    break;
                case 2:
                    //Quincenal
                    fechainical.add(Calendar.DATE,15);
                    _TxtProximaFecha.setText(formatearCalendar(fechainical)); //Colocar prixima fecha

                    //ultima fecha
                    if(!_TxtNumeroCuotas.getText().toString().isEmpty()) {
                        fechafinal.add(Calendar.DATE, 15 * Integer.valueOf(_TxtNumeroCuotas.getText().toString()));
                        _TxtUltimaFecha.setText(formatearCalendar(fechafinal));
                    }

                    break;
                case 3:
                    //Mensual
                    fechainical.add(Calendar.MONTH,1);
                    _TxtProximaFecha.setText(formatearCalendar(fechainical)); //Colocar prixima fecha

                    //ultima fecha
                    if(!_TxtNumeroCuotas.getText().toString().isEmpty()) {
                        fechafinal.add(Calendar.MONTH, Integer.valueOf(_TxtNumeroCuotas.getText().toString()));
                        _TxtUltimaFecha.setText(formatearCalendar(fechafinal));
                    }
                    break;
                default:
                    // ninguna de las anteriores
                    break;
            }



            //-------------------------------------------------------------------------
        }catch (Error e){

        }catch (Exception e){
            // Logged only; the amounts written before the failure stay on screen.
            Log.d("Depuracion", "Calculo: "+e.toString());
        }

    }





    //--------Sincronizar----------------------------
    private class sincronizarPagos extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a background thread, walking every payment row still marked enserver='no',
         * oldest id first, queuing one upload per row and sleeping 5 s after each, so n pending
         * rows take about 5n seconds. Rows are only marked sent from the server's reply, so any
         * row the server does not acknowledge stays pending for the next run.
         */
        @Override
        protected String doInBackground(String... parametros) {

            //consultar local
            try {
                // Opens its own helper and readable database; both are closed after the loop or in
                // the empty branch.
                DBHelper helper=new DBHelper(Actividad_Crear_Prestamo.this);
                SQLiteDatabase db=helper.getReadableDatabase();

                // Selects the 13 columns sent below; each is then looked up by name, so the names
                // read from the cursor must match this SELECT list.
                Cursor cursor=db.rawQuery("SELECT id_prestamo,id_cliente,fechapago,fechaabono,abono,abonoexcedente,deuda,capital,interes,numerocuota,estado,tipo,eliminar FROM pagos WHERE enserver='no' order by id asc",null);

                //Datos recibidos de vista
                String id_prestamo,id_cliente,fechapago,fechaabono,abono,abonoexcedente,deuda,capital,interes,numerocuota,estado ,tipo ,eliminar;


                if (cursor.moveToFirst()) {
                    do {

                        // String.valueOf turns a SQL NULL column into the text "null", which is
                        // what gets uploaded for it.
                        id_prestamo=String.valueOf(cursor.getString(cursor.getColumnIndex("id_prestamo")));
                        id_cliente=String.valueOf(cursor.getString(cursor.getColumnIndex("id_cliente")));
                        fechapago=String.valueOf(cursor.getString(cursor.getColumnIndex("fechapago")));
                        fechaabono=String.valueOf(cursor.getString(cursor.getColumnIndex("fechaabono")));
                        abono=String.valueOf(cursor.getString(cursor.getColumnIndex("abono")));
                        abonoexcedente=String.valueOf(cursor.getString(cursor.getColumnIndex("abonoexcedente")));
                        deuda=String.valueOf(cursor.getString(cursor.getColumnIndex("deuda")));
                        capital=String.valueOf(cursor.getString(cursor.getColumnIndex("capital")));
                        interes=String.valueOf(cursor.getString(cursor.getColumnIndex("interes")));
                        numerocuota=String.valueOf(cursor.getString(cursor.getColumnIndex("numerocuota")));
                        estado=String.valueOf(cursor.getString(cursor.getColumnIndex("estado")));
                        tipo=String.valueOf(cursor.getString(cursor.getColumnIndex("tipo")));
                        eliminar=String.valueOf(cursor.getString(cursor.getColumnIndex("eliminar")));

                        // The per-row try means a request that fails to build or start is logged
                        // and the loop moves on to the next row.
                        try{

                            Log.e("Chequeo", "Dato enviado :"+id_prestamo);

                            //Generar id transaccion
                            String nt = UUID.randomUUID().toString();
                            // The upload id is a fresh random UUID per request; the loop variable
                            // is reassigned each pass, so this final copy is what the callback
                            // below can capture.
                            final String finalId_prestamo = id_prestamo;

                            // Each payment is one multipart POST to guardarpago.php with the admin
                            // id added; the library retries a failed upload up to 2 times before
                            // calling onError.
                            MultipartUploadRequest response = new MultipartUploadRequest(Actividad_Crear_Prestamo.this, nt, "https://www.sync-server.example/pagodiarioapp/guardarpago.php")
                                    .addParameter("id_admin", id_admin)
                                    .addParameter("id_prestamo",  id_prestamo)
                                    .addParameter("id_cliente",   id_cliente)
                                    .addParameter("fechapago",    fechapago)
                                    .addParameter("fechaabono",    fechaabono)
                                    .addParameter("abono", abono)
                                    .addParameter("abonoexcedente", abonoexcedente)
                                    .addParameter("deuda", deuda)
                                    .addParameter("capital", capital)
                                    .addParameter("interes", interes)
                                    .addParameter("numerocuota",  numerocuota)
                                    .addParameter("estado",  estado)
                                    .addParameter("tipo",  tipo)
                                    .addParameter("eliminar",  eliminar)
                                    .setUtf8Charset()
                                    .setMaxRetries(2)
                                    .setDelegate(new UploadStatusDelegate() {
                                        @Override
                                        public void onProgress(Context context, UploadInfo uploadInfo) {
                                        }

                                        @Override
                                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                                            // Failures are only logged; the row keeps
                                            // enserver='no', so the next sync selects it again.
                                            Log.e("Chequeo", "OnError: "+exception);
                                        }

                                        @Override
                                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {

                                            //Respuesta de servidor
                                            try{
                                                Log.e("Chequeo", "Entro en respuesta servidor: "+finalId_prestamo);

                                                String respuesta_servidor="Vacio";
                                                String id_cliente,numero_cuota,id_prestamo;
                                                // Expects a JSON body with a "resultado" array whose
                                                // entries carry "respuesta" and, when it is "ok",
                                                // the payment's id_prestamo, id_cliente and
                                                // numerocuota; any other body throws JSONException,
                                                // which the catch below logs.
                                                JSONObject jsonObjectServer=new JSONObject(serverResponse.getBodyAsString());
                                                JSONArray jsonArrayServer=jsonObjectServer.getJSONArray("resultado");

                                                for(int i=0;i<jsonArrayServer.length();i++){
                                                    JSONObject rec=jsonArrayServer.getJSONObject(i);
                                                    respuesta_servidor=rec.getString("respuesta");

                                                    // Each ok entry marks a payment by loan, client and
                                                    // installment number as echoed by the server, so the
                                                    // echo, not the row just sent, decides which row is
                                                    // marked.
                                                    if(respuesta_servidor.equals("ok")){

                                                        //Recuperar datos enviados para identificar el pago
                                                        id_cliente=rec.getString("id_cliente");
                                                        numero_cuota=rec.getString("numerocuota");
                                                        id_prestamo=rec.getString("id_prestamo");

                                                        //Marcar pago como enviado
                                                        DBHelper helper=new DBHelper(Actividad_Crear_Prestamo.this);
                                                        helper.ActualizaPagosServerStatus(id_prestamo,id_cliente,numero_cuota);

                                                        Log.e("Chequeo", "Dato enviado con exito:"+id_prestamo);

                                                    }

                                                }


                                                // Only the last array entry's answer is tested here;
                                                // an empty array leaves "Vacio" and logs nothing.
                                                if(respuesta_servidor.equals("Error")){

                                                    Log.e("Chequeo", "No se envio:"+finalId_prestamo);
                                                }


                                            }catch (Exception e){

                                                Log.e("Chequeo", "Error: "+e.toString());
                                            }

                                        }

                                        @Override
                                        public void onCancelled(Context context, UploadInfo uploadInfo) {
                                        }
                                    });

                            // startUpload hands the request to the library and returns; the
                            // callbacks above run later, possibly after the loop has moved to
                            // later rows.
                            response.startUpload(); //Starting the upload

                        }catch (Exception ex){
                            String msg="Error Exc:  "+ex.toString();
                            Log.e("Chequeo", msg);
                        }

                        //Pausar por 5 segundos entre cada envio
                        try {
                            Log.e("Chequeo", "Pausa ");
                            // Spaces the uploads 5 s apart on this background thread; an
                            // interrupted sleep is ignored and the loop continues.
                            Thread.sleep(5000);
                        } catch (Exception ex) {
                        }

                    } while (cursor.moveToNext());
                    cursor.close();
                    db.close();

                }else{

                    Log.e("Chequeo", "No hay informacion para enviar todo esta respaldado");
                    cursor.close();
                    db.close();
                    // Nothing pending: cursor and database are closed and "ok" is returned early.
                    return "ok";
                }
            } catch (Error error) {

                // Only Errors reach this catch; the returned message is discarded, since
                // onPostExecute does nothing with it.
                Log.e("Chequeo", "No hay red:" + error.toString());
                return "No se puede recuperar la página web. La URL puede no ser válida..";
            }

            return "ok";

        }

        /**
         * Empty: the payment upload is the last step of the chain that sincronizar starts.
         */
        @Override
        protected void onPostExecute(String s) {


        }
    }



    //---------------------------------------------------------------------------------------
    //--------Sincronizar----------------------------
    private class sincronizar extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Same row-by-row upload as sincronizarPagos, but for loan rows with enserver='no', posted
         * to guardarprestamo.php; the loan just saved is among them, together with any earlier
         * loan the server never acknowledged.
         */
        @Override
        protected String doInBackground(String... parametros) {

            //consultar local
            try {

                DBHelper helper=new DBHelper(Actividad_Crear_Prestamo.this);
                SQLiteDatabase db=helper.getReadableDatabase();

                // Selects the 21 loan columns that are all sent as form fields below, again read
                // back by column name.
                Cursor cursor=db.rawQuery("SELECT id_prestamo,id_cliente,fechaprestamo,frecuencia,numerocuotas,porcentajeprestamo,capital,siguientecuota ,pendientecuota ,montoporcentajecuota ,totalintereses ,cuotafija ,fechaproxima ,fechaultima ,tipoprestamo ,totalcapiinteres ,deuda ,estado ,diasretraso ,eliminar,garantia FROM prestamos WHERE enserver='no' order by id asc",null);

                //Datos recibidos de vista
                String id_prestamo,id_cliente,fechaprestamo,frecuencia,numerocuotas,porcentajeprestamo,capital ,siguientecuota ,pendientecuota ,montoporcentajecuota ,totalintereses ,cuotafija ,fechaproxima ,fechaultima ,tipoprestamo ,totalcapiinteres ,deuda ,estado ,diasretraso ,eliminar,garantia;



                if (cursor.moveToFirst()) {
                    do {

                        id_prestamo=String.valueOf(cursor.getString(cursor.getColumnIndex("id_prestamo")));
                        id_cliente=String.valueOf(cursor.getString(cursor.getColumnIndex("id_cliente")));
                        fechaprestamo=String.valueOf(cursor.getString(cursor.getColumnIndex("fechaprestamo")));
                        frecuencia=String.valueOf(cursor.getString(cursor.getColumnIndex("frecuencia")));
                        numerocuotas=String.valueOf(cursor.getString(cursor.getColumnIndex("numerocuotas")));
                        porcentajeprestamo=String.valueOf(cursor.getString(cursor.getColumnIndex("porcentajeprestamo")));
                        capital=String.valueOf(cursor.getString(cursor.getColumnIndex("capital")));
                        siguientecuota=String.valueOf(cursor.getString(cursor.getColumnIndex("siguientecuota")));
                        pendientecuota=String.valueOf(cursor.getString(cursor.getColumnIndex("pendientecuota")));
                        montoporcentajecuota=String.valueOf(cursor.getString(cursor.getColumnIndex("montoporcentajecuota")));
                        totalintereses=String.valueOf(cursor.getString(cursor.getColumnIndex("totalintereses")));
                        cuotafija=String.valueOf(cursor.getString(cursor.getColumnIndex("cuotafija")));
                        fechaproxima=String.valueOf(cursor.getString(cursor.getColumnIndex("fechaproxima")));
                        fechaultima=String.valueOf(cursor.getString(cursor.getColumnIndex("fechaultima")));
                        tipoprestamo=String.valueOf(cursor.getString(cursor.getColumnIndex("tipoprestamo")));
                        totalcapiinteres=String.valueOf(cursor.getString(cursor.getColumnIndex("totalcapiinteres")));
                        deuda=String.valueOf(cursor.getString(cursor.getColumnIndex("deuda")));
                        estado=String.valueOf(cursor.getString(cursor.getColumnIndex("estado")));
                        diasretraso=String.valueOf(cursor.getString(cursor.getColumnIndex("diasretraso")));
                        eliminar=String.valueOf(cursor.getString(cursor.getColumnIndex("eliminar")));
                        garantia=String.valueOf(cursor.getString(cursor.getColumnIndex("garantia")));

                        try{

                            Log.e("Chequeo", "Dato enviado :"+id_prestamo);

                            //Generar id transaccion
                            String nt = UUID.randomUUID().toString();
                            final String finalId_prestamo = id_prestamo;

                            // Every loan field goes as text, with the admin id first; a NULL
                            // column arrives at the server as the text "null".
                            MultipartUploadRequest response = new MultipartUploadRequest(Actividad_Crear_Prestamo.this, nt, "https://www.sync-server.example/pagodiarioapp/guardarprestamo.php")
                                    .addParameter("id_admin", id_admin )
                                    .addParameter("id_prestamo",  id_prestamo)
                                    .addParameter("id_cliente",   id_cliente)
                                    .addParameter("fechaprestamo",   fechaprestamo )
                                    .addParameter("frecuencia",    frecuencia)
                                    .addParameter("numerocuotas",    numerocuotas)
                                    .addParameter("porcentajeprestamo", porcentajeprestamo )
                                    .addParameter("capital",  capital )
                                    .addParameter("siguientecuota",  siguientecuota )
                                    .addParameter("pendientecuota",  pendientecuota )
                                    .addParameter("montoporcentajecuota",  montoporcentajecuota )
                                    .addParameter("totalintereses",  totalintereses )
                                    .addParameter("cuotafija",  cuotafija )
                                    .addParameter("fechaproxima",  fechaproxima )
                                    .addParameter("fechaultima",  fechaultima )
                                    .addParameter("tipoprestamo",  tipoprestamo )
                                    .addParameter("totalcapiinteres",  totalcapiinteres )
                                    .addParameter("deuda",  deuda)
                                    .addParameter("estado",  estado )
                                    .addParameter("diasretraso",  diasretraso)
                                    .addParameter("eliminar",  eliminar)
                                    .addParameter("pendientecuota",  pendientecuota)
                                    .addParameter("garantia",  garantia)
                                    .setUtf8Charset()
                                    .setMaxRetries(2)
                                    .setDelegate(new UploadStatusDelegate() {
                                        @Override
                                        public void onProgress(Context context, UploadInfo uploadInfo) {
                                        }

                                        @Override
                                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                                            Log.e("Chequeo", "OnError: "+exception);
                                        }

                                        @Override
                                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {

                                            //Respuesta de servidor
                                            try{
                                                Log.e("Chequeo", "Entro en respuesta servidor: "+finalId_prestamo);

                                                String respuesta_servidor="Vacio";
                                                String id_prestamo;
                                                // Expects the same "resultado" array as the payment
                                                // upload, but each ok entry only needs to echo
                                                // id_prestamo.
                                                JSONObject jsonObjectServer=new JSONObject(serverResponse.getBodyAsString());
                                                JSONArray jsonArrayServer=jsonObjectServer.getJSONArray("resultado");

                                                for(int i=0;i<jsonArrayServer.length();i++){
                                                    JSONObject rec=jsonArrayServer.getJSONObject(i);
                                                    respuesta_servidor=rec.getString("respuesta");

                                                    // Any non-ok entry is skipped, leaving that loan
                                                    // pending for the next run.
                                                    if(respuesta_servidor.equals("ok")){

                                                        //Recuperar id_prestamo enviado para identificarlo
                                                        id_prestamo=rec.getString("id_prestamo");

                                                        //Marcar prestamo como enviado
                                                        DBHelper helper=new DBHelper(Actividad_Crear_Prestamo.this);
                                                        // A loan is marked sent by its id alone.
                                                        helper.ActualizaPrestamosServerStatus(id_prestamo);

                                                        Log.e("Chequeo", "Dato enviado con exito:"+id_prestamo);

                                                    }

                                                }


                                                if(respuesta_servidor.equals("Error")){

                                                    Log.e("Chequeo", "No se envio:");
                                                }


                                            }catch (Exception e){

                                                Log.e("Chequeo", "Error: "+e.toString());
                                            }

                                        }

                                        @Override
                                        public void onCancelled(Context context, UploadInfo uploadInfo) {
                                        }
                                    });

                            response.startUpload(); //Starting the upload

                        }catch (Exception ex){
                            String msg="Error Exc:  "+ex.toString();
                            Log.e("Chequeo", msg);
                        }

                        //Pausar por 5 segundos entre cada envio
                        try {
                            Log.e("Chequeo", "Pausa ");
                            Thread.sleep(5000);
                        } catch (Exception ex) {
                        }

                    } while (cursor.moveToNext());
                    cursor.close();
                    db.close();

                }else{

                    Log.e("Chequeo", "No hay informacion para enviar todo esta respaldado");
                    cursor.close();
                    db.close();
                    return "ok";
                }
            } catch (Error error) {

                Log.e("Chequeo", "No hay red:" + error.toString());
                return "No se puede recuperar la página web. La URL puede no ser válida..";
            }

            return "ok";

        }

        @Override
        protected void onPostExecute(String s) {

            // Runs on the main thread after doInBackground returns, whatever it returned, so the
            // payment upload always starts after the loan loop has queued its last upload.
            new sincronizarPagos().execute();

        }
    }




}
