/*
 * Lets the user change the login password. Tapping the done menu item runs save, which checks the
 * three fields in order and stops with a toast at the first failure. When all checks pass, it
 * starts a job via createNewJob that shows the loading dialog, suspends in updateUserPass for the
 * server call and then hides the dialog. updateUserPass sends the old password and the confirmed
 * new one, shows the server's desc or any error in a toast, and on status 1 opens
 * LoginHomeActivity.
 */
package cn.brilelix.goa.user.accountsafe.activity

import android.content.Intent
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import app.network2.RetrofitClients
import app.resources.ResourceIds
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.login.activity.LoginHomeActivity
import cn.brilelix.magicasakura.widgets.TintToolbar
import cn.brilelix.oa.R
import retrofit2.HttpException
import retrofit2.await
import java.util.concurrent.CancellationException

class ChangePassWordActivity : BaseActivity() {
     override fun layoutId(): Int {
        return R.layout.activity_change_pass
    }

    override fun initViews() {
        findViewById<TextView>(ResourceIds.toolbar_title).text = "修改密码"
        findViewById<ImageButton>(ResourceIds.nav_search).visibility = View.GONE
        val toolBar = findViewById<TintToolbar>(ResourceIds.toolbar)
        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        init()
    }

    fun init(){

    }

    /**
     * 开始修改密码
     */
    suspend fun updateUserPass(){
        try {
            val map = HashMap<String,String>()
            map.put("oldPass", findViewById<EditText>(ResourceIds.old_edittext).text.toString())
            // The confirm field is sent as the new password; save has already checked that it
            // equals the new-password field.
            map.put("password", findViewById<EditText>(ResourceIds.confirm_edittext).text.toString())
            // await suspends until the call finishes, and a non-2xx response arrives as the
            // HttpException caught below.
            val result = RetrofitClients.createDevService()
                    .updateUserPass(map)
                    .await()
            // A response with no status is treated as a failure, and only its desc is shown.
            if(result.status == null){
                ToastUtils.showShort(result.desc);
                return
            }
            if(result.status == 1){
                ToastUtils.showShort("修改成功，请重新登陆")
                // The login screen is started from the top activity; this screen is not finished
                // here.
                ActivityUtils.startActivity(Intent(ActivityUtils.getTopActivity(), LoginHomeActivity::class.java))
            }else{
                ToastUtils.showShort(result.desc);
            }
        }catch (e: HttpException) {
            // HTTP errors show their code and message. Any other Throwable but a cancellation is
            // printed and shown as a network error, so nothing else escapes to the caller.
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        }catch (e: Throwable) {
            // Cancellation is rethrown so the job can still be cancelled; every other error ends
            // here.
            if (e is CancellationException) throw e
            e.printStackTrace()
            ToastUtils.showLong("网络错误，修改密码失败，请稍后重试")
        }
    }
    /**
     * 保存修改的密码
     */
    fun save(){
        if(TextUtils.isEmpty(findViewById<EditText>(ResourceIds.old_edittext).text.toString())){
            ToastUtils.showShort("旧密码不能为空")
            return
        }
        if(TextUtils.isEmpty(findViewById<EditText>(ResourceIds.new_edittext).text.toString())){
            ToastUtils.showShort("新密码不能为空")
            return
        }
        // The check counts the raw text's length without trimming: "abc12" has 5 characters and is
        // rejected, while "abc 12" passes.
        if(findViewById<EditText>(ResourceIds.new_edittext).text.toString().length < 6 ){
            ToastUtils.showShort("密码不得小于6位数")
            return
        }
        if(TextUtils.isEmpty(findViewById<EditText>(ResourceIds.confirm_edittext).text.toString())){
            ToastUtils.showShort("确认密码不能为空")
            return
        }
        if(findViewById<EditText>(ResourceIds.new_edittext).text.toString() != findViewById<EditText>(ResourceIds.confirm_edittext).text.toString()){
            ToastUtils.showShort("两次密码不一致")
            return
        }
            // Because updateUserPass handles every error except cancellation, hideLoadingDialog
            // runs after each finished request, whether it succeeded or failed.
            this.createNewJob {
                showLoadingDialog()
                updateUserPass()
                hideLoadingDialog()
            }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.done_menu,menu)
        return super.onCreateOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            // Only the done item is handled here; every other item, including home, goes straight
            // to the super call.
            R.id.done->{
                save()

            }
        }

        // The super result is returned for every item, including done after save has run.
        return super.onOptionsItemSelected(item)
    }
}
