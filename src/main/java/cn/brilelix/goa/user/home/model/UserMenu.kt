/*
 * One user menu entry; only arrow has a default (false), so every other field must be passed.
 */
package cn.brilelix.goa.user.home.model

data class UserMenu(
        var code: String?,
        var arrow: Boolean = false,
        var name: String?,
        var value: String?,
        var hidden: Boolean?,
        var icon: String?,
        var point: Boolean?
)
