/*
 * Builds the Security Policies entry of a custom group's usage summary by merging the details
 * reported by each enabled security add-on. getSecurityCGImplList turns the add-on names in
 * AddOnsCacheUtil's cache into SMPCGDeployments instances. getCGUsageInModuleDetails checks the
 * technician's roles, the product and the group type, then asks each instance for its usage and
 * sums the counts. The class is a lazily created singleton reached through getInstance.
 */
package com.me.smp.common.service;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.dc.server.addons.utils.AddOnsCacheUtil;
import com.me.devicemanagement.framework.server.customgroup.CGDeployments;
import com.me.devicemanagement.framework.server.customgroup.CGUsageModuleDetails;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.smp.common.constants.SMPConstants;
import com.me.smp.common.dataprovider.ResourceDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SecurityCgDeploymentImpl implements CGDeployments{

	private final String sourceClass = "SecurityCgDeploymentImpl";
	private static final Logger LOGGER = Logger.getLogger("SecurityAddonLogger");
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static SecurityCgDeploymentImpl securityCgDeploymentImpl;
	private SecurityCgDeploymentImpl(){
		
	}
	
	public static SecurityCgDeploymentImpl getInstance(){
		
		if(securityCgDeploymentImpl == null){
			securityCgDeploymentImpl = new SecurityCgDeploymentImpl();
		}
		
		return securityCgDeploymentImpl;
	}
	
	/**
	 * Returns null when the technician may not see any security module, returns the submodule
	 * itself when one reports a single view, and otherwise returns a parent entry whose count is
	 * the sum of all submodule counts.
	 */
	@Override
	public CGUsageModuleDetails getCGUsageInModuleDetails(Long customGroupID) {
		String sourceMethod = "getCGUsageInModuleDetails";
		LOGGER.log(Level.INFO, "SecurityCgDeploymentImpl :: " + sourceMethod + " : Invoked");
		Integer count = 0;
		List<CGUsageModuleDetails> cgUsageModuleDetailsList = new ArrayList<>();	
		CGUsageModuleDetails cgUsageModuleDetails = new CGUsageModuleDetails();
		cgUsageModuleDetails.setViewName("Security Policies");
		try {
				Long technicianID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
				Integer groupType = ResourceDataProvider.getInstance().getGroupType(customGroupID);
				// && binds tighter than ||, so the entry is hidden when none of the five read
				// roles is held, or for a VMP product, or for group type 2 whatever the roles. If
				// the group type is null and the earlier tests are false, unboxing throws and the
				// catch returns the entry with only its view name set.
				if ((!DCCoreUserHandler.isUserInRole(technicianID, "AppCtrl_Read"))
						&& (!DCCoreUserHandler.isUserInRole(technicianID, "DataEncryption_Read"))
						&& (!DCCoreUserHandler.isUserInRole(technicianID, "DeviceControlMgmt_Read")) 
						&& (!DCCoreUserHandler.isUserInRole(technicianID, "DLP_Read")) 
						&& (!DCCoreUserHandler.isUserInRole(technicianID, "BSPSettings_Read")) || CustomerInfoUtil.isVMPProduct() || groupType == 2) {
					cgUsageModuleDetails = null;
					LOGGER.log(Level.INFO, "SecurityCgDeploymentImpl :: " + sourceMethod + " : User does not have access to security modules");
				} else {
					List<SMPCGDeployments> securityCGImpl =  getSecurityCGImplList();
					int implCount = securityCGImpl.size();
					if(CustomerInfoUtil.isBSPProduct()){
						cgUsageModuleDetails.setIsSignleModule(Boolean.TRUE);
					}
					for(int i=0;i<implCount;i++){
						SMPCGDeployments smpCgDeployments = securityCGImpl.get(i);
						CGUsageModuleDetails cgUsageModuleDetailSubModules = smpCgDeployments.getCGUsageInModuleDetails(customGroupID);
						if(cgUsageModuleDetailSubModules != null){
							// The first submodule with a single view is returned at once, dropping
							// any counts gathered before it.
							if(cgUsageModuleDetailSubModules.getIsSingleView()){
								return cgUsageModuleDetailSubModules;
							}
							else{
								// For example, submodules counting 3 and 2 give a count of 5 and
								// the display name Security Policies (5).
								count = count+cgUsageModuleDetailSubModules.getCount();
								cgUsageModuleDetailsList.add(cgUsageModuleDetailSubModules);
							}
						}
					}
					cgUsageModuleDetails.setCount(count);
					cgUsageModuleDetails.setSubModules(cgUsageModuleDetailsList);
					cgUsageModuleDetails.setDisplayName("Security Policies" + (" (" + count + ")"));
					cgUsageModuleDetails.setUniqueName("Security Policies");
				}
		} catch (Exception ex) {
			// After an exception the partly filled entry is still returned, without count or
			// submodules if the loop did not finish.
			LOGGER.log(Level.INFO, "SecurityCgDeploymentImpl :: " + sourceMethod + " : Exception occurred", ex);
		}
		return cgUsageModuleDetails;
	}

	/**
	 * Maps each cached add-on name, ignoring case, to its implementation. Names that match nothing
	 * are skipped, a null or empty cache gives an empty list, and the list follows the set's
	 * iteration order. An exception stops the loop but keeps the entries added so far.
	 */
	public List<SMPCGDeployments> getSecurityCGImplList(){
		String sourceMethod = "getSecurityCGImplList";
		
		Set<String> addOnsList = AddOnsCacheUtil.getAddOnsParamCache();
		List<SMPCGDeployments> smpCgDeploymentsList = new ArrayList<>(); 
		SMPCGDeployments smpcgDeployments = null;
		LOGGER.log(Level.INFO, "Entered into : " + sourceMethod);        
        try {
        	if ( (addOnsList != null) && (!addOnsList.isEmpty())) {
        		for(String addOnName : addOnsList) {
        			if(SMPConstants.AddOnClassesCGDeployment.DEVICECONTROL.getAddOnName().equalsIgnoreCase(addOnName)) {
        				smpcgDeployments = SMPConstants.AddOnClassesCGDeployment.DEVICECONTROL.getSmpCgDeployments();
        				smpCgDeploymentsList.add(smpcgDeployments);
        			} else if(SMPConstants.AddOnClassesCGDeployment.BITLOCKER.getAddOnName().equalsIgnoreCase(addOnName)) {
        				smpcgDeployments = SMPConstants.AddOnClassesCGDeployment.BITLOCKER.getSmpCgDeployments();
        				smpCgDeploymentsList.add(smpcgDeployments);
        			}else if(SMPConstants.AddOnClassesCGDeployment.APPCTRL.getAddOnName().equalsIgnoreCase(addOnName)) {
        				smpcgDeployments = SMPConstants.AddOnClassesCGDeployment.APPCTRL.getSmpCgDeployments();
        				smpCgDeploymentsList.add(smpcgDeployments);
        			}else if(SMPConstants.AddOnClassesCGDeployment.DLP.getAddOnName().equalsIgnoreCase(addOnName)) {
        				smpcgDeployments = SMPConstants.AddOnClassesCGDeployment.DLP.getSmpCgDeployments();
        				smpCgDeploymentsList.add(smpcgDeployments);
        			}
        			else if(addOnName.equalsIgnoreCase("BrowserSecurity")){
        				// BrowserSecurity contributes two implementations loaded by class name
        				// through reflection; a class that cannot be loaded throws into the catch,
        				// ending the whole loop.
        				smpcgDeployments = (SMPCGDeployments) Class.forName ("com.me.bmp.server.group.BSPExtnCgServiceUtil").newInstance();
        				smpCgDeploymentsList.add(smpcgDeployments);
        				smpcgDeployments = (SMPCGDeployments) Class.forName ("com.me.bmp.server.group.BSPProfileCgServiceUtil").newInstance();
        				smpCgDeploymentsList.add(smpcgDeployments);
        			}
        		}
        	}
        }
       catch (Exception ex) {
            LOGGER.log(Level.INFO, "Exception occurred in: " + sourceMethod, ex);
        }
		
		return smpCgDeploymentsList;
	}
}
