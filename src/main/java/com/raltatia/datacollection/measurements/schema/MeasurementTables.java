package com.raltatia.datacollection.measurements.schema;

import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

import java.util.ArrayList;
import java.util.List;

public final class MeasurementTables {

  public enum Column implements TableColumn {
    TIME(Long.class),
    NETWORK_CONNECTION_TYPE(String.class),
    DIRECTION(String.class),
    MIN(Long.class),
    MAX(Long.class),
    TOTAL(Long.class);

    final Class type;
    final int version;

    Column(Class type) {
      this.type = type;
      // Every column has since-version 3012000, the version at which the table is first created.
      this.version = 3012000;
    }

    @Override public final String getName() { return name(); }

    @Override public final Class getType() { return type; }

    @Override public final int getSinceVersion() { return version; }
  }

  public static String getColumns(int mode) {
    return SqlHelper.buildColumnDefinitions(Column.values(), mode);
  }

  public static List<String> createTables(int newVersion, int oldVersion,
                                             String tableName,
                                             int mode) {
    // Below 3012000 the table does not exist yet, so one full CREATE TABLE is built. newVersion
    // and mode are not used on this path.
    if (oldVersion < 3012000) {
      String sql = " (";
      sql += "_id INTEGER PRIMARY KEY AUTOINCREMENT" + ",";
      sql += getColumns(SqlHelper.AlterMode.plain) + " )";
      sql = "CREATE TABLE " + tableName + sql;
      List<String> statements = new ArrayList<>();
      statements.add(sql);
      return statements;
    }
    // From 3012000 on, the changes come from the columns' since-versions.
    return SqlHelper.alterTableStatements(newVersion, oldVersion, tableName, Column.values(),
        mode);
  }
}
