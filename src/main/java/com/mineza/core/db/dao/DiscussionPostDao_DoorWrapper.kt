/*
 * Wraps another DiscussionPostDao so that writes get a primary key and a last-change time before
 * they reach it. Reads and updatePostStatus pass straight to the wrapped dao. updatePost,
 * insertAsync and insert each fetch the primary key manager of the root database and assign a new
 * discussionPostUid only while it is still 0. They then set discussionPostLct to the current time
 * and delegate. The caller's post object itself is changed, so the caller sees the new uid and
 * time afterwards.
 */
package com.mineza.core.db.dao

import com.mineza.door.ext.rootDatabase
import com.mineza.door.ext.primaryKeyManager
import com.mineza.door.room.Database
import com.mineza.lib.db.composites.DiscussionPostItem
import com.mineza.lib.db.entities.DiscussionPost
import com.mineza.lib.db.entities.DiscussionPostWithDetails
import com.mineza.model.db.composites.DiscussionPostWithAuthor
import com.mineza.model.db.entities.DiscussionPostWithStats

internal class DiscussionPostDao_DoorWrapper(private val _db: Database, private val dao: DiscussionPostDao): DiscussionPostDao(){
    
    override fun findPagedPosts(topicUid: Long, showAll: Boolean): androidx.paging.PagingSource<kotlin.Int, DiscussionPostWithStats> {
        return dao.findPagedPosts(topicUid, showAll)
    }

    override suspend fun findPostByUid(postUid: Long): DiscussionPost? {
        return dao.findPostByUid(postUid)
    }

    override fun findTitleLive(postUid: Long): kotlinx.coroutines.flow.Flow<String?> {
        return dao.findTitleLive(postUid)
    }

    override fun findPagedPostsByType(topicUid: Long, showAll: Boolean): androidx.paging.PagingSource<kotlin.Int, DiscussionPostWithAuthor> {
        return dao.findPagedPostsByType(topicUid, showAll)
    }

    override suspend fun updatePost(post: DiscussionPost) {
        val pkManager = primaryKeyManager(rootDatabase(_db))
        // 132 is the DiscussionPost table id used for primary key generation
        if(post.discussionPostUid == 0L) {
            post.discussionPostUid = pkManager.nextIdAsync(132)
        }
        // Overwrites any time the caller set, on every write through this wrapper.
        post.discussionPostLct = System.currentTimeMillis()
        dao.updatePost(post)
    }

    override suspend fun updatePostStatus(postUid: Long, status: Boolean, time: Long) {
        dao.updatePostStatus(postUid, status, time)
    }

    /**
     * Returns the uid set on the post, not the result of dao.insertAsync, so a preset nonzero uid
     * is kept and returned.
     */
    override suspend fun insertAsync(post: DiscussionPost): Long {
        val pkManager = primaryKeyManager(rootDatabase(_db))
        if(post.discussionPostUid == 0L) {
            post.discussionPostUid = pkManager.nextIdAsync(132)
        }
        post.discussionPostLct = System.currentTimeMillis()
        dao.insertAsync(post)
        return post.discussionPostUid
    }

    /**
     * Blocking counterpart of insertAsync, using nextId instead of nextIdAsync. Like insertAsync,
     * it returns the uid set on the post and ignores the value dao.insert returns.
     */
    override fun insert(post: DiscussionPost): Long {
        val pkManager = primaryKeyManager(rootDatabase(_db))
        if(post.discussionPostUid == 0L) {
            post.discussionPostUid = pkManager.nextId(132)
        }
        post.discussionPostLct = System.currentTimeMillis()
        dao.insert(post)
        return post.discussionPostUid
    }

}
