/*
 * Shows one record's details and its leader opinions in a pull-to-refresh list, and lets the user
 * post a comment on it. initViews reads the record id and type from the intent, puts a header view
 * in front of LeaderOpinionAdapter through HeaderFooterAdapter, and starts a refresh. onRefresh
 * runs loadData, which runs requestDetail in a job; that method refills the shared leaderOpinions
 * list and binds the header. postCommentRequest sends commentText and reloads the detail when the
 * send succeeds.
 */
package cn.brilelix.goa.home.record.activity

import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.common.listener.HeaderFooterAdapter
import app.resources.record.adapter.LeaderOpinionAdapter
import app.network2.RetrofitClients
import app.pick.callback.RefreshListener
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.record.model.LeaderOpinion
import cn.brilelix.goa.home.record.model.Wleo
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_record_detail.*
import com.blankj.utilcode.util.ToastUtils
import retrofit2.HttpException
import retrofit2.await

class RecordDetailActivity : BaseActivity(), RefreshListener {
    /**
     * Both values stay -1 when the intent lacks the extra, and are sent to the requests as they
     * are; onResume hides commonEnterRoot only when recordType is 0.
     */
    var recordType = -1
    var recordId = -1
    /**
     * Set by the send button before postComment runs, so postCommentRequest always sends the text
     * that was checked.
     */
    var commentText = ""

    lateinit var leaderAdapter: LeaderOpinionAdapter
    /**
     * The adapter holds this same list, so requestDetail changes it in place instead of replacing
     * it.
     */
    var leaderOpinions = arrayListOf<LeaderOpinion>()

    var headerAdapter: HeaderFooterAdapter? = null

    var header: View? = null


    /**
     * Does nothing while header is null, that is before initViews has inflated it; achievement is
     * parsed as HTML only when non-empty.
     */
    fun bindDetail(wleo: Wleo) {
        header?.findViewById<TextView>(R.id.record_title)?.text = if (wleo.title.isEmpty()) "" else wleo.title
        header?.findViewById<TextView>(R.id.record_time)?.text = if (wleo.createDate.isEmpty()) "" else wleo.createDate
        header?.findViewById<TextView>(R.id.record_name)?.text = if (wleo.recorder.isEmpty()) "" else wleo.recorder
        header?.findViewById<TextView>(R.id.record_content)?.text = if (wleo.achievement.isNotEmpty()) Html.fromHtml(wleo.achievement) else ""
    }


    override fun layoutId() = R.layout.activity_record_detail

    override fun initViews() {
        recordType = intent.getIntExtra("type", recordType)
        recordId = intent.getIntExtra("wlcId", recordId)
        Log.d(TAG, "title:$title，type:$recordType，wlcId:$recordId")
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        nav_search.visibility = View.GONE

        sendText.setOnClickListener { v ->
            commentText = comment.text.toString()
            // isBlank also rejects whitespace-only input, which gets a toast and no request.
            if (commentText.isBlank()) {
                ToastUtils.showShort("内容不能为空")
                return@setOnClickListener
            }

            hideKeyboard(v.windowToken)
            postComment()
        }

        recyclerView.layoutManager = LinearLayoutManager(this)

        leaderAdapter = LeaderOpinionAdapter(this, leaderOpinions)
        headerAdapter = HeaderFooterAdapter(leaderAdapter)
        // Inflated against recyclerView for its layout params but not attached, because the header
        // adapter adds it as a list item.
        header = LayoutInflater.from(this).inflate(R.layout.record_detail_header, recyclerView, false)

        header?.let { headerAdapter?.addHeader(it) }

        recyclerView.adapter = headerAdapter
        // Registered before autoRefresh so the first automatic refresh reaches onRefresh.
        refresh_layout.setOnPullListener(this)

        refresh_layout.autoRefresh()
    }

    override fun onRefresh() = loadData()

    override fun onResume() {
        super.onResume()
        if (recordType == 0) {
            commonEnterRoot.visibility = View.GONE
        } else {
            commonEnterRoot.visibility = View.VISIBLE
        }

    }

    fun loadData() {
        createNewJob { requestDetail() }
    }

    suspend fun requestDetail() {
        try {
            val response = RetrofitClients.createDevService().getRecordDetail(recordId, recordType).await()
            // Any status other than 1 shows desc and closes the screen; the finally block still
            // stops the refresh indicator after this return.
            if (response.status != 1) {
                ToastUtils.showShort(response.desc)
                finish()
                return
            }

            val recordDetail = response.data
            // If data or wleo is null, nothing is bound and the old opinions stay on screen.
            recordDetail?.wleo?.let { wleo ->
                // leader adapter
                wleo.leaderOpinion?.let {
                    leaderOpinions.clear()
                    leaderOpinions.addAll(it)
                }

                // The outer adapter is notified because it is the one attached to the
                // RecyclerView.
                headerAdapter?.notifyDataSetChanged()

                // detail
                refresh_layout.finishRefresh()

                bindDetail(wleo)
            }
        } catch (e: HttpException) {
            Log.e(TAG, "HttpException:${e.message()}")
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            Log.e(TAG, "Throwable:${e.localizedMessage}")
            e.printStackTrace()
            ToastUtils.showShort("加载失败")
        } finally {
            // Runs on every path, including failures and the early return, so the indicator never
            // keeps spinning.
            refresh_layout.finishRefresh()
        }
    }


    fun postComment() {
        createNewJob { postCommentRequest() }
    }

    suspend fun postCommentRequest(){
        try {

            val response = RetrofitClients.createDevService().postComment(recordId, commentText).await()
            if (response.status != 1) {
                // desc may be null here, so a fallback message is shown.
                ToastUtils.showShort(response.desc ?: "发送失败")
            } else {
                ToastUtils.showShort("发送成功")
                comment.text.clear()
                // The input is cleared and the detail reloaded so the list reflects the server
                // state.
                loadData()
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            // Failures other than HTTP errors are only printed, with no toast.
            e.printStackTrace()
        }
    }

}
