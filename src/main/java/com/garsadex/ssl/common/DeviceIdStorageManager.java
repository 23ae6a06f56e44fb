/*
 * Caches device ids reconciled between a private and a shared IDeviceIdStorage. init stores the
 * context and the two storages, runs sync once, then listens to both so each change callback
 * re-syncs. sync locks both stores, resolves every IdType through syncOneKey and caches the
 * result. getId only reads that cache, so it returns null before init.
 */
package com.garsadex.ssl.common;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 单例
 * "设备唯一id管理类"
 */
public class DeviceIdStorageManager implements IDeviceIdStorage.ContentChangedListener {
    public static final String TAG = "DeviceIdStorageManager";

    public static class InstanceHolder {
        public static final DeviceIdStorageManager INSTANCE = new DeviceIdStorageManager();
    }

    public static DeviceIdStorageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private DeviceIdStorageManager() { }

    public Context mContext;
    public IDeviceIdStorage mPrivateStorage;
    public IDeviceIdStorage mSharedStorage;

    public final Map<IDeviceIdStorage.IdType, String> mCachedIds = new HashMap<>();

    private String getAndroidId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The private store wins, then the shared store, then the system value, and the winner is
     * written to the stores it was not read from. Null and empty both count as missing.
     */
    private String syncOneKey(IDeviceIdStorage.IdType type) {
        String res;

        res = mPrivateStorage.getId(type);
        if (!TextUtils.isEmpty(res)) {
            // Private storage present the truth.
            mSharedStorage.putId(type, res);
            return res;
        }

        res = mSharedStorage.getId(type);
        if (!TextUtils.isEmpty(res)) {
            // Shared storage always back up private storage.
            mPrivateStorage.putId(type, res);
            return res;
        }

        // Only ANDROID_ID has a system fallback. Any other IdType throws out of sync, after its
        // finally block releases both stores.
        switch (type) {
            case ANDROID_ID: {
                res = getAndroidId();
                if (!TextUtils.isEmpty(res)) {
                    mSharedStorage.putId(type, res);
                    mPrivateStorage.putId(type, res);
                    return res;
                }
                break;
            }
            default: {
                throw new IllegalArgumentException("Unhandled type: " + type);
            }
        }

        // No source had a value, so the cache stores null for this type.
        return null;
    }

    private void sync() {
        try {
            mPrivateStorage.lockAndLoad();
            mSharedStorage.lockAndLoad();

            for (IDeviceIdStorage.IdType type: IDeviceIdStorage.IdType.values()) {
                mCachedIds.put(type, syncOneKey(type));
            }
        }
        finally {
            // Stores are released in reverse lock order, and this still runs when a load or
            // syncOneKey throws.
            mSharedStorage.saveAndRelease();
            mPrivateStorage.saveAndRelease();
        }
    }

    public synchronized String getId(IDeviceIdStorage.IdType type) {
        return mCachedIds.get(type);
    }

    public synchronized void init(Context context,
                                  IDeviceIdStorage privateStorage,
                                  IDeviceIdStorage sharedStorage) {
        // A later init call returns early and keeps the first context and storages, whatever
        // arguments it gets.
        if (mContext != null)
            return;

        if (context == null || privateStorage == null || sharedStorage == null)
            throw new IllegalArgumentException("context, privateStorage and sharedStorage cannot be null");

        mContext = context;
        mPrivateStorage = privateStorage;
        mSharedStorage = sharedStorage;

        // Sync runs before registering, so the cache is filled before any change callback can
        // re-sync it.
        sync();

        mPrivateStorage.registerContentChangedListener(this);
        mSharedStorage.registerContentChangedListener(this);
    }

    public synchronized boolean isInited() {
        return mContext != null;
    }

    @Override
    public synchronized void onContentChanged(IDeviceIdStorage storage) {
        if (!isInited())
            return;

        Log.info(TAG, "onContentChanged, re-sync");
        sync();
    }
}
