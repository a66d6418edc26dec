package ca.qualalor.oncallhealthandroid.activities

import androidx.appcompat.app.AppCompatActivity

/** Base of the app's screens. */
open class OCActivity : AppCompatActivity()
