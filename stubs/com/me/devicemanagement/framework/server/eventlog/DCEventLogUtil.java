// Stand-in of the host server: the server's action log (EventLog).
package com.me.devicemanagement.framework.server.eventlog;

import com.adventnet.db.api.RelationalAPI;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCEventLogUtil {

    private static Logger logger = Logger.getLogger("EventLogger");
    private static DCEventLogUtil dcEventLogUtil = null;

    private DCEventLogUtil() {
    }

    public static synchronized DCEventLogUtil getInstance() {
        if (dcEventLogUtil == null) {
            dcEventLogUtil = new DCEventLogUtil();
        }
        return dcEventLogUtil;
    }

    /**
     * Records the event with its code, login name, message key, message arguments, customer and
     * time. The resource map (which resources the event is about) and the flag (whether the
     * arguments are message keys themselves) only go to the log.
     */
    public void addEvent(int eventCode, String loginName, Map resourceMap, String messageKey, Object messageArgs, boolean isArgsI18NKeys, Long customerId) throws Exception {
        RelationalAPI.getInstance().executeUpdate("INSERT INTO EventLog (EVENT_CODE, LOGIN_NAME, MESSAGE_KEY, MESSAGE_ARGS, CUSTOMER_ID, EVENT_TIME) VALUES (?, ?, ?, ?, ?, ?)",
                eventCode, loginName, messageKey, messageArgs == null ? null : messageArgs.toString(), customerId, System.currentTimeMillis());
        logger.log(Level.INFO, "Event {0} by {1}: {2} {3} (resources: {4}, argument keys: {5})", new Object[] { eventCode, loginName, messageKey, messageArgs, resourceMap, isArgsI18NKeys });
    }
}
