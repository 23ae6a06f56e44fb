/*
 * Mutable approval summary fields in which every value except id may be null.
 */
package approval.model

class ApprovalSummary {
    var id: Int = 0;
    var title: String? = null;
    var createPersonName: String? = null;
    var createDate: String? = null;
    var arriveDate: String? = null;
    var name: String? = null;
    var processStarter: String? = null;
    var formId: Int? = null;
}
