/*
 * Column name, Java value type and the schema version that introduced it.
 */
package com.raltatia.datacollection.system;

public interface TableColumn {
    String getName();

    Class getType();

    int getSinceVersion();
}
