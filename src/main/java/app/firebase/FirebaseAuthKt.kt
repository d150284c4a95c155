/*
 * Adds a Firebase extension that returns the FirebaseAuth instance from getInstance.
 */
package app.firebase

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase

fun Firebase.firebaseAuth(): FirebaseAuth = FirebaseAuth.getInstance()
