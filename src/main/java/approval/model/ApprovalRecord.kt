/*
 * Mutable approval row data keyed by id. DiffUtil matches records by id and processStarter, and
 * getSortOrderObject returns sortOrder as a nullable Int.
 */
package approval.model

class ApprovalRecord {
    var id: Int = 0;
    var title: String? = null;
    var createPersonName: String? = null;
    var name: String? = null;
    var createDate: String? = null;
    var arriveDate: String? = null;
    var processStarter: String? = null;
    var formId: Int? = null;
    var sortOrder  = 0;
    var payload: Any? = null
    var extra: Any? = null
    var status: Int = 0;

    fun getSortOrderObject(): Int? {
        return sortOrder
    }
}
