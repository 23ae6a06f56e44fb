/*
 * Lets the user pass or return an audit item and sends the decision to a server. initViews reuses
 * the meeting feedback layout, relabels its two checkable options and wires them as a mutually
 * exclusive pair. Commit calls confirm, which inside createNewJob demands an opinion only for a
 * return, then runs feedBack. feedBack builds a string map, posts it with saveAduit, and on status
 * 1 closes the two newest screens.
 */
package cn.brilelix.goa.home.meeting.activity

import android.view.View
import app.network2.RetrofitClients
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_meeting_feedback.*
import retrofit2.HttpException
import retrofit2.await

class MeetingAuditActivity : BaseActivity() {

    override fun layoutId() = R.layout.activity_meeting_feedback

    /**
     * Read from the receiveId extra in initViews; it is 0 when the extra is absent, and feedBack
     * then sends no auditId.
     */
    var receiveId: Int? = null

    override fun initViews() {
        toolbar_title.text = "审核"

        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        nav_search.visibility = View.GONE

        intent.getIntExtra("meetingId", 0)
        receiveId = intent.getIntExtra("receiveId", 0)

        commit.setOnClickListener {
            confirm()
        }

        attend.text = "通过"
        // Each handler unchecks the other option, so at most one stays checked; if neither is
        // touched, feedBack treats the choice as a pass.
        attend.setOnClickListener {
            notattend.isChecked = false
            attend.isChecked = true
        }

        notattend.text = "退回"
        notattend.setOnClickListener {
            attend.isChecked = false
            notattend.isChecked = true
        }

        edittext.visibility = View.VISIBLE
        edittext.hint = "请输入审核意见"
    }

    fun confirm() {
        createNewJob {
            // Only a return needs an opinion; a pass with an empty box still goes through.
            if(notattend.isChecked && (edittext.text == null || edittext.text.isBlank())) {
                ToastUtils.showShort("请输入审核意见")
                return@createNewJob
            }

            feedBack()
        }
    }

    suspend fun feedBack() {
        try {

            val map = HashMap<String, String>()
            if(receiveId != 0) {
                map["auditId"] = "$receiveId"
            }

            // Anything other than a checked return is sent as a pass.
            map["auditStatus"] = if(notattend.isChecked) "ALREAD_FAIL" else "ALREAD_PASS"

            if (notattend.isChecked)
                map["auditOpinion"] = edittext.text.toString()

            val data = RetrofitClients.createDevService().saveAduit(
                map
            ).await()
            // Any status other than 1 shows the server's desc and leaves the screen open.
            if (data.status != 1) {
                ToastUtils.showShort(data.desc)
                return
            }
            ToastUtils.showShort("审核成功")
            val list = ActivityUtils.getActivityList()

            // Close this screen and the one that opened it
            list[0].finish()
            // ActivityUtils lists the newest first; index 1 needs two entries; with fewer, the exception falls to the
            // Throwable catch after the success message was already given.
            list[1].finish()
        } catch (e: HttpException) {
            // HTTP failures show their code and message to the user; any other failure is only
            // logged.
            ToastUtils.showLong("服务器错误：" + e.code() + "， " + e.message())
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }
}
