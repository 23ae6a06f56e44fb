/*
 * Holds one email attachment record that Gson fills from JSON keys and that Android can pass
 * between components as a Parcelable. writeToParcel flattens all fifteen properties in a fixed
 * order, and the nested Creator, exposed through the static CREATOR field, reads them back
 * positionally. isLocalFile is the only mutable property.
 */
package cn.brilelix.goa.home.email.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
data class AttachsItem(
        @SerializedName("createUserId") val createUserId: Int = 0,
        @SerializedName("updateDate") val updateDate: String? = null,
        @SerializedName("fileName") val fileName: String? = null,
        @SerializedName("updateUserId") val updateUserId: Int = 0,
        @SerializedName("attachmentUuid") val attachmentUuid: String? = null,
        @SerializedName("filePath") val filePath: String? = null,
        @SerializedName("storageLocation") val storageLocation: Int = 0,
        @SerializedName("createOrganId") val createOrganId: Int = 0,
        @SerializedName("fileTyle") val fileTyle: String? = null,
        @SerializedName("fileSize") val fileSize: Int = 0,
        @SerializedName("sizeText") val sizeText: String? = null,
        @SerializedName("fileStatus") val fileStatus: String? = null,
        @SerializedName("attachmentId") val attachmentId: Int = 0,
        @SerializedName("createDate") val createDate: String? = null,
        var isLocalFile: Boolean = false
) : Parcelable {

    /**
     * This write order is the wire format, so any added, removed or reordered property needs the
     * same change in createFromParcel, or values shift into the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(createUserId)
        // writeString accepts null, so the nullable strings come back as null.
        parcel.writeString(updateDate)
        parcel.writeString(fileName)
        parcel.writeInt(updateUserId)
        parcel.writeString(attachmentUuid)
        parcel.writeString(filePath)
        parcel.writeInt(storageLocation)
        parcel.writeInt(createOrganId)
        parcel.writeString(fileTyle)
        parcel.writeInt(fileSize)
        parcel.writeString(sizeText)
        parcel.writeString(fileStatus)
        parcel.writeInt(attachmentId)
        parcel.writeString(createDate)
        // The flag is stored as an int, so true is written as 1, and any nonzero value reads back
        // as true.
        parcel.writeInt(if (isLocalFile) 1 else 0)
    }

    /**
     * Returning 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<AttachsItem> {
        // Reads fields in the same order writeToParcel writes them
        override fun createFromParcel(parcel: Parcel): AttachsItem {
            // These values go to the primary constructor by position, so their order must match
            // that parameter list as well as writeToParcel.
            return AttachsItem(
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<AttachsItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AttachsItem> = Creator()
    }
}
