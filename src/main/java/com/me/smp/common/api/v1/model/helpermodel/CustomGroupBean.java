/*
 * An immutable holder for one custom group's id, name, category and type, built by
 * SMPResourceService from a query row.
 */
package com.me.smp.common.api.v1.model.helpermodel;

public class CustomGroupBean {
    private Long groupId;
    private String groupName;
    private Integer groupCategory;
    private Integer groupType;

    /**
     * Category and type may be null when the row lacks them; none of the arguments is checked.
     */
    public CustomGroupBean(Long groupId, String groupName, Integer groupCategory, Integer groupType) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupCategory = groupCategory;
        this.groupType = groupType;
    }

    public Long getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public Integer getGroupCategory() {
        return groupCategory;
    }

    public Integer getGroupType() {
        return groupType;
    }
}
