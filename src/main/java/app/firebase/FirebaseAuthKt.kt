package app.firebase

import com.google.firebase.auth.FirebaseAuth
import r7.a_2

/**
 * Ignores the receiver; every call returns the shared FirebaseAuth instance.
 */
fun a_2.firebaseAuth(): FirebaseAuth = FirebaseAuth.getInstance()
