/*
 * Queue processor that validates the resource id in each queued payload and dispatches it by
 * queueDataType. Type 5 payloads become inventory scan data for PatchUtil through
 * addOrUpdateInvScanData, and type 105 payloads go to SMPStatusUpdateHandler as agent status.
 * Exceptions are logged rather than rethrown. Payloads that fail security validation are logged by
 * processSecurityValidationFailure.
 */
package com.me.smp.common.service;

import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;
import com.me.smp.common.util.SMPUtil;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SMPStatusUpdateProcessor extends DCQueueDataProcessor {

	@Override
	public void processData(DCQueueData dcQueueData) {
		try {
			// logger and qData are inherited fields; each is filled here only when still unset.
			if (logger == null) {
				logger = Logger.getLogger(DCQueueDataProcessor.class.getName());
			}
			logger.log(Level.INFO,
					"Entering to SMP Status Queue ProcessData");
			// An already set qData is kept, so dcQueueData is used only when none was assigned
			// before.
			if (qData == null) {
				qData = dcQueueData;
			}

			int dataType = qData.queueDataType;
			// The key case matches how each type is read: type 5 payloads with upper-case keys,
			// type 105 payloads with lower-case ones.
			String jsonKey = dataType == 5 ? "RESOURCE_ID" : "resource_id";
			if (SMPUtil.getInstance().validateQueueResourceID(qData, jsonKey)) {
				logger.log(Level.FINEST, "Queue Data Type is : " + dataType);
				// Types other than 5 and 105 pass validation but do no work.
				switch (dataType) {
					case 5: {
						addOrUpdateInvScanData(qData);	
						break;
					}
					case 105: {
						Long customerID = qData.customerID;
						String strBuf = (String) qData.queueData;
						JSONObject jsonObject = SyMUtil
								.convertStringToJSONObject(strBuf);
						SMPStatusUpdateHandler.getInstance()
								.addOrUpdateUESAgentResourceStatus(jsonObject,
										customerID);
					}
				}
			} else {
				// A failed validation returns without the exit log.
				return;
			}
			logger.log(Level.INFO, "Exiting from SMP Status Queue ProcessData");
		} catch (Exception ex) {
			logger.log(Level.WARNING,
					"Exception Caught while processing SMP Status Queue.", ex);
		}
	}

	@Override
	public void processSecurityValidationFailure(DCQueueData qData) {

		// Logs the RESOURCE_ID when the payload carries one, then logs the raw payload in every
		// case.
		String queueData = (String) qData.queueData;
		if (queueData != null) {

			JSONObject jsonObject = SyMUtil.convertStringToJSONObject(queueData);

			if(jsonObject.has("RESOURCE_ID"))
			{
				Long resourceID = jsonObject.getLong("RESOURCE_ID");
				logger.log(Level.SEVERE, "Error response from SMP Status Queue ProcessData: {0}", resourceID);
			}

		}
		logger.log(Level.SEVERE, "Error response from SMP Status Queue ProcessData: {0}", qData.queueData);
	}
	
	public void addOrUpdateInvScanData(DCQueueData qData) {
		
		try {
			String strBuf = (String) qData.queueData;
			SMPUtil smpUtil = new SMPUtil();
			JSONObject agentData = SyMUtil.convertStringToJSONObject(strBuf);
			String osVersion = smpUtil.getAgentData(agentData, "OS_VERSION");
			String osName = smpUtil.getAgentData(agentData, "OS_NAME");
			String servicePack = smpUtil.getAgentData(agentData, "SERVICE_PACK");
			String sysType = smpUtil.getAgentData(agentData, "SYSTEM_TYPE");
			String compType = smpUtil.getAgentData(agentData, "COMPUTER_TYPE");
			String name = smpUtil.getAgentData(agentData, "NAME");
			String customer = smpUtil.getAgentData(agentData, "CUSTOMER_ID");
			String resourceID = smpUtil.getAgentData(agentData, "RESOURCE_ID");
			// Resource resolution runs before the null checks below, so an absent RESOURCE_ID is
			// resolved even when other fields are missing.
			resourceID = resourceID != null ? resourceID
					: SMPStatusUpdateHandler.getInstance().getResourceIdUsingCompDomain(agentData, Long.valueOf(customer));
			// All seven text fields must be present, otherwise nothing is stored. COMPUTER_TYPE
			// and CUSTOMER_ID are converted to numbers, and a non-numeric value throws into the
			// catch.
			if (name != null && osVersion != null && osName != null && servicePack != null && sysType != null
					&& compType != null && customer != null) {
				Hashtable invData = new Hashtable();
				invData.put("RESOURCE_ID", resourceID);
				invData.put("NAME", name);
				invData.put("OS_VERSION", osVersion);
				invData.put("OS_NAME", osName);
				invData.put("SERVICE_PACK", servicePack);
				invData.put("SYSTEM_TYPE", sysType);
				invData.put("COMPUTER_TYPE", Integer.valueOf(compType));
				invData.put("CUSTOMER_ID", Long.valueOf(customer));
				PatchUtil.getInstance().populateInvScanData(invData);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Error while processing addOrUpdateInvScanData", ex);
			
		}
	}
}
