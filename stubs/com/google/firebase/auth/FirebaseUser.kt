// Stand-in for Firebase Auth (not served here): the signed-in user.
package com.google.firebase.auth

class FirebaseUser(val uid: String, val email: String?)
