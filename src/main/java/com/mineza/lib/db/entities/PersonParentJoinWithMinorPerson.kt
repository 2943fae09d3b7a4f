package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A parent join with its minor (null when the join names no person). */
@Serializable
open class PersonParentJoinWithMinorPerson : PersonParentJoin() {
    /**
     * Encoding through the PersonParentJoin serializer drops this person.
     */
    var minorPerson: Person? = null
}
