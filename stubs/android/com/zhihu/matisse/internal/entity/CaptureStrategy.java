package com.zhihu.matisse.internal.entity;

/**
 * Stand-in for Matisse's CaptureStrategy: where a camera shot would be written (public or
 * app-private storage, the FileProvider authority and its directory).
 */
public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
