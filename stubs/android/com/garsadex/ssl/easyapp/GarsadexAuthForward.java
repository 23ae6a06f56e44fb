package com.garsadex.ssl.easyapp;

import android.content.Context;

/**
 * Stand-in for the VPN SDK's EasyApp forwarder. No gateway can be reached, so no ticket is ever
 * issued and no context is attached; the VPN address is only kept.
 */
public class GarsadexAuthForward {

    private static final GarsadexAuthForward INSTANCE = new GarsadexAuthForward();

    public long vpnIp;
    public int vpnPort;

    public static GarsadexAuthForward getInstance() {
        return INSTANCE;
    }

    public void updateVpnInfo(long ip, int port) {
        vpnIp = ip;
        vpnPort = port;
    }

    public String getTicketInfo(String key) {
        return null;
    }

    public Context getContext() {
        return null;
    }
}
