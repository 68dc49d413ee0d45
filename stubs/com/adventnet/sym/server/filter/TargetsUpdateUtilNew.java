// Stand-in of the host server: the target computers of a collection (CollnToResources).
package com.adventnet.sym.server.filter;

import com.adventnet.db.api.RelationalAPI;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TargetsUpdateUtilNew {

    private static Logger logger = Logger.getLogger("TargetsUpdateLogger");

    private TargetsUpdateUtilNew() {
    }

    /**
     * Removes every target of the collection and returns how many were removed. isFromTask only
     * tells the log whether a scheduled task asked.
     */
    public static int deleteTargetsForCollection(Long collectionId, boolean isFromTask) throws Exception {
        int deleted = RelationalAPI.getInstance().executeUpdate("DELETE FROM CollnToResources WHERE COLLECTION_ID = ?", collectionId);
        logger.log(Level.INFO, "Removed {0} targets of collection {1} (from task: {2})", new Object[] { deleted, collectionId, isFromTask });
        return deleted;
    }
}
