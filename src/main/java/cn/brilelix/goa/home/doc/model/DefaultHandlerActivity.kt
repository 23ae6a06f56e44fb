/*
 * Immutable record of nullable string, integer and boolean values. Every property is a read-only
 * val, so an instance is set once through the constructor and is changed only by making an altered
 * copy with copy(). Any property may hold null, so callers must check each value before use.
 */
package cn.brilelix.goa.home.doc.model

/**
 * All 23 String properties default to null and may be left out, but the 13 Int? and Boolean?
 * properties have no default, so every constructor call must pass them, even if only as null.
 * Named arguments are the practical way to build one across 36 parameters. The generated equals,
 * hashCode, toString and copy cover all 36 properties.
 */
data class DefaultHandlerActivity(val participation: String? = null,
                             val aheadTime: String? = null,
                             val assigneeOrgId: String? = null,
                             val assigneeUnitId: String? = null,
                             val hasTransact: Int?,
                             val limitDay: String? = null,
                             val assigneeOrgName: String? = null,
                             val assigneeUnitName: String? = null,
                             val createOrgid: String? = null,
                             val gatewayType: String? = null,
                             val limitAhead: Boolean?,
                             val assigneeName: String? = null,
                             val processId: Int?,
                             val canAutoToOwner: Int?,
                             val commentType: Int?,
                             val isCriticalActivity: Boolean?,
                             val expValue: String? = null,
                             val canAgent: Int?,  //可委托
                             val elementId: Int?,
                             val formId: String? = null,
                             val formType: String? = null,
                             val createUserid: String? = null,
                             val fullClassName: String? = null,
                             val canPeriodicAgent: Int?,
                             val previousActivityId: Int?,
                             val eventType: String? = null,
                             val expDesc: String? = null,
                             val assigneeId: String? = null,
                             val transactType: String? = null,
                             val transactScope: String? = null,
                             val name: String? = null,  //公文名称
                             val formHref: String? = null,
                             val isLimit: Boolean?,
                             val category: Int?,
                             val activityType: String? = null,
                             val fallbackSet: Int?)
