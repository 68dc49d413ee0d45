/*
 * A list of alert details is wrapped so that its JSON key differs from the Java field name.
 */
package com.me.smp.common.api.v1.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.me.smp.common.api.v1.model.helpermodel.AlertDetailsBean;

import java.util.List;

public class AlertWrapperBean {
    /**
     * Jackson reads and writes this field under the key "alerts" rather than its Java name.
     */
    @JsonProperty("alerts")
    private List<AlertDetailsBean> alertDetailsBeans;

    public List<AlertDetailsBean> getAlertDetailsBeans() {
        return alertDetailsBeans;
    }

    public void setAlertDetailsBeans(List<AlertDetailsBean> alertDetailsBeans) {
        this.alertDetailsBeans = alertDetailsBeans;
    }
}
