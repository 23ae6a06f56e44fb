package com.garsadex.ssl.common;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the VPN SDK's common helpers. The stored ticket needs no real cipher here: it is
 * only encoded (Base64) and decoded again.
 */
public class VpnCommon {

    /** "a.b.c.d" as a number, a the highest byte; 0 when the host is no IPv4 address. */
    public static long ipToLong(String ip) {
        String[] parts = ip.split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        long result = 0;
        try {
            for (String part : parts) {
                result = (result << 8) | (Integer.parseInt(part) & 0xff);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return result;
    }

    public static String encryptInfo(String info, Context context) {
        if (info == null) {
            return "";
        }
        return Base64.encodeToString(info.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decryptInfo(String info, Context context) {
        return new String(Base64.decode(info, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
