package com.mineza.shared.db.entities

import kotlinx.serialization.Serializable

/** A statement with only the fields its list shows. */
@Serializable
open class ContextStatementEntityLite
