package com.garsadex.ssl.common;

/**
 * 设备唯一值存储的接口
 * 具体实现时需要保证
 * lockAndLoad－保存－释放写锁 的过程是原子
 */
public interface IDeviceIdStorage {
    enum IdType {
        ANDROID_ID;
    }

    public interface ContentChangedListener {
        void onContentChanged(IDeviceIdStorage storage);
    }

    /**
     * Lock the mutex/semaphore and then load all content from its persistent location.
     */
    void lockAndLoad();

    /**
     * Dump everything to the persistent location, and unlock the mutex/semaphore.
     */
    void saveAndRelease();

    void putId(IdType type, String id);

    String getId(IdType type);

    void registerContentChangedListener(ContentChangedListener listener);
}
