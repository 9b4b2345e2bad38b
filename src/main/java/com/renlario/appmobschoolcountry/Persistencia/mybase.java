/*
 * Keeps the app's local SQLite database: creates its nine tables on first open, migrates version 1
 * databases, and offers helpers that run SQL built from caller strings. Each helper opens the
 * database, runs one statement or query, closes the cursor and the database, and returns. Query
 * helpers flatten each row into one string with columns joined by "..", so callers split on that
 * separator to get the fields back. Callers pass table names, conditions and values already
 * written as SQL text, quoted where needed.
 */
package com.renlario.appmobschoolcountry.Persistencia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class mybase extends SQLiteOpenHelper {

    //nombre de la base de datos
    static final int DATABASE_VERSION = 2; // IMPORTANTE: Incrementar versión al agregar tablas o columnas
    /**
     * File name of the database; changing it makes the helper open a new, empty database instead
     * of the existing one.
     */
    static String base="BDSchoolCountryV1";

    public mybase(Context context){
        // No cursor factory is passed, so default cursors are used; the helper compares
        // DATABASE_VERSION with the stored version to decide whether onCreate or onUpgrade runs.
        super(context, base, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet, so it already includes TIPO_PLAN and
     * every later column; changes here reach existing installs only through onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db){

        String sql = "CREATE TABLE COLEGIOS(" +
                "ID_COL INTEGER NOT NULL, " +
                "NOMBRES_COL VARCHAR(100) NOT NULL, " +
                "ACCESO_COL VARCHAR(1) NOT NULL, " +
                "ACTIVO VARCHAR(1) NOT NULL, " +
                "TIPO_PLAN VARCHAR(2), " +
                "CONSTRAINT PER_PK_IDP PRIMARY KEY (ID_COL)" +
                ")";
        db.execSQL(sql);

        //tabla menus
        sql ="CREATE TABLE MENUS(" +
                "ID_MENU INTEGER NOT NULL," +
                "ID_COL INTEGER NOT NULL," +
                "NOMBRE_MENU VARCHAR(255) NOT NULL," +
                "FECHA_MENU VARCHAR(10) NOT NULL," +
                "TIPO_MENU VARCHAR(2) NOT NULL," +
                "DESCRIPCION_MENU VARCHAR(255) NOT NULL," +
                "GRADO_MENU VARCHAR(15) NOT NULL," +
                "CONSTRAINT PER_PK_IDP PRIMARY KEY (ID_MENU)," +
                "FOREIGN KEY(ID_COL) REFERENCES COLEGIOS(ID_COL)" +
                ")";
        db.execSQL(sql);

        //tabla personas
        sql = "CREATE TABLE PERSONAS(" +
                "ID_PERSONA VARCHAR(20) NOT NULL," +
                "ID_ACU1 VARCHAR(20)," +
                "ID_ACU2 VARCHAR(20)," +
                "NOMBRES_PERSONA VARCHAR(255) NOT NULL," +
                "APELLIDOS_PERSONA VARCHAR(255) NOT NULL," +
                "TIPO_PERSONA VARCHAR(1) NOT NULL," +
                "ID_COL INTEGER," +
                "CONTRASENIA_PER VARCHAR(10) NOT NULL," +
                "GRADO_PERSONA VARCHAR(15)," +
                "PARENTESCO_PERSONA VARCHAR(50)," +
                "TELEFONO_PERSONA VARCHAR(50)," +
                "CORREO_PERSONA VARCHAR(100)," +
                "COD_INTERNO INTEGER DEFAULT 0," +
                "ID_TOKEN VARCHAR(50) DEFAULT '0'," +
                "CONSTRAINT PER_PK_IDP PRIMARY KEY (ID_PERSONA, TIPO_PERSONA)," +
                "FOREIGN KEY(ID_COL) REFERENCES COLEGIOS(ID_COL)" +
                ")";
        // PERSONAS is keyed by ID_PERSONA together with TIPO_PERSONA, so one identifier can hold
        // one row per person type; COD_INTERNO and ID_TOKEN take 0 and '0' when an insert leaves
        // them out.
        db.execSQL(sql);

        //tabla cursos persona
        sql = "CREATE TABLE CURSOS_PERSONA(" +
                "ID_CURSO INTEGER NOT NULL," +
                "ID_PERSONA VARCHAR(20) NOT NULL," +
                "NOMBRE_CURSO VARCHAR(10) NOT NULL," +
                "ANIO INTEGER NOT NULL," +
                "ID_COL INTEGER NOT NULL," +
                "CONSTRAINT CURPER_PK_IDC PRIMARY KEY (ID_CURSO, ID_PERSONA, ANIO, ID_COL)," +
                "FOREIGN KEY(ID_PERSONA) REFERENCES PERSONAS(ID_PERSONA)," +
                "FOREIGN KEY(ID_COL) REFERENCES PERSONAS(ID_COL)" +
                ")";
        // All four key columns together make a row unique, so a person can have one row per
        // course, year and school combination.
        db.execSQL(sql);

        //tabla actividades colegio
        sql = "CREATE TABLE ACTIVIDADES_COLEGIO(" +
                "ID_ACTIVIDAD_COL INTEGER NOT NULL," +
                "ID_COL INTEGER NOT NULL," +
                "NOMBRE_ACTIVIDAD_COL VARCHAR(255) NOT NULL," +
                "DESCR_ACT_COL VARCHAR(255) NOT NULL," +
                "FECHA_ACT_COL DATE NOT NULL," +
                "HORA_ACT_COL VARCHAR(10) NOT NULL," +
                "ACTIVO_ACT VARCHAR(1) NOT NULL," +
                "CONSTRAINT ACTCOL_PK_IDACT PRIMARY KEY (ID_ACTIVIDAD_COL)," +
                "FOREIGN KEY(ID_COL) REFERENCES COLEGIOS(ID_COL)" +
                ")";
        db.execSQL(sql);

        //tabla fotos estudiantes
        sql = "CREATE TABLE FOTOS_EST_ACT(" +
                "ID_ACTIVIDAD_COL  INTEGER NOT NULL," +
                "ID_PERSONA VARCHAR(20) NOT NULL," +
                "NOMBRE_FOTO VARCHAR(255) NOT NULL," +
                "FOREIGN KEY(ID_ACTIVIDAD_COL) REFERENCES ACTIVIDADES_COLEGIO(ID_ACTIVIDAD_COL)," +
                " FOREIGN KEY(ID_PERSONA) REFERENCES PERSONAS(ID_PERSONA)," +
                " CONSTRAINT FOTO_PK_IDACTIDPER PRIMARY KEY (ID_ACTIVIDAD_COL, ID_PERSONA)" +
                ")";

        // The two-column key allows one photo name per activity and person pair.
        db.execSQL(sql);

        //Tabla Tareas
        sql="CREATE TABLE TAREAS(" +
                "ID_TAREA INTEGER NOT NULL," +
                "ID_PERSONA VARCHAR(20) NOT NULL," +
                "NOMBRE_TAREA VARCHAR(50) NOT NULL," +
                "DESCR_TAREA VARCHAR(250) NOT NULL," +
                "FECHA_TAREA VARCHAR(10) NOT NULL," +
                "HORA_TAREA VARCHAR(10) NOT NULL," +
                "TIPO_TAREA VARCHAR(3) NOT NULL," +
                "MATERIA_TAREA VARCHAR(100) NOT NULL," +
                "CONSTRAINT ACTCOL_PK_IDACT PRIMARY KEY (ID_TAREA)," +
                "FOREIGN KEY(ID_PERSONA) REFERENCES PERSONAS(ID_PERSONA)" +
                ")";

        db.execSQL(sql);

        //Tabla Horario
        sql="CREATE TABLE HORARIO(" +
                "ID_PERSONA_H VARCHAR(20) NOT NULL," +
                "NOMBRE_DIA VARCHAR(10) NOT NULL," +
                "HORA VARCHAR(10) NOT NULL," +
                "ASIGNATURA VARCHAR(100) NOT NULL," +
                "CURSO VARCHAR(50) NOT NULL," +
                "ID_COL INTEGER NOT NULL," +
                "CONSTRAINT IDHOR_PK_IDPERDIA PRIMARY KEY (ID_PERSONA_H, NOMBRE_DIA, ASIGNATURA, HORA, CURSO)," +
                "FOREIGN KEY(ID_PERSONA_H) REFERENCES PERSONAS(ID_PERSONA)," +
                "FOREIGN KEY(ID_COL) REFERENCES COLEGIOS(ID_COL)" +
                ")";

        // A schedule row is unique on person, day, subject, hour and course together.
        db.execSQL(sql);

        //Tabla Actividades Vistas
        sql="CREATE TABLE ACTIVIDADES_VISTAS(" +
                "ID_ACT_VISTA VARCHAR(10) NOT NULL," +
                "TIPO_ACT_VISTA VARCHAR(1) NOT NULL," +
                "ID_PER_ACT_VISTA VARCHAR(20) NOT NULL," +
                "TIPO_PER_ACT_VISTA VARCHAR(1) NOT NULL," +
                "VISTO VARCHAR(1) NOT NULL," +
                "CONSTRAINT VER_PK_IDV PRIMARY KEY (ID_ACT_VISTA, TIPO_ACT_VISTA, ID_PER_ACT_VISTA, TIPO_PER_ACT_VISTA)" +
                ")";

        // No foreign keys here; each row records VISTO for an item id and type seen by a person id
        // and type.
        db.execSQL(sql);
    }

    // Se agrega la columna TIPO_PLAN a las bases de la version 1
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 databases lack TIPO_PLAN, so a database already at version 2 skips this;
        // a later version's changes need their own oldVersion check so older databases receive
        // every step.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE COLEGIOS ADD COLUMN TIPO_PLAN VARCHAR(2);");
        }
    }

    //borre todos los registros
    public void eliminatodosregs(String tabla){
        SQLiteDatabase db=getReadableDatabase();
        // With no WHERE clause, every row of the named table is removed.
        db.execSQL("DELETE FROM "+tabla);
        db.close();
    }
    
    //eliminarRegistro
    public void eliminarRegistro(String tabla,String condicion){
        SQLiteDatabase db=getReadableDatabase();
        // condicion is SQL text without the WHERE keyword; for example "ID_COL=3" deletes the rows
        // whose ID_COL is 3.
        db.execSQL("DELETE FROM "+tabla+" WHERE "+condicion);
        db.close();
    }

    //agregue los regsitros a las tablas de tabla
    public void agregaarrayrregs(String tabla,ArrayList<String> valores){
        SQLiteDatabase db=getReadableDatabase();
        for(int i=0;i<valores.size();i++)
            db.execSQL("INSERT INTO "+tabla+" values ("+valores.get(i)+")");
        db.close();
    }

    //agregue un registro
    public void agregarunregs(String tabla,String valores){
        SQLiteDatabase db=getReadableDatabase();
        db.execSQL("INSERT INTO "+tabla+" values ("+valores+")");
        db.close();
    }

    //version con nombres de campos de tabla
    public void agregarunregscampos(String tabla,String campos, String valores){
        SQLiteDatabase db=getReadableDatabase();
        // Naming the columns lets the insert leave out nullable columns or columns with defaults,
        // such as COD_INTERNO and ID_TOKEN in PERSONAS.
        db.execSQL("INSERT INTO "+tabla+" ("+campos+") values ("+valores+")");
        db.close();
    }

    //leer modificaba datos coo union de regs
    public String[] leer(String tabla,String donde,String orden) {
        SQLiteDatabase db=getReadableDatabase();
        // donde and orden are pasted in as whole clauses, so they must carry their own WHERE and
        // ORDER BY keywords.
        Cursor c = db.rawQuery("select * from " + tabla + " " + donde + " " + orden, null);
        // The array is sized to the row count, so a query with no rows returns a zero-length array
        // rather than null.
        String[] listado = new String[c.getCount()];
        int contreg = 0;

        if (c.moveToFirst()) {
            //Recorremos el cursor hasta que no haya más

            do {
                String registro = "";
                // Columns are joined in table order with "..", so a row (3, Ana, S) becomes
                // "3..Ana..S".
                for (Integer numcampo = 0; numcampo < c.getColumnCount(); numcampo++) {
                    if (registro == "") registro = c.getString(numcampo);
                    else registro = registro + ".." + c.getString(numcampo);
                }
                listado[contreg] = registro;
                contreg++;
            } while (c.moveToNext());

        }
        c.close();
        db.close();
        return listado;
    }

    //leer datos
    public String[] leergnrl(String sql) {
        SQLiteDatabase db=getReadableDatabase();
        // Runs any caller-built SELECT and returns rows in the same ".."-joined form as leer.
        Cursor c = db.rawQuery(sql, null);
        String[] listado = new String[c.getCount()];
        int cr = 0;

        if (c.moveToFirst()) {
            //Recorremos el cursor hasta que no haya más

            do {
                String tr = "";
                for (Integer nc1 = 0; nc1 < c.getColumnCount(); nc1++) {
                    if (nc1 == 0) tr = c.getString(nc1);
                    else tr = tr + ".." + c.getString(nc1);
                }
                listado[cr] = tr;
                cr++;
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return listado;
    }

    //leer datos sin recorrer, solo el primer registro
    public String leerregistro(String sql) {
        SQLiteDatabase db=getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        //obtenemos el cursor y hacerlo return
        String tr = "";

        // Only the first row is read; with no rows the method returns the string it started with.
        if (c.moveToFirst()) {
            for (Integer nc1 = 0; nc1 < c.getColumnCount(); nc1++) {
                if (tr == "") tr = c.getString(nc1);
                else tr = tr + ".." + c.getString(nc1);
            }
        }
        c.close();
        db.close();
        return tr;
    }

    public void ejecuta_bd(String sql){
    SQLiteDatabase db=getReadableDatabase();
        // For statements that return no rows, such as INSERT, UPDATE or DELETE.
        db.execSQL(sql);
        db.close();
    }

    //ejecutar con los valores como parámetros
    public void ejecuta_bd(String sql, Object[] valores){
        SQLiteDatabase db=getReadableDatabase();
        // valores are bound to the ? placeholders in sql in order, so the values themselves need
        // no quoting.
        db.execSQL(sql, valores);
        db.close();
    }

    //actualizar registro
    public void actualizarRegistro(String tabla,ContentValues valores,String condicion){
        SQLiteDatabase db=getReadableDatabase();
        // condicion is the WHERE text without the keyword; since no selection arguments are
        // passed, it must contain literal values, and the count of updated rows returned by update
        // is dropped.
        db.update(tabla, valores, condicion, null);
        db.close();
    }

    //acceso directo
    public int Codtbl(String tabla, String valornombre) {
        SQLiteDatabase db=getReadableDatabase();
        // The table must have Id and Nombre columns; the result is the Id of the first matching
        // row, or -1 when no Nombre equals valornombre.
        Cursor c = db.rawQuery("select Id from " + tabla + " where Nombre=?", new String[]{valornombre});
        int val = (c.moveToFirst()) ? c.getInt(0) : -1;
        c.close();
        db.close();
        return val;
    }

    public String Nomtbl(String tabla, int codnombre) {
        SQLiteDatabase db=getReadableDatabase();
        // Reverse of Codtbl: returns the Nombre for an Id, or the string "-1" when no row has that
        // Id.
        Cursor c = db.rawQuery("select Nombre from " + tabla + " where Id='" + codnombre + "'", null);
        String val = (c.moveToFirst()) ? c.getString(0) : "-1";
        c.close();
        db.close();
        return val;
    }
}
