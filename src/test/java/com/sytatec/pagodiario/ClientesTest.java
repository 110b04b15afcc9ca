/*
 * Exercises the client screens under Robolectric with a local database: creating a client with
 * field checks, editing and deleting from the list, searching by name, and picking a client for a
 * new loan. Each test starts from a fresh MainActivity, presses a menu button and follows each
 * started intent by building the target activity with it, so extras pass between screens as on a
 * device. Database state is seeded through DBHelper and read back with raw SQL through one.
 */
package com.sytatec.pagodiario;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClientesTest {

    /**
     * Takes, and so consumes, the next intent started by from, checks its class, and builds that
     * activity with the intent so its extras arrive.
     */
    private <T extends Activity> T follow(Activity from, Class<T> target) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(target, next).setup().get();
    }

    /**
     * Builds a new MainActivity on each call; button is the id of one of its menu buttons.
     */
    private <T extends Activity> T fromMenu(int button, Class<T> target) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        return follow(main, target);
    }

    private TextView view(Activity a, int id) {
        return a.findViewById(id);
    }

    private View item(Activity a, int list, int position) {
        ListView lv = a.findViewById(list);
        // populateItems lays out the list's children so getChildAt returns a row; position counts
        // laid-out rows.
        shadowOf(lv).populateItems();
        return lv.getChildAt(position);
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Joins every column of every row with single spaces, so empty strings show as extra spaces:
     * "Luis Mora", "0414", two empty fields, "no" and "no" give "Luis Mora 0414   no no".
     */
    private String one(String sql, String... args) {
        Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) out.append(out.length() == 0 ? "" : " ").append(c.getString(i));
        }
        c.close();
        return out.toString();
    }

    /**
     * Three clients plus one loan P1 with one instalment, all for V1, so deletion can be checked
     * across tables.
     */
    private void seedClients() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.Insertar_Cliente("V1", "Ana Perez", "555", "ana@x.com", "Calle 1", "no");
        db.Insertar_Cliente("V2", "Bruno Diaz", "556", "", "", "no");
        db.Insertar_Cliente("V3", "Carla Pereira", "557", "", "", "no");
        db.Insertar_Prestamo("P1", "V1", "01/03/2024", "Diario", "2", "10", "100", "1", "2", "10.00", "20.00", "60.00",
                "02/03/2024", "03/03/2024", "diario", "120.00", "120.00", "Activo", "", "no");
        db.InsertarCuotaPrestamo("P1", "V1", "02/03/2024", "0.00", "0.00", "0.00", "0.00", "0.00", "1", "Pendiente", "Capital + Interes", "no");
    }

    @Test
    public void newClientIsCheckedSavedAndOpensLoanScreen() {
        actividad_clientes screen = fromMenu(R.id._BtnClientes, actividad_clientes.class);
        view(screen, R.id._BtnGuardar).performClick();
        // Fields are checked in the order id, name, phone; each press stops at the first empty
        // one, and nothing is saved until all three are filled.
        assertEquals("ID vacio", view(screen, R.id._TxtId).getError().toString());
        view(screen, R.id._TxtId).setText("V9");
        view(screen, R.id._BtnGuardar).performClick();
        assertEquals("Nombre vacio", view(screen, R.id._TxtNombreCliente).getError().toString());
        view(screen, R.id._TxtNombreCliente).setText("Luis Mora");
        view(screen, R.id._BtnGuardar).performClick();
        assertEquals("Telefono", view(screen, R.id._TxtTelefono).getError().toString());
        assertEquals("0", one("SELECT count(*) FROM clientes"));

        view(screen, R.id._TxtTelefono).setText("0414");
        view(screen, R.id._BtnGuardar).performClick();
        assertEquals("Se ha guardado con exito", ShadowToast.getTextOfLatestToast());
        assertEquals("Luis Mora 0414   no no", one("SELECT nombres,telefono,correo,direccion,eliminar,enserver FROM clientes WHERE id_cliente='V9'"));
        // Saving a new client goes on to loan creation with its id and name already filled in.
        Actividad_Crear_Prestamo loan = follow(screen, Actividad_Crear_Prestamo.class);
        assertEquals("V9", view(loan, R.id._TxtDniCliente).getText().toString());
        assertEquals("Luis Mora", view(loan, R.id._TxtCliente).getText().toString());
    }

    @Test
    public void clientRowOpensEditorThatUpdatesShowsLoansAndDeletes() {
        seedClients();
        Actividad_Lista_Clientes list = fromMenu(R.id._BtnListaClientes, Actividad_Lista_Clientes.class);
        // Rows come in descending name order (Carla, Bruno, Ana), so position 2 is Ana Perez, V1.
        item(list, R.id._Lista_Cliente, 2).performClick();
        actividad_clientes edit = follow(list, actividad_clientes.class);
        assertEquals("Ana Perez", view(edit, R.id._TxtNombreCliente).getText().toString());
        assertEquals("ana@x.com", view(edit, R.id._TxtEmail).getText().toString());
        assertEquals("Actualizar", view(edit, R.id._BtnGuardar).getText().toString());

        view(edit, R.id._TxtTelefono).setText("999");
        view(edit, R.id._BtnGuardar).performClick();
        assertEquals("Ana Perez 999 Calle 1", one("SELECT nombres,telefono,direccion FROM clientes WHERE id_cliente='V1'"));
        // Updating keeps a single row for V1 instead of inserting another.
        assertEquals("1", one("SELECT count(*) FROM clientes WHERE id_cliente='V1'"));

        view(edit, R.id._BtnPagos).performClick();
        Actividad_Lista_Prestamos loans = follow(edit, Actividad_Lista_Prestamos.class);
        // The loans screen opens with the client's name in its search box and lists only her loan.
        assertEquals("Ana Perez", view(loans, R.id.txtBuscarPrestamos).getText().toString());
        assertEquals(1, ((ListView) loans.findViewById(R.id._Lista_Prestamos)).getAdapter().getCount());
        assertEquals("P1", text(item(loans, R.id._Lista_Prestamos, 0), R.id._TxtNumPrestamo));

        view(edit, R.id._BtnEliminar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the confirmation finish before the database
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting sets eliminar to si on V1's rows in clientes, prestamos and pagos instead of
        // removing them, and leaves other clients at no; the screen then returns to MainActivity.
        assertEquals("si si si", one("SELECT c.eliminar, p.eliminar, g.eliminar FROM clientes c, prestamos p, pagos g WHERE c.id_cliente='V1' AND p.id_cliente='V1' AND g.id_cliente='V1'"));
        assertEquals("no no", one("SELECT eliminar FROM clientes WHERE id_cliente<>'V1'"));
        follow(edit, MainActivity.class);
    }

    @Test
    public void clientListShowsClientsByNameAndSearchesPartOfName() {
        seedClients();
        Actividad_Lista_Clientes list = fromMenu(R.id._BtnListaClientes, Actividad_Lista_Clientes.class);
        ListView lv = list.findViewById(R.id._Lista_Cliente);
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("Carla Pereira", text(item(list, R.id._Lista_Cliente, 0), R.id._TxtClienteLis));
        assertEquals("V2", text(item(list, R.id._Lista_Cliente, 1), R.id._TxtDniLis));

        // The keyboard's done action runs a part-of-name search that ignores case: "pere" matches
        // Carla Pereira and Ana Perez, still in descending order.
        view(list, R.id.txtBuscarCliente).setText("pere");
        view(list, R.id.txtBuscarCliente).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Ana Perez", text(item(list, R.id._Lista_Cliente, 1), R.id._TxtClienteLis));

        view(list, R.id.txtBuscarCliente).setText("zzz");
        view(list, R.id.txtBuscarCliente).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // With no match a toast is shown; the list contents are not checked here.
        assertEquals("No hay clientes con ese nombre", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickingAClientOpensLoanCreationForHim() {
        seedClients();
        // A client passed to Elimina_Cliente no longer appears in this list, which leaves Carla at
        // row 0 and Ana at row 1.
        new DBHelper(RuntimeEnvironment.getApplication()).Elimina_Cliente("V2");
        Actividad_ListaClientesPres list = fromMenu(R.id._BtnPagoDiario, Actividad_ListaClientesPres.class);
        assertEquals(2, ((ListView) list.findViewById(R.id._Lista_Cliente_Prest)).getAdapter().getCount());
        item(list, R.id._Lista_Cliente_Prest, 1).performClick();
        Actividad_Crear_Prestamo loan = follow(list, Actividad_Crear_Prestamo.class);
        assertEquals("V1", view(loan, R.id._TxtDniCliente).getText().toString());
        assertEquals("Ana Perez", view(loan, R.id._TxtCliente).getText().toString());
    }
}
