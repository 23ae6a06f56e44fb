/*
 * Shows the public contact tree with a breadcrumb bar. pathNames holds one label per opened level,
 * and each change to it rebuilds the bar and toggles the finish button. initViews adds the root
 * fragment and seeds the first label, and reDrawIndicator appends labels. Tapping a crumb or going
 * back pops the fragment back stack and trims pathNames through popTo.
 */
package cn.brilelix.goa.contact.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.contact.fragment.ContactFragment
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.contact.model.ContactType
import cn.brilelix.magicasakura.widgets.TintTextView
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_contact_center.*

class ContactCenterWithIndicatorActivity : BaseActivity() {

    private var pathNames: MutableList<String> = ArrayList()

    override fun layoutId(): Int = R.layout.activity_contact_center

    // Pops back to and including the back-stack entry named by pos as text, keeps the first pos
    // labels, then redraws; a negative pos leaves the labels, and an out-of-range cut is ignored.
    private fun popTo(pos: Int) {
        supportFragmentManager.popBackStack(pos.toString(),
                FragmentManager.POP_BACK_STACK_INCLUSIVE)
        try {
            if (pos >= 0)
                pathNames = pathNames.subList(0, pos)
        } catch (e: Exception) {
        }

        updateIndicatorViews()
    }

    private fun addRootFragment() {
        val ft = supportFragmentManager.beginTransaction()
        val fragment = ContactFragment()

        val b = Bundle()
        b.putInt("type", ContactType.PUBLIC)
        fragment.setArguments(b)

        ft.replace(R.id.fragment_container, fragment)
        ft.addToBackStack(null)

        ft.commit()
    }

    // With labels ["A","B"], going back pops one fragment and calls popTo(1), leaving ["A"]; with
    // one back-stack entry or none, the activity finishes instead.
    private fun goBack() {
        val fragmentManager = supportFragmentManager
        if (fragmentManager.backStackEntryCount <= 1) {
            finish()
        } else {
            fragmentManager.popBackStackImmediate()
            supportFragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            val count = pathNames.size
            popTo(count - 1)
        }
        updateFinishButton()
    }

    // Rebuilds the whole bar from pathNames on each call. Every label but the last uses the layout
    // with an arrow, and the last is tinted only when it is the sole label.
    private fun updateIndicatorViews() {
        contact_indicator.removeAllViews()
        val count = pathNames.size
        for (i in 0 until count) {

            var textview: TintTextView
            if (i != pathNames.size - 1) {
                val drawable = resources.getDrawable(R.drawable.lst_more)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                textview = LayoutInflater.from(this).inflate(
                        R.layout.contact_center_indicator_tv_with_arrow,
                        contact_indicator, false) as TintTextView

            } else {
                textview = LayoutInflater.from(this).inflate(
                        R.layout.contact_center_indicator_tv,
                        contact_indicator, false) as TintTextView
                if (pathNames.size == 1)
                    textview.setTextColorById(R.color.theme_color_primary_dark)
            }
            // The tag keeps the crumb index, so tapping crumb i pops to i + 1; with ["A","B","C"],
            // tapping A calls popTo(1), leaving ["A"].
            textview.tag = i
            textview.text = pathNames[i]
            textview.setOnClickListener { v -> popTo((v.tag as Int) + 1) }
            contact_indicator.addView(textview)
        }
        updateFinishButton()
    }

    // The finish button shows only when more than one label exists, so the activity can be closed
    // from a deeper level in one tap.
    private fun updateFinishButton() {
        if (pathNames.size > 1) {
            finish.visibility = View.VISIBLE

        } else {
            finish.visibility = View.GONE
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        if (TextUtils.isEmpty(intent.getStringExtra("name"))) {
            toolbar_title.setText(R.string.contact_public_center)
        } else {
            toolbar_title.text = intent.getStringExtra("name") + "通讯录"
        }
        nav_search.setImageResource(R.drawable.nav_search)
        nav_search.setOnClickListener { startActivity(Intent(this@ContactCenterWithIndicatorActivity, ContactSearchActivity::class.java)) };
        nav_back.setOnClickListener { goBack() }
        finish.setOnClickListener { finish() }
        addRootFragment()
        reDrawIndicator("联系人")
    }

    override fun onBackPressed() {
        goBack()
    }

    // Public, so code holding the activity can push a level label; the bar is redrawn right away.
    fun reDrawIndicator(name: String) {
        pathNames.add(name)
        updateIndicatorViews()
    }

}
