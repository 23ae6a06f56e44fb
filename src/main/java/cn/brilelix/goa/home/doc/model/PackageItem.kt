/*
 * Groups a package's process list with its id, name and module, plus a mutable showAll flag.
 */
package cn.brilelix.goa.home.doc.model

data class PackageItem(
        val processList: List<ProcessListItem>?,
        val packageId: Int = 0,
        val packageName: String = "",
        val moduleId: Int = 0,
        var showAll: Boolean = false
)
