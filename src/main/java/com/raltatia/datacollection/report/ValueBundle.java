package com.raltatia.datacollection.report;

import android.content.ContentValues;
import android.os.Bundle;

import com.raltatia.datacollection.measurements.MeasurementValue;

import java.util.Map;

/** A measured value's columns as a Bundle (values as strings). */
public final class ValueBundle implements BundleSource {
    private final MeasurementValue value;

    public ValueBundle(MeasurementValue value) {
        this.value = value;
    }

    @Override
    public Bundle toBundle() {
        return toBundle(value.fillValues(new ContentValues()));
    }

    static Bundle toBundle(ContentValues values) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            bundle.putString(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }
        return bundle;
    }
}
