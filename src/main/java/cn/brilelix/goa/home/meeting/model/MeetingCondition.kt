/*
 * Holds one record whose fields Gson fills from JSON by the keys in @SerializedName, and which can
 * be flattened into an Android Parcel and rebuilt from one. writeToParcel writes the fields in
 * constructor order, and Creator.createFromParcel reads them back in that same order, passing them
 * straight to the constructor by position. Nullable Ints are written as a 1/0 presence flag
 * followed by the value only when present, while Strings go through writeString, which carries
 * null itself. The receptUserList field nests the ReceptUser parcel format inside this one.
 * Adding, removing or reordering a field therefore needs the same change at the same position in
 * both methods, or every later field is read from the wrong bytes.
 */
package cn.brilelix.goa.home.meeting.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
data class MeetingCondition(
        @SerializedName("backDesc") var backDesc: String? = null,
        @SerializedName("createDate") var createDate: String? = null,
        @SerializedName("createOrganId") var createOrganId: Int? = null,
        @SerializedName("createUserId") var createUserId: Int? = null,
        @SerializedName("headSendId") var headSendId: String? = null,
        @SerializedName("isApprove") var isApprove: Int? = null,
        @SerializedName("isForward") var isForward: Int? = null,
        @SerializedName("isGo") var isGo: Int? = null,
        @SerializedName("isIn") var isIn: Int? = null,
        @SerializedName("isLeave") var isLeave: Int? = null,
        @SerializedName("isReply") var isReply: Int? = null,
        @SerializedName("isReplyMeet") var isReplyMeet: Int? = null,
        @SerializedName("leaveContent") var leaveContent: String? = null,
        @SerializedName("meetingId") var meetingId: Int? = null,
        @SerializedName("mobile") var mobile: String? = null,
        @SerializedName("noGoContent") var noGoContent: String? = null,
        @SerializedName("originalId") var originalId: Int? = null,
        @SerializedName("readTime") var readTime: String? = null,
        @SerializedName("readUserName") var readUserName: String? = null,
        @SerializedName("readUserOrgan") var readUserOrgan: String? = null,
        @SerializedName("receiveId") var receiveId: Int? = null,
        @SerializedName("receiveOrganId") var receiveOrganId: String? = null,
        @SerializedName("receiveOrganName") var receiveOrganName: String? = null,
        @SerializedName("receiveType") var receiveType: Int? = null,
        @SerializedName("receiveUnitId") var receiveUnitId: Int? = null,
        @SerializedName("receiveUnitName") var receiveUnitName: String? = null,
        @SerializedName("receiveUserId") var receiveUserId: String? = null,
        @SerializedName("receiveUserName") var receiveUserName: String? = null,
        @SerializedName("receptUserList") var receptUserList: List<ReceptUser?>? = null,
        @SerializedName("recordStatus") var recordStatus: String? = null,
        @SerializedName("status") var status: String? = null,
        @SerializedName("type") var type: Int? = null,
        @SerializedName("updateDate") var updateDate: String? = null,
        @SerializedName("updateUserId") var updateUserId: Int? = null
): Parcelable {

    // Returns 0 because nothing written by writeToParcel is a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // The write order below is a contract with createFromParcel, so every write here has a
    // matching read at the same position there.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(backDesc)
            writeString(createDate)
            // Presence flag pattern: createOrganId = 7 writes 1 then 7, and null writes a single
            // 0, so the reader knows whether a second Int follows; the !! only runs after the null
            // check.
            if (createOrganId != null ) {
                writeInt(1)
                writeInt(createOrganId!!)
            } else {
                writeInt(0)
            }
            if (createUserId != null ) {
                writeInt(1)
                writeInt(createUserId!!)
            } else {
                writeInt(0)
            }
            writeString(headSendId)
            if (isApprove != null ) {
                writeInt(1)
                writeInt(isApprove!!)
            } else {
                writeInt(0)
            }
            if (isForward != null ) {
                writeInt(1)
                writeInt(isForward!!)
            } else {
                writeInt(0)
            }
            if (isGo != null ) {
                writeInt(1)
                writeInt(isGo!!)
            } else {
                writeInt(0)
            }
            if (isIn != null ) {
                writeInt(1)
                writeInt(isIn!!)
            } else {
                writeInt(0)
            }
            if (isLeave != null ) {
                writeInt(1)
                writeInt(isLeave!!)
            } else {
                writeInt(0)
            }
            if (isReply != null ) {
                writeInt(1)
                writeInt(isReply!!)
            } else {
                writeInt(0)
            }
            if (isReplyMeet != null ) {
                writeInt(1)
                writeInt(isReplyMeet!!)
            } else {
                writeInt(0)
            }
            // Strings need no flag because writeString records null on its own and readString
            // returns it.
            writeString(leaveContent)
            if (meetingId != null ) {
                writeInt(1)
                writeInt(meetingId!!)
            } else {
                writeInt(0)
            }
            writeString(mobile)
            writeString(noGoContent)
            if (originalId != null ) {
                writeInt(1)
                writeInt(originalId!!)
            } else {
                writeInt(0)
            }
            writeString(readTime)
            writeString(readUserName)
            writeString(readUserOrgan)
            if (receiveId != null ) {
                writeInt(1)
                writeInt(receiveId!!)
            } else {
                writeInt(0)
            }
            writeString(receiveOrganId)
            writeString(receiveOrganName)
            if (receiveType != null ) {
                writeInt(1)
                writeInt(receiveType!!)
            } else {
                writeInt(0)
            }
            if (receiveUnitId != null ) {
                writeInt(1)
                writeInt(receiveUnitId!!)
            } else {
                writeInt(0)
            }
            writeString(receiveUnitName)
            writeString(receiveUserId)
            writeString(receiveUserName)
            // Layout is a list flag, then the size, then for each element its own flag followed by
            // that user's fields; for [u, null] this writes 1, 2, 1, <u's fields>, 0, and an empty
            // list writes 1, 0.
            if (receptUserList != null) {
                writeInt(1)
                writeInt(receptUserList!!.size)
                receptUserList!!.forEach {
                    if (it != null) {
                        writeInt(1)
                        // Inside run, this is the Parcel, so each user appends its fields directly
                        // into the same stream, and 0 is passed as the flags.
                        it.writeToParcel(this, 0)
                    } else {
                        writeInt(0)
                    }
                }
            } else {
                writeInt(0)
            }
            // These remaining writes must stay after the list block, since the reader only reaches
            // them once it has consumed every list element.
            writeString(recordStatus)
            writeString(status)
            if (type != null ) {
                writeInt(1)
                writeInt(type!!)
            } else {
                writeInt(0)
            }
            writeString(updateDate)
            // updateUserId is the last value written and must also stay the last value read in
            // createFromParcel.
            if (updateUserId != null ) {
                writeInt(1)
                writeInt(updateUserId!!)
            } else {
                writeInt(0)
            }

        }
    }

    // Rebuilds an instance by reading values back in the exact order writeToParcel produced them.
    class Creator : Parcelable.Creator<MeetingCondition> {
        override fun createFromParcel(source: Parcel): MeetingCondition {
            // Kotlin evaluates call arguments left to right, so each read below takes the next
            // value in the stream and lands in the parameter at the same position as the field
            // that wrote it.
            return MeetingCondition(
                    source.readString(),
                    source.readString(),
                    if (source.readInt() != 0) { source.readInt() } else null,
                    if (source.readInt() != 0) { source.readInt() } else null,
                    source.readString(),
                    if (source.readInt() != 0) { source.readInt() } else null,
                    if (source.readInt() != 0) { source.readInt() } else null,
                    if (source.readInt() != 0) { source.readInt() } else null,
                    if (source.readInt() != 0) { source.readInt() } else null,
                    if (source.readInt() != 0) { source.readInt() } else null,
                    if (source.readInt() != 0) { source.readInt() } else null,
                    if (source.readInt() != 0) { source.readInt() } else null,
                    source.readString(),
                    if (source.readInt() != 0) { source.readInt() } else null,
                    source.readString(),
                    source.readString(),
                    if (source.readInt() != 0) { source.readInt() } else null,
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    if (source.readInt() != 0) { source.readInt() } else null,
                    source.readString(),
                    source.readString(),
                    if (source.readInt() != 0) { source.readInt() } else null,
                    if (source.readInt() != 0) { source.readInt() } else null,
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    // presence flag, then size, then a presence flag before each user
                    if (source.readInt() != 0) {
                        // The size written before the elements sets the number of flag and element
                        // reads that follow.
                        val size = source.readInt()
                        val list = ArrayList<ReceptUser?>(size)
                        repeat(size) {
                            // A 0 flag puts a null entry in the list rather than skipping it, so
                            // the rebuilt list keeps the written size and positions.
                            list.add(if (source.readInt() != 0) { ReceptUser.CREATOR.createFromParcel(source) } else null)
                        }
                        list
                    } else null,
                    source.readString(),
                    source.readString(),
                    if (source.readInt() != 0) { source.readInt() } else null,
                    source.readString(),
                    if (source.readInt() != 0) { source.readInt() } else null)
        }

        /**
         * Gives back an array of the requested length with every slot null.
         */
        override fun newArray(size: Int): Array<MeetingCondition?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MeetingCondition> = Creator()
    }
}
