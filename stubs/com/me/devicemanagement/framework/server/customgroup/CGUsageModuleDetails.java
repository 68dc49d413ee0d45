// Stand-in of the host server: how many deployments of a module use a custom group, shown before the group is deleted.
package com.me.devicemanagement.framework.server.customgroup;

import java.util.ArrayList;
import java.util.List;

public class CGUsageModuleDetails {

    private String viewName;
    private String displayName;
    private String uniqueName;
    private Integer count = 0;
    private Boolean isSingleView = Boolean.FALSE;
    private Boolean isSignleModule = Boolean.FALSE;
    private List<CGUsageModuleDetails> subModules = new ArrayList<>();

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Boolean getIsSingleView() {
        return isSingleView;
    }

    public void setIsSignleModule(Boolean isSignleModule) {
        this.isSignleModule = isSignleModule;
    }

    public List<CGUsageModuleDetails> getSubModules() {
        return subModules;
    }

    public void setSubModules(List<CGUsageModuleDetails> subModules) {
        this.subModules = subModules;
    }
}
