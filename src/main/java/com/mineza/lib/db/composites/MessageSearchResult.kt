package com.mineza.lib.db.composites

import kotlinx.serialization.Serializable

/** A message found by a search. */
@Serializable
open class MessageSearchResult
