/*
 * Holds one meeting issue entry mapped by Gson from JSON and also serves as its own FastAdapter
 * list row. FastAdapter inflates layoutRes, wraps the view with getViewHolder, and then calls
 * bindView to copy the update date, content and user name into three text views. All fields are
 * nullable mutable properties with null defaults, so partial JSON still deserializes. The holder
 * finds its views once and reuses them when the row is rebound.
 */
package cn.brilelix.goa.home.meeting.model

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

import cn.brilelix.oa.R

import com.google.gson.annotations.SerializedName

data class MeetingThing(
        @SerializedName("content")
        var content: String? = null,
        @SerializedName("createDate")
        var createDate: String? = null,
        @SerializedName("createOrganId")
        var createOrganId: Int? = null,
        @SerializedName("createUserId")
        var createUserId: Int? = null,
        @SerializedName("issueId")
        var issueId: Int? = null,
        @SerializedName("recordStatus")
        var recordStatus: String? = null,
        @SerializedName("resolutionId")
        var resolutionId: Int? = null,
        @SerializedName("updateDate")
        var updateDate: String? = null,
        @SerializedName("updateUserId")
        var updateUserId: Int? = null,
        @SerializedName("userName")
        var userName: String? = null
) : AbstractItem<MeetingThing.ViewHolder>() {


    override val layoutRes: Int
        get() = R.layout.item_issue_things

    /**
     * FastAdapter uses this int to tell item kinds apart when it reuses views, and here an id
     * resource serves as that value.
     */
    override val type: Int
        get() = R.id.item_issue_things

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    class ViewHolder(view: View) : FastAdapter.ViewHolder<MeetingThing>(view) {
        val title: TextView
        val person: TextView
        val time: TextView

        /**
         * The views are looked up once per holder rather than on every bind, and the cast fails if
         * the layout lacks any of these ids.
         */
        init {
            title = view.findViewById<View>(R.id.title) as TextView
            person = view.findViewById<View>(R.id.person) as TextView
            time = view.findViewById<View>(R.id.time) as TextView
        }

        @SuppressLint("SetTextI18n")
        override fun bindView(item: MeetingThing, payloads: List<Any>) {
            // A null updateDate or userName shows as the text "null" in these string templates,
            // and content.toString() does the same for null content.
            time.text = "发布时间:${item.updateDate}";
            title.text = item.content.toString();
            person.text = "反馈人:${item.userName}";
        }

        /**
         * No cleanup is done because bindView overwrites all three texts every time a row is
         * bound.
         */
        override fun unbindView(item: MeetingThing) {

        }

    }

}
