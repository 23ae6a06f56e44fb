/*
 * Holds a recipient's mobile number, organ name and user name, mapped by Gson and passed between
 * components as a Parcelable. writeToParcel and the companion CREATOR must handle the three
 * strings in the same order.
 */
package cn.brilelix.goa.home.meeting.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
data class ReceptUser(
        @SerializedName("mobile")
        var mobile: String? = null,
        @SerializedName("organName")
        var organName: String? = null,
        @SerializedName("userName")
        var userName: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mobile)
        dest.writeString(organName)
        dest.writeString(userName)
    }

    companion object CREATOR : Parcelable.Creator<ReceptUser> {
        override fun createFromParcel(parcel: Parcel): ReceptUser {
            // This reads mobile, organName and userName in the order writeToParcel wrote them, and
            // changing the order on either side would swap fields.
            return ReceptUser(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<ReceptUser?> {
            return arrayOfNulls(size)
        }
    }

}
