/*
 * Name/code pair that can be written to and rebuilt from an Android Parcel. The companion's
 * `@JvmField` CREATOR is the static field the Parcelable mechanism looks up.
 */
package cn.brilelix.goa.home.cyridor.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
class KQType(
    var name: String? = null,
    var code: String? = null
): Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<KQType> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(code)
    }

    class Creator: Parcelable.Creator<KQType> {
        override fun createFromParcel(source: Parcel): KQType {
            // Reads name, then code, matching the order `writeToParcel` wrote them; swapping
            // either order would exchange the values.
            return KQType(source.readString(), source.readString())
        }

        override fun newArray(size: Int): Array<KQType?> {
            return arrayOfNulls(size)
        }

    }
}
