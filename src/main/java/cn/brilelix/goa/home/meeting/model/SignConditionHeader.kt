/*
 * A FastAdapter header row that shows how many people are in one sign-in state, as a count
 * followed by a status label. The item holds the count and the status code, and its ViewHolder
 * writes them into a single TextView on bind.
 */
package cn.brilelix.goa.home.meeting.model

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

import cn.brilelix.oa.R

data class SignConditionHeader(
        var number: Int = 0,
        /**
         * 签到状态：
         * 0:未签到
         * 1:已签到
         * 2:请假
         */
        var status: Int = 0
) : AbstractItem<SignConditionHeader.ViewHolder>() {
    override val layoutRes: Int
        get() = R.layout.item_meeting_sign_condition_header
    /**
     * The type id lets FastAdapter tell this row apart from other item types that share the same
     * adapter.
     */
    override val type: Int
        get() = R.id.item_meeting_sign_condition_header

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    class ViewHolder(view: View) : FastAdapter.ViewHolder<SignConditionHeader>(view) {
        val number: TextView

        init {
            number = view.findViewById(R.id.key)
        }

        @SuppressLint("SetTextI18n")
        override fun bindView(item: SignConditionHeader, payloads: List<Any>) {
            // Only 0 and 1 have their own labels, so status 2 and any other value get the leave
            // label. For example, number 3 with status 1 shows "3 人已签到".
            number.text = "${item.number} 人" + when (item.status) {
                0 -> "未签到"
                1 -> "已签到"
                else -> "请假"
            }
        }

        override fun unbindView(item: SignConditionHeader) {
        }
    }
}
