/*
 * Lets the user write one work-log entry, each request running inside createNewJob. On start it
 * reads type and wlcId from the intent, fetches the log title for wlcId, stores it in recordTitle
 * and shows it. The send button posts wlcId, recordTitle and the entered text. recordTitle is
 * shared state: a send before the title fetch succeeds posts the empty initial title.
 */
package cn.brilelix.goa.home.record.activity

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import app.resources.ResourceIds
import app.network2.RetrofitClients
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.magicasakura.widgets.TintToolbar
import cn.brilelix.oa.R
import retrofit2.HttpException
import retrofit2.await
import java.util.concurrent.CancellationException

/**
 * 写工作日志
 */
class WriteRecordActivity : BaseActivity() {

    /**
     * Both ids default to -1, which is kept when the intent lacks the matching extra.
     */
    private var type = -1
    private var recordTitle = "" //日志标题
    private var wlcId = -1

    override fun layoutId(): Int = R.layout.activity_record_write

    override fun initViews() {
        type = intent.getIntExtra("type", type)
        wlcId = intent.getIntExtra("wlcId", wlcId)
        Log.e(TAG, "type:" + type + "，wlcId:" + wlcId)
        setSupportActionBar(findViewById<TintToolbar>(ResourceIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<ImageButton>(ResourceIds.nav_search).visibility = View.GONE
        getRecordTitle()
        findViewById<Button>(ResourceIds.send).setOnClickListener {
            saveWorkLog()
        }

    }

    fun getRecordTitle() {
        createNewJob {
            getWorkLogTitleRequest()
        }
    }

    /**
     * 保存工作日志
     */
    fun saveWorkLog() {
        createNewJob {
            saveWorkLogRequest()
        }
    }

    /**
     * 获取日志标题
     */
    suspend fun getWorkLogTitleRequest() {
        try {
            val dataWrapper = RetrofitClients.createDevService().getWorkLogTitle(wlcId).await()
            // Status 1 means success; any other status shows desc and closes the screen.
            if (dataWrapper.status == 1) {
                recordTitle = dataWrapper.data.toString()
                findViewById<TextView>(ResourceIds.record_title).let {
                    it.text = dataWrapper.data.toString()
                }
            } else {
                ToastUtils.showShort(dataWrapper.desc)
                finish()
            }
        } catch (e: HttpException) {
            Log.e(TAG, "HttpException:" + e.message())
            // An HTTP error only shows a toast and leaves the screen open, unlike the other
            // failures below, which finish it.
            ToastUtils.showLong("服务器错误：" + e.code() + "， " + e.message())
        } catch (e: Throwable) {
            // Cancellation is rethrown so the coroutine stops normally instead of being reported
            // as a network error and closing the screen.
            if (e is CancellationException) throw e
            Log.e(TAG, "Throwable:" + e.localizedMessage.toString())
            e.printStackTrace()
            ToastUtils.showLong("网络错误：" + e.localizedMessage)
            finish()
        }
    }

    /**
     * 保存工作日志
     */
    suspend fun saveWorkLogRequest() {
        try {
            findViewById<EditText>(ResourceIds.content).let {
                it.text.toString().apply {
                    // Empty or whitespace-only content sends no request and only prompts for
                    // input.
                    if (!isBlank()) {
                        val dataWrapper = RetrofitClients.createDevService().commitRecord(wlcId,recordTitle,this).await()
                        if (dataWrapper.status == 1) {
                            // With status 1, only the data text "true" counts as saved; any other
                            // value, for example "false", is treated as a log already added today.
                            if(dataWrapper.data.toString() == "true"){
                                ToastUtils.showShort("发表成功")
                                // Result code 1 is set before finishing, so the caller can tell a
                                // successful save from a plain back press.
                                setResult(1)
                                finish()
                            }else{
                                ToastUtils.showShort("您今天已经添加了日志,不可重复添加!")
                            }
                        } else {
                            ToastUtils.showShort(dataWrapper.desc?:"添加失败")
                        }
                    } else {
                        ToastUtils.showShort("请输入内容")
                    }
                }
            }

        } catch (e: HttpException) {
            Log.e(TAG, "HttpException:" + e.message())
            ToastUtils.showLong("服务器错误：" + e.code() + "， " + e.message())
        } catch (e: Throwable) {
            // Cancellation is rethrown as in the title request; other errors keep the screen open
            // so the text can be sent again.
            if (e is CancellationException) throw e
            Log.e(TAG, "Throwable:" + e.localizedMessage.toString())
            e.printStackTrace()
            ToastUtils.showLong("网络错误：" + e.localizedMessage)
        }
    }
}
