package cn.brilelix.oa.server

import com.google.gson.JsonObject
import java.net.URLConnection
import java.net.URLDecoder
import java.util.Base64

/**
 * The workbench: module grid, counts, banner, messages, pages and files.
 *
 * Grid (apps), announcements for the banner (announcements) and attachments (files: id, fileName,
 * path "files/<id>/<name>", and the content as text or base64) are this area's data. The message
 * feed and the counts are computed from the open items the other areas keep in their collections
 * (see [feed] and [counts]); messageStatus is 0 open and unread, 1 read but still to do, 2 done.
 */
object HomeRoutes : Routes {

    override fun install(server: OaServer) {
        server.route("/mobile/getApps") { req -> ok(req.store.list("apps")) }
        server.route("/mobile/getHomeBusinessesNum") { req ->
            val counts = counts(req)
            val modules = req["modules"].orEmpty().split(",").filter { it.isNotEmpty() }
            // The app parses the text of the data as a JSON object.
            ok(OaServer.gson.toJson(modules.associateWith { counts[it] ?: 0 }))
        }
        server.route("/mobile/getPublishedNew") { req ->
            ok(req.store.list("announcements").filter { it.get("publishStatus")?.asInt == 1 }
                .maxByOrNull { it.str("publishDate").orEmpty() })
        }
        server.route("/mobile/getHomeBusinesses") { req ->
            val statuses = (req["messageStatus"] ?: "0,1,2").split(",")
            val modules = req["module"]?.takeIf { it.isNotEmpty() }?.split(",")
            val title = req["title"].orEmpty()
            val items = feed(req).filter {
                it["messageStatus"].toString() in statuses && (modules == null || it["module"] in modules) &&
                    it["title"].toString().contains(title)
            }.sortedByDescending { it["createDate"].toString() }
            ok(page(items, req))
        }
        server.route("/mobile/loadAmInfo", public = true) { req -> announcement(req, req["infoId"]) }
        server.route("/static/h5/index.html", public = true) { req ->
            html("健康上报", "<p>单位：${esc(req["unitName"])}（${esc(req["organName"])}）</p><p>姓名：${esc(req["userName"])}</p>" +
                "<form method='post'><p>今日体温：<input name='temperature'/></p><p><button>提交</button></p></form>")
        }
        server.route("/mobile/file/getDocText") { req ->
            val file = file(req, req["uri"]) ?: return@route fail("文件不存在")
            ok(text(file).lines().joinToString("") { "<p>${esc(it)}</p>" })
        }
        server.route("/files/*", public = true) { req ->
            val file = file(req, req.path) ?: return@route Raw("文件不存在".toByteArray(), "text/plain;charset=UTF-8", 404)
            Raw(bytes(file), URLConnection.guessContentTypeFromName(file.str("fileName")) ?: "application/octet-stream")
        }
        server.route("/onlinePreview", public = true) { req ->
            // The url is the file host, "/" and what the app previews: a file path or a page.
            val target = req["url"].orEmpty().substringAfter("://").substringAfter("/", "")
            val file = if ("://" in target) null else file(req, target)
            // Opening a briefing marks it read.
            file?.let { req.store.find("presentations", "filePath", it.str("path"))?.addProperty("readStatus", 1) }
            when {
                target.startsWith("mobile/loadAmInfo") -> announcement(req, target.substringAfter("infoId="))
                file != null -> html(file.str("fileName")!!, "<pre>${esc(text(file))}</pre>")
                else -> html("预览", "<p>无法预览该文件</p>")
            }
        }
    }

    private fun html(title: String, body: String) =
        Raw("<html><head><meta charset='utf-8'><title>${esc(title)}</title></head><body><h3>${esc(title)}</h3>$body</body></html>"
            .toByteArray(), "text/html;charset=UTF-8")

    /** The page of the announcement [infoId] that the banner opens. */
    private fun announcement(req: Req, infoId: String?): Raw {
        val info = req.store.find("announcements", "infoId", infoId) ?: return html("公告", "<p>公告不存在</p>")
        return html(info.str("title")!!, "<p>${info.str("publishDate")} ${info.str("createPersonName")}</p>${info.str("content")}")
    }

    private fun esc(s: String?) = s.orEmpty().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    /** The stored file at [path]: "files/<id>/<name>", with or without host and leading "/". */
    private fun file(req: Req, path: String?): JsonObject? {
        val p = URLDecoder.decode(path.orEmpty().replace("+", "%2B"), "UTF-8")
            .let { if ("://" in it) it.substringAfter("://").substringAfter("/") else it }.trimStart('/')
        return req.store.list("files").firstOrNull { it.str("path") == p }
    }

    private fun bytes(file: JsonObject): ByteArray =
        file.str("base64")?.let { Base64.getDecoder().decode(it) } ?: file.str("text").orEmpty().toByteArray()

    private fun text(file: JsonObject) = String(bytes(file), Charsets.UTF_8)

    /** The number of open items of each module the grid shows, for the user of the session. */
    private fun counts(req: Req): Map<String, Int> {
        val open = feed(req).filter { it["messageStatus"] != 2 }.groupingBy { it["module"] as String }.eachCount()
        return open + mapOf(
            "meetMgr" to req.store.list("meetingReceives").count {
                it.num("receiveType") == 0 && it.num("receiveUserId") == myId(req) && it.num("isReply") == 0
            },
            "workLog" to req.store.list("worklogs").count {
                it.num("unitId") == req.organ.num("unitId") && it.num("userId") != myId(req) && it.num("criticismStatus") == 0
            },
            "presentation" to req.store.list("presentations").count { it.num("readStatus") == 0 }
        )
    }

    private fun JsonObject.num(name: String): Int = get(name)?.takeIf { !it.isJsonNull }?.asInt ?: 0

    private fun myId(req: Req) = req.user.num("userId")

    /** A MessageItem of the feed. */
    private fun message(
        module: String, title: String?, from: String?, date: String?, status: Int, link: String, step: String? = null
    ): Map<String, Any?> = mapOf(
        "module" to module, "title" to title.orEmpty(), "sendOrganName" to from.orEmpty(),
        "createDate" to date.orEmpty(), "createDateStr" to date.orEmpty().take(16), "messageStatus" to status,
        "newMobileLink" to link, "link" to link, "curStep" to step.orEmpty(), "warnState" to "", "receiveId" to 0,
        "sendUserName" to "", "messageBusinessType" to module, "recUserId" to 0, "recOrganId" to 0, "messageType" to 0
    )

    /**
     * The messages of the session's user, computed from the items of the modules: document tasks
     * (docs, tasks) and the incoming documents of the organ still to sign; approval tasks
     * (approvalForms, approvalTasks); notice receipts (notices, noticeReceipts); mail receipts
     * (mails, mailReceipts). Open tasks and unread items are 0, read notices still to answer 1,
     * closed tasks and read items 2.
     */
    private fun feed(req: Req): List<Map<String, Any?>> {
        val me = myId(req)
        val organ = req.organ.num("organId")
        val docs = req.store.list("docs").associateBy { it.num("docId") }
        val docTasks = req.store.list("tasks").filter {
            it.num("assigneeId") == me || it.num("assigneeId") == 0 && it.getAsJsonArray("candidateIds")?.any { c -> c.asInt == me } == true
        }.filter { docs.containsKey(it.num("recordId")) }
        val documents = docTasks.filter { it.str("status") == "open" } +
            docTasks.filter { it.str("status") == "done" }.groupBy { it.num("recordId") }.values.map { it.last() }
                .filter { done -> docTasks.none { it.num("recordId") == done.num("recordId") && it.str("status") == "open" } }
        val forms = req.store.list("approvalForms").associateBy { it.num("processFormId") }
        val receipts = req.store.list("noticeReceipts").filter {
            it.str("kind") == "person" && it.num("userId") == me || it.str("kind") == "unit" && it.num("organId") == organ
        }
        return documents.map { task ->
            val doc = docs.getValue(task.num("recordId"))
            val open = task.str("status") == "open"
            val link = if (doc.str("kind") == "send") "/mobile/getSendFormDataV2?sendDocId=${doc.num("docId")}&taskId=${task.num("taskId")}"
            else "/mobile/getReceiveFormDataV2?receiveDocumentId=${doc.num("docId")}&taskId=${task.num("taskId")}"
            message("document", doc.str("docTitle"), doc.str("sendUnitName"), if (open) task.str("arriveDate") else task.str("endDate"),
                if (open) 0 else 2, link, task.str("activityName")) + ("dueDate" to doc.str("duedate"))
        } + docs.values.filter { it.str("kind") == "receive" && it.str("signStatus") == "Unsigned" && it.num("organId") == organ }.map {
            message("document", it.str("docTitle"), it.str("sendUnitName"), it.str("sendDate"), 0,
                "/mobile/getReceiveFormDataV2?receiveDocumentId=${it.num("docId")}", "待签收")
        } + req.store.list("approvalTasks").filter { task ->
            task.num("assigneeId") == me && forms[task.num("processFormId")]?.let { task.str("status") == "open" || it.num("creatorId") != me } == true
        }.map { task ->
            val form = forms.getValue(task.num("processFormId"))
            val open = task.str("status") == "open"
            message("cyriDor", form.str("title"), form.str("createPersonName"), if (open) task.str("arriveDate") else task.str("endDate"),
                if (open) 0 else 2, "/mobile/customForm/process/getMobileProcessFrom?processFormId=${form.num("processFormId")}&taskId=${task.num("taskId")}")
        } + receipts.mapNotNull { receipt ->
            val notice = req.store.find("notices", "infoId", receipt.num("infoId")) ?: return@mapNotNull null
            val status = when {
                receipt.num("isRead") == 0 -> 0
                notice.num("hasReplyLimit") == 1 && receipt.num("isReply") == 0 -> 1
                else -> 2
            }
            val code = if (receipt.str("kind") == "unit") "Notice_unit" else "Notice_personal"
            message("notice", notice.str("title"), notice.str("createOrganName") ?: notice.str("createPersonName"), notice.str("createDate"), status,
                "/mobile/notice/noticeInfo?code=$code&infoId=${notice.num("infoId")}&receivedId=${receipt.num("receivedId")}") +
                mapOf("isInvalid" to notice.str("isInvalid")?.toIntOrNull(), "invalidReason" to notice.str("invalidReason"))
        } + req.store.list("mailReceipts").filter { it.num("userId") == me && it.get("deleted")?.asBoolean != true }.mapNotNull { receipt ->
            val mail = req.store.find("mails", "sendId", receipt.num("sendId"))?.takeIf { it.get("revoked")?.asBoolean != true }
                ?: return@mapNotNull null
            message("fileDP", mail.str("fileTitle"), mail.str("createUnitName"), mail.str("sendDate"), if (receipt.num("isRead") == 0) 0 else 2,
                "/mobile/getInEmailDetail?recFileId=${receipt.num("recFileId")}")
        }
    }
}
