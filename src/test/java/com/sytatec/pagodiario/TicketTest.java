package com.sytatec.pagodiario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A daily loan of 1000 at 10% in 4 instalments of 350 from 01/03/2026, its first instalment paid on 02/03/2026. */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {

    @Test
    public void verPagosMuestraElPrestamoYSusCuotasYUnaPagadaAbreSuTicket() {
        ActividadPagos p = pagarPrimeraCuota();
        shadowOf(p).getNextStartedActivity(); // the payment's own ticket
        p = abrir(ActividadPagos.class, p.getIntent());
        p.findViewById(R.id._BtnVerPagos).performClick();
        Lista_Pagos_Prestamos lista = abrir(Lista_Pagos_Prestamos.class, shadowOf(p).getNextStartedActivity());

        assertEquals("Ana Perez Diario Activo 1050.00 2 3", textos(lista, R.id._TxtClientePagos1, R.id._Txt_Frecuencia1,
                R.id._TxtEstado1, R.id._TxtDeuda1, R.id._TxtCuotaAPagar1, R.id._TxtCuotaPendiente1));
        ListView lv = lista.findViewById(R.id._Lista_Pagos_Prest);
        assertEquals(4, lv.getAdapter().getCount());
        View pagada = lv.getAdapter().getView(0, null, lv), pendiente = lv.getAdapter().getView(1, null, lv);
        assertEquals("1 Pagada 02/03/2026 350.00", textos(pagada, R.id._Txt_numerocuota, R.id._Txt_estado, R.id._Txt_fechaabono, R.id._Txt_abono));
        assertEquals(Color.parseColor("#35682d"), ((TextView) pagada.findViewById(R.id._Txt_estado)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) pendiente.findViewById(R.id._Txt_estado)).getCurrentTextColor());

        pendiente.performClick();
        assertNull(shadowOf(lista).getNextStartedActivity());
        pagada.performClick();
        Intent ticket = shadowOf(lista).getNextStartedActivity();
        assertEquals(Actividad_Ticket_Abono.class.getName(), ticket.getComponent().getClassName());
        assertEquals("1 350.00", ticket.getStringExtra("_TxtNumeroCuota") + " " + ticket.getStringExtra("_TxtMontoAbonar"));
    }

    @Test
    public void elTicketMuestraElPagoYCompartirOfreceSuImagen() {
        ActividadPagos p = pagarPrimeraCuota();
        Actividad_Ticket_Abono t = abrir(Actividad_Ticket_Abono.class, shadowOf(p).getNextStartedActivity());

        assertEquals("Ana Perez 1000 10 1 350.00 3 1050.00 Si 02/03/2026 Capital+Interes", textos(t, R.id._Txt_NombreT, R.id._Txt_CapitalT,
                R.id._Txt_PorcentajeT, R.id._Txt_Numero_CuotaT, R.id._Txt_MontoT, R.id._Txt_Cuotas_PendientesT, R.id._Txt_Monto_Pendiente,
                R.id._Txt_EstadoT, R.id._TxtFecha_PagoT, R.id._Txt_Pago_Por));
        assertEquals("Cuotas que pago: |1|", textos(t, R.id._Txt_abono_CoutasEt));

        t.findViewById(R.id._Btn_Compartir).performClick();

        File[] imagenes = new File(t.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "FilShare").listFiles();
        assertEquals(1, imagenes.length);
        assertTrue(imagenes[0].length() > 0);
        Intent selector = shadowOf(t).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " image/*", envio.getAction() + " " + envio.getType());
        Uri uri = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.sytatec.pagodiario.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(imagenes[0].getName()));
    }

    private ActividadPagos pagarPrimeraCuota() {
        new DBHelper(RuntimeEnvironment.getApplication()).Insertar_Cliente("C1", "Ana Perez", "555", "", "", "no");
        Activity clientes = Robolectric.buildActivity(Actividad_ListaClientesPres.class).setup().get();
        Activity crear = abrir(Actividad_Crear_Prestamo.class, fila(clientes, R.id._Lista_Cliente_Prest));
        fecha(crear, R.id._TxtFechaPrestamo, 1);
        ((EditText) crear.findViewById(R.id._TxtNumeroCuotas)).setText("4");
        ((EditText) crear.findViewById(R.id._TxtPorcentaje)).setText("10");
        ((EditText) crear.findViewById(R.id._TxtCapitalPrestamo)).setText("1000");
        crear.findViewById(R.id._BtnGuardarPrestamo).performClick();
        confirmar();
        Activity prestamos = abrir(Actividad_Lista_Prestamos.class, shadowOf(crear).getNextStartedActivity());
        ActividadPagos p = abrir(ActividadPagos.class, fila(prestamos, R.id._Lista_Prestamos));
        fecha(p, R.id._TxtFechaPagoCuota, 2);
        p.findViewById(R.id._BtnAceptar).performClick();
        confirmar();
        return p;
    }

    private Intent fila(Activity a, int lista) {
        ListView lv = a.findViewById(lista);
        lv.getAdapter().getView(0, null, lv).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private <T extends Activity> T abrir(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private void fecha(Activity a, int campo, int dia) {
        a.findViewById(campo).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(2026, 2, dia);
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void confirmar() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String textos(Object pantalla, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            View v = pantalla instanceof Activity ? ((Activity) pantalla).findViewById(id) : ((View) pantalla).findViewById(id);
            s.append(s.length() > 0 ? " " : "").append(((TextView) v).getText());
        }
        return s.toString();
    }
}
