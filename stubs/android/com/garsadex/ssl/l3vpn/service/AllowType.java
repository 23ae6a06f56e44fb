package com.garsadex.ssl.l3vpn.service;

/**
 * Stand-in for the VPN SDK's whitelist entry: a single IP, or an IP range from startIp to endIp.
 */
public class AllowType {

    public String startIp;
    public String endIp;

    public AllowType(String ip) {
        this(ip, ip);
    }

    public AllowType(String startIp, String endIp) {
        this.startIp = startIp;
        this.endIp = endIp;
    }
}
