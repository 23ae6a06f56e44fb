package cn.brilelix.goa.vpn

import cn.brilelix.goa.base.activity.BaseActivity
import com.blankj.utilcode.util.ToastUtils
import com.garsadex.ssl.GarsadexAuthManager
import com.garsadex.ssl.IConstants

/**
 * Base of the login screens: checks the input, probes the LAN, and outside it goes through the
 * VPN before the account is checked.
 */
abstract class BaseVPNActivity : BaseActivity() {

    abstract fun loginParamsCheck()

    abstract fun loginPreRequest()

    abstract fun checkUserPassword()

    abstract suspend fun loginRequest()

    fun isOnVPN(): Boolean =
        GarsadexAuthManager.getInstance().queryStatus() == IConstants.VPNStatus.VPNONLINE

    /**
     * Outside the LAN the account can only be checked once the VPN is up.
     */
    fun startVPNInitAndLogin() {
        if (isOnVPN()) {
            checkUserPassword()
        } else {
            ToastUtils.showShort("无法连接内网，请检查网络或VPN")
        }
    }
}
