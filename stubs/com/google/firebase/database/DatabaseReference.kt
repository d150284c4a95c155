// Stand-in for Firebase Realtime Database (not served here): a path in the in-memory database.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DatabaseReference internal constructor(
    private val database: FirebaseDatabase,
    private val path: List<String>
) {
    /** The path may hold several segments separated by '/'. */
    fun child(path: String): DatabaseReference =
        DatabaseReference(database, this.path + path.split('/').filter { it.isNotEmpty() })

    /** The whole database is local, so there is nothing to keep in sync. */
    fun keepSynced(keepSynced: Boolean) {}

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.addListener(path, listener)
        return listener
    }

    /** A null value removes the node. */
    fun setValue(value: Any?): Task<Void?> {
        database.write(path, value)
        return Tasks.forResult(null)
    }

    /** A child with a new key that sorts after the keys made before it. */
    fun push(): DatabaseReference = child(database.newKey())
}
