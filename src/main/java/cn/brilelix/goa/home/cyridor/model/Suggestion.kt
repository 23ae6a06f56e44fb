/*
 * Groups two optional DataItem values with an optional type string.
 */
package cn.brilelix.goa.home.cyridor.model

class Suggestion(var yj: DataItem? = null,
                 var ty: DataItem? = null,
                 var type: String? = null)
