package com.zalrevio.library_push_base.bean;

import java.util.Map;

/**
 * What the app is bound to: its package, the device's manufacturer and a register id per channel.
 */
public class BindInfo {
    private String applicationId;
    private String manufacturer;
    private Map<String, String> pushChannel;

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public Map<String, String> getPushChannel() {
        return pushChannel;
    }

    public void setPushChannel(Map<String, String> pushChannel) {
        this.pushChannel = pushChannel;
    }
}
