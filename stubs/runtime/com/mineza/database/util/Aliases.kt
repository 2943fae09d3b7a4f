// Stand-in for the maker's database runtime (not served anywhere): the names that the DAOs call
// it by in this package, handed on to the one implementation in com.mineza.door. See README, "stubs/".
package com.mineza.database.util

import com.mineza.door.db.Database
import com.mineza.door.db.PrimaryKeyManager

object DatabaseHelper {
    fun uidGenerator(root: Database): PrimaryKeyManager = com.mineza.door.ext.DatabaseHelper.primaryKeyManager(root)
    fun repositoryFor(root: Database): PrimaryKeyManager = com.mineza.door.ext.DatabaseHelper.primaryKeyManager(root)
}
