/*
 * Extracts every entry of the zip archive dir + zipName under the directory dir, creating folders
 * as needed and copying each file entry through one shared 8192-byte buffer. The archive stream is
 * opened and closed by the try-with-resources. Any IOException, whether on opening the archive,
 * reading an entry or writing a file, is logged and turns the result into false.
 */
package org.alvinia.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {

    private static final String DEBUG_TAG = "Decompress";

    /**
     * Unpacks dir + zipName into dir (which ends with a separator), keeping the entries' names.
     *
     * @return false when the zip could not be read
     */
    public static boolean unzip(String dir, String zipName) {
        File root = new File(dir);
        // A missing or unreadable archive fails here with an IOException, so no entry is touched
        // and the method returns false.
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(new File(root, zipName)))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                // The entry's path, including any folders in it, is resolved against the same root
                // the archive came from.
                File out = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file entry may come before any entry for its folder, so the folders above it
                // are made before the file is opened.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // The zip stream reads only the current entry's bytes and signals its end with
                    // -1, so this loop stops at each entry's end.
                    while ((n = zin.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Logger.e(DEBUG_TAG, "unzip " + zipName + ": " + e);
            return false;
        }
    }
}
