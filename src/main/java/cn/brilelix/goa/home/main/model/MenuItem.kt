/*
 * Mutable menu entry whose icon, id and title may each be null.
 */
package cn.brilelix.goa.home.main.model

class MenuItem(var iconResId: Int? = null, var itemId: String? = null,
               var itemTitle: String? = null)
