/*
 * Mutable holder for a notice being composed: type, title, location, times, recipients,
 * attachments and remark. Its persons, organs and selectIndex match the extras that
 * NoticeSelectHomeActivity reads and returns.
 */
package cn.brilelix.goa.home.notice.model

import cn.brilelix.goa.home.email.model.AttachsItem
import cn.brilelix.goa.pick.preson.model.SelectItem

class SendForm(
        var type: Int? = 0,
        var title: String? = null,
        var location: String? = null,
        var endTime: String? = null,
        var startTime: String? = null,
        var persons: ArrayList<SelectItem>? = null,
        var organs: ArrayList<SelectItem>? = null,
        var selectIndex: Int = 0,
        var files: ArrayList<AttachsItem>? = null,
        var limitTime: String? = null,
        var remark: String? = null

) {
    companion object {
        /**
         * Four fixed labels shared by every instance; since it is a var, reassigning it changes
         * them for all callers.
         */
        var names: List<String> = listOf("自定义", "平台所有单位", "全平台所有用户", "本单位所有用户")
    }

}
