/*
 * Base for document list screens. In onCreate it reads the document id, task id, type, link and
 * register flag from the arguments, and closes the host activity when both the link and the id are
 * empty. onViewCreated then binds the refresh layout, list and footer, lets the subclass build its
 * list through initList, and starts an automatic refresh with this fragment as the pull listener.
 * Body and attachment taps reported by DocDetailAdapter open in quick preview.
 */
package app.doc.detail

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.base.fragment.TrackedFragment
import app.doc.adapter.DocDetailAdapter
import app.pick.callback.RefreshListener
import app.ui.file.openQuickPreview
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.home.doc.model.FilesItem
import cn.brilelix.lsrefresh.LSPullRefreshLayout
import cn.brilelix.oa.R

abstract class BaseDocListFragment : TrackedFragment(), RefreshListener, DocDetailAdapter.DocItemListener {
    protected var refreshLayout: LSPullRefreshLayout? = null
    protected var recyclerView: RecyclerView? = null
    protected var bottomFooter: LinearLayout? = null

    protected var newMobileLink: String? = null
    var isRegister: Boolean = false
        protected set
    var receiveDocumentId: String = ""
        protected set
    protected var taskId: String = ""
    /**
     * Stays TYPE_SIXTH until onCreate reads the arguments, and whenever no arguments were given.
     */
    protected var type: Int = TYPE_SIXTH

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bottomFooter = view.findViewById(R.id.bottom_footer)
        refreshLayout = view.findViewById(R.id.refresh_layout)
        recyclerView = view.findViewById(R.id.recyclerView)

        // Runs before the pull listener is attached and autoRefresh is called, so the subclass's
        // list setup is done before the first refresh starts.
        initList()

        refreshLayout?.setOnPullListener(this)
        refreshLayout?.autoRefresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key falls back to an empty string, so receiveDocumentId and taskId are never
        // null.
        receiveDocumentId = if (arguments?.getString("receiveDocumentId") != null)
            arguments?.getString("receiveDocumentId").toString() else ""
        type = if (arguments?.getInt("type") != null) arguments?.getInt("type")!! else TYPE_SIXTH
        taskId = if (arguments?.getString("taskId") != null) arguments?.getString("taskId").toString() else ""
        newMobileLink = arguments?.getString("newMobileLink")
        // Keeps the current value, false by default, when the flag is absent or there are no
        // arguments.
        isRegister = arguments?.getBoolean("isRegister", isRegister)?: isRegister
        // Fails only when both identifiers are empty; either the link or the id alone is enough to
        // continue.
        if (TextUtils.isEmpty(newMobileLink) && TextUtils.isEmpty(receiveDocumentId)) {
            ToastUtils.showShort("公文不存在")
            activity?.finish()
        }
    }

    override fun onMainBodyClick(mainBodyUri: String?, title: String?) {
        // Both a null and an empty URI show the "无正文" toast; otherwise the body opens in preview
        // using the host activity.
        if (!TextUtils.isEmpty(mainBodyUri) && mainBodyUri != null) {
            openQuickPreview(activity!!, mainBodyUri, title)
        } else {
            ToastUtils.showShort("无正文")
        }
    }

    override fun onFileClick(view: View, file: FilesItem) {
        openQuickPreview(view.context, file.uri, file.fileName)
    }


    protected abstract fun initList()


    companion object {
        val TYPE_NONE = 0
        var TYPE_FIRST = 1
        var TYPE_SECOND = 2
        var TYPE_THIRD = 3
        var TYPE_FOURTH = 4
        var TYPE_FIFTH = 5
        var TYPE_SIXTH = 6
    }
}
