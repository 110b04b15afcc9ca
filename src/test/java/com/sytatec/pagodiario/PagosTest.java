/*
 * Runs the payment screens end to end. Each test builds a client and a loan by clicking through
 * the client list, the loan form and the loan list, then pays, deletes or views through the daily
 * screen (ActividadPagos) or the simple-interest screen (ActividadPagoSimple). Results are checked
 * three ways: text on the screens, the next started intent (usually the receipt) from the
 * activity's shadow, and SQL run through bd against the DBHelper database. After each payment,
 * reabrir builds a fresh screen from the same intent, so later steps see what the previous payment
 * stored. Queries with no where clause assume the test's loan is the only one.
 */
package com.sytatec.pagodiario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Paying loans, deleting them, their payments list and receipt. Each loan is 1000 at 10% in 4 daily instalments
 * from 01/03/2026: "Pago Diario" (DIARIO) gives instalments of 350, 1400 in all; "Intereses Simple" (SIMPLE) gives
 * 100 of interest an instalment. Payments are dated 02/03/2026.
 */
@RunWith(RobolectricTestRunner.class)
public class PagosTest {
    /**
     * Positions on the loan form's type spinner; abrirPago also uses them to choose which payment
     * screen class to open.
     */
    private static final int DIARIO = 0, SIMPLE = 1;

    @Test
    public void pagarCuotaDiariaGuardaElPagoYAbreElTicket() {
        ActividadPagos p = abrirPago(DIARIO);
        // One daily instalment is 1000 / 4 = 250 of capital plus 10% of 1000 = 100 of interest, so
        // 350; four of them make the 1400 total.
        assertEquals("1400.00 350.00", textos(p, R.id._TxtCuotaTotal, R.id._TxtMontoAbonar));

        Intent ticket = pagar(p, null, R.id._BtnAceptar);

        assertEquals(Actividad_Ticket_Abono.class.getName(), ticket.getComponent().getClassName());
        // Paid instalment numbers reach the receipt as one string, with each number wrapped in
        // bars.
        assertEquals("|1|", ticket.getStringExtra("cuotasQuePago"));
        assertEquals("Se ha guardado con exito", ShadowToast.getTextOfLatestToast());
        // ifnull turns instalment 2's null payment date into the word null; otherwise the whole
        // concatenation would be null and group_concat would skip the row.
        assertEquals("1 Pagada 350.00 02/03/2026, 2 Pendiente 0.00 null", bd("select group_concat(numerocuota||' '||estado||' '||printf('%.2f',abono)||' '||ifnull(fechaabono,'null'), ', ') from pagos where numerocuota<3"));
        // After one payment the loan points at instalment 2 with 3 pending. The due date moves a
        // day, to 03/03/2026, and the debt drops from 1400 to 1050.
        assertEquals("2 3 03/03/2026 1050.00 Activo", bd("select siguientecuota||' '||pendientecuota||' '||fechaproxima||' '||deuda||' '||estado from prestamos"));
    }

    @Test
    public void elPagoSeRevisaAntesDeConfirmar() {
        ActividadPagos p = abrirPago(DIARIO);
        TextView monto = p.findViewById(R.id._TxtMontoAbonar);
        // With no date chosen, the click stops at the date check.
        p.findViewById(R.id._BtnAceptar).performClick();
        assertEquals("Escoja la fecha de pago", ((TextView) p.findViewById(R.id._TxtFechaPagoCuota)).getError().toString());
        fecha(p, R.id._TxtFechaPagoCuota);
        // Captured once a date is set. The same dialog is still the latest after the loop, which
        // proves no invalid amount opened a confirmation.
        AlertDialog ultimo = ShadowAlertDialog.getLatestAlertDialog();
        // Each pair is an amount and the error it must set. Empty and a lone dot both count as
        // missing, 0 is under the 0.01 minimum, and 1400.01 is one cent over the 1400 total.
        String[][] casos = {{"", "Monto del abono"}, {".", "Monto del abono"}, {"0", "Monto debe ser mayor a 0.01"}, {"1400.01", "Monto mayor al prestamo"}};
        for (String[] caso : casos) {
            monto.setText(caso[0]);
            p.findViewById(R.id._BtnAceptar).performClick();
            assertEquals(caso[1], monto.getError().toString());
        }
        assertSame(ultimo, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("0", bd("select count(*) from pagos where estado<>'Pendiente'"));
    }

    @Test
    public void otroMontoDejaCuotaParcialYLaCierraYTodaLaDeudaCierraElPrestamo() {
        ActividadPagos p = abrirPago(DIARIO);
        // 100 is short of the 350 instalment. Instalment 1 turns Parcial with 250 still owed, and
        // the debt becomes 1400 − 100 = 1300.
        pagar(p, "100", R.id._BtnAceptar);
        assertEquals("Parcial 100.00 250.00 1300.00", bd("select estado||' '||abono||' '||abonoexcedente||' '||deuda from pagos where numerocuota=1"));
        assertEquals("1 4 1300.00", bd("select siguientecuota||' '||pendientecuota||' '||deuda from prestamos"));

        p = reabrir(p);
        assertEquals("250.00", textos(p, R.id._TxtCuotaOp));
        // 600 = 250 to finish instalment 1 + 350 for instalment 2. That leaves a debt of 700, with
        // instalment 3 next, due 04/03/2026.
        pagar(p, "600", R.id._BtnAceptar);
        assertEquals("Pagada 350.00 1050.00, Pagada 350.00 700.00, Pendiente 0.00 0.00", bd("select group_concat(estado||' '||printf('%.2f',abono)||' '||deuda, ', ') from pagos where numerocuota<4"));
        assertEquals("3 2 04/03/2026 700.00", bd("select siguientecuota||' '||pendientecuota||' '||fechaproxima||' '||deuda from prestamos"));

        // Another 100 brings the debt down to the 600 that the full-debt option then shows.
        pagar(reabrir(p), "100", R.id._BtnAceptar);
        p = reabrir(p);
        assertEquals("600.00 Pagar toda la deuda", textos(p, R.id._TxtCuotaTotal, R.id._RbCuotaTotal));
        p.findViewById(R.id._RbCuotaTotal).performClick();
        Intent ticket = pagar(p, null, R.id._BtnAceptar);
        // Paying the whole debt settles both remaining instalments, so both numbers appear on the
        // receipt and the payments add up to 1400.
        assertEquals("|3||4|", ticket.getStringExtra("cuotasQuePago"));
        assertEquals("4 Pagada 1400.00", bd("select count(*)||' '||min(estado)||' '||printf('%.2f',sum(abono)) from pagos"));
        assertEquals("Pagado 0", bd("select estado||' '||deuda from prestamos"));
    }

    @Test
    public void todaLaDeudaDeUnPrestamoSinFilasDePagoLoCierra() {
        ActividadPagos p = abrirPago(DIARIO);
        // Removes every instalment row behind the open screen; reopening then loads the loan with
        // no rows to settle.
        new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("delete from pagos");
        p = reabrir(p);
        p.findViewById(R.id._RbCuotaTotal).performClick();
        pagar(p, null, R.id._BtnAceptar);
        assertEquals("Pagado", bd("select estado from prestamos"));
    }

    @Test
    public void pagarCapitalMasCuotaCierraElPrestamoSimpleYAbreElTicket() {
        ActividadPagoSimple p = abrirPago(SIMPLE);
        // In a simple loan each instalment is interest only: 10% of 1000 = 100.
        assertEquals("100.00", textos(p, R.id._TxtCuotaOpS));
        p.findViewById(R.id._RbCuotaTotalS).performClick();
        // Capital plus instalment: 1000 + 100 = 1100 goes into the amount field.
        assertEquals("1100.00", textos(p, R.id._TxtMontoAbonarS));

        Intent ticket = pagar(p, null, R.id._BtnAceptarS);

        assertEquals(Actividad_Ticket_Abono.class.getName(), ticket.getComponent().getClassName());
        assertEquals("1100.00", ticket.getStringExtra("_TxtMontoAbonar"));
        // Pagada sorts before Parcial and Pendiente, so a max of Pagada means all 4 rows are paid.
        assertEquals("4 Pagada 1100.00", bd("select count(*)||' '||max(estado)||' '||printf('%.2f',sum(abono)) from pagos"));
        assertEquals("Pagado", bd("select estado from prestamos"));
    }

    @Test
    public void abonoACapitalOtroMontoYCuotasDeInteres() {
        ActividadPagoSimple p = abrirPago(SIMPLE);
        fecha(p, R.id._TxtFechaPagoCuotaS);
        ((EditText) p.findViewById(R.id._TxtMontoAbonarS)).setText(".");
        // The capital button has its own checks: a lone dot counts as empty, and 1000.01 is over
        // the 1000 capital.
        p.findViewById(R.id._Btn_Abono_CapitalS).performClick();
        assertEquals("Monto Abono Capital Vacio", ((TextView) p.findViewById(R.id._TxtMontoAbonarS)).getError().toString());
        ((EditText) p.findViewById(R.id._TxtMontoAbonarS)).setText("1000.01");
        p.findViewById(R.id._Btn_Abono_CapitalS).performClick();
        assertEquals("Abono mayor al capital", ((TextView) p.findViewById(R.id._TxtMontoAbonarS)).getError().toString());

        // The loan recalculates on the 800 of capital left: interest 10% × 800 = 80 per
        // instalment, 4 × 80 = 320 in total, and 880 = 800 + 80.
        pagar(p, "200", R.id._Btn_Abono_CapitalS);
        assertEquals("Pagada 200 200 0.00 Abono a Capital", bd("select estado||' '||abono||' '||capital||' '||interes||' '||tipo from pagos where numerocuota=1"));
        assertEquals("800.00 80.00 320.00 880.00 2 3 03/03/2026", bd("select capital||' '||cuotafija||' '||totalintereses||' '||totalcapiinteres||' '||siguientecuota||' '||pendientecuota||' '||fechaproxima from prestamos"));

        // At 80 per instalment, 200 pays instalments 2 and 3 and leaves 40 on instalment 4 as
        // Parcial, with 40 still owed.
        pagar(reabrir(p), "200", R.id._BtnAceptarS);
        assertEquals("Pagada 80.00 0.00, Pagada 80.00 0.00, Parcial 40.00 40.00", bd("select group_concat(estado||' '||abono||' '||abonoexcedente, ', ') from pagos where numerocuota>1"));
        assertEquals("4 1 05/03/2026", bd("select siguientecuota||' '||pendientecuota||' '||fechaproxima from prestamos"));

        p = reabrir(p);
        assertEquals("40.00 Pagar cuota", textos(p, R.id._TxtCuotaOpS, R.id._RbSaldoS));
        p.findViewById(R.id._RbSaldoS).performClick();
        // The instalment option settles instalment 4 at its full 80.
        pagar(p, null, R.id._BtnAceptarS);
        assertEquals("Pagada 80.00", bd("select estado||' '||printf('%.2f',abono) from pagos where numerocuota=4"));

        p = reabrir(p);
        // With no instalment left, the same option adds row 5 dated a day later. numerocuotas
        // rises to 5 and the loan stays Activo with 0 pending.
        p.findViewById(R.id._RbSaldoS).performClick();
        pagar(p, null, R.id._BtnAceptarS);
        assertEquals("5 06/03/2026 Pagada 80.00", bd("select numerocuota||' '||fechapago||' '||estado||' '||abono from pagos where numerocuota=5"));
        assertEquals("5 6 0 Activo", bd("select numerocuotas||' '||siguientecuota||' '||pendientecuota||' '||estado from prestamos"));
        // 520 = 200 of capital + 4 × 80 of interest on rows 2 to 5.
        assertEquals("520.00", bd("select printf('%.2f',sum(abono)) from pagos"));

        // 30 and then 20 go on a new instalment 6. The second receipt lists only 6, and 30 of its
        // 80 is still owed.
        pagar(reabrir(p), "30", R.id._BtnAceptarS);
        Intent ticket = pagar(reabrir(p), "20", R.id._BtnAceptarS);
        assertEquals("|6|", ticket.getStringExtra("cuotasQuePago"));
        assertEquals("Parcial 50.00 30.00", bd("select estado||' '||abono||' '||abonoexcedente from pagos where numerocuota=6"));
        assertEquals("6", bd("select siguientecuota from prestamos"));
    }

    @Test
    public void capitalMasCuotaConLaUltimaCuotaParcialLaCierra() {
        ActividadPagoSimple p = abrirPago(SIMPLE);
        // The capital-plus-instalment total then shows 1050 = 1400 − 350 already paid.
        pagar(p, "350", R.id._BtnAceptarS);
        p = reabrir(p);
        assertEquals("1050.00", textos(p, R.id._TxtCuotaTotalS));
        p.findViewById(R.id._RbCuotaTotalS).performClick();
        pagar(p, null, R.id._BtnAceptarS);
        // Pagada sorts first, so a max of Pagada with a count of 4 means every row is closed, and
        // the payments add up to the full 1400.
        assertEquals("4 Pagada 1400.00", bd("select count(*)||' '||max(estado)||' '||printf('%.2f',sum(abono)) from pagos"));
        assertEquals("Pagado", bd("select estado from prestamos"));
    }

    @Test
    public void eliminarConSuscripcionMarcaPrestamoYPagos() {
        ActividadPagoSimple p = abrirPago(SIMPLE);
        // commit() writes at once; reopening makes the screen start with the subscribed flag
        // already set.
        RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).edit().putString("suscrito", "si").commit();
        p = reabrir(p);

        p.findViewById(R.id._BtnEliminarPrestamoSimple).performClick();
        confirmar();

        assertEquals("Prestamo Eliminado con Exito", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        // The union covers the loan row and its 4 instalments, 5 rows in all. The min is si only
        // if no row holds no, since no sorts first.
        assertEquals("si 5", bd("select min(eliminar)||' '||count(*) from (select eliminar from prestamos union all select eliminar from pagos)"));
        Activity lista = Robolectric.buildActivity(Actividad_Lista_Prestamos.class).setup().get();
        assertEquals(0, ((ListView) lista.findViewById(R.id._Lista_Prestamos)).getAdapter().getCount());
    }

    @Test
    public void eliminarSinSuscripcionMuestraElAvisoPremium() {
        ActividadPagos p = abrirPago(DIARIO);
        p.findViewById(R.id._BtnEliminarPrestamo).performClick();
        confirmar();
        assertEquals("Esta opcion es solo para clientes Premium, Suscribete!", ShadowToast.getTextOfLatestToast());
        // A max of no over the instalment rows means none was marked si; the loan row also keeps
        // no.
        assertEquals("no no", bd("select p.eliminar||' '||max(g.eliminar) from prestamos p, pagos g"));
        assertNull(shadowOf(p).getNextStartedActivity());
    }

    @Test
    public void verPagosMuestraElPrestamoYSusCuotasYUnaPagadaAbreSuTicket() {
        ActividadPagos p = abrirPago(DIARIO);
        pagar(p, null, R.id._BtnAceptar);
        p = reabrir(p);
        p.findViewById(R.id._BtnVerPagos).performClick();
        Lista_Pagos_Prestamos lista = abrir(Lista_Pagos_Prestamos.class, shadowOf(p).getNextStartedActivity());

        // State after one payment: debt 1050, next instalment 2, 3 pending.
        assertEquals("Ana Perez Diario Activo 1050.00 2 3", textos(lista, R.id._TxtClientePagos1, R.id._Txt_Frecuencia1,
                R.id._TxtEstado1, R.id._TxtDeuda1, R.id._TxtCuotaAPagar1, R.id._TxtCuotaPendiente1));
        ListView lv = lista.findViewById(R.id._Lista_Pagos_Prest);
        assertEquals(4, lv.getAdapter().getCount());
        // Rows are built straight from the adapter: positions 0 and 1 are instalments 1 and 2.
        View pagada = lv.getAdapter().getView(0, null, lv), pendiente = lv.getAdapter().getView(1, null, lv);
        assertEquals("1 Pagada 02/03/2026 350.00", textos(pagada, R.id._Txt_numerocuota, R.id._Txt_estado, R.id._Txt_fechaabono, R.id._Txt_abono));
        // The status text colour tells a paid row from a pending one.
        assertEquals(Color.parseColor("#35682d"), ((TextView) pagada.findViewById(R.id._Txt_estado)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) pendiente.findViewById(R.id._Txt_estado)).getCurrentTextColor());

        pendiente.performClick();
        // Clicking a pending row starts nothing; only the paid row opens its receipt.
        assertNull(shadowOf(lista).getNextStartedActivity());
        pagada.performClick();
        Intent ticket = shadowOf(lista).getNextStartedActivity();
        assertEquals(Actividad_Ticket_Abono.class.getName(), ticket.getComponent().getClassName());
        assertEquals("1 350.00", ticket.getStringExtra("_TxtNumeroCuota") + " " + ticket.getStringExtra("_TxtMontoAbonar"));
    }

    @Test
    public void elTicketMuestraElPagoYCompartirOfreceSuImagen() {
        // Opens the receipt from the intent that the first daily payment started.
        Actividad_Ticket_Abono t = abrir(Actividad_Ticket_Abono.class, pagar(abrirPago(DIARIO), null, R.id._BtnAceptar));

        // The receipt shows the loan's capital and rate, instalment 1 paid at 350, 3 instalments
        // left and 1050 outstanding.
        assertEquals("Ana Perez 1000 10 1 350.00 3 1050.00 Si 02/03/2026 Capital+Interes", textos(t, R.id._Txt_NombreT, R.id._Txt_CapitalT,
                R.id._Txt_PorcentajeT, R.id._Txt_Numero_CuotaT, R.id._Txt_MontoT, R.id._Txt_Cuotas_PendientesT, R.id._Txt_Monto_Pendiente,
                R.id._Txt_EstadoT, R.id._TxtFecha_PagoT, R.id._Txt_Pago_Por));
        assertEquals("Cuotas que pago: |1|", textos(t, R.id._Txt_abono_CoutasEt));

        t.findViewById(R.id._Btn_Compartir).performClick();

        // Sharing must leave exactly one non-empty image file in FilShare under the app's external
        // pictures folder.
        File[] imagenes = new File(t.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "FilShare").listFiles();
        assertEquals(1, imagenes.length);
        assertTrue(imagenes[0].length() > 0);
        Intent selector = shadowOf(t).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " image/*", envio.getAction() + " " + envio.getType());
        Uri uri = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a URI under the app's provider authority, and its path ends in the
        // saved file's name.
        assertEquals("com.sytatec.pagodiario.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(imagenes[0].getName()));
    }

    /** Creates the client and the loan through the app's screens, then opens the loan's payment screen from the loan list. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T abrirPago(int tipo) {
        // Only the client is written directly; the loan goes through the form and its save
        // confirmation, as a user would do it.
        new DBHelper(RuntimeEnvironment.getApplication()).Insertar_Cliente("C1", "Ana Perez", "555", "", "", "no");
        Activity clientes = Robolectric.buildActivity(Actividad_ListaClientesPres.class).setup().get();
        // The client is the list's only row, so row 0 opens the loan form for it.
        Activity crear = abrir(Actividad_Crear_Prestamo.class, fila(clientes, R.id._Lista_Cliente_Prest));
        ((Spinner) crear.findViewById(R.id._SpinerTipoPrestamo)).setSelection(tipo);
        fecha(crear, R.id._TxtFechaPrestamo);
        ((EditText) crear.findViewById(R.id._TxtNumeroCuotas)).setText("4");
        ((EditText) crear.findViewById(R.id._TxtPorcentaje)).setText("10");
        ((EditText) crear.findViewById(R.id._TxtCapitalPrestamo)).setText("1000");
        crear.findViewById(R.id._BtnGuardarPrestamo).performClick();
        confirmar();
        Activity prestamos = abrir(Actividad_Lista_Prestamos.class, shadowOf(crear).getNextStartedActivity());
        Class<? extends Activity> pago = tipo == DIARIO ? ActividadPagos.class : ActividadPagoSimple.class;
        // Unchecked cast: the caller's type must match tipo (ActividadPagos for DIARIO,
        // ActividadPagoSimple for SIMPLE), or the assignment throws ClassCastException.
        return (T) abrir(pago, fila(prestamos, R.id._Lista_Prestamos));
    }

    private Intent fila(Activity a, int lista) {
        ListView lv = a.findViewById(lista);
        // Builds row 0 with the list as parent and clicks it. Returns the intent it started, or
        // null if it started none.
        lv.getAdapter().getView(0, null, lv).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private <T extends Activity> T abrir(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T reabrir(T p) {
        // A new activity of the same class with the same intent; every later read in the test uses
        // the new one.
        return (T) abrir(p.getClass(), p.getIntent());
    }

    /** Picks 01/03/2026 for the loan and 02/03/2026 for a payment in the field's date picker. */
    private void fecha(Activity a, int campo) {
        a.findViewById(campo).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at 0, so 2 is March. The loan field gets day 1 and any payment
        // field gets day 2.
        d.updateDate(2026, 2, campo == R.id._TxtFechaPrestamo ? 1 : 2);
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the date listener posted before the caller reads the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void confirmar() {
        // The first idle lets the confirmation dialog appear as the latest; the second runs what
        // its positive button posts.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the date, types the amount unless null, presses the button and confirms; returns the ticket it opens. */
    private Intent pagar(Activity p, String monto, int boton) {
        // The simple screen's fields carry the same names with an S suffix.
        boolean simple = p instanceof ActividadPagoSimple;
        fecha(p, simple ? R.id._TxtFechaPagoCuotaS : R.id._TxtFechaPagoCuota);
        if (monto != null) ((EditText) p.findViewById(simple ? R.id._TxtMontoAbonarS : R.id._TxtMontoAbonar)).setText(monto);
        p.findViewById(boton).performClick();
        confirmar();
        // Null when the button started nothing, as happens when a check fails.
        return shadowOf(p).getNextStartedActivity();
    }

    private static String textos(Object pantalla, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            // Accepts an activity or a view such as a list row, and joins the texts with single
            // spaces.
            View v = pantalla instanceof Activity ? ((Activity) pantalla).findViewById(id) : ((View) pantalla).findViewById(id);
            s.append(s.length() > 0 ? " " : "").append(((TextView) v).getText());
        }
        return s.toString();
    }

    private static String bd(String sql) {
        // Returns column 0 of the first row as a string, so the query must return at least one
        // row.
        try (Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
