// Stand-in for Firebase Dynamic Links (not served here): the result of shortening a link.
package com.google.firebase.dynamiclinks

import android.net.Uri

class ShortDynamicLink(val shortLink: Uri?)
