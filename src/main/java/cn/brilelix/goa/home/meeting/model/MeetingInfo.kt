/*
 * Describes one row of a meeting's detail list as a FastAdapter sub-item. The infoType value picks
 * the row's layout, view type and holder. TYPE_INFO rows use a vertical holder that only shows
 * text. All other types use a key–value row, and a click on it opens a preview, a name list, or a
 * files or things screen, with uri as the payload.
 */
package cn.brilelix.goa.home.meeting.model

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui.file.openQuickPreview
import com.blankj.utilcode.util.ToastUtils
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IParentItem
import com.mikepenz.fastadapter.ISubItem
import com.mikepenz.fastadapter.items.AbstractItem
import cn.brilelix.goa.home.meeting.activity.MeetingFilesActivity
import cn.brilelix.goa.home.meeting.activity.MeetingThingsActivity
import cn.brilelix.goa.home.meeting.activity.PersonsNameActivity
import cn.brilelix.magicasakura.widgets.TintTextView
import cn.brilelix.oa.R

/**
 * @Description: 会议详细信息model
 */
data class MeetingInfo(
        val key: String? = null,
        val value: String? = null,
        val uri: String? = null,
        var infoType: Int = TYPE_NORMAL
) : AbstractItem<FastAdapter.ViewHolder<MeetingInfo>>(), ISubItem<FastAdapter.ViewHolder<MeetingInfo>> {

    /**
     * Required by ISubItem; this class only stores the reference and never reads it.
     */
    override var parent: IParentItem<*>? = null

    // Layout and view type are fixed by the info type given at construction
    override val layoutRes: Int = if (infoType != TYPE_INFO) R.layout.item_doc_detail_info else R.layout.item_doc_detail_info_vertical

    override val type: Int = if (infoType != TYPE_INFO) R.id.item_type_meeting_detail_info else R.id.item_type_meeting_detail_info_vertical

    /**
     * Reads infoType at call time, so it must agree with the layoutRes and type chosen at
     * construction, since the holder looks up ids in that layout.
     */
    override fun getViewHolder(v: View): FastAdapter.ViewHolder<MeetingInfo> {
        return if (infoType != TYPE_INFO)
            ViewHolder(v)
        else
            VerticalViewHolder(v)
    }

    /**
     * Key–value row used for every infoType except TYPE_INFO.
     */
    class ViewHolder(itemView: View) : FastAdapter.ViewHolder<MeetingInfo>(itemView) {
        val key: TextView = itemView.findViewById(R.id.key)
        val value: TintTextView = itemView.findViewById(R.id.value)
        val arrow: ImageView = itemView.findViewById(R.id.arrow)

        override fun bindView(item: MeetingInfo, payloads: List<Any>) {
            // The arrow marks only the rows that open another screen; TYPE_FILE rows are clickable
            // but get no arrow.
            arrow.visibility = if (item.infoType == TYPE_PERSON || item.infoType == TYPE_THINGS || item.infoType == TYPE_FILES) {
                View.VISIBLE
            } else {
                View.GONE
            }
            key.text = item.key
            value.setTextColorById(if (item.infoType == TYPE_FILE) R.color.theme_color_primary_dark else R.color.doc_from)
            // A null value shows placeholder text rather than an empty cell.
            value.text = item.value ?: "暂无"
            // The listener is set again on every bind, so a recycled view always acts on the item
            // it now shows.
            itemView.setOnClickListener {
                if (item.infoType == TYPE_FILE) {
                    // Shows a preview only when uri is present; a null uri produces a toast
                    // instead.
                    item.uri?.let { uri -> openQuickPreview(it.context, uri, item.value) }
                    if (item.uri == null) {
                        ToastUtils.showShort("无正文")
                    }
                } else if (item.infoType == TYPE_PERSON) {
                    val intent = Intent(it.context, PersonsNameActivity::class.java)
                    // uri holds comma-separated names, for example "a,b" becomes ["a","b"] in the
                    // "name" extra. A null uri starts nothing.
                    val strArray = item.uri?.split(",")
                    if (strArray != null && strArray.isNotEmpty()) {
                        intent.putStringArrayListExtra("name", ArrayList(strArray))
                        it.context.startActivity(intent)
                    }
                } else if (item.infoType == TYPE_FILES) {
                    val intent = Intent(it.context, MeetingFilesActivity::class.java)
                    // For files and things rows, uri is passed unchanged as the "id" extra, even
                    // when it is null.
                    intent.putExtra("id", item.uri)
                    it.context.startActivity(intent)
                } else if (item.infoType == TYPE_THINGS) {
                    val intent = Intent(it.context, MeetingThingsActivity::class.java)
                    intent.putExtra("id", item.uri)
                    it.context.startActivity(intent)
                }
            }
        }

        override fun unbindView(item: MeetingInfo) {
        }
    }

    /**
     * Used only for TYPE_INFO. It has no click handling, and a null value leaves the text empty.
     */
    class VerticalViewHolder(itemView: View) : FastAdapter.ViewHolder<MeetingInfo>(itemView) {
        val key: TextView = itemView.findViewById(R.id.key)
        val value: TextView = itemView.findViewById(R.id.value)

        override fun bindView(item: MeetingInfo, payloads: List<Any>) {
            key.text = item.key
            value.text = item.value
        }

        override fun unbindView(item: MeetingInfo) {
        }
    }
}
