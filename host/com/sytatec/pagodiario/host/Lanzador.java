/*
 * Runs the app inside Robolectric as an interactive console session: main hands the nested Sesion
 * test to JUnit, whose runner supplies the Android environment, and turns its result into the exit
 * code. Sesion opens MainActivity, then for each input line runs one command through orden and
 * lets the app settle with asentar. asentar idles the main looper, runs started services through
 * correrServicios, opens the activities the app started and prints the current screen with
 * mostrar. These steps share the activity stack pila, the last external intent pedido, and the
 * last toast and dialog already printed. Commands turn view names into ids of the app package and
 * look in the showing dialog before the top activity.
 */
package com.sytatec.pagodiario.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;



import com.google.firebase.messaging.RemoteMessage;
import com.sytatec.pagodiario.MainActivity;
import com.sytatec.pagodiario.MiFirebaseInstanceIdService;
import com.sytatec.pagodiario.MiFirebaseMessagingService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import net.gotev.uploadservice.UploadService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the host's part for the app. Under Robolectric it opens MainActivity from the
 * launcher intent, starts the activities and services the app asks for (uploadservice's service
 * among them), delivers messages as the messaging host would, and prints what the screen shows.
 * A person works the screens with one command a line on standard input; "ayuda" lists them.
 */
public class Lanzador {
    /**
     * JUnit runs Sesion so that RobolectricTestRunner builds the Android environment; each failure
     * trace goes to standard error, and the process exits 1 on any failure, otherwise 0.
     */
    public static void main(String[] args) {
        org.junit.runner.Result resultado = new JUnitCore().run(Sesion.class);
        for (Failure f : resultado.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(resultado.wasSuccessful() ? 0 : 1);
    }

    /** UploadService holds the app's delegates weakly, and nothing else holds them: the host keeps them. */
    private static final List<Object> DELEGADOS = new ArrayList<>();

    /** Runs the services the app has started, as the host does, keeping their upload delegates. */
    @SuppressWarnings("unchecked")
    public static void correrServicios() throws ReflectiveOperationException {
        // The private static uploadDelegates map is read by reflection; if the field is absent,
        // getDeclaredField throws and the caller gets a ReflectiveOperationException.
        Field f = UploadService.class.getDeclaredField("uploadDelegates");
        f.setAccessible(true);
        for (WeakReference<Object> r : ((Map<String, WeakReference<Object>>) f.get(null)).values()) {
            Object delegado = r.get();
            // Each live delegate is added to DELEGADOS once, which gives it a strong reference so
            // its weak entry in the map is not cleared before the upload reports back; references
            // already cleared are skipped.
            if (delegado != null && !DELEGADOS.contains(delegado)) DELEGADOS.add(delegado);
        }
        Intent servicio;
        // Drains the application's queue of started services: each intent is taken once, its class
        // is loaded by name, and a fresh instance is created and given onStartCommand with flags 0
        // and start id 1.
        while ((servicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> clase = Class.forName(servicio.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(clase, servicio).create().startCommand(0, 1);
        }
    }

    /**
     * Runs as a JUnit test so Robolectric supplies the application, loopers and shadows; sesion is
     * its only test and holds the whole interactive run.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Sesion {
        /**
         * Stack of open activities: the top is the screen that commands act on and mostrar prints,
         * and asentar removes finished ones.
         */
        private final Deque<Activity> pila = new ArrayDeque<>();
        /**
         * Last intent aimed outside the app, kept so the archivo command can answer it with a
         * result.
         */
        private Intent pedido;
        /**
         * Last toast and dialog already printed, compared by identity so mostrar reports each new
         * one only once.
         */
        private Toast ultimoToast;
        private Dialog ultimoDialogo;

        @Test
        public void sesion() throws Exception {
            // Marks external storage as mounted before MainActivity is created, so any check of
            // its state during startup finds it available.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
            // setup takes MainActivity through create, start and resume with the launcher intent,
            // making it the bottom of the stack; the first settle gives it two seconds before the
            // first screen is printed.
            pila.push(Robolectric.buildActivity(MainActivity.class, lanzador).setup().get());
            asentar(2);
            BufferedReader entrada = new BufferedReader(new InputStreamReader(System.in));
            String linea;
            // The loop ends at end of input or once every activity has finished; blank lines and
            // lines starting with # are skipped without being echoed.
            while (!pila.isEmpty() && (linea = entrada.readLine()) != null) {
                // Splitting into at most three parts keeps the spaces in the last argument, e.g.
                // "escribir _TxtNombre Ana Perez" gives p[2] = "Ana Perez".
                String[] p = linea.trim().split(" ", 3);
                if (p[0].isEmpty() || p[0].startsWith("#")) continue;
                System.out.println("> " + linea.trim());
                try {
                    if (!orden(p)) break;
                    // After each command the app settles for one second, or for the given number
                    // of seconds after esperar; each settle ends by printing the screen.
                    asentar(p[0].equals("esperar") ? Integer.parseInt(p[1]) : 1);
                } catch (RuntimeException e) {
                    System.out.println("  (no se pudo: " + e + ")");
                }
            }
        }

        /**
         * Runs one command against the top activity a and returns false only for salir; any
         * unknown word, ayuda among them, prints the list of commands.
         */
        private boolean orden(String[] p) throws Exception {
            Activity a = pila.peek();
            switch (p[0]) {
                case "tocar": vista(p[1]).performClick(); break;
                case "escribir": ((TextView) vista(p[1])).setText(p.length > 2 ? p[2] : ""); break;
                // Calls onEditorAction with the field's own IME action, the same path the
                // keyboard's action key takes.
                case "buscar": ((TextView) vista(p[1])).onEditorAction(((TextView) vista(p[1])).getImeOptions()); break;
                case "elegir": ((Spinner) vista(p[1])).setSelection(Integer.parseInt(p[2])); break;
                case "fila": {
                    ListView lista = (ListView) vista(p[1]);
                    int n = Integer.parseInt(p[2]);
                    // The row view is built fresh from the adapter instead of being taken from the
                    // laid-out list; if the row has no click listener, performClick returns false
                    // and the click goes to the list's item listener with that position and
                    // adapter id.
                    View fila = lista.getAdapter().getView(n, null, lista);
                    if (!fila.performClick()) lista.performItemClick(fila, n, lista.getAdapter().getItemId(n));
                    break;
                }
                case "fecha": {
                    String[] f = p[1].split("-");
                    DatePickerDialog d = (DatePickerDialog) abierto();
                    // DatePickerDialog months count from zero, so "2024-03-05" becomes
                    // updateDate(2024, 2, 5); the positive button then confirms the date.
                    d.updateDate(Integer.parseInt(f[0]), Integer.parseInt(f[1]) - 1, Integer.parseInt(f[2]));
                    d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    break;
                }
                case "dialogo": {
                    Dialog d = abierto();
                    // Any word other than si presses the negative button, and the cast requires
                    // the showing dialog to be an AlertDialog.
                    int boton = p[1].equals("si") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
                    ((AlertDialog) d).getButton(boton).performClick();
                    break;
                }
                case "cerrar": abierto().dismiss(); break;
                // The menu item is built from the resource id and passed straight to
                // onOptionsItemSelected, without inflating the menu.
                case "menu": a.onOptionsItemSelected(new RoboMenuItem(id(p[1]))); break;
                case "archivo":
                    // The file path goes back with RESULT_OK as the data Uri to the top activity,
                    // answering the last external intent pedido.
                    shadowOf(a).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(p[1]))));
                    break;
                case "mensaje": {
                    // The two arguments are joined again and split on the first |, e.g. "mensaje
                    // Pago hoy|Cobrar 20" gives title "Pago hoy" and body "Cobrar 20"; without a |
                    // the body is empty.
                    String[] tc = (p.length > 2 ? p[1] + " " + p[2] : p[1]).split("\\|", 2);
                    // Title and body go under RemoteMessage's notification keys, and the message
                    // is handed to a newly created messaging service instead of passing through
                    // the service queue.
                    Bundle datos = new Bundle();
                    datos.putString("gcm.n.e", "1");
                    datos.putString("gcm.notification.title", tc[0]);
                    datos.putString("gcm.notification.body", tc.length > 1 ? tc[1] : "");
                    Robolectric.buildService(MiFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(datos));
                    break;
                }
                case "token": Robolectric.buildService(MiFirebaseInstanceIdService.class).create().get().onTokenRefresh(); break;
                // finish only marks the activity; asentar removes it from the stack on its next
                // pass, and finishing the last one ends the session.
                case "atras": a.finish(); break;
                case "esperar":
                // Neither does anything here: esperar only changes how long asentar waits, and ver
                // just prints the screen again.
                case "ver": break;
                case "salir": return false;
                default:
                    System.out.println("  tocar ID | escribir ID TEXTO | buscar ID | elegir ID N | fila ID N | fecha AAAA-MM-DD"
                            + " | dialogo si|no | cerrar | menu ID | archivo RUTA | mensaje TITULO|CUERPO | token | atras | esperar SEG | ver | salir");
            }
            return true;
        }

        /** Lets the app's work settle for a while: main looper, started services and activities. */
        private void asentar(int segundos) throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // With segundos = 1 the loop makes about ten passes 100 ms apart; because it is a
            // do-while, it makes at least one pass even for 0.
            long fin = System.currentTimeMillis() + segundos * 1000L;
            do {
                shadowOf(Looper.getMainLooper()).idle();
                correrServicios();
                Activity a = pila.peek();
                // An activity started from the top activity is looked for first, then one started
                // on the application context; at most one is opened per pass.
                Intent siguiente = shadowOf(a).getNextStartedActivity();
                if (siguiente == null) siguiente = shadowOf(app).getNextStartedActivity();
                if (siguiente != null) abrir(siguiente);
                // Finishing activities leave the stack here; if none is left, the session is over
                // and nothing is printed.
                pila.removeIf(Activity::isFinishing);
                if (pila.isEmpty()) return;
                Thread.sleep(100);
            } while (System.currentTimeMillis() < fin);
            // A last idle runs work posted during the final sleep before the screen is printed.
            shadowOf(Looper.getMainLooper()).idle();
            mostrar();
        }

        /**
         * An intent naming a class in the app's own package is built as an activity with that
         * intent and pushed; any other intent is only recorded and printed.
         */
        private void abrir(Intent intent) throws Exception {
            Activity a = pila.peek();
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(a.getPackageName())) {
                Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                pila.push(Robolectric.buildActivity(clase, intent).setup().get());
                return;
            }
            pedido = intent;
            // A wrapping intent, such as a chooser, carries the real one in EXTRA_INTENT; the
            // inner intent is printed, while pedido keeps the outer one.
            Intent real = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            Intent mostrado = real != null ? real : intent;
            System.out.println("  [el sistema abre] " + mostrado.getAction() + " " + (mostrado.getData() != null ? mostrado.getData() : "")
                    + (mostrado.getExtras() != null ? " " + mostrado.getExtras() : ""));
        }

        private void mostrar() {
            Activity a = pila.peek();
            System.out.println("== " + a.getClass().getSimpleName());
            // Only the content view tree is printed, so the action bar and window decor are left
            // out.
            volcar(a.findViewById(android.R.id.content), "  ");
            Toast t = ShadowToast.getLatestToast();
            // ShadowToast keeps the latest toast, so its text is printed only when it is a
            // different toast from the last one shown.
            if (t != null && t != ultimoToast) {
                ultimoToast = t;
                System.out.println("  [aviso] " + ShadowToast.getTextOfLatestToast());
            }
            Dialog d = mostrado();
            if (d != null) {
                // The title is printed once per dialog, but the message or content tree is printed
                // again on every settle while the dialog stays open; a date picker shows only its
                // title.
                if (d != ultimoDialogo) System.out.println("  [dialogo] " + shadowOf(d).getTitle());
                ultimoDialogo = d;
                if (d instanceof AlertDialog) {
                    System.out.println("  [dialogo] " + shadowOf((AlertDialog) d).getMessage());
                } else if (!(d instanceof DatePickerDialog)) {
                    volcar(d.findViewById(android.R.id.content), "  [dialogo] ");
                }
            }
            NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
            // Every notification posted so far is printed on every settle, not only the new ones.
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                System.out.println("  [notificacion] " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }

        private void volcar(View v, String sangria) {
            // A view that is not VISIBLE is skipped together with its whole subtree.
            if (v == null || v.getVisibility() != View.VISIBLE) return;
            // Only ids whose top byte is 0x7f get a name looked up; any other id leaves nombre
            // null.
            String nombre = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : null;
            // ListView is tested before ViewGroup because it is one; each row is built from the
            // adapter and printed as its texts, e.g. "  0: | Ana Perez | V1".
            if (v instanceof ListView) {
                Adapter ad = ((AdapterView<?>) v).getAdapter();
                int n = ad == null ? 0 : ad.getCount();
                System.out.println(sangria + nombre + ": " + n + " filas");
                for (int i = 0; i < n; i++) {
                    StringBuilder fila = new StringBuilder();
                    textos(ad.getView(i, null, (ViewGroup) v), fila);
                    System.out.println(sangria + "  " + i + ":" + fila);
                }
                return;
            }
            // Spinner is also a ViewGroup, but it is printed below as a single value instead of
            // being entered.
            if (v instanceof ViewGroup && !(v instanceof Spinner)) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) volcar(((ViewGroup) v).getChildAt(i), sangria);
                return;
            }
            // Leaf views without a named id are left out.
            if (nombre == null) return;
            if (v instanceof Spinner) {
                System.out.println(sangria + nombre + ": <" + ((Spinner) v).getSelectedItem() + ">");
            } else if (v instanceof CompoundButton) {
                System.out.println(sangria + nombre + ": (" + (((CompoundButton) v).isChecked() ? "x" : " ") + ") " + ((TextView) v).getText());
            } else if (v instanceof Button) {
                System.out.println(sangria + nombre + ": [" + ((TextView) v).getText() + "]" + (v.isEnabled() ? "" : " (inactivo)"));
            } else if (v instanceof EditText) {
                TextView t = (TextView) v;
                // An empty field shows its hint after the braces, and any error text follows a !.
                System.out.println(sangria + nombre + ": {" + t.getText() + "}" + (t.length() == 0 ? " " + t.getHint() : "") + (t.getError() != null ? " !" + t.getError() : ""));
            } else if (v instanceof TextView) {
                TextView t = (TextView) v;
                System.out.println(sangria + nombre + ": " + t.getText() + (t.getError() != null ? " !" + t.getError() : ""));
            } else if (v instanceof ImageView) {
                System.out.println(sangria + nombre + ": (imagen)");
            }
        }

        /**
         * Collects, depth first, the text of each visible non-empty TextView in the row, each
         * preceded by " | "; visibility is checked only on the TextViews themselves, not on their
         * groups.
         */
        private static void textos(View v, StringBuilder sb) {
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textos(((ViewGroup) v).getChildAt(i), sb);
            } else if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0) {
                sb.append(" | ").append(((TextView) v).getText());
            }
        }

        private Dialog mostrado() {
            // Only the most recently created dialog is considered, and only while it is still
            // showing.
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() ? d : null;
        }

        private Dialog abierto() {
            Dialog d = mostrado();
            // The exception reaches sesion, which prints it as a failed command.
            if (d == null) throw new IllegalStateException("no hay ningun dialogo abierto");
            return d;
        }

        private View vista(String nombre) {
            Dialog d = mostrado();
            // The showing dialog is searched before the top activity, so a name present in both
            // resolves to the dialog's view.
            View v = d != null ? d.findViewById(id(nombre)) : null;
            return v != null ? v : pila.peek().findViewById(id(nombre));
        }

        private int id(String nombre) {
            Context c = RuntimeEnvironment.getApplication();
            // getIdentifier returns 0 for an unknown name, which matches no view, so the command
            // fails when it uses the null view.
            return c.getResources().getIdentifier(nombre, "id", c.getPackageName());
        }
    }
}
