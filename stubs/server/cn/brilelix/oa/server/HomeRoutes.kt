package cn.brilelix.oa.server

/**
 * The workbench: module grid, counts, banner, messages, pages and files.
 */
object HomeRoutes : Routes {

    override fun install(server: OaServer) {
    }
}
