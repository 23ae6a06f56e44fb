package cn.brilelix.goa

import android.app.Application
import app.network2.RetrofitClients
import app.update.Update
import app.user.UserStore
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV

class MyApplication : Application() {

    /**
     * Host of the attachments, from the login's downLoadIp; until a login says otherwise, the API
     * server.
     */
    var baseDownloadPath: String = RetrofitClients.baseUrl()

    /**
     * The newer version the update check found, or null.
     */
    var hasNewUpdate: Update? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.init(this)
        MMKV.initialize(this)
        UserStore.loadUser(this)?.downLoadIp?.let { baseDownloadPath = it }
    }

    companion object {
        lateinit var instance: MyApplication
    }
}
