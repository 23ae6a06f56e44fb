package cn.brilelix.oa.server

/**
 * The account and user centre: password, departments, profile fields.
 */
object AccountRoutes : Routes {

    override fun install(server: OaServer) {
    }
}
