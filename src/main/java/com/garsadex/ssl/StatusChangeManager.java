/*
 * Keeps the listeners for VPN status changes and broadcasts a status and reason to each one. Every
 * method locks on the list object itself, so add, remove, clear and notify never overlap.
 */
package com.garsadex.ssl;

import java.util.ArrayList;
import java.util.List;

public class StatusChangeManager {

    public static final StatusChangeManager INSTANCE = new StatusChangeManager();
    public List<OnStatusChangedListener> statusChangedListenerList = new ArrayList<>();

    public static StatusChangeManager getInstance() {
        return INSTANCE;
    }

    public void addStatusChangedListener(OnStatusChangedListener statusChangedListener) {
        synchronized (statusChangedListenerList) {
            // add refuses a listener already in the list, checked with equals, so each listener is
            // called once per notify.
            if (!statusChangedListenerList.contains(statusChangedListener)) {
                statusChangedListenerList.add(statusChangedListener);
            }
        }
    }

    public void clearStatusChangedListener() {
        synchronized (statusChangedListenerList) {
            statusChangedListenerList.clear();
        }
    }

    /**
     * Listeners run while the lock is held. Iteration runs over a copy of the list, so a listener
     * may add or remove listeners from inside the callback.
     */
    public void notifyStatusListener(IConstants.VPNStatus vpnStatus, StatusChangedReason reason) {
        synchronized (statusChangedListenerList) {
            for (OnStatusChangedListener statusChangedListener : new ArrayList<>(statusChangedListenerList)) {
                statusChangedListener.onStatusCallback(vpnStatus, reason);
            }
        }
    }

    public void removeStatusChangedListener(OnStatusChangedListener listener) {
        synchronized (statusChangedListenerList) {
            // remove drops only the first equal entry; add keeps the list free of duplicates, so
            // that entry is the only one.
            if (statusChangedListenerList.contains(listener)) {
                statusChangedListenerList.remove(listener);
            }
        }
    }

}
