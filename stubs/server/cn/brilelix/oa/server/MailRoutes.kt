package cn.brilelix.oa.server

/**
 * File mail: inbox, outbox, detail, send, reply, forward, feedback, recall, delete, read status.
 */
object MailRoutes : Routes {

    override fun install(server: OaServer) {
    }
}
