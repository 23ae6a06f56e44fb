package com.garsadex.ssl.l3vpn.service;

/**
 * Stand-in for the VPN SDK's VpnService manager. No tunnel runs without a VPN gateway, so a
 * network change is only kept.
 */
public class VpnServiceManager {

    private static final VpnServiceManager INSTANCE = new VpnServiceManager();

    public boolean networkChanged;

    public static VpnServiceManager getInstance() {
        return INSTANCE;
    }

    public void networkChanged(boolean changed) {
        networkChanged = changed;
    }
}
