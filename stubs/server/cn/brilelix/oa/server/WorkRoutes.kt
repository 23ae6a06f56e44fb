package cn.brilelix.oa.server

/**
 * Work logs, supervision, periodicals and briefings.
 */
object WorkRoutes : Routes {

    override fun install(server: OaServer) {
    }
}
