/*
 * Tests the loan form and the loan list. The form's calculator is checked through its shown values
 * as the type spinner, frequency spinner, date and amounts change; saving is then checked with SQL
 * on the prestamos and pagos tables. List tests seed clients and loans straight into DBHelper and
 * open the list from the main menu. They check filtering, search, the debt shown, the days-late
 * text and card colour, and which payment screen a row opens. Helpers idle the main looper after
 * clicks so posted work runs before anything is read.
 */
package com.sytatec.pagodiario;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PrestamoTest {

    /**
     * Fails unless the next started intent targets the expected class, then builds that activity
     * from the intent.
     */
    private <T extends Activity> T follow(Activity from, Class<T> target) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(target, next).setup().get();
    }

    /** Opens the loan screen with the extras the client screens put in. */
    private Actividad_Crear_Prestamo loanScreen() {
        // The intent carries the client id V1 and name that the client screens would pass.
        new DBHelper(RuntimeEnvironment.getApplication()).Insertar_Cliente("V1", "Ana Perez", "555", "", "", "no");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Actividad_Crear_Prestamo.class)
                .putExtra("id", "V1").putExtra("nombre", "Ana Perez");
        return Robolectric.buildActivity(Actividad_Crear_Prestamo.class, intent).setup().get();
    }

    private void pick(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // Lets the selection callback run so the shown values recompute before they are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(Activity a, String cuotas, String porcentaje, String capital) {
        ((TextView) a.findViewById(R.id._TxtNumeroCuotas)).setText(cuotas);
        ((TextView) a.findViewById(R.id._TxtPorcentaje)).setText(porcentaje);
        ((TextView) a.findViewById(R.id._TxtCapitalPrestamo)).setText(capital);
    }

    private void pickDate(Activity a, int year, int month, int day) {
        a.findViewById(R.id._TxtFechaPrestamo).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void saveAndConfirm(Activity a) {
        a.findViewById(R.id._BtnGuardarPrestamo).performClick();
        // Saving only asks for confirmation; the dialog's positive button is what writes the loan.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shown values, joined: instalment, interest per instalment, total interest, next and last date. */
    private String shown(Activity a) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id._TxtCuotaFija, R.id._TxtPorcentajeCadaCuota, R.id._TxtTotalInteresesGanados, R.id._TxtProximaFecha, R.id._TxtUltimaFecha})
            s.append(s.length() == 0 ? "" : " ").append(((TextView) a.findViewById(id)).getText());
        return s.toString();
    }

    private String rows(String sql) {
        // Joins every column of every row with single spaces; returns an empty string when there
        // are no rows.
        Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext())
            for (int i = 0; i < c.getColumnCount(); i++) out.append(out.length() == 0 ? "" : " ").append(c.getString(i));
        c.close();
        return out.toString();
    }

    private Actividad_Lista_Prestamos listFromMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id._BtnPrestamos).performClick();
        return follow(main, Actividad_Lista_Prestamos.class);
    }

    private View item(Activity a, int position) {
        ListView lv = a.findViewById(R.id._Lista_Prestamos);
        // Lays the adapter's rows out as children; without this, getChildAt has nothing to return.
        shadowOf(lv).populateItems();
        return lv.getChildAt(position);
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Seeds an active loan with two zero-amount Pendiente instalments, both due on proxima; total
     * is passed twice.
     */
    private void seedLoan(String id, String client, String tipo, String proxima, String total) {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.Insertar_Prestamo(id, client, "01/01/2024", "Diario", "2", "10", "1000", "1", "2", "100.00", "200.00", "600.00",
                proxima, proxima, tipo, total, total, "Activo", "", "no");
        db.InsertarCuotaPrestamo(id, client, proxima, "0.00", "0.00", "0.00", "0.00", "0.00", "1", "Pendiente", "Capital + Interes", "no");
        db.InsertarCuotaPrestamo(id, client, proxima, "0.00", "0.00", "0.00", "0.00", "0.00", "2", "Pendiente", "Capital + Interes", "no");
    }

    @Test
    public void dailyLoanIsCheckedComputedSavedAndOpensLoanList() {
        Actividad_Crear_Prestamo screen = loanScreen();
        pick(screen, R.id._SpinnerModalidad, 1);
        type(screen, "4", "10", "1000");
        screen.findViewById(R.id._BtnGuardarPrestamo).performClick();
        // With no date picked, the save stops at the date field's error.
        assertEquals("Escoja la fecha", ((TextView) screen.findViewById(R.id._TxtFechaPrestamo)).getError().toString());

        // Month 0 is January, so the loan is dated 31/01/2024; frequency position 1 is stored as
        // Semanal.
        pickDate(screen, 2024, 0, 31);
        // Interest is 10% × 1000 = 100 per instalment, 400 in all, and the instalment is 1000 / 4
        // + 100 = 350; the dates run weekly from 07/02 to 28/02/2024.
        assertEquals("350.00 100.00 400.00 07/02/2024 28/02/2024", shown(screen));
        ((TextView) screen.findViewById(R.id._TxtNumeroCuotas)).setText("2.5");
        saveAndConfirm(screen);
        assertEquals("0", rows("SELECT count(*) FROM prestamos"));
        ((TextView) screen.findViewById(R.id._TxtNumeroCuotas)).setText("4");
        saveAndConfirm(screen);
        assertEquals("Se ha guardado con exito", ShadowToast.getTextOfLatestToast());
        // The stored loan starts at instalment 1 with 4 pending, and its total and debt are 1400 =
        // 1000 + 400.
        assertEquals("V1 31/01/2024 Semanal 4 10 1000 1 4 100.00 400.00 350.00 07/02/2024 28/02/2024 diario 1400.00 1400.00 Activo no no",
                rows("SELECT id_cliente,fechaprestamo,frecuencia,numerocuotas,porcentajeprestamo,capital,siguientecuota,pendientecuota,montoporcentajecuota,"
                        + "totalintereses,cuotafija,fechaproxima,fechaultima,tipoprestamo,totalcapiinteres,deuda,estado,eliminar,enserver FROM prestamos"));
        // One Pendiente row per instalment, each with nothing paid, a week apart.
        assertEquals("1 07/02/2024 2 14/02/2024 3 21/02/2024 4 28/02/2024",
                rows("SELECT numerocuota,fechapago FROM pagos WHERE estado='Pendiente' AND tipo='Capital + Interes' AND abono='0.00' ORDER BY numerocuota"));
        follow(screen, Actividad_Lista_Prestamos.class);
    }

    @Test
    public void dailyCalculatorGivesInstalmentInterestAndDatesPerFrequency() {
        Actividad_Crear_Prestamo screen = loanScreen();
        type(screen, "24", "20", "1000");
        pickDate(screen, 2024, 0, 31);
        // Interest is 20% × 1000 = 200 per instalment, 4800 in all, and the instalment is 1000 /
        // 24 + 200 = 241.666…, shown as 241.67. The default frequency (position 0) is daily,
        // giving 01/02 to 24/02/2024.
        assertEquals("241.67 200.00 4800.00 01/02/2024 24/02/2024", shown(screen));
        pick(screen, R.id._SpinnerModalidad, 1);
        // Weekly: 24 × 7 = 168 days after 31/01/2024 falls on 17/07/2024.
        assertEquals("241.67 200.00 4800.00 07/02/2024 17/07/2024", shown(screen));
        pick(screen, R.id._SpinnerModalidad, 2);
        // Every 15 days: 24 × 15 = 360 days after 31/01/2024 falls on 25/01/2025.
        assertEquals("241.67 200.00 4800.00 15/02/2024 25/01/2025", shown(screen));
        pick(screen, R.id._SpinnerModalidad, 3);
        // Monthly: one month after 31 January is clamped to 29/02/2024 in the leap year.
        assertEquals("241.67 200.00 4800.00 29/02/2024 31/01/2026", shown(screen));
        type(screen, "2", "10", "200000");
        // Editing the amounts recomputes without a new pick: 10% × 200000 = 20000 per instalment
        // and 120000 = 100000 + 20000. The second date is 31/03, not 29/03, so months count from
        // the loan date rather than from the clamped date before it.
        assertEquals("120000.00 20000.00 40000.00 29/02/2024 31/03/2024", shown(screen));
    }

    @Test
    public void simpleLoanChargesInterestOnlyAndSavesOneRowPerMonth() {
        Actividad_Crear_Prestamo screen = loanScreen();
        pick(screen, R.id._SpinerTipoPrestamo, 1);
        pick(screen, R.id._SpinnerModalidad, 3);
        type(screen, "3", "10", "1000");
        pickDate(screen, 2024, 0, 31);
        // The simple type charges only interest per instalment: 10% × 1000 = 100, and 300 over
        // three monthly dates.
        assertEquals("100.00 100.00 300.00 29/02/2024 30/04/2024", shown(screen));
        saveAndConfirm(screen);
        // The stored total and debt are 1100 = capital + one instalment, not capital + 300.
        assertEquals("simple 1100.00 1100.00 100.00 300.00 100.00",
                rows("SELECT tipoprestamo,totalcapiinteres,deuda,cuotafija,totalintereses,montoporcentajecuota FROM prestamos"));
        assertEquals("1 29/02/2024 2 31/03/2024 3 30/04/2024",
                rows("SELECT numerocuota,fechapago FROM pagos WHERE estado='Pendiente' AND tipo='Interes' ORDER BY numerocuota"));

        Actividad_Lista_Prestamos list = follow(screen, Actividad_Lista_Prestamos.class);
        View row = item(list, 0);
        assertEquals("1100.00", text(row, R.id._TxtDeuda));
        row.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ActividadPagoSimple.class.getName(), next.getComponent().getClassName());
        // The row opens the simple payment screen and passes the type along as an extra.
        assertEquals("simple", next.getStringExtra("_Txt_Tipo_PrestamoP"));
    }

    @Test
    public void loanListShowsBalancesSearchesByNameAndOpensDailyPayment() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.Insertar_Cliente("V1", "Ana Perez", "555", "", "", "no");
        db.Insertar_Cliente("V2", "Bruno Diaz", "556", "", "", "no");
        seedLoan("P1", "V1", "diario", "01/01/2024", "1200.00");
        seedLoan("P2", "V2", "diario", "01/01/2024", "1200.00");
        seedLoan("P3", "V2", "diario", "01/01/2024", "1200.00");
        db.ActualizarCuotaPrestamo("P1", "V1", "02/01/2024", "600.00", "0", "600.00", "500.00", "100.00", "1", "Pagada", "Capital+Interes", "no");
        // P3 is marked Pagado and drops out of the list, so 2 loans remain.
        db.ActualizaEstadoPrestamo("P3", "V2", "Pagado", "no");

        Actividad_Lista_Prestamos list = listFromMenu();
        ListView lv = list.findViewById(R.id._Lista_Prestamos);
        assertEquals(2, lv.getAdapter().getCount());

        TextView search = list.findViewById(R.id.txtBuscarPrestamos);
        search.setText("perez");
        // Search runs on the IME search action; lowercase perez matches Ana Perez, so the match
        // ignores case.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, lv.getAdapter().getCount());
        View row = item(list, 0);
        // The debt 600.0 is neither the stored 1200.00 nor in its format, so the list derives it
        // after P1's 600 payment; 2 is the seeded pending count.
        assertEquals("Ana Perez P1 V1 600.0 2", text(row, R.id._TxtNombrePrest) + " " + text(row, R.id._TxtNumPrestamo) + " "
                + text(row, R.id._TxtDniPrestamo) + " " + text(row, R.id._TxtDeuda) + " " + text(row, R.id._TxtCuotasPend));
        row.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ActividadPagos.class.getName(), next.getComponent().getClassName());
        assertEquals("P1", next.getStringExtra("_TxtNumPrestamo"));
        assertEquals("V1", next.getStringExtra("_TxtDniPrestamo"));
    }

    @Test
    public void loanWithoutInstalmentRowsShowsItsWholeTotalInListAndSearch() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.Insertar_Cliente("V1", "Ana Perez", "555", "", "", "no");
        db.Insertar_Prestamo("P1", "V1", "01/01/2024", "Diario", "2", "10", "1000", "1", "2", "100.00", "200.00", "600.00",
                "02/01/2024", "03/01/2024", "diario", "1200.00", "1200.00", "Activo", "", "no");
        Actividad_Lista_Prestamos list = listFromMenu();
        // With no instalment rows, both the plain list and search show the stored total.
        assertEquals("1200.00", text(item(list, 0), R.id._TxtDeuda));
        TextView search = list.findViewById(R.id.txtBuscarPrestamos);
        search.setText("ana");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("1200.00", text(item(list, 0), R.id._TxtDeuda));
    }

    @Test
    public void daysLateTextAndCardColourFollowTheLocalCalendarDay() {
        TimeZone before = TimeZone.getDefault();
        // Fixes the zone for this test; the finally block restores it so other tests keep the
        // default.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
        try {
            new DBHelper(RuntimeEnvironment.getApplication()).Insertar_Cliente("V1", "Ana Perez", "555", "", "", "no");
            SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
            int[] offsets = {-2, 0, 2, 10};
            for (int d : offsets) {
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DATE, d);
                // Each loan falls due d days from today in the local calendar.
                seedLoan("P" + d, "V1", "diario", f.format(day.getTime()), "1200.00");
            }
            Actividad_Lista_Prestamos list = listFromMenu();
            StringBuilder seen = new StringBuilder();
            for (int i = 0; i < offsets.length; i++) {
                View row = item(list, i);
                int colour = ((CardView) row.findViewById(R.id._CardPrestamos)).getCardBackgroundColor().getDefaultColor();
                seen.append(text(row, R.id._TxtNumPrestamo)).append(": ").append(text(row, R.id._TxtEstadoPrestamos))
                        .append(" #").append(Integer.toHexString(colour)).append('\n');
            }
            // A past date reads as days late, today as due today, and a future date as days left.
            // Each band has its own card colour, and 10 days out stays white.
            String expected = "P-2: Tiene 2 dias de atraso #ffffa28c\n"
                    + "P0: Hoy Debe pagar la cuota #fffff88c\n"
                    + "P2: Faltan 2 dias para el pago #ff99ff99\n"
                    + "P10: Faltan 10 dias para el pago #" + Integer.toHexString(Color.WHITE) + "\n";
            assertEquals(expected, seen.toString());
            // The list also writes the computed days back into diasretraso.
            assertEquals("-2 0 2 10", rows("SELECT diasretraso FROM prestamos ORDER BY id"));
        } finally {
            TimeZone.setDefault(before);
        }
    }
}
