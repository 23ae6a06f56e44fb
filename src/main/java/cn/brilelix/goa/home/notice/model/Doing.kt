/*
 * Gson model of one group: a nullable DataItem list plus num.
 */
package cn.brilelix.goa.home.notice.model

import com.google.gson.annotations.SerializedName

data class Doing(

	@field:SerializedName("data")
	val data: List<DataItem>?,

	@field:SerializedName("num")
	val num: Int?
)
