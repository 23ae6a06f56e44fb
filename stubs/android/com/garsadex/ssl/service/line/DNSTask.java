package com.garsadex.ssl.service.line;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the VPN SDK's DNS task over the gateway's candidate hosts. No gateway can be
 * reached, so the task reports failure with no hosts.
 */
public class DNSTask {

    public interface DNSCallback {
        void doAfterDNSTask(boolean startOrOut, List<String> hosts);
    }

    private final DNSCallback callback;

    public DNSTask(Set<String> hosts, DNSCallback callback) {
        this.callback = callback;
    }

    public void execute() {
        callback.doAfterDNSTask(false, new ArrayList<String>());
    }
}
