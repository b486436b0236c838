/*
 * Appends one UTF-8 line to a file, making the folder on demand. Any Exception is printed and
 * swallowed, so callers get no error back.
 */
package com.dranoto.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public final class FileUtil {
    // Appends line and a line break to dir/fileName, creating both when missing
    public static void appendToFile(String dir, String fileName, String line) {
        try {
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The true flag opens in append mode, so earlier lines are kept.
            Writer writer = new OutputStreamWriter(new FileOutputStream(new File(folder, fileName), true), "UTF-8");
            writer.write(line + "\n");
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
