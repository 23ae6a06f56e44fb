package cn.brilelix.goa.home.cyridor.model

import com.google.gson.annotations.SerializedName

/**
 * 审批消息的详情
 * */
data class ApprovalDetail(
    /** 活动 ID**/
    @SerializedName("activityId") val activityId: Int? = null,
    /** 审批表单的数据内容。*/
    @SerializedName("formDataContent") val formDataContent: FormDataContent? = null,
    /** 消息的参数。 */
    @SerializedName("param:") val param: ParamItem? = null,
    /** 当前活动的字段控制。 */
    @SerializedName("activityFieldControl") val activityFieldControl: ActivityFieldControl? = null,
    /** 流程表单*/
    @SerializedName("processForm") val processForm: ProcessForm? = null,
    /** 当前活动的名称。*/
    @SerializedName("activityName") val activityName: String? = null,
    @SerializedName("autoToOwner") val autoToOwner: Int? = null,
    /** 移动表单的 URL */
    @SerializedName("mobileFormUrl") val mobileFormUrl: String? = null,
    /** 消息上包含的按钮  */
    @SerializedName("buttons") val buttons: List<ButtonItem>? = null
)
