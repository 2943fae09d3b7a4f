/*
 * Holds a ContentCategory row in mutable serializable fields; each property name, including the
 * plain name, is its serial key.
 */
package com.mineza.lib.db.entities

import kotlinx.serialization.Serializable

/** A row of the ContentCategory table. */
@Serializable
open class ContentCategory {
    var contentCategoryUid: Long = 0
    var ctnCatContentCategorySchemaUid: Long = 0
    var name: String? = null
    var contentCategoryLocalChangeSeqNum: Long = 0
    var contentCategoryMasterChangeSeqNum: Long = 0
    var contentCategoryLastChangedBy: Int = 0
    var contentCategoryLct: Long = 0
}
