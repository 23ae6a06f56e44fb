package cn.brilelix.goa.home.doc.model

import com.google.gson.annotations.SerializedName

/*
 * *classname:DocDetail
 * *description:公文操作页面返回的总的
*/

data class DocDetail(
        @SerializedName("curStep")
        val curStep: String? = null,
        @SerializedName("mainBodyUri")//公文正文地址
        val mainBodyUri: String? = null,
        @SerializedName("docTitle")
        val docTitle: DocTitle? = null,
        @SerializedName("unitName")
        val unitName: String? = null,
        @SerializedName("timeDesc")
        val timeDesc: String? = null,
        @SerializedName("duedate")
        val duedate: String? = null,
        @SerializedName("attachList")
        val attachList: List<FilesItem>? = null,//附件
        @SerializedName("commonFields")
        var commonFields: List<CommonFieldsItem>?=null,//主体字段
        @SerializedName("buttonList")
        val buttonList: List<ButtonListItem?>? = null,//按钮
        @SerializedName("commentFields")
        val commentFields: List<CommentFieldsItem>? = null,//意见
        @SerializedName("hiddenList")
        val hiddenList: List<HiddenListItem>? = null,//隐藏字段
        var docType: Int?=null,//公文类型
        @SerializedName("isMobileDo")
        val isMobileDo: Int? = null//是否移动端处理
)
