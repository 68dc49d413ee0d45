/*
 * Stores per-component agent status reports as rows of the UESAgentStatusToResource table, one row
 * per resource and add-on. addOrUpdateUESAgentResourceStatus resolves the resource through
 * getResourceIdUsingCompDomain and loads that resource's existing rows once. It then turns each
 * component's add_on_name into an id with getAddonId and lets fillSecurityAddOnStatusRow fill
 * either a new row or an existing one. A single persistence update writes them all. The handler is
 * a lazily created singleton whose only other state is its logger.
 */
package com.me.smp.common.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMComputerUtil;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.som.core.Computer;
import com.me.devicemanagement.framework.addons.AddOnHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SMPStatusUpdateHandler {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static SMPStatusUpdateHandler smpStatusUpdateHandler = null;
	Logger logger = Logger.getLogger("SMPAgentStatus");
	
	private SMPStatusUpdateHandler(){
		
	}
	
	public static SMPStatusUpdateHandler getInstance(){
		if(smpStatusUpdateHandler == null){
			smpStatusUpdateHandler = new SMPStatusUpdateHandler();
		}
		return smpStatusUpdateHandler;
	}
	
	/**
	 * Expects lower-case keys such as resource_id, or computer_name and domain_netbios_name, plus
	 * a components array whose entries carry add_on_name, status, version, previous_version and
	 * remarks. Any exception is logged and ends the call; one raised before the final update
	 * leaves the table unchanged.
	 */
	public void addOrUpdateUESAgentResourceStatus(JSONObject jsonObject,
			Long customerID) {
		Long resourceId = 0L;
		String resource = null;
		DataObject dataObject = null;
		String sourceMethod = "addOrUpdateUESAgentResourceStatus";
		try {
			logger.log(Level.INFO, "smpStatusUpdateHandler : " + sourceMethod
					+ ":: Invoked");

			resource = getResourceIdUsingCompDomain(jsonObject, customerID);

			logger.log(Level.INFO, "smpStatusUpdateHandler : " + sourceMethod
					+ ":: Invoked for resource" + resource);

			// A null or non-numeric resource string throws NumberFormatException here and lands in
			// the catch below, so no rows are read or written.
			resourceId = Long.parseLong(resource);

			Criteria criteria = new Criteria(Column.getColumn(
					"UESAgentStatusToResource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);

			// All existing rows for this resource are read once, so each component below is
			// matched in memory rather than by a query per component.
			dataObject = SyMUtil.getPersistence().get("UESAgentStatusToResource", criteria);

			if (!jsonObject.has("components")) {
				logger.log(Level.INFO, "Exit as components array is empty");
				return;
			}

			JSONArray componentArray = jsonObject.getJSONArray("components");

			logger.log(Level.INFO, "Components array length: "
					+ componentArray.length());

			// An empty array skips the add-on lookup and the update, leaving the table untouched.
			if (componentArray.length() > 0) {

				JSONArray addonArray = AddOnHandler.getInstance()
						.getAddonTableStatus(customerID, true);
				JSONObject componentJSON;

				for (int index = 0; index < componentArray.length(); index++) {
					componentJSON = componentArray.getJSONObject(index);
					// The resolved id is written back into the component JSON because
					// fillSecurityAddOnStatusRow reads add_on_id from it; a name not found in
					// addonArray gives -1.
					componentJSON.put("add_on_id",
							getAddonId(componentJSON.get("add_on_name").toString(), addonArray));
					if (dataObject.isEmpty()) {
						Row row = new Row("UESAgentStatusToResource");
						row = fillSecurityAddOnStatusRow(row, resourceId, componentJSON);
						if (row != null) {
							dataObject.addRow(row);
						}
					} else {

						// Matching on ADD_ON_ID alone is enough because dataObject holds only rows
						// of this resource; for example, a component resolved to id 7 updates the
						// existing row with ADD_ON_ID 7, or adds one if none exists.
						criteria = new Criteria(Column.getColumn(
								"UESAgentStatusToResource", "ADD_ON_ID"),
								componentJSON.get("add_on_id"), QueryConstants.EQUAL);

						Row row = dataObject.getRow(
								"UESAgentStatusToResource", criteria);

						if (row == null) {
							row = new Row("UESAgentStatusToResource");
							row = fillSecurityAddOnStatusRow(row, resourceId, componentJSON);
							if (row != null) {
								dataObject.addRow(row);
							}
						} else {

							row = fillSecurityAddOnStatusRow(row, resourceId, componentJSON);
							if (row != null) {
								dataObject.updateRow(row);
							}

						}

					}

				}
				// One update call persists every added and changed row together, after the whole
				// array has been processed.
				dataObject = SyMUtil.getPersistence().update(dataObject);
				
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "smpStatusUpdateHandler : " + sourceMethod
					+ ":: Exception : ", e);
		}

	}

	/**
	 * An explicit resource_id wins, and the managed computer is looked up only when that key is
	 * missing or empty, using the computer name, domain, unique value and OS platform under
	 * customerID. A missing name or domain is only logged and the lookup still runs; exceptions
	 * from the lookup propagate to the caller.
	 */
	public String getResourceIdUsingCompDomain(JSONObject jsonObject,
			Long customerID) throws Exception {
		String resource = null;
		String computerName = null;
		String domainName = null;
		String uniqueValue = null;
		Integer osPlatform = null;
		String sourceMethod = "getResourceIdUsingCompDomain";
		if (jsonObject.has("RESOURCE_ID".toLowerCase())) {
			resource = jsonObject.getString("RESOURCE_ID".toLowerCase());
		}

		if (jsonObject.has("COMPUTER_NAME".toLowerCase())) {
			computerName = jsonObject.getString("COMPUTER_NAME".toLowerCase());
		}

		if (jsonObject.has("DOMAIN_NETBIOS_NAME".toLowerCase())) {
			domainName = jsonObject.getString("DOMAIN_NETBIOS_NAME"
					.toLowerCase());
		}
		if (jsonObject.has("UNIQUE_VALUE".toLowerCase())) {
			uniqueValue = jsonObject.getString("UNIQUE_VALUE".toLowerCase());
		}
		if (jsonObject.has("OS_PLATFORM".toLowerCase())) {
			// optInt gives 0 when the value is not a number.
			osPlatform = jsonObject.optInt("OS_PLATFORM".toLowerCase());
		}
		if (resource == null || resource.equalsIgnoreCase("")) {
			if (computerName == null
					|| computerName.trim().equalsIgnoreCase("")
					|| domainName == null
					|| domainName.trim().equalsIgnoreCase("")) {
				logger.log(
						Level.SEVERE,
						"SMPStatusUpdateHandler : " + sourceMethod
								+ ":: Computer name or domain name is empty");
			}

			Computer computer = new Computer(computerName, domainName,
					customerID, uniqueValue, osPlatform);
			resource = SoMComputerUtil.getInstance().getManagedCompResourceId(computer).toString();

		}
		
		return resource;

	}

	/**
	 * Looks up the resource with type 1 and, when none exists, creates it through
	 * ResourceDataPopulator and takes its RESOURCE_ID. On an exception it returns the value held
	 * at that point: 0 if the first lookup failed, null if the creation step failed.
	 */
	@Deprecated
	private Long getComputerResourceId(String computerName, String domainName,
			Long customerId, String uniqueValue) {
		Long computerResourceId = 0L;
		String sourceMethod = "getComputerResourceId";
		try {
			computerResourceId = ResourceDataProvider
					.getResourceIdFromDB(computerName, domainName, 1,
							customerId, uniqueValue);

			if (computerResourceId == null) {

				logger.log(
						Level.WARNING,
						"DCMStatusUpdateHandler : "
								+ sourceMethod
								+ ":: Resource not present in DB for name: {0} domain name: {1} resource type: {2} customerId: {3}",
						new Object[] { computerName, domainName, 1, customerId });

				Row resRow = ResourceDataPopulator
						.addOrUpdateResourceRow(computerName, domainName, 1,
								customerId, uniqueValue);
				computerResourceId = (Long) resRow.get("RESOURCE_ID");
			}
		} catch (Exception ex) {
			logger.log(
					Level.SEVERE,
					"SMPStatusUpdateHandler : "
							+ sourceMethod
							+ ":: Exception while obtaining system resource  from json "
							+ ex);
		}
		return computerResourceId;
	}

	/**
	 * A missing JSON key throws at that field and gives null, so a partly filled row is neither
	 * added nor updated.
	 */
	private Row fillSecurityAddOnStatusRow(Row row, Long resourceId, JSONObject componentJSON) {
		String sourceMethod = "fillSecurityAddOnStatusRow";
		try {
			row.set("RESOURCE_ID", resourceId);
			row.set("ADD_ON_ID", componentJSON.get("add_on_id"));
			row.set("STATUS", componentJSON.get("status"));
			row.set("AGENT_VERSION", componentJSON.get("version"));
			row.set("PREV_VERSION", componentJSON.get("previous_version"));
			row.set("REMARKS", componentJSON.get("remarks"));
			// Each fill stamps the current time, so an update also refreshes UPDATED_TIME.
			row.set("UPDATED_TIME", System.currentTimeMillis());
		} catch (Exception ex) {
			logger.log(
					Level.SEVERE,
					"SMPStatusUpdateHandler : "
							+ sourceMethod
							+ ":: Exception while obtaining system resource  from json "
							+ ex);
			return null;
		}
		return row;
	}
	
	/**
	 * Scans addonArray for the first entry whose add_on_name matches ignoring case, so DLP and dlp
	 * match, and parses its add_on_id. Returns -1 when nothing matches or when an entry throws,
	 * for example one without add_on_name, which also stops the scan.
	 */
	private Long getAddonId(String addonName, JSONArray addonArray){
		String sourceMethod = "getAddonId";	
		Long addonId = -1L;
		try {
			
			for(int i=0 ; i<addonArray.length(); i++){
				JSONObject jsonObject = addonArray.getJSONObject(i);
				if(jsonObject.get("add_on_name").toString().equalsIgnoreCase(addonName)){
					addonId = jsonObject.get("add_on_id") != null ? Long.parseLong(jsonObject.get("add_on_id").toString()) : addonId;
					return addonId;
				}
			}
		} catch (Exception ex) {
			logger.log(
					Level.SEVERE,
					"SMPStatusUpdateHandler : "
							+ sourceMethod
							+ ":: Exception while obtaining system resource  from json "
							+ ex);
		}
		return addonId;
	}

}
