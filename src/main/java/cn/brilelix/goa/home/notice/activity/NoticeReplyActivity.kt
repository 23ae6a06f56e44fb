/*
 * Collects and submits a reply to a notice. initViews reads receivedId and closes the screen when
 * it is 0; otherwise the submit button runs commit, which rejects blank input and then runs
 * feedBack inside a job, between showing and hiding the loading dialog. feedBack posts the text
 * with receivedId and a fixed indicatorId, and closes the screen only when the reply status is 1.
 * A text watcher holds the input to maxLength characters and updates the count label.
 */
package cn.brilelix.goa.home.notice.activity

import android.text.Editable
import android.text.TextUtils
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
 * 描述：通知公告回复
 */
class NoticeReplyActivity : BaseActivity() {

    private var receivedId: Int = 0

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
        toolbar_title.text = "回复"
        nav_search.visibility = View.GONE
        setupInput()
    }

    private fun setupInput() {
        commit.setOnClickListener { commit() }
        edittext.hint = "请输入回复内容"
        edittext.addTextChangedListener(textWatcher)
    }

    private fun commit() {
        // Whitespace-only input counts as empty here, but feedBack later sends the text untrimmed.
        if (TextUtils.isEmpty(edittext.text?.trim())) {
            ToastUtils.showShort("回复内容不能为空")
            return
        }
        createNewJob {
            showLoadingDialog()
            // All errors are caught inside feedBack, so hideLoadingDialog runs whether or not the
            // request succeeds.
            feedBack()
            hideLoadingDialog()
        }
    }

    private suspend fun feedBack() {
        try {
            val map = HashMap<String, String>()
            edittext.text?.toString()?.let { map.put("replyDesc", it) }
            map.put("receivedId", receivedId.toString())
            // The same indicatorId value is sent with every reply; nothing on this screen changes
            // it.
            map.put("indicatorId", "5821")
            val resp = RetrofitClients.createDevService().saveReply(map).await()
            if (resp.status == 1) {
                ToastUtils.showShort("回复成功")
                finish()
            } else {
                ToastUtils.showShort(resp.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
            // Any failure other than an HTTP error status, such as no connection or a parse error,
            // lands here with one fixed message.
            ToastUtils.showLong("回复失败，请检查网络后重试")
        }
    }

    private val textWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val text = edittext?.text
            if (text != null) {
                // With 205 characters typed, the text is cut back to the first 200 and the cursor
                // set to its end; the resulting setText re-enters this watcher, which then just
                // shows 200/200.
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
