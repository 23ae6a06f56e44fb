/*
 * Holds one process-list entry: form, package, version and creator fields that never change, plus
 * a mutable checked flag. It implements Parcelable so Android can flatten it into a Parcel and
 * rebuild it. writeToParcel and the Parcel constructor must use the same field order and the same
 * read and write types. The CREATOR companion rebuilds items through that constructor.
 */
package cn.brilelix.goa.home.doc.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class ProcessListItem(
        val formId: String? = null,
        val formFristHref: String? = null,
        val firstAllWritable: String? = null,
        val createUserId: Int = 0,
        val formType: String? = null,
        val formEditHref: String? = null,
        val canArchive: String? = null,
        val packageId: Int = 0,
        val formTitle: String? = null,
        val title: String? = null,
        val version: Int = 0,
        val createOrgId: Int = 0,
        val activityId: String? = null,
        val versionId: Int = 0,
        val processId: Int = 0,
        val packageOrder: Int = 0,
        val name: String? = null,
        val create: String? = null,
        val packageName: String? = null,
        val state: String? = null,
        val moduleId: Int = 0,
        val order: Int = 0,
        val desc: String? = null,
        var checked: Boolean = false
) : Parcelable {

    /**
     * Reads values in exactly the order writeToParcel wrote them, so the 24 reads line up by
     * position with the primary constructor's parameters. A null written by writeString comes back
     * as null for the nullable String fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt() != 0) {
    }

    /**
     * Writes fields in declaration order. Adding, removing or reordering a field here needs the
     * same change in the Parcel constructor, or every later read lands on the wrong field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(formId)
        parcel.writeString(formFristHref)
        parcel.writeString(firstAllWritable)
        parcel.writeInt(createUserId)
        parcel.writeString(formType)
        parcel.writeString(formEditHref)
        parcel.writeString(canArchive)
        parcel.writeInt(packageId)
        parcel.writeString(formTitle)
        parcel.writeString(title)
        parcel.writeInt(version)
        parcel.writeInt(createOrgId)
        parcel.writeString(activityId)
        parcel.writeInt(versionId)
        parcel.writeInt(processId)
        parcel.writeInt(packageOrder)
        parcel.writeString(name)
        parcel.writeString(create)
        parcel.writeString(packageName)
        parcel.writeString(state)
        parcel.writeInt(moduleId)
        parcel.writeInt(order)
        parcel.writeString(desc)
        // checked is stored as an Int, 1 for true and 0 for false. The constructor reads it back
        // with != 0, so any nonzero value becomes true.
        parcel.writeInt(if (checked) 1 else 0)
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because the framework looks up the creator by that name. createFromParcel only
     * delegates to the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<ProcessListItem> {
        override fun createFromParcel(parcel: Parcel): ProcessListItem {
            return ProcessListItem(parcel)
        }

        /**
         * Returns size nulls for the framework to fill when it unparcels an array of items.
         */
        override fun newArray(size: Int): Array<ProcessListItem?> {
            return arrayOfNulls(size)
        }
    }

}
