/*
 * Holds an app's version name, package name and system flag, each nullable.
 */
package app.common2

data class AppInfo(
    val versionName: String? = "unknown",
    val packageName: String? = "unknown",
    val isSystem: Boolean? = false
)
