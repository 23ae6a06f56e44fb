package cn.brilelix.goa.contact.model

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 联系人：通讯录列表、搜索结果、常用联系人和名片（getGgtxInfo）的一行。
 * id 是常用联系人里的成员记录号，isCommon 为 1 表示已是常用联系人。
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class ContactItem(
    val id: Int? = null,
    val name: String? = null,
    val personId: Int? = null,
    val userId: Int? = null,
    val unitId: Int? = null,
    val unitName: String? = null,
    val organId: Int? = null,
    val organName: String? = null,
    val mobile: String? = null,
    val officePhone: String? = null,
    val officeAddress: String? = null,
    val positions: String? = null,
    var isCommon: Int? = null,
    /** OUT_SYSTEM：系统外联系人 */
    val contactType: String? = null,
    val platformCode: String? = null,
    val dn: String? = null
) : Parcelable
