package com.mineza.models.db.entities

import kotlinx.serialization.Serializable

/** A row of the ContentEntryImportJob table. */
@Serializable
open class ContentEntryImportJob
