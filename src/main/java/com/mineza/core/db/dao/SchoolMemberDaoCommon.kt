/*
 * Declares an empty object with no members or state.
 */
package com.mineza.core.db.dao

object SchoolMemberDaoCommon
