package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A person as the Person table holds one, read with a parent join. */
@Serializable
open class Person {
    var personUid: Long = 0
    var firstNames: String? = null
    var lastName: String? = null
    var emailAddr: String? = null
    var phoneNum: String? = null
    var gender: Int = 0
    var administrativeSex: Int = 0
    var personBirthDate: Long = 0
    var fatherName: String? = null
    var fatherNumber: String? = null
    var motherName: String? = null
    var motherNum: String? = null
    var personNotes: String? = null
    var personActive: Boolean = false
    var personGroupUid: Long = 0
    var personAddress: String? = null
    var personOrgId: String? = null
    var personCountry: String? = null
    var personType: Int = 0
    var username: String? = null
    var isPregnant: Boolean = false
    var personAutoMergeId: String? = null
    var personBirthdateOverrideFlags: Int = 0
    var useBornPrefixInFamilyName: Boolean = false
}
