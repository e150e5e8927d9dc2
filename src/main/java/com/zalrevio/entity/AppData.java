/*
 * A mutable bean holding the app's credentials, the init and scheme-parse status codes, user, host
 * and tenant fields, version details, a message JSON object and the device id. Every field has
 * exactly one getter and one setter, and neither checks or converts values.
 */
package com.zalrevio.entity;

import org.json.JSONObject;

/**
 * The credentials, status codes and scheme fields that AppIntegrate keeps.
 */
public class AppData {
    /**
     * The String fields are null until their setters run; nothing here supplies a default.
     */
    private String appId;
    private String appSecret;
    /**
     * Both status codes read 0 until set, so a 0 cannot be told apart from a status explicitly set
     * to 0.
     */
    private int initStatusCode;
    private int parseSchemeStatusCode;
    private String appCode;
    private String wzsUserId;
    private String host;
    private String openId;
    private String tenantId;
    private String tenantCode;
    private String tenantName;
    private String yzsVersionName;
    /**
     * yzsBuildNo likewise reads 0 until set.
     */
    private int yzsBuildNo;
    /**
     * Stored by reference, so changes to the JSONObject after setMsgInfo show through getMsgInfo.
     */
    private JSONObject msgInfo;
    private String deviceId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public int getInitStatusCode() {
        return initStatusCode;
    }

    public void setInitStatusCode(int initStatusCode) {
        this.initStatusCode = initStatusCode;
    }

    public int getParseSchemeStatusCode() {
        return parseSchemeStatusCode;
    }

    public void setParseSchemeStatusCode(int parseSchemeStatusCode) {
        this.parseSchemeStatusCode = parseSchemeStatusCode;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getWzsUserId() {
        return wzsUserId;
    }

    public void setWzsUserId(String wzsUserId) {
        this.wzsUserId = wzsUserId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getYzsVersionName() {
        return yzsVersionName;
    }

    public void setYzsVersionName(String yzsVersionName) {
        this.yzsVersionName = yzsVersionName;
    }

    public int getYzsBuildNo() {
        return yzsBuildNo;
    }

    public void setYzsBuildNo(int yzsBuildNo) {
        this.yzsBuildNo = yzsBuildNo;
    }

    public JSONObject getMsgInfo() {
        return msgInfo;
    }

    public void setMsgInfo(JSONObject msgInfo) {
        this.msgInfo = msgInfo;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
