// Stand-in for the Firebase KTX entry point (not served here), at the project's name: only its shared instance.
package firebasektx

class FirebaseRoot private constructor() {
    companion object {
        @JvmField
        val INSTANCE = FirebaseRoot()
    }
}
