/*
 * Holds what a login request needs: user number, password, APN type, routing domain, DNS server,
 * proxy flag, address and port, Wi-Fi state and device name. LoginGhome.initLoginData builds it,
 * then the APN and proxy steps change it through setters before login() passes it on. It
 * implements Serializable with a fixed serialVersionUID.
 */
package com.dalretra.g3eye.model.login;

import java.io.Serializable;

public class LoginPara implements Serializable{

    
    private static final long serialVersionUID = -7161592211053715620L;
    
    private String userNumer;
    private String pwd;

    /**
     * APN类型
     */
    private String apnType;

    /**
     * 路由域名
     */
    private String domain;

    /**
     * 解析域名服务器
     */
    private String dns;

    /**
     * 是否使用代理，0表示不使用代理；1表示使用代理
     */
    private int useProxy;

    /** 代理地址 */
    private String proxyAdd;
    /** 代理端口 */
    private int proxyPort;
    
    /**
     * 1 when Wi-Fi was open as the parameters were built, otherwise 0; LoginGhome sets it.
     */
    private int wifiState;
    
    /**
     * Device name of the activated APN; null until LoginGhome receives an available APN.
     */
    private String deviceName;

    public LoginPara(String apnType, 
                          String domain, String dns, int useProxy,
                          String proxyAdd, String proxyPort, String userNumer,
                          String pwd) {
        super();
        this.apnType = apnType;
        this.domain = domain;
        this.dns = dns;
        this.useProxy = useProxy;
        this.proxyAdd = proxyAdd;
        // The port arrives as a string and is parsed here; a null or non-numeric string makes
        // Integer.parseInt throw NumberFormatException, which is why LoginGhome puts a default in
        // place of a blank value.
        this.proxyPort = Integer.parseInt(proxyPort);
        this.userNumer = userNumer;
        this.pwd = pwd;
    }

    public String getUserNumer() {
        return userNumer;
    }

    public void setUserNumer(String userNumer) {
        this.userNumer = userNumer;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getApnType() {
        return apnType;
    }

    public void setApnType(String apnType) {
        this.apnType = apnType;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public String getProxyAdd() {
        return proxyAdd;
    }

    public void setProxyAdd(String proxyAdd) {
        this.proxyAdd = proxyAdd;
    }

    public int getUseProxy() {
        return useProxy;
    }

    public void setUseProxy(int useProxy) {
        this.useProxy = useProxy;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public int getWifiState() {
        return wifiState;
    }

    public void setWifiState(int wifiState) {
        this.wifiState = wifiState;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
