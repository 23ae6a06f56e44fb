/*
 * Every call here reaches only the system web view's settings, while the X5 class applies them to
 * the X5 core's own settings whenever that core is loaded and falls back to the system settings
 * only when it is not.
 */
package com.tencent.smtt.sdk;

/**
 * Stand-in for the X5 WebSettings: passes the settings the app makes on to the system web view.
 * The application cache and plugins are gone from the system web view, so those calls do nothing.
 */
public class WebSettings {

    public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;
    public static final int LOAD_CACHE_ELSE_NETWORK = android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK;

    public enum LayoutAlgorithm { NORMAL, SINGLE_COLUMN, NARROW_COLUMNS }

    public enum PluginState { ON, ON_DEMAND, OFF }

    private final android.webkit.WebSettings s;

    WebSettings(android.webkit.WebSettings settings) {
        s = settings;
    }

    public boolean getJavaScriptEnabled() { return s.getJavaScriptEnabled(); }
    public void setJavaScriptEnabled(boolean on) { s.setJavaScriptEnabled(on); }
    public void setJavaScriptCanOpenWindowsAutomatically(boolean on) { s.setJavaScriptCanOpenWindowsAutomatically(on); }
    public boolean getAllowFileAccess() { return s.getAllowFileAccess(); }
    public void setAllowFileAccess(boolean on) { s.setAllowFileAccess(on); }
    public LayoutAlgorithm getLayoutAlgorithm() { return LayoutAlgorithm.valueOf(s.getLayoutAlgorithm().name()); }
    public void setLayoutAlgorithm(LayoutAlgorithm a) { s.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(a.name())); }
    public void setSupportZoom(boolean on) { s.setSupportZoom(on); }
    public boolean getBuiltInZoomControls() { return s.getBuiltInZoomControls(); }
    public void setBuiltInZoomControls(boolean on) { s.setBuiltInZoomControls(on); }
    public boolean getUseWideViewPort() { return s.getUseWideViewPort(); }
    public void setUseWideViewPort(boolean on) { s.setUseWideViewPort(on); }
    public boolean getLoadWithOverviewMode() { return s.getLoadWithOverviewMode(); }
    public void setLoadWithOverviewMode(boolean on) { s.setLoadWithOverviewMode(on); }
    public void setSupportMultipleWindows(boolean on) { s.setSupportMultipleWindows(on); }
    public boolean getDomStorageEnabled() { return s.getDomStorageEnabled(); }
    public void setDomStorageEnabled(boolean on) { s.setDomStorageEnabled(on); }
    public void setGeolocationEnabled(boolean on) { s.setGeolocationEnabled(on); }
    public void setCacheMode(int mode) { s.setCacheMode(mode); }
    public String getDefaultTextEncodingName() { return s.getDefaultTextEncodingName(); }
    public void setDefaultTextEncodingName(String name) { s.setDefaultTextEncodingName(name); }
    public int getDefaultFontSize() { return s.getDefaultFontSize(); }
    public void setDefaultFontSize(int size) { s.setDefaultFontSize(size); }
    public void setAppCacheEnabled(boolean on) { }
    public void setAppCacheMaxSize(long size) { }
    public void setPluginState(PluginState state) { }
}
