/*
 * Declares the abstract DAO for LanguageVariant rows, whose members come only from
 * BaseDao<LanguageVariant>.
 */
package com.mineza.core.db.dao

import com.mineza.lib.db.entities.LanguageVariant

abstract class LanguageVariantDao: BaseDao<LanguageVariant> {

}
