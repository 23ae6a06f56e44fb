/*
 * Carries one approval form type parsed by Gson and lets it pass between Android components as a
 * Parcelable. Each property's JSON key is fixed by its SerializedName annotation. Every
 * constructor parameter has a default, so keys missing from the JSON leave 0, null or an empty
 * string. writeToParcel and createFromParcel must visit the 24 properties in the same order and
 * with matching int or string calls. A Parcel stores no field names, so any shift would hand
 * values to the wrong properties.
 */
package cn.brilelix.goa.home.cyridor.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The lint check for a missing CREATOR is silenced because the creator sits in the companion
 * object and is exposed as a static field through JvmField.
 */
@SuppressLint("ParcelCreator")
data class ApprovalTypeItem(
    @SerializedName("formId")
    val formId: Int = 0,
    @SerializedName("formFristHref")
    val formFristHref: String? = null,
    @SerializedName("firstAllWritable")
    val firstAllWritable: Int = 0,
    @SerializedName("createUserId")
    val createUserId: Int = 0,
    @SerializedName("formType")
    val formType: String? = null,
    @SerializedName("formEditHref")
    val formEditHref: String? = null,
    @SerializedName("canArchive")
    val canArchive: String? = null,
    @SerializedName("packageId")
    val packageId: Int = 0,
    @SerializedName("formTitle")
    val formTitle: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("version")
    val version: Int = 0,
    @SerializedName("createOrgId")
    val createOrgId: Int = 0,
    @SerializedName("activityId")
    val activityId: String? = null,
    @SerializedName("versionId")
    val versionId: Int = 0,
    @SerializedName("processId")
    val processId: Int = 0,
    @SerializedName("packageOrder")
    val packageOrder: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("create")
    val create: String = "",
    @SerializedName("isPublic")
    val isPublic: Int = 0,
    @SerializedName("packageName")
    val packageName: String = "",
    @SerializedName("state")
    val state: String? = null,
    @SerializedName("moduleId")
    val moduleId: Int = 0,
    @SerializedName("order")
    val order: Int = 0,
    @SerializedName("desc")
    val desc: String? = null

) : Parcelable {

    // Zero means the parcelled form holds no file descriptors or other special objects.
    override fun describeContents() = 0

    // Nullable strings may be written as null, but name, create and packageName are non-null
    // types, so a real string is always written for them.
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(formId)
        writeString(formFristHref)
        writeInt(firstAllWritable)
        writeInt(createUserId)
        writeString(formType)
        writeString(formEditHref)
        writeString(canArchive)
        writeInt(packageId)
        writeString(formTitle)
        writeString(title)
        writeInt(version)
        writeInt(createOrgId)
        writeString(activityId)
        writeInt(versionId)
        writeInt(processId)
        writeInt(packageOrder)
        writeString(name)
        writeString(create)
        writeInt(isPublic)
        writeString(packageName)
        writeString(state)
        writeInt(moduleId)
        writeInt(order)
        writeString(desc)
    }

    companion object {
        /**
         * JvmField makes CREATOR a plain static field on the class, which is where Android looks
         * for it when unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ApprovalTypeItem> = object : Parcelable.Creator<ApprovalTypeItem> {
            // Values are passed by position to the primary constructor, so the order of reads must
            // mirror writeToParcel. The three non-null strings are asserted with !!, which throws
            // if those slots hold null.
            override fun createFromParcel(source: Parcel): ApprovalTypeItem = ApprovalTypeItem(
                source.readInt(),
                source.readString(),
                source.readInt(),
                source.readInt(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readInt(),
                source.readString(),
                source.readString(),
                source.readInt(),
                source.readInt(),
                source.readString(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readString()!!,
                source.readString()!!,
                source.readInt(),
                source.readString()!!,
                source.readString(),
                source.readInt(),
                source.readInt(),
                source.readString()
            )

            // Returns an array of the requested size with every slot null.
            override fun newArray(size: Int): Array<ApprovalTypeItem?> = arrayOfNulls(size)
        }
    }
}
