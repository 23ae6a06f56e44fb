/*
 * Loads the document-center menu list from a remote service inside a coroutine, then builds one
 * DocCenterFragment per menu and feeds them to a pager and a segmented tab bar. The lists menus,
 * fragments and titles are kept in step by index, and both the pager adapter and the search button
 * read them. The adapter is created over the still-empty lists in initViews; setupTabs fills them
 * after the menus arrive and then notifies it. The theme colour is applied to the tabs on every
 * resume.
 */
package cn.brilelix.goa.home.doc.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import app.contact.adapter.ContactPagerAdapter
import app.doc.detail.DocCenterFragment
import app.theme.ThemeManager
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.doc.model.DocMenu
import cn.brilelix.goa.home.search.activity.DocSearchResultActivity
import app.network2.RetrofitClients
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_doc_center.*
import retrofit2.HttpException
import retrofit2.await

class DocCenterActivity : BaseActivity() {

    /**
     * Read from the "tab_item" extra; only the value 1 opens the second page, and any other value
     * opens the first.
     */
    private var initialTab: Int = 0
    private var pagerAdapter: ContactPagerAdapter? = null
    /**
     * Entry i of fragments, menus and titles all come from the same menu, so a single tab index is
     * valid for all three.
     */
    private var fragments = ArrayList<Fragment>()
    private var menus = ArrayList<DocMenu>()
    private var titles = ArrayList<String>()


    override fun layoutId(): Int {
        return R.layout.activity_doc_center
    }

    override fun initViews() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initialTab = intent.getIntExtra("tab_item", 0)
        nav_search.setImageResource(R.drawable.nav_search)
        nav_search.setOnClickListener {
            // Before the menus load there is no tab to search within, so the tap is ignored.
            if (fragments.isEmpty()) {
                return@setOnClickListener
            }
            val intent = Intent(this, DocSearchResultActivity::class.java)
            val fragment = fragments[tablayout.selectedIndex]
            if (fragment is DocCenterFragment) {
                // Passes the submenu the open fragment is showing. For example, tab 1 with item 2
                // sends menus[1].data[2]; if that menu's data is null, the extra is null.
                val docIndex = fragment.getCurrentItemIndex()
                intent.putExtra("submenu", menus[tablayout.selectedIndex].data?.get(docIndex))
            }
            startActivity(intent)
        }
        // The adapter keeps references to these same lists, so the items added later in setupTabs
        // appear once it is notified.
        pagerAdapter = ContactPagerAdapter(supportFragmentManager, fragments, titles)
        viewPager.adapter = pagerAdapter
        tablayout.setOnSegmentChangedListener {
            viewPager?.setCurrentItem(it)
        }
        createNewJob {
            getMenus()
        }
    }

    /**
     * Returns true only when status is 1 and data is non-null. Any other status shows the
     * service's desc. HTTP errors show the code and message. Other failures show a generic
     * message, except a coroutine cancellation, which is only logged.
     */
    private suspend fun getMenus(): Boolean {
        try {
            val response = RetrofitClients.createDevService().getDocCenterMenus().await()
            Log.e("****", "response:" + response.toString())
            if (response.status == 1) {
                val list = response.data
                if (list != null) {
                    // Replaces the earlier menu list instead of appending to it.
                    menus.clear()
                    menus.addAll(list)
                    Log.e("****", "list:" + menus)
                    setupTabs()
                    return true
                }
            } else {
                ToastUtils.showShort(response.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：" + e.code() + "， " + e.message())
        } catch (t: Throwable) {
            t.printStackTrace()
            if (t !is java.util.concurrent.CancellationException) {
                ToastUtils.showLong("加载失败")
            }
        }

        return false
    }

    private fun setupTabs() {
        menus.forEach {
            titles.add(it.title)
            val fragment = DocCenterFragment()
            val bundle = Bundle()
            bundle.putInt("type", 0)
            bundle.putParcelableArrayList("menu", it.data)
            fragment.arguments = bundle
            fragments.add(fragment)
        }

        // With zero or one menu, a tab bar adds nothing, so it is hidden.
        if (menus.size <= 1) {
            tablayout.visibility = View.GONE
        }
        tablayout.setTexts(titles.toTypedArray())
        tablayout.setViewPager(viewPager)
        // This is needed because the adapter was created before the lists had any content.
        pagerAdapter?.notifyDataSetChanged()
        if (initialTab == 1) {
            viewPager?.currentItem = 1
        } else {
            viewPager?.currentItem = 0
        }
    }

    override fun onResume() {
        super.onResume()
        // The colour is read on each resume, so a theme change made on another screen shows on
        // return. It is parsed as a colour string, and no recolouring happens when none is set.
        val color = ThemeManager.getThemeColor(this)?.color
        if (color != null) {
            tablayout.setTextColors(Color.WHITE, Color.parseColor(color))
            tablayout.setSelectedTextColors(Color.parseColor(color), Color.WHITE)
            tablayout.setFrameColor(Color.parseColor(color))
        }
    }
}
