package app.recipes

import android.content.Context
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.dil.pierecipes.R
import d0.g_2
import java.io.InputStream
import okhttp3.OkHttpClient

class RecipeImageLoader {

    private fun loadUrl(url:String, context:Context, view:ImageView, size:Int) {
        // A new OkHttpClient and factory are built and registered on every load, before the
        // request below uses them.
        val factory = OkHttpUrlLoader
                .Factory(OkHttpClient.Builder().build())
        Glide.c(context).j()
                .r(g_2::class.java, InputStream::class.java, factory)
        // size is passed for both dimensions, and empty_image is set as the placeholder drawable.
        Glide.t(context)
                .k()
                .b(
                        n0
                                .g_2()
                                .b0(ContextCompat.getDrawable(context, R.drawable.empty_image))
                                .d()
                                .h(z.a_2.a)
                                .a0(size, size)
                )
                .F0(g_2(url))
                .B0(view)
    }

    /**
     * Left-pads with zeros to six characters, e.g. "42" becomes "000042". At most five zeros are
     * added, so "" becomes "00000", and six or more characters pass unchanged.
     */
    fun padNumber(num:String): String {
        var new_num = num
        if (new_num.length < 6) new_num = "0$new_num"
        if (new_num.length < 6) new_num = "0$new_num"
        if (new_num.length < 6) new_num = "0$new_num"
        if (new_num.length < 6) new_num = "0$new_num"
        if (new_num.length < 6) new_num = "0$new_num"
        return new_num
    }

    fun loadRecipeImage(num:String, image: ImageView, context:Context) {
        val new_num = padNumber(num)
        // Tablets request size 512 and other devices 256; the URL is identical either way.
        if (context.resources.getBoolean(R.bool.isTablet)) {
            loadUrl("${context.getText(R.string.url_for_recipes)}${context.getText(R.string.path_to_images)}images/img$new_num.webp",
                    context, image, 512)
        } else {
            loadUrl("${context.getText(R.string.url_for_recipes)}${context.getText(R.string.path_to_images)}images/img$new_num.webp",
                    context, image, 256)
        }
    }

    fun loadFullImage(num:String, image: ImageView, context:Context) {
        val new_num = padNumber(num)
        loadUrl("${context.getText(R.string.url_for_recipes)}${context.getText(R.string.path_to_images)}images/img$new_num.webp",
                context, image, 512)
    }

    fun loadThumbnail(num:String, image: ImageView, context:Context) {
        val new_num = padNumber(num)
        loadUrl("${context.getText(R.string.url_for_recipes)}${context.getText(R.string.path_to_images)}images/img$new_num.webp",
                context, image, 256)
    }

}
