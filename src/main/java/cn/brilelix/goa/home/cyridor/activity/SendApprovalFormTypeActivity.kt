/*
 * Lets the user pick one type from a fixed list and marks the type already chosen. initViews reads
 * the earlier choice ("kq_type") and the form kind ("type") and sets up the list with an
 * ApprovalTypeAdapter over types. Only then does it call loadTypes, which fills types for that
 * form kind and gives the adapter the index of the earlier choice.
 */
package cn.brilelix.goa.home.cyridor.activity

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import app.ui.common.addDefaultItemDecoration
import approval.adapter.ApprovalTypeAdapter

import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.cyridor.model.KQType
import cn.brilelix.oa.R

import kotlinx.android.synthetic.main.activity_send_approval_type.*

class SendApprovalFormTypeActivity : BaseActivity() {

    private var typeAdapter: ApprovalTypeAdapter? = null
    private val types: MutableList<KQType> = ArrayList()
    private var selectedKQType: KQType? = null
    // Default used when the intent has no "type" extra.
    private var approvalType: Int = SendApprovalFormActivity.FORM_TYPE_MONEY

    private fun loadTypes() {
        types.clear()
        // FORM_TYPE_MONEY gives the two expense types; any other value gives the five leave and
        // overtime types.
        if (approvalType == SendApprovalFormActivity.FORM_TYPE_MONEY) {
            types.add(KQType("差旅费","chailvfei"))
            types.add(KQType("餐饮费","canyinfei"))
        } else {
            types.add(KQType("事假", "shijia"))
            types.add(KQType("病假", "bingjia"))
            types.add(KQType("加班", "jiaban"))
            types.add(KQType("产假", "chanjia"))
            types.add(KQType("婚假","hunjia"))
        }

        // Matches by code only; with no earlier choice, or with a code not in the list,
        // indexOfFirst yields -1.
        val index = types.indexOfFirst { it.code != null && it.code == selectedKQType?.code }
        typeAdapter?.setSelectedPosition(index)
    }

    override fun initViews() {
        selectedKQType = intent.getParcelableExtra("kq_type")
        approvalType = intent.getIntExtra("type", approvalType)

        toolbar_title.text = "类型"
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        nav_search.visibility = View.GONE

        name.text = "请选择考勤类型"

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addDefaultItemDecoration(this)
        typeAdapter = ApprovalTypeAdapter(this, types)
        recyclerView.adapter = typeAdapter

        // Called after typeAdapter is set, because loadTypes reaches the adapter through a
        // null-safe call and would skip the selection if it ran earlier.
        loadTypes()
    }


    override fun layoutId() = R.layout.activity_send_approval_type
}
