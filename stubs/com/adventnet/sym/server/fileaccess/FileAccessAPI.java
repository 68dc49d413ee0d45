// Stand-in of the host server: file access on the server's disk.
package com.adventnet.sym.server.fileaccess;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileAccessAPI {

    /**
     * Writes the bytes to the file, replacing it, and creates its missing parent directories.
     */
    public void writeFile(String fileName, byte[] data) throws IOException {
        File file = new File(fileName);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create the directory " + parent);
        }
        Files.write(file.toPath(), data);
    }

    public boolean isFileExists(String fileName) {
        return new File(fileName).exists();
    }

    /**
     * Creates the directory with its missing parents.
     */
    public boolean createDirectory(String dirName) throws IOException {
        File dir = new File(dirName);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create the directory " + dirName);
        }
        return true;
    }
}
