/*
 * Builds a four-row form for composing a notice, backed by one SendForm that the outer adapter and
 * every nested adapter read and write directly. Rows 0 to 2 are header sections, each hosting an
 * inner RecyclerView: notice type choice, content fields and attachments. Row 3 is a
 * reply-deadline switch. Text fields write straight into the form through TextWatchers. Rows that
 * need a picker or upload get a string tag and are routed to the shared onItemClickListener, so
 * the host can branch on the tag. Choosing a notice type rewrites form.type and refreshes the
 * outer adapter, which rebuilds the content section with a different row set.
 */
package app.notice.adapter

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ui.common.addDefaultItemDecoration

import com.blankj.utilcode.util.ToastUtils

import cn.brilelix.goa.home.notice.model.SendForm
import cn.brilelix.magicasakura.widgets.TintCheckedTextView
import cn.brilelix.magicasakura.widgets.TintSwitchCompat
import cn.brilelix.oa.R

class SendFormAdapter(private val context: Context, val form: SendForm) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Shared handler for every tagged row: upload, persons, startTime, endTime and limitTime. The
     * host must set it before rows bind, because binding attaches it only when it is non-null and
     * never reattaches it later.
     */
    var onItemClickListener: View.OnClickListener? = null
    /**
     * View type constants; getItemViewType returns checkboxViewType only for row 3, and every
     * other row uses the header layout.
     */
    private val normalViewType = 1
    private val checkboxViewType = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == checkboxViewType) {
            return SwitchViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_notice_send_checkbox,
                    parent, false
                )
            )
        }
        return HeaderViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_notice_recyclerview_with_header,
                parent, false
            )
        )
    }

    private fun buildRecipientSummary(): String {
        var message = ""
        val organs = form.organs
        if (!organs.isNullOrEmpty()) {
            if (organs.size > 1) {
                message += organs[0].name + "等" + organs.size + "个单位"
            } else if (organs.size == 1) {
                message += organs[0].name
            }
        }
        val persons = form.persons
        // The full-width space separates the two parts only when both exist, so a persons-only
        // summary has no leading gap and an organs-only one no trailing gap.
        if (message.isNotEmpty() && !persons.isNullOrEmpty()) {
            message += "　"
        }
        if (!persons.isNullOrEmpty()) {
            if (persons.size > 1) {
                message += persons[0].name + "等" + persons.size + "个人"
            } else if (persons.size == 1) {
                message += persons[0].name
            }
        }
        return message
    }

    override fun getItemViewType(position: Int): Int {
        // Row 3 is the deadline switch, which matches the fixed item count of four.
        if (position == 3) {
            return checkboxViewType
        }
        return normalViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            holder.recyclerView.layoutManager = LinearLayoutManager(context)

            // The inner list has no adapter only on the first bind of this holder, because every
            // bind below installs a new one. Adding the decoration only then keeps rebinds from
            // stacking divider decorations.
            if (holder.recyclerView.adapter == null) {
                holder.recyclerView.addDefaultItemDecoration(context)
            }
            holder.headerLayout.setBackgroundColor(Color.WHITE)
            // Each bind builds a fresh inner adapter, so after notifyDataSetChanged the content
            // section picks up a changed form.type and its new row count.
            when (position) {
                0 -> {
                    holder.rightText.visibility = View.GONE
                    holder.headerLayout.visibility = View.VISIBLE
                    holder.title.text = "通知类型"
                    holder.recyclerView.adapter = NoticeTypeAdapter(context)
                }
                1 -> {
                    holder.rightText.visibility = View.GONE
                    holder.headerLayout.visibility = View.VISIBLE
                    holder.title.text = "通知内容"
                    holder.recyclerView.adapter = FormDetailAdapter(context)
                }
                2 -> {
                    holder.headerLayout.visibility = View.VISIBLE
                    holder.title.text = "附件"
                    holder.rightText.visibility = View.VISIBLE
                    holder.rightText.text = "上传"
                    // The host's click handler uses this tag to tell the upload action apart from
                    // other tagged clicks.
                    holder.rightText.tag = "upload"
                    onItemClickListener?.let {
                        holder.rightText.setOnClickListener(it)
                    }
                    holder.recyclerView.adapter = AttachmentAdapter(context)
                }
                else -> {
                    holder.rightText.visibility = View.GONE
                    holder.headerLayout.visibility = View.GONE
                    holder.recyclerView.adapter = NoticeTypeAdapter(context)
                }
            }
        } else if (holder is SwitchViewHolder) {
            holder.switchView.text = "回复时限"
            // The listener is installed before isChecked is set. A non-empty limitTime then fires
            // it, which makes the time row visible on first display.
            holder.switchView.setOnCheckedChangeListener(TimeSwitchListener(holder))
            if (!form.limitTime.isNullOrEmpty()) {
                holder.switchView.isChecked = true
            }
            holder.timeValue.text = form.limitTime
            // The tag lets the shared click handler recognise a tap on the deadline value.
            holder.timeLayout.tag = "limitTime"
            onItemClickListener?.let {
                holder.timeLayout.setOnClickListener(it)
            }
        }
    }

    override fun getItemCount() = 4

    /**
     * Lists the content fields. For type 0 the rows are title, location, start time, end time,
     * recipients and summary. For any other type they are title, recipients and summary.
     */
    inner class FormDetailAdapter(private val context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val textViewType = 1
        private val valueViewType = 2
        private val textAreaViewType = 3

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == valueViewType) {
                return KeyValueViewHolder(
                    LayoutInflater.from(context).inflate(
                        R.layout.item_select_right_value_layout,
                        parent,
                        false
                    )
                )
            }
            if (viewType == textAreaViewType) {
                return TextAreaViewHolder(
                    LayoutInflater.from(context).inflate(
                        R.layout.item_textarea_layout,
                        parent,
                        false
                    )
                )
            }
            return EditTextViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_edittext_right_value_layout,
                    parent,
                    false
                )
            )
        }

        // Type 0 (meeting notice) also shows location, start/end time and recipients
        override fun getItemViewType(position: Int): Int {
            when (form.type) {
                0 -> {
                    when (position) {
                        0, 1 -> return textViewType
                        2, 3, 4 -> return valueViewType
                        5 -> return textAreaViewType
                    }
                }
                else -> when (position) {
                    0 -> return textViewType
                    1 -> return valueViewType
                    2 -> return textAreaViewType
                }
            }
            // Positions outside the table fall back to the default view type 0, which
            // onCreateViewHolder treats like a plain edit-text row.
            return super.getItemViewType(position)
        }

        override fun getItemCount(): Int {
            // These counts must stay in step with the position table in getItemViewType, or rows
            // bind with the wrong layout.
            if (form.type == 0) {
                return 6
            }
            return 3
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is EditTextViewHolder) {
                // Position 1 is an edit-text row only for type 0, so location appears only in the
                // meeting layout.
                when (position) {
                    0 -> {
                        holder.keyLabel.text = "主题"
                        holder.editText.hint = "请输入主题"
                        holder.editText.tag = "title"
                        holder.editText.setText(form.title)
                    }
                    1 -> {
                        holder.keyLabel.text = "地点"
                        holder.editText.hint = "请输入地点"
                        holder.editText.tag = "location"
                        holder.editText.setText(form.location)
                    }
                }
                holder.editText.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(editable: Editable?) {

                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        // The watcher picks its target field from the tag set just above. As a
                        // result, the text goes to the field this row is currently bound to, title
                        // or location.
                        if (holder.editText.tag == "title") {
                            form.title = holder.editText.text.toString()
                        } else if (holder.editText.tag == "location") {
                            form.location = holder.editText.text.toString()
                        }
                    }
                })
            } else if (holder is KeyValueViewHolder) {
                // For non-meeting types the recipients row sits at position 1. Positions 2 to 4
                // belong only to the meeting layout.
                if (form.type == 1 && position == 1) {
                    holder.keyText.text = "接受单位/人"
                    holder.valueText.text = buildRecipientSummary()
                    holder.itemView.tag = "persons"
                }
                when (position) {
                    2 -> {
                        holder.keyText.text = "会议开始时间"
                        holder.valueText.text = form.startTime
                        holder.itemView.tag = "startTime"
                    }
                    3 -> {
                        holder.keyText.text = "会议结束时间"
                        holder.valueText.text = form.endTime
                        holder.itemView.tag = "endTime"
                    }
                    4 -> {
                        holder.keyText.text = "接受单位/人"
                        // A selectIndex of 0 shows the summary of picked organs and persons. Any
                        // other value shows the entry of SendForm.names at that index.
                        if (form.selectIndex == 0) {
                            holder.valueText.text = buildRecipientSummary()
                        } else {
                            holder.valueText.text = SendForm.names[form.selectIndex]
                        }
                        holder.itemView.tag = "persons"
                    }
                }
                onItemClickListener?.let {
                    holder.itemView.setOnClickListener(it)
                }
            } else if (holder is TextAreaViewHolder) {
                holder.editText.hint = "请输入摘要"
                holder.editText.setText(form.remark)
                // Shows the current summary length against the 200-character cap, using 0 when
                // remark is null.
                holder.number.text = "${form.remark?.length ?: 0}/200"
                holder.editText.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(editable: Editable?) {

                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {

                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        holder.editText.text?.let {
                            // Over the cap, the text is cut back to its first 200 characters. For
                            // example, pasting to 205 keeps characters 0 to 199 and puts the
                            // cursor at the end. The setText call re-enters this watcher, but that
                            // pass sees exactly 200 and takes the else branch, so it does not
                            // loop.
                            if (it.length > 200) {
                                ToastUtils.showShort("超出字数限制")
                                holder.editText.setText(it.toString().substring(0, 200))
                                holder.number.text = "200/200"
                                holder.editText.setSelection(
                                    holder.editText.text?.length
                                        ?: 0
                                )
                            } else {
                                holder.number.text = "${it.length}/200"
                            }

                            // The remark is saved after any truncation, so this field never stores
                            // more than 200 characters.
                            form.remark = holder.editText.text.toString()
                        }
                    }
                })
            }
        }
    }

    /**
     * Shows the names from form.files, each with a delete button that removes that file from the
     * form.
     */
    inner class AttachmentAdapter(private val context: Context) :
        RecyclerView.Adapter<FileViewHolder>() {

        override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
            // With null files, getItemCount is 0, so this bind is not reached.
            val fileName: String? = form.files?.get(position)?.fileName
            holder.title.text = fileName
            holder.deleteButton.visibility = View.VISIBLE
            holder.deleteButton.setOnClickListener {
                // The removal uses the position captured at bind time. notifyDataSetChanged
                // rebinds every row, so each button's captured position matches the shortened list
                // again.
                form.files?.removeAt(position)
                notifyDataSetChanged()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
            return FileViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_notice_file_layout,
                    parent, false
                )
            )
        }

        override fun getItemCount() = form.files?.size ?: 0
    }

    /**
     * Offers two choices whose position doubles as the form.type value: 0 is the meeting notice
     * and 1 is other notices.
     */
    inner class NoticeTypeAdapter(private val context: Context) :
        RecyclerView.Adapter<CheckTextViewHolder>() {

        override fun onBindViewHolder(holder: CheckTextViewHolder, position: Int) {
            if (position == 0) {
                holder.title.text = "会议通知"
            } else if (position == 1) {
                holder.title.text = "其他通知"
            }
            holder.title.isChecked = form.type == position
            holder.itemView.setOnClickListener {
                form.type = position
                // The outer adapter is refreshed, not this one. That rebuilds the content section
                // for the new type and recreates this list with the new checked state.
                this@SendFormAdapter.notifyDataSetChanged()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckTextViewHolder {
            return CheckTextViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_checktext_layout,
                    parent, false
                )
            )
        }

        override fun getItemCount() = 2
    }

    /**
     * Shared by rows 0 to 2; bindings toggle rightText and headerLayout per row, so each row must
     * set both views explicitly.
     */
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title = itemView.findViewById(R.id.title) as TextView
        var headerLayout = itemView.findViewById(R.id.header_layout) as ConstraintLayout
        var recyclerView = itemView.findViewById(R.id.item_recyclerView) as RecyclerView
        val rightText = itemView.findViewById(R.id.right_tv) as TextView
    }

    class CheckTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title = itemView.findViewById(R.id.title) as TintCheckedTextView
    }

    class EditTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var keyLabel = itemView.findViewById(R.id.key) as TextView
        var editText = itemView.findViewById(R.id.edittext) as EditText
    }

    class KeyValueViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var keyText = itemView.findViewById(R.id.key) as TextView
        var valueText = itemView.findViewById(R.id.value) as TextView
    }

    class TextAreaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var editText = itemView.findViewById(R.id.edittext) as EditText
        var number = itemView.findViewById(R.id.number) as TextView
    }

    /**
     * TimeSwitchListener casts its holder to this type to reach timeLayout.
     */
    class SwitchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var switchView = itemView.findViewById(R.id.doc_switch) as TintSwitchCompat
        var timeLayout = itemView.findViewById(R.id.time_layout) as RelativeLayout
        var timeValue = itemView.findViewById(R.id.time_value) as TextView
    }

    class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title = itemView.findViewById(R.id.title) as TextView
        val deleteButton = itemView.findViewById(R.id.delete) as ImageView
    }
}
