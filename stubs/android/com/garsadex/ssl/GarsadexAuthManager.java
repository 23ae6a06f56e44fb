package com.garsadex.ssl;

/**
 * Stand-in for the VPN SDK's authentication manager. The VPN gateway is a device and server that
 * can't be had here, so the tunnel is never up: the status is always offline and logging out does
 * nothing.
 */
public class GarsadexAuthManager {

    private static final GarsadexAuthManager INSTANCE = new GarsadexAuthManager();

    public static GarsadexAuthManager getInstance() {
        return INSTANCE;
    }

    public int getVpnMode() {
        return IConstants.VPN_MODE_EASYAPP;
    }

    public IConstants.VPNStatus queryStatus() {
        return IConstants.VPNStatus.VPNOFFLINE;
    }

    public void vpnLogout() {
    }
}
