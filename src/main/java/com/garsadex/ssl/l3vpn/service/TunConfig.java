/*
 * Holds the settings for one VPN interface: virtual IP, MTU, session description, DNS servers,
 * routes, launch mode and the app allow and deny lists. The constructor sets the defaults: MTU
 * 1400, description VPN_SESSION, mode LAUNCH_TYPE_LAST, and everything else null. isValid checks
 * the three fields the configuration cannot do without, and toString renders a multi-line text
 * dump whose app-list section depends on the launch mode.
 */
package com.garsadex.ssl.l3vpn.service;

import android.util.Pair;

import java.util.List;

/**
 * VPN配置
 */
public class TunConfig {

    public static final String TAG = "TunnelConfig";
    public static final int MTU = 1400;
    public static final String VPN_SESSION = "Garsadex SSLVpn";

    public String virIp;// 虚IP
    public int mtu;// 最大传输单元MTU
    public String description;// 遵从android的VpnService的描述
    public List<String> dnsServer;// DNS服务器地址集合
    /**
     * Each route is a pair of strings that toString prints as "ip:" + first + ":" + second.
     */
    public List<Pair<String, String>> routes; // 路由集合
    public LaunchMode launchMode; // 创建vpn接口的模式
    public List<String> whiteList; // 网络隔离中的白名单
    public List<String> blackList; // 反向代理的黑名单

    /**
     * Fields that stay null until a caller fills them in; isValid stays false until both virIp and
     * routes are set.
     */
    public TunConfig() {
        virIp = null;
        mtu = MTU;
        description = VPN_SESSION;
        dnsServer = null;
        routes = null;
        launchMode = LaunchMode.LAUNCH_TYPE_LAST;
        whiteList = null;
        blackList = null;
    }

    /**
     * 验证配置有效性
     */
    public boolean isValid() {
        // MTU, DNS servers and the app lists are not checked. Description is non-null by default,
        // so it fails only if a caller clears it.
        return virIp != null && routes != null && description != null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("virtual ip = " + virIp);
        builder.append("\n");
        builder.append("mtu = " + mtu);
        builder.append("\n");
        builder.append("session = " + description);
        builder.append("\n");

        builder.append("Dns Server:");
        builder.append("\n");
        if (dnsServer != null) {
            for (int i = 0; i < dnsServer.size(); i++) {
                builder.append(dnsServer.get(i));
                builder.append(",");
            }
        }

        builder.append("\n");
        builder.append("Routes:");
        builder.append("\n");
        if (routes != null) {
            for (int i = 0; i < routes.size(); i++) {
                Pair<String, String> route = routes.get(i);
                builder.append("ip:");
                builder.append(route.first);
                builder.append(":");
                builder.append(route.second);
                builder.append(",");
            }
        }
        builder.append("\n");
        // 仅在网络隔离时使用
        if (launchMode == LaunchMode.NET_TYPE_ISOLATION) {
            builder.append("allowedAppliocation:");
            builder.append("\n");
            if (whiteList != null) {
                for (int i = 0; i < whiteList.size(); i++) {
                    builder.append(whiteList.get(i));
                    builder.append(",");
                }
            }
        }
        // 仅在反向代理时使用
        if (launchMode == LaunchMode.NET_TYPE_VPN) {
            builder.append("disallowedAppliocation:");
            builder.append("\n");
            if (blackList != null) {
                for (int i = 0; i < blackList.size(); i++) {
                    builder.append(blackList.get(i));
                    builder.append(",");
                }
            }
        }
        return builder.toString();
    }

    /**
     * How the VPN interface is set up: all traffic, only the allowed apps (network isolation), or
     * not set.
     */
    public enum LaunchMode { NET_TYPE_VPN, NET_TYPE_ISOLATION, LAUNCH_TYPE_LAST }
}
