/*
 * Builds and runs SQL for tables described by TableColumn. It produces CREATE column lists, and
 * ALTER statements for columns newer than the deployed schema version, typed by mapping Java
 * classes to SQLite type names. It also fills ContentValues, trims tables by row count and runs
 * VACUUM. In withMarkers mode each column becomes two physical columns named with the START and
 * END suffixes from ColumnMarkers.AdParams; in plain mode it stays one. Table and column names are
 * concatenated into the SQL text as given.
 */
package com.raltatia.datacollection.system;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import com.raltatia.datacollection.measurements.ColumnMarkers;

import java.sql.Time;
import java.util.ArrayList;
import java.util.List;

public final class SqlHelper {
    /**
     * A column is added when deployedSchemaVersion < sinceVersion <= currentSchemaVersion. For
     * example, upgrading from 3 to 5 adds columns with sinceVersion 4 or 5, but not 3 or 6. Any
     * mode other than withMarkers is treated as plain.
     */
    public static List<String> alterTableStatements(int currentSchemaVersion,
                                                    int deployedSchemaVersion,
                                                    String tableName,
                                                    TableColumn[] columns,
                                                    int alterModeWithMarkersOrPlain) {
        List<String> sqls = new ArrayList();
        for (TableColumn column : columns) {
            if ((column.getSinceVersion() <= currentSchemaVersion) &&
                    (column.getSinceVersion() > deployedSchemaVersion)) {
                if (alterModeWithMarkersOrPlain == AlterMode.withMarkers) {
                    String templateStart = "alter table " + tableName + " add column ";
                    String templateEnd = " " + SqlHelper.sqlTypeOf(column.getType());

                    sqls.add(templateStart + column.getName() + ColumnMarkers.AdParams.START.suffix + templateEnd);
                    sqls.add(templateStart + column.getName() + ColumnMarkers.AdParams.END.suffix + templateEnd);
                } else {
                    sqls.add("alter table " + tableName + " add column " +
                            column.getName() + " " + sqlTypeOf(column.getType()));
                }
            }
        }

        return sqls;
    }

    /**
     * A null value is stored as an empty string, not SQL NULL. Types not checked here, such as
     * Short or an enum, are stored as their String.valueOf text. The same ContentValues is
     * returned so calls can be chained.
     */
    public static ContentValues putValue(ContentValues contentValues, String field, Object value) {
        if (value == null) {
            contentValues.put(field, "");
        } else if ((value instanceof Double)) {
            contentValues.put(field, (Double) value);
        } else if ((value instanceof String)) {
            contentValues.put(field, (String) value);
        } else if ((value instanceof Float)) {
            contentValues.put(field, (Float) value);
        } else if ((value instanceof Boolean)) {
            contentValues.put(field, (Boolean) value);
        } else if ((value instanceof Integer)) {
            contentValues.put(field, (Integer) value);
        } else if ((value instanceof Long)) {
            contentValues.put(field, (Long) value);
        } else {
            contentValues.put(field, String.valueOf(value));
        }
        return contentValues;
    }

    /**
     * When the table holds more than maxRecords rows, this deletes every row whose _ID is below
     * the _ID at ascending offset total - maxRecords/2, leaving maxRecords/2 rows. For example,
     * with total 1500 and maxRecords 1000, numDelete is 1000, the 1001st-smallest _ID becomes the
     * cut-off, and 500 rows remain.
     */
    public static void trimTable(DatabaseProvider db, String tbl, long maxRecords) {
        if (db == null) return;
        String countSql = "select count(*) from " + tbl;
        long total = 0;
        // If counting fails, total stays 0 and nothing is deleted.
        try {
            SQLiteStatement count = db.getDatabase().compileStatement(countSql);
            total = count.simpleQueryForLong();
            count.close();
        } catch (Exception ignored) {

        }
        if (total > maxRecords) {
            long numDelete = total - (maxRecords / 2);
            String deleteSql = "delete from " + tbl + " where " + BaseColumns._ID
                    + " < (select " + BaseColumns._ID + " from " + tbl + " order by "
                    + BaseColumns._ID + " asc limit " + numDelete + ", 1)";
            SqlHelper.execSql(db.getDatabase(), deleteSql);
            // VACUUM runs after the delete, so the space the delete freed is reclaimed.
            SqlHelper.vacuum(db, tbl);
        }
    }

    public static void vacuum(DatabaseProvider db, String tbl) {
        vacuumTable(db.getDatabase(), tbl);
    }

    public static void vacuumTable(SQLiteDatabase db, String tableName) {
        execSql(db, "vacuum"); // VACUUM takes a schema, not a table: the whole database file shrinks
    }

    /**
     * Failures are logged as a warning that includes the statement text and are not rethrown, so
     * callers cannot tell whether the statement ran.
     */
    public static void execSql(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (Exception ignored) {
            String error = "Error when executing SQL statement : [" + sql + "]";
            Logger.warn("SqlHelper", error);
        }
    }

    /**
     * Integer, Long and java.sql.Time map to INTEGER; Double and Float map to REAL; Boolean maps
     * to NUMERIC; String and any other class map to TEXT.
     */
    private static String sqlTypeOf(Class javaType) {
        if (javaType.equals(String.class))
            return SqlType.TEXT.name();
        if (javaType.equals(Integer.class)) {
            return SqlType.INTEGER.name();
        }
        if (javaType.equals(Time.class)) {
            return SqlType.INTEGER.name();
        }
        if (javaType.equals(Long.class)) {
            return SqlType.INTEGER.name();
        }
        if (javaType.equals(Double.class)) {
            return SqlType.REAL.name();
        }
        if (javaType.equals(Float.class)) {
            return SqlType.REAL.name();
        }
        if (javaType.equals(Boolean.class)) {
            return SqlType.NUMERIC.name();
        }
        return SqlType.TEXT.name();
    }

    /**
     * Produces the comma-separated body of a CREATE TABLE. For example, plain columns a:String and
     * b:Long give "a TEXT,b INTEGER". The trailing comma is removed, so an empty array makes
     * deleteCharAt throw.
     */
    public static String buildColumnDefinitions(TableColumn[] columns, int alterModeWithMarkersOrPlain) {
        StringBuilder sb = new StringBuilder();

        for (TableColumn column : columns) {
            if (alterModeWithMarkersOrPlain == AlterMode.withMarkers) {
                sb.append(column.getName());
                sb.append(ColumnMarkers.AdParams.START.suffix);
                sb.append(" ");
                sb.append(sqlTypeOf(column.getType()));
                sb.append(",");

                sb.append(column.getName());
                sb.append(ColumnMarkers.AdParams.END.suffix);
                sb.append(" ");
                sb.append(sqlTypeOf(column.getType()));
                sb.append(",");
            } else {
                sb.append(column.getName());
                sb.append(" ");
                sb.append(sqlTypeOf(column.getType()));
                sb.append(",");
            }
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Mode values passed to alterTableStatements and buildColumnDefinitions.
     */
    public static final class AlterMode {
        public static final int withMarkers = 1;
        public static final int plain = 2;

        protected AlterMode() {
        }
    }

    private enum SqlType {
        TEXT,
        INTEGER,
        REAL,
        NUMERIC;

        SqlType() {
        }
    }
}
