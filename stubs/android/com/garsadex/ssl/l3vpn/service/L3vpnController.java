package com.garsadex.ssl.l3vpn.service;

import com.garsadex.bugreport.logger.Log;

/**
 * Stand-in for the VPN SDK's L3VPN controller. The tunnel needs a VPN gateway that can't be had,
 * so starting the VPN business only logs.
 */
public class L3vpnController {

    private static final L3vpnController INSTANCE = new L3vpnController();

    public static L3vpnController getInstance() {
        return INSTANCE;
    }

    public void startVPNBusiness() {
        Log.info("L3vpnController", "no VPN gateway, L3VPN not started");
    }
}
