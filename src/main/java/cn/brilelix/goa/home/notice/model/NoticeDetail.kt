/*
 * Holds the details of one notice as Gson reads them from JSON and lets the object be passed
 * between Android components as a Parcelable. writeToParcel flattens the properties into a Parcel
 * in a fixed order. Creator.createFromParcel reads them back in that same order to build a new
 * instance. The companion object exposes that Creator as CREATOR. Nested attachments use
 * AttachsItem's own parcel methods, while reply items go through Parcel.writeValue and readValue.
 */
package cn.brilelix.goa.home.notice.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import cn.brilelix.goa.home.email.model.AttachsItem

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so a missing JSON key or an omitted argument still yields an
 * object. The annotation only silences Android lint's check for a CREATOR field, which the
 * companion object supplies. The JSON key "class" is mapped onto className because class is a
 * reserved word in Kotlin. Any property added here must also be written in writeToParcel and read
 * in createFromParcel at the same position in the sequence.
 */
@SuppressLint("ParcelCreator")
data class NoticeDetail(

        @field:SerializedName("createUserId")
        val createUserId: Int? = null,

        @field:SerializedName("infoId")
        val infoId: Int? = null,

        @field:SerializedName("takeBackReason")
        val takeBackReason: String? = null,

        @field:SerializedName("replyDesc")
        val replyDesc: String? = null,

        @field:SerializedName("externalCode")
        val externalCode: String? = null,

        @field:SerializedName("endDate")
        val endDate: String? = null,

        @field:SerializedName("dn")
        val dn: String? = null,

        @field:SerializedName("docPath")
        val docPath: String? = null,

        @field:SerializedName("path")
        val path: String? = null,

        @field:SerializedName("infoUuid")
        val infoUuid: String? = null,

        @field:SerializedName("userDepartmentId")
        val userDepartmentId: Int? = null,

        @field:SerializedName("receiveUserId")
        val receiveUserId: Int? = null,

        @field:SerializedName("isTimeOut")
        val isTimeOut: Int? = null,

        @field:SerializedName("isTakeBack")
        val isTakeBack: Int? = null,

        @field:SerializedName("isExternal")
        val isExternal: Int? = null,

        @field:SerializedName("unitName")
        val unitName: String? = null,

        @field:SerializedName("receivedId")
        val receivedId: Int? = null,

        @field:SerializedName("baseOrganCode")
        val baseOrganCode: String? = null,

        @field:SerializedName("updateUserId")
        val updateUserId: Int? = null,

        @field:SerializedName("isInvalid")
        val isInvalid: String? = null,

        @field:SerializedName("isForward")
        val isForward: Int? = null,

        @field:SerializedName("isAttend")
        val isAttend: Int? = null,

        @field:SerializedName("isByHw")
        val isByHw: String? = null,

        @field:SerializedName("startDate")
        val startDate: String? = null,

        @field:SerializedName("isReply")
        val isReply: Int? = null,

        @field:SerializedName("invalidReason")
        val invalidReason: String? = null,

        @field:SerializedName("replyTargetId")
        val replyTargetId: String? = null,

        @field:SerializedName("updateDate")
        val updateDate: Long? = null,

        @field:SerializedName("createUnitName")
        val createUnitName: String? = null,

        @field:SerializedName("docId")
        val docId: String? = null,

        @field:SerializedName("isRead")
        val isRead: Int? = null,

        @field:SerializedName("readTime")
        val readTime: Long? = null,

        @field:SerializedName("remark")
        val remark: String? = null,

        @field:SerializedName("title")
        val title: String? = null,

        @field:SerializedName("noticeTitle")
        val noticeTitle: String? = null,

        @field:SerializedName("attachment")
        val attachment: String? = null,

        @field:SerializedName("forwardFlag")
        val forwardFlag: Int? = null,

        @field:SerializedName("createOrganName")
        val createOrganName: String? = null,

        @field:SerializedName("place")
        val place: String? = null,

        @field:SerializedName("createPersonName")
        val createPersonName: String? = null,

        @field:SerializedName("class")
        val className: String? = null,

        @field:SerializedName("isHandle")
        val isHandle: Int? = null,

        @field:SerializedName("createDate")
        val createDate: String? = null,

        @field:SerializedName("originalSendUnitName")
        val originalSendUnitName: String? = null,

        @field:SerializedName("originalSendPersonName")
        val originalSendPersonName: String? = null,

        @field:SerializedName("receiveOrganName")
        val receiveOrganName: String? = null,

        @field:SerializedName("hasReplyLimit")
        val hasReplyLimit: Int? = null,

        @field:SerializedName("noticeType")
        val noticeType: Int? = null,

        @field:SerializedName("createOrganId")
        val createOrganId: Int? = null,

        @field:SerializedName("receiveUserName")
        val receiveUserName: String? = null,

        @field:SerializedName("isApprove")
        val isApprove: Int? = null,

        @field:SerializedName("attachs")
        val attachs: List<AttachsItem>? = null,

        @field:SerializedName("replyTime")
        val replyTime: String? = null,

        @field:SerializedName("recordStatus")
        val recordStatus: String? = null,

        @field:SerializedName("forwardDesc")
        val forwardDesc: String? = null,

        @field:SerializedName("originalId")
        val originalId: String? = null,

        @field:SerializedName("receiveOrganId")
        val receiveOrganId: String? = null,
        var type: String? = null,
        @SerializedName("replyDescList")
        var replyDescList: List<ReplyItem>? = null


) : Parcelable {
    // Returns 0, meaning no special-contents bits such as a file descriptor are reported for this
    // type.
    override fun describeContents(): Int {
        return 0
    }

    // Nullable values and lists are preceded by a presence flag (1 = present, 0 = null)
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        // Worked example: createUserId = 42 writes the pair 1, 42, and null writes only 0. The
        // reader takes the flag first and reads the next int only when the flag is non-zero, so
        // both sides stay aligned whether or not the value exists.
        if (createUserId != null) {
            parcel.writeInt(1)
            parcel.writeInt(createUserId)
        } else {
            parcel.writeInt(0)
        }

        if (infoId != null) {
            parcel.writeInt(1)
            parcel.writeInt(infoId)
        } else {
            parcel.writeInt(0)
        }

        // Strings carry no presence flag because Parcel.writeString accepts null and readString
        // returns it. Each string therefore takes exactly one entry in the sequence.
        parcel.writeString(takeBackReason)
        parcel.writeString(replyDesc)
        parcel.writeString(externalCode)
        parcel.writeString(endDate)
        parcel.writeString(dn)
        parcel.writeString(docPath)
        parcel.writeString(path)
        parcel.writeString(infoUuid)

        // The order of these writes is the parcel layout. createFromParcel lists its named
        // arguments in the same sequence, and Kotlin evaluates named arguments in the order they
        // are written. Moving a line here without moving its partner there shifts every later read
        // onto the wrong value.
        if (userDepartmentId != null) {
            parcel.writeInt(1)
            parcel.writeInt(userDepartmentId)
        } else {
            parcel.writeInt(0)
        }

        if (receiveUserId != null) {
            parcel.writeInt(1)
            parcel.writeInt(receiveUserId)
        } else {
            parcel.writeInt(0)
        }

        if (isTimeOut != null) {
            parcel.writeInt(1)
            parcel.writeInt(isTimeOut)
        } else {
            parcel.writeInt(0)
        }

        if (isTakeBack != null) {
            parcel.writeInt(1)
            parcel.writeInt(isTakeBack)
        } else {
            parcel.writeInt(0)
        }

        if (isExternal != null) {
            parcel.writeInt(1)
            parcel.writeInt(isExternal)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(unitName)

        if (receivedId != null) {
            parcel.writeInt(1)
            parcel.writeInt(receivedId)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(baseOrganCode)

        if (updateUserId != null) {
            parcel.writeInt(1)
            parcel.writeInt(updateUserId)
        } else {
            parcel.writeInt(0)
        }

        // isInvalid is a String, unlike the Int is-flags around it, so it is written with
        // writeString and must be read back with readString.
        parcel.writeString(isInvalid)

        if (isForward != null) {
            parcel.writeInt(1)
            parcel.writeInt(isForward)
        } else {
            parcel.writeInt(0)
        }

        if (isAttend != null) {
            parcel.writeInt(1)
            parcel.writeInt(isAttend)
        } else {
            parcel.writeInt(0)
        }


        // isByHw is also a String, so it needs no presence flag, just like the plain string
        // fields.
        parcel.writeString(isByHw)
        parcel.writeString(startDate)

        if (isReply != null) {
            parcel.writeInt(1)
            parcel.writeInt(isReply)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(invalidReason)
        parcel.writeString(replyTargetId)

        // updateDate is a Long. Its flag is written as an int but its value with writeLong, so the
        // reader must pair readInt with readLong. Reading the value with readInt would leave part
        // of the long unread and shift all following fields.
        if (updateDate != null) {
            parcel.writeInt(1)
            parcel.writeLong(updateDate)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(createUnitName)
        parcel.writeString(docId)

        if (isRead != null) {
            parcel.writeInt(1)
            parcel.writeInt(isRead)
        } else {
            parcel.writeInt(0)
        }

        // readTime follows the same pattern: an int flag, then a long value.
        if (readTime != null) {
            parcel.writeInt(1)
            parcel.writeLong(readTime)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(remark)
        parcel.writeString(title)
        parcel.writeString(noticeTitle)
        parcel.writeString(attachment)

        if (forwardFlag != null) {
            parcel.writeInt(1)
            parcel.writeInt(forwardFlag)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(createOrganName)
        parcel.writeString(place)
        parcel.writeString(createPersonName)
        // The parcel knows nothing of the JSON key "class"; this property is written and read
        // simply as className.
        parcel.writeString(className)

        if (isHandle != null) {
            parcel.writeInt(1)
            parcel.writeInt(isHandle)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(createDate)
        parcel.writeString(originalSendUnitName)
        parcel.writeString(originalSendPersonName)
        parcel.writeString(receiveOrganName)

        if (hasReplyLimit != null) {
            parcel.writeInt(1)
            parcel.writeInt(hasReplyLimit)
        } else {
            parcel.writeInt(0)
        }

        if (noticeType != null) {
            parcel.writeInt(1)
            parcel.writeInt(noticeType)
        } else {
            parcel.writeInt(0)
        }

        if (createOrganId != null) {
            parcel.writeInt(1)
            parcel.writeInt(createOrganId)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(receiveUserName)

        if (isApprove != null) {
            parcel.writeInt(1)
            parcel.writeInt(isApprove)
        } else {
            parcel.writeInt(0)
        }
        // Layout for the list is a flag of 1, the element count, then each element in turn. Two
        // attachments give 1, 2, item0 data, item1 data. An empty list writes 1, 0 and reads back
        // as an empty list, so empty and null stay distinct after a round trip.
        val _attachs = attachs
        if (_attachs != null) {
            parcel.writeInt(1)
            parcel.writeInt(_attachs.size)
            for (item in _attachs) {
                // Each item appends its own fields directly into this parcel with no type tag. The
                // reader must therefore know the element type, and it calls AttachsItem.CREATOR
                // once per element.
                item.writeToParcel(parcel, 0)

            }
        } else {
            parcel.writeInt(0);
        }

        parcel.writeString(replyTime)
        parcel.writeString(recordStatus)
        parcel.writeString(forwardDesc)
        parcel.writeString(originalId)
        parcel.writeString(receiveOrganId)
        // type and replyDescList are var, so they may be changed after construction. Whatever they
        // hold when this runs is what travels in the parcel.
        parcel.writeString(type)

        // Uses the same flag-and-count layout as attachs, but each element goes through
        // writeValue. writeValue prefixes the element with a type tag and accepts only value kinds
        // that Parcel supports, throwing at write time for anything else.
        val _replyDescList = replyDescList
        if (_replyDescList != null) {
            parcel.writeInt(1)
            parcel.writeInt(_replyDescList.size)
            for (item in _replyDescList) {
                parcel.writeValue(item)
            }
        } else {
            parcel.writeInt(0)
        }

    }

    // Rebuilds a NoticeDetail from a parcel filled by writeToParcel. It must consume values in
    // exactly the order and with exactly the widths that were written, and it cannot detect a
    // mismatch; a misaligned read simply yields wrong values.
    class Creator : Parcelable.Creator<NoticeDetail> {
        override fun createFromParcel(parcel: Parcel): NoticeDetail {

            // For each nullable number, the first readInt is the presence flag. The if-expression
            // performs the second read only when that flag is non-zero, so a 0 flag leaves the
            // next entry for the following field. For example, the entries 0, 1, 7 give
            // createUserId = null and infoId = 7.
            return NoticeDetail(
                    createUserId = if (parcel.readInt() != 0) parcel.readInt() else null,
                    infoId = if (parcel.readInt() != 0) parcel.readInt() else null,
                    takeBackReason = parcel.readString(),
                    replyDesc = parcel.readString(),
                    externalCode = parcel.readString(),
                    endDate = parcel.readString(),
                    dn = parcel.readString(),
                    docPath = parcel.readString(),
                    path = parcel.readString(),
                    infoUuid = parcel.readString(),
                    userDepartmentId = if (parcel.readInt() != 0) parcel.readInt() else null,
                    receiveUserId = if (parcel.readInt() != 0) parcel.readInt() else null,
                    isTimeOut = if (parcel.readInt() != 0) parcel.readInt() else null,
                    isTakeBack = if (parcel.readInt() != 0) parcel.readInt() else null,
                    isExternal = if (parcel.readInt() != 0) parcel.readInt() else null,
                    unitName = parcel.readString(),
                    receivedId = if (parcel.readInt() != 0) parcel.readInt() else null,
                    baseOrganCode = parcel.readString(),
                    updateUserId = if (parcel.readInt() != 0) parcel.readInt() else null,
                    isInvalid = parcel.readString(),
                    isForward = if (parcel.readInt() != 0) parcel.readInt() else null,
                    isAttend = if (parcel.readInt() != 0) parcel.readInt() else null,
                    isByHw = parcel.readString(),
                    startDate = parcel.readString(),
                    isReply = if (parcel.readInt() != 0) parcel.readInt() else null,
                    invalidReason = parcel.readString(),
                    replyTargetId = parcel.readString(),
                    updateDate = if (parcel.readInt() != 0) parcel.readLong() else null,
                    createUnitName = parcel.readString(),
                    docId = parcel.readString(),
                    isRead = if (parcel.readInt() != 0) parcel.readInt() else null,
                    readTime = if (parcel.readInt() != 0) parcel.readLong() else null,
                    remark = parcel.readString(),
                    title = parcel.readString(),
                    noticeTitle = parcel.readString(),
                    attachment = parcel.readString(),
                    forwardFlag = if (parcel.readInt() != 0) parcel.readInt() else null,
                    createOrganName = parcel.readString(),
                    place = parcel.readString(),
                    createPersonName = parcel.readString(),
                    className = parcel.readString(),
                    isHandle = if (parcel.readInt() != 0) parcel.readInt() else null,
                    createDate = parcel.readString(),
                    originalSendUnitName = parcel.readString(),
                    originalSendPersonName = parcel.readString(),
                    receiveOrganName = parcel.readString(),
                    hasReplyLimit = if (parcel.readInt() != 0) parcel.readInt() else null,
                    noticeType = if (parcel.readInt() != 0) parcel.readInt() else null,
                    createOrganId = if (parcel.readInt() != 0) parcel.readInt() else null,
                    receiveUserName = parcel.readString(),
                    isApprove = if (parcel.readInt() != 0) parcel.readInt() else null,
                    attachs = if (parcel.readInt() != 0) ArrayList<AttachsItem>().apply {
                        (0 until parcel.readInt()).forEach {
                            // The loop bound is read once, when the range is built and before any
                            // item is read. With a count of 2 this runs twice, and each call
                            // consumes exactly the data that one AttachsItem wrote.
                            add(AttachsItem.CREATOR.createFromParcel(parcel))
                        }
                    } else null,
                    replyTime = parcel.readString(),
                    recordStatus = parcel.readString(),
                    forwardDesc = parcel.readString(),
                    originalId = parcel.readString(),
                    receiveOrganId = parcel.readString(),
                    type = parcel.readString(),
                    replyDescList = if (parcel.readInt() != 0) ArrayList<ReplyItem>().apply {
                        (0 until parcel.readInt()).forEach {
                            // readValue reads the type tag that writeValue stored and resolves it
                            // through ReplyItem's class loader. The cast expects every element to
                            // be a non-null ReplyItem, since a null element would fail the cast
                            // here.
                            add(parcel.readValue(ReplyItem::class.java.classLoader) as ReplyItem)
                        }
                    } else null
            )
        }

        /**
         * Supplies a correctly typed array of the requested size, with every slot starting as
         * null, for when Android unparcels arrays of this type.
         */
        override fun newArray(size: Int): Array<NoticeDetail?> {
            return arrayOfNulls(size)
        }
    }

    // Android looks up a static field named CREATOR on a Parcelable class to rebuild it. This
    // companion object holds that single shared Creator instance.
    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<NoticeDetail> = Creator()
    }
}
