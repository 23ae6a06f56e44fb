/*
 * Probes whether a tunnel is online by sending one UDP query datagram to a fixed address and port
 * and briefly waiting for a reply. detectTunnel builds the payload with getSendMessage and returns
 * true only when the reply text is exactly 0. A timeout, send error or receive error gives false.
 */
package com.garsadex.ssl.l3vpn.service;

import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class DTGarsadexTunnelSocket {
    
    public static final String TAG = "DTGarsadexTunnelSocket";
    
    public static final String SF_SEND_MAGIC = "SFL3VPN";
    
    public static final String SF_ACK_ONLINE = "0";
    
    public static final int DATA_LEN = 128;
    
    public static final String DEST_IP = "1.1.1.1";
    
    public static final int DEST_PORT = 1111;
    
    public static final String VPN_QUERY_REQUEST = "sfminiconnect://sslvpnclient/vpn_query?";
    
    /**
     * Receive timeout in milliseconds, passed to setSoTimeout.
     */
    public static final int DEFAULT_TIMEOUT = 300;
    
    public static boolean detectTunnel(final String vpnHost) {
        DatagramSocket udpSocket = null;
        boolean value = false;
        // A reply longer than DATA_LEN bytes is cut to this buffer's size.
        byte[] data = new byte[DATA_LEN];
        
        try {
            udpSocket = new DatagramSocket();
            byte[] sendMessage = getSendMessage(vpnHost);
            DatagramPacket sendPacket = new DatagramPacket(sendMessage,
                    sendMessage.length, InetAddress.getByName(DEST_IP),
                    DEST_PORT);
            DatagramPacket receivePacket = new DatagramPacket(data, data.length);
            
            udpSocket.setSoTimeout(DEFAULT_TIMEOUT);
            udpSocket.send(sendPacket);
            // Blocks for at most DEFAULT_TIMEOUT ms; a timeout throws and is logged, leaving the
            // result false.
            udpSocket.receive(receivePacket);
            String udpPackage = new String(receivePacket.getData(),
                    receivePacket.getOffset(), receivePacket.getLength());
            // The match is exact, so a reply such as 0 followed by a newline does not count as
            // online.
            if ((!TextUtils.isEmpty(udpPackage))
                    && SF_ACK_ONLINE.equals(udpPackage)) {
                value = true;
            }
        } catch (Exception e) {
            Log.error(TAG, "UDP send or receive error", e);
        } finally {
            if (null != udpSocket) {
                udpSocket.close();
            }
        }
        return value;
    }
    
    public static byte[] getSendMessage(final String vpnHost) {
        // vpnHost is inserted unencoded: for host h the text is the query prefix followed by
        // magic=SFL3VPN&vpnhost=h, and a null host becomes the text null.
        String sendStr = String.format(VPN_QUERY_REQUEST
                + "magic=%s&vpnhost=%s", SF_SEND_MAGIC, vpnHost);
        // Encodes with the platform default charset.
        return sendStr.getBytes();
    }
}
