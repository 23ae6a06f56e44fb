package com.garsadex.ssl.common.AsyncTask;

/**
 * 
 * @note:存放UI界面任务的索引值.
 * 
 */
public enum AsyncTaskType
{
    /**
     * 登录时注册移动管理
     */
    TYPE_MDM_REGISTER,

    /**
     * 刷新界面
     */
    TYPE_REFRESH,

    /**
     * 重获短信验证码
     */
    TYPE_REACQUIRE_SMS,

    /**
     * 退出界面
     */
    TYPE_CANCEL, TYPE_INIT_VPN_CONFIG, TYPE_LOGOUT,

    /**
     * 密码策略
     */
    TYPE_PASSWORD_POLICY;
}
