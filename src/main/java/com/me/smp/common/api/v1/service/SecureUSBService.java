package com.me.smp.common.api.v1.service;

/**
 * The USB security add-on ("SecureUSB").
 */
public class SecureUSBService extends AddonService {

    public String disableAddon() {
        return disableAddon("SecureUSB");
    }
}
