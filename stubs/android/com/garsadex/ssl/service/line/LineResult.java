package com.garsadex.ssl.service.line;

/**
 * Stand-in for the VPN SDK's line-selection result: the chosen line's url and VPN address.
 */
public class LineResult {
    public String selectUrl;
    public String vpnAddress;
}
