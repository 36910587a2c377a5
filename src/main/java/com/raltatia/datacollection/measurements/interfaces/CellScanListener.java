package com.raltatia.datacollection.measurements.interfaces;

import java.util.List;

/** Receives live cell data: the serving cell as one value, and each cell scan as a list of cell records. */
public interface CellScanListener {
    void onValue(ValueSerializer value);

    void onValues(List<ValueSerializer> values);
}
