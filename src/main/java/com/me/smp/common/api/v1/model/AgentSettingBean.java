/*
 * Every field is boxed, so each one can stay null when it was never set.
 */
package com.me.smp.common.api.v1.model;

/**
 * Agent refresh settings: returned by GET smp/agentsettings and read from the body of PUT.
 */
public class AgentSettingBean {
    /**
     * Seconds, minutes or any other unit is not fixed here, and no range is checked on this value.
     */
    private Integer refreshInterval;
    private Boolean autoCalculate;
    private Long customerId;

    public Integer getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(Integer refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public Boolean getAutoCalculate() {
        return autoCalculate;
    }

    public void setAutoCalculate(Boolean autoCalculate) {
        this.autoCalculate = autoCalculate;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }
}
