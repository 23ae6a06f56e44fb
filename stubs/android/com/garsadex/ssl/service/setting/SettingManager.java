package com.garsadex.ssl.service.setting;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the VPN SDK's settings: global and session values kept in memory.
 */
public class SettingManager {

    private static final SettingManager INSTANCE = new SettingManager();

    private final Map<String, Object> globalValues = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();

    public static SettingManager getInstance() {
        return INSTANCE;
    }

    public synchronized Object getGlobalValue(String key) {
        return globalValues.get(key);
    }

    public synchronized void setGlobalValue(String key, Object value) {
        globalValues.put(key, value);
    }

    public synchronized void set(String key, Object value) {
        values.put(key, value);
    }
}
