/*
 * Flattens one person's name, organization, contact and selection fields into an Android Parcel
 * and rebuilds the object from it. writeToParcel and createFromParcel use one fixed field order,
 * and nullable numbers and booleans get a 1/0 presence flag first, so any field change must be
 * made in both.
 */
package cn.brilelix.goa.pick.preson.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class HandlePersonsItem(
    val personName: String? = null,
    val organName: String? = null,
    val unitName: String? = null,
    val mobile: String? = null,
    val unitId: String? = null,
    val organId: Int? = 0,
    val dn: String? = null,
    val externalPerson: Boolean? = false,
    val userId: Int? = 0,
    val platformCode: String? = null,
    var selected: Boolean = false
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.writeString(personName)
        parcel.writeString(organName)
        parcel.writeString(unitName)
        parcel.writeString(mobile)
        parcel.writeString(unitId)
        // For organId = 5 this writes 1 then 5, while null writes only 0, so the reader knows
        // whether a value int follows.
        if (organId != null) {
            parcel.writeInt(1)
            parcel.writeInt(organId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(dn)
        if (externalPerson != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (externalPerson) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (userId != null) {
            parcel.writeInt(1)
            parcel.writeInt(userId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(platformCode)
        // selected cannot be null, so it is a bare 1 or 0 with no presence flag.
        parcel.writeInt(if (selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<HandlePersonsItem> {
        override fun createFromParcel(parcel: Parcel): HandlePersonsItem {
            // Arguments are positional and read left to right, so each flag is read before its
            // value, in the same order they were written.
            return HandlePersonsItem(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<HandlePersonsItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HandlePersonsItem> = Creator()
    }
}
