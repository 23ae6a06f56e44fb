/*
 * Forwards a record to people the user picks, selected by the ids and type passed in the launching
 * intent. Tapping the person row opens PersonEditActivity, and the people it returns are added to
 * the shared persons list and summarised on screen. Tapping commit runs confirm, which checks that
 * list and then sends it to one of two endpoints, chosen by type.
 */
package cn.brilelix.goa.home.meeting.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import app.network2.RetrofitClients
import app.user.UserStore
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.pick.preson.activity.PersonEditActivity
import cn.brilelix.goa.pick.preson.model.SelectItem
import cn.brilelix.oa.R
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_meeting_forward.*
import retrofit2.HttpException
import retrofit2.await

class MeetingForwardActivity : BaseActivity() {

    /**
     * Set from getIntExtra with a default of 0, so after initViews it is never null, and 0 stands
     * for an id that was not passed.
     */
    private var meetingId: Int? = null
    private var receiveId: Int? = null
    private var persons = ArrayList<SelectItem>()
    /**
     * "USER" routes the save to saveUserForward; any other value, including null, routes it to
     * saveUnitForward.
     */
    private var type: String? = null

    override fun layoutId(): Int = R.layout.activity_meeting_forward

    override fun initViews() {
        toolbar_title.text = "转发"
        setSupportActionBar(this.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        nav_search.visibility = View.GONE
        meetingId = intent.getIntExtra("meetingId", 0)
        receiveId = intent.getIntExtra("receiveId", 0)
        type = intent.getStringExtra("type")
        bindListeners()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1002 matches the request code used when launching PersonEditActivity in bindListeners.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            val list = data?.getParcelableArrayListExtra<SelectItem>("data")
                    ?: ArrayList<SelectItem>()
            for (dt in list) {
                dt.selected = true
            }
            // Returned people are appended to the current list rather than replacing it.
            persons.addAll(list)
            refreshPersonText()
        }
    }

    fun bindListeners() {
        commit.setOnClickListener {
            confirm()
        }
        person_layout.setOnClickListener {
            val intent = Intent(this, PersonEditActivity::class.java)
            intent.putExtra("type", "inDepUser")
            val info = UserStore.loadUser(this)
            // If no user is stored or unitId is null, this puts a null Integer extra.
            intent.putExtra("startUnitId", info?.unitId?.toInt())
            // The current selection is sent so the picker can show it.
            intent.putParcelableArrayListExtra("data", persons)
            startActivityForResult(intent, 1002)
        }
    }

    fun confirm() {
        // The empty check runs inside the createNewJob block, so an empty list shows a toast and
        // sends no request.
        createNewJob {
            when {
                persons.isEmpty() -> {
                    ToastUtils.showShort("请选择接收人")
                }
                type == "USER" -> {
                    saveUserForward()
                }
                else -> {
                    saveUnitForward()
                }
            }
        }
    }

    fun refreshPersonText() {
        person_value.text = when {
            // For three people whose first name is A, this gives "A等3个人".
            persons.size > 1 -> "${persons[0].name}等${persons.size}个人"
            persons.size == 1 -> persons[0].name
            else -> ""
        }
    }

    suspend fun saveUserForward() {
        try {
            val map = HashMap<String, String>()
            // 0 means the id extra was not passed
            if (meetingId != 0) map["meetingId"] = "$meetingId"
            if (receiveId != 0) map["receiveId"] = "$receiveId"
            // The whole persons list, selected flags included, is sent as one JSON string form
            // field.
            map["forwardUser"] = Gson().toJson(persons)
            val data = RetrofitClients.createDevService().saveUserForWard(map).await()
            // Only status 1 counts as success; otherwise the server's desc is shown and the screen
            // stays open for a retry.
            if (data.status != 1) {
                ToastUtils.showShort(data.desc)
                return
            }
            ToastUtils.showShort("转发成功")
            finish()
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }


    /**
     * Builds the same fields as saveUserForward; only the endpoint differs.
     */
    suspend fun saveUnitForward() {
        try {
            val map = HashMap<String, String>()
            // 0 means the id extra was not passed
            if (meetingId != 0) map["meetingId"] = "$meetingId"
            if (receiveId != 0) map["receiveId"] = "$receiveId"
            map["forwardUser"] = Gson().toJson(persons)
            val data = RetrofitClients.createDevService().saveUnitForWard(map).await()
            if (data.status != 1) {
                ToastUtils.showShort(data.desc)
                return
            }
            ToastUtils.showShort("转发成功")
            finish()
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }


}
