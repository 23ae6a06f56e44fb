/*
 * Implements IDeviceIdStorage around an application Context. getId returns an empty string for
 * every IdType, so DeviceIdStorageManager treats this store as holding no id. The other operations
 * have no effect.
 */
package com.garsadex.ssl.common;

import android.content.Context;

/**
 * 设备唯一值的私有存储实现类
 */
public class PrivateDeviceIdStorage implements IDeviceIdStorage {
    public static final String TAG = "PrivateDeviceIdStorage";
    public static final String KEY_ANDROID_ID = "key.private_storage.android_id";

    public final Context mContext;

    /**
     * Maps an IdType to its fixed key string. A type without a case throws
     * IllegalArgumentException.
     */
    public static String getKey(IdType type) {
        switch (type) {
            case ANDROID_ID:
                return KEY_ANDROID_ID;
            default:
                throw new IllegalArgumentException("Unknown type: " + type);
        }
    }

    public PrivateDeviceIdStorage(Context context) {
        mContext = context;
    }

    @Override
    public void lockAndLoad() {

    }

    @Override
    public void saveAndRelease() {

    }

    @Override
    public void putId(IdType type, String id) {

    }

    @Override
    public String getId(IdType type) {
        return "";
    }

    @Override
    public void registerContentChangedListener(ContentChangedListener listener) {

    }
}
