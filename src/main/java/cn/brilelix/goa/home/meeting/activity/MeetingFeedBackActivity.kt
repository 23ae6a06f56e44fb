/*
 * Lets a user answer a meeting invitation: two check boxes choose attend or not attend, and
 * choosing not attend shows a text box with a live counter capped at 200 characters. initViews
 * reads the intent extras and wires the views. The commit button runs confirm, which rejects an
 * empty reason when not attending, and then feedBack posts the choice and shows the server's
 * reply.
 */
package cn.brilelix.goa.home.meeting.activity

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.network2.RetrofitClients
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_meeting_feedback.*
import retrofit2.HttpException
import retrofit2.await

class MeetingFeedBackActivity : BaseActivity() {

    /**
     * Read from the intent in initViews; it becomes 0 when the extra is absent, and feedBack then
     * leaves it out of the request.
     */
    private var receiveId: Int? = null

    private val maxLength = 200

    private val textWatcher = object : TextWatcher {
        @SuppressLint("SetTextI18n")
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            val str = edittext?.text ?: return
            // Pasting 230 characters cuts the text to the first 200, shows "200/200" and moves the
            // cursor to the end. The setText call triggers this watcher again, but the shorter
            // text then takes the else branch.
            if (str.length > maxLength) {
                ToastUtils.showShort("超出字数限制")
                val str = str.toString().substring(0, maxLength)
                edittext?.setText(str)
                number?.text = "$maxLength/$maxLength"
                edittext?.setSelection(edittext?.text?.length ?: 0)
            } else {
                number?.text = "${str.length}/$maxLength"
            }
        }

        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    }

    override fun layoutId() = R.layout.activity_meeting_feedback

    override fun initViews() {
        toolbar_title.text = "反馈"
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        nav_search.visibility = View.GONE
        val meetingId = intent.getIntExtra("meetingId", 0)
        receiveId = intent.getIntExtra("receiveId", 0)
        commit.setOnClickListener { confirm() }

        // The two boxes act as a radio pair: each click checks one box, unchecks the other, and
        // hides or shows the reason input.
        attend.setOnClickListener {
            edittext.visibility = View.GONE
            number.visibility = View.GONE
            notattend.isChecked = false
            attend.isChecked = true
        }

        notattend.setOnClickListener {
            edittext.visibility = View.VISIBLE
            number.visibility = View.VISIBLE
            attend.isChecked = false
            notattend.isChecked = true
        }
        edittext.addTextChangedListener(textWatcher)
    }

    private fun confirm() {
        createNewJob {
            // Only the not-attend choice needs a reason; attending is sent with no content.
            if (notattend.isChecked) {
                if (edittext.text.isNullOrBlank()) {
                    ToastUtils.showShort("请输入不参加理由")
                    return@createNewJob
                }
            }
            feedBack()
        }
    }

    private suspend fun feedBack() {
        try {
            val params = HashMap<String, String>()
            if (receiveId != 0) {
                params["receiveId"] = receiveId.toString()
            }
            // "1" means not attending, "0" means attending.
            params["isGo"] = if (notattend.isChecked) "1" else "0"
            if (notattend.isChecked) {
                params["content"] = edittext.text.toString()
            }
            val result = RetrofitClients.createDevService().saveReview(params).await()
            when (result.status) {
                1 -> {
                    ToastUtils.showShort("反馈成功")
                    // close this screen and the one that opened it
                    val activities = ActivityUtils.getActivityList()
                    // Finishes entries 0 and 1 of ActivityUtils' activity list, so at least two
                    // activities must be open here.
                    activities[0].finish()
                    activities[1].finish()
                }
                else -> {
                    ToastUtils.showShort(result.desc)
                }
            }
        } catch (e: HttpException) {
            // HTTP errors show the status code; any other failure shows a generic retry message.
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (t: Throwable) {
            t.printStackTrace()
            ToastUtils.showShort("反馈失败，请重试")
        }
    }
}
