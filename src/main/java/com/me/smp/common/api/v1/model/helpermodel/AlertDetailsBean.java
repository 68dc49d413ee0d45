/*
 * One column-name map is turned into typed fields, which are then exposed through getters only.
 * fillDataFromMap is the only writer, so every field stays null until it runs.
 */
package com.me.smp.common.api.v1.model.helpermodel;

import java.util.Map;

/**
 * One row of SMPAlerts, filled from the column-name map AlertAPIUtil returns.
 */
public class AlertDetailsBean {
    private Long alertId;
    private Long moduleId;
    private String title;
    private String message;
    private Integer severity;
    private Long createdTime;

    /**
     * A missing key gives null. Numeric columns are cast to Number, so any numeric type works
     * (Integer, Long, BigDecimal), but a non-numeric value throws ClassCastException.
     */
    public void fillDataFromMap(Map<String, Object> map) {
        alertId = toLong(map.get("ALERT_ID"));
        moduleId = toLong(map.get("MODULE_ID"));
        // Text columns go through toString, so a non-String value is kept as its string form.
        title = map.get("TITLE") == null ? null : map.get("TITLE").toString();
        message = map.get("MESSAGE") == null ? null : map.get("MESSAGE").toString();
        severity = map.get("SEVERITY") == null ? null : ((Number) map.get("SEVERITY")).intValue();
        createdTime = toLong(map.get("CREATED_TIME"));
    }

    private static Long toLong(Object value) {
        // For example, an Integer 7 becomes 7L, while null stays null rather than becoming 0.
        return value == null ? null : ((Number) value).longValue();
    }

    public Long getAlertId() {
        return alertId;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public Integer getSeverity() {
        return severity;
    }

    public Long getCreatedTime() {
        return createdTime;
    }
}
