/*
 * Holds the app's fixed colors and wraps content in a light Material theme whose primary and error
 * colors come from them, so Material components inside pick those colors up.
 */
package ca.qualalor.oncallhealthandroid.compose.ui.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object OCColors {
    val primary = Color(0xFF1F6FB2)
    val alert = Color(0xFFC62828)
    val neutralBackground = Color(0xFFF4F6F8)
}

/** The app's Compose theme; screens and their previews are drawn in it. */
@Composable
fun PreviewTheme(content: @Composable () -> Unit) {
    MaterialTheme(colors = lightColors(primary = OCColors.primary, error = OCColors.alert), content = content)
}
