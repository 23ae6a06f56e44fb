/*
 * Integer codes for contact categories; only PUBLIC is a compile-time constant, the others are
 * reassignable.
 */
package cn.brilelix.goa.contact.model

class ContactType{
    companion object {
        const val PUBLIC = 0            //公共
        var PEOPLE = 1                  //人员
        var UNIT = 2                    //单位
        var OTHER_SHARE = 3             //他人分享
        var MY_SHARE = 4                //我的分享
    }
}
