/*
 * Fills in the primary key and last-change time of a LanguageVariant before handing it to the
 * delegate. Both methods mutate the entity in place, so the caller's object holds the final uid
 * afterwards. They then return that uid rather than the delegate's result.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.rootDatabase
import com.mineza.door.ext.DatabaseHelper
import com.mineza.door.db.Database
import com.mineza.lib.db.entities.LanguageVariant

class LanguageVariantDao_DoorWrapper(private val database: Database, private val delegate: LanguageVariantDao): LanguageVariantDao()  {


override suspend fun insertAsync(entity: LanguageVariant) : Long {
val pkManager = DatabaseHelper.primaryKeyManager(rootDatabase(database))
// Only a uid of 0 is replaced, with one from the primary key manager. A nonzero uid is kept as
// given.
if(entity.languageVariantUid == 0L) {
entity.languageVariantUid = pkManager.nextIdAsync(10)
}
// Overwritten on every insert, even if the caller already set it.
entity.languageVariantLct = System.currentTimeMillis()
delegate.insertAsync(entity)
return entity.languageVariantUid
}

override fun insert(entity: LanguageVariant) : Long {
val pkManager = DatabaseHelper.primaryKeyManager(rootDatabase(database))
if(entity.languageVariantUid == 0L) {
entity.languageVariantUid = pkManager.nextId(10)
}
entity.languageVariantLct = System.currentTimeMillis()
delegate.insert(entity)
return entity.languageVariantUid
}

}
