/*
 * Lists unpaid, non-deleted loans with the client name, an amount and a due-date status, and can
 * narrow them to clients whose names match a search box. onCreate reads "origenMenuPrestamo" and
 * "idClienteBus" from "MisPreferencias". "Principal" loads every loan through Buscar; any other
 * value puts idClienteBus in the box and runs Buscar_Filtro. For each loan, both methods compute
 * the balance left after the pagos rows and the day count to fechaproxima via diasEntreDosFechas,
 * then turn the count into a text and a label. They pass the count to
 * DBHelper.ActualizaDiasPrestamo and add a Conector_Prestamos to arrayList, which
 * Custom_Adapter_Prestamos shows.
 */
package com.sytatec.pagodiario;

import android.content.Context;
import android.content.SharedPreferences;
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

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class Actividad_Lista_Prestamos extends AppCompatActivity {
    ListView lv;
    ArrayList<Conector_Prestamos> arrayList;
    private AdView mAdView;
    private TextView txtBuscarPrestamos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_lista_prestamos);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        SharedPreferences pref=getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        // Both keys default to "". With nothing stored, the origin is not "Principal", so the
        // filtered path runs with an empty box, whose pattern "%%" matches every non-null name.
        String origen=pref.getString("origenMenuPrestamo","");
        String idClienteBus=pref.getString("idClienteBus","");

        mAdView = findViewById(R.id.adView39);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        txtBuscarPrestamos=(TextView)findViewById(R.id.txtBuscarPrestamos);
        arrayList= new ArrayList<Conector_Prestamos>();
        lv =(ListView)findViewById(R.id._Lista_Prestamos);


        if (origen.equals("Principal")){
            Buscar();
        }else{
            // The stored value goes into the box, so Buscar_Filtro matches it against client names
            // through LIKE.
            txtBuscarPrestamos.setText(idClienteBus);
            Buscar_Filtro();
        }


        txtBuscarPrestamos.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Search action reloads; a blank or whitespace-only box brings
                // back the full list.
                if(actionId== EditorInfo.IME_ACTION_SEARCH){

                    if (txtBuscarPrestamos.getText().toString().trim().isEmpty()){
                        Buscar();
                    }else {
                        Buscar_Filtro();
                    }
                    return true;
                }
                return false;
            }
        });

    }



    /**
     * Rebuilds arrayList from every loan whose estado is not 'Pagado' and that is not deleted,
     * ordered by diasretraso ascending. Each loan triggers two more queries on the same open
     * database, one for the client's name and one for the sum of its payments, before its day
     * count is computed.
     */
    private void Buscar() {

        arrayList.clear();
        SimpleDateFormat dateFormatarr = new SimpleDateFormat("dd/MM/yyyy");
        Date fechaNueva=new Date();
        SQLiteDatabase db = null;
        db = new DBHelper(this).getReadableDatabase();
        Cursor cu = db.rawQuery("SELECT id_prestamo,id_cliente,fechaprestamo,frecuencia,numerocuotas,porcentajeprestamo,capital,siguientecuota,pendientecuota,montoporcentajecuota,totalintereses,cuotafija,fechaproxima,fechaultima,tipoprestamo,totalcapiinteres,deuda,estado  FROM prestamos WHERE estado<>'Pagado' AND eliminar='no' order by diasretraso asc", null);



        String idPrestamo,nombreCliente,fechaproxima,cuotas,totalpagar,textodia,estadoprestamo,tipoPrestamo;

        if (cu.moveToFirst()) {
            // Set once before the loop, so if a loan's id_cliente matches no client, the name from
            // the previous loan is reused, or "" for the first loan.
            nombreCliente="";
            do {
                Cursor cuClientes = db.rawQuery("SELECT nombres FROM clientes WHERE id_cliente='"+cu.getString(cu.getColumnIndex("id_cliente"))+"'", null);

                // If several client rows match, the last name read wins.
                if (cuClientes.moveToFirst()) {
                    do {
                        nombreCliente = String.valueOf(cuClientes.getString(cuClientes.getColumnIndex("nombres")));
                    } while (cuClientes.moveToNext());
                }
                cuClientes.close();






                idPrestamo = String.valueOf(cu.getString(cu.getColumnIndex("id_prestamo")));
                String idC=String.valueOf(cu.getString(cu.getColumnIndex("id_cliente")));
                cuotas = String.valueOf(cu.getString(cu.getColumnIndex("pendientecuota")));
                fechaproxima = String.valueOf(cu.getString(cu.getColumnIndex("fechaproxima")));
                String totalcapiinteres = String.valueOf(cu.getString(cu.getColumnIndex("totalcapiinteres")));
                estadoprestamo =  String.valueOf(cu.getString(cu.getColumnIndex("estado")));
                tipoPrestamo = String.valueOf(cu.getString(cu.getColumnIndex("tipoprestamo")));

                // GROUP BY on a single id_prestamo yields at most one row, so the loop body runs
                // at most once.
                Cursor cu1 = db.rawQuery("SELECT sum(abono) As abonos FROM pagos WHERE id_prestamo='"+idPrestamo+"' AND id_cliente='"+idC+"' GROUP BY id_prestamo", null);
                if (cu1.moveToFirst()) {
                    do {
                        Double abonos = Double.valueOf(cu1.getString(cu1.getColumnIndex("abonos")));
                        // The balance is totalcapiinteres minus the summed abonos: 1200 with
                        // payments adding to 450 gives 750.0, and String.valueOf(double) always
                        // adds a decimal part.
                        totalpagar = String.valueOf(Double.parseDouble(totalcapiinteres)-abonos);
                    } while (cu1.moveToNext());
                }else{
                    // With no payment rows, the balance is the stored total, kept as its original
                    // string.
                    totalpagar=totalcapiinteres;
                }
                cu1.close();

                // fechaproxima must be in dd/MM/yyyy; a string that doesn't parse gives null here.
                Date inicio = stringToDate(fechaproxima, "dd/MM/yyyy");

                    //Calculamos los días
                    Long dias = Actividad_Lista_Prestamos.diasEntreDosFechas(fechaNueva, inicio);
                   // Strips the minus sign so an overdue count reads as positive: -5 becomes "5".
                   String diastext=String.valueOf(dias).replace("-","");

                    // A positive count means the due date is ahead, a negative one that it has
                    // passed. The checks run in order and later ones override: -5 gives "Tiene 5
                    // dias de atraso" and "Si", 0 gives "hoy", 2 gives "Proximo", and 10 stays
                    // "No". Every path sets estadoprestamo, so the estado read from the row never
                    // reaches the list.
                    if (dias<0){
                        textodia="Tiene "+diastext+" dias de atraso";
                        estadoprestamo="Si";
                    }else{
                        textodia="Faltan "+dias+" dias para el pago";
                        estadoprestamo="No";
                    }
                    if (dias==0){
                        textodia="Hoy Debe pagar la cuota";
                        estadoprestamo="hoy";
                    }
                    if (dias<4 && dias>0){
                        textodia="Faltan "+dias+" dias para el pago";
                        estadoprestamo="Proximo";
                    }

                DBHelper dbHelperDias = new DBHelper(getApplicationContext());
                // The day count goes to DBHelper as a string, with the fixed flag "no", once for
                // every loan listed.
                dbHelperDias.ActualizaDiasPrestamo(idPrestamo,idC,dias.toString(),"no");

                String valorMostrar="";
                // A "simple" loan shows its full total; any other tipoprestamo shows the balance
                // left after payments.
                if(tipoPrestamo.equals("simple")){
                    valorMostrar=totalcapiinteres;
                }else{
                    valorMostrar=totalpagar;
                }


                arrayList.add(new Conector_Prestamos(idC,nombreCliente,valorMostrar,idPrestamo,fechaproxima,cuotas,textodia,estadoprestamo,tipoPrestamo));

                Log.d("Fecha","Fecha vencimiento es menor a la actual");

            } while (cu.moveToNext());
        }
        cu.close();
        // The client and payment cursors are closed inside the loop, so only the outer cursor and
        // the database remain to close here.
        db.close();

        try{
            Custom_Adapter_Prestamos adapter= new Custom_Adapter_Prestamos(this,R.layout.actividad_lista_prestamos,arrayList);

            lv.setAdapter(adapter);
        }catch (Exception ex){
            Log.e("Error","error en el adaptador");
        }
    }
    /**
     * Counts whole calendar days from inicial to fechaFinal in the default time zone. Each
     * timestamp is shifted by its zone offset so that day boundaries fall at local midnight, then
     * divided by 86,400,000 ms. Example: now at 14:00 local on day D and a due date parsed as
     * midnight of D+2 give 2; a due date on D-3 gives -3.
     */
    public static long diasEntreDosFechas(Date inicial, Date fechaFinal) {

            long diasInicial;
            double diasFinal;
            try {
                long fechaInicialMs = inicial.getTime() + TimeZone.getDefault().getOffset(inicial.getTime());
                long fechaFinalMs = fechaFinal.getTime() + TimeZone.getDefault().getOffset(fechaFinal.getTime());
                // Dividing a long by an int already truncates, so Math.floor receives a whole
                // number.
                diasInicial = (long) Math.floor(fechaInicialMs / (1000 * 60 * 60 * 24));
                diasFinal = Math.floor(fechaFinalMs / (1000 * 60 * 60 * 24));
            } catch (NullPointerException e) {
                // A null date, such as an unparsable fechaproxima, lands here and yields 0, which
                // the callers show as "Hoy Debe pagar la cuota".
                return 0;
            }

            return ((long) diasFinal) - diasInicial;

    }
    /**
     * Parses with a fresh SimpleDateFormat in the default locale and time zone. It returns null
     * for null input and, through parse(String, ParsePosition), for text that doesn't fit the
     * format.
     */
    private Date stringToDate(String aDate,String aFormat) {

        if(aDate==null) return null;
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat(aFormat);
        return simpledateformat.parse(aDate, pos);

    }

    /**
     * Finds non-deleted clients whose names contain the box text, then lists each one's unpaid,
     * non-deleted loans with the same per-loan steps as Buscar; loans from all matching clients
     * accumulate in arrayList.
     */
    private void Buscar_Filtro() {

        arrayList.clear();
        SimpleDateFormat dateFormatarr = new SimpleDateFormat("dd/MM/yyyy");
        Date fechaNueva=new Date();

        SQLiteDatabase db1 = null;
        db1 = new DBHelper(this).getReadableDatabase();
        // The untrimmed text is bound between % signs, so "ar" becomes "%ar%" and matches partial
        // names, ignoring case for ASCII letters.
        Cursor cu1 = db1.rawQuery("SELECT id_cliente FROM clientes WHERE eliminar='no' and nombres like ? order by nombres desc", new String[]{"%"+txtBuscarPrestamos.getText().toString()+"%"});

        String nombreCliente;
        if (cu1.moveToFirst()) {
            nombreCliente="";
            do {
                Cursor cu = db1.rawQuery("SELECT id_prestamo,id_cliente,fechaprestamo,frecuencia,numerocuotas,porcentajeprestamo,capital,siguientecuota,pendientecuota,montoporcentajecuota,totalintereses,cuotafija,fechaproxima,fechaultima,tipoprestamo,totalcapiinteres,deuda,estado  FROM prestamos WHERE estado<>'Pagado' AND eliminar='no' and id_cliente = '"+cu1.getString(cu1.getColumnIndex("id_cliente"))+"' order by diasretraso asc", null);



                String idPrestamo,fechaproxima,cuotas,totalpagar,textodia,estadoprestamo,tipoPrestamo;

                // A matching client with no open loans adds nothing, and no toast is shown in that
                // case.
                if (cu.moveToFirst()) {
                    do {


                        Cursor cuClientes = db1.rawQuery("SELECT nombres FROM clientes WHERE id_cliente='"+cu.getString(cu.getColumnIndex("id_cliente"))+"'", null);

                        if (cuClientes.moveToFirst()) {
                            do {
                                nombreCliente = String.valueOf(cuClientes.getString(cuClientes.getColumnIndex("nombres")));
                            } while (cuClientes.moveToNext());
                        }
                        cuClientes.close();






                        idPrestamo = String.valueOf(cu.getString(cu.getColumnIndex("id_prestamo")));
                        String idC=String.valueOf(cu.getString(cu.getColumnIndex("id_cliente")));
                        cuotas = String.valueOf(cu.getString(cu.getColumnIndex("pendientecuota")));
                        fechaproxima = String.valueOf(cu.getString(cu.getColumnIndex("fechaproxima")));
                        String totalcapiinteres = String.valueOf(cu.getString(cu.getColumnIndex("totalcapiinteres")));
                        estadoprestamo =  String.valueOf(cu.getString(cu.getColumnIndex("estado")));
                        tipoPrestamo = String.valueOf(cu.getString(cu.getColumnIndex("tipoprestamo")));

                        Cursor cu2 = db1.rawQuery("SELECT sum(abono) As abonos FROM pagos WHERE id_prestamo='"+idPrestamo+"' AND id_cliente='"+idC+"' GROUP BY id_prestamo", null);
                        if (cu2.moveToFirst()) {
                            do {
                                Double abonos = Double.valueOf(cu2.getString(cu2.getColumnIndex("abonos")));
                                totalpagar = String.valueOf(Double.parseDouble(totalcapiinteres)-abonos);
                            } while (cu2.moveToNext());
                        }else{
                            totalpagar=totalcapiinteres;
                        }
                        cu2.close();

                        Date inicio = stringToDate(fechaproxima, "dd/MM/yyyy");

                        //Calculamos los días
                        Long dias = Actividad_Lista_Prestamos.diasEntreDosFechas(fechaNueva, inicio);
                        String diastext=String.valueOf(dias).replace("-","");

                        if (dias<0){
                            textodia="Tiene "+diastext+" dias de atraso";
                            estadoprestamo="Si";
                        }else{
                            textodia="Faltan "+dias+" dias para el pago";
                            estadoprestamo="No";
                        }
                        if (dias==0){
                            textodia="Hoy Debe pagar la cuota";
                            estadoprestamo="hoy";
                        }
                        if (dias<4 && dias>0){
                            textodia="Faltan "+dias+" dias para el pago";
                            estadoprestamo="Proximo";
                        }

                        DBHelper dbHelperDias = new DBHelper(getApplicationContext());
                        dbHelperDias.ActualizaDiasPrestamo(idPrestamo,idC,dias.toString(),"no");

                        String valorMostrar="";
                        if(tipoPrestamo.equals("simple")){
                            valorMostrar=totalcapiinteres;
                        }else{
                            valorMostrar=totalpagar;
                        }


                        arrayList.add(new Conector_Prestamos(idC,nombreCliente,valorMostrar,idPrestamo,fechaproxima,cuotas,textodia,estadoprestamo,tipoPrestamo));

                        Log.d("Fecha","Fecha vencimiento es menor a la actual");

                    } while (cu.moveToNext());
                }
                cu.close();

                // A new adapter is set after each client, holding the list built so far, so the
                // view ends with the loans of every matched client.
                try{
                    Custom_Adapter_Prestamos adapter= new Custom_Adapter_Prestamos(this,R.layout.actividad_lista_prestamos,arrayList);

                    lv.setAdapter(adapter);
                }catch (Exception ex){
                    Log.e("Error","error en el adaptador");
                }


            } while (cu1.moveToNext());
        }else{
            // Shown only when no client name matches; no adapter is set on this path.
            Toast.makeText(Actividad_Lista_Prestamos.this, "No hay registros con ese nombre", Toast.LENGTH_SHORT).show();
        }
        cu1.close();
        // The inner cursors are closed on every iteration, so only the client cursor and the
        // database remain to close here.
        db1.close();
    }


}
