/*
 * An Android screen for picking people or organizational units: it hosts a stack of fragments in
 * one container and collects the picks in selectedList. initViews reads the intent extras first,
 * so userType, mode and maxCount are set before the first fragment is added and the confirm label
 * is drawn. Each addFragment call pushes a back-stack entry named after the current titleStack
 * size and appends a title, so titleStack and the fragment back stack grow together. goBack and
 * popToLevel trim both, then redraw the breadcrumb indicator and the finish button. Fragments and
 * the search screen change the selection through addItem and removeItem, and finish always returns
 * selectedList as "data" with RESULT_OK.
 */
package cn.brilelix.goa.pick.preson.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import app.contact.pick.ContactHomeFragment
import app.contact.pick.SelectPersonFragment
import app.contact.pick.SelectPersonGroupFragment
import app.contact.pick.SelectPersonListFragment

import com.blankj.utilcode.util.ToastUtils

import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.pick.preson.model.SelectItem
import cn.brilelix.magicasakura.widgets.TintTextView
import cn.brilelix.oa.R

import app.user.UserStore

class SelectPersonActivity : BaseActivity() {

    /**
     * 显示人，仅部门，或者两者皆有。
     */
    var type = TYPE_PEOPLE
    /**
     * 选择模式，分为单选和多选。
     */
    private var mode = MODE_MULT
    /**
     * One title per pushed fragment level. A size of one means the root level, which hides the
     * indicator and the finish button and makes goBack close the screen.
     */
    private var titleStack: MutableList<String> = arrayListOf()
    /**
     * This is the selection handed back to the caller. readIntentExtras may replace it with the
     * list passed in under "data", so an earlier selection carries over.
     */
    var selectedList = arrayListOf<SelectItem>()
        private set
    /**
     * 最大选择数，如果为0则没有上限。
     */
    private var maxCount = 0
    private var userType = "crossDepUser"
    var self_organ: SelectItem? = null

    /**
     * The organ id given to the root fragment and to search when userType is "inDepUser". It stays
     * 0 when the extra is absent.
     */
    private var startUnitId = 0

    override fun layoutId(): Int {
        return R.layout.activity_select_person
    }

    override fun initViews() {
        // This must run first, because addInitialFragment and updateConfirmText read the fields it
        // sets.
        readIntentExtras()
        setTitle("")
        findViewById<TextView>(R.id.toolbar_title).text = intent.getStringExtra("title") ?: "办理人"
        findViewById<ImageButton>(R.id.nav_search).setOnClickListener {
            openSearch()
        }
        addInitialFragment()
        updateConfirmText()

        findViewById<ImageButton>(R.id.nav_back).setOnClickListener {
            goBack()
        }

        findViewById<TextView>(R.id.finish).setOnClickListener {
            finish()
        }

        findViewById<TintTextView>(R.id.selectAll).setOnClickListener {
            selectAllInFragment()
        }

        findViewById<TintTextView>(R.id.confirm).setOnClickListener {
            confirmSelection()
        }
    }

    /**
     * 往回退一层。
     */
    fun goBack() {
        // At the root level, back closes the screen. The overridden finish then returns the
        // current selection as RESULT_OK rather than cancelling.
        if (titleStack.size <= 1) finish()
        else {
            supportFragmentManager.popBackStack()
            supportFragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            titleStack.removeAt(titleStack.size - 1)
            refreshIndicator()
            updateFinishButton()
        }
    }

    /**
     * 确认选择，返回结果。
     */
    fun confirmSelection() {
        // Only this path refuses an empty selection. Back and the finish button still return an
        // empty list.
        if (selectedList.isEmpty()) {
            ToastUtils.showShort("至少选择一个")
            return
        }
        finish()
    }

    override fun finish() {
        val intent = Intent()
        // The key "data" is also the input key read in readIntentExtras, so a caller can pass the
        // selection back in unchanged.
        intent.putParcelableArrayListExtra("data", selectedList)
        setResult(RESULT_OK, intent)
        super.finish()
    }

    /**
     * 重置顶部指示器。
     */
    fun refreshIndicator() {
        // All breadcrumb views are rebuilt on each call. Every entry but the last uses the arrow
        // layout, and a lone root entry gets the dark primary color. For example, titles
        // ["联系人","A","B"] give arrows after "联系人" and "A", and tapping "A" (tag 1) calls
        // popToLevel(1).
        findViewById<LinearLayout>(R.id.contact_indicator).removeAllViews()
        for (i in 0 until titleStack.size) {
            val v: TextView
            if (i != titleStack.size - 1) {
                v = LayoutInflater.from(this).inflate(R.layout.contact_center_indicator_tv_with_arrow, findViewById(R.id.contact_indicator), false) as TintTextView
            } else {
                v = LayoutInflater.from(this).inflate(R.layout.contact_center_indicator_tv, findViewById(R.id.contact_indicator), false) as TintTextView
                if (titleStack.size == 1) {
                    v.setTextColorById(R.color.theme_color_primary_dark)
                }
            }
            v.tag = i
            v.text = titleStack[i]
            v.setOnClickListener {
                val tag = it.tag as Int
                popToLevel(tag)
            }
            findViewById<LinearLayout>(R.id.contact_indicator).addView(v)
        }
        if (titleStack.size <= 1) {
            findViewById<HorizontalScrollView>(R.id.indicator_scrollview).visibility = View.GONE
        } else {
            findViewById<HorizontalScrollView>(R.id.indicator_scrollview).visibility = View.VISIBLE
        }
    }

    /**
     * 获取Extra数据。
     */
    fun readIntentExtras() {
        userType = intent.getStringExtra("type") ?: userType
        startUnitId = intent.getIntExtra("startUnitId", startUnitId)
        val user = UserStore.loadUser(this)
        if (user != null) {
            // The user's own unit becomes a selectable item whose id is "OrganEO" followed by
            // unitId. It is left null when no user is stored.
            self_organ = SelectItem(user.unitName, "OrganEO" + user.unitId, true, false, organId = user.organId, type = userType, platformCode = user.platformCode, dn = user.dn)
        }
        if (userType.contains("user") == false) {
            type = TYPE_ORGAN
        }
        mode = intent.getIntExtra(MODE_KEY, mode)
        maxCount = intent.getIntExtra(MAX_KEY, 0)
        // Single mode forces maxCount to 1, overriding any MAX_KEY extra.
        if (mode == MODE_SIGNLE) {
            maxCount = 1
        }
        // Without a "data" extra, the empty default list is kept.
        selectedList = intent.getParcelableArrayListExtra<SelectItem>("data") ?: selectedList
    }

    /**
     * 添加Fragment
     */
    fun addInitialFragment() {
        val p = Bundle()
        // There are three possible root screens. "inDepUser" scopes SelectPersonFragment to
        // startUnitId. "deptUser" scopes it to the stored user's organId, omitting parentId when
        // there is none. Any other type opens ContactHomeFragment.
        if (userType == "inDepUser") {//本单位
            val fragment = SelectPersonFragment()
            p.putString("name", "本单位")
            p.putInt("organId", startUnitId)
            p.putString("type", userType)
            fragment.arguments = p
            addFragment(fragment, "联系人")
        } else if (userType == "deptUser") {//本部门
            val fragment = SelectPersonFragment()
            p.putString("name", "本部门")
            val user = UserStore.loadUser(this)
            user?.let {
                if (it.organId != null) {
                    p.putString("parentId", it.organId)
                }
            }
            p.putString("type", userType)
            fragment.arguments = p
            addFragment(fragment, "联系人")
        } else {
            val fragment = ContactHomeFragment()
            p.putString("type", userType)
            fragment.arguments = p
            addFragment(fragment, "联系人")
        }
    }

    /**
     * 全选当前页面数据，此操作限同级。
     */
    fun selectAllInFragment() {
        // The action depends on which fragment is visible. Any other fragment class makes the
        // button do nothing.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (fragment is SelectPersonGroupFragment) {
            fragment.addUnitItems()
        } else if (fragment is SelectPersonFragment) {
            fragment.selectAll()
        } else if (fragment is SelectPersonListFragment) {
            fragment.syncSelectedToActivity()
        } else if (fragment is ContactHomeFragment) {
            fragment.addSelfOrgan()
        }
    }

    /**
     * 打开搜索界面。
     */
    fun openSearch() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        val intent = Intent(this, PersonSearchActivity::class.java)
        // How the search scope is picked: "inDepUser" uses startUnitId. "deptUser" parses the
        // user's organId to Int, and a parse failure is caught, so no organId is sent. Any other
        // type sends an organId only while a SelectPersonFragment is showing.
        when {
            userType == "inDepUser" -> intent.putExtra("organId", startUnitId);
            userType == "deptUser" -> {
                try {
                    val user = UserStore.loadUser(this)
                    user?.let {
                        val organId = it.organId
                        if (organId != null) {
                            intent.putExtra("organId", organId.toInt());
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            else -> {
                when (fragment) {
                    is SelectPersonFragment -> {
                        intent.putExtra("organId", fragment.getOrganId())
                    }
                }
            }
        }
        intent.putExtra("type", userType)
        // The current selection goes to search, and its reply comes back in onActivityResult under
        // request code 1001.
        intent.putParcelableArrayListExtra("data", selectedList)
        startActivityForResult(intent, 1001)
    }

    /**
     * 更新完成按钮。
     */
    fun updateFinishButton() {
        if (titleStack.size > 1) {
            findViewById<TextView>(R.id.finish).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.finish).visibility = View.GONE
        }
    }

    /**
     * 更新确定按钮的个数。
     */
    @SuppressLint("SetTextI18n")
    fun updateConfirmText() {
        // With 3 selected and maxCount 0 the label reads "确定(3)". With maxCount 5 it reads
        // "确定(3/5)".
        if (maxCount == 0) {
            findViewById<TintTextView>(R.id.confirm).text = "确定(" + selectedList.size + ")"
        } else {
            findViewById<TintTextView>(R.id.confirm).text = "确定(" + selectedList.size + "/" + maxCount + ")"
        }
    }

    fun addFragment(fragment: Fragment, title: String?) {
        val transaction = supportFragmentManager.beginTransaction().apply {
            replace(R.id.fragment_container, fragment)
            // The entry is named by the titleStack size before the push, so the first fragment is
            // "0" and the second is "1". popToLevel depends on this naming, and commit runs
            // asynchronously.
            addToBackStack("${titleStack.size}")
        }
        transaction.commit()
        // A null title pushes a fragment but adds no breadcrumb level.
        title?.let {
            titleStack.add(title)
            refreshIndicator()
        }
        updateFinishButton()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1001 -> {
                if (resultCode == android.app.Activity.RESULT_OK) {
                    // Missing data counts as an empty list. Each returned item is marked selected
                    // and added unless containsItem already finds it. In single mode each addItem
                    // clears the list, so the last item wins.
                    val result = data?.getParcelableArrayListExtra<SelectItem>("data") ?: ArrayList()
                    for (item in result) {
                        item.selected = true
                        if (!containsItem(item)) {
                            addItem(item)
                        }
                    }
                    updateConfirmText()
                }
            }
        }
    }

    override fun onBackPressed() {
        goBack()
    }

    fun popToLevel(i: Int) {
        // This pops the entry named i+1 and everything above it, leaving levels 0..i. For titles
        // ["联系人","A","B"], popToLevel(0) pops entries "1" and "2", and titleStack becomes ["联系人"].
        supportFragmentManager.popBackStack("${i + 1}", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        try {
            if (i >= 0) {
                // Only the first i+1 titles are kept. Tapping the last entry keeps them all.
                titleStack = titleStack.subList(0, i + 1)
            }
        } catch (t: Exception) {
        }
        refreshIndicator()
        updateFinishButton()
    }

    /**
     * Two items match when their ids are equal, or when both share the same non-null userId. For
     * example, different ids with userId "u1" on both still match.
     */
    fun containsItem(item: SelectItem): Boolean {
        return selectedList.filter {
            it.id == item.id || (it.userId != null && it.userId == item.userId)
        }.isNotEmpty()
    }

    fun removeItem(item: SelectItem) {
        if (containsItem(item)) {
            // Only the first matching entry is removed.
            selectedList.remove(selectedList.filter {
                it.id == item.id || (it.userId != null && it.userId == item.userId)
            }[0])
        }
        updateConfirmText()
    }

    fun addItem(item: SelectItem) {
        // A matching entry is removed, so the new item replaces it at the end of the list. Single
        // mode then clears everything, leaving exactly the new item.
        val r = selectedList.filter {
            it.id == item.id || (it.userId != null && it.userId == item.userId)
        }
        if (r.isNotEmpty()) {
            selectedList.remove(r[0])
        }
        if (mode == MODE_SIGNLE) {
            selectedList.clear()
        }
        selectedList.add(item)
        updateConfirmText()
    }

    fun addAllItem(list: ArrayList<SelectItem>) {
        // Items with canSelected false are skipped. The rest go through addItem one by one, so
        // single mode keeps only the last.
        list.filter {
            it.canSelected
        }.forEach {
            addItem(it)
        }
    }

    /**
     * This toggles the item using the same id/userId match as containsItem.
     */
    fun addOrRemoveItem(item: SelectItem) {
        if (containsItem(item)) {
            removeItem(item)
        } else {
            addItem(item)
        }
    }

    companion object {
        /**
         * 单位和人员都选择
         */
        var TYPE_PEOPLE = 0
        /**
         * 单位
         */
        var TYPE_ORGAN = 1
        /**
         * 包括部门文件夹
         */
        var TYPE_ALL = 2

        /**
         * 单选模式
         */
        var MODE_SIGNLE = 0

        /**
         * 多选模式
         */
        var MODE_MULT = 1

        val TYPE = "type"
        /**
         * These are the extra names readIntentExtras looks up for mode and for the selection
         * limit.
         */
        val MODE_KEY = "mode"
        val MAX_KEY = "max"

        /**
         * 来源（邮件）
         */
        val KEY_FROM = "from"
        val FROM_EMAIL = "email"

        /**
         * 邮件收件人：跨部门选人
         */
        val TYPE_EMAIL = "crossDepUser"
    }
}
