// Stand-in of the host server: the older name of the server utilities, adding the installation directory and JSON parsing.
package com.adventnet.sym.server.util;

import org.json.JSONObject;

public class SyMUtil extends com.me.devicemanagement.framework.server.util.SyMUtil {

    protected SyMUtil() {
    }

    /**
     * The server's home: the system property server.home, else the working directory.
     */
    public static String getInstallationDir() {
        return System.getProperty("server.home", ".");
    }

    /**
     * Parses the text as a JSON object; text that is not one throws org.json.JSONException.
     */
    public static JSONObject convertStringToJSONObject(String data) {
        return new JSONObject(data);
    }
}
