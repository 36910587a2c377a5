package com.raltatia.datacollection.system;

import java.io.Closeable;
import java.io.IOException;

/** Null-safe close of streams, sockets and readers; a failing close is ignored. */
public final class StreamCloser {
    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
