/*
 * Adds application control, BitLocker and criteria-group metadata helpers on top of
 * DCMetaDataUtil: directory-name and key constants, a key-to-file-name lookup, and JSON writing
 * through the file access API. Paths come in two forms. Relative ones join client-data, the
 * customer id and a directory name with the platform separator. The others start from
 * getClientDataDir and create their directory on demand before a file name is appended. File
 * system failures are logged rather than thrown, so the create-and-return methods still return a
 * path when the directory could not be made.
 */
package com.me.smp.common.collections;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;

import org.json.JSONObject;

public class SMPMetaDataUtil extends DCMetaDataUtil {

    public static SMPMetaDataUtil cfgUtil = null;

    public final static String BITLOCKER_POLICY_DIR_NAME = "bitlocker-policy";
    public final static String COMPUTER_BLM_META_DATA = "BLMComputerMetaData";

    public final static String APPCTRL_POLICY_DIR_NAME = "appcontrol-policy";

    public final static String APPCTRL_APPGROUP_DIR_NAME = "appcontrol-groups";
    public final static String APPCTRL_POLICY_SETTING_DIR_NAME = "appcontrol-policy-settings";
    public final static String APPCTRL_GLOBAL_SETTING_DIR_NAME = "acp-settings";
    public final static String APPCTRL_DISCOVER_REMEDIATION_DIR_NAME = "appcontrol-discovery-remediation";

    public final static String COMPUTER_AC_META_DATA = "ACMComputerMetaData";
    public final static String MAC_COMPUTER_AC_META_DATA = "ACMMacComputerMetaData";
    public final static String USER_AC_META_DATA = "ACMUserMetaData";

    public final static String RESOURCE_META_DIR_NAME = "resource-meta";
    public final static String APPCTRL_RES_META_DATA_KEY = "ACMResourceMetaData";

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SMPMetaDataUtil getInstance() {
        if (cfgUtil == null) {
            cfgUtil = new SMPMetaDataUtil();
        }
        return cfgUtil;
    }

    /**
     * Cuts the path down to the part starting at client-data, so ".../client-data/3/f.json"
     * becomes "client-data/3/f.json". A path without client-data makes indexOf return -1, and
     * substring then throws.
     */
    public String getJsonMetaPathForDiscoveryAndRemediation(String serverMetaFilePath){
        serverMetaFilePath =serverMetaFilePath.substring(serverMetaFilePath.indexOf("client-data"));
        return serverMetaFilePath;
    }

    /**
     * Create a JSON file based on the data in Hashtable
     *
     * @param data (Hashtable<String,Object>)
     * @param fileName (name of the file)
     */
    public void generateJSON(Hashtable<String, Object> data, String fileName) {
        // Each Hashtable entry becomes one JSON property, and the text is written as bytes in the
        // platform default charset. A non-String key fails the cast. Any exception is logged at
        // WARNING and never reaches the caller.
        JSONObject jsonObject = new JSONObject();

        try {
            Enumeration keys = data.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                jsonObject.put(key, data.get(key));

            }
            String jsonData = jsonObject.toString();
            ApiFactory.getFileAccessAPI().writeFile(fileName, jsonData.getBytes());
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while generating json for " + "\t fileName: " + fileName, ex);
        }
    }

    /**
     * Writes the customer's criteria-group metadata to criteria-details.json inside the
     * criteria-group folder of the client data directory. Exceptions from any step are logged at
     * SEVERE and swallowed, so callers see no failure.
     */
    public void generateDynamicCGAndMasterMetadata(Long customerID) throws Exception {
        try {
            String summaryFileName = "criteria-details.json";
            String summaryFilePath = getClientDataDir(customerID) + File.separator + "criteria-group" + File.separator + summaryFileName;
            DataObject dataObject = getCGCriteriaMetaDataDO(customerID);
            generateJSON(dataObject, summaryFilePath);
        } catch (Exception ex) {
            logger.log(Level.SEVERE ,"Exception occurred while generating meta data for Criteria groups: " + " customerID: " + customerID, ex);
        }
    }

    /**
     * Matches the key case-insensitively, so "cgmetadata" gives cg-meta-data.json. An unmatched
     * key is returned unchanged as its own file name, and a null key throws NullPointerException
     * at the first comparison.
     */
    public String getMetaDataFileNameForKey(String metaDataKey) {
        String fileName = metaDataKey;

        if (metaDataKey.equalsIgnoreCase("CustomGroupsMetaData")) {
            fileName = "custom-groups.xml";

        } else if (metaDataKey.equalsIgnoreCase("CGMetaData")) {
            fileName = "cg-meta-data.json";
        } else if (metaDataKey.equalsIgnoreCase("DeletedCGMetaData")) {
            fileName = "deleted-cg.json";

        } else if (metaDataKey.equalsIgnoreCase("DCMComputerMetaData")) {

            fileName = "computer-dcm.json";

        } else if (metaDataKey.equalsIgnoreCase(COMPUTER_BLM_META_DATA)) {

            fileName = "computer-blm.json";

        } else if (metaDataKey.equalsIgnoreCase("device-policy-meta-data")) {
            fileName = "device-policy-meta-data.json";
        } else if (metaDataKey.equalsIgnoreCase("whitelist-details")) {
            fileName = "whitelist-details.json";
        } else if (metaDataKey.equalsIgnoreCase("device-audit-settings")) {
            fileName = "device-audit-settings.json";
        } else if (metaDataKey.equalsIgnoreCase("file-audit-settings")) {
            fileName = "file-audit-settings.json";
        } else if (metaDataKey.equalsIgnoreCase(COMPUTER_AC_META_DATA)) {
            fileName = "computer-ac.xml";
        }else if (metaDataKey.equalsIgnoreCase(MAC_COMPUTER_AC_META_DATA)) {
            fileName = "computer-ac-mac.xml";
        }else if (metaDataKey.equalsIgnoreCase(USER_AC_META_DATA)) {
            fileName = "user-ac.xml";
        }
        else if (metaDataKey.equalsIgnoreCase(APPCTRL_RES_META_DATA_KEY)) {
            fileName = "app-ctrl.xml";
        } else if (metaDataKey.equalsIgnoreCase("DLPComputerMetaData")) {
            fileName = "computer-dlp.xml";
        }
        return fileName;
    }

    /**
     * Builds the relative form without touching the file system. For customer 7 and policy 12 with
     * a "/" separator this gives client-data/7/appcontrol-policy/12.json, and a null id is
     * appended as the text null.
     */
    public String getJsonMetaPathForAppCtrlPolicy(Long customerID,Long policyID){
        StringBuffer pathStr = new StringBuffer();
        pathStr.append("client-data");
        pathStr.append(File.separator).append(customerID);
        pathStr.append(File.separator).append(APPCTRL_POLICY_DIR_NAME);
        pathStr.append(File.separator).append(policyID);
        pathStr.append(".json");

        return pathStr.toString();
    }

    /**
     * Relative app-group folder path, built the same way and without creating the directory.
     */
    public String getFolderPathForAppGroups(Long customerID){
        StringBuffer pathStr = new StringBuffer();
        pathStr.append("client-data");
        pathStr.append(File.separator).append(customerID);
        pathStr.append(File.separator).append(APPCTRL_APPGROUP_DIR_NAME);
        return pathStr.toString();
    }

    /**
     * Creates the discovery and remediation directory if it is missing, through
     * checkAndCreateAppCtrlDiscoveryAndRemediationDir, then appends <policyId>.json.
     */
    public String getJsonPathForAppCtrlDiscoveryAndRemediation(Long customerId,Long policyId){
        return checkAndCreateAppCtrlDiscoveryAndRemediationDir(customerId)
                + File.separator + policyId + ".json";
    }
    /**
     * Creates the folder under getClientDataDir only when isFileExists reports it absent. A failed
     * check or creation is logged and the path is still returned, so a later write may target a
     * missing directory.
     */
    public String checkAndCreateAppCtrlDiscoveryAndRemediationDir(Long customerID) {
        String metaDataDirStr = getClientDataDir(customerID) + File.separator + APPCTRL_DISCOVER_REMEDIATION_DIR_NAME;
        try {
            if (!ApiFactory.getFileAccessAPI().isFileExists(metaDataDirStr)) {
                ApiFactory.getFileAccessAPI().createDirectory(metaDataDirStr);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while creating domain directory ", e);
        }
        return metaDataDirStr;
    }

    /**
     * Relative policy-settings folder path; unlike the checkAndCreate methods it never creates
     * anything.
     */
    public String getFolderPathForPolicySettings(Long customerID){
        StringBuffer pathStr = new StringBuffer();
        pathStr.append("client-data");
        pathStr.append(File.separator).append(customerID);
        pathStr.append(File.separator).append(APPCTRL_POLICY_SETTING_DIR_NAME);

        return pathStr.toString();
    }
    /**
     * Relative ACP global-settings folder path, likewise with no directory creation.
     */
    public String getFolderPathForACPGlobalSettings(Long customerID){
        StringBuffer pathStr = new StringBuffer();
        pathStr.append("client-data");
        pathStr.append(File.separator).append(customerID);
        pathStr.append(File.separator).append(APPCTRL_GLOBAL_SETTING_DIR_NAME);

        return pathStr.toString();
    }

    /**
     * Counterpart of getJsonMetaPathForAppCtrlPolicy with the same file name, but built from
     * getClientDataDir and creating the policy folder first.
     */
    public String getJsonPathForAppCtrlPolicy(Long customerID,Long policyID){
        return checkAndCreateAppCtrlPolicyDir(customerID)
                + File.separator + policyID + ".json";
    }

    /**
     * Same pattern for an app group file, creating the app-group folder if it is missing.
     */
    public String getJsonPathForAppGroups(Long customerID,Long appGroupID){
        return checkAndCreateAppCtrlAppGroupDir(customerID)
                + File.separator + appGroupID + ".json";
    }

    /**
     * Same pattern for a policy-settings template file, creating its folder if it is missing.
     */
    public String getJsonPathForPolicySettings(Long customerID,Long templateID){
        return checkAndCreateAppCtrlPolicySettingsDir(customerID)
                + File.separator + templateID + ".json";
    }

    /**
     * Check-then-create for the application control policy folder, with the same logging-only
     * failure handling.
     */
    public String checkAndCreateAppCtrlPolicyDir(Long customerID) {
        String metaDataDirStr = getClientDataDir(customerID) + File.separator + APPCTRL_POLICY_DIR_NAME;
        try {
            if (!ApiFactory.getFileAccessAPI().isFileExists(metaDataDirStr)) {
                ApiFactory.getFileAccessAPI().createDirectory(metaDataDirStr);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while creating domain directory ", e);
        }
        return metaDataDirStr;
    }

    /**
     * Check-then-create for the app-group folder, with the same logging-only failure handling.
     */
    public String checkAndCreateAppCtrlAppGroupDir(Long customerID) {
        String metaDataDirStr = getClientDataDir(customerID) + File.separator + APPCTRL_APPGROUP_DIR_NAME;
        try {
            if (!ApiFactory.getFileAccessAPI().isFileExists(metaDataDirStr)) {
                ApiFactory.getFileAccessAPI().createDirectory(metaDataDirStr);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while creating domain directory ", e);
        }
        return metaDataDirStr;
    }
    /**
     * Check-then-create for the policy-settings folder, with the same logging-only failure
     * handling.
     */
    public String checkAndCreateAppCtrlPolicySettingsDir(Long customerID) {
        String metaDataDirStr = getClientDataDir(customerID) + File.separator + APPCTRL_POLICY_SETTING_DIR_NAME;
        try {
            if (!ApiFactory.getFileAccessAPI().isFileExists(metaDataDirStr)) {
                ApiFactory.getFileAccessAPI().createDirectory(metaDataDirStr);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while creating domain directory ", e);
        }
        return metaDataDirStr;
    }
    /**
     * Check-then-create for the ACP global-settings folder, with the same logging-only failure
     * handling.
     */
    public String checkAndCreateAppCtrlGlobalSettingsDir(Long customerID) {
        String metaDataDirStr = getClientDataDir(customerID) + File.separator + APPCTRL_GLOBAL_SETTING_DIR_NAME;
        try {
            if (!ApiFactory.getFileAccessAPI().isFileExists(metaDataDirStr)) {
                ApiFactory.getFileAccessAPI().createDirectory(metaDataDirStr);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while creating domain directory ", e);
        }
        return metaDataDirStr;
    }
}
