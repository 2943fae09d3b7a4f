// Stand-in for the maker's database runtime (not served anywhere): the names that the DAOs call
// it by in this package, handed on to the one implementation in com.mineza.door. See README, "stubs/".
package com.doorwrapper.db.ext

import com.mineza.door.db.Database

val Database.rootDatabase: Database get() = com.mineza.door.ext.rootDatabase(this)
