/*
 * One upload thread of an UploadTest. It waits at the shared barrier, opens a connection from the
 * owner's transfer channel, and writes random bytes in a loop until the owner's finished flag is
 * set or the owner reports it is stopping. Each write adds to the owner's byte total; the first
 * write across all workers records time to first byte, and later writes sample buffer time and
 * size roughly every 30 ms. When bytes are counted in the app rather than from OS traffic, the
 * buffer grows with the measured speed. For a ResponseChannel the server response is read after
 * writing, and the connection and streams are closed before run returns.
 */
package com.raltatia.datacollection.measurements.speedtest.upload;

import android.os.SystemClock;

import com.raltatia.datacollection.measurements.speedtest.ByteSource;
import com.raltatia.datacollection.measurements.speedtest.MeasurementTask;
import com.raltatia.datacollection.system.StreamCloser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

final class TransferWorker implements Runnable {
    private static final int KILOBYTE = 1024;
    /**
     * 1024 * 1024 bytes: the starting buffer when OS traffic is counted, and the top step of the
     * growth table below.
     */
    private static final int MEGABYTE = 1048576;

    /**
     * Shared test state: every worker of one test reads and updates the same owner, so byte totals
     * and timing fields are shared across threads.
     */
    final UploadTest owner;

    TransferWorker(UploadTest owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Closeable reader2 = null;
        HttpURLConnection conn = null;
        DataOutputStream writer = null;
        int size = 0;
        // Identity hash that labels this worker in its trace strings.
        int id = this.hashCode();
        try {
            // Blocks until every party of the barrier has arrived, so all workers and the optional
            // traffic monitor start together; a broken or interrupted barrier drops to the outer
            // catch and the worker ends without writing.
            owner.barrier.await();
            conn = owner.transfer.openConnection();
            try {
                // Counting OS traffic starts with a 1 MiB buffer; counting bytes handed to the
                // stream starts at 1 KiB and lets the loop below grow it.
                size = owner.usesOsTraffic() ? MEGABYTE : KILOBYTE;
                byte[] buffer = new byte[size];
                owner.random.nextBytes(buffer);

                new StringBuilder("    Buffer for [").append(id).append("] created: ");
                if (owner.transfer instanceof ResponseChannel) {
                    // Chunked streaming with the buffer size as chunk length lets the body be sent
                    // without a known Content-Length, so data goes out as it is written instead of
                    // being held until the end.
                    conn.setChunkedStreamingMode(size);
                }

                owner.onWriterStarted();
                writer = new DataOutputStream(conn.getOutputStream());
                try {
                    // A ByteSource transfer first sends its own payload, encoded with the platform
                    // default charset, before the random data.
                    if (owner.transfer instanceof ByteSource) {
                        ByteSource source = (ByteSource) owner.transfer;
                        String s = source.getPayload();
                        writer.write(s.getBytes());
                    }
                    while (!owner.finished) {
                        writer.write(buffer, 0, size);
                        new StringBuilder("    writing ").append(size).append(" bytes to [").append(id).append("]'s output stream");
                        // Counts the bytes once write returns; addBytes is synchronized because
                        // every worker adds to the same total.
                        owner.addBytes(size);

                        long t1 = SystemClock.elapsedRealtime();
                        boolean firstWrite = false;
                        // getAndSet lets only one worker in the whole test record time to first
                        // byte, measured from the owner's startTime; that worker also sets
                        // lastBufferTime, the base for every later buffer-time sample.
                        if (!owner.firstWriteSeen.getAndSet(true) && !owner.finished) {
                            long rel = t1 - owner.startTime;
                            owner.stats.uploadTimeToFirstByte = rel;
                            owner.lastBufferTime = t1;
                            firstWrite = true;
                        }

                        // Samples roughly once per 30 ms across workers, since lastSampleTime is
                        // shared, and never on the pass that recorded the first write. The
                        // recorded time runs from the first write to now and the size is the
                        // owner's running byte total; once at least 1 ms of buffer time exists and
                        // bytes are counted in the app, the owner checks whether the test may end.
                        if (!firstWrite && t1 - owner.lastSampleTime > 30L && !owner.finished) {
                            owner.lastSampleTime = SystemClock.elapsedRealtime();
                            owner.stats.recordBufferUploadTime(t1 - owner.lastBufferTime);
                            owner.stats.recordBufferUploadSize(owner.bufferBytes);
                            if (owner.stats.uploadBufferTime >= 1L && !owner.usesOsTraffic()) {
                                owner.finishIfComplete();
                            }
                        }

                        // Growth table keyed on the current upload speed: each step applies only
                        // while the buffer is still smaller than that step, and the top rule
                        // yields 1 MiB, so the size never shrinks. Example: with a 1 KiB buffer
                        // and speed 300, the first matching rule is over 250 with size below 128
                        // KiB, so the buffer becomes 131072 bytes.
                        if (!owner.usesOsTraffic()) {
                            long up = owner.stats.getUploadSpeed();
                            int size2;
                            if (up > 10000L) {
                                size2 = MEGABYTE;
                            } else if (up > 1000L && size < MEGABYTE / 2) {
                                size2 = MEGABYTE / 2;
                            } else if (up > 500L && size < MEGABYTE / 4) {
                                size2 = MEGABYTE / 4;
                            } else if (up > 250L && size < MEGABYTE / 8) {
                                size2 = MEGABYTE / 8;
                            } else if (up > 125L && size < MEGABYTE / 16) {
                                size2 = MEGABYTE / 16;
                            } else if (up > 50L && size < MEGABYTE / 32) {
                                size2 = MEGABYTE / 32;
                            } else if (up > 10L && size < MEGABYTE / 64) {
                                size2 = MEGABYTE / 64;
                            } else if (up > 1L && size < MEGABYTE / 128) {
                                size2 = MEGABYTE / 128;
                            } else {
                                size2 = size;
                            }
                            // A new buffer with fresh random bytes is made only when the size
                            // actually changes.
                            if (size != size2) {
                                size = size2;
                                buffer = new byte[size];
                                owner.random.nextBytes(buffer);
                            }
                        }

                        // isStopping lets the owner end the upload phase before finished is set;
                        // only this exit calls onWriterStopped, leaving because finished became
                        // true does not.
                        if (owner.isStopping(MeasurementTask.TransferMode.UPLOAD)) {
                            owner.onWriterStopped();
                            break;
                        }
                    }
                    // For a ResponseChannel, getResponseCode completes the request; the error
                    // stream is read for any status other than 200, and the body is gathered line
                    // by line until end of stream.
                    if (owner.transfer instanceof ResponseChannel) {
                        int responseCode = conn.getResponseCode();
                        InputStream inputStream;
                        if (responseCode != HttpURLConnection.HTTP_OK) {
                            inputStream = new BufferedInputStream(conn.getErrorStream());
                        } else {
                            inputStream = new BufferedInputStream(conn.getInputStream());
                        }
                        conn.getResponseMessage();
                        reader2 = new BufferedReader(new InputStreamReader(inputStream));
                        String line2;
                        StringBuilder sb = new StringBuilder();
                        while ((line2 = ((BufferedReader) reader2).readLine()) != null) {
                            sb.append(line2).append("\n");
                        }
                        new StringBuilder("    > response [").append(id).append("]:\n");
                    }
                } catch (Exception ignored) {
                }
            } catch (Exception ignored) {
            }
            // Normal exit: failures inside the writing block are caught above, so cleanup runs
            // here.
            if (conn != null) {
                conn.disconnect();
            }
            StreamCloser.closeQuietly(writer);
            StreamCloser.closeQuietly(reader2);
        } catch (Exception e) {
            if (conn != null) {
                conn.disconnect();
            }
            StreamCloser.closeQuietly(writer);
            StreamCloser.closeQuietly(reader2);
        } catch (Throwable t) {
            // Errors get the same cleanup and are then rethrown.
            if (conn != null) {
                conn.disconnect();
            }
            StreamCloser.closeQuietly(writer);
            StreamCloser.closeQuietly(reader2);
            throw t;
        }
    }
}
