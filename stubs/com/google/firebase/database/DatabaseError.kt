// Stand-in for Firebase Realtime Database's error (not served here).
package com.google.firebase.database

class DatabaseError
