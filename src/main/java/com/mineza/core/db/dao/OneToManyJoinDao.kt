package com.mineza.core.db.dao

/**
 * A DAO over the many side of a one-to-many join (e.g. the terms of a site, one row per language).
 */
interface OneToManyJoinDao<T>
