/*
 * A lazily created singleton answers custom-group usage queries for one fixed policy type. It does
 * so by handing the group id and that type string to the shared policy data provider, which runs
 * the count.
 */
package com.me.smp.applicationcontrol.core.service;

import com.me.devicemanagement.framework.server.customgroup.CGUsageModuleDetails;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.service.SMPCGDeployments;

/**
 * Reports the live ApplicationControl policies that target a custom group.
 */
public class ACPCGDeploymentService implements SMPCGDeployments {

    private static ACPCGDeploymentService instance = null;

    private ACPCGDeploymentService() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance; every later call
     * returns the cached one.
     */
    public static synchronized ACPCGDeploymentService getInstance() {
        if (instance == null) {
            instance = new ACPCGDeploymentService();
        }
        return instance;
    }

    @Override
    public CGUsageModuleDetails getCGUsageInModuleDetails(Long customGroupID) {
        // Yields null when no live policy targets the group or the count fails, so callers must
        // read null as the group being unused here.
        return SMPPolicyDataProvider.getInstance().getCGUsageForPolicyType(customGroupID, "ApplicationControl");
    }
}
