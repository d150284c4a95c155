// Stand-in for Firebase Analytics (not served here): writes each event to the log.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    object Param {
        const val ITEM_ID = "item_id"
        const val CONTENT_TYPE = "content_type"
    }

    fun logEvent(name: String, params: Bundle?) {
        Log.d("FirebaseAnalytics", "event $name ${params ?: ""}")
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
