/*
 * Lets the user write an approval opinion for a meeting audit record and submit it. On start it
 * reads the ids from the launching intent, disables the submit button, fetches the audit info
 * inside a job from createNewJob, shows its reason and re-enables the button. Submitting rejects a
 * blank opinion, posts it with a pass status, and on success finishes the first two activities in
 * the app's activity list. Server and network errors are shown as toasts.
 */
package cn.brilelix.goa.home.meeting.activity

import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import app.network2.RetrofitClients
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.meeting.model.MeetingApproveInfo
import cn.brilelix.magicasakura.widgets.TintButton
import cn.brilelix.magicasakura.widgets.TintToolbar
import cn.brilelix.oa.R
import retrofit2.HttpException
import retrofit2.await
import java.util.concurrent.CancellationException

class MeetingApproveActivity : BaseActivity() {


    override fun layoutId(): Int {
        return R.layout.activity_meeting_approve
    }

    override fun initViews() {
        findViewById<TextView>(R.id.toolbar_title).text = "批示"
        setSupportActionBar(findViewById<TintToolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (findViewById<ImageButton>(R.id.nav_search)).visibility = View.GONE
        // A missing extra gives 0, which getInfo and approve treat as no id and leave out auditId.
        meetingId = intent.getIntExtra("meetingId", 0)
        receiveId = intent.getIntExtra("receiveId", 0)

        findViewById<TintButton>(R.id.commit).setOnClickListener {
            confirm()
        }
        loadData()
    }

    private var meetingId: Int? = null
    private var receiveId: Int? = null

    private fun confirm() {
        createNewJob {
            if (findViewById<EditText>(R.id.edittext).text.isNullOrBlank()) {
                ToastUtils.showShort("请输入批示意见")
                return@createNewJob
            }
            approve()
        }
    }

    private var approveInfo: MeetingApproveInfo? = null

    private fun loadData() {
        createNewJob {
            // The button stays disabled until the fetch ends. bindInfo runs even when getInfo
            // caught an error, so the button comes back on and the reason may show empty.
            findViewById<TintButton>(R.id.commit).isEnabled = false
            getInfo()
            bindInfo()
        }
    }

    private fun bindInfo() {
        findViewById<TextView>(R.id.reason).text = approveInfo?.reason
        findViewById<TintButton>(R.id.commit).isEnabled = true
    }

    private suspend fun getInfo() {
        try {
            val map = HashMap<String, String>()
            if (receiveId != 0) {
                map["auditId"] = receiveId.toString()
            }
            val data = RetrofitClients
                    .createDevService().getMeetingAudit(
                            map
                    ).await()
            // Status 1 means success. Any other status shows desc and leaves approveInfo
            // unchanged.
            if (data.status == 1) {
                approveInfo = data.data
            } else {
                ToastUtils.showShort(data.desc)
                return
            }
        } catch (he: HttpException) {
            ToastUtils.showLong("服务器错误：${he.code()}， ${he.message()}")
        } catch (t: Throwable) {
            t.printStackTrace()
            // A cancelled job is not reported to the user.
            if (t !is CancellationException) ToastUtils.showLong("加载失败：${t.message}")
        }
    }

    private suspend fun approve() {
        try {
            val map = HashMap<String, String>()
            // With receiveId 0 an empty map is posted.
            if (receiveId != 0) {
                map["auditId"] = receiveId.toString()
                map["auditStatus"] = "ALREAD_PASS"
                map["auditOpinion"] = findViewById<EditText>(R.id.edittext).text.toString()
            }
            val data = RetrofitClients
                    .createDevService().saveNewApprove(
                            map
                    ).await()
            if (data.status == 1) {
                ToastUtils.showShort("批示成功")
                // Close the two topmost activities
                with(ActivityUtils.getActivityList()) {
                    // With fewer than two activities in the list, get(1) throws. The Throwable
                    // catch below takes that, after the first activity has already been finished.
                    this.get(0).finish()
                    this.get(1).finish()
                }
            } else {
                ToastUtils.showShort(data.desc)
                return
            }
        } catch (he: HttpException) {
            ToastUtils.showLong("服务器错误：${he.code()}， ${he.message()}")
        } catch (t: Throwable) {
            // Unlike getInfo, non-HTTP failures here are only printed and get no toast.
            t.printStackTrace()
        }
    }


}
