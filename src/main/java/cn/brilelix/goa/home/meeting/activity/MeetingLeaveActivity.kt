/*
 * Lets a user submit a leave reason for the meeting whose id arrives in the "receiveId" intent
 * extra. initViews reads that id, sets up the toolbar and input, then calls loadData, which runs
 * requestDetail and then refreshLeaveState in one job, so the view state is set only after the
 * server's leave record is stored in leaveInfo. commit checks the trimmed text and runs
 * requestAttend between showing and hiding a loading dialog. A TextWatcher caps the input at
 * maxLength characters and keeps the counter label in step.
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
import cn.brilelix.goa.home.meeting.model.LeaveInfo
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_meeting_present.*
import retrofit2.HttpException
import retrofit2.await

class MeetingLeaveActivity : BaseActivity() {

    override fun layoutId() = R.layout.activity_meeting_present

    var receiveId = 0

    override fun initViews() {
        // Zero is also the default when the extra is absent, so the screen closes before any view
        // or network setup.
        this.receiveId = intent.getIntExtra("receiveId", 0)
        if (receiveId == 0) {
            ToastUtils.showShort("会议不存在")
            finish()
            return
        }

        this.setSupportActionBar(toolbar)
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        this.toolbar_title.text = "请假"
        this.nav_search.visibility = View.GONE

        setupInputViews()
        loadData()
    }

    fun setupInputViews() {
        this.person_layout.visibility = View.GONE
        this.commit.setOnClickListener { commit() }
        this.edittext.hint = "请输入请假事由"
        this.edittext.addTextChangedListener(this.textWatcher)
    }

    fun loadData() {
        // Both calls run in order in one coroutine because refreshLeaveState reads the leaveInfo
        // that requestDetail stores.
        createNewJob {
            requestDetail()
            refreshLeaveState()
        }
    }

    var leaveInfo: LeaveInfo? = null

    /**
     * Does nothing while leaveInfo is null. isLeave == 1 locks the input and shows the saved
     * reason; any other value makes the input and submit button available.
     */
    fun refreshLeaveState() {
        this.leaveInfo?.let { leaveInfo ->
            if (leaveInfo.isLeave == 1) {
                this.commit.visibility = View.GONE
                this.edittext.isEnabled = false
                this.number.visibility = View.GONE
                this.edittext.setText(leaveInfo.leaveContent)
            } else {
                this.commit.visibility = View.VISIBLE
                this.edittext.isEnabled = true
                this.number.visibility = View.VISIBLE
            }
        }
    }

    suspend fun requestDetail() {
        try {
            val params = HashMap<String, String>()
            params["receiveId"] = receiveId.toString()
            val data = RetrofitClients.createDevService().leave(params).await()
            // Status 1 counts as success; any other status shows the server's desc and leaves
            // leaveInfo unchanged.
            if (data.status == 1) {
                this.leaveInfo = data.data
            } else {
                ToastUtils.showShort(data.desc)
            }
        } catch (http: HttpException) {
            ToastUtils.showLong("服务器错误：${http.code()}， ${http.message()}")
        } catch (e: Throwable) {
            // Other failures are only logged, so leaveInfo keeps its previous value.
            e.printStackTrace()
        }
    }

    fun commit() {
        val input = this.edittext.text?.trim()?.toString()
        // Both null text and text that is empty after trimming stop here, because null?.isEmpty()
        // yields null and null != false is true.
        if (input?.isEmpty() != false) {
            ToastUtils.showShort("请输入请假事由")
            return
        }
        createNewJob {
            showLoadingDialog()
            // requestAttend catches its own exceptions, so hideLoadingDialog is reached after a
            // failed request too.
            requestAttend()
            hideLoadingDialog()
        }
    }

    suspend fun requestAttend() {
        try {
            val params = HashMap<String, String>()
            // The untrimmed text is sent, while the check in commit used the trimmed text.
            this.edittext.text?.toString()?.let {
                params["content"] = it
            }
            params["receiveId"] = receiveId.toString()
            val data = RetrofitClients.createDevService().saveLeave(params).await()
            if (data.status == 1) {
                ToastUtils.showShort("提交成功")
                // On success this finishes the first two entries of ActivityUtils' activity list,
                // not only this screen.
                ActivityUtils.getActivityList().let {
                    it[0].finish()
                    it[1].finish()
                }
            } else {
                ToastUtils.showShort(data.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private val maxLength = 200
    private val textWatcher = object : TextWatcher {
        @SuppressLint("SetTextI18n")
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val editable = edittext?.text
            val len = editable?.length
            if (len != null) {
                // Example: pasting text that brings the length to 205 cuts it to the first 200
                // characters, sets the counter to 200/200 and moves the cursor to the end; setText
                // calls this method again with length 200, which takes the else branch.
                if (len > maxLength) {
                    ToastUtils.showShort("超出字数限制")
                    val str = editable.toString()
                    //截取新字符串
                    val newStr = str.substring(0, maxLength)
                    edittext?.setText(newStr)
                    number?.text = "$maxLength/$maxLength"
                    edittext?.setSelection(edittext?.text?.length ?: 0)
                } else {
                    number?.text = "$len/$maxLength"
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }
    }
}
