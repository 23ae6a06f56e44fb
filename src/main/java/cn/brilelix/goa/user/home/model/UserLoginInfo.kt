/*
 * Holds the logged-in user's profile. Every field is nullable and defaults to null, so the class
 * can be built with no arguments. The JSON key "permission" fills userPermission; every other
 * field uses its property name.
 */
package cn.brilelix.goa.user.home.model

import com.google.gson.annotations.SerializedName

open class UserLoginInfo(var downLoadIp: String? = null,
                         var personName: String? = null,
                         var uid: String? = null,
                         var organName: String? = null,
                         var unitName: String? = null,
                         var organId: String? = null,
                         var unitId: String? = null,
                         var personId: String? = null,
                         var userId: String? = null,
                         var password: String? = null, // 用户密码
                         @SerializedName(value = "permission") var userPermission: UserPermisson? = null,
                         var platformCode: String? = null,
                         var dn: String? = null)
