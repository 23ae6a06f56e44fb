/*
 * Turns a document edit element into a Parcel and rebuilds it, so it can be passed in Intents or
 * Bundles. writeToParcel writes the fields in a fixed order, and Creator.createFromParcel must
 * read them back in exactly that order. Each nullable list, long or attribute is preceded by an
 * int flag: 1 for present, 0 for null. Nested DocEditItem and Attribute values use their own
 * parcel methods.
 */
package cn.brilelix.goa.home.doc.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class DocEditElement(var data: Any? = null,
                          var dataList: List<DocEditItem>?,
                          var dataString: String? = null,
                          var dataInt: Long?,
                          val attribute: Attribute? = null) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order is value, list flag with size and items, string, long flag and value, attribute
     * flag and body, so any change here needs the same change in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(data)
        if (null != dataList) {
            parcel.writeInt(1)
            // For a two-item list this writes 1, 2, then both items back to back, and the reader
            // loops twice; an empty list writes 1, 0 and comes back empty, not null.
            parcel.writeInt(dataList!!.size)
            for (i in dataList!!) {
                i.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(dataString)
        if (null != dataInt) {
            parcel.writeInt(1)
            parcel.writeLong(dataInt!!)
        } else {
            parcel.writeInt(0)
        }
        if (null != attribute) {
            parcel.writeInt(1)
            attribute.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }


    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<DocEditElement> {
        override fun createFromParcel(parcel: Parcel): DocEditElement {
            var data = parcel.readValue(Any::class.java.classLoader)
            val dataList: ArrayList<DocEditItem>?
            if (parcel.readInt() != 0) {
                val dataListSize = parcel.readInt()
                dataList = ArrayList(dataListSize)
                repeat(dataListSize) { dataList.add(DocEditItem.CREATOR.createFromParcel(parcel)) }
            } else {
                dataList = null
            }
            val dataString = parcel.readString()
            // A 0 flag means no long follows, so nothing extra is consumed before the attribute
            // flag.
            val dataInt = if (parcel.readInt() != 0) parcel.readLong() else null
            val attribute = if (parcel.readInt() != 0) Attribute.CREATOR.createFromParcel(parcel) else null
            return DocEditElement(
                    data,
                    dataList,
                    dataString,
                    dataInt,
                    attribute
            )
        }

        override fun newArray(size: Int): Array<DocEditElement?> = arrayOfNulls(size)

    }
}
