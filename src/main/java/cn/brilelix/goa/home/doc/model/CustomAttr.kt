/*
 * Carries one attribute name and value pair and flattens it into a Parcel for passing between
 * Android components.
 */
package cn.brilelix.goa.home.doc.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class CustomAttr(
    val attrValue: String = "",
    val attrName: String = ""
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(attrValue)
        dest.writeString(attrName)
    }

    companion object CREATOR : Parcelable.Creator<CustomAttr> {
        /**
         * Reads attrValue, then attrName, matching the order writeToParcel wrote them. The !!
         * asserts a non-null string, which the non-null properties always write.
         */
        override fun createFromParcel(parcel: Parcel): CustomAttr {
            return CustomAttr(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<CustomAttr?> {
            return arrayOfNulls(size)
        }
    }

}
