package com.garsadex.ssl;

import com.garsadex.ssl.common.ReasonCode;

/**
 * Why the VPN status changed, as given to OnStatusChangedListener.
 */
public class StatusChangedReason {

    public ReasonCode reasonCode;

    public StatusChangedReason(ReasonCode reasonCode) {
        this.reasonCode = reasonCode;
    }
}
