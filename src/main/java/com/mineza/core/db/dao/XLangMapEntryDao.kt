package com.mineza.core.db.dao

import com.mineza.lib.db.entities.XLangMapEntry

/**
 * Language-map entries of learning records.
 */
abstract class XLangMapEntryDao : BaseDao<XLangMapEntry> {

}
