// Stand-in of the host server: what a module implements to tell where a custom group is in use.
package com.me.devicemanagement.framework.server.customgroup;

public interface CGDeployments {

    CGUsageModuleDetails getCGUsageInModuleDetails(Long customGroupID);
}
