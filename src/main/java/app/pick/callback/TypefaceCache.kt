/*
 * Loads typefaces from app assets once per path and keeps them in a process-wide map, so repeat
 * calls return the same Typeface. The check, load and store steps all run under the map's lock, so
 * concurrent callers load a given path only once. A failed load is logged and returns null without
 * being cached, so it is retried on the next call.
 */
package app.pick.callback

import android.content.Context
import android.graphics.Typeface
import android.util.Log
import java.util.Hashtable

class TypefaceCache {
    companion object {
        private var logTag: String? = "Typefaces"
        private val typefaceMap = Hashtable<String, Typeface>()

        fun loadTypeface(c: Context, assetPath: String): Typeface? {
            var result: Typeface?
            synchronized(typefaceMap) {
                if (!typefaceMap.containsKey(assetPath)) {
                    try {
                        val typeface =
                            Typeface.createFromAsset(c.assets, assetPath)
                        typefaceMap[assetPath] = typeface
                    } catch (ex: java.lang.Exception) {
                        Log.e(
                            logTag, "Could not get typeface '"
                                    + assetPath + "' because " + ex.message
                        )
                        return null
                    }
                }
                result = typefaceMap[assetPath]
            }

            return result;
        }
    }
}
