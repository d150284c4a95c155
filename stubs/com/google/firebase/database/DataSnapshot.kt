// Stand-in for Firebase Realtime Database (not served here): the value at one path.
package com.google.firebase.database

/** A map node's value is a HashMap of its children's values; whole numbers are Long. */
class DataSnapshot internal constructor(val value: Any?) {
    val childrenCount: Long
        get() = (value as? Map<*, *>)?.size?.toLong() ?: 0L
}
