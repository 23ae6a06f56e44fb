/*
 * Builds the "next step" part of a document form as one RecyclerView whose rows depend on which
 * next step is chosen. Row 0 always lists every NextActivityItem through NextStepAdapter. Once one
 * item is selected and is not an end step, getItemCount and getItemViewType add rows in a fixed
 * order: approval mode, then handler list or person picker, then time limit, proxy switch and SMS
 * switch. Each bind finds the chosen item again by scanning items, so every row reads and writes
 * the same shared NextActivityItem objects. Nested adapters change those objects and call
 * refreshItems to rebuild the outer list, and the person row hands off to other activities through
 * startActivityForResult.
 */
package app.doc.adapter

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.common.addDefaultItemDecoration
import app.user.UserStore
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.doc.model.NextActivityItem
import cn.brilelix.goa.pick.preson.activity.PersonEditActivity
import cn.brilelix.goa.pick.preson.activity.SelectPersonActivity
import cn.brilelix.goa.pick.preson.model.HandOrganItem
import cn.brilelix.goa.pick.preson.model.HandRulerItem
import cn.brilelix.goa.pick.preson.model.HandlePersonsItem
import cn.brilelix.magicasakura.widgets.TintSwitchCompat
import cn.brilelix.oa.R
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 *公文登记流程
 */
class NextActivityAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to inflate rows, read colors, build the picker and launch activities; activities are
     * launched only when it is a BaseActivity.
     */
    val context: Context
    /**
     * Kept as given, not copied; rows, nested adapters and the date picker all change the
     * NextActivityItem objects inside it in place.
     */
    val items: List<NextActivityItem>

    constructor(context: Context, list: List<NextActivityItem>) {
        this.context = context
        this.items = list
    }

    /**
     * View types for the outer rows. typeDefault, typeTransact and typeParticipant all reach the
     * else branch of onCreateViewHolder and share HeaderViewHolder; typeAgent and typeMessage
     * share SwitchViewHolder.
     */
    private val typeDefault = 1
    private val typeTransact = 2 /* 审批方式 */
    private val typeParticipant = 3 /* 办理人 */
    private val typePeople = 4 // 人员选择
    private val typeDate = 5 // 办理时限
    private val typeAgent = 6
    private val typeMessage = 7

    /**
     * Opens a year/month/day picker. On confirm, the date is stored as a yyyy-MM-dd string in
     * every item that is selected and not an end step, and the whole list is redrawn so the date
     * row shows it.
     */
    private fun showDatePicker() {
        val datePickerBuilder = TimePickerBuilder(context, OnTimeSelectListener { date, view ->
            items.forEach {
                if (it.selected && it.isEndActivity == false) {
                    it.limitDate = SimpleDateFormat("yyyy-MM-dd").format(date)
                    notifyDataSetChanged()
                }
            }
        })
        //年月日时分秒 只显示年月日
        datePickerBuilder.setType(booleanArrayOf(true, true, true, false, false, false))
        // The range starts at the current moment, so earlier days cannot be picked.
        datePickerBuilder.setRangDate(Calendar.getInstance(), null)
        datePickerBuilder.setTitleText("办理时限")
        datePickerBuilder.build().show()
    }

    /**
     * Lets the inner adapters redraw this outer list; inside an inner class a bare
     * notifyDataSetChanged() resolves to the inner adapter's own method and only redraws that
     * nested list.
     */
    private fun refreshItems() {
        notifyDataSetChanged()
    }

    /**
     * Maps view types to layouts and holders; any type not listed here, meaning typeDefault,
     * typeTransact and typeParticipant, gets the header layout with an embedded RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            typeDate -> {
                val v = LayoutInflater.from(context)
                    .inflate(R.layout.item_doc_next_datepicker, parent, false)
                DatePickerViewHolder(v)
            }
            typeAgent, typeMessage -> {
                val v =
                    LayoutInflater.from(context).inflate(R.layout.item_doc_next_checkbox, parent, false)
                SwitchViewHolder(v)
            }
            typePeople -> {
                val v =
                    LayoutInflater.from(context).inflate(R.layout.item_doc_people_select, parent, false)
                PeopleSelectViewHolder(v)
            }
            else -> {
                val v = LayoutInflater.from(context)
                    .inflate(R.layout.item_recyclerview_with_header_padding, parent, false)
                HeaderViewHolder(v)
            }
        }

    }

    /**
     * Takes the chosen step as the last item that is selected and not an end step, then maps the
     * position onto ordered rows: next step, approval mode if hasTransact, handlers (typePeople
     * when isNeedSelect), date if isLimit, proxy if canAgent, and SMS. Each optional row pushes
     * the later ones down by one. Example: hasTransact false, isLimit true and canAgent true give
     * 0 default, 1 participant, 2 date, 3 agent, 4 message. With no chosen step every position is
     * typeDefault.
     */
    override fun getItemViewType(position: Int): Int {
        var selectedItem: NextActivityItem? = null
        items.forEach {
            if (it.selected && it.isEndActivity == false) {
                selectedItem = it
            }
        }
        if (position == 0 || selectedItem == null) {
            return typeDefault
        } else if (position == 1) {
            return if (selectedItem?.hasTransact == true) {
                typeTransact
            } else {
                if (selectedItem?.isNeedSelect == true) {
                    typePeople
                } else {
                    typeParticipant
                }
            }
        } else if (position == 2) {
            return if (selectedItem?.hasTransact == true) {
                if (selectedItem?.isNeedSelect == true) {
                    typePeople
                } else {
                    typeParticipant
                }
            } else {
                if (selectedItem?.isLimit == true) {
                    typeDate
                } else {
                    if (selectedItem?.canAgent == true) {
                        typeAgent
                    } else {
                        typeMessage
                    }
                }
            }
        } else if (position == 3) {
            return if (selectedItem?.hasTransact == true) {
                if (selectedItem?.isLimit == true) {
                    typeDate
                } else {
                    if (selectedItem?.canAgent == true) {
                        typeAgent
                    } else {
                        typeMessage
                    }
                }
            } else {
                if (selectedItem?.isLimit == true && selectedItem?.canAgent == true) {
                    typeAgent
                } else {
                    typeMessage
                }
            }
        } else if (position == 4) {
            return if (selectedItem?.hasTransact == true && selectedItem?.isLimit == true && selectedItem?.canAgent == true) {
                typeAgent
            } else {
                typeMessage
            }
        } else if (position == 5) {
            return typeMessage
        }
        return typeDefault
    }

    /**
     * Starts at 1 for the next-step row. For each selected non-end item it adds 2 (handlers and
     * SMS), or 3 with canAgent, plus 1 each for hasTransact and isLimit. Example: all three flags
     * true give 1+3+1+1 = 6 rows at positions 0 to 5, and getItemViewType treats position 5 as the
     * SMS row.
     */
    override fun getItemCount(): Int {
        var count = 1
        items.forEach {
            if (it.selected && it.isEndActivity == false) {
                if (it.canAgent == true) {
                    count += 3
                } else {
                    count += 2
                }
                if (it.hasTransact == true) {
                    count += 1
                }
                if (it.isLimit == true) {
                    count += 1
                }
            }
        }
        return count
    }

    /**
     * Binds by holder class and scans items again for the chosen step on every call, so a change
     * made anywhere shows up after a full refresh.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var selectedItem: NextActivityItem? = null
        items.forEach {
            if (it.selected && it.isEndActivity == false) {
                selectedItem = it
            }
        }
        if (holder is HeaderViewHolder) {
            // The header strip shows on the next-step row, on the approval-mode row, and on the
            // handler row when its choices are listed inline (isNeedSelect false); other
            // header-layout rows hide it. Example: hasTransact true moves the handler row to
            // position 2, which the position == 2 test matches.
            if (position < 1) {
                holder.headerLayout.visibility = View.VISIBLE
            } else if (position == 1 && selectedItem != null && selectedItem?.isNeedSelect == false && selectedItem?.hasTransact != true) {
                holder.headerLayout.visibility = View.VISIBLE
            } else if (position == 1 && selectedItem != null && selectedItem?.hasTransact == true) {
                holder.headerLayout.visibility = View.VISIBLE
            } else if (position == 2 && selectedItem != null && selectedItem?.isNeedSelect == false) {
                holder.headerLayout.visibility = View.VISIBLE
            } else {
                holder.headerLayout.visibility = View.GONE
            }
            // The layout manager and divider are set only on a holder's first bind; adding the
            // decoration again on a recycled holder would stack dividers. The adapter itself is
            // replaced on every bind below.
            if (holder.recyclerView.adapter == null) {
                holder.recyclerView.layoutManager = LinearLayoutManager(context)
                holder.recyclerView.addDefaultItemDecoration(context)
            }
            holder.title.setTextColor(context.resources.getColor(R.color.doc_title))
            val type = getItemViewType(position)
            when (type) {
                typeDefault -> {
                    holder.title.text = "下一步"
                    // Gets the full items list, so its taps toggle the same objects this adapter
                    // reads.
                    holder.recyclerView.adapter = NextStepAdapter(context, items)
                }
                typeTransact -> {
                    holder.title.text = "审批方式"
                    // Example: "parallel,serial" gives two mode rows. transactScope must be
                    // non-null whenever hasTransact is true, because the !! below throws
                    // otherwise; indexOf finds the chosen step by equality.
                    val transactScope = selectedItem?.transactScope?.split(",")
                    holder.recyclerView.adapter =
                        ApprovalModeAdapter(context, transactScope!!, items.indexOf(selectedItem))
                }
                typeParticipant -> {
                    holder.title.text = "办理人"
                    // Department steps get a department header in place of the handler header.
                    if (selectedItem?.participation == "dept") {
                        holder.title.text = "指定部门"
                    }
                    if (selectedItem?.isNeedSelect != true) {
                        when (selectedItem?.participation) {
                            "candidate" -> {
                                // When defaultTransact is null, the adapters below get an empty
                                // mode and entries toggle freely. A participation
                                // value other than these three leaves the list without an adapter.
                                if (selectedItem!!.handlePersons?.size == 1) {
                                    //只有一个时默认选中
                                    selectedItem!!.handlePersons!![0].selected = true
                                }
                                // A null handlePersons makes the let yield null, so this nested
                                // list has no adapter.
                                holder.recyclerView.adapter =
                                    selectedItem!!.handlePersons?.let {
                                        HandlePersonsAdapter(
                                            context,
                                            it,
                                            selectedItem!!.defaultTransact ?: ""
                                        )
                                    }
                            }
                            "role" -> {
                                // A lone role is marked selected again on every bind of this row,
                                // so deselecting it in the nested list does not survive the next
                                // outer redraw.
                                if (selectedItem!!.handleRoles?.size == 1) {
                                    //只有一个时默认选中
                                    selectedItem!!.handleRoles!![0].selected = true
                                }
                                holder.recyclerView.adapter =
                                    selectedItem!!.handleRoles?.let {
                                        HandRulerAdapter(
                                            context,
                                            it,
                                            selectedItem!!.defaultTransact ?: ""
                                        )
                                    }
                            }
                            "dept" -> {
                                // Same single-entry rule for departments as for persons and roles.
                                if (selectedItem!!.handleOrgans?.size == 1) {
                                    //只有一个时默认选中
                                    selectedItem!!.handleOrgans!![0].selected = true
                                }
                                holder.recyclerView.adapter =
                                    selectedItem!!.handleOrgans?.let {
                                        HandOrganAdapter(
                                            context,
                                            it,
                                            selectedItem!!.defaultTransact ?: ""
                                        )
                                    }
                            }
                        }
                    }
                }
            }
        } else if (holder is SwitchViewHolder) {
            // The old listener is removed before isChecked is set. Otherwise, on a recycled
            // holder, the listener from another position would fire and write the restored value
            // into the wrong flag.
            holder.switchView.setOnCheckedChangeListener(null)
            if (getItemViewType(position) == typeAgent) {
                holder.switchView.text = "是否代填"
                holder.switchView.isChecked = selectedItem?.agentEnable == true
            } else if (getItemViewType(position) == typeMessage) {
                holder.switchView.text = "短信提醒"
                holder.switchView.isChecked = selectedItem?.messageEnable == true
            }
            // The position and chosen step are captured at bind time and the type is derived again
            // on each toggle. The new state goes onto the item with no redraw.
            holder.switchView.setOnCheckedChangeListener { _, isChecked ->
                if (getItemViewType(position) == typeAgent) {
                    selectedItem?.agentEnable = isChecked
                } else if (getItemViewType(position) == typeMessage) {
                    selectedItem?.messageEnable = isChecked
                }
            }
        } else if (holder is PeopleSelectViewHolder) {
            // Joins the names of chosen persons, then organs, then roles, each with a leading
            // comma, and later drops the first comma: persons A and B give ",A,B", then "A,B".
            var text = ""
            selectedItem?.let {
                it.selectedPerson?.forEach { person ->
                    text += ",${person.name}"
                }
            }
            selectedItem?.let {
                it.selectedOrgans?.forEach { organ ->
                    text += ",${organ.name}"
                }
            }
            selectedItem?.let {
                it.selectedRoles?.forEach { role ->
                    text += ",${role.name}"
                }
            }
            if (text.startsWith(",")) {
                text = text.replaceFirst(",", "")
            }
            // Shows a placeholder when nothing is chosen; department steps ask for a department.
            if (TextUtils.isEmpty(text)) {
                holder.peopleSelect.text = "请选择办理人"
                if (selectedItem?.participation == "dept") {
                    holder.peopleSelect.text = "请选择办理部门"
                }
            } else {
                holder.peopleSelect.text = text
            }
            // If a selection exists, opens PersonEditActivity with that list as "data". Lists are
            // checked in the order persons, organs, roles, and only the first non-empty one is
            // sent. With no selection, SelectPersonActivity opens to pick from scratch. Results
            // come back to the host activity under request code 1001, and nothing launches if
            // context is not a BaseActivity.
            holder.itemView.setOnClickListener {
                if (selectedItem?.selectedPerson != null && selectedItem?.selectedPerson!!.size > 0) {
                    val intent = Intent(context, PersonEditActivity::class.java)
                    intent.putExtra("type", selectedItem!!.participation)
                    // Any defaultTransact other than "single", null included, asks for
                    // multi-select.
                    intent.putExtra(
                        SelectPersonActivity.MODE_KEY,
                        if (selectedItem!!.defaultTransact == "single") SelectPersonActivity.MODE_SIGNLE else SelectPersonActivity.MODE_MULT
                    )
                    // For inDepUser steps the starting unit comes from the item, or else from the
                    // stored user's unitId turned into an Int. Any exception along the way is
                    // printed and the extra is not added.
                    if (selectedItem!!.participation == "inDepUser") {
                        try {
                            var unitId = selectedItem!!.startUnitId
                            if (unitId == null) {
                                unitId =
                                    UserStore.loadUser(context)?.unitId?.toInt()
                            }
                            intent.putExtra(
                                "startUnitId",
                                unitId
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                    intent.putParcelableArrayListExtra(
                        "data",
                        ArrayList(selectedItem!!.selectedPerson)
                    )
                    if(context is BaseActivity){
                        context.startActivityForResult(
                            intent, 1001
                        )
                    }
                } else if (selectedItem?.selectedOrgans != null && selectedItem?.selectedOrgans!!.size > 0) {
                    // The organ edit path sends type, mode and the current organs, with no
                    // startUnitId.
                    val intent = Intent(context, PersonEditActivity::class.java)
                    intent.putExtra("type", selectedItem!!.participation)
                    intent.putExtra(
                        SelectPersonActivity.MODE_KEY,
                        if (selectedItem!!.defaultTransact == "single") SelectPersonActivity.MODE_SIGNLE else SelectPersonActivity.MODE_MULT
                    )
                    intent.putParcelableArrayListExtra(
                        "data",
                        ArrayList(selectedItem!!.selectedOrgans)
                    )
                    if(context is BaseActivity){
                        context.startActivityForResult(
                            intent, 1001
                        )
                    }
                } else if (selectedItem?.selectedRoles != null && selectedItem?.selectedRoles!!.size > 0) {
                    // The role edit path sends the same extras as the organ path.
                    val intent = Intent(context, PersonEditActivity::class.java)
                    intent.putExtra("type", selectedItem!!.participation)
                    intent.putExtra(
                        SelectPersonActivity.MODE_KEY,
                        if (selectedItem!!.defaultTransact == "single") SelectPersonActivity.MODE_SIGNLE else SelectPersonActivity.MODE_MULT
                    )
                    intent.putParcelableArrayListExtra(
                        "data",
                        ArrayList(selectedItem!!.selectedRoles)
                    )
                    if(context is BaseActivity){
                        context.startActivityForResult(
                            intent, 1001
                        )
                    }
                } else {
                    // No selection yet, so the picker starts empty and gets only the participation
                    // type, the mode and, for inDepUser, the starting unit.
                    val intent = Intent(context, SelectPersonActivity::class.java)
                    intent.putExtra("type", selectedItem?.participation)
                    intent.putExtra(
                        SelectPersonActivity.MODE_KEY,
                        if (selectedItem?.defaultTransact == "single") SelectPersonActivity.MODE_SIGNLE else SelectPersonActivity.MODE_MULT
                    )
                    if(selectedItem?.participation == "inDepUser") {
                        try {
                            var unitId = selectedItem!!.startUnitId
                            if(unitId == null) {
                                unitId =
                                    UserStore.loadUser(context)?.unitId?.toInt()
                            }
                            intent.putExtra(
                                "startUnitId",
                                unitId
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    if(context is BaseActivity) {
                        context.startActivityForResult(
                            intent, 1001
                        )
                    }
                }
            }
        } else if (holder is DatePickerViewHolder) {
            // Tapping anywhere on the row opens the date picker.
            holder.itemView.setOnClickListener {
                this.showDatePicker()
            }
            // Shows the stored limitDate of the chosen non-end step; if several items match, the
            // last one wins.
            items.forEach {
                if (it.selected && it.isEndActivity == false) {
                    holder.limitDate.text = it.limitDate
                }
            }
        }
    }

    /**
     * Lists the modes in transactScope for the step at index selectedIndex of items. Modes missing
     * from modeMap show no text.
     */
    inner class ApprovalModeAdapter(
        private val context: Context,
        val modes: List<String>,
        val selectedIndex: Int
    ) : RecyclerView.Adapter<PackageListAdapter.ProcessViewHolder>() {

        /**
         * Keys are the mode codes found in transactScope; values are the labels shown on each row.
         */
        private val modeMap = HashMap<String, String>()

        init {
            modeMap["parallel"] = "并联审批"
            modeMap["serial"] = "串联审批"
            modeMap["single"] = "单人审批"
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): PackageListAdapter.ProcessViewHolder {
            val v =
                LayoutInflater.from(context).inflate(R.layout.item_doc_register_lc, parent, false)
            return PackageListAdapter.ProcessViewHolder(v)
        }

        override fun getItemCount(): Int {
            return modes.size
        }

        override fun onBindViewHolder(holder: PackageListAdapter.ProcessViewHolder, position: Int) {
            // An empty defaultTransact checks the first mode, although the value stays empty until
            // a tap. Otherwise only the row equal to defaultTransact is checked. Example: modes
            // ["parallel","serial"] with defaultTransact null show parallel checked.
            if (TextUtils.isEmpty(items[selectedIndex].defaultTransact) && position == 0) {
                holder.title.isChecked = true
            } else if (!TextUtils.isEmpty(items[selectedIndex].defaultTransact)) {
                holder.title.isChecked =
                    items[selectedIndex].defaultTransact == modes[position]
            } else {
                holder.title.isChecked = false
            }
            holder.title.text = modeMap[modes[position]]

            holder.itemView.setOnClickListener {
                // Picking a different mode clears selected persons, organs and roles, which were
                // chosen under the old mode. It then redraws the outer list so the handler row
                // rebuilds with the new mode. Tapping the current mode again does nothing.
                if (items[selectedIndex].defaultTransact != modes[position]) {
                    items[selectedIndex].defaultTransact = modes[position]
                    items[selectedIndex].selectedRoles = null
                    items[selectedIndex].selectedPerson = null
                    items[selectedIndex].selectedOrgans = null
                    refreshItems()
                }
            }
        }

    }

    /**
     * Lists every step with its check state bound to selected; a tap leaves exactly the tapped
     * step selected.
     */
    inner class NextStepAdapter(
        private val context: Context,
        val itemList: List<NextActivityItem>
    ) : RecyclerView.Adapter<PackageListAdapter.ProcessViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): PackageListAdapter.ProcessViewHolder {
            val v =
                LayoutInflater.from(context).inflate(R.layout.item_doc_register_lc, parent, false)
            return PackageListAdapter.ProcessViewHolder(v)
        }

        override fun getItemCount(): Int {
            return itemList.size
        }

        override fun onBindViewHolder(holder: PackageListAdapter.ProcessViewHolder, position: Int) {
            holder.title.isChecked = itemList[position].selected
            holder.title.text = itemList[position].name
            // A previously selected other step loses its chosen persons, organs and roles. The
            // outer list is redrawn because its row count and types depend on the chosen step.
            // Tapping the step that is already selected keeps it selected.
            holder.itemView.setOnClickListener {
                for (item in itemList) {
                    if (item.selected && itemList.indexOf(item) != position) {
                        item.selectedOrgans = null
                        item.selectedPerson = null
                        item.selectedRoles = null
                    }
                    item.selected = itemList.indexOf(item) == position
                }
                refreshItems()
            }
        }

    }

    /**
     * Department list for "dept" steps; type is the approval mode, which decides how taps combine.
     */
    inner class HandOrganAdapter(
        private val context: Context,
        val itemList: List<HandOrganItem>,
        val type: String
    ) : RecyclerView.Adapter<PackageListAdapter.ProcessViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): PackageListAdapter.ProcessViewHolder {
            val v =
                LayoutInflater.from(context).inflate(R.layout.item_doc_register_lc, parent, false)
            return PackageListAdapter.ProcessViewHolder(v)
        }

        override fun getItemCount(): Int {
            return itemList.size
        }

        override fun onBindViewHolder(holder: PackageListAdapter.ProcessViewHolder, position: Int) {
            holder.title.isChecked = itemList[position].selected
            holder.title.text = itemList[position].organName
            // In "single" mode the first selected entry is cleared before the tapped one toggles.
            // With A selected, tapping B leaves only B; tapping A clears it and then toggles it
            // back, so A stays. Any other type, "" included, toggles freely. Only this nested list
            // is redrawn.
            holder.itemView.setOnClickListener {
                when (type) {
                    "single" -> {
                        val organList = arrayListOf<HandOrganItem>()
                        for (item in itemList) {
                            if (item.selected) {
                                organList.add(item)
                            }
                        }
                        if (organList.isNotEmpty()) {
                            organList[0].selected = false
                        }
                    }
                    "parallel" -> {
                    }
                    "serial" -> {
                    }
                }
                itemList[position].selected = !itemList[position].selected
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Role list for "role" steps, with the same tap rules as the department list.
     */
    inner class HandRulerAdapter(
        private val context: Context,
        val itemList: List<HandRulerItem>,
        val type: String
    ) : RecyclerView.Adapter<PackageListAdapter.ProcessViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): PackageListAdapter.ProcessViewHolder {
            val v =
                LayoutInflater.from(context).inflate(R.layout.item_doc_register_lc, parent, false)
            return PackageListAdapter.ProcessViewHolder(v)
        }

        override fun getItemCount(): Int {
            return itemList.size
        }

        override fun onBindViewHolder(holder: PackageListAdapter.ProcessViewHolder, position: Int) {
            holder.title.isChecked = itemList[position].selected
            holder.title.text = itemList[position].roleName
            // In "single" mode, tapping another role moves the selection to it, and tapping the
            // selected role keeps it; other modes toggle each role on its own.
            holder.itemView.setOnClickListener {
                when (type) {
                    "single" -> {
                        val roleList = arrayListOf<HandRulerItem>()
                        for (item in itemList) {
                            if (item.selected) {
                                roleList.add(item)
                            }
                        }
                        if (roleList.isNotEmpty()) {
                            roleList[0].selected = false
                        }
                    }
                    "parallel" -> {
                    }
                    "serial" -> {
                    }
                }
                itemList[position].selected = !itemList[position].selected
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Person list for "candidate" steps, with the same tap rules as the department list.
     */
    inner class HandlePersonsAdapter(
        private val context: Context,
        val itemList: List<HandlePersonsItem>,
        val type: String
    ) : RecyclerView.Adapter<PackageListAdapter.ProcessViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): PackageListAdapter.ProcessViewHolder {
            val v =
                LayoutInflater.from(context).inflate(R.layout.item_doc_register_lc, parent, false)
            return PackageListAdapter.ProcessViewHolder(v)
        }

        override fun getItemCount(): Int {
            return itemList.size
        }

        override fun onBindViewHolder(holder: PackageListAdapter.ProcessViewHolder, position: Int) {
            holder.title.isChecked = itemList[position].selected
            holder.title.text = itemList[position].personName
            // In "single" mode the first selected person is cleared, then the tapped one toggles;
            // the outer list is not redrawn.
            holder.itemView.setOnClickListener {
                when (type) {
                    "single" -> {
                        val personsList = arrayListOf<HandlePersonsItem>()
                        for (item in itemList) {
                            if (item.selected) {
                                personsList.add(item)
                            }
                        }
                        if (personsList.isNotEmpty()) {
                            personsList[0].selected = false
                        }
                    }
                    "parallel" -> {
                    }
                    "serial" -> {
                    }
                }
                itemList[position].selected = !itemList[position].selected
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Header row: a title, a strip that can be hidden, and a nested list whose adapter is swapped
     * on each bind.
     */
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val headerLayout: ConstraintLayout = itemView.findViewById(R.id.header_layout)
        val recyclerView: RecyclerView = itemView.findViewById(R.id.item_recyclerView)
    }

    /**
     * Shows the time limit; tapping its itemView opens the date picker.
     */
    class DatePickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val limitDate: TextView = itemView.findViewById(R.id.limitDate) //办理时限
    }

    /**
     * One switch, used both for proxy fill and for the SMS reminder.
     */
    class SwitchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val switchView: TintSwitchCompat = itemView.findViewById(R.id.doc_switch)
    }

    /**
     * Shows the chosen names or a placeholder; the whole itemView responds to taps.
     */
    class PeopleSelectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val peopleSelect: TextView = itemView.findViewById(R.id.people_select)
    }
}
