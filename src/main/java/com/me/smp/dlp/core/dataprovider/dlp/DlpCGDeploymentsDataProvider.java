/*
 * Implements SMPCGDeployments for the EndpointDLP add-on as a lazily created singleton. The query
 * is done by SMPPolicyDataProvider under the policy type "EndpointDLP", so the class only chooses
 * which policies count.
 */
package com.me.smp.dlp.core.dataprovider.dlp;

import com.me.devicemanagement.framework.server.customgroup.CGUsageModuleDetails;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.service.SMPCGDeployments;

/**
 * Reports the live EndpointDLP policies that target a custom group.
 */
public class DlpCGDeploymentsDataProvider implements SMPCGDeployments {

    private static DlpCGDeploymentsDataProvider instance = null;

    private DlpCGDeploymentsDataProvider() {
    }

    public static synchronized DlpCGDeploymentsDataProvider getInstance() {
        if (instance == null) {
            instance = new DlpCGDeploymentsDataProvider();
        }
        return instance;
    }

    /**
     * Returns the provider's result as it is, null included; customGroupID is passed on without a
     * check.
     */
    @Override
    public CGUsageModuleDetails getCGUsageInModuleDetails(Long customGroupID) {
        return SMPPolicyDataProvider.getInstance().getCGUsageForPolicyType(customGroupID, "EndpointDLP");
    }
}
