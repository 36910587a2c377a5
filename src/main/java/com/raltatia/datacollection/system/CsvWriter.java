/*
 * Exports a database Cursor as a quoted CSV file in an app-named folder on external storage. The
 * constructor chooses the folder and a timestamped file name and opens a buffered stream wrapped
 * in RowWriter. If storage is not writable or a step fails, writer stays null and writeCursor
 * writes nothing. writeCursor writes a header row of column names and then every row, and finally
 * flushes and closes the stream.
 */
package com.raltatia.datacollection.system;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;

import com.raltatia.datacollection.measurements.device.LocationRecord;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public final class CsvWriter {
    public RowWriter writer;
    private final Context context;
    private final String prefix;
    private File file;

    public CsvWriter(Context context, String prefix) {
        this.context = context;
        this.prefix = prefix;
        if (Environment.getExternalStorageDirectory().canWrite()) {
            File exportDir = new File(Environment.getExternalStorageDirectory() + "/" + this.context.getResources().getString(com.raltatia.datacollection.R.string.app_directory_name) + "/");
            // If the folder is missing and cannot be created, the constructor returns with both
            // file and writer left unset.
            if (!exportDir.exists() && !exportDir.mkdir())
                return;

            String fileName = this.prefix
                    + "_" + DateFormat.getDateTimeInstance().format(new Date()) + ".csv";
            // Spaces in the locale's date-time text become underscores and colons are removed, so
            // the text can be used in a file name; other characters, such as commas, are kept.
            fileName = fileName.replaceAll(" ", "_")
                    .replaceAll(":", "");

            this.file = new File(exportDir, fileName);
            try {
                // A createNewFile failure is ignored, because FileOutputStream below creates or
                // truncates the file itself. If that also fails, writer stays null.
                this.file.createNewFile();
            } catch (IOException ignored) {
            }
            try {
                FileOutputStream fos = new FileOutputStream(this.file);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                this.writer = new RowWriter(bos);
            } catch (FileNotFoundException ignored) {
            }
        }
    }

    /**
     * Header and data rows use the same column count. The cursor is rewound to its first row
     * before the data is written, and the stream is closed at the end, so call this once per
     * instance.
     */
    public final void writeCursor(Cursor cursor)
            throws IOException {
        int columns = cursor.getColumnCount();
        if (this.writer == null)
            return;
        for (int i = 0; i < columns; i++) {
            boolean isLastColumn = i == columns - 1;
            this.writer.writeField(cursor.getColumnName(i), isLastColumn);
        }
        this.writer.newLine();

        cursor.moveToFirst();
        int rowCount = cursor.getCount();
        // Loops by position until it reaches getCount, so an empty cursor produces only the header
        // row.
        while (cursor.getPosition() < rowCount) {
            for (int i = 0; i < columns; i++) {
                String value;
                // Latitude and longitude columns are read as doubles to keep their full precision.
                // Other columns of type 2 (FIELD_TYPE_FLOAT, which getType offers from API 11) are
                // read as floats, and everything else as its string form.
                if (cursor.getColumnName(i).equals(
                        LocationRecord.LocationField.LATITUDE.name())
                        || cursor.getColumnName(i).equals(
                        LocationRecord.LocationField.LONGITUDE.name())) {
                    value = "" + cursor.getDouble(i);
                } else if (Build.VERSION.SDK_INT > 10 && cursor.getType(i) == 2) {
                    value = "" + cursor.getFloat(i);
                } else {
                    value = cursor.getString(i);
                }
                boolean isLastColumn = i == columns - 1;
                this.writer.writeField(value, isLastColumn);
            }
            this.writer.newLine();
            cursor.moveToNext();
        }
        this.writer.flush();
        this.writer.out.close();
    }

    final class RowWriter {
        private final BufferedOutputStream out;

        public RowWriter(BufferedOutputStream out) {
            this.out = out;
        }

        public final void newLine()
                throws IOException {
            this.out.write("\n".getBytes());
        }

        public final void flush()
                throws IOException {
            this.out.flush();
        }

        /**
         * Wraps the text in double quotes, doubles any quote inside it and adds a comma unless it
         * is the last field. For example, say "hi" becomes "say ""hi""",. A null text is written
         * as "null" in quotes. Bytes use the platform default charset, and write errors are
         * swallowed here, unlike in newLine and flush.
         */
        public final void writeField(String text, boolean isLast) {
            try {
                this.out.write(("\"" + (text == null ? null : text.replace("\"", "\"\"")) + "\"" + (isLast ? "" : ",")).getBytes());
            } catch (Exception ignored) {
            }
        }
    }
}
