// Stand-in for the maker's database runtime (not served anywhere): the names that the DAOs call
// it by in this package, handed on to the one implementation in com.mineza.door. See README, "stubs/".
package com.mineza.database.paging

typealias PagingSourceBase<T> = com.mineza.door.paging.PagingSourceBase<T>

typealias DoorPagingSource<T> = com.mineza.door.paging.DoorPagingSource<T>
