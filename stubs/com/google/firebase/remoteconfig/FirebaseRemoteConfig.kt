// Stand-in for Firebase Remote Config (not served here): nothing is fetched, so every key reads as 0.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfig internal constructor() {
    fun getLong(key: String): Long = 0L
}
