// Stand-in of the host server: checks on names that end up in file names.
package com.me.devicemanagement.framework.webclient.common;

public class FileUploadUtil {

    private FileUploadUtil() {
    }

    /**
     * True when the name could leave its directory or is not a valid file name: "..", a path
     * separator, a drive colon, a control character or one of * ? " < > |.
     */
    public static boolean hasVulnerabilityInFileName(String fileName) {
        if (fileName == null) {
            return false;
        }
        if (fileName.contains("..")) {
            return true;
        }
        for (int i = 0; i < fileName.length(); i++) {
            char ch = fileName.charAt(i);
            if (ch < 0x20 || ch == 0x7f || "/\\:*?\"<>|".indexOf(ch) >= 0) {
                return true;
            }
        }
        return false;
    }
}
