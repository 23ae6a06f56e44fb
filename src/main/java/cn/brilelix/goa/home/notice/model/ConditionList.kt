/*
 * Gson model holding the "doing" and "done" groups, either may be null.
 */
package cn.brilelix.goa.home.notice.model

import com.google.gson.annotations.SerializedName

data class ConditionList(

	@field:SerializedName("doing")
	val doing: Doing?,

	@field:SerializedName("done")
	val done: Doing?
)
