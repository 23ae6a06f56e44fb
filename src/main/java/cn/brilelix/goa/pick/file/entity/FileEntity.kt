/*
 * A file or folder entry with a selection flag, sortable by name and sent through a Parcel.
 * writeToParcel and createFromParcel must handle all seven fields in the same order, because a
 * Parcel is read back in sequence.
 */
package cn.brilelix.goa.pick.file.entity

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class FileEntity(
        var name: String,
        var type: String,
        var isFolder: Boolean,
        var fileLength: String,
        var path: String,
        var createTime: String,
        var isChecked: Boolean = false
) : Parcelable, Comparable<FileEntity> {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(type)
        // Booleans are written as ints; any non-zero value reads back as true.
        parcel.writeInt(if (isFolder) 1 else 0)
        parcel.writeString(fileLength)
        parcel.writeString(path)
        parcel.writeString(createTime)
        parcel.writeInt(if (isChecked) 1 else 0)
    }

    class Creator : Parcelable.Creator<FileEntity> {

        override fun createFromParcel(parcel: Parcel): FileEntity {
            // Each !! throws if a string slot reads back null.
            return FileEntity(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<FileEntity?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Plain String comparison is case-sensitive, so "Zoo" sorts before "apple".
     */
    override fun compareTo(other: FileEntity): Int {
        return name.compareTo(other.name)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
