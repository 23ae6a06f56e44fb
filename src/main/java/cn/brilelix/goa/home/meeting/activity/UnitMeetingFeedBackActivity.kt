/*
 * Shows a feedback screen for a meeting's attendees and submits the chosen users. On open,
 * getUserList fetches the users for the intent's receiveId, stores them in selectedUsers and
 * writes a summary into person_value. The commit button runs commitUser, which sends those users'
 * receiveIds to saveBack. Tapping person_layout opens UnitFeedUserActivity with the same
 * receiveId. Each network call runs inside createNewJob, and commit sends whatever selectedUsers
 * holds at that moment, so the list is empty if the fetch has not finished or has failed.
 */
package cn.brilelix.goa.home.meeting.activity

import android.content.Intent
import android.view.View
import app.network2.RetrofitClients
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.meeting.model.FeedUser
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_meeting_present.*
import retrofit2.await

class UnitMeetingFeedBackActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_meeting_present
    }
    private var receiveId = 0
    private var pageIndex = 0
    /**
     * Only getUserList writes this list, and commitUser reads it to build "ids".
     */
    private val selectedUsers = mutableListOf<FeedUser>()

    suspend fun commitUser(){
        try {
            val params = HashMap<String, String>()
            // A value of 0 means the extra was missing, so the key is left out of the request.
            if (receiveId!=0) {
                params["receiveId"] = receiveId.toString()
            }
            val list = mutableListOf<String>()
            for (user in selectedUsers){
                list.add(user.receiveId.toString())
            }
            // For example, users with receiveIds 3 and 7 give "3,7", and an empty selection gives
            // an empty string.
            params["ids"] = list.joinToString(",")
            val result = RetrofitClients.createDevService().saveBack(params).await()
            if(result.status==1){
                ToastUtils.showShort("提交成功")
                // close this screen and the one beneath it
                val stack = ActivityUtils.getActivityList()
                // Reads entries 0 and 1 directly, so at least two activities must be tracked at
                // this point.
                stack[0].finish()
                stack[1].finish()
            }else{
                ToastUtils.showShort(result.desc)
            }
        } catch (e: retrofit2.HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            ToastUtils.showShort("提交失败")

        }
    }

    suspend fun getUserList(){
        try {
            val params = HashMap<String, String>()
            if (receiveId!=0) {
                params["originalId"] = receiveId.toString()
            }
            params["pageIndex"] = pageIndex.toString()
            params["pageSize"] = "15"
            val result = RetrofitClients.createDevService().getUserList(params).await()
            if(result.status==1){
                if (!result.data.isNullOrEmpty()){
                    // For example, a first user named A in a list of 3 users shows "A等3人". Nothing
                    // is written when data is null or empty.
                    person_value.text = "${result.data?.get(0)?.receiveUserName}等${result?.data?.size}人"
                }
                // Clearing happens only when status is 1, so a failed reply keeps the earlier
                // selection.
                selectedUsers.clear()
                result.data?.let {
                        selectedUsers.addAll(it)
                }
            }else{
                ToastUtils.showShort(result.desc)
            }
        } catch (e: retrofit2.HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (throwable: Throwable) {
            throwable.printStackTrace()

        }
    }

    fun commit(){
        createNewJob {
            commitUser()
        }
    }

    fun requestData(){
        createNewJob {
            getUserList()
        }
    }

    override fun initViews() {
        toolbar_title.text = "反馈"
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        nav_search.visibility = View.GONE
        val meetingId = intent.getIntExtra("meetingId",0)
        receiveId = intent.getIntExtra("receiveId",0)

        commit.setOnClickListener {
            commit()
        }
        person_layout.setOnClickListener {
            val intent = Intent(it.context, UnitFeedUserActivity::class.java)
            intent.putExtra("receiveId",receiveId)
            it.context.startActivity(intent)
        }

        edittext.hint = "请输入其他参会人员"
        number.visibility = View.GONE
        // Called last, after the views and listeners are set, because the reply writes to
        // person_value.
        requestData()

    }
}
