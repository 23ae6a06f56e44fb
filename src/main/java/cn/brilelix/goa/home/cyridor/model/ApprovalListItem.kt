package cn.brilelix.goa.home.cyridor.model

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 审批列表的一行（待办、已办、我发起的），也是详情页的入参
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class ApprovalListItem(
    val taskId: Int? = null,
    val recordId: Int? = null,
    val processFormId: Int? = null,
    val processId: Int? = null,
    val title: String? = null,
    /** 当前步骤 */
    val name: String? = null,
    val curActivityName: String? = null,
    val arriveDate: String? = null,
    val processStarter: String? = null,
    val createDate: String? = null,
    val createPersonName: String? = null
) : Parcelable
