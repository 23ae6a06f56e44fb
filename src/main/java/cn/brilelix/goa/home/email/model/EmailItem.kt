/*
 * Holds one email record, filled from JSON keys named in the SerializedName annotations and
 * carried between Android components as a Parcelable. writeToParcel flattens the fields in
 * declaration order, and the Parcel constructor reads them back in exactly that order, so both
 * sides must change together. A nullable number is written as a presence int (0 for null, 1 for
 * present) followed by the value when present. A list is written as a presence int, then its size,
 * then each element through that element's own writeToParcel.
 */
package cn.brilelix.goa.home.email.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The companion object named CREATOR supplies the Parcelable creator, which is why this lint check
 * is suppressed.
 */
@SuppressLint("ParcelCreator")
data class EmailItem(

    @SerializedName("attachIds")
    val attachIds: String? = null,

    @SerializedName("isExternalPlatform")
    val isExternalPlatform: Int? = null,//	是否为外网交换数据

    @SerializedName("sendId")
    val sendId: Long? = null,//	实体Id

    @SerializedName("allFileZipPath")
    val allFileZipPath: String? = null,

    @SerializedName("sendDate")
    val sendDate: String? = null,

    @SerializedName("moreRecPerson")
    val moreRecPerson: Boolean = false,

    @SerializedName("detailInfo")
    val detailInfo: String? = null,//办件内容

    @SerializedName("type")
    val type: String? = null,

    @SerializedName("attachSize")
    val attachSize: Int? = null,//附件大小

    @SerializedName("isMoreCopyRecPerson")
    val isMoreCopyRecPerson: Boolean = false,

    @SerializedName("attachs")
    val attachs: List<AttachsItem>? = null,

    @SerializedName("isMoreRecPerson")
    val isMoreRecPerson: Boolean = false,

    @SerializedName("fileStatus")
    val fileStatus: Int? = null,//	文件状态

    @SerializedName("fileTitle")
    val fileTitle: String? = null,//主题

    @SerializedName("isHistory")//	是否历史待办
    val isHistory: Int? = null,

    @SerializedName("createPersonName")
    val createPersonName: String? = null,//发件人

    @SerializedName("copyPersonNames")
    val copyPersonNames: String? = null,//	抄送人

    @SerializedName("recPersonNames")
    val recPersonNames: String? = null,//	收件人

    @SerializedName("createDate")
    val createDate: String? = null,

    @SerializedName("isReply")
    val isReply: Int? = null,

    @SerializedName("recFileId")
    val recFileId: Long? = null,

    @SerializedName("isRead")
    val isRead: Int? = null,//	是否已阅

    @SerializedName("createUnitName")
    val createUnitName: String? = null,

    var receivers:List<EmailPerson>? = null
) : Parcelable {

    // Kotlin evaluates the arguments left to right, so each read lines up with the matching write.
    // For example, isExternalPlatform = 5 was written as 1, 5: the first readInt returns 1 and the
    // second returns 5. A null was written as a lone 0, so its value read is skipped.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else (0 until parcel.readInt()).map {
            // The element count is read once, right after a flag of 1. A size of 0 gives an empty
            // list, which stays distinct from null.
            AttachsItem.CREATOR.createFromParcel(parcel)
        },
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else (0 until parcel.readInt()).map {
            // Receivers come last in the parcel and are rebuilt through EmailPerson's creator, the
            // same way as the attachments.
            EmailPerson.CREATOR.createFromParcel(parcel)
        }
    )

    // Any field added, removed or reordered here must be changed at the same position in the
    // Parcel constructor, or every later read would be shifted.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(attachIds)
        if (isExternalPlatform == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(isExternalPlatform)
        }
        if (sendId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(sendId)
        }
        parcel.writeString(allFileZipPath)
        parcel.writeString(sendDate)
        // Non-null Booleans need no presence flag and are stored as 1 or 0. The constructor turns
        // any nonzero value back into true.
        parcel.writeInt(if (moreRecPerson) 1 else 0)
        parcel.writeString(detailInfo)
        parcel.writeString(type)
        if (attachSize == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(attachSize)
        }
        parcel.writeInt(if (isMoreCopyRecPerson) 1 else 0)

        // The attachment list is written as presence, size and then items. For a list of two, that
        // is 1, 2, item, item.
        if(attachs == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(attachs.size)
            for (item in attachs) {
                item.writeToParcel(parcel, 0)
            }
        }

        parcel.writeInt(if (isMoreRecPerson) 1 else 0)
        if (fileStatus == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(fileStatus)
        }
        parcel.writeString(fileTitle)
        if (isHistory == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(isHistory)
        }
        parcel.writeString(createPersonName)
        parcel.writeString(copyPersonNames)
        parcel.writeString(recPersonNames)
        parcel.writeString(createDate)
        if (isReply == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(isReply)
        }
        if (recFileId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(recFileId)
        }
        if (isRead == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(isRead)
        }
        parcel.writeString(createUnitName)

        // receivers is a var, so the compiler cannot smart-cast it after the null check. That is
        // why the !! operator follows.
        if(receivers == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(receivers!!.size)
            receivers!!.forEach {
                    it.writeToParcel(parcel, 0)
            }
        }
    }

    // Returns 0, which declares no special contents such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Android looks up this CREATOR by name when it rebuilds an EmailItem from a Parcel. newArray
    // returns a null-filled array of the requested size.
    companion object CREATOR : Parcelable.Creator<EmailItem> {
        override fun createFromParcel(parcel: Parcel): EmailItem {
            return EmailItem(parcel)
        }

        override fun newArray(size: Int): Array<EmailItem?> {
            return arrayOfNulls(size)
        }
    }
}
