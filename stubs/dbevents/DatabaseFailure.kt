// Stand-in for Firebase Realtime Database's error (not served here), at the project's name.
package dbevents

class DatabaseFailure
