/*
 * Lets the user pick one or more people and enter a reason, then submits both as an approval
 * request tied to the meeting or receive id from the launching intent. Tapping the person row
 * opens PersonEditActivity for request 1002, and onActivityResult adds the returned people to
 * persons and redraws the summary label. The text watcher caps the reason at maxLength and keeps
 * the counter label in step. On submit, confirm checks both inputs inside createNewJob, then
 * saveToAudit posts them; on success it finishes this screen and the one beneath it.
 */
package cn.brilelix.goa.home.meeting.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.network2.RetrofitClients
import app.user.UserStore
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.pick.preson.activity.PersonEditActivity
import cn.brilelix.goa.pick.preson.model.SelectItem
import cn.brilelix.oa.R
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_meeting_present.*
import retrofit2.HttpException
import retrofit2.await

class MeetingPresentActivity : BaseActivity() {

    private var meetingId: Int? = null
    private var receiveId: Int? = null

    private var persons: ArrayList<SelectItem> = ArrayList()

    override fun layoutId(): Int = R.layout.activity_meeting_present

    private val maxLength: Int = 200

    /**
     * Enforces maxLength as the user types. If a paste makes the text 230 characters long, it is
     * cut to the first 200 and the counter shows "200/200". setText fires onTextChanged again with
     * length 200, which takes the else branch.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        @SuppressLint("SetTextI18n")
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            edittext?.let {
                it.text?.let { text ->
                    if (text.length > maxLength) {
                        ToastUtils.showShort("超出字数限制")
                        var newStr = text.toString()
                        newStr = newStr.substring(0, maxLength)
                        edittext?.setText(newStr)
                        number?.text = "${maxLength}/${maxLength}"
                        // setText puts the cursor at the start, so it is moved back to the end of
                        // the cut text.
                        edittext?.setSelection(edittext?.text?.length ?: 0)
                    } else {
                        number?.text = "${text.length}/${maxLength}"
                    }
                }
            }

        }

        override fun afterTextChanged(s: Editable?) {

        }

    }

    override fun initViews() {
        toolbar_title.text = "呈批"
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        nav_search.visibility = View.GONE

        // A missing extra reads as 0, which saveToAudit treats as "not set".
        meetingId = intent.getIntExtra("meetingId", 0)
        receiveId = intent.getIntExtra("receiveId", 0)

        commit.setOnClickListener { confirm() }
        person_layout.setOnClickListener {
            val intent = Intent(this, PersonEditActivity::class.java).apply {
                putExtra("type", "inDepUser")
                putExtra("startUnitId", UserStore.loadUser(this@MeetingPresentActivity)?.unitId?.toInt())
                // Sends the current choices along so the picker can show them as already picked.
                putParcelableArrayListExtra("data", persons)
            }
            startActivityForResult(intent, 1002)
        }

        edittext.addTextChangedListener(textWatcher)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            // A result with no data yields an empty list, so nothing is added but the label is
            // still redrawn.
            val inArrays = data?.getParcelableArrayListExtra<SelectItem>("data") ?: arrayListOf()
            inArrays.forEach { it.selected = true }
            // Appends to any earlier picks rather than replacing them.
            persons.addAll(inArrays)
            refreshPersonText()
        }
    }


    fun confirm() {
        // Returning from the lambda skips the save. Because saveToAudit is suspend, the block must
        // run as a suspend context.
        createNewJob {
            if (persons.isEmpty()) {
                ToastUtils.showShort("请选择呈批人")
                return@createNewJob
            }
            if (edittext.text.isNullOrBlank()) {
                ToastUtils.showShort("请输入呈批事由")
                return@createNewJob
            }
            saveToAudit()
        }
    }

    suspend fun saveToAudit() {
        try {
            val params = HashMap<String, String>()

            // Ids of 0 are left out of the request, so only the ids the launcher supplied are
            // sent.
            if (meetingId != 0) {
                params["meetingId"] = meetingId.toString()
            }
            if (receiveId != 0) {
                params["receiveId"] = receiveId.toString()
            }
            // The whole SelectItem list goes as a single JSON string field, not one field per
            // person.
            params["auditUser"] = Gson().toJson(persons)
            params["auditContent"] = edittext.text.toString()

            val result = RetrofitClients.createDevService().saveToAduit(params).await()
            // Only status 1 counts as success; any other status shows the server's desc text.
            if (result.status == 1) {
                ToastUtils.showShort("呈批成功")
                // Close this screen and the one that opened it
                ActivityUtils.getActivityList().let {
                    // ActivityUtils lists the newest first; the list must hold at least two.
                    it[0].finish()
                    it[1].finish()
                }
            } else {
                ToastUtils.showShort(result.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (th: Throwable) {
            // Errors other than HTTP errors are only logged; the user sees no message.
            th.printStackTrace()
        }
    }

    fun refreshPersonText() {
        person_value.text = when {
            // Three people with the first named A give "A等3个人"; one person shows just that name;
            // none clears the label.
            persons.size > 1 -> {
                "${persons[0].name}等${persons.size}个人"
            }
            persons.size == 1 -> {
                persons[0].name
            }
            else -> ""
        }
    }
}
