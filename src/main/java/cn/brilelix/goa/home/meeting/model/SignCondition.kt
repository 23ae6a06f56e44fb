/*
 * Holds one attendee's meeting sign-in record, parsed from JSON by Gson through the serialized
 * names, and also acts as a FastAdapter list item. The adapter inflates layoutRes, wraps the view
 * with getViewHolder, then calls bindView to copy the unit, name and update date into the row. The
 * type value tells the adapter which view type this item belongs to.
 */
package cn.brilelix.goa.home.meeting.model

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import cn.brilelix.oa.R
import com.google.gson.annotations.SerializedName

/**
 * @Description:     会议签到情况item
 */
data class SignCondition(
        @SerializedName("contact")
        var contact: String? = null,
        @SerializedName("createDate")
        var createDate: String? = null,
        @SerializedName("createOrganId")
        var createOrganId: Int? = null,
        @SerializedName("createPersonName")
        var createPersonName: String? = null,
        @SerializedName("createUnitId")
        var createUnitId: Int? = null,
        @SerializedName("createUserId")
        var createUserId: Int? = null,
        @SerializedName("department")
        var department: String? = null,
        @SerializedName("_id")
        var id: String? = null,
        @SerializedName("isLeave")
        var isLeave: String? = null,
        @SerializedName("isSign")
        var isSign: Int? = null,
        @SerializedName("leaveContent")
        var leaveContent: String? = null,
        @SerializedName("meetingId")
        var meetingId: Int? = null,
        @SerializedName("name")
        var name: String? = null,
        @SerializedName("organId")
        var organId: Int? = null,
        @SerializedName("originalId")
        var originalId: Int? = null,
        @SerializedName("position")
        var position: String? = null,
        @SerializedName("recordStatus")
        var recordStatus: String? = null,
        @SerializedName("signDate")
        var signDate: String? = null,
        @SerializedName("signId")
        var signId: Int? = null,
        @SerializedName("signType")
        var signType: Int? = null,
        @SerializedName("signWay")
        var signWay: Int? = null,
        @SerializedName("_state")
        var state: String? = null,
        @SerializedName("_uid")
        var uid: String? = null,
        @SerializedName("unit")
        var unit: String? = null,
        @SerializedName("updateDate")
        var updateDate: String? = null,
        @SerializedName("updateUserId")
        var updateUserId: Int? = null,
        @SerializedName("userId")
        var userId: Int? = null
) : AbstractItem<SignCondition.ViewHolder>() {
    // The holder looks up its four TextViews once, when it is created, so the item layout must
    // contain views with these ids.
    class ViewHolder(view: View) : FastAdapter.ViewHolder<SignCondition>(view) {
        val number: TextView = view.findViewById(R.id.number)
        val unitName: TextView = view.findViewById(R.id.unitName)
        val personName: TextView = view.findViewById(R.id.personName)
        val time: TextView = view.findViewById(R.id.time)
        @SuppressLint("SetTextI18n")
        override fun bindView(item: SignCondition, payloads: List<Any>) {
            // The row number comes from the holder's layout position in the list, not from any
            // field of the record; positions start at zero, so the first row shows "0".
            number.text = (layoutPosition).toString()
            // Null fields from the JSON are passed through as they are, and a TextView given null
            // text shows nothing.
            unitName.text = item.unit
            personName.text = item.name
            // The time column shows updateDate rather than signDate.
            time.text = item.updateDate
        }

        /**
         * The texts are left in place here because the next bindView overwrites all four.
         */
        override fun unbindView(item: SignCondition) {
        }
    }

    // A resource id is used as the view type key, so this item gets its own view type.
    override val type: Int = R.id.item_meeting_sign_condition

    override val layoutRes: Int = R.layout.item_meeting_sign_condition //这个是Item的Layout

    override fun getViewHolder(view: View) = ViewHolder(view)
}
