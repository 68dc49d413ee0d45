/*
 * Maps each add-on to a display name and to the singleton that supplies its custom-group
 * deployment data, so callers can reach every add-on through the shared SMPCGDeployments type.
 * Each getInstance() runs once, when the enum constants are created during class initialization.
 */
package com.me.smp.common.constants;

import com.me.smp.applicationcontrol.core.service.ACPCGDeploymentService;
import com.me.smp.bitlockermanagement.core.service.BLMCgServiceUtil;
import com.me.smp.common.service.SMPCGDeployments;
import com.me.smp.dcm.core.service.DCPCgServiceUtil;
import com.me.smp.dlp.core.dataprovider.dlp.DlpCGDeploymentsDataProvider;

public class SMPConstants extends SMPCoreConstants {
    /**
     * Callers can loop over values() to reach all four add-ons in declaration order.
     */
    public static enum AddOnClassesCGDeployment {
        DEVICECONTROL("DeviceControl", DCPCgServiceUtil.getInstance()), 
        BITLOCKER("BitLocker", BLMCgServiceUtil.getInstance()), 
        APPCTRL("ApplicationControl", ACPCGDeploymentService.getInstance()),
        DLP("EndpointDLP", DlpCGDeploymentsDataProvider.getInstance());

        private String addOnName;
        public SMPCGDeployments smpcgDeployments;

        public String getAddOnName() {
            return addOnName;
        }

        public SMPCGDeployments getSmpCgDeployments() {
            return smpcgDeployments;
        }

        private AddOnClassesCGDeployment(String addOnName, SMPCGDeployments smpcgDeployments) {
            this.addOnName = addOnName;
            this.smpcgDeployments = smpcgDeployments;
        }
    }

}
