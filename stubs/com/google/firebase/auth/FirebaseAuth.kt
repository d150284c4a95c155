// Stand-in for Firebase Auth (not served here): a local sign-in service for the app's process.
package com.google.firebase.auth

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.MessageDigest

/**
 * Any non-empty email and password sign in; the uid is the first 28 hex digits of the SHA-256 of
 * the trimmed, lower-cased email, so one email always gets the same uid. Listeners are called on
 * the main thread: once right after being added, then after every sign-in and sign-out.
 */
class FirebaseAuth private constructor() {
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    var currentUser: FirebaseUser? = null
        private set

    private val listeners = mutableListOf<AuthStateListener>()

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners.add(listener)
        notifyLater(listener)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners.remove(listener)
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val address = email.trim()
        if (address.isEmpty() || password.isEmpty()) {
            return Tasks.forException(IllegalArgumentException("Email and password must not be empty"))
        }
        val digest = MessageDigest.getInstance("SHA-256").digest(address.lowercase().toByteArray())
        val uid = digest.joinToString("") { "%02x".format(it) }.take(28)
        val user = FirebaseUser(uid, address)
        currentUser = user
        listeners.toList().forEach { notifyLater(it) }
        return Tasks.forResult(AuthResult())
    }

    fun signOut() {
        currentUser = null
        listeners.toList().forEach { notifyLater(it) }
    }

    /** Skips the call when the listener was removed before the main looper got to it. */
    private fun notifyLater(listener: AuthStateListener) {
        Handler(Looper.getMainLooper()).post {
            if (listeners.contains(listener)) listener.onAuthStateChanged(this)
        }
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
