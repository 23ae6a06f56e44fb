/*
 * Splits a URL's query into a key-value map, returning an empty map on empty input or on any
 * exception.
 */
package app.common2

class UrlParams {
    companion object {

        fun parseUrlParams(param: String): Map<String, String> {
            val params = mutableMapOf<String, String>()
            try {
                if (param.isEmpty())
                    return params

                val url = param.trim()
                // Without "?", indexOf gives -1, so the whole string is parsed. Pairs lacking
                // exactly one "=" are dropped, a repeated key keeps its last value, and nothing is
                // URL-decoded.
                val queryString = url.substring(url.indexOf("?") + 1, url.length)
                val kvs = queryString.split("&")
                for (s in kvs) {
                    val kv = s.split("=")
                    if (kv.size == 2) {
                        params.put(kv[0], kv[1])
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return params
        }

    }
}
