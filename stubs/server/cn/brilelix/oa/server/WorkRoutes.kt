package cn.brilelix.oa.server

import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * Work logs, supervision, periodicals and briefings.
 *
 * Work logs: categories (worklogCats), logs (worklogs: wlId, wlcId, userId, userName, unitId,
 * title, desc, createDate, criticismStatus) and leaders' opinions on them (worklogOpinions). One
 * log a day per user and category. "Mine" are the session user's logs; "to review" are the other
 * logs of the session's unit.
 * Supervision: items (supervisions, in the list's wire shape plus taskStep and unitId; the items
 * of the session's unit), their files (items: 督办件, groups: attachments) and checklist tasks
 * (supervisionTasks, by parentId).
 * Periodicals (periodicals) and briefings (presentations), searched by title.
 */
object WorkRoutes : Routes {

    private val time = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    override fun install(server: OaServer) {
        server.route("/mobile?action=get_worklog") { req ->
            ok(mapOf("list" to req.store.list("worklogCats")))
        }
        server.route("/mobile?action=get_worklog_person") { req ->
            logList(req) { it.get("userId").asInt == myId(req) }
        }
        server.route("/mobile?action=get_worklog_audit") { req ->
            logList(req) { it.get("unitId").asInt == req.organ.get("unitId").asInt && it.get("userId").asInt != myId(req) }
        }
        server.route("/mobile?action=get_worklog_show") { req ->
            val log = req.store.find("worklogs", "wlId", req["wlId"]) ?: return@route fail("日志不存在")
            val opinions = req.store.list("worklogOpinions").filter { it.str("workLogId") == log.str("wlId") }
            ok(mapOf("wleo" to mapOf(
                "id" to log.get("wlId").asInt,
                "title" to log.str("title"),
                "createDate" to log.str("createDate"),
                "recorder" to log.str("userName"),
                "achievement" to log.str("desc"),
                "leaderOpinion" to opinions
            )))
        }
        server.route("/mobile/") { req ->
            if (req["action"] != "save_approve") return@route fail("未知操作")
            val log = req.store.find("worklogs", "wlId", req["wlId"]) ?: return@route fail("日志不存在")
            if (req["desc"].isNullOrBlank()) return@route fail("内容不能为空")
            req.store.list("worklogOpinions").add(JsonObject().apply {
                addProperty("opinionId", req.store.newId())
                addProperty("workLogId", log.get("wlId").asInt)
                addProperty("leaderName", req.user.str("personName"))
                addProperty("leaderUnitName", req.organ.str("unitName"))
                addProperty("leaderDesc", req["desc"])
                addProperty("createDate", LocalDateTime.now().format(time))
            })
            log.addProperty("criticismStatus", 1)
            ok(null, "发送成功")
        }
        server.route("/mobile?action=get_title") { req ->
            val cat = req.store.find("worklogCats", "wlcId", req["wlcId"]) ?: return@route fail("没有这个日志分类")
            ok("${req.user.str("personName")}的${cat.str("title")}（${LocalDateTime.now().toLocalDate()}）")
        }
        server.route("/mobile?action=save_worklog") { req ->
            req.store.find("worklogCats", "wlcId", req["wlcId"]) ?: return@route fail("没有这个日志分类")
            if (req["desc"].isNullOrBlank()) return@route fail("请输入内容")
            val today = LocalDateTime.now().toLocalDate().toString()
            val logs = req.store.list("worklogs")
            if (logs.any { it.get("userId").asInt == myId(req) && it.str("wlcId") == req["wlcId"] && it.str("createDate")!!.startsWith(today) }) {
                return@route ok(false)
            }
            logs.add(JsonObject().apply {
                addProperty("wlId", req.store.newId())
                addProperty("wlcId", req.int("wlcId"))
                addProperty("userId", myId(req))
                addProperty("userName", req.user.str("personName"))
                addProperty("unitId", req.organ.get("unitId").asInt)
                addProperty("title", req["title"])
                addProperty("desc", req["desc"])
                addProperty("createDate", LocalDateTime.now().format(time))
                addProperty("criticismStatus", 0)
            })
            ok(true)
        }

        server.route("/mobile/shList/getMobilePageList") { req ->
            val unitId = req.organ.get("unitId").asInt
            val items = req.store.list("supervisions")
                .filter { it.str("taskStep") == req["taskStep"] && it.get("unitId").asInt == unitId }
                .map { item ->
                    item.copy().apply {
                        addProperty("formId", req.store.list("supervisionTasks").count { it.str("parentId") == item.str("id") })
                    }
                }
            ok(page(items, req))
        }
        server.route("/mobile/shList/getById") { req ->
            val item = req.store.find("supervisions", "id", req["id"]) ?: return@route fail("督办事项不存在")
            ok(mapOf("items" to item.get("files"), "groups" to item.get("attachments")))
        }
        server.route("/mobile/shList/getPageListByParent") { req ->
            val tasks = req.store.list("supervisionTasks").filter { it.str("parentId") == req["parentId"] }
            val size = req.int("pageSize", 10)
            ok(page(tasks, req) + mapOf("startNumber" to req.int("pageIndex") * size, "pageCount" to (tasks.size + size - 1) / size))
        }

        server.route("/mobile/periodical/getMagazineList") { req -> ok(page(byTitle(req, "periodicals"), req)) }
        server.route("/mobile/presentation/getPresentationList") { req -> ok(page(byTitle(req, "presentations"), req)) }
    }

    private fun myId(req: Req) = req.user.get("userId").asInt

    /** The logs of category wlcId (all categories without one) that [mine] picks, newest first. */
    private fun logList(req: Req, mine: (JsonObject) -> Boolean): Map<String, Any?> {
        val logs = req.store.list("worklogs")
            .filter { (req["wlcId"] == null || it.str("wlcId") == req["wlcId"]) && mine(it) }
            .sortedByDescending { it.str("createDate") }
        return ok(mapOf("data" to page(logs, req)["data"]))
    }

    private fun byTitle(req: Req, name: String): List<JsonObject> {
        val title = req["title"].orEmpty()
        return req.store.list(name).filter { it.str("title").orEmpty().contains(title) }
    }
}
