// Stand-in of the host server: the names of the add-ons that are on (AddOn.ENABLED).
package com.me.dc.server.addons.utils;

import com.adventnet.db.api.RelationalAPI;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AddOnsCacheUtil {

    private static Logger logger = Logger.getLogger("AddOnsCacheUtil");

    private AddOnsCacheUtil() {
    }

    /**
     * The enabled add-on names in add-on id order, read afresh so that a disabled add-on drops
     * out at once; empty on a database error.
     */
    public static Set<String> getAddOnsParamCache() {
        Set<String> addOns = new LinkedHashSet<>();
        try {
            for (Object[] row : RelationalAPI.getInstance().executeQuery("SELECT ADD_ON_NAME FROM AddOn WHERE ENABLED = TRUE ORDER BY ADD_ON_ID")) {
                addOns.add((String) row[0]);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Cannot read the add-ons", ex);
        }
        return addOns;
    }
}
