/*
 * Shows one official document as a vertical list of up to five rows. Each row holds its own nested
 * RecyclerView: the title block, the basic field list, attachments, editable comments and
 * read-only comments. bindDocDetail sorts the document's comment fields into editableFields and
 * readOnlyFields and builds the visible field list. getItemCount and the position helpers then
 * work out which section sits at each row from whether those lists are empty. onBindViewHolder
 * picks an inner adapter for each row, and those inner classes read the outer docDetail, listener
 * and collapsed state directly, so rows only show data once bindDocDetail has stored a detail.
 * User actions and typed comment text go to the DocItemListener given to setItemListener, and
 * typed text is also written back into the bound model objects.
 */
package app.doc.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.listener.HeaderFooterAdapter
import app.common.listener.ItemViewHolder
import app.doc.detail.BaseDocListFragment
import app.doc.diff.DocStepStyle
import app.ui.common.addDefaultItemDecoration
import com.blankj.utilcode.util.FileUtils
import cn.brilelix.goa.MyApplication
import cn.brilelix.goa.home.doc.model.CommentFieldsItem
import cn.brilelix.goa.home.doc.model.CommonFieldsItem
import cn.brilelix.goa.home.doc.model.DocDetail
import cn.brilelix.goa.home.doc.model.DocEditElement
import cn.brilelix.goa.home.doc.model.FilesItem
import cn.brilelix.goa.home.doc.model.ReadElementItem
import cn.brilelix.magicasakura.widgets.TintTextView
import cn.brilelix.oa.R
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayoutManager
import java.io.File

/**
 * Row layout: 0 is the title, 1 the field list and 2 the attachments. Row 3 holds editable
 * comments when editableFields has entries, otherwise read-only comments. Row 4 holds read-only
 * comments only when both comment lists have entries.
 */
class DocDetailAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * 公文详情
     */
    private var docDetail: DocDetail? = null

    /**
     * 点击事件
     */
    private var listener: DocItemListener? = null

    /**
     * 自定义底部视图
     */
    var footerView: View? = null
    /**
     * Inflated again each time row 1 binds. It is attached as a header only when the document has
     * a non-empty duedate.
     */
    private var warnHeaderView: View? = null

    /**
     * 标题类型
     */
    private var titleType = 0

    /**
     * 编辑意见数据列表，非必须
     */
    val editableFields: ArrayList<CommentFieldsItem> = ArrayList()

    /**
     * 流转意见、会签意见数据列表，非必须
     */
    private val readOnlyFields: ArrayList<CommentFieldsItem> = ArrayList()

    /**
     * 文件处理信息数据列表
     */
    val commonFields: ArrayList<CommonFieldsItem> = ArrayList()

    /**
     * 公文基本信息是否处于折叠状态（折叠时只显示前5项）
     */
    private var collapsed = true

    /**
     * 文件处理信息类型
     */
    private val commonType = 1

    /**
     * A null detail is ignored, so the previous document stays shown. Comment fields are split by
     * fieldRightType: "onlyRead" goes to readOnlyFields, "readSingleWrite" goes to both lists, and
     * any other value is dropped. That makes editableFields a subset of readOnlyFields. collapsed
     * is not reset here, so a rebind keeps the current fold state.
     */
    fun bindDocDetail(docDetail: DocDetail?) {
        docDetail ?: return
        this.docDetail = docDetail
        editableFields.clear()
        readOnlyFields.clear()
        commonFields.clear()
        docDetail.commentFields?.takeIf { it.isNotEmpty() }?.forEach {
            if (it.fieldRightType != null && it.fieldRightType == "onlyRead") {
                readOnlyFields.add(it)
            } else if (it.fieldRightType != null && it.fieldRightType == "readSingleWrite") {//既有流转意见又可填写
                readOnlyFields.add(it)
                editableFields.add(it)
            }
        }
        docDetail.commonFields?.takeIf { it.isNotEmpty() }?.let { commonFields.addAll(it) }
        // Rebuilds commonFields from docDetail.commonFields. A null list leaves commonFields
        // empty.
        refreshCommonFields(collapsed)
        // A full refresh is needed because the row count itself can change between 3, 4 and 5 with
        // the new comment lists.
        notifyDataSetChanged()
    }

    /**
     * When `collapsed` is true and there are 5 or more fields, only the first 5 are shown. When
     * false, all are shown. With 8 fields: true gives 5, false gives 8. With exactly 5, both give
     * the same 5.
     */
    private fun refreshCommonFields(collapsed: Boolean) {
        // The list is cleared and refilled in place, not replaced. The CommonFieldsAdapter built
        // for row 1 holds this same ArrayList and redraws from it after a notify.
        commonFields.clear()
        docDetail?.commonFields?.run {
            if (this.size < 5 || !collapsed) {
                commonFields.addAll(this)
            } else {
                commonFields.addAll(this.subList(0, 5))
            }
        }
        // The reason field is removed after truncation, so in collapsed mode it is only looked for
        // among the first 5 entries. Removing it can drop the shown count from 5 to 4.
        removeUnusedReason()
    }

    /**
     * 未选择"BYGK"时移除不公开理由
     */
    private fun removeUnusedReason() {
        var publicKind = commonFields.firstOrNull { it.editElementObject?.attribute?.id == "publicKind" }
        var reason = commonFields.firstOrNull { it.editElementObject?.attribute?.id == "notPublicReason" }
        val noPublic = publicKind?.editElementObject?.dataList?.firstOrNull { it.isChecked && it.value == "BYGK" }
        // Removal needs a publicKind field that has no checked item with value "BYGK". If there is
        // no publicKind field at all, the reason row stays. Example: publicKind with only another
        // value checked removes the notPublicReason row, while a checked "BYGK" keeps it.
        if (publicKind != null && noPublic == null && reason != null) {
            commonFields.remove(reason)
        }
    }

    fun setItemListener(listener: DocItemListener) {
        this.listener = listener
    }

    /**
     * 附件类型
     */
    private val attachType = 2

    /**
     * 该位置是否显示标题栏
     */
    private fun isVisibleAt(position: Int): Boolean {
        // Rows 0 and 1, the title and the field list, never show the shared header bar.
        if (position <= 1) {
            return false
        }
        // Example with five rows: rows 2 and 3 show the header and row 4 (read-only) hides it.
        // With four rows and no editable fields, row 2 shows it and row 3 hides it.
        return isEditablePosition(position) || !isReadOnlyPosition(position)
    }

    /**
     * Read-only comments come right after the editable section when that exists (row 4), otherwise
     * right after the attachments (row 3).
     */
    private fun isReadOnlyPosition(position: Int): Boolean {
        return if (editableFields.isNotEmpty() && position == 4)
            true
        else if (editableFields.isEmpty() && position == 3)
            true
        else
            false
    }

    /**
     * Editable comments can only sit at row 3, and only while editableFields has entries.
     */
    private fun isEditablePosition(position: Int): Boolean {
        return if (editableFields.isNotEmpty() && position == 3) true else false
    }

    /**
     * The view type is ignored here. Every row uses the same header-plus-list layout, and the
     * section content is chosen at bind time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_recyclerview_with_header, parent, false)
        return HeaderViewHolder(view)
    }

    override fun getItemCount(): Int {
        // There are no rows until bindDocDetail stores a non-null detail. So every bound row can
        // assume docDetail is set, which the docDetail!! calls in onBindViewHolder rely on.
        if (docDetail == null) return 0
        // Because bindDocDetail puts every editable field into readOnlyFields as well, the 4-row
        // case in practice means read-only comments only.
        return if (readOnlyFields.isNotEmpty() && editableFields.isNotEmpty())
            5//编辑意见和流转意见共两个模块
        else if (editableFields.isEmpty() && readOnlyFields.isEmpty())
            3
        else
            4//只有其中一个意见模块
    }

    override fun getItemViewType(position: Int): Int {
        // The two types only split rows with and without the header into separate recycling pools.
        if (isVisibleAt(position)) return VISIABLE_TYPE else return INVISIABLE_TYPE
    }

    companion object {
        /**
         * VISIABLE_TYPE is negative, so ProcessAdapter can use it as its empty-placeholder type
         * without clashing with its position-based types, which start at 0.
         */
        const val VISIABLE_TYPE = -1
        const val INVISIABLE_TYPE = 0
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            if (!isVisibleAt(position)) //隐藏不该出现的布局
                holder.header.visibility = View.GONE
            else
                holder.header.visibility = View.VISIBLE

            if(holder.itemRecycler.adapter!=null)
                holder.itemRecycler.adapter?.notifyDataSetChanged()
            holder.itemRecycler.layoutManager = LinearLayoutManager(context)
            // Rows 0, 1 and 2 are fixed sections. Any higher row is one of the two comment
            // sections.
            if (position == titleType) {//公文标题相关信息
                holder.itemRecycler.adapter = TitleAdapter(context)
            } else if (position == commonType) {//文件处理信息
                //添加集合折叠功能
                footerView =
                    LayoutInflater.from(context).inflate(R.layout.layout_doc_detail_fold_footer, holder.itemRecycler, false)

                //需要添加header
                warnHeaderView =
                    LayoutInflater.from(context).inflate(R.layout.layout_doc_detail_warn_header, holder.itemRecycler, false)

                // The inner adapter gets the live commonFields list, which refreshCommonFields
                // edits in place. Toggling the fold state therefore only needs a notify, not a new
                // adapter.
                val docInfoAdapter = CommonFieldsAdapter(context, commonFields)
                val adapter = HeaderFooterAdapter(docInfoAdapter)
                holder.itemRecycler.adapter = adapter
                // The fold footer is added only when the full field list has 5 or more entries,
                // checked against docDetail rather than the possibly truncated commonFields. With
                // fewer entries there is nothing to fold.
                docDetail!!.commonFields?.takeIf { it.size >= 5 }?.let {
                    footerView?.let { adapter.addFooter(it) }
                    // "收起" shows while `collapsed` is false, because that is when all fields are
                    // listed.
                    if (!collapsed) footerView?.findViewById<TintTextView>(R.id.more)?.text =
                        "收起" else footerView?.findViewById<TintTextView>(R.id.more)?.text = "展开更多"
                    // Each click flips the shared collapsed flag, rebuilds commonFields and
                    // updates the footer label. It turns the arrow icon 180 degrees when expanded
                    // and back to 0 when collapsed, then scrolls the inner list to the top.
                    footerView?.setOnClickListener {
                        collapsed = !collapsed
                        commonFields.clear()
                        refreshCommonFields(collapsed)
                        footerView?.findViewById<ImageView>(R.id.more_icon)?.rotation =
                            if (collapsed) 0F else 180F
                        if (!collapsed) footerView?.findViewById<TintTextView>(R.id.more)?.text =
                            "收起" else footerView?.findViewById<TintTextView>(R.id.more)?.text = "展开更多"
                        holder.itemRecycler.adapter?.notifyDataSetChanged()
                        holder.itemRecycler.scrollToPosition(0)
                    }
                }

                // A due date adds a header row above the fields, showing the date after the prefix
                // "限时办结".
                if (!TextUtils.isEmpty(docDetail!!.duedate)) {
                    warnHeaderView?.findViewById<TextView>(R.id.warn_tv)?.text =
                        "限时办结 ${docDetail?.duedate}"

                    warnHeaderView?.let { adapter.addHeader(it) }
                }
            } else if (position == attachType) {//附件
                holder.title.text = "材料附件"
                holder.itemRecycler.adapter = AttachmentAdapter(context)
            } else {

                //办理意见与流转意见等布局
                if (isEditablePosition(position)) {
                    holder.title.text = "办理意见"
                    holder.itemRecycler.adapter = CommentEditAdapter(context, editableFields)
                }
                // The read-only section sets no title text, since isVisibleAt hides the header bar
                // at that row.
                if (isReadOnlyPosition(position)) {
                    holder.itemRecycler.adapter = ReadOnlyCommentAdapter(context, readOnlyFields)
                }
            }
        }
    }

    /**
     * Used both by the outer rows and by ReadOnlyCommentAdapter, which inflate the same layout.
     */
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val header: ConstraintLayout = itemView.findViewById(R.id.header_layout)
        val itemRecycler: RecyclerView = itemView.findViewById(R.id.item_recyclerView)
    }

    /**
     * 公文标题相关信息，包括公文标题，来文单位，接收/发文时间，当前办理环节
     */
    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val from: TextView = itemView.findViewById(R.id.from)
        val time: TextView = itemView.findViewById(R.id.time)
        val step: TextView = itemView.findViewById(R.id.step)
    }

    /**
     * Always exactly one row, filled from the outer docDetail; it keeps no data of its own.
     */
    inner class TitleAdapter(val context: Context) :
        RecyclerView.Adapter<TitleViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TitleViewHolder {
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.layout_doc_title_layout, parent, false)
            return TitleViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: TitleViewHolder, position: Int) {
            //注意readOnly和write区别
            if (docDetail?.docTitle != null && docDetail?.docTitle?.fieldRightType != null) {
                // A read-only title shows readElement text and is not clickable. Any other right
                // type shows editElement text and reports clicks through onTitleClick. With no
                // title or no right type, the title text is left as it was.
                if (docDetail?.docTitle?.fieldRightType == "onlyRead") {
                    holder.title.text = ""
                    docDetail?.docTitle?.readElement?.dataString?.let { holder.title.text = it }
                } else {
                    holder.title.text = docDetail?.docTitle?.editElement?.dataString ?: ""
                    holder.itemView.setOnClickListener {
                        listener?.onTitleClick(it, position)
                    }
                }
            }
            holder.from.text = docDetail?.unitName
            // Arrival time formatting is handed to DocStepStyle together with the document type;
            // without timeDesc the time text is blanked.
            if (docDetail != null && docDetail!!.timeDesc != null) {
                DocStepStyle.setArriveText(docDetail?.docType, docDetail?.timeDesc, holder.time)
            } else {
                holder.time.text = ""
            }
            holder.step.text = docDetail?.curStep
            // Step colouring runs only when docType is present, using its toInt() value.
            docDetail?.docType?.let {
                DocStepStyle.applyStepColor(it.toInt(), holder.step)
            }
        }

        override fun getItemCount(): Int {
            return 1
        }
    }

    class FieldViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val key: TextView = itemView.findViewById(R.id.key)
        val value: TextView = itemView.findViewById(R.id.value)
        val arrow: ImageView = itemView.findViewById(R.id.arrow)
    }

    /**
     * 公文基本信息列表
     */
    inner class CommonFieldsAdapter(
        private val context: Context,
        val commonList: List<CommonFieldsItem>
    ) :
        RecyclerView.Adapter<FieldViewHolder>() {

        /**
         * 拼接多写元素的显示文本，非空时追加"号"
         */
        fun getMultiWriteText(list: List<DocEditElement>): String {
            // Each collected part is appended with a leading space, then all spaces are removed,
            // including spaces inside values. Example: a select with checked item text "A" plus a
            // number element with dataInt 12 gives " A 12", then "A12", then "A12号". With nothing
            // collected the result is empty and gets no suffix.
            var text = ""
            list.forEach {
                when (it.attribute?.type) {
                    null -> {//无类型时不拼接
                    }
                    "select", "radio" -> {
                        it.dataList?.forEach {
                            if (it.isChecked) {
                                text = "${text} ${it.text}"
                            }
                        }
                    }
                    else -> {
                        // Number-validated elements contribute dataInt and are skipped when it is
                        // null. Other types contribute dataString.
                        if (it.attribute?.validModel?.validType == "number") {
                            it.dataInt?.let { text = "${text} ${it}" }
                        } else {
                            text =
                                if (it.dataString != null) "$text ${it.dataString}" else text
                        }
                    }
                }
            }

            if (text.contains(" ")) //去除空格
                text = text.replace(" ", "")
            if (!TextUtils.isEmpty(text)) text += "号"
            return text
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FieldViewHolder {
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.item_doc_detail_info, parent, false)
            return FieldViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return commonList.size
        }

        /**
         * What is displayed depends on fieldRightType. The arrow is shown for every type except
         * "onlyRead".
         */
        override fun onBindViewHolder(holder: FieldViewHolder, position: Int) {
            holder.key.text = commonList[position].label
            when (commonList[position].fieldRightType) {
                "singleWrite" -> {//单写权限
                    holder.arrow.visibility = View.VISIBLE

                    // Same joining rules as getMultiWriteText, applied to the single element.
                    // There is no "号" suffix, and "无" is shown when nothing is collected.
                    var text = ""
                    commonList[position].editElementObject?.let {
                        when (it.attribute?.type) {
                            null -> {//无类型时不拼接
                            }
                            "select", "radio" -> {
                                it.dataList?.forEach {
                                    if (it.isChecked) {
                                        text = "${text} ${it.text}"
                                    }
                                }
                            }
                            else -> {
                                if (it.attribute?.validModel?.validType == "number") {//限制只能填数字
                                    it.dataInt?.let { text = "${text} ${it}" }
                                } else {
                                    text =
                                        if (it.dataString != null) "$text ${it.dataString}" else text
                                }
                            }
                        }
                    }
                    if (text.contains(" ")) //去除空格
                        text = text.replace(" ", "")
                    holder.value.text = if (text.isEmpty()) "无" else text
                }
                "multiWrite" -> {//多写权限
                    holder.arrow.visibility = View.VISIBLE
                    val editElements = commonList[position].editElementList
                    editElements?.let {
                        // For the two document types checked here, the number shown comes from the
                        // hidden element with id "sendDocNum", not from the edit elements. If no
                        // hidden element matches, or editElementList is null, the value text is
                        // not set in this bind.
                        if (docDetail?.docType == BaseDocListFragment.TYPE_SECOND
                            || docDetail?.docType == BaseDocListFragment.TYPE_FIRST
                        ) {
                            //使用hiddenElements拿到文号数据进行显示
                            commonList[position].hiddenElements?.forEach {
                                if (it.id == "sendDocNum") holder.value.text =
                                    it.data?.toString()
                            }
                        } else {
                            holder.value.text = getMultiWriteText(editElements)
                        }
                    }
                }
                "onlyRead" -> {
                    val onlyReadElement = commonList[position].readElement
                    // Numeric data shows dataInt, or 0 when that is null. Anything else shows
                    // dataString, or "无" when that is null.
                    if (onlyReadElement?.data is Number) {
                        holder.value.text = "${onlyReadElement?.dataInt ?: 0L}"
                    } else {
                        holder.value.text = "${onlyReadElement?.dataString ?: "无"}"
                    }
                    holder.arrow.visibility = View.GONE
                }
                else -> {
                    holder.arrow.visibility = View.VISIBLE
                    holder.value.text = "${commonList[position].editElementObject?.dataString ?: "无"}"
                }
            }

            // The click reports the field label rather than its position.
            holder.itemView.setOnClickListener {
                listener?.onFieldClick(
                    it,
                    commonList[position].label
                )
            }
        }
    }

    class SignImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val signImage: ImageView = itemView.findViewById(R.id.signImage)
    }

    /**
     * Each entry is taken as a local file path and shown through a file URI. A null list gives no
     * rows.
     */
    class SignImageAdapter(val images: List<String>?) :
        RecyclerView.Adapter<SignImageViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SignImageViewHolder {
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.item_sign_image, parent, false)
            return SignImageViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: SignImageViewHolder, position: Int) {
            // images cannot be null here, because getItemCount returns 0 for a null list.
            holder.signImage.setImageURI(Uri.fromFile(File(images?.get(position))))
        }

        override fun getItemCount(): Int {
            return images?.size ?: 0
        }

    }

    class KeyValueViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val key: TextView = itemView.findViewById(R.id.key)
        val value: TintTextView = itemView.findViewById(R.id.value)
    }

    /**
     * 公文附件及正文内容
     */
    inner class AttachmentAdapter(val context: Context) :
        RecyclerView.Adapter<KeyValueViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeyValueViewHolder {
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.item_doc_detail_file, parent, false)
            return KeyValueViewHolder(itemView)
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: KeyValueViewHolder, position: Int) {
            // Row 0 is always the main body, even when there is no main body URI. Attachment rows
            // follow, so row N shows attachList[N - 1].
            if (position == 0) {//公文正文
                holder.key.text = "正文"
                holder.value.text =
                    if (docDetail?.mainBodyUri == null || docDetail?.mainBodyUri!!.isEmpty()) "暂无正文" else "查看正文"
                if (docDetail?.mainBodyUri == null || docDetail?.mainBodyUri!!.isEmpty()) {
                    holder.value.setTextColorById(R.color.theme_color_primary)//改变正文的颜色
                } else {
                    holder.value.setTextColorById(R.color.theme_color_primary_dark)
                }
                // The click is reported even when no main body URI exists, so the host may receive
                // a null or empty URI.
                holder.value.setOnClickListener {
                    // The title prefers the read-only element's data and falls back to the
                    // editable title text. If both are null, the name is just the extension.
                    val title = docDetail?.docTitle?.readElement?.data?.toString()
                        ?: docDetail?.docTitle?.editElement?.dataString
                    val extension = FileUtils.getFileExtension(
                        docDetail?.mainBodyUri
                    )
                    // The name passed on is built from the title text, a "." and
                    // the main body URI's file extension.
                    val name = (title?.plus(".") ?: "") + extension
                    listener?.onMainBodyClick(docDetail?.mainBodyUri, name)
                }
            } else {//附件
                // Example: position 2 shows "附件2" and opens attachList[1].
                holder.key.text = "附件${position}"
                val item = docDetail?.attachList?.get(position - 1)
                // The fallback text is used only when fileName is null, because the let block
                // returns Unit and never null.
                item?.fileName?.let { holder.value.text = it } ?: let { holder.value.text = "附件地址为空" }
                holder.value.setOnClickListener {
                    // The attachment is looked up again at click time, using the position captured
                    // when the row was bound.
                    listener?.onFileClick(it, docDetail!!.attachList!!.get(position - 1))
                }
            }
        }

        override fun getItemCount(): Int {
            // One main body row plus one row per attachment; a null attachList gives a single row.
            return 1 + (docDetail?.attachList?.size ?: 0)
        }
    }

    class EditViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val edit: EditText = itemView.findViewById(R.id.edittext)
        val title: TextView = itemView.findViewById(R.id.title)
        val signature: TintTextView = itemView.findViewById(R.id.signature)
        val clear: TintTextView = itemView.findViewById(R.id.clear)
        val signImage: ImageView = itemView.findViewById(R.id.signImage)
        val signRecycler: RecyclerView = itemView.findViewById(R.id.sign_rv)
    }

    /**
     * 编辑意见列表
     */
    inner class CommentEditAdapter(
        private val context: Context,
        val commentList: List<CommentFieldsItem>
    ) :
        RecyclerView.Adapter<EditViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditViewHolder {
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.item_doc_detail_edit, parent, false)
            return EditViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return commentList.size
        }

        override fun onBindViewHolder(holder: EditViewHolder, position: Int) {
            holder.title.text = commentList[position].label ?: "意见"

            // Sign-image fields show a wrapping grid of images in place of a text box. Every other
            // type gets an editable text box.
            when (commentList[position].editElement?.attribute?.type) {
                "signImage" -> {//签名图片以逗号分隔
                    holder.edit.visibility = View.GONE
                    holder.signRecycler.visibility = View.VISIBLE
                    holder.signRecycler.layoutManager = FlexboxLayoutManager(context)
                    // dataString holds comma-separated paths; for example "a.png,b.png" gives two
                    // images. A null dataString gives none.
                    holder.signRecycler.adapter =
                        SignImageAdapter(commentList[position].editElement?.dataString?.split(","))
                }
                else -> {
                    holder.edit.visibility = View.VISIBLE
                    holder.signImage.visibility = View.GONE
                    holder.signRecycler.visibility = View.GONE
                    holder.edit.hint = "请输入${commentList[position].label}"
                    // The maximum input length comes from the field's validModel and is 1000 when
                    // absent.
                    val length =
                        commentList[position].editElement?.attribute?.validModel?.length ?: 1000
                    holder.edit.filters = arrayOf(InputFilter.LengthFilter(length))
                    (holder.edit.tag as? TextWatcher)?.let { holder.edit.removeTextChangedListener(it) }
                    // Any watcher left from this holder's previous bind has already been removed,
                    // so refilling a recycled box does not write this text into another item. The
                    // new watcher is added only after setText, so the initial fill does not call
                    // onEditChanged.
                    holder.edit.setText(commentList[position].editElement?.data?.toString() ?: "")
                    val watcher = object : TextWatcher {
                        // Typed text is stored in both data and dataString of the bound element,
                        // which is an item of the list passed in, editableFields. It is then
                        // reported to the host with the row position.
                        override fun afterTextChanged(s: Editable?) {
                            commentList[position].editElement?.data = s?.toString()
                            commentList[position].editElement?.dataString = s?.toString()
                            commentList[position].editElement?.let {
                                listener?.onEditChanged(
                                    holder.edit,
                                    position,
                                    it
                                )
                            }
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
                        }

                    }
                    holder.edit.addTextChangedListener(watcher)
                    // The watcher is kept in the view tag so the next bind of this holder can find
                    // and remove it.
                    holder.edit.tag = watcher
                }
            }
            // The signature and clear buttons are hidden, but both still get a click handler that
            // reports onActionClick with the row position.
            holder.signature.visibility = View.GONE
            holder.clear.visibility = View.GONE
            holder.signature.setOnClickListener {
                listener?.onActionClick(it, position)
            }

            holder.clear.setOnClickListener {
                listener?.onActionClick(it, position)
            }
        }
    }

    /**
     * 只读意见材料
     */
    inner class ReadOnlyCommentAdapter(
        private val context: Context,
        private val commentList: List<CommentFieldsItem>
    ) :
        RecyclerView.Adapter<HeaderViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.item_recyclerview_with_header, parent, false)
            return HeaderViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return commentList.size
        }

        /**
         * Each read-only field becomes a white, bold-titled block with its own nested list of
         * readElement entries. The label falls back to "名称".
         */
        override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
            holder.header.setBackgroundColor(Color.WHITE)
            holder.title.setTextColor(context.resources.getColor(R.color.doc_title))
            holder.title.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            holder.title.text = commentList[position].label ?: "名称"
            holder.itemRecycler.layoutManager = LinearLayoutManager(context)
            holder.itemRecycler.addDefaultItemDecoration(context)
            holder.itemRecycler.adapter =
                ProcessAdapter(context, commentList[position].readElement?.dataList)
        }
    }

    class ProcessViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val value: TextView = itemView.findViewById(R.id.value)
        val name: TextView = itemView.findViewById(R.id.name)
        val time: TextView = itemView.findViewById(R.id.time)
        val signPic: ImageView = itemView.findViewById(R.id.signPic)
        val signRecycler: RecyclerView = itemView.findViewById(R.id.sign_rv)
    }

    /**
     * 只读流转意见列表
     */
    class ProcessAdapter(
        private val context: Context,
        private val readElementList: List<ReadElementItem>?
    ) :
        RecyclerView.Adapter<ProcessViewHolder>() {

        /**
         * A null list yields one placeholder row of type VISIABLE_TYPE. Otherwise each row's type
         * is its position, so rows never share recycled views. An empty, non-null list yields no
         * rows at all.
         */
        override fun getItemViewType(position: Int): Int {
            return if (readElementList == null) VISIABLE_TYPE else position
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProcessViewHolder {
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.item_doc_detail_process, parent, false)
            return ProcessViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: ProcessViewHolder, position: Int) {
            if (getItemViewType(position) == VISIABLE_TYPE) {//无数据
                holder.value.text = "暂无内容"
                holder.name.text = ""
                holder.time.text = ""
            } else {
                // Rows with images show the image list instead of the text content.
                holder.value.visibility = if (readElementList?.get(position)?.images
                        ?.isNotEmpty() == true
                ) View.GONE else View.VISIBLE
                holder.signRecycler.visibility =
                    if (readElementList?.get(position)?.images?.isNotEmpty() == true) View.VISIBLE else View.GONE
                if (readElementList?.get(position)?.images?.isNotEmpty() == true) {
                    holder.signRecycler.adapter =
                        SignImageAdapter(readElementList?.get(position)?.images)
                } else {
                    // Both "<br/>" and "</br>" become line breaks; null content shows "暂无内容".
                    holder.value.text = readElementList?.get(position)?.content?.replace(
                        "<br/>",
                        "\n"
                    )?.replace(
                        "</br>",
                        "\n"
                    ) ?: "暂无内容"
                }
                // With a non-empty signatureImgUri, the image is loaded from the app's download
                // path joined with "/" and the picture is shown. Otherwise the name text is filled
                // and the picture is hidden. The name view ends hidden in both branches.
                readElementList?.get(position)?.signatureImgUri?.takeIf { !TextUtils.isEmpty(it) }
                    ?.let {
                        Glide.with(context)
                            .load(MyApplication.instance.baseDownloadPath + "/" + it)
                            .into(holder.signPic)
                        holder.name.visibility = View.GONE
                        holder.signPic.visibility = View.VISIBLE
                    } ?: let {
                    holder.name.text = readElementList?.get(position)?.createPersonName ?: "暂无姓名"
                    holder.name.visibility = View.GONE
                    holder.signPic.visibility = View.GONE
                }
            }
        }

        override fun getItemCount(): Int {
            return readElementList?.size ?: 1
        }

    }

    /**
     * Implemented by the host screen, which receives every user action and comment edit from the
     * nested lists. Positions passed are positions within the inner list that raised the event.
     */
    interface DocItemListener {
        fun onActionClick(view: View, position: Int)

        fun onFileClick(view: View, file: FilesItem)

        fun onFieldClick(view: View, key: String?)

        fun onEditChanged(editText: EditText, position: Int, docEditElement: DocEditElement)

        fun onMainBodyClick(mainBodyUri: String?, bodyName: String?)

        fun onTitleClick(view: View, position: Int)
    }

}
