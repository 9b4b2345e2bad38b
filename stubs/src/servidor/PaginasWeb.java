// Stands in for the school's .aspx pages that the app shows in WebViews (Agencel, Asignaturas_estudiante,
// CartApp, Galeria): plain HTML built from the database.
package servidor;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Base64;
import java.util.List;
import java.util.Map;

class PaginasWeb {
    private final ServidorEscolar s;

    PaginasWeb(ServidorEscolar s) { this.s = s; }

    /** The page for a path, or null (404). */
    String pagina(String ruta, Map<String, String> q) throws SQLException {
        switch (ruta.toLowerCase()) {
            case "/schoolweb/agencel.aspx": return agenda(q.get("id_Est"));
            case "/schoolweb/asignaturas_estudiante.aspx": return asignaturas(q.get("us"));
            case "/schoolweb/cartapp.aspx": return cartera(q.get("estd"), q.getOrDefault("tu", "E"), q.get("col"));
            case "/schoolweb/galeria.aspx": return galeria(q.get("id_actividad"));
            default: return null;
        }
    }

    private static String h(Object o) { return ServidorEscolar.xml(o instanceof String ? (String) o : ServidorEscolar.valor(o)); }

    private static String html(String titulo, String cuerpo) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + h(titulo) + "</title></head><body><h2>" + h(titulo) + "</h2>" + cuerpo + "</body></html>";
    }

    private static String tabla(String[] cabeceras, List<Object[]> filas, String vacio) {
        if (filas.isEmpty()) return "<p class=\"vacio\">" + h(vacio) + "</p>";
        StringBuilder b = new StringBuilder("<table border=\"1\"><tr>");
        for (String c : cabeceras) b.append("<th>").append(h(c)).append("</th>");
        b.append("</tr>");
        for (Object[] f : filas) {
            b.append("<tr>");
            for (Object o : f) b.append("<td>").append(h(o)).append("</td>");
            b.append("</tr>");
        }
        return b.append("</table>").toString();
    }

    private static Long num(String v) { return v != null && v.trim().matches("-?\\d{1,18}") ? Long.valueOf(v.trim()) : null; }

    private String estudiante(Long id) throws SQLException {
        List<Object[]> r = s.registros("SELECT CONCAT(NOMBRES_ESTUDIANTE, ' ', APELLIDOS_ESTUDIANTE), GRADO FROM ESTUDIANTES WHERE ID_ESTUDIANTE = ?", id);
        return r.isEmpty() ? null : "<p>Estudiante: <b>" + h(r.get(0)[0]) + "</b> - Grado: " + h(r.get(0)[1]) + "</p>";
    }

    /** The student's homework of the current year (agenda). */
    private String agenda(String idEst) throws SQLException {
        Long id = num(idEst);
        String cab = id == null ? null : estudiante(id);
        if (cab == null) return html("Agenda escolar", "<p class=\"vacio\">Estudiante no encontrado.</p>");
        List<Object[]> r = s.registros("SELECT FORMATDATETIME(T.FECHA_ENTREGA, 'dd/MM/yyyy HH:mm'), M.NOMBRE_MATERIA, T.NOMBRE_TAREA,"
                + " T.DESCRIPCION_TAREA, T.TIPO_TAREA FROM TAREAS T JOIN MATERIAS_CURSO MC ON MC.ID_MATERIA_CURSO = T.ID_MATERIA_CURSO"
                + " JOIN MATERIAS M ON M.ID_MATERIA = MC.ID_MATERIA JOIN CURSOS C ON C.ID_CURSO = MC.ID_CURSO"
                + " JOIN ESTUDIANTES_CURSO EC ON EC.ID_CURSO = C.ID_CURSO WHERE EC.ID_ESTUDIANTE = ? AND C.ANIO = YEAR(CURRENT_DATE)"
                + " ORDER BY T.FECHA_ENTREGA", id);
        return html("Agenda escolar", cab + tabla(new String[]{"Entrega", "Materia", "Tarea", "Descripción", "Tipo"}, r,
                "No hay tareas en la agenda."));
    }

    /** The student's subjects of their latest year, teacher and grades (NOTAS). */
    private String asignaturas(String us) throws SQLException {
        Long id = num(us);
        String cab = id == null ? null : estudiante(id);
        if (cab == null) return html("Asignaturas", "<p class=\"vacio\">No hay asignaturas para este usuario.</p>");
        List<Object[]> r = s.registros("SELECT M.NOMBRE_MATERIA, CONCAT(P.NOMBRES_PROFESOR, ' ', P.APELLIDOS_PROFESOR), C.NOMBRE_CURSO,"
                + " N.PERIODO, N.NOTA FROM ESTUDIANTES_CURSO EC JOIN CURSOS C ON C.ID_CURSO = EC.ID_CURSO"
                + " JOIN MATERIAS_CURSO MC ON MC.ID_CURSO = C.ID_CURSO JOIN MATERIAS M ON M.ID_MATERIA = MC.ID_MATERIA"
                + " JOIN PROFESORES P ON P.ID_PROFESOR = MC.ID_PROFESOR"
                + " LEFT JOIN NOTAS N ON N.ID_ESTUDIANTE = EC.ID_ESTUDIANTE AND N.ID_MATERIA = M.ID_MATERIA"
                + " WHERE EC.ID_ESTUDIANTE = ? AND C.ANIO = (SELECT MAX(C2.ANIO) FROM CURSOS C2 JOIN ESTUDIANTES_CURSO E2"
                + " ON E2.ID_CURSO = C2.ID_CURSO WHERE E2.ID_ESTUDIANTE = ?) ORDER BY M.NOMBRE_MATERIA, N.PERIODO", id, id);
        for (Object[] f : r) if (f[3] == null) { f[3] = "-"; f[4] = "-"; }
        return html("Asignaturas", cab + tabla(new String[]{"Materia", "Docente", "Curso", "Periodo", "Nota"}, r,
                "No hay asignaturas para este usuario."));
    }

    /** Wallet: the student's charges (E/A) or the whole school's (D/M), with the balance due. */
    private String cartera(String estd, String tu, String col) throws SQLException {
        boolean escuela = tu.equalsIgnoreCase("D") || tu.equalsIgnoreCase("M");
        Long id = num(escuela ? col : estd);
        String base = "SELECT CONCAT(E.NOMBRES_ESTUDIANTE, ' ', E.APELLIDOS_ESTUDIANTE), K.CONCEPTO, FORMATDATETIME(K.FECHA_VENCIMIENTO,"
                + " 'dd/MM/yyyy'), K.VALOR, K.PAGADO, K.VALOR - K.PAGADO FROM CARTERA K JOIN ESTUDIANTES E ON E.ID_ESTUDIANTE = K.ID_ESTUDIANTE"
                + (escuela ? " WHERE K.ID_COLEGIO = ?" : " WHERE K.ID_ESTUDIANTE = ?") + " ORDER BY E.APELLIDOS_ESTUDIANTE, K.FECHA_VENCIMIENTO";
        List<Object[]> r = id == null ? List.of() : s.registros(base, id);
        BigDecimal saldo = BigDecimal.ZERO;
        for (Object[] f : r) saldo = saldo.add((BigDecimal) f[5]);
        String cab = escuela || id == null ? "" : estudiante(id);
        return html("Cartera", (cab == null ? "" : cab)
                + tabla(new String[]{"Estudiante", "Concepto", "Vence", "Valor", "Pagado", "Saldo"}, r, "No hay movimientos de cartera.")
                + "<p>Saldo pendiente: <b id=\"saldo\">$ " + h(saldo) + "</b></p>");
    }

    /** The activity's name, description, date and its uploaded photos with their tags. */
    private String galeria(String idAct) throws SQLException {
        Long id = num(idAct);
        List<Object[]> a = id == null ? List.of() : s.registros("SELECT NOMBRE_ACTIVIDAD, DESCRIPCION_ACTIVIDAD,"
                + " FORMATDATETIME(FECHA_ACTIVIDAD, 'dd/MM/yyyy HH:mm') FROM ACTIVIDADES_COLEGIO WHERE ID_ACTIVIDAD = ?", id);
        if (a.isEmpty()) return html("Galería", "<p class=\"vacio\">Actividad no encontrada.</p>");
        List<Object[]> fotos = s.registros("SELECT ID_FOTO, FOTO FROM FOTOS_ACTIVIDAD WHERE ID_ACTIVIDAD = ? ORDER BY ID_FOTO", id);
        StringBuilder b = new StringBuilder("<h3>" + h(a.get(0)[0]) + "</h3><p>" + h(a.get(0)[1]) + "</p><p>Fecha: " + h(a.get(0)[2])
                + "</p><p>Fotos: <b id=\"fotos\">" + fotos.size() + "</b></p>");
        for (Object[] f : fotos) {
            List<String> etiquetas = s.consultar("SELECT CONCAT(E.NOMBRES_ESTUDIANTE, ' ', E.APELLIDOS_ESTUDIANTE) FROM ETIQUETAS_FOTO T"
                    + " JOIN ESTUDIANTES E ON E.ID_ESTUDIANTE = T.ID_ESTUDIANTE WHERE T.ID_FOTO = ? ORDER BY E.APELLIDOS_ESTUDIANTE", f[0]);
            b.append("<div class=\"foto\"><img width=\"240\" src=\"data:image/jpeg;base64,")
                    .append(Base64.getEncoder().encodeToString((byte[]) f[1])).append("\"><p>Foto ").append(h(f[0]))
                    .append(": ").append(h(etiquetas.isEmpty() ? "sin etiquetas" : String.join(", ", etiquetas))).append("</p></div>");
        }
        return html("Galería", b.toString());
    }
}
