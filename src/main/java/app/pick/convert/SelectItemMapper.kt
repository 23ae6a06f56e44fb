/*
 * Maps the picker's selection modes ("organ", "dept", "inDepUser", "crossDepUser") onto selection
 * rules, and builds SelectItem rows from tree nodes, contacts and contact groups. All functions
 * are stateless companion functions. The three builders call isSelectable or toContactType to set
 * canSelected and canToNext, so a mode string passes from the caller through those helpers into
 * each row. A null or unknown mode is treated as a person mode by normalizeType and toContactType,
 * but isSelectable returns false for it.
 */
package app.pick.convert

import cn.brilelix.goa.contact.model.ContactGroup
import cn.brilelix.goa.contact.model.ContactItem
import cn.brilelix.goa.contact.model.ContactType
import cn.brilelix.goa.pick.preson.model.NodeItem
import cn.brilelix.goa.pick.preson.model.SelectItem

class SelectItemMapper {

    companion object {

        /**
         * A node is selectable only when its type matches the mode: "organ" needs node type
         * "Organ", "dept" needs "OrganUnit", and both user modes need "Person". For example, mode
         * "dept" with a "Person" node gives false. A null or unknown mode gives false for every
         * node.
         */
        fun isSelectable(type: String?, node: NodeItem): Boolean {
            //是否能选择
            val selectable = when (type) {
                "organ" -> (node.type == "Organ")                       //选择组织
                "dept" -> (node.type == "OrganUnit")                    //选择部门
                "inDepUser", "crossDepUser" -> (node.type == "Person")  //选择人员
                else -> false
            }
            return selectable
        }

        /**
         * Returns 1 for the unit modes "organ" and "dept", and 0 for everything else, including
         * null and both user modes.
         */
        fun isUnitNode(type: String?): Int {
            //节点类型
            val isUnit = when (type) {
                "organ", "dept" -> 1  //组织或部门
                else -> 0             //人
            }
            return isUnit
        }

        /**
         * Collapses the two user modes to "person" and keeps "organ" and "dept" as they are. Null
         * or unknown input also yields "person", so the result is never null.
         */
        fun normalizeType(type: String?): String {
            //标准化通讯录类型
            val contactType = when (type) {
                "organ" -> "organ"
                "dept" -> "dept"
                "inDepUser", "crossDepUser" -> "person"
                else -> "person"
            }
            return contactType
        }

        /**
         * Null and unrecognised modes map to PEOPLE, the same as the two user modes. Only "organ"
         * and "dept" give UNIT.
         */
        fun toContactType(type: String?): Int {
            var contactType = when (type) {
                "inDepUser", "crossDepUser" -> ContactType.PEOPLE
                "organ", "dept" -> ContactType.UNIT
                else -> ContactType.PEOPLE
            }
            return contactType
        }

        /**
         * Copies a tree node into a SelectItem. canToNext comes from node.isParent, so only parent
         * nodes can be opened further.
         */
        fun toSelectItem(node: NodeItem, type: String?): SelectItem {
            //转换SelectItem
            val item = if (type == "organ") {
                // In "organ" mode the node is the organisation itself, so organName is taken from
                // the node's own name and userId is left unset.
                SelectItem(
                    name = node.name,
                    id = node.id,
                    canSelected = isSelectable(type, node),
                    canToNext = node.isParent,
                    unitId = node.unitId?.toString(),
                    unitName = node.unitName,
                    personName = node.personName,
                    organName = node.name,
                    organId = node.organId?.toString(),
                    type = type,
                    platformCode = node.platformCode,
                    dn = node.dn
                )
            } else {
                // Every other mode, null included, copies userId and takes organName from the
                // node's organName field.
                SelectItem(
                    name = node.name,
                    id = node.id,
                    canSelected = isSelectable(type, node),
                    canToNext = node.isParent,
                    userId = node.userId,
                    unitId = node.unitId?.toString(),
                    unitName = node.unitName,
                    personName = node.personName,
                    organName = node.organName,
                    organId = node.organId?.toString(),
                    type = type,
                    platformCode = node.platformCode,
                    dn = node.dn
                )
            }
            return item
        }

        /**
         * contactType 1 means the contact stands for a unit; any other value means a person. In
         * both branches canToNext is false, so contact rows are never drilled into.
         */
        fun contactToSelectItem(contact: ContactItem, type: String?, contactType: Int): SelectItem {
            //转换SelectItem
            val item = if (contactType == 1) {
                // Unit row: the id is "OrganEO" followed by unitId, or just "OrganEO" when unitId
                // is null. The shown name is the unit name.
                SelectItem(
                    name = contact.unitName,
                    id = "OrganEO${contact.unitId ?: ""}",
                    canSelected = (toContactType(type) == ContactType.PEOPLE || (toContactType(type) == ContactType.UNIT && contactType == 1)),
                    canToNext = false,
                    userId = contact.userId.toString(),
                    unitId = contact.unitId?.toString(),
                    unitName = contact.unitName,
                    personName = contact.name,
                    organId = contact.organId?.toString(),
                    type = type,
                    platformCode = contact.platformCode,
                    dn = contact.dn
                )
            } else {
                // Person row: the id is "PersonEO" followed by personId, or just the prefix when
                // personId is null. The row is selectable only in modes that map to PEOPLE, that
                // is, the user modes or a null or unknown mode.
                SelectItem(
                    name = contact.name,
                    id = "PersonEO${contact.personId ?: ""}",
                    canSelected = (toContactType(type) == ContactType.PEOPLE),
                    canToNext = false,
                    userId = (contact.userId ?: "").toString(),
                    unitId = contact.unitId?.toString(),
                    unitName = contact.unitName,
                    personName = contact.name,
                    organId = contact.organId?.toString(),
                    type = type,
                    platformCode = contact.platformCode,
                    dn = contact.dn
                )
            }
            return item
        }

        /**
         * Groups themselves are never selectable (canSelected is false). The computed flag only
         * decides whether the group can be opened via canToNext.
         */
        fun groupToSelectItem(group: ContactGroup, type: String?): SelectItem {
            //转换SelectItem
            var checkable = (toContactType(type) == ContactType.PEOPLE && group.groupContentType == 0)
            // In any mode that does not map to PEOPLE, only groups with groupContentType 1 can be
            // opened. For example, mode "organ" with content type 0 gives false.
            if (toContactType(type) != ContactType.PEOPLE) {
                checkable = (group.groupContentType == 1)
            }
            if (toContactType(type) == ContactType.UNIT) {
                checkable = (group.groupContentType == 1)
            }
            val item = SelectItem(
                name = group.name,
                id = group.id.toString(),
                canSelected = false,
                canToNext = checkable,
                userId = if (group.unitId != null) group.unitId.toString() else null,
                unitId = if (group.unitId != null) group.unitId.toString() else null,
                organId = if (group.unitId != null) group.unitId.toString() else null,
                type = type,
                platformCode = group.platformCode,
                dn = group.dn
            )
            return item
        }

    }

}
