/*
 * Holds one person's columns as mutable properties with defaults, so the person DAOs can create a
 * blank instance and fill only the columns they have. A serialized person with a missing key
 * decodes to the default shown here. PersonDetail extends this class and adds the password fields
 * its edit screen uses.
 */
package com.mineza.model.db.entity

import kotlinx.serialization.Serializable

/** A row of the Person table: the columns the person DAOs write and those the parent joins read. */
@Serializable
open class PersonEntity {
    var personUid: Long = 0
    var username: String? = null
    var firstNames: String? = null
    var lastName: String? = null
    var emailAddr: String? = null
    var phoneNum: String? = null
    var gender: Int = 0
    /**
     * active and personActive are two separate columns, and both default to false.
     */
    var active: Boolean = false
    var admin: Boolean = false
    var personNotes: String? = null
    var fatherName: String? = null
    var fatherNumber: String? = null
    var motherName: String? = null
    var motherNum: String? = null
    var dateOfBirth: Long = 0
    var personAddress: String? = null
    var personOrgId: String? = null
    var personGroupUid: Long = 0
    var personMasterChangeSeqNum: Long = 0
    var personLocalChangeSeqNum: Long = 0
    var personLastChangedBy: Int = 0
    var personLct: Long = 0
    var personCountry: String? = null
    var personType: Int = 0
    var administrativeSex: Int = 0
    var personBirthDate: Long = 0
    var personActive: Boolean = false
    var isPregnant: Boolean = false
    var personAutoMergeId: String? = null
    var personBirthdateOverrideFlags: Int = 0
    var useBornPrefixInFamilyName: Boolean = false
}
