/*
 * Holds one next step as plain data with no behaviour. Its step settings are fixed when it is
 * built, while defaultTransact, selected and selectedPerson are mutable and can change after
 * construction.
 */
package cn.brilelix.goa.home.doc.model

import cn.brilelix.goa.pick.preson.model.HandlePersonsItem

data class DocNextStep(
        val elementId: Int = 0,
        val participation: String = "",
        val transactScope: String = "",
        val canPeriodicAgent: Boolean = false,
        val name: String = "",
        val hasTransact: Boolean = false,
        val isLimit: Boolean = false,
        var defaultTransact: String = "",
        val handlePersons: ArrayList<HandlePersonsItem>?,
        val isEndActivity: Boolean = false,
        val canAgent: Boolean = false,
        var selected: Boolean = false,

        var selectedPerson: List<HandlePersonsItem>?

)
