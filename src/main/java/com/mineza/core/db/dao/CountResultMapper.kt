/*
 * Maps a result set to an Int taken from its first column, passing 0 as the default.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.mapFirstOrDefault
import java.sql.ResultSet

internal object CountResultMapper :  (ResultSet) -> Int {
    override fun invoke(_result: ResultSet): Int {
        return mapFirstOrDefault(_result, 0, FirstIntColumnReader(_result))
    }
}
