package com.raltatia.datacollection.measurements.schema;

import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

import java.util.List;

public final class SignalTables {

  public enum SignalColumn implements TableColumn {
    /**
     * The first argument is the since-version returned by getSinceVersion. The columns use either
     * 4016 or 4036.
     */
    TIME(4016, Long.class),
    NETWORK_TYPE(4016, String.class),
    NETWORK_TYPE_INT(4036, String.class),
    SS_STATE(4036, Integer.class),
    SS_ROAMING(4036, Integer.class),
    SAMPLES(4016, Long.class);

    final Class type;
    final int version;

    SignalColumn(int version, Class type) {
      this.type = type;
      this.version = version;
    }

    @Override public final String getName() { return name(); }

    @Override public final Class getType() { return type; }

    @Override public final int getSinceVersion() { return version; }
  }

  public static List<String> createTables(int newVersion, int oldVersion,
                                             String tableName,
                                             int mode) {
    // There is no separate create path. Every statement comes from alterTableStatements for the
    // old and new versions.
    return SqlHelper.alterTableStatements(newVersion, oldVersion, tableName,
        SignalColumn.values(),
        mode);
  }
}
