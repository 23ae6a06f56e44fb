/*
 * Lists MyShareRecord entries from item_myshare_record rows, showing toUserName, shareUserName and
 * createTime, each after a fixed label.
 */
package app.contact.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.brilelix.goa.contact.model.MyShareRecord
import cn.brilelix.oa.R

class ShareRecordAdapter(
    private val context: Context,
    private val records: List<MyShareRecord>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_myshare_record, parent, false)
        return RecordViewHolder(view)
    }

    override fun getItemCount(): Int {
        return records.size
    }

    /**
     * Suppressed because the row texts are built by joining fixed labels with record fields
     * instead of using string resources.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RecordViewHolder) {
            // The shareName view receives toUserName, and the shareTo view receives shareUserName.
            // If a field is null, the string template prints it as the text null.
            holder.shareName.text = "被分享人：${records[position].toUserName}"
            holder.shareTo.text = "分享人：${records[position].shareUserName}"
            holder.time.text = "时间：${records[position].createTime}"
        }
    }

    class RecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val shareTo = itemView.findViewById<TextView>(R.id.shareTo)
        val shareName = itemView.findViewById<TextView>(R.id.shareName)
        val time = itemView.findViewById<TextView>(R.id.time)
    }

}
