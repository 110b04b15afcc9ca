package com.sytatec.pagodiario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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

/** Daily loans ("Pago Diario"): 1000 at 10% in 4 daily instalments from 01/03/2026, so 350 each, 1400 in all. */
@RunWith(RobolectricTestRunner.class)
public class PagosTest {

    @Test
    public void pagarCuotaGuardaElPagoYAbreElTicket() {
        ActividadPagos p = abrirPago();
        assertEquals("1400.00", texto(p, R.id._TxtCuotaTotal));
        assertEquals("350.00", texto(p, R.id._TxtMontoAbonar));

        Intent ticket = pagar(p, null);

        assertEquals(Actividad_Ticket_Abono.class.getName(), ticket.getComponent().getClassName());
        assertEquals("|1|", ticket.getStringExtra("cuotasQuePago"));
        assertEquals("Se ha guardado con exito", ShadowToast.getTextOfLatestToast());
        assertEquals("1 Pagada 350.00 02/03/2026, 2 Pendiente 0.00 null", bd("select group_concat(numerocuota||' '||estado||' '||printf('%.2f',abono)||' '||ifnull(fechaabono,'null'), ', ') from pagos where numerocuota<3"));
        assertEquals("2 3 03/03/2026 1050.00 Activo", bd("select siguientecuota||' '||pendientecuota||' '||fechaproxima||' '||deuda||' '||estado from prestamos"));
    }

    @Test
    public void elPagoSeRevisaAntesDeConfirmar() {
        ActividadPagos p = abrirPago();
        TextView monto = p.findViewById(R.id._TxtMontoAbonar);
        p.findViewById(R.id._BtnAceptar).performClick();
        assertEquals("Escoja la fecha de pago", ((TextView) p.findViewById(R.id._TxtFechaPagoCuota)).getError().toString());
        fecha(p, R.id._TxtFechaPagoCuota);
        AlertDialog ultimo = ShadowAlertDialog.getLatestAlertDialog();
        String[][] casos = {{"", "Monto del abono"}, {"0", "Monto debe ser mayor a 0.01"}, {"1400.01", "Monto mayor al prestamo"}};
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
        ActividadPagos p = abrirPago();
        pagar(p, "100");
        assertEquals("Parcial 100.00 250.00 1300.00", bd("select estado||' '||abono||' '||abonoexcedente||' '||deuda from pagos where numerocuota=1"));
        assertEquals("1 4 1300.00", bd("select siguientecuota||' '||pendientecuota||' '||deuda from prestamos"));

        p = reabrir(p);
        assertEquals("250.00", texto(p, R.id._TxtCuotaOp));
        pagar(p, "600");
        assertEquals("Pagada 350.00, Pagada 350.00, Pendiente 0.00", bd("select group_concat(estado||' '||printf('%.2f',abono), ', ') from pagos where numerocuota<4"));
        assertEquals("3 2 04/03/2026 700.00", bd("select siguientecuota||' '||pendientecuota||' '||fechaproxima||' '||deuda from prestamos"));

        pagar(reabrir(p), "100");
        p = reabrir(p);
        assertEquals("600.00", texto(p, R.id._TxtCuotaTotal));
        assertEquals("Pagar toda la deuda", texto(p, R.id._RbCuotaTotal));
        p.findViewById(R.id._RbCuotaTotal).performClick();
        Intent ticket = pagar(p, null);
        assertEquals("|3||4|", ticket.getStringExtra("cuotasQuePago"));
        assertEquals("4 Pagada 1400.00", bd("select count(*)||' '||min(estado)||' '||printf('%.2f',sum(abono)) from pagos"));
        assertEquals("Pagado 0", bd("select estado||' '||deuda from prestamos"));
    }

    @Test
    public void eliminarSinSuscripcionMuestraElAvisoPremium() {
        ActividadPagos p = abrirPago();
        p.findViewById(R.id._BtnEliminarPrestamo).performClick();
        confirmar();
        assertEquals("Esta opcion es solo para clientes Premium, Suscribete!", ShadowToast.getTextOfLatestToast());
        assertEquals("no no", bd("select p.eliminar||' '||max(g.eliminar) from prestamos p, pagos g"));
        assertNull(shadowOf(p).getNextStartedActivity());
    }

    private ActividadPagos abrirPago() {
        Context app = RuntimeEnvironment.getApplication();
        new DBHelper(app).Insertar_Cliente("C1", "Ana Perez", "555", "", "", "no");
        Activity lista = Robolectric.buildActivity(Actividad_ListaClientesPres.class).setup().get();
        Activity crear = abrir(Actividad_Crear_Prestamo.class, fila(lista, R.id._Lista_Cliente_Prest));
        ((Spinner) crear.findViewById(R.id._SpinerTipoPrestamo)).setSelection(0);
        fecha(crear, R.id._TxtFechaPrestamo);
        ((EditText) crear.findViewById(R.id._TxtNumeroCuotas)).setText("4");
        ((EditText) crear.findViewById(R.id._TxtPorcentaje)).setText("10");
        ((EditText) crear.findViewById(R.id._TxtCapitalPrestamo)).setText("1000");
        crear.findViewById(R.id._BtnGuardarPrestamo).performClick();
        confirmar();
        Activity prestamos = abrir(Actividad_Lista_Prestamos.class, shadowOf(crear).getNextStartedActivity());
        return abrir(ActividadPagos.class, fila(prestamos, R.id._Lista_Prestamos));
    }

    private Intent fila(Activity a, int lista) {
        ListView lv = a.findViewById(lista);
        lv.getAdapter().getView(0, null, lv).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private <T extends Activity> T abrir(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private ActividadPagos reabrir(ActividadPagos p) {
        return abrir(ActividadPagos.class, p.getIntent());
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

    private Intent pagar(ActividadPagos p, String monto) {
        fecha(p, R.id._TxtFechaPagoCuota);
        if (monto != null) ((EditText) p.findViewById(R.id._TxtMontoAbonar)).setText(monto);
        p.findViewById(R.id._BtnAceptar).performClick();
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
