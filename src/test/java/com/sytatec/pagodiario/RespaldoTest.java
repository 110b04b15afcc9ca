/*
 * Drives the SD-card backup and restore screens through Robolectric and checks the database rows,
 * status text and toasts they leave behind. A restore goes from a menu item to
 * Actividad_RestaurarSd, then through a confirmation dialog and a chooser intent started for a
 * result. It ends with a faked result that carries the Uri of a file written to the activity's
 * cache directory, and the restaurar helper repeats that path for the shorter tests. A backup is
 * started from the main menu and is checked by reading the one file it leaves under
 * Downloads/Cobranzas. The tests read the database through new DBHelper instances, so they see
 * whatever the last restore wrote.
 */
package com.sytatec.pagodiario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RespaldoTest {
    /**
     * Backup lines hold semicolon-separated fields. Each afiliado line has eight fields, and each
     * cobro line starts with an afiliado id (A1, A2) followed by six more fields, seven in all,
     * matching the seven cobros columns the first test compares.
     */
    private static final String AFI1 = "A1;Ana Ruiz;555-1;ana@correo.example;@ana;2024-01-05;foto1.jpg;si";
    private static final String AFI2 = "A2;Luis Paz;555-2;luis@correo.example;@luis;2024-02-05;foto2.jpg;no";
    private static final String COB1 = "A1;1;Enero;2024;10.00;2024-01-05;REF1";
    private static final String COB2 = "A2;2;Febrero;2024;20.00;2024-02-05;REF2";

    @Test
    public void restoreReadsChosenFileAndBackupWritesItBackUnderDownloads() throws Exception {
        // A backup needs mounted external storage; the last test sets the unmounted state to reach
        // the error toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Calls the menu handler directly with a RoboMenuItem instead of opening the options menu,
        // then builds the restore screen from the intent that call started.
        main.onOptionsItemSelected(new RoboMenuItem(R.id._restaurarsd));
        Intent abre = shadowOf(main).getNextStartedActivity();
        assertEquals(Actividad_RestaurarSd.class.getName(), abre.getComponent().getClassName());
        Actividad_RestaurarSd restaurar = Robolectric.buildActivity(Actividad_RestaurarSd.class, abre).setup().get();
        restaurar.findViewById(R.id._BuscarRespaldo).performClick();
        // The search button only opens a confirmation dialog. The chooser is started once its
        // positive button is clicked and the main looper has run, so the file is written before
        // the result is delivered.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File elegido = new File(restaurar.getCacheDir(), "respaldo.txt");
        // The trailing empty string makes the file end with a newline, and the lines afiliados and
        // cobros open the two sections.
        Files.write(elegido.toPath(), String.join("\n", "afiliados", AFI1, AFI2, "cobros", COB1, COB2, "")
                .getBytes(StandardCharsets.UTF_8));
        ShadowActivity.IntentForResult selector = shadowOf(restaurar).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, selector.intent.getAction());
        // Simulates the user picking the file: the chooser request gets RESULT_OK with the file
        // Uri as its data.
        shadowOf(restaurar).receiveResult(selector.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(elegido)));

        assertEquals("Base Datos Restaurada con exito",
                ((TextView) restaurar.findViewById(R.id._TxtEstadoRespaldo)).getText().toString());
        // Ordering by id makes the first row the first cobro line of the file, so it must match
        // COB1 field for field, monto included as the string 10.00.
        Cursor c = new DBHelper(restaurar).getReadableDatabase().rawQuery(
                "SELECT id_afiliado,num_mes,mes,year,monto,fecha,referencia FROM cobros order by id", null);
        c.moveToFirst();
        assertEquals(2, c.getCount());
        assertArrayEquals(COB1.split(";"), new String[]{c.getString(0), c.getString(1), c.getString(2),
                c.getString(3), c.getString(4), c.getString(5), c.getString(6)});
        c.close();

        main.onOptionsItemSelected(new RoboMenuItem(R.id._respaldarsd));
        // The backup goes into a Cobranzas folder under the public Downloads directory, where
        // exactly one file is expected.
        File[] escritos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Cobranzas").listFiles();
        assertEquals(1, escritos.length);
        // The written backup lists each section with the A2 and COB2 rows ahead of A1 and COB1,
        // the reverse of the restored file, and ends with a newline.
        assertEquals(String.join("\n", "afiliados", AFI2, AFI1, "cobros", COB2, COB1, ""),
                new String(Files.readAllBytes(escritos[0].toPath()), StandardCharsets.UTF_8));
        assertEquals("Backup Creado conrrectamente en la SD guardelo en un lugar seguro", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs the whole restore flow on a fresh screen for a file holding the given lines, each
     * followed by a newline, and returns the status text shown afterwards.
     */
    private static String restaurar(String... lineas) throws Exception {
        Actividad_RestaurarSd restaurar = Robolectric.buildActivity(Actividad_RestaurarSd.class).setup().get();
        restaurar.findViewById(R.id._BuscarRespaldo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File elegido = new File(restaurar.getCacheDir(), "respaldo.txt");
        Files.write(elegido.toPath(), (String.join("\n", lineas) + "\n").getBytes(StandardCharsets.UTF_8));
        ShadowActivity.IntentForResult selector = shadowOf(restaurar).getNextStartedActivityForResult();
        shadowOf(restaurar).receiveResult(selector.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(elegido)));
        return ((TextView) restaurar.findViewById(R.id._TxtEstadoRespaldo)).getText().toString();
    }

    /**
     * Counts a table's rows through a helper on the application context, which reads what the last
     * restore left in the database.
     */
    private static int filas(String tabla) {
        Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery("SELECT id FROM " + tabla, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void brokenBackupFileShowsErrorAndKeepsTheTables() throws Exception {
        // A first good restore leaves two afiliados and two cobros. The second file has an
        // afiliado line with only two fields, which must fail and leave both counts at 2.
        assertEquals("Base Datos Restaurada con exito", restaurar("afiliados", AFI1, AFI2, "cobros", COB1, COB2));
        String estado = restaurar("afiliados", AFI1, "A3;Eva Sol", "cobros", COB1);
        assertTrue(estado, estado.startsWith("Error al leer fichero desde tarjeta SD"));
        assertEquals(2, filas("afiliados"));
        assertEquals(2, filas("cobros"));
    }

    @Test
    public void restoreWorksOnADatabaseUpgradedFromVersion1() throws Exception {
        // Creates a version-1 database file under the helper's name that holds only a prestamos
        // table, so opening it through DBHelper takes the upgrade path before the restore runs.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath(DBHelper.DB_NAME), null);
        v1.execSQL("create table prestamos (id integer primary key autoincrement, id_prestamo text)");
        v1.setVersion(1);
        v1.close();
        assertEquals("Base Datos Restaurada con exito", restaurar("afiliados", AFI1, "cobros", COB1));
        assertEquals(1, filas("cobros"));
    }

    @Test
    public void backupWithStorageUnmountedSaysItCouldNotWrite() {
        // With storage unmounted, the backup menu item must show a toast; only its could-not-write
        // prefix is checked.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id._respaldarsd));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("No se pudo grabar: "));
    }
}
