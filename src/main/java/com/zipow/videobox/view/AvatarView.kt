/*
 * Draws an avatar as a TextView's background. When localPath names a readable file, the background
 * is a rounded bitmap. Otherwise it is a coloured oval or rectangle with up to two white initials.
 * Callers build Params with the chained setters and pass them to show, which redraws everything on
 * each call.
 */
package com.zipow.videobox.view

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import java.io.File
import kotlin.math.abs

/** A person's avatar: their picture when it is stored on the device, else their initials. */
class AvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {

    /** [bgColor] 0 picks a colour from the person's id. */
    class Params(internal val bgColor: Int, internal val isCircle: Boolean) {
        internal var name: String? = null
        internal var id: String? = null
        internal var localPath: String? = null

        fun setNameAndId(name: String?, id: String?): Params = apply { this.name = name; this.id = id }

        fun setLocalPath(localPath: String?): Params = apply { this.localPath = localPath }
    }

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
    }

    fun show(params: Params) {
        // A path that is not a file, or a file that fails to decode, falls back to initials.
        val picture = params.localPath?.takeIf { File(it).isFile }?.let { BitmapFactory.decodeFile(it) }
        if (picture != null) {
            // Clears initials left by an earlier show call.
            text = null
            background = RoundedBitmapDrawableFactory.create(resources, picture)
                .apply { isCircular = params.isCircle }
            return
        }
        // Takes the first letter of each of the first two words, so "ada lovelace king" gives
        // "AL"; a null or blank name gives no text.
        text = params.name.orEmpty().split(' ').filter { it.isNotEmpty() }.take(2)
            .joinToString("") { it.take(1).uppercase() }
        background = GradientDrawable().apply {
            shape = if (params.isCircle) GradientDrawable.OVAL else GradientDrawable.RECTANGLE
            setColor(
                if (params.bgColor != 0) params.bgColor
                else COLORS[abs(params.id.orEmpty().hashCode() % COLORS.size)]
            )
        }
    }

    private companion object {
        val COLORS = intArrayOf(0xFF2D8CFF.toInt(), 0xFF00A37A.toInt(), 0xFFB5427A.toInt(), 0xFF8A5CD1.toInt())
    }
}
