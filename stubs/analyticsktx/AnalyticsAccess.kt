// Stand-in for the Firebase Analytics KTX accessor (not served here), at the project's name.
package analyticsktx

import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import firebasektx.FirebaseRoot

object AnalyticsAccess {
    @JvmStatic
    fun getAnalytics(root: FirebaseRoot): FirebaseAnalytics =
        FirebaseAnalytics.getInstance(FirebaseApp.getInstance().applicationContext)
}
