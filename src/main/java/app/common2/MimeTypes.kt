package app.common2

import android.os.Build

class MimeTypes {
    companion object {

        /**
         * Keyed by MIME type, and mapOf keeps insertion order. In the listed entries each real
         * extension appears under only one type, so a lookup matches at most one of them. Matching
         * is case-sensitive, so "JPG" is not found and falls back to the default.
         */
        val mimeMap = mapOf(
                "video/3gpp" to listOf("3gp"),
                "video/x-ms-asf" to listOf("asf"),
                "video/x-msvideo" to listOf("avi"),
                "video/vnd.mpegurl" to listOf("m4u"),
                "video/x-m4v" to listOf("m4v"),
                "video/quicktime" to listOf("mov"),
                "video/mp4" to listOf("mp4", "mpg4"),
                "video/mpeg" to listOf("mpe", "mpeg", "mpg"),

                "image/gif" to listOf("gif"),
                "image/bmp" to listOf("bmp"),
                "image/jpeg" to listOf("jpeg", "jpg"),
                "image/png" to listOf("png"),

                "audio/x-mpegurl" to listOf("m3u"),
                "audio/mp4a-latm" to listOf("m4a", "m4b", "m4p"),
                "audio/mpeg" to listOf("mpga"),
                "audio/x-mpeg" to listOf("mp2", "mp3"),
                "audio/ogg" to listOf("ogg"),
                "audio/x-pn-realaudio" to listOf("rmvb"),
                "audio/x-wav" to listOf("wav"),

                "application/vnd.android.package-archive" to listOf("apk"),
                "text/plain" to listOf("c", "conf", "cpp", "h", "log", "prop", "rc", "sh", "txt", "xml"),
                "text/html" to listOf("htm", "html"),

                "application/msword" to listOf("doc"),
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document" to listOf("docx"),
                "application/vnd.ms-excel" to listOf("xls"),
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" to listOf("xlsx"),
                "application/vnd.ms-powerpoint" to listOf("pps", "ppt"),
                "application/vnd.openxmlformats-officedocument.presentationml.presentation" to listOf("pptx"),

                "application/vnd.mpohun.certificate" to listOf("mpc"),
                "application/vnd.ms-outlook" to listOf("msg"),
                "application/vnd.ms-works" to listOf("wps"),

                "application/pdf" to listOf("pdf"),
                "application/octet-stream" to listOf("class", "exe", "bin", "java"),

                "application/x-gtar" to listOf("gtar"),
                "application/x-gzip" to listOf("gz"),
                "application/x-tar" to listOf("tar"),
                "application/x-compressed" to listOf("tgz"),
                "application/x-compress" to listOf("z"),
                "application/x-zip-compressed" to listOf("zip"),
                "application/java-archive" to listOf("jar"),

                "application/x-javascript" to listOf("js"),

                "application/rtf" to listOf("rtf"),

                "*/*" to listOf("")
        )

        fun getMimeType(extension: String): String {
            // Default when no list contains the extension, for example the "dir" that
            // FileHelper.getFileExtension returns for folders.
            var mime = "*/*"

            // Map.forEach with a BiConsumer needs API 24
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Every entry is checked with no early exit, so a later match would overwrite an
                // earlier one.
                mimeMap.forEach { mimeType, extensions ->
                    if (extensions.contains(extension))
                        mime = mimeType
                }
            } else {
                // The same search for older releases: it iterates the keys and looks each list up
                // again. The null and emptiness checks run first, so checkNotNull cannot throw
                // here.
                for (s in mimeMap.keys) {
                    if (null != mimeMap[s] && checkNotNull(mimeMap[s]) { "" }.isNotEmpty() && checkNotNull(mimeMap[s]) { "" }.contains(extension))
                        mime = s
                }
            }

            return mime
        }

        /**
         * These mirror the image and video keys of mimeMap, so a result of getMimeType can be
         * classified with contains; a type added to mimeMap is not counted here until it is also
         * added to these lists.
         */
        val imageTypes = listOf("image/gif", "image/bmp", "image/jpeg", "image/png")
        val videoTypes = listOf("video/3gpp", "video/x-ms-asf", "video/x-msvideo", "video/vnd.mpegurl", "video/x-m4v", "video/quicktime", "video/mp4", "video/mpeg")
    }
}
