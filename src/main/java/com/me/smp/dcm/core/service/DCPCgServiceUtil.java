/*
 * Implements SMPCGDeployments for the DeviceControl add-on as a lazily created singleton. The
 * lookup itself is done by SMPPolicyDataProvider with the policy type "DeviceControl", so this
 * class only fixes that type.
 */
package com.me.smp.dcm.core.service;

import com.me.devicemanagement.framework.server.customgroup.CGUsageModuleDetails;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.service.SMPCGDeployments;

/**
 * Reports the live DeviceControl policies that target a custom group.
 */
public class DCPCgServiceUtil implements SMPCGDeployments {

    private static DCPCgServiceUtil instance = null;

    private DCPCgServiceUtil() {
    }

    public static synchronized DCPCgServiceUtil getInstance() {
        if (instance == null) {
            instance = new DCPCgServiceUtil();
        }
        return instance;
    }

    /**
     * Returns whatever SMPPolicyDataProvider gives for this type, null included; customGroupID is
     * passed on unchecked.
     */
    @Override
    public CGUsageModuleDetails getCGUsageInModuleDetails(Long customGroupID) {
        return SMPPolicyDataProvider.getInstance().getCGUsageForPolicyType(customGroupID, "DeviceControl");
    }
}
