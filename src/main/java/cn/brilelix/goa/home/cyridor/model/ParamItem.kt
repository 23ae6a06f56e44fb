/*
 * Gson model pairing a process form id with a task id, both defaulting to 0.
 */
package cn.brilelix.goa.home.cyridor.model

import com.google.gson.annotations.SerializedName

data class ParamItem(
        @field:SerializedName("processFormId")
        val processFormId: Int = 0,
        @field:SerializedName("taskId")
        val taskId: Int = 0
)
