/*
 * Carries one pickable entry (name, id, selection flags and optional user, unit, role, organ and
 * platform fields) between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel handle the same seventeen values in the same order, because the reader
 * hands them to the constructor by position. Adding, removing or moving a property therefore means
 * changing the write list, the read list and the constructor order together, or every value after
 * the change is read into the wrong field.
 */
package cn.brilelix.goa.pick.preson.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class SelectItem(
        val name: String?,
        val id: String?,
        val canSelected: Boolean = false,
        val canToNext: Boolean = false,
        var selected: Boolean = false,
        var userId: String? = null,
        var unitId: String? = null,
        var unitName: String? = null,
        var personName: String? = null,
        var roleCode: String? = null,
        var roleName: String? = null,
        var roleId: String? = null,
        var organName: String? = null,
        var organId: String? = null,
        var type: String? = null,
        var platformCode: String? = null,
        val dn: String? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(name)
        writeString(id)
        // Booleans are written as ints, 1 for true and 0 for false; createFromParcel turns any
        // non-zero int back into true.
        writeInt(if (canSelected) 1 else 0)
        writeInt(if (canToNext) 1 else 0)
        writeInt(if (selected) 1 else 0)
        writeString(userId)
        writeString(unitId)
        writeString(unitName)
        writeString(personName)
        writeString(roleCode)
        writeString(roleName)
        writeString(roleId)
        writeString(organName)
        writeString(organId)
        writeString(type)
        writeString(platformCode)
        writeString(dn)
        Unit
    }

    /**
     * Naming the companion CREATOR makes it the static CREATOR field that Parcelable lookup needs,
     * and the lint suppression on the class covers this hand-written form.
     */
    companion object CREATOR : Parcelable.Creator<SelectItem> {
        override fun createFromParcel(parcel: Parcel): SelectItem {
            // Arguments are positional, so the order of reads here is both the constructor's
            // parameter order and the write order above.
            return SelectItem(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )
        }

        /**
         * Returns an array of the requested size filled with nulls, as Parcelable.Creator expects
         * for typed array reads.
         */
        override fun newArray(size: Int): Array<SelectItem?> {
            return arrayOfNulls(size)
        }
    }
}
