/*
 * Builds its message from the intent's form count and required flag, and returns the user's choice
 * as the activity result.
 */
package ca.qualalor.oncallhealthandroid.attachments.forms

import android.os.Bundle
import android.view.View
import android.widget.TextView
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.activities.OCActivity
import ca.qualalor.oncallhealthandroid.helpers.showIf

/**
 * Tells how many forms wait for the user (`INCOMPLETE_FORM_COUNT`) and whether one of them is
 * required (`HAS_REQUIRED_FORM`). Continue finishes with RESULT_OK; skip, offered only when no
 * form is required, with RESULT_CANCELED.
 */
class FormOnboardingActivity : OCActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_form_onboarding)
        val count = intent.getIntExtra("INCOMPLETE_FORM_COUNT", 0)
        val hasRequiredForm = intent.getBooleanExtra("HAS_REQUIRED_FORM", false)
        // The plural form is chosen by count, and the count is also formatted into the text; in
        // English, for example, 1 and 3 pick different forms.
        var message = resources.getQuantityString(R.plurals.incomplete_forms, count, count)
        if (hasRequiredForm) message += " " + getString(R.string.form_required)
        findViewById<TextView>(R.id.forms_message).text = message
        findViewById<View>(R.id.continue_button).setOnClickListener {
            setResult(RESULT_OK)
            finish()
        }
        findViewById<View>(R.id.skip).apply {
            showIf(!hasRequiredForm)
            // Finishing without setResult returns RESULT_CANCELED, Android's default result.
            setOnClickListener { finish() }
        }
    }
}
