/*
 * Only appends each batch it is sent to received, in arrival order.
 */
package analytics

/** Stand-in for the analytics service (not rebuilt here): keeps the events it is sent. */
object AnalyticsService {
    val received = java.util.concurrent.CopyOnWriteArrayList<Pair<String, Map<String, Any>>>()

    fun send(events: List<Pair<String, Map<String, Any>>>) {
        received += events
    }
}
