/*
 * Makes a single document edit item parcelable by writing its text, an optional list of
 * CustomAttr, an untyped value and the checked state in one order that Creator reads back. The
 * list is prefixed by a 1 or 0 presence flag and then its size. The Boolean travels as an int,
 * written with writeInt.
 */
package cn.brilelix.goa.home.doc.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class DocEditItem(val text: String? = null,
                       val customizedAttr: List<CustomAttr>?,
                       val value: Any? = null,
                       var isChecked: Boolean = false) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        if (null != customizedAttr) {
            parcel.writeInt(1)
            // The size goes before the items so the reader can size its ArrayList and repeat
            // exactly that many CustomAttr reads.
            parcel.writeInt(customizedAttr.size)
            for (i in customizedAttr) {
                i.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // writeValue accepts only value types that Parcel supports and throws at runtime for
        // anything else.
        parcel.writeValue(value)
        parcel.writeInt(if (isChecked) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<DocEditItem> {
        override fun createFromParcel(parcel: Parcel): DocEditItem {
            val text = parcel.readString()
            val customizedAttr: ArrayList<CustomAttr>?
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                customizedAttr = ArrayList(size)
                repeat(size) {
                    customizedAttr.add(CustomAttr.CREATOR.createFromParcel(parcel))
                }
            } else {
                customizedAttr = null
            }
            val value = parcel.readValue(Any::class.java.classLoader)
            // Any non-zero int reads as checked, which matches the 1 or 0 written for isChecked.
            val isChecked = parcel.readInt() != 0
            return DocEditItem(
                    text,
                    customizedAttr,
                    value,
                    isChecked
            )
        }

        override fun newArray(size: Int): Array<DocEditItem?> = arrayOfNulls(size)

    }
}
