/*
 * Lets the user forward a notice, identified by the "receivedId" extra, to people picked in
 * SelectPersonActivity, with an optional SMS reminder. The picker returns its choices in
 * onActivityResult, which refills selectedPersons and the persons label. confirm then requires
 * that label to be non-empty before forwardNotice posts the notice id, the selection as JSON and
 * any SMS fields to saveForward. A status of 1 closes the screen; any other status or error only
 * shows a toast, so the user can retry.
 */
package cn.brilelix.goa.home.notice.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View

import app.network2.RetrofitClients

import com.blankj.utilcode.util.ToastUtils

import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.email.model.AttachsItem
import cn.brilelix.goa.home.notice.model.SendForm
import cn.brilelix.goa.pick.preson.activity.SelectPersonActivity
import cn.brilelix.goa.pick.preson.model.SelectItem
import cn.brilelix.oa.R

import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_forward_notice.*

import retrofit2.HttpException
import retrofit2.await

class ForwardNoticeActivity : BaseActivity() {

    private var noticeId = 0
    private var noticeTitle: String? = null

    private val selectedPersons = ArrayList<SelectItem>()
    private var form = SendForm()// 创建文件/公文 表单
    private var messageCheck: Boolean? = false
    override fun layoutId(): Int = R.layout.activity_forward_notice

    override fun initViews() {
        noticeTitle = intent.getStringExtra("noticeTitle")
        // A missing extra reads as 0, which is treated as no notice: the screen closes and returns
        // before any view setup.
        noticeId = intent.getIntExtra("receivedId", 0)
        if (noticeId == 0) {
            ToastUtils.showShort("通知不存在")
            finish()
            return
        }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar_title.text = "转发"
        nav_search.visibility = View.GONE
        bindListeners()

    }

    fun bindListeners() {
        bottom.setOnClickListener { selectPersons() }
        commit.setOnClickListener { confirm() }

        // both branches reset the flag; the SMS option is read from the switch directly when sending
        message_switch.setOnCheckedChangeListener { _, isChecked ->
            if(message_switch.isChecked){
                messageCheck = false
            }else{
                messageCheck = false
            }

        }
    }

    fun selectPersons() {
        val intent = Intent(this@ForwardNoticeActivity, SelectPersonActivity::class.java)
        intent.putExtra("type", "crossDepUser")
        intent.putExtra("title", "选择人")
        // Passes the current selection back in, so the picker starts from the earlier choices;
        // request code 1001 must match the check in onActivityResult.
        intent.putExtra("data", selectedPersons)
        intent.putExtra(SelectPersonActivity.MODE_KEY, SelectPersonActivity.MODE_MULT)
        startActivityForResult(intent, 1001)
    }

    fun confirm() {
        // Checks the label rather than the list; an empty pick, e.g. zero persons, joins to an
        // empty string and is rejected here.
        if (TextUtils.isEmpty(persons.text)) {
            ToastUtils.showShort("请选择办理人")
            return
        }
        createNewJob {
            showLoadingDialog()
            val attaches = ArrayList<AttachsItem>()
            form.files?.let {
                attaches.addAll(it.filter { !it.isLocalFile })
            }

            // forwardNotice catches every Throwable itself, so the loading dialog is hidden after
            // failures as well.
            forwardNotice()

            hideLoadingDialog()
        }
    }

    suspend fun forwardNotice() {
        try {
            // with returns the map through the trailing this, so request is the filled HashMap.
            val request = with(HashMap<String, String>()) {
                put("receivedId", noticeId.toString())
                put("personVOList", Gson().toJson(ArrayList(selectedPersons)))
                val messageSwitch =  message_switch.isChecked
                // The SMS keys are sent only when the switch is on at send time; with it off, the
                // request carries just the id and the person list.
                if(messageSwitch){
                    put("remindType","SMS")
                    put("smsContent","转发了《${noticeTitle}》给您，请登录平台查收。")
                }
                this
            }

            val forwardService = RetrofitClients.createDevService()
            // await suspends until the call ends and throws HttpException on a non-2xx reply,
            // which is handled below.
            val resp = forwardService.saveForward(request).await()
            when (resp.status) {
                1 -> {
                    ToastUtils.showShort("转发成功")
                    finish()
                }
                else -> {
                    ToastUtils.showShort(resp.desc)
                }
            }

        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
            ToastUtils.showShort("转发失败：${e.message ?: ""}")
        }

    }

    fun joinPersonNames(): String {
        val names = selectedPersons.map { i -> i.name }
        // E.g. names A and B give "A,B"; an empty selection gives an empty string.
        return names.joinToString(",")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // No data yields an empty list, which still clears the previous selection.
            val list = data?.getParcelableArrayListExtra<SelectItem>("data") ?: ArrayList()
            selectedPersons.clear()
            // Items are flagged selected before they are stored, so the list that selectPersons
            // later sends as "data" carries them flagged.
            list.forEach { i -> i.selected = true }
            selectedPersons.addAll(list)
            persons.text = joinPersonNames()
        }
    }

}
