/*
 * Lets the user type a keyword and toggle category chips in a three-column grid, then opens
 * HomeSearchResultActivity with that keyword and the chosen module codes. The keyboard's search
 * action stores the text in keyword and calls search. search checks the edit field's current text,
 * not the stored keyword. Chip clicks add or remove a code in selectedModules, and search sends a
 * copy of that list. keyword also decides whether cancel clears the field or closes the screen.
 */
package cn.brilelix.goa.home.search.activity

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.listener.OnItemClickListener
import app.search.type.SearchTypeAdapter
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.magicasakura.widgets.TintTextView
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_home_search.*

class HomeSearchActivity : BaseActivity(), OnItemClickListener {
    // Set only by the keyboard search action, so typing alone leaves it empty.
    private var keyword = ""
    private var adapter: SearchTypeAdapter? = null
    // Each pair is a chip label and the module code that is sent. Grid position indexes into this
    // list.
    private var categories = listOf(
            "公文处理" to "document",
            "通知公告" to "notice",
            "协同审批" to "cyriDor"
    )
    // Module codes of the chips now toggled on, in click order. Empty means no category filter.
    private var selectedModules: ArrayList<String> = arrayListOf()
    override fun layoutId(): Int {
        return R.layout.activity_home_search
    }

    override fun initViews() {

        setSupportActionBar(toolbar)
        setupViews()
    }

    // If no search has been submitted, cancel closes the screen. Otherwise it clears keyword and
    // the field and redraws the grid. Chip selection stays as it is.
    fun resetOrFinish() {
        if (TextUtils.isEmpty(keyword)) {
            finish()
        } else {
            keyword = ""
            nav_edit.setText("")
            adapter?.notifyDataSetChanged()
        }
    }

    fun setupViews() {
        finish_textView.text = "指定类别"
        finish_more.visibility = View.GONE
        nav_back.setOnClickListener { finish() }
        nav_cancel.setOnClickListener { resetOrFinish() }
        // Returning true consumes the search action. Any other IME action falls through to default
        // handling.
        nav_edit.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = view.text.toString()
                hideKeyboard(nav_back.windowToken)
                search()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        adapter = SearchTypeAdapter(this, categories.toMutableList())
        adapter?.itemClickListener = this
        recyclerView.adapter = adapter

    }

    // Toggles a chip. If its code is already selected, the chip gets the normal shape and the
    // doc_title colour and the code is removed. Otherwise it gets the checked shape with white
    // text and the code is appended.
    override fun onItemClicked(
            viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
        if (selectedModules.contains(categories[position].second)) {
            recyclerView.getChildAt(position).findViewById<TintTextView>(R.id.title).setBackgroundResource(R.drawable.shape_search_keyword_normal)
            recyclerView.getChildAt(position).findViewById<TintTextView>(R.id.title).setTextColorById(R.color.doc_title)
            selectedModules.remove(categories[position].second)
        } else {
            view.findViewById<TintTextView>(R.id.title).setBackgroundResource(R.drawable.shape_search_keyword_checked)
            view.findViewById<TintTextView>(R.id.title).setTextColor(Color.WHITE)
            selectedModules.add(categories[position].second)
        }
    }

    fun search() {
        // The field is read directly, so whitespace-only input shows the toast and nothing is
        // launched.
        if (nav_edit.text?.toString().isNullOrBlank()) {
            ToastUtils.showShort("请输入关键字")
            return
        }
        startActivity(Intent(this, HomeSearchResultActivity::class.java).also {
            it.putExtra("keyword", nav_edit.text?.toString())
            it.putExtra("isFromSearch", true)
            // An empty list makes the result screen show its tabbed fragment instead of a filtered
            // list.
            it.putStringArrayListExtra("module", ArrayList(selectedModules))
        })
    }
}
