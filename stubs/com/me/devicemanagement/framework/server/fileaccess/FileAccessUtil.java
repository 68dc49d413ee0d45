// Stand-in of the host server: properties files on the server's disk.
package com.me.devicemanagement.framework.server.fileaccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class FileAccessUtil {

    private FileAccessUtil() {
    }

    /**
     * Writes the properties to the file, creating its missing parent directories. With merge TRUE
     * the properties already in the file are kept unless given again; otherwise the file is
     * replaced.
     */
    public static void storeProperties(Properties props, String fileName, Boolean merge) throws IOException {
        File file = new File(fileName);
        Properties toStore = new Properties();
        if (Boolean.TRUE.equals(merge) && file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                toStore.load(in);
            }
        }
        toStore.putAll(props);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create the directory " + parent);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            toStore.store(out, null);
        }
    }
}
