package app.firebase

import com.google.firebase.auth.FirebaseAuth
import firebasektx.FirebaseRoot

/**
 * Ignores the receiver; every call returns the shared FirebaseAuth instance.
 */
fun FirebaseRoot.firebaseAuth(): FirebaseAuth = FirebaseAuth.getInstance()
