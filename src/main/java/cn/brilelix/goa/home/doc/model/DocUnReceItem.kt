/*
 * Holds an item's record and task ids, sender unit, type name, title, name and dates.
 */
package cn.brilelix.goa.home.doc.model

/**
 * Both ids default to 0 rather than null, and the dates stay unparsed strings.
 */
data class DocUnReceItem(val recordId: Int? = 0,
                         val sendUnitName:String? =null,
                         val docTypeName:String? =null,
                         val sendDate:String? =null,
                         val duedate:String? =null,
                         val arriveDate:String? =null,
                         val name:String? =null,
                         val title:String? =null,
                         val taskId: Int? = 0,
                         )
