package cn.brilelix.oa.server

/**
 * Contacts: directories, groups, shares, frequent contacts, contact card.
 */
object ContactRoutes : Routes {

    override fun install(server: OaServer) {
    }
}
