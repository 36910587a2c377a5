package com.raltatia.datacollection.report;

import android.os.Bundle;

/** Something the UI service sends to its clients as a Bundle. */
public interface BundleSource {
    Bundle toBundle();
}
