/*
 * Reacts to network events by re-running line selection for the URL stored under global_url, then
 * applies a newly chosen line. The call order is: init registers this object with NetworkMonitor,
 * and LineSelectionModel.init calls it after starting the monitor. A connected event posts a
 * NETWORK_CHANGE task with this object as the callback, so the result returns to
 * onSelectLineSuccess or onSelectLineFailed. A changed line is saved through LineSelectionModel,
 * its address and port go to GarsadexAuthForward, and L3VPN business restarts if the VPN is
 * online.
 */
package com.garsadex.ssl;

import android.net.NetworkInfo;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.common.VpnCommon;
import com.garsadex.ssl.easyapp.GarsadexAuthForward;
import com.garsadex.ssl.l3vpn.service.L3vpnController;
import com.garsadex.ssl.l3vpn.service.VpnServiceManager;
import com.garsadex.ssl.service.line.LineResult;
import com.garsadex.ssl.service.line.LineSelectionTask;
import com.garsadex.ssl.service.line.SelectLineCallback;
import com.garsadex.ssl.service.netmonitor.NetworkMonitor;
import com.garsadex.ssl.service.setting.SettingManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * listen to network changed, then select a optimize line and start VPN service.
 */

public class NetworkChangeManager implements NetworkMonitor.NetworkListener, SelectLineCallback {

    public static final String TAG = "NetworkChangeManager";

    public static final int DEFAULT_PORT = 443;

    private NetworkChangeManager() {
    }

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily and only once.
     */
    public static class SingletonHolder {
        public static final NetworkChangeManager INSTANCE = new NetworkChangeManager();
    }

    public static final NetworkChangeManager getInstance() {
        return NetworkChangeManager.SingletonHolder.INSTANCE;
    }

    public void init(){
        NetworkMonitor.getInstance().registerNetworkMonitor(this);
    }

    /**
     * listen network changed.
     *
     * @param networkInfo NetworkInfo to show the network available.
     * @param changed true means the network is changed.
     */
    @Override
    public void onNetworkChanged(NetworkInfo networkInfo, boolean changed) {
        // A disconnect is only logged; nothing here stops the VPN or cancels a running task.
        if (NetworkInfo.State.DISCONNECTED == networkInfo.getState() && changed) {
            Log.info(TAG, "Network is not available");
        }

        // Every connected event, whether changed is true or not, notifies VpnServiceManager and
        // starts a selection.
        if (networkInfo.isConnected()) {
            Log.info(TAG, "Network is Connected!");
            VpnServiceManager.getInstance().networkChanged(true);
            postLineSelectTask(LineSelectionTask.TaskType.NETWORK_CHANGE);
        }
    }

    @Override
    public void onSelectLineFailed(int failedCode) {
        Log.warn(TAG, "Select Line Failed. Code is " + failedCode);
    }


    /**
     * select line success and start VPN service.
     *
     * @param lineResult The optimize line's url and address.
     * @param lineChanged if the line is the same one. true means the line is newly line.
     */
    @Override
    public void onSelectLineSuccess(LineResult lineResult, boolean lineChanged) {
        Log.info(TAG, "Select Line Success. Line Changed:" + lineChanged);
        // When selection picks the same line again, nothing is saved, forwarded or restarted.
        if (!lineChanged) {
            Log.info(TAG, "Line is not changed, return.");
            // line not change
            return;
        }

        SettingManager manager = SettingManager.getInstance();

        // global_url is read back and passed to saveSelectInfo, which stores it again unchanged.
        // Its boolean result is ignored, so the steps below still run if saving failed.
        String inputUrl = (String) manager.getGlobalValue("global_url");
        LineSelectionModel.getInstance().saveSelectInfo(inputUrl, lineResult);

        String selectVpnAddress = lineResult.vpnAddress;
        try {
            if (!selectVpnAddress.startsWith("https://") && !selectVpnAddress.startsWith("http://")) {
                selectVpnAddress = String.format(Locale.getDefault(), "https://%s", selectVpnAddress);
            }
            URL selectUrl = new URL(selectVpnAddress);
            long l3vpnAddress = VpnCommon.ipToLong(selectUrl.getHost());
            int port = selectUrl.getPort() < 0 ? DEFAULT_PORT : selectUrl.getPort();
            GarsadexAuthForward.getInstance().updateVpnInfo(l3vpnAddress, port);
        } catch (MalformedURLException e) {
            Log.error(TAG, "Malformed URL Error, ", e);
            return;
        }

        // start vpn service
        if (GarsadexAuthManager.getInstance().getVpnMode() == IConstants.VPN_MODE_L3VPN) {
            IConstants.VPNStatus vpnStatus = GarsadexAuthManager.getInstance().queryStatus();
            if (vpnStatus == IConstants.VPNStatus.VPNONLINE) {
                L3vpnController.getInstance().startVPNBusiness();
            }
        }
    }

    public void postLineSelectTask(LineSelectionTask.TaskType type) {
        // global_url is written by saveSelectInfo, so no selection runs until a line has been
        // saved once.
        String taskUrl = (String) SettingManager.getInstance().getGlobalValue("global_url");
        if (TextUtils.isEmpty(taskUrl)) {
            Log.error(TAG, "input url is null, no need line selection");
            return;
        }

        LineSelectionModel.getInstance().postLineSelectTask(taskUrl, type, this, null);
    }
}
