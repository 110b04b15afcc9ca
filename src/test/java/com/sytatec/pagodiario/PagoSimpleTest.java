package com.sytatec.pagodiario;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Simple-interest loans: 1000 at 10% over 4 daily instalments from 01/03/2026, so 100 interest each. */
@RunWith(RobolectricTestRunner.class)
public class PagoSimpleTest {

    @Test
    public void pagarCapitalMasCuotaCierraElPrestamoYAbreElTicket() {
        ActividadPagoSimple p = abrirPago();
        assertEquals("100.00", texto(p, R.id._TxtCuotaOpS));
        p.findViewById(R.id._RbCuotaTotalS).performClick();
        assertEquals("1100.00", texto(p, R.id._TxtMontoAbonarS));

        Intent ticket = pagar(p, null, R.id._BtnAceptarS);

        assertEquals(Actividad_Ticket_Abono.class.getName(), ticket.getComponent().getClassName());
        assertEquals("1100.00", ticket.getStringExtra("_TxtMontoAbonar"));
        assertEquals("4 Pagada 1100.00", bd("select count(*)||' '||max(estado)||' '||printf('%.2f',sum(abono)) from pagos"));
        assertEquals("Pagado", bd("select estado from prestamos"));
    }

    @Test
    public void abonoACapitalOtroMontoYCuotasDeInteres() {
        ActividadPagoSimple p = abrirPago();
        fecha(p, R.id._TxtFechaPagoCuotaS);
        ((EditText) p.findViewById(R.id._TxtMontoAbonarS)).setText("1000.01");
        p.findViewById(R.id._Btn_Abono_CapitalS).performClick();
        assertEquals("Abono mayor al capital", ((TextView) p.findViewById(R.id._TxtMontoAbonarS)).getError().toString());

        pagar(p, "200", R.id._Btn_Abono_CapitalS);
        assertEquals("Pagada 200 200 0.00 Abono a Capital", bd("select estado||' '||abono||' '||capital||' '||interes||' '||tipo from pagos where numerocuota=1"));
        assertEquals("800.00 80.00 320.00 880.00 2 3 03/03/2026", bd("select capital||' '||cuotafija||' '||totalintereses||' '||totalcapiinteres||' '||siguientecuota||' '||pendientecuota||' '||fechaproxima from prestamos"));

        pagar(reabrir(p), "200", R.id._BtnAceptarS);
        assertEquals("Pagada 80.00 0.00, Pagada 80.00 0.00, Parcial 40.00 40.00", bd("select group_concat(estado||' '||abono||' '||abonoexcedente, ', ') from pagos where numerocuota>1"));
        assertEquals("4 1 05/03/2026", bd("select siguientecuota||' '||pendientecuota||' '||fechaproxima from prestamos"));

        p = reabrir(p);
        assertEquals("40.00", texto(p, R.id._TxtCuotaOpS));
        assertEquals("Pagar cuota", texto(p, R.id._RbSaldoS));
        p.findViewById(R.id._RbSaldoS).performClick();
        pagar(p, null, R.id._BtnAceptarS);
        assertEquals("Pagada 80.00", bd("select estado||' '||printf('%.2f',abono) from pagos where numerocuota=4"));

        p = reabrir(p);
        p.findViewById(R.id._RbSaldoS).performClick();
        pagar(p, null, R.id._BtnAceptarS);
        assertEquals("5 06/03/2026 Pagada 80.00", bd("select numerocuota||' '||fechapago||' '||estado||' '||abono from pagos where numerocuota=5"));
        assertEquals("5 6 0 Activo", bd("select numerocuotas||' '||siguientecuota||' '||pendientecuota||' '||estado from prestamos"));
        assertEquals("520.00", bd("select printf('%.2f',sum(abono)) from pagos"));
    }

    @Test
    public void capitalMasCuotaConLaUltimaCuotaParcialLaCierra() {
        ActividadPagoSimple p = abrirPago();
        pagar(p, "350", R.id._BtnAceptarS);
        p = reabrir(p);
        assertEquals("1050.00", texto(p, R.id._TxtCuotaTotalS));
        p.findViewById(R.id._RbCuotaTotalS).performClick();
        pagar(p, null, R.id._BtnAceptarS);
        assertEquals("4 Pagada 1400.00", bd("select count(*)||' '||max(estado)||' '||printf('%.2f',sum(abono)) from pagos"));
        assertEquals("Pagado", bd("select estado from prestamos"));
    }

    @Test
    public void eliminarConSuscripcionMarcaPrestamoYPagos() {
        ActividadPagoSimple p = abrirPago();
        RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).edit().putString("suscrito", "si").commit();
        p = reabrir(p);

        p.findViewById(R.id._BtnEliminarPrestamoSimple).performClick();
        confirmar();

        assertEquals("Prestamo Eliminado con Exito", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertEquals("si 5", bd("select min(eliminar)||' '||count(*) from (select eliminar from prestamos union all select eliminar from pagos)"));
        Activity lista = Robolectric.buildActivity(Actividad_Lista_Prestamos.class).setup().get();
        assertEquals(0, ((ListView) lista.findViewById(R.id._Lista_Prestamos)).getAdapter().getCount());
    }

    private ActividadPagoSimple abrirPago() {
        Context app = RuntimeEnvironment.getApplication();
        new DBHelper(app).Insertar_Cliente("C1", "Ana Perez", "555", "", "", "no");
        Activity lista = Robolectric.buildActivity(Actividad_ListaClientesPres.class).setup().get();
        Activity crear = abrir(Actividad_Crear_Prestamo.class, fila(lista, R.id._Lista_Cliente_Prest));
        ((Spinner) crear.findViewById(R.id._SpinerTipoPrestamo)).setSelection(1);
        fecha(crear, R.id._TxtFechaPrestamo);
        ((EditText) crear.findViewById(R.id._TxtNumeroCuotas)).setText("4");
        ((EditText) crear.findViewById(R.id._TxtPorcentaje)).setText("10");
        ((EditText) crear.findViewById(R.id._TxtCapitalPrestamo)).setText("1000");
        crear.findViewById(R.id._BtnGuardarPrestamo).performClick();
        confirmar();
        Activity prestamos = abrir(Actividad_Lista_Prestamos.class, shadowOf(crear).getNextStartedActivity());
        return abrir(ActividadPagoSimple.class, fila(prestamos, R.id._Lista_Prestamos));
    }

    private Intent fila(Activity a, int lista) {
        ListView lv = a.findViewById(lista);
        lv.getAdapter().getView(0, null, lv).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private <T extends Activity> T abrir(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private ActividadPagoSimple reabrir(ActividadPagoSimple p) {
        return abrir(ActividadPagoSimple.class, p.getIntent());
    }

    /** Picks 01/03/2026 for the loan and 02/03/2026 for a payment in the field's date picker. */
    private void fecha(Activity a, int campo) {
        a.findViewById(campo).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(2026, 2, campo == R.id._TxtFechaPrestamo ? 1 : 2);
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void confirmar() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent pagar(ActividadPagoSimple p, String monto, int boton) {
        fecha(p, R.id._TxtFechaPagoCuotaS);
        if (monto != null) ((EditText) p.findViewById(R.id._TxtMontoAbonarS)).setText(monto);
        p.findViewById(boton).performClick();
        confirmar();
        return shadowOf(p).getNextStartedActivity();
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String bd(String sql) {
        try (Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
