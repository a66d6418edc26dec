/*
 * Lets the home tab's host decide where the all-appointments button leads.
 */
package ca.qualalor.oncallhealthandroid.home

interface HomeTabFragmentDelegate {
    fun onViewAllAppointments()
}
