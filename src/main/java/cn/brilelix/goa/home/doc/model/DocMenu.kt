/*
 * Holds a titled menu whose entries are a mutable, nullable list of DocSubMenu.
 */
package cn.brilelix.goa.home.doc.model

data class DocMenu(var data: ArrayList<DocSubMenu>?,
                   val title: String = "")
