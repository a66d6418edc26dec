package ca.qualalor.oncallhealthandroid.more

/** Patients have no Messages tab: the More tab takes them there. */
interface MoreTabFragmentDelegate {
    fun goToMessages()
}
