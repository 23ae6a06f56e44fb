package com.garsadex.ssl.service.setting;

/**
 * Stand-in for the VPN SDK's resource manager; only the HTML decoding of resource strings is used.
 */
public class ResourceManager {

    public static class ResourceHandler {

        public static String htmlDecode(String s) {
            if (s == null) {
                return "";
            }
            return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                    .replace("&#39;", "'").replace("&amp;", "&");
        }
    }
}
