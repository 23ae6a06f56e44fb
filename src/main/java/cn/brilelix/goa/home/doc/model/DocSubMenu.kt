/*
 * Parcelable menu entry with nullable code, title and url; @Parcelize generates the parcel code.
 */
package cn.brilelix.goa.home.doc.model

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class DocSubMenu(val code: String?=null, val title:String?=null, val url:String?=null) :
    Parcelable
