/*
 * Callback for download progress: percent, bytes so far, total bytes, and the finished file.
 */
package app.network

import java.io.File

interface ProgressListener {
    fun onProgress(
        progress: Float,
        current: Long,
        total: Long
    )

    fun onComplete(file: File)
}
