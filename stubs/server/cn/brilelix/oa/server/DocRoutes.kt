package cn.brilelix.oa.server

/**
 * Documents: menus, lists, detail, sign-in, register, process steps, return, log.
 */
object DocRoutes : Routes {

    override fun install(server: OaServer) {
    }
}
