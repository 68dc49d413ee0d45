/*
 * Logs a message with parameters and an exception in one record, which Logger's own log overloads
 * do not combine.
 */
package com.me.smp.common.util;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class SMPLogUtil {

    private static SMPLogUtil smpLogUtil = null;

    private SMPLogUtil() {
    }

    public static synchronized SMPLogUtil getInstance() {
        if (smpLogUtil == null) {
            smpLogUtil = new SMPLogUtil();
        }
        return smpLogUtil;
    }

    /** Logs a message with {0}-style parameters and the exception's stack trace. */
    public void addLog(Logger logger, Level level, String message, Object[] params, Throwable thrown) {
        // The record is built only when the level is on; setLoggerName gives handlers the logger's
        // name, which a bare LogRecord lacks.
        if (!logger.isLoggable(level)) {
            return;
        }
        LogRecord record = new LogRecord(level, message);
        record.setLoggerName(logger.getName());
        record.setParameters(params);
        record.setThrown(thrown);
        logger.log(record);
    }
}
