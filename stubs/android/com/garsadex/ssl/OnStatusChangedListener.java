package com.garsadex.ssl;

/**
 * Stand-in for the VPN SDK's status listener: told of each VPN status change, through
 * StatusChangeManager.
 */
public interface OnStatusChangedListener {
    void onStatusCallback(IConstants.VPNStatus vpnStatus, StatusChangedReason reason);
}
