/*
 * Holds one email person's fields, filled by Gson from the JSON keys named in each SerializedName
 * (selected and id fall back to their field names), and lets Android pass it between components as
 * a Parcelable. writeToParcel and CREATOR.createFromParcel must stay in lockstep: both handle the
 * same eleven fields in the same order. Booleans travel as ints, and nullable Ints as a presence
 * flag followed by the value. selected is the only mutable field.
 */
package cn.brilelix.goa.home.email.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * @description 人员实体
 */

@SuppressLint("ParcelCreator")
data class EmailPerson(
        @SerializedName("personName")
        val personName: String? = null,
        @SerializedName("isExternalPerson")
        val isExternalPerson: Boolean = false,
        @SerializedName("unitName")
        val unitName: String? = null,
        @SerializedName("organId")
        val organId: Int?,
        @SerializedName("dn")
        val dn: String? = null,
        @SerializedName("type")
        val type: String? = null,
        @SerializedName("userId")
        val userId: Int?,
        @SerializedName("receiveType")
        val receiveType: String? = null,
        @SerializedName("platformCode")
        val platformCode: String? = null,

        var selected: Boolean = false,
        val id: String? = null
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(personName)
            // Written as 1 or 0; the reader treats any nonzero int as true.
            writeInt((if (isExternalPerson) 1 else 0))
            writeString(unitName)
            // Null is written as a single 0, while a value such as 7 is written as 1 then 7, so
            // the reader knows whether a second int follows.
            if (organId == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // organId is a val, so the null check above smart-casts it to Int here.
                writeInt(organId)
            }
            writeString(dn)
            writeString(type)
            if (userId == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(userId)
            }
            writeString(receiveType)
            writeString(platformCode)
            // selected is parcelled too, so its current value survives the round trip.
            writeInt((if (selected) 1 else 0))
            writeString(id)
        }
    }

    override fun describeContents() = 0

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable
     * unmarshalling looks up.
     */
    companion object CREATOR : Parcelable.Creator<EmailPerson> {
        override fun createFromParcel(parcel: Parcel): EmailPerson {
            return with(parcel) {
                // Named arguments are evaluated in the written order, so this order is the read
                // order and must match writeToParcel.
                EmailPerson(
                        personName = readString(),
                        isExternalPerson = readInt() != 0,
                        unitName = readString(),
                        organId = if (readInt() == 0) null else readInt(),
                        dn = readString(),
                        type = readString(),
                        userId = if (readInt() == 0) null else readInt(),
                        receiveType = readString(),
                        platformCode = readString(),
                        selected = readInt() != 0,
                        id = readString()
                )
            }
        }

        override fun newArray(size: Int): Array<EmailPerson?> {
            return arrayOfNulls(size)
        }
    }
}
