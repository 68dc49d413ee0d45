/*
 * An immutable holder for one computer's id, name and domain, built by
 * SMPResourceService.getCGResource from a query row.
 */
package com.me.smp.common.api.v1.model.helpermodel;

public class ResourceNameBean {
    private Long resourceId;
    private String resourceName;
    private String domainName;

    /**
     * Any argument may be null, and none is checked.
     */
    public ResourceNameBean(Long resourceId, String resourceName, String domainName) {
        this.resourceId = resourceId;
        this.resourceName = resourceName;
        this.domainName = domainName;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getDomainName() {
        return domainName;
    }
}
