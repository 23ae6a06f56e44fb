/*
 * Shared integer codes for VPN mode and authentication type, plus small enums for mode, log level,
 * device language, VPN status and SDK mode.
 */
package com.garsadex.ssl;

public interface IConstants {
    /**
     * Integer VPN mode values compared against GarsadexAuthManager.getVpnMode(). They are separate
     * from the VPNMode enum below.
     */
    int VPN_MODE_EASYAPP = 1;
    int VPN_MODE_L3VPN = 2;
    int AUTH_TYPE_INIT = -1000;
    int AUTH_TYPE_CERTIFICATE = 0;
    int AUTH_TYPE_PASSWORD = 1;
    int AUTH_TYPE_SMS = 2;
    /**
     * AUTH_TYPE_SMS1 and AUTH_TYPE_REACQUIRE_SMS both equal 3, so an equality test against either
     * constant also matches the other.
     */
    int AUTH_TYPE_SMS1 = 3;
    int AUTH_TYPE_REACQUIRE_SMS = 3;
    int AUTH_TYPE_HARDID = 4;
    int AUTH_TYPE_RADIUS = 6;
    int AUTH_TYPE_TOKEN = 7;
    int AUTH_TYPE_HARDID_AUTH = 8;
    int AUTH_TYPE_HARDID_COLLECT = 9;
    int AUTH_AUTHORIZATION = 10;
    int AUTH_TYPE_CODE = 11;
    int AUTH_TYPE_RAND_CODE = 22;
    int AUTH_CONNECT_DEFAULT_TIME_OUT = 30;
    int AUTH_TYPE_NONE = 17;
    int AUTH_TYPE_RENEW_PASSWORD = 18;
    int AUTH_TYPE_RENEW_PASSWORD_WITH_OLDPASSWORD = 20;
    int AUTH_TYPE_TICKET = 2048;
    int AUTH_TYPE_FAIL = -1;
    /**
     * AUTH_TYPE_SESSION and AUTH_TYPE_TWFID both equal 16, so code cannot tell them apart by
     * value.
     */
    int AUTH_TYPE_SESSION = 16;
    int AUTH_TYPE_TWFID = 16;

    enum VPNMode {EASYAPP, L3VPN}

    enum LogLevel {INFO, WARN, ERROR, FATAL}

    enum DeviceLanguage {CHINESE, ENGLISH}

    /**
     * NetworkChangeManager restarts L3VPN business only when queryStatus reports VPNONLINE.
     */
    enum VPNStatus {VPNOFFLINE, VPNRECONNECTED, VPNONLINE}

    enum SdkMode {COMMON, BYPASS}
}
