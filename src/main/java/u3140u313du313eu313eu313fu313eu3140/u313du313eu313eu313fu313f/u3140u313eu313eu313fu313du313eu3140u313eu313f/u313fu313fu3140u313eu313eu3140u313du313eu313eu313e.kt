package u3140u313du313eu313eu313fu313eu3140.u313du313eu313eu313fu313f.u3140u313eu313eu313fu313du313eu3140u313eu313f

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.jj.camera.mihac.App

/**
 * Image loading: create().load(url) hands on to Glide, whose request offers preload() and into(view).
 */
object u313fu313fu3140u313eu313eu3140u313du313eu313eu313e {
    fun create(): RequestManager = Glide.with(App.instance)
}
