/*
 * Collects and submits a reason for not attending a notice. initViews reads receivedId and closes
 * the screen at once when it is 0; otherwise the submit button runs commit, which rejects blank
 * input and then runs requestAttend inside a job, between showing and hiding the loading dialog.
 * requestAttend posts the text with isAttend set to 0 and closes the screen only when the reply
 * status is 1. A text watcher holds the input to maxLength characters and keeps the count label in
 * step.
 */
package cn.brilelix.goa.home.notice.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.network2.RetrofitClients
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_email_feedback.*
import retrofit2.HttpException
import retrofit2.await

/**
 * 描述：通知公告不参会原因
 */
class NoticeNotAttendActivity : BaseActivity() {

    private var receivedId = 0

    private val maxLength = 200

    override fun layoutId(): Int {
        return R.layout.activity_email_feedback
    }

    override fun initViews() {
        receivedId = intent.getIntExtra("receivedId", 0)
        if (receivedId == 0) {
            ToastUtils.showShort("通知不存在")
            finish()
            return
        }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar_title.text = "通知公告"
        nav_search.visibility = View.GONE
        setupInput()
    }

    private fun setupInput() {
        commit.setOnClickListener { commit() }
        edittext.hint = "请输入不参会原因"
        edittext.addTextChangedListener(textWatcher)
    }

    private fun commit() {
        val text = edittext.text
        // Trimming is only for the blank check; requestAttend sends the untrimmed text, so " late
        // " goes out with its spaces.
        val content: String = text?.trim()?.toString() ?: ""
        if (content.isEmpty()) {
            ToastUtils.showShort("不参会原因不能为空")
            return
        }
        createNewJob {
            showLoadingDialog()
            requestAttend()
            // requestAttend catches every Throwable itself, so this line is reached after failures
            // as well and the dialog is hidden.
            hideLoadingDialog()
        }
    }

    private suspend fun requestAttend() {

        try {
            val map = HashMap<String, String>()
            edittext.text?.toString()?.let { map.put("replyDesc", it) }
            map.put("receivedId", receivedId.toString())
            map.put("isAttend", "0")
            val resp = RetrofitClients.createDevService().saveHytzReply(map).await()
            if (resp.status == 1) {
                ToastUtils.showShort("提交成功")
                finish()
            } else {
                ToastUtils.showShort(resp.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
            ToastUtils.showShort("提交失败：${e.message ?: ""}")
        }
    }

    private val textWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val text = edittext?.text
            if (text != null) {
                // Pasting 250 characters cuts the text to its first 200, shows 200/200 and moves
                // the cursor to the end; setText fires this watcher again, which then takes the
                // else branch.
                if (text.length > maxLength) {
                    ToastUtils.showShort("超出字数限制")
                    val s = text.toString().substring(0, maxLength)
                    edittext?.setText(s)
                    number?.setText("$maxLength/$maxLength")
                    edittext?.setSelection(edittext?.text?.length?:0)
                } else {
                    number?.setText("${text.length}/$maxLength")
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {

        }
    }
}
