// Stand-in of the host server: localized messages by key (the host's bundle, then the add-on's).
package com.adventnet.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class I18N {

    /**
     * Searched in this order: the host's keys (stubs/), then the add-on's keys (src/main/resources).
     */
    private static final String[] BUNDLES = { "ApplicationResources", "SMPResources" };

    private I18N() {
    }

    /**
     * The message of the key; the key itself when no bundle has it.
     */
    public static String getMsg(String key) {
        String message = key;
        for (String bundleName : BUNDLES) {
            try {
                ResourceBundle bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault());
                if (bundle.containsKey(key)) {
                    message = bundle.getString(key);
                    break;
                }
            } catch (MissingResourceException ex) {
                // this bundle is not on the classpath
            }
        }
        return message;
    }
}
