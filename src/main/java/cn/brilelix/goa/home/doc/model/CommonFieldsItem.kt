/*
 * Models one form field that Gson fills from JSON and that Android can pass between components
 * inside a Parcel. The raw editElement stays untyped, while editElementObject and editElementList
 * are mutable slots holding a single typed element or a list of them. writeToParcel and
 * CREATOR.createFromParcel are a matched pair: every value, flag and count is written and read in
 * the same fixed order. Changing one side without the other misreads every later field.
 */
package cn.brilelix.goa.home.doc.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
data class CommonFieldsItem(
    @SerializedName("editElement")
    val editElement: Any? = null,

    var editElementObject: DocEditElement? = null,
    var editElementList: List<DocEditElement>? = null,

    @SerializedName("fieldRightType")
    val fieldRightType: String? = null,

    @SerializedName("readElement")
    val readElement: ReadElement?,

    @SerializedName("label")
    val label: String? = null,

    @SerializedName("hiddenElements")
    val hiddenElements: List<HiddenListItem>? = null
) :
    Parcelable {


    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nullable objects and lists are prefixed with a 1 or 0 flag. A list of two DocEditElement
     * items writes 1, then 2, then the two items, while a null list writes only 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue handles only the value types Parcel knows, so editElement must hold one of
        // those types.
        dest.writeValue(editElement)
        if (editElementObject != null) {
            dest.writeInt(1)
            editElementObject!!.writeToParcel(dest, 0)
        } else
            dest.writeInt(0)
        if (editElementList != null) {
            dest.writeInt(1)
            dest.writeInt(editElementList!!.size)
            for (element in editElementList!!) {
                element.writeToParcel(dest, 0)
            }
        } else
            dest.writeInt(0)
        // Strings go in directly because writeString and readString carry null themselves.
        dest.writeString(fieldRightType)
        dest.writeValue(readElement)
        dest.writeString(label)
        if (hiddenElements != null) {
            dest.writeInt(1)
            dest.writeInt(hiddenElements!!.size)
            for (element in hiddenElements) {
                dest.writeParcelable(element, 0)
            }
        } else
            dest.writeInt(0)
    }

    /**
     * It is named CREATOR so the Android framework finds it as the Parcelable creator.
     */
    companion object CREATOR : Parcelable.Creator<CommonFieldsItem> {
        override fun createFromParcel(parcel: Parcel): CommonFieldsItem {
            val editElement = parcel.readValue(Any::class.java.classLoader)
            var editElementObject: DocEditElement? = null
            if (parcel.readInt() != 0) {
                editElementObject = DocEditElement.CREATOR.createFromParcel(parcel)
            }
            var editElementList: List<DocEditElement>? = null
            if (parcel.readInt() != 0) {
                val count = parcel.readInt()
                editElementList = ArrayList<DocEditElement>(count).apply {
                    repeat(count) {
                        add(DocEditElement.CREATOR.createFromParcel(parcel))
                    }
                }
            }
            val fieldRightType = parcel.readString()
            // readValue needs ReadElement's class loader to rebuild the object, and the nullable
            // cast keeps null as null.
            val readElement = parcel.readValue(ReadElement::class.java.classLoader) as ReadElement?
            val label = parcel.readString()
            var hiddenElements: List<HiddenListItem>? = null
            if (parcel.readInt() != 0) {
                val count = parcel.readInt()
                hiddenElements = ArrayList<HiddenListItem>(count).apply {
                    repeat(count) {
                        // The !! throws if the parcel holds a null element, so hiddenElements must
                        // not contain nulls.
                        add(parcel.readParcelable(HiddenListItem::class.java.classLoader)!!)
                    }
                }
            }
            return CommonFieldsItem(editElement, editElementObject, editElementList, fieldRightType, readElement, label, hiddenElements)
        }

        override fun newArray(size: Int): Array<CommonFieldsItem?> {
            return arrayOfNulls(size)
        }
    }

}
