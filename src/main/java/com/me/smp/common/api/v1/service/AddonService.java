/*
 * The add-on row is looked up by name through the host persistence layer, its ENABLED flag is set
 * to false, and the change is written back. Each outcome, including failure, is reported as a
 * message string instead of a thrown exception.
 */
package com.me.smp.common.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Turns an add-on off in the host's add-on table (AddOn.ENABLED).
 */
public class AddonService {

    private static Logger logger = Logger.getLogger("SecurityAddonLogger");

    /** Disables the add-on of this name (ignoring case) and returns what was done. */
    public String disableAddon(String addonName) {
        // Asterisks are stripped first, so a name made only of '*' and spaces counts as missing.
        // This also keeps the LIKE match below from turning into a wildcard search.
        if (addonName == null || addonName.replace("*", "").trim().isEmpty()) {
            return "Add-on name is not provided";
        }
        addonName = addonName.replace("*", "").trim();
        try {
            DataObject dataObject = SyMUtil.getPersistence().get("AddOn", new Criteria(Column.getColumn("AddOn", "ADD_ON_NAME"), addonName, QueryConstants.LIKE));
            Row row = dataObject.isEmpty() ? null : dataObject.getRow("AddOn");
            if (row == null) {
                return "No add-on named " + addonName;
            }
            // Only an explicit FALSE counts as disabled; a null ENABLED value goes on and is set
            // to false.
            if (Boolean.FALSE.equals(row.get("ENABLED"))) {
                return row.get("ADD_ON_NAME") + " add-on is already disabled";
            }
            // updateRow records the change in the DataObject, and the persistence update then
            // writes it to the table.
            row.set("ENABLED", Boolean.FALSE);
            dataObject.updateRow(row);
            SyMUtil.getPersistence().update(dataObject);
            logger.log(Level.INFO, "Add-on {0} disabled", row.get("ADD_ON_NAME"));
            return row.get("ADD_ON_NAME") + " add-on has been disabled";
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while disabling the add-on " + addonName, ex);
            return "Failed to disable the add-on " + addonName + ": " + ex.getMessage();
        }
    }
}
