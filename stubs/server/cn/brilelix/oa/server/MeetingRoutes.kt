package cn.brilelix.oa.server

/**
 * Meetings: menus, lists, detail, sign-in, answers, approvals, condition, log.
 */
object MeetingRoutes : Routes {

    override fun install(server: OaServer) {
    }
}
