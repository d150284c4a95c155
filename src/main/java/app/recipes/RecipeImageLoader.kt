/*
 * Loads recipe pictures into ImageViews with Glide: a recipe number is left-padded with zeros,
 * turned into an image URL from string resources, and fetched through an OkHttp-backed loader at a
 * square size chosen per call.
 */
package app.recipes

import android.content.Context
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestOptions
import com.dil.pierecipes.R
import java.io.InputStream
import okhttp3.OkHttpClient

class RecipeImageLoader {

    private fun loadUrl(url:String, context:Context, view:ImageView, size:Int) {
        // On every call a new OkHttp loader for GlideUrl is registered, replacing whatever loader
        // Glide held, before the request is built.
        val factory = OkHttpUrlLoader
                .Factory(OkHttpClient.Builder().build())
        Glide.get(context).registry
                .replace(GlideUrl::class.java, InputStream::class.java, factory)
        // Shows the empty_image placeholder while loading, center-crops, caches both source and
        // resized data on disk, and resizes to size by size pixels.
        Glide.with(context)
                .asDrawable()
                .apply(
                        RequestOptions()
                                .placeholder(ContextCompat.getDrawable(context, R.drawable.empty_image))
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .override(size, size)
                )
                .load(GlideUrl(url))
                .into(view)
    }

    fun padNumber(num:String): String {
        var new_num = num
        // Each step prepends one zero while the string is shorter than six characters, so "42"
        // becomes "000042"; five steps reach six from length one, an empty string ends as "00000",
        // and longer input is unchanged.
        if (new_num.length < 6) new_num = "0$new_num"
        if (new_num.length < 6) new_num = "0$new_num"
        if (new_num.length < 6) new_num = "0$new_num"
        if (new_num.length < 6) new_num = "0$new_num"
        if (new_num.length < 6) new_num = "0$new_num"
        return new_num
    }

    fun loadRecipeImage(num:String, image: ImageView, context:Context) {
        val new_num = padNumber(num)
        // Tablets, as marked by the isTablet boolean resource, get 512-pixel images and other
        // devices get 256.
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
