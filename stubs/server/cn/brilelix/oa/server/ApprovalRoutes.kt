package cn.brilelix.oa.server

/**
 * Approvals: lists, form types, forms, process steps, return, log.
 */
object ApprovalRoutes : Routes {

    override fun install(server: OaServer) {
    }
}
