/*
 * Maps a result set to an Int from its first column through SingleIntReader, with 0 as the
 * default.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.mapFirstOrDefault
import java.sql.ResultSet

internal object IntResultMapper : (ResultSet) -> Int {
    override fun invoke(_result: ResultSet): Int {
        return mapFirstOrDefault(_result, 0, SingleIntReader(_result))
    }
}
