/*
 * Checks the summary screen reached from the main menu button. Loans and installments are inserted
 * straight through DBHelper, the screen is built from the intent the button starts, and its seven
 * amount fields are joined into one string for comparison. The loan and pay helpers fix every
 * other column, so only the id, date, capital, interest, paid amount and state vary between cases.
 */
package com.sytatec.pagodiario;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ResumenTest {

    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    /**
     * Each loan gets two pending installments, numbers 1 and 2, for client V1, both dated the loan
     * date.
     */
    private void loan(String id, String fecha, String capital, String intereses) {
        db.Insertar_Prestamo(id, "V1", fecha, "Diario", "2", "10", capital, "1", "2", "0.00", intereses, "0.00",
                fecha, fecha, "diario", "0.00", "0.00", "Activo", "", "no");
        db.InsertarCuotaPrestamo(id, "V1", fecha, "0.00", "0.00", "0.00", "0.00", "0.00", "1", "Pendiente", "Capital + Interes", "no");
        db.InsertarCuotaPrestamo(id, "V1", fecha, "0.00", "0.00", "0.00", "0.00", "0.00", "2", "Pendiente", "Capital + Interes", "no");
    }

    /**
     * Writes the paid amount and state into installment 1 only; installment 2 stays pending.
     */
    private void pay(String id, String fecha, String abono, String estado) {
        db.ActualizarCuotaPrestamo(id, "V1", fecha, abono, "0.00", "0.00", "0.00", "0.00", "1", estado, "Capital+Interes", "no");
    }

    /** Opens the summary from the main menu and returns its seven amounts, general ones first. */
    private String summary() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id._BtnCobrosDia).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        Actividad_Resumen_General screen = Robolectric.buildActivity(Actividad_Resumen_General.class, next).setup().get();
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id._TxtcapitalGeneral, R.id._TxtinteresGeneral, R.id._TxtcobrosGeneral, R.id._TxtPorCobrar,
                R.id._Txt_Capital_Dia, R.id._Txt_Interes_Dia, R.id._Txt_Cobrazas_Dia})
            s.append(s.length() == 0 ? "" : " ").append(((TextView) screen.findViewById(id)).getText());
        return s.toString();
    }

    @Test
    public void summaryFromMenuShowsTotalsAndTodaysLoanAndCollection() {
        // Uses the same dd/MM/yyyy form as the stored dates, so the loan and payment fall on the
        // current day and show up in the three day fields.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        loan("P1", today, "1000", "200.00");
        pay("P1", today, "600.00", "Pagada");
        // Lent 1000 capital plus 200 interest and collected 600, so 1200 - 600 = 600 is left to
        // collect; the day fields repeat the same loan and payment.
        assertEquals("$1,000.00 $200.00 $600.00 $600.00 $1,000.00 $200.00 $600.00", summary());
    }

    @Test
    public void summarySumsSkipDeletedRowsAndCountPartialPaymentsAsCollected() {
        // Every date lies in the past, so all three day fields must read $0.00. Deleting loan C
        // drops its 700, 70 and 300, and B's Parcial payment of 50 still counts as collected.
        loan("A", "01/01/2024", "1000", "200.00");
        loan("B", "01/01/2024", "500", "100.00");
        loan("C", "01/01/2024", "700", "70.00");
        pay("A", "02/01/2024", "600.00", "Pagada");
        pay("B", "02/01/2024", "50.00", "Parcial");
        pay("C", "02/01/2024", "300.00", "Pagada");
        db.Elimina_Prestamo_Individual("C", "V1");
        // 1500 + 300 lent and earned, 650 collected, so 1150 is still to collect.
        assertEquals("$1,500.00 $300.00 $650.00 $1,150.00 $0.00 $0.00 $0.00", summary());
    }
}
