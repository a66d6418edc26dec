/*
 * Lets the My Health tab tell its host whether any document is still unread.
 */
package ca.qualalor.oncallhealthandroid.myhealth

interface MyHealthTabFragmentDelegate {
    fun setHasUnreadDocuments(hasUnreadDocuments: Boolean)
}
