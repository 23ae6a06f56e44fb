/*
 * Holds a validation rule (a type name, the isNull flag and a length) and passes it between
 * Android components as a Parcelable.
 */
package cn.brilelix.goa.home.doc.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class ValidModel(
        val validType: String? = null,
        val isNull: Boolean = false,
        val length: Int = 0
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(validType)
        // The Boolean is written as 1 or 0, and any non-zero value reads back as true.
        parcel.writeInt(if (isNull) 1 else 0)
        parcel.writeInt(length)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ValidModel> {
            override fun createFromParcel(parcel: Parcel): ValidModel {
                // The reads must keep the write order: string, flag, length.
                return ValidModel(
                        parcel.readString(),
                        parcel.readInt() != 0,
                        parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<ValidModel?> {
                return arrayOfNulls(size)
            }
        }

    }

}
