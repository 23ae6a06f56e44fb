/*
 * A Gson-mapped record of one workflow log entry, with its activity, assignee, agent, description
 * and dates. Only actinstId lacks a default, so Kotlin callers must always pass it.
 */
package cn.brilelix.goa.home.doc.model

import com.google.gson.annotations.SerializedName

data class LogItem(
	@SerializedName("taskEndDate")
	val taskEndDate: String? = null,

	@SerializedName("descr")
	val descr: String? = null,

	@SerializedName("actinstId")
	val actinstId: Int?,

	@SerializedName("assigneeName")
	val assigneeName: String? = null,

	@SerializedName("activityName")
	val activityName: String? = null,

	@SerializedName("agentName")
	val agentName: String? = null,

	@SerializedName("signDate")
	val signDate: String? = null
)
