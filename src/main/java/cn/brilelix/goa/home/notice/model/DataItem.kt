package cn.brilelix.goa.home.notice.model

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 办理情况的一行：接收人（person）或接收单位（unit）及其回复
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class DataItem(
    /** "person" 或 "unit" */
    var type: String? = null,
    /** 单位下钻后列出的人员 */
    var isUnitPerson: Boolean = false,
    val receivedId: Int? = null,
    val userId: Int? = null,
    val userName: String? = null,
    val organId: Int? = null,
    val organName: String? = null,
    val unitName: String? = null,
    val receiveUserId: Int? = null,
    val userDepartmentId: Int? = null,
    val createUnitName: String? = null,
    val replyDesc: String? = null,
    val replyTime: String? = null
) : Parcelable
