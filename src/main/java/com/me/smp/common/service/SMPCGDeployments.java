package com.me.smp.common.service;

import com.me.devicemanagement.framework.server.customgroup.CGUsageModuleDetails;

/**
 * One security add-on's use of a custom group; null when the add-on does not use the group.
 */
public interface SMPCGDeployments {
    CGUsageModuleDetails getCGUsageInModuleDetails(Long customGroupID);
}
