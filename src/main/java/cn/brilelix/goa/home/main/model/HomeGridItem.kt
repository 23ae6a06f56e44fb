/*
 * Mutable holder for one home-grid cell; all fields have defaults, so an empty constructor works.
 */
package cn.brilelix.goa.home.main.model

data class HomeGridItem(var code: String? = null, var name: String? = null,
                        var isShow: Boolean = false, var iconResId: Int = 0,
                        var number: Int = 0, var number_type: Int = 0)
