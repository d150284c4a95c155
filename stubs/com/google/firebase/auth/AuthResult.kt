// Stand-in for Firebase Auth (not served here): the result of a successful sign-in.
package com.google.firebase.auth

class AuthResult
