// Stands in for the school's own .NET server (SchoolWeb: WS_SchoolCountry.asmx and its .aspx pages):
// a JDK HttpServer on 127.0.0.1 over an in-memory H2 database built from escuela.sql.
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.*;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServidorEscolar {
    static final String NS_SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    private static final AtomicInteger BASES = new AtomicInteger();
    private static final Pattern FECHA_US =
            Pattern.compile("'(\\d{1,2})/(\\d{1,2})/(\\d{4})(?: (\\d{1,2}):(\\d{2})(?::(\\d{2}))?)?'");
    /** Control characters arrive as references (&#7;), which an XML 1.0 parser refuses: they cross it as U+E000 + code. */
    private static final Pattern REFERENCIA_CONTROL = Pattern.compile("&#(?:x0*([01]?[0-9a-fA-F])|0*([12]?[0-9]|3[01]));");
    private static final Pattern MARCA_CONTROL = Pattern.compile("[\uE000-\uE01F]");

    private final Connection bd;
    private final HttpServer http;
    private final ExecutorService hilos;
    private final ServicioWeb servicio = new ServicioWeb(this);
    private final PaginasWeb paginas = new PaginasWeb(this);

    public static ServidorEscolar iniciar(int puerto) {
        try {
            return new ServidorEscolar(puerto);
        } catch (Exception e) {
            throw new IllegalStateException("No se pudo iniciar el servidor escolar: " + e, e);
        }
    }

    private ServidorEscolar(int puerto) throws Exception {
        // Each instance opens its own in-memory H2 database, named with a counter and the clock so
        // that no two instances share data, and kept open until detener runs SHUTDOWN. Unlike a
        // SQL Server database, nothing written here outlives the process, and H2's MSSQLServer
        // mode accepts only part of SQL Server's syntax.
        String url = "jdbc:h2:mem:escuela" + BASES.incrementAndGet() + "_" + System.nanoTime()
                + ";MODE=MSSQLServer;IGNORECASE=TRUE;DB_CLOSE_DELAY=-1";
        bd = new org.h2.Driver().connect(url, new Properties());
        cargarBase();
        hilos = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "servidor-escolar"); t.setDaemon(true); return t; });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        http.createContext("/", this::atender);
        http.setExecutor(hilos);
        http.start();
    }

    public int getPuerto() { return http.getAddress().getPort(); }

    public void detener() {
        http.stop(0);
        hilos.shutdownNow();
        synchronized (bd) {
            try (Statement s = bd.createStatement()) { s.execute("SHUTDOWN"); } catch (SQLException ignorada) { }
            try { bd.close(); } catch (SQLException ignorada) { }
        }
    }

    public static void main(String[] args) throws Exception {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("servidor.puerto", 8080);
        ServidorEscolar s = iniciar(puerto);
        System.out.println("Servidor escolar en http://127.0.0.1:" + s.getPuerto() + "/SchoolWeb/WS_SchoolCountry.asmx");
        Thread.currentThread().join();
    }

    /** The app's own password encoding (FuncionesBasicas.EncryptStr). */
    public static String encriptar(String s, String p) {
        if (p.isEmpty()) return s;
        StringBuilder r = new StringBuilder();
        for (int i = 1; i <= s.length(); i++) {
            int c1 = s.charAt(i - 1);
            int c2 = i > p.length() ? p.charAt(i % p.length()) : p.charAt(i - 1);
            c1 = c1 + c2 + 64;
            if (c1 > 255) c1 -= 256;
            r.append((char) c1);
        }
        return r.toString();
    }

    static String encriptar(String s) { return encriptar(s, "ENCRYPTION_KEY"); }

    // ------------------------------------------------------------ database
    private void cargarBase() throws Exception {
        try (PreparedStatement ps = bd.prepareStatement("SET @HOY = ?")) {
            ps.setObject(1, LocalDate.now(ZoneId.of("GMT-5")));   // "today" as the app computes it
            ps.execute();
        }
        try (InputStream in = ServidorEscolar.class.getResourceAsStream("/servidor/escuela.sql")) {
            if (in == null) throw new IllegalStateException("Falta el recurso /servidor/escuela.sql");
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) { org.h2.tools.RunScript.execute(bd, r); }
        }
        String[][] claves = {{"PROFESORES", "ID_PROFESOR", "CONTRASENIA_PROF"},
                {"ESTUDIANTES", "ID_ESTUDIANTE", "CONTRASENIA_EST"}, {"ACUDIENTES", "ID_ACUDIENTE", "CONTRASENA_WEB"}};
        for (String[] t : claves)
            for (Object[] f : registros("SELECT " + t[1] + ", " + t[2] + " FROM " + t[0]))
                actualizar("UPDATE " + t[0] + " SET " + t[2] + " = ? WHERE " + t[1] + " = ?", encriptar((String) f[1]), f[0]);
    }

    /** Rows of a query, fields joined by ".." as the web service sends them (for tests). */
    public List<String> filas(String sql, Object... params) {
        try { return consultar(sql, params); } catch (SQLException e) { throw new IllegalStateException(e.getMessage(), e); }
    }

    /** Runs an update (for tests); answers the updated row count. */
    public int ejecutar(String sql, Object... params) {
        try { return actualizar(sql, params); } catch (SQLException e) { throw new IllegalStateException(e.getMessage(), e); }
    }

    List<Object[]> registros(String sql, Object... params) throws SQLException {
        synchronized (bd) {
            try (PreparedStatement ps = bd.prepareStatement(sql)) {
                for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
                try (ResultSet rs = ps.executeQuery()) { return leer(rs); }
            }
        }
    }

    List<String> consultar(String sql, Object... params) throws SQLException {
        return unir(registros(sql, params));
    }

    int actualizar(String sql, Object... params) throws SQLException {
        synchronized (bd) {
            try (PreparedStatement ps = bd.prepareStatement(sql)) {
                for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
                return ps.executeUpdate();
            }
        }
    }

    /** INSERT answering the new identity value. */
    int insertar(String sql, Object... params) throws SQLException {
        synchronized (bd) {
            try (PreparedStatement ps = bd.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
                for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
                ps.executeUpdate();
                try (ResultSet rs = ps.getGeneratedKeys()) { rs.next(); return rs.getInt(1); }
            }
        }
    }

    /** The app's own SQL text, run as given (wssqls, wssqlsexe, wssqlshora); no result set gives no rows. */
    List<String> sqlLibre(String sql) throws SQLException {
        synchronized (bd) {
            try (Statement st = bd.createStatement()) {
                if (!st.execute(fechasIso(sql))) return new ArrayList<>();
                try (ResultSet rs = st.getResultSet()) {
                    if (rs.getMetaData().getColumnCount() == 0) throw new SQLException("Incorrect syntax near 'SELECT'.");
                    return unir(leer(rs));
                }
            }
        }
    }

    private static List<Object[]> leer(ResultSet rs) throws SQLException {
        List<Object[]> l = new ArrayList<>();
        int n = rs.getMetaData().getColumnCount();
        while (rs.next()) {
            Object[] f = new Object[n];
            for (int i = 0; i < n; i++) {
                Object o = rs.getObject(i + 1);
                f[i] = o instanceof Blob ? ((Blob) o).getBytes(1, (int) ((Blob) o).length()) : o;
            }
            l.add(f);
        }
        return l;
    }

    private static List<String> unir(List<Object[]> regs) {
        List<String> l = new ArrayList<>();
        for (Object[] f : regs) {
            StringJoiner j = new StringJoiner("..");
            for (Object o : f) j.add(valor(o));
            l.add(j.toString());
        }
        return l;
    }

    /** NULL, dd/MM/yyyy HH:mm:ss dates, plain numbers, strings as stored. */
    static String valor(Object o) {
        if (o == null) return "NULL";
        if (o instanceof Timestamp) return FECHA.format(((Timestamp) o).toLocalDateTime());
        if (o instanceof java.sql.Date) return FECHA.format(((java.sql.Date) o).toLocalDate().atStartOfDay());
        if (o instanceof LocalDateTime) return FECHA.format((LocalDateTime) o);
        if (o instanceof LocalDate) return FECHA.format(((LocalDate) o).atStartOfDay());
        if (o instanceof BigDecimal) return ((BigDecimal) o).signum() == 0 ? "0" : ((BigDecimal) o).stripTrailingZeros().toPlainString();
        if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long) d) : String.valueOf(d);
        }
        if (o instanceof byte[]) return Base64.getEncoder().encodeToString((byte[]) o);
        return String.valueOf(o);
    }

    /** 'MM/dd/yyyy[ HH:mm[:ss]]' literals (SQL Server, us_english) to ISO, which H2 reads. */
    static String fechasIso(String sql) {
        Matcher m = FECHA_US.matcher(sql);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String iso = String.format("'%s-%02d-%02d", m.group(3), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
            if (m.group(4) != null)
                iso += String.format(" %02d:%s:%s", Integer.parseInt(m.group(4)), m.group(5), m.group(6) == null ? "00" : m.group(6));
            m.appendReplacement(sb, Matcher.quoteReplacement(iso + "'"));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    // ------------------------------------------------------------ HTTP
    private void atender(HttpExchange ex) {
        try {
            String ruta = ex.getRequestURI().getPath();
            if (ruta.equalsIgnoreCase("/SchoolWeb/WS_SchoolCountry.asmx") && "POST".equals(ex.getRequestMethod())) {
                soap(ex);
            } else if (ruta.toLowerCase().startsWith("/schoolweb/apk/")) {
                List<Object[]> r = registros("SELECT CONTENIDO FROM VERSIONES_APP WHERE ARCHIVO = ?", ruta.substring(15));
                if (r.isEmpty()) responder(ex, 404, "text/plain; charset=utf-8", "No encontrado".getBytes(StandardCharsets.UTF_8));
                else responder(ex, 200, "application/vnd.android.package-archive", (byte[]) r.get(0)[0]);
            } else {
                String html = paginas.pagina(ruta, parametros(ex.getRequestURI().getRawQuery()));
                if (html == null) responder(ex, 404, "text/plain; charset=utf-8", "No encontrado".getBytes(StandardCharsets.UTF_8));
                else responder(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // An exception that reaches this point, including one thrown while a web method runs,
            // is answered as a plain-text 500 carrying the exception's text. An ASMX service
            // instead wraps an error from a web method in a soap:Server fault envelope.
            try { responder(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8)); } catch (Exception ignorada) { }
        } finally {
            ex.close();
        }
    }

    private static void responder(HttpExchange ex, int codigo, String tipo, byte[] cuerpo) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
        if (cuerpo.length > 0) ex.getResponseBody().write(cuerpo);
    }

    private static Map<String, String> parametros(String query) {
        Map<String, String> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (query != null)
            for (String par : query.split("&")) {
                int i = par.indexOf('=');
                if (i > 0) m.put(URLDecoder.decode(par.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
            }
        return m;
    }

    /** Reads the SOAP 1.1 request, runs the method, answers its rows or a fault. */
    private void soap(HttpExchange ex) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element metodo = null;
        Map<String, String> params = new HashMap<>();
        try {
            String peticion = REFERENCIA_CONTROL.matcher(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .replaceAll(r -> String.valueOf((char) (0xE000 + (r.group(1) != null ? Integer.parseInt(r.group(1), 16) : Integer.parseInt(r.group(2))))));
            Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(peticion)));
            Element cuerpo = primerElemento(doc.getDocumentElement(), "Body");
            metodo = cuerpo == null ? null : primerElemento(cuerpo, null);
            for (Node n = metodo == null ? null : metodo.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element) params.put(n.getLocalName(),
                        MARCA_CONTROL.matcher(n.getTextContent()).replaceAll(r -> String.valueOf((char) (r.group().charAt(0) - 0xE000))));
        } catch (Exception e) {
            metodo = null;
        }
        // The method is chosen only by the local name of the Body's first element, and the
        // SOAPAction header is never read. An ASMX service routes a SOAP request by that header by
        // default and answers with a fault when the header names no method.
        List<String> filas = metodo == null ? null : servicio.invocar(metodo.getLocalName(), params);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append(NS_SOAP).append("\"><soap:Body>");
        if (filas == null) {
            x.append("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>")
                    .append(xml(metodo == null ? "Solicitud SOAP no válida" : "Método desconocido: " + metodo.getLocalName()))
                    .append("</faultstring></soap:Fault>");
        } else {
            String m = metodo.getLocalName();
            x.append('<').append(m).append("Response xmlns=\"http://tempuri.org/\"><").append(m).append("Result>");
            x.append("<string>").append(filas.size()).append("</string>");
            for (String fila : filas) x.append("<string>").append(xml(fila)).append("</string>");
            x.append("</").append(m).append("Result></").append(m).append("Response>");
        }
        x.append("</soap:Body></soap:Envelope>");
        responder(ex, filas == null ? 500 : 200, "text/xml; charset=utf-8", x.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Element primerElemento(Element padre, String nombre) {
        for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (nombre == null || nombre.equals(n.getLocalName()))) return (Element) n;
        return null;
    }

    /** XML text escaping; control characters (\r, and those the app's password encoding gives) as references. */
    static String xml(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                default:
                    if (c >= 0x20 || c == '\n' || c == '\t') b.append(c);
                    else b.append("&#").append((int) c).append(';');
            }
        }
        return b.toString();
    }
}
