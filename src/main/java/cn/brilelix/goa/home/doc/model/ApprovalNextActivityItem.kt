/*
 * Holds one next step of a document's approval flow as returned in the response: its assignee,
 * candidate persons, organs and roles, and flags. The mutable selected lists, selected,
 * defaultTransact, limitDate, agentEnable and messageEnable fields hold the user's choices, so set
 * them before convertToNexActivityItem copies everything into a NextActivityItem for submission.
 */
package cn.brilelix.goa.home.doc.model

import cn.brilelix.goa.pick.preson.model.HandOrganItem
import cn.brilelix.goa.pick.preson.model.HandRulerItem
import cn.brilelix.goa.pick.preson.model.HandlePersonsItem
import cn.brilelix.goa.pick.preson.model.SelectItem

/**
 * 公文流转提交中，获取到的下个环节信息
 */
data class ApprovalNextActivityItem(
        val startUnitId: Int? = null,
        val elementId: Int? = null,
        val participation: String? = null,
        val assigneeOrgId: String? = null,
        val canPeriodicAgent: Boolean?,
        val hasTransact: Boolean?,
        val assigneeOrgName: String? = null,
        val handlePersons: List<HandlePersonsItem>?,
        var selectedPerson: MutableList<SelectItem>?,
        val assigneeId: String? = null,
        val assigneeName: String? = null,
        val transactScope: String? = null,
        val name : String? = null,
        val isLimit: Boolean?,
        var defaultTransact: String? = null,
        val handleOrgans: List<HandOrganItem>?,
        var selectedOrgans: MutableList<SelectItem>?,
        val handleRoles: List<HandRulerItem>?,
        var selectedRoles: MutableList<SelectItem>?,
        val isEndActivity: Boolean?,
        val canAgent: Boolean?,
        val isNeedSelect: Boolean?,
        var selected: Boolean = false,
        var limitDate: String?,
        var agentEnable: Boolean? = false,
        var messageEnable: Boolean? = false
) {

    /**
     * 将公文流转中的响应结构，转换为发布提交时的环节数据
     */
    fun convertToNexActivityItem() : NextActivityItem {
        // Arguments are matched by position, so their order must follow NextActivityItem's
        // constructor. canPeriodicAgent becomes an Int? through compareTo(false): true gives a
        // positive value, false gives 0, and null stays null. The selection lists are passed by
        // reference, not copied.
        return NextActivityItem(
                startUnitId, elementId, participation, assigneeOrgId, canPeriodicAgent?.compareTo(false), hasTransact,
                assigneeOrgName, handlePersons, selectedPerson, assigneeId, assigneeName, transactScope, name,
                isLimit, defaultTransact, handleOrgans, selectedOrgans, handleRoles, selectedRoles,
                isEndActivity, canAgent, isNeedSelect, selected, limitDate, agentEnable, messageEnable
        )
    }

}
