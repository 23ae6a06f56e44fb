/*
 * Maps home menu codes to icons and to activity classes, builds the launch Intent for a code, and
 * assembles the drop-down menu list. Both maps use lowercase keys, and each lookup first
 * lowercases the incoming code with the default locale. getIconRes falls back to one shared icon,
 * while createIntent returns null when no screen can be resolved. The health entry also carries a
 * web page address built from the stored user.
 */
package app.home.menu

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.user.UserStore
import app.network2.RetrofitClients
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.Supervision.activity.SupervisionCenterActivity
import cn.brilelix.goa.home.cyridor.activity.ApprovalCenterActivity
import cn.brilelix.goa.home.doc.activity.DocCenterActivity
import cn.brilelix.goa.home.dzxx.activity.DZXXActivity
import cn.brilelix.goa.home.email.activity.EmailHomeActivity
import cn.brilelix.goa.home.main.model.MenuItem
import cn.brilelix.goa.home.meeting.activity.MeetingActivity
import cn.brilelix.goa.home.notice.activity.NoticeCenterActivity
import cn.brilelix.goa.home.record.activity.RecordHomeActivity
import cn.brilelix.goa.home.zwjb.activity.ZWJBActivity
import cn.brilelix.goa.x5.BrowserActivity
import cn.brilelix.oa.R
import java.util.Locale

class MenuHelper {
    companion object{
        val iconResMap: HashMap<String, Int> = hashMapOf(
            "document" to R.drawable.mnu_1,
            "cyridor" to R.drawable.mnu_2,
            "notice" to R.drawable.mnu_3,
            "filedp" to R.drawable.mnu_4,
            "periodical" to R.drawable.mnu_5,
            "presentation" to R.drawable.mnu_6,
            "menu_more" to R.drawable.mnu_7,
                   "workLog" to R.drawable.mnu_7,
            "meetmgr" to R.drawable.mnu_5,
            "health" to R.drawable.health,
            "nav_supervision" to R.drawable.mnu_5
        )

          /**
           * These are the classes that createIntent launches; "menu_more" opens the same screen as
           * "document".
           */
          val activityMap: HashMap<String, Class<out BaseActivity>> = hashMapOf(
            "document" to DocCenterActivity::class.java,
            "cyridor" to ApprovalCenterActivity::class.java,
            "notice" to NoticeCenterActivity::class.java,
           "filedp" to EmailHomeActivity::class.java,
              "periodical" to DZXXActivity::class.java,
              "presentation" to ZWJBActivity::class.java,
              "menu_more" to DocCenterActivity::class.java,
              "worklog" to RecordHomeActivity::class.java,
            "meetmgr" to MeetingActivity::class.java,
            "health" to BrowserActivity::class.java,
            "nav_supervision" to SupervisionCenterActivity::class.java
        )
        /**
         * Null and unmapped codes both resolve to mnu_7, so a drawable id is always returned.
         */
        fun getIconRes(code: String?): Int {
            if(code==null){
                return R.drawable.mnu_7
            }
            return iconResMap[code.lowercase(Locale.getDefault())] ?: R.drawable.mnu_7
        }
        // An unknown code leaves no activity class, so setClass throws and the "not open" toast is shown
        fun createIntent(context: Context,code:String?):Intent?{
            // A null code skips the block and returns null.
            code?.run {
                try {
                    val intent = Intent()
                    // The application context serves as the package context, and the class is
                    // looked up by the lowercased code.
                    intent.setClass(context.applicationContext, activityMap[code.lowercase(Locale.getDefault())])
                   // The code is compared as given, not lowercased, so "Health" still opens the
                   // browser screen but without a url extra.
                   if(code=="health"){
                       val userInfo = UserStore.loadUser(context)
                       // With no stored user, the intent is still returned, just without the "url"
                       // extra.
                       userInfo?.run {
                           // Each user field is turned into text and URL-encoded before being
                           // appended as a query value.
                           val url=RetrofitClients.url("http://203.0.113.10:8008/static/h5/index.html?unitName=")+Uri.encode(userInfo.unitName.toString())+"&userName="+Uri.encode(userInfo.personName.toString())+"&unitId="+Uri.encode(userInfo.unitId.toString())+"&createOrganId="+Uri.encode(userInfo.organId.toString())+"&organName="+Uri.encode(userInfo.organName.toString())+"&createUserId="+Uri.encode(userInfo.userId.toString())
                           intent.putExtra("url",url)
                       }
                   }
                    return intent
                }catch (e:Exception){
                    ToastUtils.showShort("功能未开放,敬请期待")
                    e.printStackTrace()
                }
            }
               return null
        }
        /**
         * The email entry always comes first, and the notice entry is added only when the stored
         * user's sendNotice is exactly 1, so having no stored user yields a one-item list.
         */
        fun getMenuItems(context: Context) :MutableList<MenuItem>{
            val data=ArrayList<MenuItem>();
            data.add(MenuItem(R.drawable.option2, "email", context.resources.getString(R.string.option_fyj)))
            val userInfo = UserStore.loadUser(context)
            if(userInfo?.userPermission?.sendNotice==1) {
                data.add(MenuItem(R.drawable.option3, "notice", context.resources.getString(R.string.option_ftz)))
            }
            return data;
        }
    }



}
