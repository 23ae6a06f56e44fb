package com.garsadex.ssl;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.service.line.DNSTask;
import com.garsadex.ssl.service.line.LineResult;
import com.garsadex.ssl.service.line.LineSelectManager;
import com.garsadex.ssl.service.line.LineSelectionTask;
import com.garsadex.ssl.service.line.SelectLineCallback;
import com.garsadex.ssl.service.netmonitor.NetworkMonitor;
import com.garsadex.ssl.service.setting.SettingManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Provides operate of line selection .
 *
 */

public class LineSelectionModel {

    public static final String TAG = "LineSelectionModel";

    public Context mContext;

    public List<String> mHostAddress;

    private LineSelectionModel() {
    }

    private List<String> getHostCandidates() {
        return mHostAddress;
    }

    /**
     * Holder idiom: INSTANCE is created when the holder class is first loaded, which makes it lazy
     * and thread-safe.
     */
    public static class SingletonHolder {
        public static final LineSelectionModel INSTANCE = new LineSelectionModel();
    }

    public static final LineSelectionModel getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void doCancelLineTask(LineSelectionTask.TaskType type) {
        Log.info(TAG, "cancel line select task, type:" + type.name());
        LineSelectManager.getInstance().doCancelLineTask(type);
    }

    /**
     * Joins the candidate hosts with ";" and no trailing separator. For example, {a, b} gives
     * "a;b" and an empty set gives "". The order follows the set's iterator.
     */
    public String getCandidates() {
        Set<String> candidates = NetworkMonitor.getInstance().getCandidateHost();

        StringBuilder candidateSb = new StringBuilder();
        Iterator<String> iterator = candidates.iterator();
        while (iterator.hasNext()) {
            String host = iterator.next();
            if (iterator.hasNext()) {
                candidateSb.append(host);
                candidateSb.append(";");
            } else {
                candidateSb.append(host);
            }
        }

        return candidateSb.toString();
    }

    /**
     * Network monitoring starts before NetworkChangeManager registers as its listener. The monitor
     * gets the application context, while mContext keeps the context exactly as passed in.
     */
    public void init(Context context) {
        mContext = context;
        // monitor network
        NetworkMonitor.getInstance().startMonitor(mContext.getApplicationContext());
        // monitor network changed
        NetworkChangeManager.getInstance().init();
    }

    /**
     * When there are no candidates, this reports false at once and starts no task. Otherwise the
     * callback replaces mHostAddress with the resolved hosts before forwarding the flag.
     */
    public void postDNSTask(final LineSelectionModel.DNSResult dnsResult) {
        Set<String> candidates = NetworkMonitor.getInstance().getCandidateHost();
        if (candidates == null) {
            dnsResult.afterDNSTask(false);
            return;
        }
        new DNSTask(candidates, new DNSTask.DNSCallback() {
            @Override
            public void doAfterDNSTask(boolean startOrOut, List<String> hosts) {
                mHostAddress = hosts;
                dnsResult.afterDNSTask(startOrOut);
            }
        }).execute();
    }

    /**
     * post task to get optimize host.
     *
     * @param type TaskType to show which scene select line.
     * @param selectLineCallback The callback which select line success or failed.
     */
    public void postLineSelectTask(LineSelectionTask.TaskType type, SelectLineCallback selectLineCallback) {
        String taskUrl = "";
        if (TextUtils.isEmpty(taskUrl)) {
            Log.error(TAG, "input url is null, no need line selection");
            return;
        }

        postLineSelectTask(taskUrl, type, selectLineCallback, null);
    }

    /**
     * post task to get optimize host.
     *
     * @param inputLine the user input, it is url.
     * @param type TaskType to show which scene select line.
     * @param selectLineCallback The callback which select line success or failed.
     * @param mainHandler The handler returned to user.
     */
    public void postLineSelectTask(String inputLine, LineSelectionTask.TaskType type, SelectLineCallback selectLineCallback, Handler mainHandler) {
        Log.info(TAG, "start line select task, type:" + type.name() + "  input url:" + inputLine);
        LineSelectManager.getInstance().doLineSelectTask(inputLine, type, selectLineCallback, mainHandler);
    }

    /**
     * save the optimize line information.
     *
     * @param inputUrl the user input, it is url.
     * @param lineResult the line result with the optimize line's url and address.
     * @return true if the url and address is available and correct.
     */
    public boolean saveSelectInfo(String inputUrl, LineResult lineResult) {
        // All four values must be non-empty. Otherwise nothing is stored and this returns false.
        if (TextUtils.isEmpty(inputUrl) || lineResult == null ||
                TextUtils.isEmpty(lineResult.selectUrl) || TextUtils.isEmpty(lineResult.vpnAddress)) {
            Log.error(TAG, "Select line is empty");
            return false;
        }

        SettingManager manager = SettingManager.getInstance();

        try {
            String selectVpnAddress = lineResult.vpnAddress;
            if (!selectVpnAddress.startsWith("https://") && !selectVpnAddress.startsWith("http://")) {
                selectVpnAddress = String.format(Locale.getDefault(), "https://%s", selectVpnAddress);
            }
            URL selectUrl = new URL(selectVpnAddress);
            manager.setGlobalValue("key.string.L3VPN_HOST", selectUrl.getHost());
        } catch (MalformedURLException e) {
            Log.error(TAG, "Malformed URL Error, ", e);
            return false;
        }

        // If this parse fails, L3VPN_HOST has already been written above while the remaining
        // values are not.
        try {
            String inputVpnAddress = inputUrl;
            if (!inputVpnAddress.startsWith("https://") && !inputVpnAddress.startsWith("http://")) {
                inputVpnAddress = String.format(Locale.getDefault(), "https://%s", inputVpnAddress);
            }
            URL inputUri = new URL(inputVpnAddress);
            manager.setGlobalValue("twfid.host", inputUri.getHost());
        } catch (MalformedURLException e) {
            Log.error(TAG, "Malformed URL Error, ", e);
            return false;
        }

        // The raw strings are stored as given, without the https prefix added above.
        manager.setGlobalValue("global_url", inputUrl);
        manager.setGlobalValue("global_host_domain", lineResult.selectUrl);
        manager.setGlobalValue("global_host", lineResult.vpnAddress);
        manager.set("twfid.realLine", lineResult.vpnAddress);

        Log.info(TAG, "inputUrl:" + inputUrl + "\nselectUrl:" + lineResult.selectUrl + "\nvpnAddress:" + lineResult.vpnAddress);
        return true;
    }

    /**
     * callback to show DNS resolution is success or failed.
     */
    public interface DNSResult {
        void afterDNSTask(boolean resultStatus);
    }
}
