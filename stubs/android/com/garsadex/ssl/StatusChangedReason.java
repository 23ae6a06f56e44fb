package com.garsadex.ssl;

import com.garsadex.ssl.common.ReasonCode;

/**
 * Stand-in for the VPN SDK's status-change reason: why the VPN status changed, as given to
 * OnStatusChangedListener.
 */
public class StatusChangedReason {

    public ReasonCode reasonCode;

    public StatusChangedReason(ReasonCode reasonCode) {
        this.reasonCode = reasonCode;
    }
}
