/*
 * Holds two nullable lists of key and value string pairs, and FormGroup and FormItem have the same
 * two fields.
 */
package approval.model

class ApprovalForm {
    var groups: List<FormItem>? = null
    var items: List<FormGroup>? = null

    class FormGroup {
        var key: String? = null
        var value: String? = null
    }

    class FormItem {
        var key: String? = null
        var value: String? = null
    }

}
