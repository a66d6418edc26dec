/*
 * Holds small models for the tabs: action items, outside resources, health documents and thread
 * messages. ExternalResource is the one here marked Parcelable, so it can travel in fragment
 * arguments.
 */
package ca.qualalor.oncallhealthandroid.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

data class ActionItem(val id: Int = 0, val title: String = "")

/** A link to a page outside the app that the organization offers. */
@Parcelize
data class ExternalResource(val name: String = "", val url: String = "") : Parcelable

/** A document of the patient's health record; [read] once opened. */
data class Document(val id: Int = 0, val title: String = "", val url: String = "", val read: Boolean = false)

/** A message of the organization's message thread. */
data class Message(val id: Int = 0, val userId: Int = 0, val authorName: String = "", val text: String = "")
