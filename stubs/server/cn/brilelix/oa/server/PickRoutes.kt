package cn.brilelix.oa.server

/**
 * The person and organ pickers: organ tree, unit list, person search.
 */
object PickRoutes : Routes {

    override fun install(server: OaServer) {
    }
}
