package cn.brilelix.goa.home.doc.model

/**
 * 收文办理人
 */
data class ReceiverItem(
        val personName: String? = null,
        val organName: String? = null,
        val isExternalPerson: String? = null,
        val unitName: String? = null,
        val mobile: String? = null,
        val unitId: Int?,
        val organId: Int?,
        val dn: String? = null,
        val type: String? = null,
        val userId: Int?,
        val platformCode: String? = null
)
