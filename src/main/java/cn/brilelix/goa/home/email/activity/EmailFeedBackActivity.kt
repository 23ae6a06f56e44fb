/*
 * Collects feedback text for one mail whose id comes from the "id" long extra, closing at once
 * with a toast when that id is missing. A TextWatcher caps the input at maxLength characters and
 * keeps the counter in step. commit rejects empty text, then runs feedBack inside a job from
 * createNewJob, between showing and hiding the loading dialog. feedBack posts the content and mail
 * id, finishes on status 1, and otherwise shows the server's desc or an error toast.
 */
package cn.brilelix.goa.home.email.activity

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
import java.util.concurrent.CancellationException

class EmailFeedBackActivity : BaseActivity() {

    var mailId: Long = 0L
    val maxLength = 200

    override fun layoutId(): Int {
        return R.layout.activity_email_feedback
    }

    override fun initViews() {
        // getLongExtra falls back to 0, so an absent extra and an id of zero are treated the same
        // and both close the screen.
        mailId = intent.getLongExtra("id", 0)
        if (mailId == 0L) {
            ToastUtils.showShort("邮件不存在")
            finish()
            return
        }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar_title.text = "反馈"
        nav_search.visibility = View.GONE
        bindListeners()
    }

    private fun bindListeners() {
        commit.setOnClickListener {
            commit()
        }
        edittext.addTextChangedListener(textWatcher)
    }

    // Truncates the input to maxLength characters and keeps the counter up to date
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val text = edittext?.text ?: return
            // Pasting 250 characters, for example, keeps the first 200. The setText call fires
            // this watcher again, and that second pass takes the else branch, writing 200/200 once
            // more.
            if (text.length > maxLength) {
                ToastUtils.showShort("超出字数限制")
                val s = text.toString().substring(0, maxLength)
                edittext?.setText(s)
                number?.setText("$maxLength/$maxLength")
                // setText resets the cursor, so it is moved back to the end of the truncated text.
                edittext?.setSelection(edittext?.text?.length ?: 0)
            } else {
                number?.setText("${text.length}/$maxLength")
            }

        }

        override fun afterTextChanged(s: Editable?) {
        }

    }

    private fun commit() {
        val str = edittext.text?.toString()
        if (str.isNullOrEmpty()) {
            ToastUtils.showShort("反馈内容不能为空")
            return
        }
        // feedBack catches every Throwable, so hideLoadingDialog is reached on success and on
        // failure alike.
        createNewJob {
            showLoadingDialog()
            feedBack()
            hideLoadingDialog()
        }
    }

    private suspend fun feedBack() {
        try {
            val body = HashMap<String, String>()
            // The text is read again here, so the request carries whatever the field holds when
            // the job runs.
            edittext.text?.toString()?.let { body["feedbackContent"] = it }
            body["recFileId"] = mailId.toString()
            val res = RetrofitClients.createDevService()
                    .feedbackMail(body)
                    .await()
            if (res.status == 1) {
                ToastUtils.showShort("反馈成功")
                finish()
            } else {
                ToastUtils.showShort(res.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
            // A cancelled job is logged but shows no toast.
            if (e !is CancellationException) ToastUtils.showLong("反馈失败，请检查网络后重试")
        }
    }
}
