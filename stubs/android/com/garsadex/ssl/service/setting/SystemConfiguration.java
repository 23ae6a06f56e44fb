package com.garsadex.ssl.service.setting;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the VPN SDK's system configuration, which the gateway sends after login. No
 * gateway can be reached, so every section stays empty.
 */
public class SystemConfiguration {

    private static final SystemConfiguration INSTANCE = new SystemConfiguration();

    private final Map<Integer, HashMap<String, Object>> sections = new HashMap<>();

    public static SystemConfiguration getInstance() {
        return INSTANCE;
    }

    public synchronized Object get(int section, String key) {
        HashMap<String, Object> values = sections.get(section);
        return values == null ? null : values.get(key);
    }
}
