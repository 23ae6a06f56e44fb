package com.garsadex.ssl;

/**
 * Told of each VPN status change, through StatusChangeManager.
 */
public interface OnStatusChangedListener {
    void onStatusCallback(IConstants.VPNStatus vpnStatus, StatusChangedReason reason);
}
