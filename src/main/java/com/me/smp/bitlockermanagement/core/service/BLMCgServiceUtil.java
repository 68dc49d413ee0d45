/*
 * The SMPCGDeployments contract is served for one policy type by a lazy singleton that forwards
 * the custom group id, with a fixed type string, to the shared policy data provider.
 */
package com.me.smp.bitlockermanagement.core.service;

import com.me.devicemanagement.framework.server.customgroup.CGUsageModuleDetails;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.service.SMPCGDeployments;

/**
 * Reports the live BitLocker policies that target a custom group.
 */
public class BLMCgServiceUtil implements SMPCGDeployments {

    private static BLMCgServiceUtil instance = null;

    private BLMCgServiceUtil() {
    }

    /**
     * Synchronized so that two threads racing on the first call cannot each build their own
     * instance.
     */
    public static synchronized BLMCgServiceUtil getInstance() {
        if (instance == null) {
            instance = new BLMCgServiceUtil();
        }
        return instance;
    }

    @Override
    public CGUsageModuleDetails getCGUsageInModuleDetails(Long customGroupID) {
        // A null result means no live policy of this type targets the group, or the count failed.
        return SMPPolicyDataProvider.getInstance().getCGUsageForPolicyType(customGroupID, "BitLocker");
    }
}
