// Stand-in for Firebase Dynamic Links (not served here): long links built from their parameters, short links from a hash.
package com.google.firebase.dynamiclinks

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.MessageDigest

/** uri is the long link: prefix + "/?link=..&apn=..&amv=..&st=..&si=..", unset parameters left out. */
class DynamicLink private constructor(val uri: Uri) {
    class AndroidParameters private constructor(val packageName: String, val minimumVersion: Int?) {
        class Builder(private val packageName: String) {
            private var minimumVersion: Int? = null

            fun setMinimumVersion(minimumVersion: Int): Builder = apply { this.minimumVersion = minimumVersion }

            fun build(): AndroidParameters = AndroidParameters(packageName, minimumVersion)
        }
    }

    class SocialMetaTagParameters private constructor(val title: String?, val imageUrl: Uri?) {
        class Builder {
            private var title: String? = null
            private var imageUrl: Uri? = null

            fun setTitle(title: String): Builder = apply { this.title = title }

            fun setImageUrl(imageUrl: Uri): Builder = apply { this.imageUrl = imageUrl }

            fun build(): SocialMetaTagParameters = SocialMetaTagParameters(title, imageUrl)
        }
    }

    class Builder internal constructor() {
        private var link: Uri? = null
        private var domainUriPrefix: String? = null
        private var androidParameters: AndroidParameters? = null
        private var socialParameters: SocialMetaTagParameters? = null
        private var longLink: Uri? = null

        fun setLink(link: Uri): Builder = apply { this.link = link }

        fun setDomainUriPrefix(prefix: String): Builder = apply { domainUriPrefix = prefix }

        fun setAndroidParameters(parameters: AndroidParameters): Builder = apply { androidParameters = parameters }

        fun setSocialMetaTagParameters(parameters: SocialMetaTagParameters): Builder =
            apply { socialParameters = parameters }

        fun setLongLink(longLink: Uri): Builder = apply { this.longLink = longLink }

        fun buildDynamicLink(): DynamicLink {
            val prefix = checkNotNull(domainUriPrefix) { "No domain URI prefix" }
            val builder = Uri.parse(prefix.trimEnd('/') + "/").buildUpon()
            fun add(name: String, value: Any?) {
                if (value != null) builder.appendQueryParameter(name, value.toString())
            }
            add("link", checkNotNull(link) { "No link" })
            add("apn", androidParameters?.packageName)
            add("amv", androidParameters?.minimumVersion)
            add("st", socialParameters?.title)
            add("si", socialParameters?.imageUrl)
            return DynamicLink(builder.build())
        }

        /** The code is base 36 of the first 8 bytes of the long link's SHA-256. */
        fun buildShortDynamicLink(): Task<ShortDynamicLink> {
            // Only a link given by setLongLink is shortened here, and without one this throws
            // IllegalStateException; the real builder can also shorten the link built from the
            // prefix, link and other parameters.
            val long = checkNotNull(longLink) { "No long link" }.toString()
            val digest = MessageDigest.getInstance("SHA-256").digest(long.toByteArray())
            val hash = digest.take(8).fold(0L) { value, byte -> (value shl 8) or (byte.toLong() and 0xff) }
            val code = java.lang.Long.toString(hash ushr 1, 36)
            // The real call asks the Dynamic Links service and completes later, while this Task is
            // already done, with no network request.
            return Tasks.forResult(ShortDynamicLink(Uri.parse(long.substringBefore('?').trimEnd('/') + "/" + code)))
        }
    }
}
