// Stand-in for Firebase Realtime Database's value listener (not served here), at the project's name.
package dbevents

import com.google.firebase.database.DataSnapshot

interface ValueListener {
    fun onValue(dataSnapshot: DataSnapshot)
    fun onCancelled(databaseError: DatabaseFailure)
}
