package cn.brilelix.oa.server

/**
 * Notices: menus, lists, detail, reply, attend, forward, send, condition, void.
 */
object NoticeRoutes : Routes {

    override fun install(server: OaServer) {
    }
}
