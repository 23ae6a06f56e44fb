/*
 * Static helpers for a file picker: saving a bitmap as PNG, checking external storage, and
 * scanning a directory off the main thread. startScan hands its arguments to FileScanTask on a new
 * thread. That task walks the tree and builds a FileEntity per item with getFileExtension,
 * formatSize and formatDate. It marks entries whose path is in the chosen list, sorts them and
 * passes them to the callback, which therefore runs on that worker thread rather than the
 * caller's.
 */
package app.common2

import android.graphics.Bitmap
import android.os.Environment
import app.file.list.FileListCallback
import cn.brilelix.goa.pick.file.entity.FileEntity
import java.io.File
import java.io.FileOutputStream
import java.text.DecimalFormat
import java.text.SimpleDateFormat

class FileHelper {
    companion object {

        fun saveBitmap(path: String, bitmap: Bitmap) {

            val imgFile = File(path)
            // Creates missing parent folders first, so a path inside a new directory can still be
            // written.
            if (!imgFile.parentFile.exists())
                imgFile.parentFile.mkdirs()
            val outStream = FileOutputStream(imgFile)
            // The stream is closed in finally, so it is released even if compress throws.
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, outStream)
                outStream.flush()
            } finally {
                outStream.close()
            }
        }

        val isSdcardMounted: Boolean get() = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

        fun startScan(path: String?, fileCallBack: FileListCallback, extensions: Array<String>?, choosedList: MutableList<FileEntity>) {
            Thread(FileScanTask(path, extensions, choosedList, fileCallBack)).start()
        }

        fun getFileExtension(file: File): String {
            // Takes the text after the last dot, so "a.tar.gz" gives "gz" and a name with no dot
            // gives the whole name; directories always give "dir".
            return if (file.isFile) file.name.substring(file.name.lastIndexOf(".") + 1) else "dir"
        }

        fun formatDate(time: Long, format: String): String {
            return SimpleDateFormat(format).format(time)
        }

        /**
         * Scales by powers of 1024 and keeps two decimals; for example 1536 falls in the second
         * band, 1536 / 1024 = 1.5, and the result is "1.50K".
         */
        fun formatSize(size: Long): String {
            val formater = DecimalFormat("#.00")
            var result: String
            if (size < 1024)
                result = formater.format(size.toDouble()) + "B"
            else if (size < 1048576)
                result = formater.format(size.toDouble() / 1024) + "K"
            else if (size < 1073741824)
                result = formater.format(size.toDouble() / 1048576) + "M"
            else
                result = formater.format(size.toDouble() / 1073741824) + "G"
            return result
        }

        /**
         * Returns null when external storage is not mounted, so callers must handle a missing
         * path.
         */
        fun getSdcardPath(): String? {
            var dir: String? = null
            if (isSdcardMounted) {
                dir = Environment.getExternalStorageDirectory().absolutePath
            }
            return dir
        }

        // Lists the files under path on a background thread, marking those already chosen
        private class FileScanTask(private val path: String?, private val extensions: Array<String>?, private val choosedList: MutableList<FileEntity>, private val callback: FileListCallback) : Runnable {

            override fun run() {

                val root = File(path)
                val entityList = ArrayList<FileEntity>()

                // extensions must be non-null, or !! throws and the callback is never called. The
                // "all" option keeps every direct child of the root, folders included.
                if (extensions!!.contains("all")) {

                    // Only the direct children of the root
                    root.walk().maxDepth(1)
                            .filter { it.exists() }
                            .filter { it.absolutePath != path }
                            .forEach {

                                var entity: FileEntity

                                entity = FileEntity(it.name, getFileExtension(it), it.isFile, formatSize(it.length()), it.absolutePath, formatDate(it.lastModified(), "yyyy-MM-dd HH:mm"))

                                // A linear search of the chosen list for each file; a match on
                                // absolute path marks the entry as already checked, and duplicates
                                // in the list change nothing.
                                for (dbEntity: FileEntity in choosedList) {
                                    if (dbEntity.path.equals(it.absolutePath)) {
                                        entity.isChecked = true
                                    }
                                }

                                entityList.add(entity)
                            }

                } else {
                    // Walks up to 100 levels deep and keeps only items whose extension is listed;
                    // folders report "dir", so they pass only when "dir" is in extensions.
                    root.walk().maxDepth(100)
                            .filter { it.exists() }
                            .filter { extensions.contains(getFileExtension(it)) }
                            .filter { it.absolutePath != path }
                            .forEach {

                                var entity: FileEntity

                                entity = FileEntity(it.name, getFileExtension(it), it.isFile, formatSize(it.length()), it.absolutePath, formatDate(it.lastModified(), "yyyy-MM-dd HH:mm"))

                                for (dbEntity: FileEntity in choosedList) {
                                    if (dbEntity.path == it.absolutePath) {
                                        entity.isChecked = true
                                    }
                                }

                                entityList.add(entity)
                            }
                }


                // Sorts by FileEntity's natural order before delivery, still on the worker thread.
                entityList.sort()
                callback.onFilesLoaded(entityList)
            }
        }
    }
}
