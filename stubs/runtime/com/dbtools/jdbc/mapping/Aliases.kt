// Stand-in for the maker's database runtime (not served anywhere): the names that the DAOs call
// it by in this package, handed on to the one implementation in com.mineza.door. See README, "stubs/".
package com.dbtools.jdbc.mapping

import com.mineza.door.db.Database

object ResultSetMappers {
    fun unwrap(db: Database): Database = com.mineza.door.ext.rootDatabase(db)
}
