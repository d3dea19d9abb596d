/*
 * Immutable message record whose constructor requires every field; equals, hashCode and copy come
 * from the data class.
 */
package com.obvera.parent.network.bean

data class MessageBean(

        val content: String,
        val date: String,
        val id: Int,
        val messageType: Int,
        val read: Int,
        val tagId: Int,
        val title: String,
        val type: Int,
        val uid: Int
)
