/*
 * The setter stores the given map itself rather than a copy.
 */
package com.me.smp.common.api.v1.model;

import java.util.Map;

public class DomainNameWrapperBean {
    private Map<String, String> domains;

    public Map<String, String> getDomains() {
        return domains;
    }

    public void setDomains(Map<String, String> domains) {
        this.domains = domains;
    }
}
