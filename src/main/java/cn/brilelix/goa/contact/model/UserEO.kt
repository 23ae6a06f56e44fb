/*
 * Holds one user account record as an immutable data class with no behavior of its own beyond the
 * generated equals, hashCode, toString and copy.
 */
package cn.brilelix.goa.contact.model

/**
 * Every property has a default of an empty string, zero or false, so an instance can be built with
 * no arguments. An unset field therefore reads the same as one explicitly given that value.
 */
data class UserEO(
    val createUserId:String="",
    val updateDate:String="",
    val loginType:Int=0,
    val lastLoginDate:String="",
    val lastLoginIp:String="",
    val uid:String="",
    val password:String="",
    val legalIps:String="",
    val personDn:String="",
    val createDate:String="",
    val mobileSystem:String="",
    val mobileCode:String="",
    val onlyLegalIps:String="",
    val updateUserId:Int=0,
    val forbidIps:String="",
    val isSupportMobile:Boolean=false,
    val loginTimes:Int=0,
    val signatureImgUri:String="",
    val createOrganId:String="",
    val userId:Int=0,
    val personName:String="",
    val isUseSignatureImg:Boolean=false,
    val recordStatus:String="",
    val tokenNum:String="",
    val desPassword:String="",
    val isCreateMSF:Boolean=false,
    val status:String=""
)
