/*
 * Holds one next activity: lists of handler persons, organs and roles, each paired with a mutable
 * list of SelectItem picks, plus flags and text fields such as limitDate and defaultTransact that
 * stay writable after construction.
 */
package cn.brilelix.goa.home.doc.model

import cn.brilelix.goa.pick.preson.model.HandOrganItem
import cn.brilelix.goa.pick.preson.model.HandRulerItem
import cn.brilelix.goa.pick.preson.model.HandlePersonsItem
import cn.brilelix.goa.pick.preson.model.SelectItem

/**
 * Parameters with no default, even nullable ones such as limitDate and handlePersons, must be
 * passed explicitly; the var fields, such as selected, take part in equals and hashCode, so
 * changing them changes equality.
 */
data class NextActivityItem(
        val startUnitId: Int? = null,
        val elementId: Int? = null,
        val participation: String? = null,
        val assigneeOrgId: String? = null,
        val canPeriodicAgent: Int?,
        val hasTransact: Boolean?,
        val assigneeOrgName: String? = null,
        val handlePersons: List<HandlePersonsItem>?,
        var selectedPerson: List<SelectItem>?,//已选
        val assigneeId: String? = null,
        val assigneeName: String? = null,
        val transactScope: String? = null,
        val name: String? = null,
        val isLimit: Boolean?,
        var defaultTransact: String? = null,
        val handleOrgans: List<HandOrganItem>?,
        var selectedOrgans: List<SelectItem>?,
        val handleRoles: List<HandRulerItem>?,
        var selectedRoles: List<SelectItem>?,
        val isEndActivity: Boolean?,
        val canAgent: Boolean?,
        val isNeedSelect: Boolean?,
        var selected: Boolean = false,
        var limitDate: String?,
        var agentEnable: Boolean? = false,
        var messageEnable: Boolean? = false
)
