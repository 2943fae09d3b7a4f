package com.mineza.core.db.dao

/**
 * Declares no members; it serves only as a base type.
 */
abstract class LocallyAvailableContainerDao
