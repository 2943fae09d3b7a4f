/*
 * Holds one queued scrape as mutable properties with defaults. Its serialized keys are the
 * property names exactly as written, because no field here is renamed with @SerialName.
 */
package com.mineza.model.db.entities

import kotlinx.serialization.Serializable

/** A row of the ScrapeQueueItem table. */
@Serializable
open class ScrapeQueueItemEntity {
    var sqiUid: Int = 0
    var sqiContentEntryParentUid: Long = 0
    var sqiContentEntryUid: Long = 0
    var destDir: String? = null
    var scrapeUrl: String? = null
    var status: Int = 0
    var runId: Int = 0
    var itemType: Int = 0
    var errorCode: Int = 0
    var contentType: String? = null
    var timeAdded: Long = 0
    var timeStarted: Long = 0
    var timeFinished: Long = 0
    var priority: Int = 0
    var overrideEntry: Boolean = false
}
