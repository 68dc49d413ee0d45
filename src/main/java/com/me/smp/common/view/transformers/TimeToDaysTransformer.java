/*
 * Formats a time column as a remaining duration or a plain length of time. For the duration-type
 * column, a type of 1 or 2 is first turned into the milliseconds left until the access ends, using
 * associated row values and the current clock. Every other value, and every other column, is
 * treated as a millisecond count. That count is then split into days, hours, minutes and seconds.
 * Anything null, -1, expired or unparsable shows "--".
 */
package com.me.smp.common.view.transformers;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Logger;

public class TimeToDaysTransformer extends NewViewRolecheckerTransformer {
    static String sourceClass = TimeToDaysTransformer.class.getName();
    static Logger logger = Logger.getLogger("WebClientLogger");

    @Override
    public void renderCell(TransformerContext tableContext) {

        String sourceMethod = "renderCell";
        ViewContext viewCtx = tableContext.getViewContext();
        String viewName = viewCtx.getUniqueId();
        String displayColumn = tableContext.getDisplayName();
        String columnAlias = tableContext.getPropertyName();

        SyMLogger.info(logger, sourceClass, sourceMethod, "Entered into StatusTransformer.renderCell() for the viewName: " + viewName + "and displayColumn: " + displayColumn);

        try {
            super.renderCell(tableContext);
            // A null value becomes the "-1" sentinel, which the formatting step below shows as
            // "--".
            String time = tableContext.getPropertyValue() != null ? tableContext.getPropertyValue().toString() : "-1";
            HashMap columnProperties = tableContext.getRenderedAttributes();

            if (columnAlias.equalsIgnoreCase("DURATION_TYPE") || columnAlias.equalsIgnoreCase("TemporaryAccess.DURATION_TYPE")) {
                // The clock is read once, so both duration types compare against the same instant.
                Long currentTime = System.currentTimeMillis();
                if (Integer.parseInt(time) == 1) {
                    // Type 1 ends at the applied time plus DURATION minutes; for example, 30
                    // minutes adds 1,800,000 ms. A missing applied time becomes -1, which leaves
                    // the end far in the past.
                    Long appliedTime = tableContext.getAssociatedPropertyValue("TempAccessStatus.APPLIED_TIME") == null ? -1L : (Long) tableContext.getAssociatedPropertyValue("TempAccessStatus.APPLIED_TIME");
                    Long durationInMinutes = tableContext.getAssociatedPropertyValue("TemporaryAccess.DURATION") == null ? 0L : (Long) tableContext.getAssociatedPropertyValue("TemporaryAccess.DURATION");
                    Long durationInMilliseconds = durationInMinutes * 60 * 1000;

                    if ((appliedTime + durationInMilliseconds) < currentTime) { // To prevent custom duration time from showing negative value
                        time = null;
                    } else {
                        time = String.valueOf((appliedTime + durationInMilliseconds - currentTime));
                    }
                } else if (Integer.parseInt(time) == 2) {
                    // Type 2 ends at the absolute DURATION_TO time. A missing value becomes 0,
                    // which is before the current time, so the cell shows "--".
                    Long durationTo = tableContext.getAssociatedPropertyValue("TemporaryAccess.DURATION_TO") == null ? 0L : (Long) tableContext.getAssociatedPropertyValue("TemporaryAccess.DURATION_TO");
                    
                    if(durationTo < currentTime) {// To prevent custom duration time from showing negative value
                        time=null;
                    } else {
                        time = String.valueOf((durationTo - currentTime));
                    }
                }
            }
            if (time != null && !time.equalsIgnoreCase("-1")) {
                // Worked example: 90061000 ms is 90061 s, which gives 25 hours, so days 1 and
                // hours 1. The remainder is 61 s, so 1 minute and 1 second.
                Long value = Long.parseLong(time);
                value = value / 1000;                               //ms to secs
                int hours = (int) (value / 3600);            //divide by secs and min to get hrs
                int days = hours / 24;
                hours = hours % 24;
                int remainder = (int) (value % 3600);
                int minutes = remainder / 60;
                int seconds = remainder % 60;
                String colValueStr = "";
                // With at least one day the seconds are dropped. Under a day, for example 3661000
                // ms, the text is "01 hrs, 01 mins, 01 secs".
                if(days>0) {
                    colValueStr = (String.format("%02d", days) + " days, " +
                            (String.format("%02d", hours)) + " hrs, " +
                            String.format("%02d", minutes)+ "mins");
                }
                else {
                    colValueStr = (String.format("%02d", hours)+ " hrs, " +
                            String.format("%02d", minutes)+" mins, "+
                            String.format("%02d", seconds)+" secs");
                }
                columnProperties.put("VALUE", colValueStr);
            } else {
                columnProperties.put("VALUE", "--");
            }

        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while rendering cell value for device control policy view: " + viewName, ex);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            // A non-numeric value, or an associated value that is not a Long, makes the parse or
            // the cast throw, and the cell shows "--".
            columnProperties.put("VALUE", "--");
        }
    }
}
