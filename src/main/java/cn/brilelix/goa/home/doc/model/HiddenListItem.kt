/*
 * A Gson-mapped, Parcelable named entry with an id; data holds any value and is marked @RawValue
 * so it can be parcelled.
 */
package cn.brilelix.goa.home.doc.model

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.RawValue

@SuppressLint("ParcelCreator")
@Parcelize
data class HiddenListItem(
    @SerializedName("data")
    var data: @RawValue Any?,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("id")
    val id: String? = null
) : Parcelable
