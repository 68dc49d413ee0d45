package com.me.smp.common.util;

import com.me.devicemanagement.framework.server.queue.DCQueueData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SMPUtil {

    private static Logger logger = Logger.getLogger("SMPAgentStatus");
    private static SMPUtil smpUtil = null;
    private static final String[] DECIMAL_UNITS = {"Bytes", "KB", "MB", "GB", "TB", "PB"};

    public SMPUtil() {
    }

    public static synchronized SMPUtil getInstance() {
        if (smpUtil == null) {
            smpUtil = new SMPUtil();
        }
        return smpUtil;
    }

    /**
     * The payload must be a JSON object, and a resource id it carries under jsonKey must be the
     * one the agent posted; a payload without that key names its computer otherwise.
     */
    public boolean validateQueueResourceID(DCQueueData qData, String jsonKey) {
        try {
            if (qData == null || qData.queueData == null) {
                logger.log(Level.WARNING, "Queue data is empty");
                return false;
            }
            JSONObject payload = new JSONObject(qData.queueData.toString());
            if (!payload.has(jsonKey) || payload.isNull(jsonKey) || payload.get(jsonKey).toString().trim().isEmpty()) {
                return true;
            }
            Long queueResourceId = qData.resourceId;
            String payloadResourceId = payload.get(jsonKey).toString().trim();
            if (queueResourceId != null && payloadResourceId.equals(queueResourceId.toString())) {
                return true;
            }
            logger.log(Level.WARNING, "Resource id {0} of the payload differs from the posted resource id {1}", new Object[]{payloadResourceId, queueResourceId});
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Queue data is not a valid JSON object: {0}", ex.getMessage());
        }
        return false;
    }

    /** The value under key (else under its lower-case form) as text; null when absent. */
    public String getAgentData(JSONObject agentData, String key) {
        for (String name : new String[]{key, key.toLowerCase()}) {
            if (agentData.has(name) && !agentData.isNull(name)) {
                return agentData.get(name).toString();
            }
        }
        return null;
    }

    /** Decimal (1000-based) units, two decimals at most: 1500 -> "1.5 KB", 1 -> "1 Byte". */
    public String convertByteToHigherDecimalUnits(double bytes) {
        int unit = 0;
        while (bytes >= 1000 && unit < DECIMAL_UNITS.length - 1) {
            bytes = bytes / 1000;
            unit++;
        }
        if (unit == 0 && bytes == 1) {
            return "1 Byte";
        }
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(bytes) + " " + DECIMAL_UNITS[unit];
    }
}
