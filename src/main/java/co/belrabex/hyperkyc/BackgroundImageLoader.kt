package co.belrabex.hyperkyc

import android.view.View
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/** Loads the UI config's background image into a screen's content view. */
object BackgroundImageLoader {
    fun loadBackground(view: View, url: String, target: Target) {
        view.log("loadBackground() called with: url = $url")
        Picasso.get().load(url).into(target)
    }
}
