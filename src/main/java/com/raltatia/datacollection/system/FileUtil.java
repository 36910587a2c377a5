/*
 * Reads a whole file or stream as UTF-8 text.
 */
package com.raltatia.datacollection.system;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public final class FileUtil {
    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Returns the file's text, or an empty string if opening or reading throws IOException. The
     * stream is passed to StreamCloser.close in every case, including when opening failed and fis
     * is still null.
     */
    public static String readFile(File file) {
        StringBuilder sb = new StringBuilder();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            String content = readStream(fis);
            sb.append(content);
        } catch (IOException e) {
            sb.setLength(0);
        } finally {
            StreamCloser.close(fis);
        }
        return sb.toString();
    }

    /**
     * Line terminators are dropped, because readLine strips them and the lines are joined
     * directly; for example, "a\nb" reads as "ab". The stream is not closed here, so the caller
     * must close it.
     */
    public static String readStream(InputStream stream)
            throws IOException {
        StringBuilder sb = new StringBuilder();
        String line;

        InputStreamReader readerS = new InputStreamReader(stream, UTF8);
        BufferedReader reader = new BufferedReader(readerS);
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }

}
