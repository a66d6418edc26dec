/*
 * Collects analytics events in memory and sends them as one batch of name and properties pairs.
 */
package ca.qualalor.oncallhealthandroid.helpers.mixpanel

import analytics.AnalyticsService

data class MixpanelEvent(val name: String, val properties: Map<String, Any> = emptyMap()) {
    companion object {
        fun appointmentListLoaded() = MixpanelEvent("Appointment List Loaded")
    }
}

/** Queues usage events and sends them to the analytics service on [flush]. */
object MixpanelTracking {
    private val queue = mutableListOf<MixpanelEvent>()

    @Synchronized
    fun track(event: MixpanelEvent) {
        queue += event
    }

    @Synchronized
    fun flush() {
        if (queue.isEmpty()) return
        AnalyticsService.send(queue.map { it.name to it.properties })
        // Both methods lock the same object, so an event tracked during a send waits and is kept
        // for the next flush.
        queue.clear()
    }
}
