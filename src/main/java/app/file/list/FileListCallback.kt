/*
 * Hands a list of FileEntity items to onFilesLoaded.
 */
package app.file.list

import cn.brilelix.goa.pick.file.entity.FileEntity

interface FileListCallback {
    fun onFilesLoaded(files: ArrayList<FileEntity>)
}
