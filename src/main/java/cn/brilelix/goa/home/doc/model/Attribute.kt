/*
 * Carries a named, typed attribute and its validation model across Android Parcels, using a
 * hand-written writeToParcel and CREATOR whose field order must stay in step.
 */
package cn.brilelix.goa.home.doc.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class Attribute (

    val validModel: ValidModel,

    val name: String = "",

    val id : String = "",

    var type: String = ""

) : Parcelable
{
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // ValidModel is written first, so createFromParcel must read it first through
        // ValidModel.CREATOR, before the three strings.
        validModel.writeToParcel(parcel, 0)
        parcel.writeString(name)
        parcel.writeString(id)
        parcel.writeString(type)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Attribute> = object : Parcelable.Creator<Attribute> {
            override fun createFromParcel(parcel: Parcel): Attribute  = Attribute (
                    ValidModel.CREATOR.createFromParcel(parcel),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )

            override fun newArray(size: Int): Array<Attribute?> = arrayOfNulls(size)
        }
    }

}
