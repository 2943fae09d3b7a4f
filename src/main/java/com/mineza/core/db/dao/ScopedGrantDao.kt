/*
 * Declares a suspending insert for ScopedGrantEntity rows that returns a Long.
 */
package com.mineza.core.db.dao

import com.mineza.model.db.entities.ScopedGrantEntity

public abstract class ScopedGrantDao {
  public abstract suspend fun insert(entity: ScopedGrantEntity): Long
}
