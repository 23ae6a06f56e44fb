package com.garsadex.ssl.service.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the VPN SDK's crypto helpers. No cipher is needed here: the content is only
 * encoded (Base64) and decoded again; the key is not used.
 */
public class Common {

    public static byte[] encrypt(String content, String key) {
        return Base64.encode(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decrypt(byte[] content, String key) {
        return new String(Base64.decode(content, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
