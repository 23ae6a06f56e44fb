package com.garsadex.ssl.common;

/**
 * @ingroup common
 * @brief 用于返回vpn服务的错误类型 <br>
 * 
 * 辅助方便使用此sslvpn服务的错误提示返回。
 */
public enum ErrorCode {
	/** 成功 */
	SUCCESS (0),//0
	/** 参数错误 */
	PARM_ERROR (1),
	/** sslvpn服务未安装 */
	NOT_INSTALL (2),
	/** 登录失败*/
	LOGIN_FAILED (3),
	/** 域名解析失败 */
	DNS_FAILED (4),
    /** 用户不同意免责声明 */
    DISAGREE_DISCLAIMER (5),

	/** 登录过程中 */
	STARTING (-1),
	/** 未知错误  */
	UNKNOWN_ERROR(-2),

	/////////////////////////////////////////////////////////////////////////
	////////以下为vpn服务内部错误//////////过滤线//////////
	/** 登录成功 */
	SF_ERROR_NONE (1000),
	
	/** 服务器繁忙*/
	SF_ERROR_SERVER_BUSY (1001),
	/** 当前时间被拒绝登录*/
	SF_ERROR_TIME_DENY(1002),
	/** 登录方式不允许*/
	SF_ERROR_AUTH_TYPE_DISABLE (1003),
	/** 不同的用户*/
	SF_ERROR_NOT_SAME_USER (1004),
	/** 认证组合无效*/
	SF_ERROR_AUTH_COMBINATION_INVALID (1005),
	/** 最大在线连接数*/
	SF_ERROR_LICENSED_USER_LIMIT (1006),
	/** 用户组最大在线连接数 */
	SF_ERROR_GROUP_USER_LIMIT (1007),
	/** 账号冻结 */
	SF_ERROR_ACCOUNT_LOCKED (1008),
	
    /** IP被锁定 */
    SF_ERROR_IP_LOCKED (1009),
    /** IP需要验证码*/
    SF_ERROR_IP_NEED_WORD_VERIFICATION (1010),

	/** 密码错误 */
	SF_ERROR_PASSWOR_INVALID (1101),
	/** 用户过期*/
	SF_ERROR_USER_EXPIRE (1102),
	/** 用户被禁用*/
	SF_ERROR_USER_DISABLE (1103),
	/** 用户登录超时 */
	SF_ERROR_USER_TIMEOUT (1104),
    /** 验证码错误 */
    SF_ERROR_CHARACTERS_INCORRECT (1105),
    /** 用户需要验证码验证 */
    SF_ERROR_USER_NEED_WORD_VERIFICATION (1106),

    /** 证书认证无效 */
	SF_ERROR_CERTIFICATE_INVALID (1201),
	/** 证书认证未启用 */
	SF_ERROR_CERTIFICATE_AUTH_DISABLE (1202),
	/** 证书未被授权*/
	SF_ERROR_CERTIFICATE_REVOKED (1203),
	/** 证书校验码与硬件不符 */
	SF_ERROR_CERTIFICATE_CODE_ERR (1204),
	/** 证书签名不合法 */
	SF_ERROR_CERTIFICATE_SIGN_INVALID (1205),
	/** 证书未生效 */
	SF_ERROR_CERTIFICATE_NOT_EFFECT (1206),
	/** 证书过期 */
	SF_ERROR_CERTIFICATE_EXPIRE (1207),

    /** 认证票据无效 */
	SF_ERROR_TICKET_MOBID_INVALID(1301),
	/** 认证票据关联的设备id不同 */
	SF_ERROR_TICKET_CODEID_INVALID (1302),
	/** 认证票据无通过*/
	SF_ERROR_TICKET_PASS_CLOSE(1303),
    /** 认证票据未知错误 */
    SF_ERROR_TICKET_UNKOWN (1304),

    /** 发送短信错误 */
	SF_ERROR_SEND_SMS_MESSAGE (1401),
	/** 短信验证码无效 */
	SF_ERROR_SMS_PASSWORD_INVALID(1402),
	/** 手机号码未绑定 */
	SF_ERROR_NOT_SET_PHONE_NUMBER(1403),
    /** 手机号码不正确 */
    SF_ERROR_PHONE_NUMBER_INCORRECT(1404),

    /** 设备未授权 */
    SF_ERROR_EMM_NOT_AUTHORZATION(1501),
    /** 设备授权数超出 */
    SF_ERROR_EMM_DEVICE_LIMIT (1502),
    /** 设备被冻结 */
    SF_ERROR_EMM_DEVICE_FROZEN (1503),
    /** emm信息上传失败 */
    SF_ERROR_EMM_FAILED (1504),


    /** 硬件特征码检查不通过 */
    SF_ERROR_HID_VERIFY_FAILED (1601),
    /** 硬件特征码已存在并未通过 */
    SF_ERROR_HID_EXIST_NOTPASSED (1602),
    /** 硬件特征码无效 */
    SF_ERROR_HID_INVALID (1603),
    /** 硬件特征码在该用户下已有1个 */
    SF_ERROR_HID_LIMIT (1604),
    /** 硬件特征码待审批 */
    SF_ERROR_HID_UPDATE_FAILED (1605),
    /** 硬件特征码使用组已达上限*/
    SF_ERROR_HID_GROUP_LIMIT (1606),
    /** 硬件序列号上限 */
    SF_ERROR_HID_SN_LIMIT (1607),
    /** 硬件特征码常规错误 */
    SF_ERROR_HID_FAILED (1608),
    /** 硬件特征码服务错误 */
    SF_ERROR_HID_SUBMIT_FAILED (1609),


    /** 无外部面服务器 */
    SF_ERROR_NO_EXTERNAL_SERVER (1701),
    /** 令牌验证码错误 */
    SF_ERROR_TOKEN_PASSWORD_INCORRECT (1702),
    /** 挑战失败 */
    SF_ERROR_CHALLENGE_FAILED (1703),
    /** 挑战超时*/
    SF_ERROR_CHALLENGE_TIMEOUT (1704),

    /** vpn连接失败 */
    SF_ERROR_CONNECT_VPN_FAILED (2001),
    /** url错误 */
    SF_ERROR_URL_INVALID (2002),
    /** 域名解析失败 */
    SF_ERROR_DOMAN_RESOLVE_FAILED(2003),
    /** 当前手机为被破解的手机 */
    SF_ERROR_CRACKED_PHONE (2004),
    /** 线路选择失败 */
    SF_ERROR_SELECT_LINE_FAILED(2005),
    /** 无网络 */
    SF_ERROR_NET_INVALID (2006),
    /** IP格式不合法 */
    SF_ERROR_ADDRESS_FORMAT (2007),


    /** 登录参数错误*/
    SF_ERROR_AUTH_PARAM_EMPTY (2101),
    /** 认证类型无效 */
    SF_ERROR_AUTH_TYPE_INVALID (2102),
    /** 没有指定证书  */
    SF_ERROR_CERTIFICATE_NOT_EXIST (2103),
    /** 证书类型错误  */
    SF_ERROR_CERTIFICATE_TYPE_ERROR (2104),
    /** ticket认证未启用  */
    SF_ERROR_TICKET_AUTH_DISABLE (2105),
    /** 创建请求失败 */
    SF_ERROR_BUILD_REQUEST(2106),

    /** 会话前缀为空或非法 */
    SF_ERROR_SESSION_INVALID (2107),
    /** 不支持的认证类型 */
    SF_ERROR_AUTH_TYPE_UNSPPORT (2108),
    /** 状态机出错 */
    SF_ERROR_STATUS_ERROR (2109),
    /** 获取HID出错 */
    SF_ERROR_HID_GET_ERROR (2110),
    /** 认证模块初始化出错 */
    SF_ERROR_AUTH_INIT_ERROR (2111),

    /** 没能成功启动三层隧道 */
    SF_ERROR_START_L3VPN_FAILED(2201),

    /** 修改密码超时 */
    SF_ERROR_CHPWD_TIMEOUT (3001),
    /** 修改密码权限错误 */
    SF_ERROR_CHPWD_NO_PERMISSION (3002),
    /** 修改密码信息获取失败 */
    SF_ERROR_CHPWD_GETINFO_FAIL (3003),
    /** 原始密码错误 */
    SF_ERROR_CHPWD_WRONG_PWD (3004),
    /** 密码不满足安全策略 */
    SF_ERROR_CHPWD_SAFE_POLICY (3005),
    /** 修改密码失败 */
    SF_ERROR_CHPWD_FAILED (3006),
    /** 未登录 */
    SF_ERROR_VPN_NOT_LOGIN (3007),
    /** 新密码不能与原密码相同 */
    SF_ERROR_NEW_PASSWORD_SAME_AS_OLD(3008),

    /** 转发失败 */
    SF_ERROR_FORWARD_FAILED (3101),

    /** 内存不足 */
    SF_ERROR_OUT_OF_MEMORY (3201),
	
	/** 未知错误 */
	SF_ERROR_OTHER_ERROR (4001),

	;
	
	/**
	 * 获取int类型错误码。
	 * @return 整型错误码。
	 */
	public int value() { return value; }
	
	
	private ErrorCode(int v){ value = v; }
	public int value = 0;
}
