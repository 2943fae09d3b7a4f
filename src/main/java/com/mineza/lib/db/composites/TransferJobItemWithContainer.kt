package com.mineza.lib.db.composites

import com.mineza.lib.db.entities.TransferJobItem
import kotlinx.serialization.Serializable

/** A transfer job item with the content it moves. */
@Serializable
open class TransferJobItemWithContainer : TransferJobItem()
