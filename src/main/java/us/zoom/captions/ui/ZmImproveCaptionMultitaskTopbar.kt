/*
 * Builds the captions sheet's top bar as a horizontal row: back on the left, the title filling the
 * middle, then done, settings and close. Each press goes to the callback as an action code. The
 * host sets the callback and turns each button's visibility on or off. The bar keeps no state of
 * its own besides the callback.
 */
package us.zoom.captions.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import us.zoom.uicommon.interfaces.IMultitaskingTopbar
import us.zoom.uicommon.interfaces.IMultitaskingTopbarCallback
import us.zoom.videomeetings.R

/**
 * The captions sheet's top bar: back and close hide the settings pane (11), settings shows it (10)
 * and done, shown while the pane is open, runs the main action (9).
 */
class ZmImproveCaptionMultitaskTopbar(context: Context) : IMultitaskingTopbar {
    /**
     * Null until setTopbarCallback; a press made while it is null is dropped.
     */
    private var callback: IMultitaskingTopbarCallback? = null
    val backBtn = button(context, R.string.zm_captions_back, 11)
    val title = TextView(context).apply { setText(R.string.zm_btn_captions_378194); setTextColor(Color.WHITE) }
    val doneBtn = button(context, R.string.zm_captions_done, 9)
    val settingsBtn = button(context, R.string.zm_captions_settings, 10)
    /**
     * It sends the same code as backBtn, so the callback cannot tell close from back.
     */
    val closeBtn = button(context, R.string.zm_captions_close, 11)

    override val view: LinearLayout = LinearLayout(context).apply {
        setBackgroundColor(Color.parseColor("#2D2D3A"))
        addView(backBtn)
        // Zero width with weight 1 makes the title take all the space the buttons leave.
        addView(title, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        addView(doneBtn)
        addView(settingsBtn)
        addView(closeBtn)
    }

    /**
     * At first only the title and the settings button show; the host reveals the rest.
     */
    init {
        setSetupMode(false)
        setBackBtnVisible(false)
        setCloseBtnVisible(false)
    }

    private fun button(context: Context, text: Int, action: Int) = Button(context).apply {
        setText(text)
        // The callback is read when the button is pressed, so a later setTopbarCallback also
        // applies to buttons built earlier.
        setOnClickListener { callback?.onAction(action) }
    }

    fun setTopbarCallback(callback: IMultitaskingTopbarCallback?) {
        this.callback = callback
    }

    /**
     * Only the done button's visibility follows this flag.
     */
    fun setSetupMode(setupMode: Boolean) = doneBtn.show(setupMode)

    fun setBackBtnVisible(visible: Boolean) = backBtn.show(visible)

    fun setCloseBtnVisible(visible: Boolean) = closeBtn.show(visible)

    fun setSettingsBtnVisible(visible: Boolean) = settingsBtn.show(visible)

    fun requestAccessibilityFocus() {
        // Moves the screen reader's focus to the title.
        title.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
    }

    private fun View.show(visible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden button gives its space in the row to the title.
        visibility = if (visible) View.VISIBLE else View.GONE
    }
}
