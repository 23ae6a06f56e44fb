/*
 * Lists reasons a VPN status changed, each paired with an int code that value() returns and
 * valueOf(int) maps back.
 */
package com.garsadex.ssl.common;

/**
 * @ingroup auth
 * @brief 用于返回VPN状态改变的原因<br>
 * 
 * 辅助方便使用此sslvpn服务的状态改变原因返回。
 */
public enum ReasonCode {
	/** vpn登录成功 */
	STATUS_LOGIN_SUCCESS(1),// 1
	/** vpn会话改变,重新登录成功 */
	STATUS_RELOGIN_SUCCESS(2), // 2
	/** vpn注销原因 */
	STATUS_USER_LOGOUT(3), // 3
	/** 网络异常 */
	STATUS_NETWORK_ERROR(4), // 4
	/** vpnInfo返回错误 */
	STATUS_VPNINFO_ERROR(5), // 5
	/** vpn服务关闭 */
	STATUS_SERVICE_SHUTDOWN(6), // 6
	/** 会话被改变（顶下） */
	STATUS_SESSION_CHANGED(7), // 7
	/** 隧道重新连接 */
	STATUS_TUNNEL_RECONNECTED(8), // 8

	STATUS_OTHER(0); // 0
	
	/**
	 * 获取int类型错误码。
	 * @return 整型错误码。
	 */
	public int value() { return value; }

	/** 通过int类值获取原因 */
	public static ReasonCode valueOf(int value) {
		// Codes 1 to 8 map to their constant. Every other int, including 0 and negatives, returns
		// STATUS_OTHER.
		switch (value) {
		case 1:
			return STATUS_LOGIN_SUCCESS;
		case 2:
			return STATUS_RELOGIN_SUCCESS;
		case 3:
			return STATUS_USER_LOGOUT;
		case 4:
			return STATUS_NETWORK_ERROR;
		case 5:
			return STATUS_VPNINFO_ERROR;
		case 6:
			return STATUS_SERVICE_SHUTDOWN;
		case 7:
			return STATUS_SESSION_CHANGED;
		case 8:
			return STATUS_TUNNEL_RECONNECTED;

		default:
			return STATUS_OTHER;
		}
	}

	private ReasonCode(int v) {
		value = v;
	}

	/**
	 * The = 0 initialiser runs before the constructor body, so each constant keeps the code passed
	 * to its constructor.
	 */
	public int value = 0;
}
