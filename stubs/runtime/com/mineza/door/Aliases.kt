// Stand-in for the maker's database runtime (not served anywhere): the names that the DAOs call
// it by in this package, handed on to the one implementation in com.mineza.door. See README, "stubs/".
package com.mineza.door

typealias Database = DoorDatabaseRepository

typealias DatabaseRepository = DoorDatabaseRepository

typealias Repository = DoorDatabaseRepository

typealias DoorLiteEndpoint = DoorDatabaseRepository

typealias UmAppDatabase = DoorDatabaseRepository

typealias RepositoryDatabase = DoorDatabaseRepository

typealias Endpoint = DoorDatabaseRepository
