package com.garsadex.ssl.service.netmonitor;

import android.content.Context;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the VPN SDK's network monitor. It keeps its listeners but watches nothing (the
 * line selection it would feed needs a VPN gateway), and knows no candidate hosts.
 */
public class NetworkMonitor {

    public interface NetworkListener {
        void onNetworkChanged(NetworkInfo networkInfo, boolean changed);
    }

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    public final List<NetworkListener> listeners = new ArrayList<>();

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public Set<String> getCandidateHost() {
        return new HashSet<>();
    }

    public void startMonitor(Context context) {
    }

    public void registerNetworkMonitor(NetworkListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
