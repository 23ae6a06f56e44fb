/*
 * Screen for sending a document or approval item back with a written reason. Intent extras set the
 * mode: a nonzero taskId makes it fetch fallback options, list them under a header with a tip, and
 * later submit a fallback to the chosen step; otherwise it submits a plain send-back. The isDoc
 * flag picks the document or approval endpoint for every request. The reason is typed into a list
 * footer capped at 200 characters. A successful submit opens the matching center screen with
 * CLEAR_TOP and finishes this one.
 */
package cn.brilelix.goa.home.doc.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.doc.adapter.FallbackOptionsAdapter
import app.network2.RetrofitClients
import app.common.listener.HeaderFooterAdapter
import app.ui.common.addDefaultItemDecoration
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.cyridor.activity.ApprovalCenterActivity
import cn.brilelix.goa.home.doc.model.FallBackOption
import cn.brilelix.goa.home.doc.model.FallbackOptionsItem
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_doc_back.*
import retrofit2.HttpException
import retrofit2.await
import java.util.concurrent.CancellationException

class DocBackActivity : BaseActivity() {

    private var isDoc = true // 区分是公文还是审批
    private var documentId: String? = null
    /**
     * Zero means no task, which selects the plain send-back path in initViews and commit.
     */
    private var taskId: Long = 0L
    private var moduleCode: String? = null
    private var recordId: Long = 0L
    private var procInstId: Long = 0L
    override fun layoutId() = R.layout.activity_doc_back

    private var adapter: FallbackOptionsAdapter? = null
    private var headerViewAdapter: HeaderFooterAdapter? = null
    /**
     * Set only by getBackOptions on a status-1 response with non-null data; while it stays null,
     * the tip, header and list updates in initViews do nothing.
     */
    private var fallBackOption: FallBackOption? = null

    private var edittext: EditText? = null

    private var number: TextView? = null

    private val maxLength: Int = 200

    /**
     * The adapter is built on this same list, so it is refilled in place rather than replaced;
     * docFallBack indexes it with the adapter's selected position.
     */
    private var list = ArrayList<FallbackOptionsItem>()

    override fun initViews() {
        // A missing extra leaves the default true, so the document endpoints are used.
        isDoc = intent.getBooleanExtra("isDoc", isDoc)
        documentId = intent.getStringExtra("id")
        taskId = intent.getLongExtra("taskId", 0)
        moduleCode = intent.getStringExtra("moduleCode")
        recordId = intent.getLongExtra("recordId", 0)
        procInstId = intent.getLongExtra("procInstId", 0)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar_title.text = "退回原因"
        nav_search.visibility = View.GONE
        initRecyclerView()
        // Options are fetched only in fallback mode; the send-back path keeps an empty list and no
        // header.
        if (taskId.toInt() != 0) {

            createNewJob {
                // 获取退回选项
                getBackOptions()

                // Only these two fallbackSet values change the tip text; any other value leaves
                // the layout's text.
                fallBackOption?.fallbackSet?.let {
                    when (it) {
                        "beforeStep" -> top_tips_tv.text = "当前可退回到上一步骤"
                        "allHistoryStep" -> top_tips_tv.text = "当前可退回到之前任意一步"
                    }
                }
                if (taskId.toInt() != 0) {
                    // The header and tip appear only when the server returned at least one option.
                    if (!fallBackOption?.fallbackOptions.isNullOrEmpty()) {
                        val header = LayoutInflater.from(this@DocBackActivity).inflate(
                            R.layout.item_recyclerview_header,
                            recyclerView,
                            false
                        )
                        header.findViewById<TextView>(R.id.title).text = "退回到"
                        header.findViewById<TextView>(R.id.title)
                            .setTextColor(resources.getColor(R.color.doc_title))
                        headerViewAdapter?.addHeader(header)
                        top_tips.visibility = View.VISIBLE
                    }
                }
                // This listener is set only after the options request has finished, inside the
                // job.
                close.setOnClickListener {
                    top_tips.visibility = View.GONE
                }
                fallBackOption?.fallbackOptions?.let {
                    list.clear()
                    // Null entries are dropped, so list positions match the rows the adapter
                    // shows.
                    list.addAll(it.filterNotNull())
                    adapter?.notifyDataSetChanged()
                }

            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addDefaultItemDecoration(this)
        adapter = FallbackOptionsAdapter(this, list)
        // The list is wrapped so that the reason footer and the later options header can be
        // attached around it.
        headerViewAdapter = HeaderFooterAdapter(adapter!!)
        recyclerView.adapter = headerViewAdapter
        // Inflated against recyclerView for layout params but not attached; the wrapper adds it as
        // a footer.
        val footerView = LayoutInflater.from(this).inflate(R.layout.layout_back_footer, recyclerView, false)
        headerViewAdapter?.addFooter(footerView)
        edittext = footerView.findViewById(R.id.edittext)
        number = footerView.findViewById(R.id.number)
        // Focus is cleared and the keyboard hidden before validation runs.
        commit.setOnClickListener {
            edittext?.clearFocus()
            hideKeyboard(edittext?.windowToken)
            commit()
        }
        edittext?.addTextChangedListener(charLimitWatcher)
        // Starts the counter, for example "0/200" for an empty field.
        number?.text = "${edittext?.text?.length}/$maxLength"
    }

    private val charLimitWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        @SuppressLint("SetTextI18n")
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Reads the field itself rather than s. Pasting 250 characters cuts the text to its
            // first 200. Because setText fires this watcher again, that pass takes the else branch
            // with length 200. The explicit setSelection is needed because setText moves the
            // cursor.
            edittext?.text?.let { editable ->
                if (editable.length > maxLength) {
                    ToastUtils.showShort("超出字数限制")
                    val result = editable.toString().substring(0, maxLength)
                    edittext?.setText(result)
                    number?.text = "$maxLength/$maxLength"
                    // 光标移动到末尾
                    edittext?.setSelection(edittext?.text?.length ?: 0)
                } else {
                    number?.text = "${editable.length}/$maxLength"
                }
            }

        }

        override fun afterTextChanged(s: Editable?) {
        }
    }


    private fun commit() {
        // TextUtils.isEmpty checks only length, so a reason of spaces passes.
        if (edittext?.text == null || TextUtils.isEmpty(edittext?.text.toString())) {
            ToastUtils.showShort("原因不能为空")
            return
        }
        // Blocks double submits. Both request functions catch every Throwable, so the button is
        // re-enabled and the dialog hidden on success, failure or cancellation.
        commit.isEnabled = false
        createNewJob {
            showLoadingDialog()
            // A nonzero taskId sends a fallback to a chosen step; otherwise a plain send-back goes
            // out with just the document id and reason.
            if (taskId.toInt() != 0) {
                docFallBack()
            } else {
                sendBack()
            }
            commit.isEnabled = true
            hideLoadingDialog()
        }
    }

    private suspend fun sendBack() {
        try {
            val params = HashMap<String, String>()
            documentId?.let {
                // The id is sent only when the intent supplied one.
                params["receiveDocumentId"] = it
            }
            edittext?.text?.let {
                params["reason"] = it.toString()
            }
            val service = RetrofitClients.createDevService()
            val call = if (isDoc) service.sendBack(params) else service.approvalSendBack(params)
            val result = call.await()

            // Status 1 means success; any other status shows the server's desc text.
            if (result.status == 1) {
                ToastUtils.showShort("退回成功")
                navigateToCenter()
            } else {
                ToastUtils.showShort(result.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
            if (e !is CancellationException) ToastUtils.showShort("退回失败，请检查网络后重试")
        }
    }

    private suspend fun docFallBack() {
        // An empty list means the options request failed or returned no steps.
        if (list.isEmpty()) {
            ToastUtils.showShort("当前步骤不支持退回")
            return
        }
        try {
            val params = HashMap<String, String>()
            moduleCode?.let {
                params["moduleCode"] = it
            }
            params["taskId"] = taskId.toString()

            params["recordId"] = recordId.toString()
            adapter?.let {
                // The chosen row's activityInstId tells the server which step to return to.
                params["actinstId"] = list[it.selectedPosition].activityInstId.toString()
            }

            edittext?.text?.let {
                params["backReason"] = it.toString()
            }

            val service = RetrofitClients.createDevService()
            val call = if (isDoc) service.fallBack(params) else service.approvalFallBack(params)

            val result = call.await()

            if (result.status == 1) {
                ToastUtils.showShort("退回成功")
                navigateToCenter()
            } else {
                ToastUtils.showShort(result.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
            if (e !is CancellationException) ToastUtils.showShort("退回失败，请检查网络后重试")
        }
    }

    private suspend fun getBackOptions() {
        try {
            val params = HashMap<String, String>()
            params["procInstId"] = procInstId.toString()
            params["taskId"] = taskId.toString()
            val service = RetrofitClients.createDevService()
            // The same isDoc switch as the submit calls picks which options endpoint is queried.
            val call = if (isDoc) service.getFallbackOptions(params) else service.getApprovalFallbackOptions(params)

            val result = call.await()

            if (result.status == 1) {
                // A null data payload leaves fallBackOption unchanged, with no message.
                result.data?.let {
                    fallBackOption = it
                }
            } else {
                ToastUtils.showShort(result.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
            if (e !is CancellationException) ToastUtils.showShort("获取退回选项失败，请检查网络后重试")
        }
    }


    private fun navigateToCenter() {
        if (isDoc) {
            startActivity(Intent(this, DocCenterActivity::class.java).apply {
                // With CLEAR_TOP, a center screen already in the task is brought forward and the
                // screens above it are removed; finish() then closes this one.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            })
        } else {
            startActivity(Intent(this, ApprovalCenterActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            })
        }
        finish()
    }
}
