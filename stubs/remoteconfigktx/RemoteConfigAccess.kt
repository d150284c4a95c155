// Stand-in for the Firebase Remote Config KTX accessor (not served here), at the project's name.
package remoteconfigktx

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import firebasektx.FirebaseRoot

object RemoteConfigAccess {
    private val remoteConfig = FirebaseRemoteConfig()

    @JvmStatic
    fun getRemoteConfig(root: FirebaseRoot): FirebaseRemoteConfig = remoteConfig
}
