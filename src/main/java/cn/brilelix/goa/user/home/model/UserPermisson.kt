/*
 * Permission data inside UserLoginInfo; sendNotice defaults to null.
 */
package cn.brilelix.goa.user.home.model

open class UserPermisson(var sendNotice: Int? = null)
