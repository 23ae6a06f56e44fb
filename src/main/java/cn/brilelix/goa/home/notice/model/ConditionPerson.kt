package cn.brilelix.goa.home.notice.model

import com.google.gson.annotations.SerializedName

/**
 *  用于存放签收/未签收的提示ConditionList 包含一项"done" "doing" 的状态
 * *  收件人 person
 */
data class ConditionPerson(
        @field:SerializedName("replyTime")
        val replyTime: String? = null,

        /**
         * 处室科室名
         */
        @field:SerializedName("organName")
        val organName: String? = null,

        /**
         * 签收描述
         */
        @field:SerializedName("replyDesc")
        val replyDesc: String? = null,

        /**
         * 单位名
         */
        @field:SerializedName("unitName")
        val unitName: String? = null,

        /**
         * 处室科室id
         */
        @field:SerializedName("organId")
        val organId: Int?,

        /**
         * 单位id
         */
        @field:SerializedName("unitId")
        val unitId: Int?,

        /**
         * 用户姓名
         */
        @field:SerializedName("userName")
        val userName: String? = null,

        /**
         * 用户Id
         */
        @field:SerializedName("userId")
        val userId: Int?
)
