package com.raltatia.datacollection.measurements.speedtest;

/** A channel whose request body must start with a fixed prefix (e.g. a form field name) before the test bytes. */
public interface ByteSource extends TransferChannel {
    String getPayload();
}
