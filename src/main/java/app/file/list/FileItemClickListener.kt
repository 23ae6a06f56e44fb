/*
 * Receives the FileEntity of the row tapped in a FileListAdapter.
 */
package app.file.list

import cn.brilelix.goa.pick.file.entity.FileEntity

interface FileItemClickListener {
    fun onItemClick(file: FileEntity)
}
