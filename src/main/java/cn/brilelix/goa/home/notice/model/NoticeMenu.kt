/*
 * Menu entry built by Gson from "code", "title" and "url", which an intent can carry as a
 * Parcelable. It writes the three strings in a fixed order, and the Creator reads them back in
 * that same order. If the order changes on one side only, fields end up swapped.
 */
package cn.brilelix.goa.home.notice.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
data class NoticeMenu(
        @SerializedName("code")
        val code: String = "",
        @SerializedName("title")
        val title: String = "",
        @SerializedName("url")
        val url: String = ""
) : Parcelable {
    /**
     * No file descriptors are written, so 0.
     */
    override fun describeContents(): Int {
        return 0;

    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeString(title)
        dest.writeString(url)

    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Android unparceling code looks up.
         */
        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<NoticeMenu> {
        override fun createFromParcel(source: Parcel): NoticeMenu {

            return NoticeMenu(source.readString(), source.readString(), source.readString())
        }

        override fun newArray(size: Int): Array<NoticeMenu?> {
            return arrayOfNulls(size)
        }

    }
}
