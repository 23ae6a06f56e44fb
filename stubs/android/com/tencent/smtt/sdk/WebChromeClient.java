package com.tencent.smtt.sdk;

import android.net.Uri;

/** Stand-in for the X5 WebChromeClient: the file-chooser callbacks the app overrides. */
public class WebChromeClient {

    /** The chooser call of old web views; the system web view makes only onShowFileChooser. */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String captureType) {
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        return false;
    }

    public static abstract class FileChooserParams {
    }
}
