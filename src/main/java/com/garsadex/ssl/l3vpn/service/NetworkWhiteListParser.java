/*
 * Builds the network whitelist from the "NetworkWhiteList" map inside the "EMM" section of the
 * system configuration, turning the "rule" entry (one map or a list of maps) into AllowType
 * entries. getNetWorkWhiteList clears both shared lists, walks the rules and passes each host
 * marked resolved to handleHost. handleHost normalises the host, then handles three forms: a bare
 * address, an "a~b" range, or "domain:ip1,ip2", which also adds a domain-to-IPs map to ip2Dns.
 * getIp2Dns reruns the whole parse, while calling handleHost directly appends to ip2Dns without
 * clearing it.
 */
package com.garsadex.ssl.l3vpn.service;

import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.service.setting.ResourceManager;
import com.garsadex.ssl.service.setting.SystemConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetworkWhiteListParser {
    public static final String TAG = "NetworkWhiteListParser";
    public static final String IS_RESOLVED = "1";
    public SystemConfiguration sysConf = SystemConfiguration.getInstance();
    public List<AllowType> netWorkWhiteLists = new ArrayList<>();
    /**
     * One map per "domain:ips" host, keyed by the domain, whose value is the List<String> of
     * trimmed IPs; only handleHost adds to it.
     */
    public List<Map<String, Object>> ip2Dns = new ArrayList<>();

    /**
     * 单例模式
     */
    public static NetworkWhiteListParser getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Because the parse runs again first, the returned list is the same shared object, refilled
     * from the current configuration.
     */
    public List<Map<String, Object>> getIp2Dns() {
        getNetWorkWhiteList();
        return ip2Dns;
    }

    /**
     * 获取网络白名单
     */
    public List<AllowType> getNetWorkWhiteList() {
        // 每一次进来前，要先将之前保存的配置清空
        netWorkWhiteLists.clear();
        ip2Dns.clear();
        // 获取数据
        HashMap<String, Object> emmConfig = (HashMap<String, Object>) sysConf.get(3, "EMM");
        if (emmConfig == null) {
            return null;
        }
        HashMap<String, Object> networkWhiteList = (HashMap<String, Object>) emmConfig.get("NetworkWhiteList");
        if (networkWhiteList == null) {
            return null;
        }
        Set<Map.Entry<String, Object>> entryData = networkWhiteList.entrySet();
        for (Map.Entry<String, Object> entry : entryData) {
            // Only the "rule" key is used and a HashMap holds it at most once, so the
            // unexpected-type break below leaves the whitelist empty.
            if (entry.getKey() != null && entry.getKey().equals("rule")) {
                ArrayList<HashMap<String, String>> list = new ArrayList<>();
                Object object = entry.getValue();
                if (object instanceof Map) {
                    list.add((HashMap<String, String>) object);
                } else if (object instanceof List) {
                    list.addAll((ArrayList<HashMap<String, String>>) object);
                } else {
                    break;//返回类型异常
                }
                int length = list.size();
                for (int i = 0; i < length; i++) {
                    HashMap<String, String> rule = list.get(i);
                    String host = rule.get("host");
                    String isResolved = rule.get("is_resolved");
                    // 服务器解析了才处理添加该域名的白名单
                    if (!TextUtils.isEmpty(isResolved) && IS_RESOLVED.equals(isResolved)) {
                        List<AllowType> allowTypes = handleHost(host);
                        netWorkWhiteLists.addAll(allowTypes);
                    } else {
                        // 服务器没有解析域名
                        Log.debug(TAG, "Server resolves DNS(whitelist) failed, host is %s", host);
                    }
                }
            }
        }
        return netWorkWhiteLists;
    }

    /**
     * 校验格式，根据host 解析出configItem
     *
     * @param host
     */
    public List<AllowType> handleHost(String host) {
        host = ResourceManager.ResourceHandler.htmlDecode(host);

        List<AllowType> allowTypes = new ArrayList<AllowType>();
        // 空字符串不处理
        if (host.equals("")) {
            return allowTypes;
        }
        // 将空格去除(前后补充空格要去掉)，将'%'进行转义
        host = host.replaceAll("%([^\\d]|$)", "%25$1").trim();
        if (host.equals("")) {
            return allowTypes;
        }
        // 如果为IP 地址
        if (host.indexOf(":") == -1) {
            if (host.indexOf("~") == -1) {
                AllowType at = new AllowType(host);
                allowTypes.add(at);
            } else {
                String[] ips = host.split("~");
                if (ips.length != 2) {
                    Log.info(TAG, "ip resource is invalid! do not contain char ~");
                    return allowTypes;
                }
                for (int i = 0, tmp = ips.length; i < tmp; i++) {
                    ips[i] = ips[i].trim();
                }
                AllowType at = new AllowType(ips[0], ips[1]);
                allowTypes.add(at);
            }
        } else {
            String[] domainIps = host.split(":");
            if (domainIps.length != 2) {
                // host：ip1，ip2，ip3
                Log.info(TAG, "invalid format for domain ips!");
                return allowTypes;
            }
            String domain = domainIps[0];
            HashMap<String, Object> httpIpsList = new HashMap<>();
            List<String> httpIps = new ArrayList<>();
            String[] ips = domainIps[1].split(",");
            for (int i = 0, tmp = ips.length; i < tmp; i++) {
                ips[i] = ips[i].trim();
                AllowType at = new AllowType(ips[i]);
                allowTypes.add(at);
                httpIps.add(ips[i]);
            }
            httpIpsList.put(domain, httpIps);
            ip2Dns.add(httpIpsList);
        }
        return allowTypes;
    }

    private NetworkWhiteListParser() {
    }

    /**
     * The holder's static field is initialised only when getInstance first touches the class,
     * which gives one lazily created instance.
     */
    public static class InstanceHolder {
        public static final NetworkWhiteListParser INSTANCE = new NetworkWhiteListParser();
    }
}
