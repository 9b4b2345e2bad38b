// Stands in for the web methods of the school's WS_SchoolCountry.asmx (the maker's own .NET service):
// each answers the rows the app's Persistencia/Sockets reads, fields joined by "..".
package servidor;

import java.sql.SQLException;
import java.util.*;

class ServicioWeb {
    private static final List<String> NA = List.of("|NA");
    private static final List<String> TIPOS_ENVIO = List.of("PE", "PA", "ME", "AP", "EP");
    private final ServidorEscolar s;

    ServicioWeb(ServidorEscolar s) { this.s = s; }

    /** Rows for a method, or null when the method does not exist (SOAP fault). */
    List<String> invocar(String metodo, Map<String, String> p) {
        try {
            switch (metodo) {
                case "wssqls": return hayDatos(s.sqlLibre(texto(p, "sqlsc")));
                case "wssqlsexe": s.sqlLibre(texto(p, "sqlsc")); return List.of("|ok");
                case "wssqlshora": return horario(texto(p, "sqlsc"));
                case "wsingreso": return ingreso(texto(p, "tipousu"), texto(p, "usucontra"));
                case "wstoken": return token(texto(p, "tipousu"), texto(p, "usucontra"));
                case "opcionesIngreso": return opciones(texto(p, "id_usuario").trim(), texto(p, "tipo_ingreso"));
                case "modulosHabilitados":
                    return hayDatos(s.consultar("SELECT ID_MODULO FROM MODULOS_COLEGIO WHERE ID_COLEGIO = ? AND TIPO_MODULO = ?"
                            + " AND HABILITADO = 'S' ORDER BY ID_MODULO", num(texto(p, "id_colegio")), texto(p, "tipo_modulos")));
                case "actscol": return actividades(num(texto(p, "idcol")), num(texto(p, "pag")));
                case "actcur": return tareas(num(texto(p, "idper")), texto(p, "anio_pag"));
                case "consultarAcudientes": return acudientes(num(texto(p, "id_colegio")), texto(p, "datos_est"));
                case "recibpic": return foto(texto(p, "idact"), texto(p, "pic"));
                case "comentariossc": return comentario(texto(p, "var"), num(texto(p, "scl")));
                case "comentariosPersona": return comentarios(texto(p, "datos"));
                default: return null;
            }
        } catch (SQLException e) {
            return List.of("|Error servidor: " + e.getMessage());
        }
    }

    private static String texto(Map<String, String> p, String nombre) {
        String v = p.get(nombre);
        return v == null ? "" : v;
    }

    /** A whole number, or null when the text is not one. */
    private static Long num(String v) {
        v = v == null ? "" : v.trim();
        return v.matches("-?\\d{1,18}") ? Long.valueOf(v) : null;
    }

    private static List<String> hayDatos(List<String> filas) { return filas.isEmpty() ? NA : filas; }

    /** Stored (encoded) password check for a person of type D/M/E (id) or A (internal id). */
    private boolean claveValida(String tipo, String id, String claveCodificada) throws SQLException {
        Long n = num(id);
        if (n == null) return false;
        List<Object[]> r;
        switch (tipo) {
            case "D": case "M":
                r = s.registros("SELECT CONTRASENIA_PROF FROM PROFESORES WHERE ID_PROFESOR = ? AND TIPO_PROFESOR = ?", n, tipo); break;
            case "E": r = s.registros("SELECT CONTRASENIA_EST FROM ESTUDIANTES WHERE ID_ESTUDIANTE = ?", n); break;
            case "A": r = s.registros("SELECT CONTRASENA_WEB FROM ACUDIENTES WHERE ID_ACUDIENTE = ?", n); break;
            default: return false;
        }
        return !r.isEmpty() && claveCodificada.equals(r.get(0)[0]);
    }

    private int registrarToken(Object persona, String tipo, String token, Long colegio) throws SQLException {
        int indx = s.insertar("INSERT INTO REG_TKN (ID_PERSONA, TIPO_USUARIO, TOKEN, ID_COLEGIO) VALUES (?, ?, ?, ?)",
                String.valueOf(persona), tipo, token, colegio);
        if (tipo.equals("A")) s.actualizar("UPDATE ACUDIENTES SET ID_TOKEN = ? WHERE ID_ACUDIENTE = ?", indx, persona);
        else if (!tipo.equals("E")) s.actualizar("UPDATE PROFESORES SET ID_TOKEN = ? WHERE ID_PROFESOR = ?", indx, persona);
        return indx;
    }

    /** sql|id|password|TYPE|token index|school[|version]: 802 no access, 800 bad credentials, 801 unknown token. */
    private List<String> horario(String valor) throws SQLException {
        String[] v = valor.split("\\|", -1);
        if (v.length < 6 || v[0].trim().isEmpty()) return NA;
        Long col = num(v[5]);
        List<Object[]> c = s.registros("SELECT ACCESO_APP FROM COLEGIOS WHERE ID_COLEGIO = ?", col);
        if (col == null || c.isEmpty() || !"S".equals(c.get(0)[0])) return List.of("|802");
        if (!claveValida(v[3].toUpperCase(), v[1], v[2])) return List.of("|800");
        Long indx = num(v[4]);
        if (indx == null || s.registros("SELECT INDX FROM REG_TKN WHERE INDX = ?", indx).isEmpty()) return List.of("|801");
        return hayDatos(s.sqlLibre(v[0]));
    }

    /** user..password..device token..school; one row in the order IngresoGnrl reads. */
    private List<String> ingreso(String tipo, String usucontra) throws SQLException {
        String[] v = usucontra.split("\\.\\.", -1);
        if (v.length < 4) return NA;
        Long col = num(v[3]);
        String clave = ServidorEscolar.encriptar(v[1]);
        switch (tipo) {
            case "D": case "M": {
                Long id = num(v[0]);
                List<Object[]> r = s.registros("SELECT CONTRASENIA_PROF FROM PROFESORES WHERE ID_PROFESOR = ? AND ID_COLEGIO = ?"
                        + " AND TIPO_PROFESOR = ?", id, col, tipo);
                if (r.isEmpty() || !clave.equals(r.get(0)[0])) return NA;
                registrarToken(id, tipo, v[2], col);
                return s.consultar("SELECT * FROM PROFESORES WHERE ID_PROFESOR = ?", id);
            }
            case "E": {
                Long id = num(v[0]);
                List<Object[]> r = s.registros("SELECT CONTRASENIA_EST FROM ESTUDIANTES WHERE ID_ESTUDIANTE = ? AND ID_COLEGIO = ?"
                        + " AND ACTIVO = 'S'", id, col);
                if (r.isEmpty() || !clave.equals(r.get(0)[0])) return NA;
                int indx = registrarToken(id, tipo, v[2], col);
                return List.of(s.consultar("SELECT * FROM ESTUDIANTES WHERE ID_ESTUDIANTE = ?", id).get(0) + ".." + indx);
            }
            case "A": {
                List<Object[]> r = s.registros("SELECT ID_ACUDIENTE, CONTRASENA_WEB FROM ACUDIENTES WHERE DOCUMENTO_ACUDIENTE = ?"
                        + " AND ID_COLEGIO = ?", v[0].trim(), col);
                if (r.isEmpty() || !clave.equals(r.get(0)[1])) return NA;
                registrarToken(r.get(0)[0], tipo, v[2], col);
                return s.consultar("SELECT * FROM ACUDIENTES WHERE ID_ACUDIENTE = ?", r.get(0)[0]);
            }
            default: return NA;
        }
    }

    /** id..password(encoded)..token..school..old index: records the new token, answers its index. */
    private List<String> token(String tipo, String usucontra) throws SQLException {
        String[] v = usucontra.split("\\.\\.", -1);
        if (v.length < 4 || !claveValida(tipo, v[0], v[1])) return NA;
        if (v.length > 4 && num(v[4]) != null)
            s.actualizar("DELETE FROM REG_TKN WHERE INDX = ? AND ID_PERSONA = ?", num(v[4]), String.valueOf(num(v[0])));
        return List.of(String.valueOf(registrarToken(num(v[0]), tipo, v[2], num(v[3]))));
    }

    /** Schools where the user exists: NAME..ID. D/M/E: id = school id + code; A: guardian's document. */
    private List<String> opciones(String usuario, String tipo) throws SQLException {
        String idCompleto = "CAST(%s AS VARCHAR(30)) = CONCAT(CAST(C.ID_COLEGIO AS VARCHAR(10)), ?)";
        switch (tipo) {
            case "D": case "M":
                return hayDatos(s.consultar("SELECT C.NOMBRE_COLEGIO, C.ID_COLEGIO FROM COLEGIOS C JOIN PROFESORES P ON P.ID_COLEGIO = C.ID_COLEGIO"
                        + " WHERE " + String.format(idCompleto, "P.ID_PROFESOR") + " AND P.TIPO_PROFESOR = ? ORDER BY C.ID_COLEGIO", usuario, tipo));
            case "E":
                return hayDatos(s.consultar("SELECT C.NOMBRE_COLEGIO, C.ID_COLEGIO FROM COLEGIOS C JOIN ESTUDIANTES E ON E.ID_COLEGIO = C.ID_COLEGIO"
                        + " WHERE " + String.format(idCompleto, "E.ID_ESTUDIANTE") + " AND E.ACTIVO = 'S' ORDER BY C.ID_COLEGIO", usuario));
            case "A":
                return hayDatos(s.consultar("SELECT DISTINCT C.NOMBRE_COLEGIO, C.ID_COLEGIO FROM COLEGIOS C JOIN ACUDIENTES A"
                        + " ON A.ID_COLEGIO = C.ID_COLEGIO WHERE A.DOCUMENTO_ACUDIENTE = ? ORDER BY C.ID_COLEGIO", usuario));
            default: return NA;
        }
    }

    /** Page of 5 active activities, newest first: id..school..name..description..yyyy-MM-dd HH:mm. */
    private List<String> actividades(Long colegio, Long pagina) throws SQLException {
        if (colegio == null || pagina == null || pagina < 1) return NA;
        return hayDatos(s.consultar("SELECT ID_ACTIVIDAD, ID_COLEGIO, NOMBRE_ACTIVIDAD, DESCRIPCION_ACTIVIDAD,"
                + " FORMATDATETIME(FECHA_ACTIVIDAD, 'yyyy-MM-dd HH:mm') FROM ACTIVIDADES_COLEGIO WHERE ID_COLEGIO = ? AND ACTIVO = 'S'"
                + " ORDER BY FECHA_ACTIVIDAD DESC, ID_ACTIVIDAD DESC OFFSET ? ROWS FETCH NEXT 5 ROWS ONLY", colegio, (pagina - 1) * 5));
    }

    /** year|page: page of 5 of the student's homework: id..name..description..due date..type..subject. */
    private List<String> tareas(Long estudiante, String anioPag) throws SQLException {
        String[] v = anioPag.split("\\|");
        Long anio = v.length == 2 ? num(v[0]) : null, pagina = v.length == 2 ? num(v[1]) : null;
        if (estudiante == null || anio == null || pagina == null || pagina < 1) return NA;
        return hayDatos(s.consultar("SELECT T.ID_TAREA, T.NOMBRE_TAREA, T.DESCRIPCION_TAREA, T.FECHA_ENTREGA, T.TIPO_TAREA, M.NOMBRE_MATERIA"
                + " FROM TAREAS T JOIN MATERIAS_CURSO MC ON MC.ID_MATERIA_CURSO = T.ID_MATERIA_CURSO"
                + " JOIN MATERIAS M ON M.ID_MATERIA = MC.ID_MATERIA JOIN CURSOS C ON C.ID_CURSO = MC.ID_CURSO"
                + " JOIN ESTUDIANTES_CURSO EC ON EC.ID_CURSO = C.ID_CURSO WHERE EC.ID_ESTUDIANTE = ? AND C.ANIO = ?"
                + " ORDER BY T.FECHA_ENTREGA DESC, T.ID_TAREA DESC OFFSET ? ROWS FETCH NEXT 5 ROWS ONLY", estudiante, anio, (pagina - 1) * 5));
    }

    /** name fragment..grade: guardians (both) of the matching students: names..surnames..relationship..phone..student. */
    private List<String> acudientes(Long colegio, String datos) throws SQLException {
        String[] v = datos.split("\\.\\.", -1);
        if (colegio == null || v.length < 2) return NA;
        String patron = "%" + v[0].trim().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        return hayDatos(s.consultar("SELECT A.NOMBRES_ACUDIENTE, A.APELLIDOS_ACUDIENTE, A.PARENTESCO, A.TELEFONO_ACUDIENTE,"
                + " CONCAT(E.NOMBRES_ESTUDIANTE, ' ', E.APELLIDOS_ESTUDIANTE) FROM ESTUDIANTES E"
                + " JOIN ACUDIENTES A ON A.ID_ACUDIENTE IN (E.ID_ACUDIENTE, E.ID_ACUDIENTE2)"
                + " WHERE E.ID_COLEGIO = ? AND E.ACTIVO = 'S' AND E.GRADO = ?"
                + " AND UPPER(CONCAT(E.NOMBRES_ESTUDIANTE, ' ', E.APELLIDOS_ESTUDIANTE)) LIKE UPPER(?) ESCAPE '\\'"
                + " ORDER BY E.APELLIDOS_ESTUDIANTE, E.NOMBRES_ESTUDIANTE, A.ID_ACUDIENTE", colegio, v[1].trim(), patron));
    }

    /** A|activity + base64 JPEG: stores the photo, answers its code. E|code + person|person|...: stores the tags. */
    private List<String> foto(String idact, String pic) throws SQLException {
        Long id = idact.length() > 2 ? num(idact.substring(2)) : null;
        if (id == null) return NA;
        if (idact.startsWith("A|")) {
            if (s.registros("SELECT ID_ACTIVIDAD FROM ACTIVIDADES_COLEGIO WHERE ID_ACTIVIDAD = ?", id).isEmpty()) return NA;
            byte[] bytes;
            try { bytes = Base64.getMimeDecoder().decode(pic.trim()); } catch (IllegalArgumentException e) { return NA; }
            if (bytes.length == 0) return NA;
            return List.of(String.valueOf(s.insertar("INSERT INTO FOTOS_ACTIVIDAD (ID_ACTIVIDAD, FOTO) VALUES (?, ?)", id, bytes)));
        }
        if (idact.startsWith("E|")) {
            if (s.registros("SELECT ID_FOTO FROM FOTOS_ACTIVIDAD WHERE ID_FOTO = ?", id).isEmpty()) return NA;
            for (String persona : pic.split("\\|"))
                if (num(persona) != null) s.actualizar("INSERT INTO ETIQUETAS_FOTO (ID_FOTO, ID_ESTUDIANTE) VALUES (?, ?)", id, num(persona));
            return List.of("|ok");
        }
        return NA;
    }

    /** sender|recipient|comment|S/N|reply-to|kind[|extra] (EnviarComentarios ENV_COM). */
    private List<String> comentario(String var, Long colegio) throws SQLException {
        String[] v = var.split("\\|", -1);
        int k = v.length - 1;
        if (k >= 0 && !TIPOS_ENVIO.contains(v[k])) k--;
        if (colegio == null || k < 5 || !TIPOS_ENVIO.contains(v[k])) return NA;
        Long remitente = num(v[0]), destinatario = num(v[1]), respuesta = num(v[k - 1]);
        if (remitente == null || destinatario == null) return NA;
        String texto = String.join("|", Arrays.asList(v).subList(2, k - 2));
        String tipo = v[k], extra = k + 1 < v.length ? v[k + 1] : "";
        String tipoRem = tipo.equals("AP") ? "A" : tipo.equals("EP") ? "E" : tipo.equals("ME") ? "M" : "D";
        // the student concerned: the sender's own id, the extra (a student) or the addressee
        Long estudiante = tipo.equals("EP") ? remitente : !tipo.equals("PE") && num(extra) != null ? num(extra) : destinatario;
        Object tercero = null;
        if (v[k - 2].equalsIgnoreCase("S") && (tipoRem.equals("D") || tipoRem.equals("M"))) {
            List<Object[]> a = s.registros("SELECT ID_ACUDIENTE FROM ESTUDIANTES WHERE ID_ESTUDIANTE = ?", estudiante);
            if (!a.isEmpty()) tercero = a.get(0)[0];
        }
        String tiposDest = tipo.equals("AP") || tipo.equals("EP") ? "D"
                : tipo.equals("PA") || (tipo.equals("ME") && !extra.isEmpty()) ? "AE" : "EA";
        s.insertar("INSERT INTO COMENTARIOS (ID_DESTINATARIO, ID_REMITENTE, TIPO_REMITENTE, COMENTARIO, FECHA, TIPO_ENVIO,"
                        + " ID_ESTUDIANTE, ID_TERCERO, ID_RESPUESTA, NOMBRE_REMITENTE, NOMBRE_DESTINATARIO, ID_COLEGIO)"
                        + " VALUES (?, ?, ?, ?, LOCALTIMESTAMP, ?, ?, ?, ?, ?, ?, ?)",
                destinatario, remitente, tipoRem, texto, tipo, estudiante, tercero, respuesta == null ? 0 : respuesta,
                nombre(remitente, tipoRem), nombre(destinatario, tiposDest), colegio);
        return List.of("Si");
    }

    /** id|type|school (Comentarios): the messages the person sent, received or got as guardian; newest first. */
    private List<String> comentarios(String datos) throws SQLException {
        String[] v = datos.split("\\|", -1);
        Long persona = num(v[0]), colegio = v.length > 2 ? num(v[2]) : null;
        if (persona == null || colegio == null) return NA;
        // the administrator also reads what is sent to the school's direction (-1)
        Long direccion = v[1].equals("M") ? -1L : persona;
        return hayDatos(s.consultar("SELECT * FROM COMENTARIOS WHERE (ID_REMITENTE = ? OR ID_DESTINATARIO IN (?, ?) OR ID_TERCERO = ?)"
                + " AND ID_COLEGIO = ? ORDER BY ID_COMENTARIO DESC", persona, persona, direccion, persona, colegio));
    }

    /** Full name of a person, trying the given types in order; -1 is the school's direction. */
    private String nombre(Long id, String tipos) throws SQLException {
        if (id == -1) return "Dirección";
        for (char t : tipos.toCharArray()) {
            String sql = t == 'E' ? "SELECT CONCAT(NOMBRES_ESTUDIANTE, ' ', APELLIDOS_ESTUDIANTE) FROM ESTUDIANTES WHERE ID_ESTUDIANTE = ?"
                    : t == 'A' ? "SELECT CONCAT(NOMBRES_ACUDIENTE, ' ', APELLIDOS_ACUDIENTE) FROM ACUDIENTES WHERE ID_ACUDIENTE = ?"
                    : "SELECT CONCAT(NOMBRES_PROFESOR, ' ', APELLIDOS_PROFESOR) FROM PROFESORES WHERE ID_PROFESOR = ?";
            List<Object[]> r = s.registros(sql, id);
            if (!r.isEmpty()) return (String) r.get(0)[0];
        }
        return String.valueOf(id);
    }
}
