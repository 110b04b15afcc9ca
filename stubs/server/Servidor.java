/*
 * Stand-in for the app's server, which can't be had. JDK only; run from the project root with
 *     java stubs/server/Servidor.java [folder]       (folder defaults to .servidor)
 *
 * It answers the PHP endpoints under /pagodiarioapp/ that the app calls, on every host name the app
 * uses, the way the app's code reads the replies. It keeps accounts (email, password, token,
 * subscription state) and, per account (id_admin), the clients, loans and payments posted to it, in
 * <folder>/datos.properties, so they survive restarts. recuperarclave.php only says whether the
 * email is known: no mail is sent.
 *
 * At start it makes a self-signed certificate for those names (<folder>/servidor.p12, password
 * "cambiame"; the app's JVM trusts it through javax.net.ssl.trustStore) and a hosts file
 * (<folder>/hosts, for -Djdk.net.hosts.file) pointing them at 127.0.0.1, serves HTTPS on
 * 127.0.0.1:443, then writes <folder>/listo and prints "Servidor listo".
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Servidor {
    static final String[] HOSTS = {"www.servidor.example", "www.servidor-app.example", "www.servidor-pagos.example",
            "www.sync-server.example", "sync.example", "api.example", "www.pagos.example"};
    static final String CLAVE = "cambiame";
    /** Row key fields of each table; "cuentas" rows are keyed by email. */
    static final Map<String, String[]> LLAVES = Map.of(
            "clientes", new String[]{"id_cliente"},
            "prestamos", new String[]{"id_prestamo", "id_cliente"},
            "pagos", new String[]{"id_prestamo", "id_cliente", "numerocuota"});
    /** Fields Actividad_Sincronizar reads from restaurar.php ("" when never posted, e.g. garantia from MainActivity). */
    static final Map<String, String> CAMPOS = Map.of(
            "clientes", "id_cliente nombres telefono correo direccion",
            "prestamos", "id_prestamo id_cliente fechaprestamo frecuencia numerocuotas porcentajeprestamo capital siguientecuota"
                    + " pendientecuota montoporcentajecuota totalintereses cuotafija fechaproxima fechaultima tipoprestamo"
                    + " totalcapiinteres deuda estado garantia",
            "pagos", "id_prestamo id_cliente fechapago fechaabono abono abonoexcedente deuda capital interes numerocuota estado tipo");

    static Path dir;
    /** "tabla|id_admin|key" -> fields. */
    static final TreeMap<String, Map<String, String>> filas = new TreeMap<>();

    public static void main(String[] args) throws Exception {
        dir = Path.of(args.length > 0 ? args[0] : ".servidor");
        Files.createDirectories(dir);
        Files.deleteIfExists(dir.resolve("listo"));
        cargar();

        Path p12 = dir.resolve("servidor.p12");
        Files.deleteIfExists(p12);
        StringBuilder san = new StringBuilder("SAN=");
        for (String h : HOSTS) san.append(san.length() > 4 ? "," : "").append("dns:").append(h);
        Process kt = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "servidor", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + HOSTS[0], "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", p12.toString(), "-storepass", CLAVE, "-keypass", CLAVE).inheritIO().start();
        if (kt.waitFor() != 0) throw new IllegalStateException("keytool failed");
        Files.writeString(dir.resolve("hosts"), "127.0.0.1 " + String.join(" ", HOSTS) + "\n");

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12.toFile())) { ks.load(in, CLAVE.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, CLAVE.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/pagodiarioapp/", Servidor::atender);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try { Files.deleteIfExists(dir.resolve("listo")); } catch (Exception e) { }
        }));
        Files.writeString(dir.resolve("listo"), ProcessHandle.current().pid() + "\n");
        System.out.println("Servidor listo en https://127.0.0.1:443 (" + String.join(", ", HOSTS) + ")");
    }

    static void atender(HttpExchange ex) {
        try (ex) {
            byte[] cuerpo = ex.getRequestBody().readAllBytes();
            Map<String, String> p = new HashMap<>();
            formulario(ex.getRequestURI().getRawQuery(), p);
            String tipo = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (tipo.startsWith("multipart/form-data")) multipart(cuerpo, tipo, p);
            else if (tipo.startsWith("application/x-www-form-urlencoded")) formulario(new String(cuerpo, StandardCharsets.UTF_8), p);
            String path = ex.getRequestURI().getPath();
            String respuesta;
            synchronized (filas) {
                respuesta = responder(path.substring(path.lastIndexOf('/') + 1), p);
            }
            byte[] out = respuesta == null ? "no existe".getBytes() : respuesta.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", respuesta == null ? "text/plain" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(respuesta == null ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
            System.out.println(ex.getRequestMethod() + " " + path + " -> " + respuesta);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String responder(String endpoint, Map<String, String> p) throws Exception {
        String email = p.getOrDefault("email", p.getOrDefault("correo", "")).trim().toLowerCase();
        String idCuenta = cuentaDe(email);
        switch (endpoint) {
            case "registrousuario.php":
                if (email.isEmpty() || p.getOrDefault("clave", "").isEmpty()) return login("Error", null);
                if (idCuenta != null) return login("Existe", null);
                int id = 0;
                for (String k : filas.keySet()) if (k.startsWith("cuentas|")) id = Math.max(id, Integer.parseInt(k.split("\\|")[1]));
                Map<String, String> cuenta = new LinkedHashMap<>();
                cuenta.put("email", email);
                cuenta.put("clave", p.get("clave"));
                filas.put("cuentas|" + (id + 1) + "|" + email, cuenta);
                guardar();
                return login("Creado", String.valueOf(id + 1));
            case "recuperarclave.php":
                return login(idCuenta != null ? "Correcto" : "Fallo", null);
            case "login.php":
                boolean bien = idCuenta != null && p.getOrDefault("clave", "").equals(filas.get("cuentas|" + idCuenta + "|" + email).get("clave"));
                return bien ? login("Correcto", idCuenta) : login("Fallo", null);
            case "token.php":
            case "suscripcion.php":
                String campo = endpoint.replace(".php", "");
                Map<String, String> c = cuenta(p.get("id_admin"));
                if (c == null || !p.containsKey(campo)) return json(List.of(Map.of("resultado", "Error")));
                c.put(campo, p.get(campo));
                guardar();
                return json(List.of(Map.of("resultado", "ok")));
            case "guardarcliente.php":
                return guardarFila("clientes", p);
            case "guardarprestamo.php":
                return guardarFila("prestamos", p);
            case "guardarpago.php":
                return guardarFila("pagos", p);
            case "restaurar.php":
                List<Map<String, String>> todas = new ArrayList<>();
                for (String tabla : List.of("clientes", "prestamos", "pagos")) {
                    String prefijo = tabla + "|" + p.get("id_admin") + "|";
                    for (Map.Entry<String, Map<String, String>> e : filas.tailMap(prefijo).entrySet()) {
                        if (!e.getKey().startsWith(prefijo)) break;
                        if ("si".equals(e.getValue().get("eliminar"))) continue;
                        Map<String, String> f = new LinkedHashMap<>();
                        f.put("status", "ok");
                        f.put("tabla", tabla);
                        for (String vacio : CAMPOS.get(tabla).split(" ")) f.put(vacio, "");
                        f.putAll(e.getValue());
                        todas.add(f);
                    }
                }
                return json(todas);
            default:
                return null;
        }
    }

    /** Inserts or updates the row the request names; answers with its key fields, which the app reads back. */
    static String guardarFila(String tabla, Map<String, String> p) throws Exception {
        String[] llaves = LLAVES.get(tabla);
        Map<String, String> respuesta = new LinkedHashMap<>();
        StringBuilder clave = new StringBuilder(tabla + "|" + p.get("id_admin"));
        for (String k : llaves) {
            clave.append('|').append(p.get(k));
            respuesta.put(k, p.get(k));
        }
        if (cuenta(p.get("id_admin")) == null || respuesta.containsValue(null)) return json(List.of(Map.of("respuesta", "Error")));
        Map<String, String> fila = filas.computeIfAbsent(clave.toString(), k -> new LinkedHashMap<>());
        fila.putAll(p);
        fila.remove("id_admin");
        guardar();
        Map<String, String> r = new LinkedHashMap<>();
        r.put("respuesta", "ok");
        r.putAll(respuesta);
        return json(List.of(r));
    }

    static Map<String, String> cuenta(String id) {
        if (id == null) return null;
        Map.Entry<String, Map<String, String>> e = filas.ceilingEntry("cuentas|" + id + "|");
        return e != null && e.getKey().startsWith("cuentas|" + id + "|") ? e.getValue() : null;
    }

    static String cuentaDe(String email) {
        for (Map.Entry<String, Map<String, String>> e : filas.entrySet())
            if (e.getKey().startsWith("cuentas|") && e.getValue().get("email").equals(email)) return e.getKey().split("\\|")[1];
        return null;
    }

    static String login(String estado, String id) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("login", estado);
        if (id != null) r.put("id_admin", id);
        return json(List.of(r));
    }

    static String json(List<Map<String, String>> lista) {
        StringBuilder sb = new StringBuilder("{\"resultado\":[");
        for (Map<String, String> f : lista) {
            sb.append(sb.charAt(sb.length() - 1) == '[' ? "{" : ",{");
            for (Map.Entry<String, String> e : f.entrySet()) {
                sb.append(sb.charAt(sb.length() - 1) == '{' ? "" : ",").append(texto(e.getKey())).append(':').append(texto(e.getValue()));
            }
            sb.append('}');
        }
        return sb.append("]}").toString();
    }

    static String texto(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    static void formulario(String datos, Map<String, String> p) {
        if (datos == null || datos.isEmpty()) return;
        for (String par : datos.split("&")) {
            int i = par.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(par.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** Parts as uploadservice 3.3 writes them: --boundary CRLF, Content-Disposition: form-data; name="x" CRLF CRLF value CRLF. */
    static void multipart(byte[] cuerpo, String tipo, Map<String, String> p) {
        String limite = "--" + tipo.substring(tipo.indexOf("boundary=") + 9).replace("\"", "").trim();
        String todo = new String(cuerpo, StandardCharsets.ISO_8859_1);
        for (String parte : todo.split(java.util.regex.Pattern.quote(limite))) {
            int fin = parte.indexOf("\r\n\r\n");
            int n = parte.indexOf("name=\"");
            if (fin < 0 || n < 0 || n > fin) continue;
            String nombre = parte.substring(n + 6, parte.indexOf('"', n + 6));
            String valor = parte.substring(fin + 4, parte.endsWith("\r\n") ? parte.length() - 2 : parte.length());
            p.put(nombre, new String(valor.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    static void cargar() throws Exception {
        Path f = dir.resolve("datos.properties");
        if (!Files.exists(f)) return;
        Properties pr = new Properties();
        try (InputStream in = new FileInputStream(f.toFile())) { pr.load(in); }
        for (String k : pr.stringPropertyNames()) {
            int i = k.lastIndexOf('|');
            filas.computeIfAbsent(k.substring(0, i), x -> new LinkedHashMap<>()).put(k.substring(i + 1), pr.getProperty(k));
        }
    }

    /** Written whole to a side file, then moved over the old one, so a reader never sees half of it. */
    static void guardar() throws Exception {
        Properties pr = new Properties();
        for (Map.Entry<String, Map<String, String>> e : filas.entrySet())
            for (Map.Entry<String, String> c : e.getValue().entrySet()) pr.setProperty(e.getKey() + "|" + c.getKey(), c.getValue());
        Path tmp = dir.resolve("datos.properties.tmp");
        try (OutputStream out = new FileOutputStream(tmp.toFile())) { pr.store(out, "Servidor: state kept per account"); }
        Files.move(tmp, dir.resolve("datos.properties"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
