/*
 * Declares the reads and writes for discussion posts on top of the BaseDao methods for
 * DiscussionPost. DiscussionPostDao_DoorWrapper implements it by delegating to another instance of
 * this type.
 */
package com.mineza.core.db.dao

import com.mineza.lib.db.composites.DiscussionPostItem
import com.mineza.lib.db.entities.DiscussionPost
import com.mineza.lib.db.entities.DiscussionPostWithDetails
import com.mineza.model.db.composites.DiscussionPostWithAuthor
import com.mineza.model.db.entities.DiscussionPostWithStats

abstract class DiscussionPostDao: BaseDao<DiscussionPost> {

    abstract suspend fun updatePost(post: DiscussionPost)

    abstract suspend fun findPostByUid(postUid: Long): DiscussionPost?

    abstract fun findTitleLive(postUid: Long): kotlinx.coroutines.flow.Flow<String?>

    /**
     * Both paging queries take a topic uid and a showAll flag. This one yields rows with stats,
     * and the next one yields rows with author details.
     */
    abstract fun findPagedPosts(topicUid: Long, showAll: Boolean): androidx.paging.PagingSource<kotlin.Int, DiscussionPostWithStats>


    abstract fun findPagedPostsByType(topicUid: Long, showAll: Boolean): androidx.paging.PagingSource<kotlin.Int, DiscussionPostWithAuthor>


    abstract suspend fun updatePostStatus(postUid: Long, status: Boolean, time: Long)

}
