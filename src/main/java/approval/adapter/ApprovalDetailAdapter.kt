/*
 * Renders an approval form's detail screen as an outer list whose rows each host a nested
 * RecyclerView: row 0 the title block, row 1 the info fields, then an optional attachments row, an
 * optional row of editable opinions and, last, an optional row of existing opinions. getItemCount
 * and the position helpers derive this layout from whether files, editableSuggestions and
 * suggestions are empty. onBindViewHolder picks each row's nested adapter from the same helpers,
 * so they must change together. The inner adapters read the outer adapter's state (approvalRole,
 * approvalDetail, infoModels, files) directly at bind time rather than holding copies. Opinion
 * text and agree/disagree choices are written straight back into approvalDetail's form data, with
 * the target field chosen by approvalRole and each suggestion's type.
 */
package approval.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.file.openQuickPreview
import cn.brilelix.goa.home.cyridor.model.ApprovalDetail
import cn.brilelix.goa.home.cyridor.model.InfoModel
import cn.brilelix.goa.home.cyridor.model.Suggestion
import cn.brilelix.goa.home.doc.model.FilesItem
import cn.brilelix.magicasakura.widgets.TintTextView
import cn.brilelix.oa.R

class ApprovalDetailAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Role codes compared against approvalRole and against Suggestion.type; approvalRole starts as
     * the department-manager code, which selects the ls_bm department field, the
     * ls_fzshyj/ls_bmjlshyj opinion targets and the visible radio group.
     */
    private val deptManagerType = "bmjl"
    private var approvalRole = deptManagerType
    private val leaderType = "fgld"
    private var approvalDetail: ApprovalDetail? = null
    private var suggestions = ArrayList<Suggestion>()//领导/部门/意见列表
    private var editableSuggestions = ArrayList<Suggestion>()//可编辑的意见/领导，部门
    /**
     * Rows for the info section, each carrying a type that picks reason-editor or key/value
     * layout, plus a canEdit flag.
     */
    private var infoModels = ArrayList<InfoModel>()
    private var files: List<FilesItem> = ArrayList()
    /**
     * Every outer row uses the same header-plus-nested-list layout, whatever the viewType; what a
     * row shows is decided in onBindViewHolder by the nested adapter it attaches.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_recyclerview_with_header, viewGroup, false)
        return HeaderViewHolder(view)
    }

    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title = itemView.findViewById<TextView>(R.id.title)
        val fromView = itemView.findViewById<TextView>(R.id.from)
        val time = itemView.findViewById<TextView>(R.id.time)
        val step = itemView.findViewById<TextView>(R.id.step)
    }


    /**
     * Decides whether a row's header bar is shown; with the layouts getItemCount produces, the
     * attachments row shows it, while the title, info, editor and last opinion rows hide it.
     */
    fun isVisiblePosition(position: Int) = when {
        position <= 1 -> false
        isFilesPosition(position) -> true
        isEditPosition(position) -> false
        isLastPosition(position) -> false
        else -> true
    }

    /**
     * Attachments, when present, always sit at position 2, directly after the title and info rows.
     */
    fun isFilesPosition(position: Int) = !files.isEmpty() && position == 2
    /**
     * The editor row follows the attachments row if there is one: with files present it is
     * position 3, otherwise position 2; with no editable opinions there is no editor row at all.
     */
    fun isEditPosition(position: Int) = when {
        editableSuggestions.isEmpty() -> false
        (files.isEmpty()) && (position == 2) -> true
        !files.isEmpty() && position == 3 -> true
        else -> false
    }


    /**
     * The non-empty check stops the final row from being treated as the opinion list when
     * suggestions is empty, for example when the editor or attachments row happens to be last.
     */
    fun isLastPosition(position: Int) = (position == itemCount - 1) && !suggestions.isEmpty()

    /**
     * Single-row adapter for the form's title block; if approvalDetail or its processForm is null,
     * nothing is written and the views keep their layout defaults.
     */
    inner class TitleAdapter(val context: Context) : RecyclerView.Adapter<TitleViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TitleViewHolder {
            return TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_doc_title_layout, parent, false))
        }

        override fun getItemCount() = 1

        override fun onBindViewHolder(headerVH: TitleViewHolder, position: Int) {
            with(headerVH) {
                approvalDetail?.processForm?.let { processForm ->
                    title.text = processForm.title
                    // Each line falls back to a placeholder when its field is null; a null current
                    // activity name is shown as finished.
                    fromView.setText(
                            approvalDetail?.processForm?.createPersonName ?: "无来源")
                    //如果 是部门经理 显示来源部门
                    if (approvalRole == deptManagerType) time.setText(approvalDetail?.formDataContent?.data?.ls_bm?.fieldValue ?: "无部门") else time.setText(approvalDetail?.formDataContent?.data?.ls_lsbm?.fieldValue ?: "无部门")
                    step.setText(approvalDetail?.processForm?.curActivityName ?: "完成")
                }
            }

        }
    }


    /**
     * Lists infoModels, using each model's type as the view type so reason entries get an editable
     * text box and all others a key/value row.
     */
    inner class InfoAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemViewType(position: Int): Int {
            return infoModels[position].type
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): RecyclerView.ViewHolder {
            if (type == InfoModel.TYPE_REASON) {
                val view = LayoutInflater.from(context).inflate(R.layout.item_approval_detail_reason, viewGroup, false)
                return ReasonViewHolder(view)
            } else {
                val view = LayoutInflater.from(context).inflate(R.layout.item_doc_detail_info, viewGroup, false)
                return InfoViewHolder(view)
            }

        }

        override fun getItemCount() = infoModels.size

        /**
         * Editability comes from canEdit: key/value rows show the arrow only when editable, and
         * the reason box is focusable and gets an input hint only when editable.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is InfoViewHolder) {
                with(holder) {
                    getKeyView().text = infoModels[position].key
                    getValueView().text = infoModels[position].value ?: "无"
                    if (!infoModels[position].canEdit) {
                        getArrowView().visibility = View.GONE

                    } else {
                        getArrowView().visibility = View.VISIBLE

                    }
                }

            } else if (holder is ReasonViewHolder) {
                with(holder) {
                    getEditText().setText(infoModels[position].value)
                    getEditText().isFocusable = infoModels[position].canEdit
                    if (infoModels[position].canEdit) getEditText().hint = "请输入申请事由"
                }
            }
        }

    }

    /**
     * Lists the attachments; tapping a row opens a preview of that file when it has a path and
     * does nothing otherwise.
     */
    inner class FileAdapter(val context: Context) : RecyclerView.Adapter<FileViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_doc_detail_file, parent, false)
            return FileViewHolder(view)
        }

        override fun getItemCount() = files.size
        override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
            with(holder) {
                // Labels are zero-based, so three files show 附件0, 附件1 and 附件2.
                getKeyView().text = "附件" + position + ""
                getValueView().text = files[position].fileName ?: "附件地址为空"
                itemView.setOnClickListener {
                    val path = files[position].filePath
                    if (path != null) {
                        openQuickPreview(context, path, files[position].fileName)
                    }
                }
            }
        }

    }

    /**
     * One editor per editable opinion: a text box limited to 200 characters, a title and hint
     * naming the role derived from the opinion's field name, and an agree/disagree radio group
     * shown only in the department-manager role.
     */
    inner class EditSuggestionAdapter(
            val context: Context,
            val suggestions: List<Suggestion>) : RecyclerView.Adapter<EditViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditViewHolder {
            val layout = LayoutInflater.from(context).inflate(R.layout.item_approval_detail_edit, parent, false)
            return EditViewHolder(layout)
        }

        override fun getItemCount() = suggestions.size

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: EditViewHolder, position: Int) {
            with(holder) {
                val role = getRoleLabel(suggestions[position].yj?.fieldName)
                getEditText().hint = "请输入" + role + "意见"
                getEditText().filters = arrayOf<InputFilter>(InputFilter.LengthFilter(200))
                getEditText().setText(suggestions[position].yj?.fieldValue ?: "")
                getTitle().text = role + "意见"
                getEditText().addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                    // Each edit updates the suggestion's own yj value and mirrors the text into
                    // one form field: in the department-manager role a leader-type opinion goes to
                    // ls_fzshyj and a department-type one to ls_bmjlshyj, otherwise to ls_fgldsp
                    // or ls_bmjlsp; any other type updates only the suggestion.
                    override fun afterTextChanged(s: Editable?) {
                        if (approvalRole == deptManagerType) {
                            suggestions[position].yj?.fieldValue = getEditText().text?.toString()
                                    ?: ""
                            //分管领导审批意见
                            if (suggestions[position].type == leaderType) {
                                approvalDetail?.formDataContent?.data?.ls_fzshyj?.fieldValue = holder.getEditText().text?.toString()
                                        ?: ""
                            } else if (suggestions[position].type == deptManagerType) {
                                approvalDetail?.formDataContent?.data?.ls_bmjlshyj?.fieldValue = holder.getEditText().text?.toString()
                                        ?: ""
                            }
                        } else {
                            suggestions[position].yj?.fieldValue = getEditText().text?.toString()
                                    ?: ""
                            //分管领导意见
                            if (suggestions[position].type == leaderType) {
                                approvalDetail?.formDataContent?.data?.ls_fgldsp?.fieldValue = holder.getEditText().text?.toString()
                                        ?: ""
                            } else if (suggestions[position].type == deptManagerType) {
                                approvalDetail?.formDataContent?.data?.ls_bmjlsp?.fieldValue = holder.getEditText().text?.toString()
                                        ?: ""
                            }
                        }
                    }
                })
                //同意不同意
                getRadioGroup().visibility = if (approvalRole != deptManagerType) View.GONE else View.VISIBLE
                // The chosen answer is written into ls_fzsfty for leader-type opinions or
                // ls_bmjlshsfty for department-type ones; other types store nothing.
                getRadioGroup().setOnCheckedChangeListener { _, id ->
                    when (id) {
                        R.id.disagree -> {
                            //分管领导
                            if (suggestions[position].type == leaderType) {
                                approvalDetail?.formDataContent?.data?.ls_fzsfty?.fieldValue = "不同意"
                                //部门经理
                            } else if (suggestions[position].type == deptManagerType) {
                                approvalDetail?.formDataContent?.data?.ls_bmjlshsfty?.fieldValue = "不同意"
                            }
                        }
                        R.id.agree -> {
                            //分管领导
                            if (suggestions[position].type == leaderType) {
                                approvalDetail?.formDataContent?.data?.ls_fzsfty?.fieldValue = "同意"
                                //部门经理
                            } else if (suggestions[position].type == deptManagerType) {
                                approvalDetail?.formDataContent?.data?.ls_bmjlshsfty?.fieldValue = "同意"
                            }
                        }
                    }
                }
                // Every bind restores the stored choice, defaulting to agree.
                val agreed = when (suggestions[position].type) {
                    // Only the two known types have a stored answer; any value other than 不同意,
                    // including null, checks agree, and because the listener is already attached,
                    // a change of selection here also writes that answer into the form data.
                    leaderType -> approvalDetail?.formDataContent?.data?.ls_fzsfty?.fieldValue
                    deptManagerType -> approvalDetail?.formDataContent?.data?.ls_bmjlshsfty?.fieldValue
                    else -> null
                }
                getRadioGroup().check(if (agreed == "不同意") R.id.disagree else R.id.agree)
            }
        }
    }

    /**
     * [suggestions]被展示的 意见列表
     * [approvalDetail] 原始数据
     */
    inner class SuggestionHeaderAdapter(val context: Context, val suggestions: List<Suggestion>) : RecyclerView.Adapter<HeaderViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
            val itemLayout = LayoutInflater.from(context).inflate(R.layout.item_recyclerview_with_header, parent, false)
            return HeaderViewHolder(itemLayout)
        }

        /**
         * The count comes from the outer adapter's suggestions, while rows are indexed in the
         * constructor's list, so both must hold the same entries.
         */
        override fun getItemCount() = this@ApprovalDetailAdapter.suggestions.size

        override fun onBindViewHolder(headerViewHolder: HeaderViewHolder, position: Int) {
            with(headerViewHolder) {
                getHeaderLayout().setBackgroundColor(Color.WHITE)
                getTitle().setTextColor(context.resources.getColor(R.color.doc_title))
                getTitle().typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                getTitle().setText(this@ApprovalDetailAdapter.getRoleLabel(suggestions[position].yj?.fieldName))
                getRecyclerView().layoutManager = LinearLayoutManager(context)
                getRecyclerView().adapter = SuggestionItemAdapter(context, suggestions[position])
            }
        }
    }

    /**
     * Displays one opinion with its author and date taken from the first comment entry, or
     * placeholder text when there are no comment entries.
     */
    inner class SuggestionItemAdapter(
            val context: Context,
            val suggestion: Suggestion
    ) : RecyclerView.Adapter<ProcessViewHolder>() {
        override fun getItemCount() = 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProcessViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_doc_detail_process, parent, false)
            return ProcessViewHolder(view)
        }

        override fun onBindViewHolder(holder: ProcessViewHolder, position: Int) {
            with(holder) {
                if (approvalRole == deptManagerType) {
                    // In the department-manager role the answer and text are joined, e.g. ty 同意
                    // and yj 好 show 同意：好; missing parts become empty, leaving just the separator.
                    getValueView().text = "${suggestion.ty?.fieldValue ?: ""}：${suggestion.yj?.fieldValue
                            ?: ""}"
                    if (suggestion.yj?.commentInfos.isNullOrEmpty()) {
                        getName().text = "无名"
                        getTime().text = "暂无时间"
                    } else {
                        getName().text = suggestion?.yj?.commentInfos?.get(0)?.createPerson
                        getTime().text = suggestion?.yj?.commentInfos?.get(0)?.createDate
                    }

                } else {
                    getValueView().text = suggestion?.yj?.fieldValue
                    if (suggestion.yj?.commentInfos.isNullOrEmpty()) {
                        getName().text = "无名"
                        getTime().text = "暂无时间"
                    } else {
                        getName().text = suggestion?.yj?.commentInfos?.get(0)?.createPerson
                        getTime().text = suggestion?.yj?.commentInfos?.get(0)?.createDate
                    }
                }

            }
        }

    }


    /**
     * Maps a form field name to the role it belongs to; unknown or null names give an empty label,
     * so the editor hint reads 请输入意见.
     */
    private fun getRoleLabel(fieldName: String?): String =


            when (fieldName) {
                "ls_bmjlshyj", "ls_bmjlsp", "ls_bmjlshsfty" -> "部门经理"
                "ls_fgldsp", "ls_fzshyj", "ls_fzsfty" -> "分管领导"
                else -> ""
            }

    /**
     * Two fixed rows (title, info) plus one row per non-empty section; for example files, editable
     * and existing opinions all present give 5 rows: 0 title, 1 info, 2 files, 3 editor, 4
     * opinions.
     */
    override fun getItemCount(): Int {
        var count = 2
        count += if (files.isEmpty()) 0 else 1
        count += if (editableSuggestions.isEmpty()) 0 else 1
        count += if (suggestions.isEmpty()) 0 else 1
        return count
    }

    /**
     * The value only separates rows with a visible header from the rest into different recycling
     * pools; onCreateViewHolder builds the same holder for both.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isVisiblePosition(position)) {
            -1
        } else {
            0
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is HeaderViewHolder) {
            // Header visibility is reset on every bind because holders are recycled between rows
            // that show and hide it.
            if (!isVisiblePosition(position)) {
                with(viewHolder) {
                    getHeaderLayout().visibility = View.GONE
                }
            } else {
                with(viewHolder) {
                    getHeaderLayout().visibility = View.VISIBLE
                }
            }
            viewHolder.apply {
                // A fresh layout manager and nested adapter are attached on each bind, so a
                // recycled holder never keeps another row's content.
                getRecyclerView().layoutManager = LinearLayoutManager(context)
                when (position) {
                    0 -> {
                        getRecyclerView().adapter = TitleAdapter(context)
                    }
                    1 -> {
                        getRecyclerView().adapter = InfoAdapter(context)
                    }
                    else -> {
                        // These checks are independent ifs; the position helpers give each
                        // position at most one role, so one adapter is attached per row.
                        if (isFilesPosition(position)) {
                            viewHolder.getTitle().setText("材料附件")
                            getRecyclerView().adapter = FileAdapter(context)
                        }
                        if (isEditPosition(position)) {
                            (viewHolder).run {
                                getRecyclerView().adapter = EditSuggestionAdapter(context, editableSuggestions)
                            }
                        }

                        if (isLastPosition(position)) {
                            (viewHolder).run {
                                getRecyclerView().adapter = SuggestionHeaderAdapter(context, suggestions)
                            }
                        }//已经有意见时采用
                    }
                }
            }
        }

    }


    /**
     * Outer row holder: a header bar with a title, and the nested list that carries the row's
     * content.
     */
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView = itemView.findViewById<TextView>(R.id.title)
        private val headerLayout = itemView.findViewById<ConstraintLayout>(R.id.header_layout)
        private val recyclerView = itemView.findViewById<RecyclerView>(R.id.item_recyclerView)
        fun getRecyclerView() = recyclerView
        fun getHeaderLayout() = headerLayout
        fun getTitle() = titleView
    }

    /**
     * Key/value row for an info entry; the arrow marks an editable entry.
     */
    class InfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val keyView = itemView.findViewById<TextView>(R.id.key)
        private val valueView = itemView.findViewById<TextView>(R.id.value)
        private val arrowView = itemView.findViewById<ImageView>(R.id.arrow)
        fun getKeyView() = keyView
        fun getValueView() = valueView
        fun getArrowView() = arrowView
    }

    class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val keyView = itemView.findViewById<TextView>(R.id.key)
        private val valueView = itemView.findViewById<TintTextView>(R.id.value)
        fun getKeyView() = keyView
        fun getValueView() = valueView
    }

    /**
     * Row for an existing opinion's text, author name and time.
     */
    class ProcessViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val valueView = itemView.findViewById<TextView>(R.id.value)
        private val nameView = itemView.findViewById<TextView>(R.id.name)
        private val timeView = itemView.findViewById<TextView>(R.id.time)
        private val signPicView = itemView.findViewById<ImageView>(R.id.signPic)
        fun getValueView() = valueView
        fun getName() = nameView
        fun getTime() = timeView
    }

    /**
     * Opinion editor row: text box, role title and agree/disagree radio group with agree and
     * disagree ids.
     */
    class EditViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val editText = itemView.findViewById<EditText>(R.id.edittext)
        private val titleView = itemView.findViewById<TextView>(R.id.title)
        private val radioGroup = itemView.findViewById<RadioGroup>(R.id.radioGroup)
        fun getEditText() = editText
        fun getTitle() = titleView
        fun getRadioGroup() = radioGroup
    }

    /**
     * Holds the single text box used for the reason entry in the info section.
     */
    class ReasonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val editText = itemView.findViewById<EditText>(R.id.edittext)
        fun getEditText() = editText
    }
}
