package cn.brilelix.oa.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date

/**
 * File mail: inbox, outbox, detail, send, reply, forward, feedback, recall, delete, read status;
 * and the uploads of every area.
 *
 * mails.json holds the mails (mails: sendId, fileTitle, detailInfo, senderId, sender names,
 * sendDate, recRange, recPersonNames, attachs, revoked, senderDeleted) and one receipt per
 * receiver (mailReceipts: recFileId, sendId, userId, isRead, readDate, isReply, replyContent,
 * deleted). A recalled mail leaves both boxes and its receipts are dropped. Uploads become entries
 * of files (id, fileName, path files/<id>/<name>, base64), which /files/<id>/<name> serves.
 */
object MailRoutes : Routes {

    override fun install(server: OaServer) {
        server.route("/mobile/uploadFile") { req ->
            ok(req.files.filter { it.name == "files" }.map { upload(req, it) })
        }
        server.route("/mobile/getMailInboxList") { req ->
            val title = req["fileTitle"].orEmpty()
            val rows = receipts(req).filter { it.str("userId") == me(req) && it.get("deleted")?.asBoolean != true }
                .mapNotNull { r -> mail(req, r.str("sendId"))?.takeIf { it.str("fileTitle")!!.contains(title) }?.let { item(req, it, r) } }
            ok(page(rows.sortedByDescending { it["sendDate"].toString() }, req))
        }
        server.route("/mobile/getMailOutboxList") { req ->
            val title = req["fileTitle"].orEmpty()
            val rows = req.store.list("mails").filter {
                it.str("senderId") == me(req) && it.get("senderDeleted")?.asBoolean != true && it.str("fileTitle")!!.contains(title)
            }.map { item(req, it, null) }
            ok(page(rows.sortedByDescending { it["sendDate"].toString() }, req))
        }
        server.route("/mobile/getInEmailDetail") { req ->
            val receipt = receipts(req).firstOrNull { it.str("recFileId") == req["recFileId"] && it.str("userId") == me(req) }
            val mail = receipt?.let { mail(req, it.str("sendId")) } ?: return@route fail("邮件不存在")
            if (receipt.get("isRead").asInt != 1) {
                receipt.addProperty("isRead", 1)
                receipt.addProperty("readDate", now())
            }
            ok(item(req, mail, receipt))
        }
        server.route("/mobile/getOutEmailDetail") { req ->
            val mail = mail(req, req["sendId"])?.takeIf { it.str("senderId") == me(req) } ?: return@route fail("邮件不存在")
            ok(item(req, mail, null))
        }
        server.route("/mobile/sendEmail") { req -> send(req) }
        server.route("/mobile/feedbackMail") { req ->
            val receipt = receipts(req).firstOrNull { it.str("recFileId") == req["recFileId"] && it.str("userId") == me(req) }
                ?: return@route fail("邮件不存在")
            receipt.addProperty("isReply", 1)
            receipt.addProperty("replyContent", req["feedbackContent"])
            ok(desc = "反馈成功")
        }
        server.route("/mobile/deleteInEmail") { req ->
            val ids = req["recFileIds"].orEmpty().split(",")
            receipts(req).filter { it.str("recFileId") in ids && it.str("userId") == me(req) }
                .forEach { it.addProperty("deleted", true) }
            ok(desc = "已删除")
        }
        server.route("/mobile/deleteOutEmail") { req ->
            val ids = req["sendIds"].orEmpty().split(",")
            req.store.list("mails").filter { it.str("sendId") in ids && it.str("senderId") == me(req) }
                .forEach { it.addProperty("senderDeleted", true) }
            ok(desc = "已删除")
        }
        server.route("/mobile/revokeSendFile") { req ->
            val mail = mail(req, req["sendId"])?.takeIf { it.str("senderId") == me(req) } ?: return@route fail("邮件不存在")
            mail.addProperty("revoked", true)
            mail.addProperty("senderDeleted", true)
            req.store.list("mailReceipts").removeIf { it.str("sendId") == mail.str("sendId") }
            ok(desc = "已撤回")
        }
        server.route("/mobile/getReadConditionList") { req ->
            val (read, unread) = readers(req).partition { it["isRead"] == 1 }
            ok(listOf(mapOf("data" to unread.take(5), "total" to unread.size), mapOf("data" to read.take(5), "total" to read.size)))
        }
        server.route("/mobile/getMoreReadConditionList") { req ->
            ok(page(readers(req).filter { it["isRead"] == req.int("isRead") }, req))
        }
    }

    private fun me(req: Req) = req.user.str("userId")

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    private fun receipts(req: Req) = req.store.list("mailReceipts")

    /** A mail that has not been recalled. */
    private fun mail(req: Req, sendId: String?) =
        req.store.find("mails", "sendId", sendId)?.takeIf { it.get("revoked")?.asBoolean != true }

    private fun upload(req: Req, file: Upload): Map<String, Any?> {
        val id = req.store.newId()
        val entry = JsonObject().apply {
            addProperty("id", id)
            addProperty("fileName", file.fileName)
            addProperty("path", "files/$id/${file.fileName}")
            addProperty("base64", Base64.getEncoder().encodeToString(file.bytes))
            addProperty("fileSize", file.bytes.size)
            addProperty("sizeText", "${(file.bytes.size + 1023) / 1024}KB")
            addProperty("createDate", now())
        }
        req.store.list("files").add(entry)
        return NoticeRoutes.attach(entry) + mapOf("createUserId" to me(req)!!.toInt())
    }

    /** An EmailItem: the mail, with the receiver's receipt for the inbox. */
    private fun item(req: Req, mail: JsonObject, receipt: JsonObject?): Map<String, Any?> {
        // In the reader's inbox the list is who a reply goes to: the sender and the other receivers.
        val ids = receipts(req).filter { it.str("sendId") == mail.str("sendId") }.map { it.str("userId") }
        val receivers = (if (receipt == null) ids else listOf(mail.str("senderId")) + ids - me(req)).mapNotNull { id ->
            req.store.find("users", "userId", id)?.let { person(req, it) }
        }
        return mapOf(
            "sendId" to mail.get("sendId").asLong, "recFileId" to receipt?.get("recFileId")?.asLong,
            "fileTitle" to mail.str("fileTitle"), "detailInfo" to mail.str("detailInfo"),
            "createPersonName" to mail.str("createPersonName"), "createUnitName" to mail.str("createUnitName"),
            "createDate" to mail.str("sendDate"), "sendDate" to mail.str("sendDate"),
            "recPersonNames" to mail.str("recPersonNames"), "attachs" to (mail.get("attachs") ?: JsonArray()),
            "attachSize" to (mail.getAsJsonArray("attachs")?.size() ?: 0), "isExternalPlatform" to 0,
            "isRead" to (receipt?.get("isRead")?.asInt ?: 1), "isReply" to receipt?.get("isReply")?.asInt,
            "type" to if (receipt == null) "send" else "receive", "receivers" to receivers
        )
    }

    private fun person(req: Req, user: JsonObject): Map<String, Any?> {
        val organ = AuthRoutes.organsOf(req, user).first()
        return mapOf(
            "id" to "PersonEO" + user.str("personId"), "userId" to user.get("userId").asInt,
            "personName" to user.str("personName"), "organId" to organ.get("organId").asInt,
            "unitName" to organ.str("unitName"), "dn" to user.str("dn"), "platformCode" to user.str("platformCode"),
            "type" to "Person"
        )
    }

    /** The receivers of mail sendId with what they did: ReadConditionItems. */
    private fun readers(req: Req): List<Map<String, Any?>> =
        receipts(req).filter { it.str("sendId") == req["sendId"] }.mapNotNull { r ->
            val user = req.store.find("users", "userId", r.str("userId")) ?: return@mapNotNull null
            val organ = AuthRoutes.organsOf(req, user).first()
            mapOf(
                "recPersonName" to user.str("personName"), "recUnitName" to organ.str("unitName"),
                "organizationName" to organ.str("organName"), "personId" to user.get("personId").asInt,
                "isRead" to r.get("isRead").asInt, "readDate" to r.str("readDate"),
                "replyContent" to r.str("replyContent"), "recIsExternalPerson" to false
            )
        }

    /** A new mail and a receipt for each receiver: the persons picked, everyone, or the own unit. */
    private fun send(req: Req): Any {
        val title = req["fileTitle"]
        if (title.isNullOrBlank()) return fail("请填写标题")
        val users = req.store.list("users").filter { it.str("userId") != me(req) }
        val receivers = when (req["recRange"]) {
            "1" -> users
            "2" -> users.filter { u -> AuthRoutes.organsOf(req, u).any { it.str("unitId") == req.organ.str("unitId") } }
            else -> JsonParser.parseString(req["receiversStr"] ?: "[]").asJsonArray.mapNotNull { p ->
                val o = p.asJsonObject
                req.store.find("users", "userId", o.str("userId")?.takeIf { it != "0" })
                    ?: req.store.find("users", "personId", o.str("id")?.removePrefix("PersonEO"))
            }.distinctBy { it.str("userId") }
        }
        if (receivers.isEmpty()) return fail("请选择收件人")
        val sendId = req.store.newId()
        req.store.list("mails").add(JsonObject().apply {
            addProperty("sendId", sendId)
            addProperty("fileTitle", title)
            addProperty("detailInfo", req["detailInfo"])
            addProperty("senderId", me(req)!!.toInt())
            addProperty("createPersonName", req.user.str("personName"))
            addProperty("createUnitName", req.organ.str("unitName"))
            addProperty("sendDate", now())
            addProperty("recRange", req.int("recRange"))
            addProperty("isForward", req.int("isForward"))
            addProperty("recPersonNames", req["recPersonNames"]?.takeIf { it.isNotEmpty() }
                ?: receivers.joinToString(",") { it.str("personName")!! })
            add("attachs", JsonParser.parseString(req["attachmentsStr"] ?: "[]").asJsonArray)
        })
        receivers.forEach { user ->
            receipts(req).add(JsonObject().apply {
                addProperty("recFileId", req.store.newId())
                addProperty("sendId", sendId)
                addProperty("userId", user.get("userId").asInt)
                addProperty("isRead", 0)
                addProperty("isReply", 0)
            })
        }
        return ok(desc = "发送成功")
    }
}
