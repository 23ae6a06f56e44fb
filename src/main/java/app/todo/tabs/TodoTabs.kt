package app.todo.tabs

/**
 * Each pair maps a tab label to the key for that tab.
 */
object TodoTabs {
    val todoTabs = listOf(
        "待办事项" to "undo",//待办事项
        "已办事项" to "done",//已办事项
        "我发起的" to "my" //我发起的 

    )

    val superviseTabs = listOf(
            "督办" to "db",/*督办*/
            "交办" to "jb",/*交办*/
            "分办" to "fb"/*分办*/
        )

    val reportTabs = listOf(

        "个人汇报" to "report",
        "汇报批阅" to "mark"

    )

    /**
     * The "全部" key is the other keys joined by commas, so adding a filter means adding its key
     * here too.
     */
    val documentFilters = listOf(
        "全部" to "document,notice,cyriDor,fileDP",//全部
        "公文" to "document",//公文
        "通知" to "notice",//通知
        "审批" to "cyriDor",//审批
        "邮件" to "fileDP"//邮件
    )

    val approvalFilters = listOf(
        "全部" to "document,cyriDor",//全部
        "公文" to "document",//公文
        "审批" to "cyriDor"//审批
    )
}
