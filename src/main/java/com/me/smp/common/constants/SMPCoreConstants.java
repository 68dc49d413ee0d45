package com.me.smp.common.constants;

import java.util.HashMap;

/**
 * Module ids: 1 APP_CTRL, 2 BITLOCKER, 3 DEVICE_CONTROL. Role names are those of the host's login
 * roles; policy types are the add-on names of SMPConstants.AddOnClassesCGDeployment.
 */
public class SMPCoreConstants {

    /** Module id -> the role that gives access to the module (isModuleAccessible). */
    public static final HashMap<Integer, String> SMP_MODULE_ROLES = new HashMap<>();
    /** Module id -> the role that may read the module. */
    public static final HashMap<Integer, String> SMP_MODULE_READ_ROLE = new HashMap<>();
    /** Module id as a String -> the POLICY_TYPE of its policies. */
    public static final HashMap<String, String> SMP_POLICY_TYPE = new HashMap<>();
    /** Module name -> the admin role of the module. */
    public static final HashMap<String, String> SMP_MODULE_ADMINS = new HashMap<>();

    static {
        SMP_MODULE_ROLES.put(1, "AppCtrl_Read");
        SMP_MODULE_ROLES.put(2, "DataEncryption_Read");
        SMP_MODULE_ROLES.put(3, "DeviceControlMgmt_Read");

        SMP_MODULE_READ_ROLE.put(1, "AppCtrl_Read");
        SMP_MODULE_READ_ROLE.put(2, "DataEncryption_Read");
        SMP_MODULE_READ_ROLE.put(3, "DeviceControlMgmt_Read");

        SMP_POLICY_TYPE.put("1", "ApplicationControl");
        SMP_POLICY_TYPE.put("2", "BitLocker");
        SMP_POLICY_TYPE.put("3", "DeviceControl");

        SMP_MODULE_ADMINS.put("APP_CTRL", "AppCtrl_Admin");
        SMP_MODULE_ADMINS.put("BITLOCKER", "DataEncryption_Admin");
        SMP_MODULE_ADMINS.put("DEVICE_CONTROL", "DeviceControlMgmt_Admin");
    }
}
