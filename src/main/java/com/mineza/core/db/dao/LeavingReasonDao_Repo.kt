/*
 * Repository-level LeavingReasonDao that forwards each write to the wrapped DAO inside the
 * database's door wrapper, tagged with the table name "LeavingReason". The suspend insert and
 * replaceList use doorWrapperAsync, and the blocking insert uses doorWrapperNonBlocking.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.door.UmAppDatabase
import com.mineza.door.db.Database
import com.mineza.door.ext.doorWrapperAsync
import com.mineza.door.ext.doorWrapperNonBlocking
import com.mineza.lib.db.entities.LeavingReason
import io.ktor.client.HttpClient

class LeavingReasonDao_Repo(
    db: Database,
    private val _db: UmAppDatabase,
    val _dao: LeavingReasonDao,
    _httpClient: HttpClient,
    _clientId: Long,
    _endpoint: String
) : LeavingReasonDao() {

    override suspend fun insertAsync(leavingReason: LeavingReason): Long {
        return _db.doorWrapperAsync("LeavingReason") { _dao.insertAsync(leavingReason) }
    }

    override fun insert(leavingReason: LeavingReason): Long {
        return _db.doorWrapperNonBlocking("LeavingReason") { _dao.insert(leavingReason) }
    }

    /**
     * The paging source comes straight from the wrapped DAO, with no wrapper around the call.
     */
    override fun findAllReasons(): PagingSource<Int, LeavingReason> = _dao.findAllReasons()

    override suspend fun replaceList(entityList: List<LeavingReason>) {
        _db.doorWrapperAsync("LeavingReason") { _dao.replaceList(entityList) }
    }
}
