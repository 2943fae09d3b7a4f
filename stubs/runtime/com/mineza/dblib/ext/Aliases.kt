// Stand-in for the maker's database runtime (not served anywhere): the names that the DAOs call
// it by in this package, handed on to the one implementation in com.mineza.door. See README, "stubs/".
package com.mineza.dblib.ext

import com.mineza.door.db.Database
import com.mineza.door.db.PrimaryKeyManager

typealias RepoHttpHelper = com.mineza.door.http.RepoHttpHelper

object DatabaseHelper {
    fun requirePrimaryKeyManager(root: Database): PrimaryKeyManager = com.mineza.door.ext.DatabaseHelper.primaryKeyManager(root)
}
