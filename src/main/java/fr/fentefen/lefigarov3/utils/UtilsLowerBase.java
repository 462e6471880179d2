/*
 * Holds low-level static helpers with no shared state. They turn the current cursor row into a
 * column-to-value table and delete a directory's files, either all of them or by age. They also
 * write a bitmap to disk as PNG and read a "1" flag string as a boolean.
 */
package fr.fentefen.lefigarov3.utils;

import android.database.Cursor;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

public class UtilsLowerBase {
    /**
     * Reads the row the cursor currently points at, so the cursor must already be on a row.
     * Columns whose value is null are left out, since Hashtable rejects null values.
     */
    public static Hashtable<String, String> getHashtable(final Cursor temporaryCursor) {
        Hashtable<String, String> hashtable = new Hashtable<String, String>();
        for (String columnName : temporaryCursor.getColumnNames()) {
            String columnValue = temporaryCursor.getString(temporaryCursor.getColumnIndex(columnName));
            if (columnValue != null) {
                hashtable.put(columnName, columnValue);
            }
        }
        return hashtable;
    }

    public static void removeDirectory(final File directory) {
        // Deletes only direct children. File.delete does not remove a non-empty subdirectory, and
        // in that case the directory itself also stays.
        if (directory != null && directory.isDirectory() == true && directory.listFiles() != null) {
            for (File child : directory.listFiles()) {
                child.delete();
            }
            directory.delete();
        }
    }

    public static void removeFiles(final File directory, final int daysToRemove) {
        // A negative day count does nothing.
        if (directory != null && directory.isDirectory() == true && directory.listFiles() != null && daysToRemove >= 0) {
            for (File child : directory.listFiles()) {
                // A file goes when it is older than the cutoff: with daysToRemove 7, anything last
                // modified more than 604,800,000 ms ago is deleted, and with 0, any file modified
                // before now. Subdirectories are tested the same way.
                if ((child.lastModified() < System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysToRemove))) {
                    child.delete();
                }
            }
        }
    }

    public static void saveBitmapToFile(final Bitmap bitmap, final File fileToSave) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The bitmap is fully encoded in memory first and then written in one call. Write errors
        // are printed and swallowed, and the stream is closed in finally either way.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
        byte[] bitmapdata = bos.toByteArray();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileToSave);
            fos.write(bitmapdata);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean getBooleanFromString(final String paramString) {
        boolean boolReturn;
        // Only the exact string "1" gives true; "true", "0", "01" and null all give false.
        if (paramString != null && paramString.equals(String.valueOf(1))) {
            boolReturn = true;
        } else {
            boolReturn = false;
        }
        return boolReturn;
    }
}
