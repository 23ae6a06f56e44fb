/*
 * Search result fragment that takes its keyword and a from-search flag from the arguments. It
 * builds an empty-result view for that keyword. search() stores a new keyword and refreshes that
 * view, hiding it for an empty keyword and otherwise showing a message with the quoted keyword
 * colored.
 */
package app.base.fragment

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import app.search.empty.EmptySearchView
import cn.brilelix.oa.R

open class SearchFragment : TrackedFragment() {
    private var viewCache: HashMap<*, *>? = null

    private var resultView: View? = null
    @JvmField protected var keyword = ""
    @JvmField protected var isFromSearch = false

    fun setResultView(resultView: View?) {
        this.resultView = resultView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate. A missing argument keeps the current default, which is an
        // empty keyword or false.
        keyword = arguments?.getString("keyword") ?: keyword
        isFromSearch = arguments?.getBoolean("isFromSearch", isFromSearch) ?: isFromSearch
        super.onCreate(savedInstanceState)

    }

    fun createResultView(): View? {
        // resultView becomes null when activity is null.
        resultView = activity?.let { EmptySearchView.createView(keyword, it) }
        return resultView
    }

    fun getResultView(): View? {
        return resultView
    }

    fun getKeyword(): String {
        return keyword
    }

    fun isFromSearch(): Boolean {
        return isFromSearch
    }

    open fun updateEmptyView() {
        val viewHeader = resultView?.findViewById<TextView>(R.id.empty_detail)

        if (resultView != null)
            // An empty keyword hides the view, so there is no empty-result message before any
            // search.
            resultView!!.visibility = if (keyword.length == 0) View.GONE else View.VISIBLE

        val spStr = SpannableString("未找到任何与“$keyword”相关的内容\n请尝试搜索其他内容")
        // The message prefix before the keyword is seven characters, so index 6 is the opening
        // quote. For keyword "abc" the span covers 6 to 11, which is the keyword with both quotes.
        spStr.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.doc_title)),
            6,
            keyword.length + 6 + 2,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        if (viewHeader != null) {
            viewHeader.text = spStr
        }
    }

    open fun search(keyWord: String) {
        // Overrides can run the real query but should keep the keyword update so the empty view
        // shows the current text.
        keyword = keyWord
        updateEmptyView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // TrackedFragment's onDestroyView also calls clearData, so this override runs more than
        // once per view destruction.
        clearData()
    }

    public override fun clearData() {
        viewCache?.clear()
    }


}
