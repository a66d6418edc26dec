/*
 * Builds a radio list in code, with one button for each caption language and the current choice
 * checked. A click saves the chosen language straight away, with no confirm step in this fragment.
 */
package us.zoom.captions.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.zipow.videobox.conference.helper.CaptionLanguageHelper
import java.util.Locale

/** The captions settings: picks the caption language among those the meeting offers. */
class ZmCaptionsSettingFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val group = RadioGroup(inflater.context)
        group.setBackgroundColor(Color.parseColor("#232333"))
        for ((language, tag) in CaptionLanguageHelper.languages) {
            group.addView(RadioButton(inflater.context).apply {
                // The label is the tag's display name in the device's default locale.
                text = Locale.forLanguageTag(tag).displayName
                setTextColor(Color.WHITE)
                // When the selection matches no entry, for example during setup, no button starts
                // checked.
                isChecked = language == CaptionLanguageHelper.getSelectedLanguage()
                // Each button saves its own language.
                setOnClickListener { CaptionLanguageHelper.setSelectedLanguage(language) }
            })
        }
        return group
    }
}
