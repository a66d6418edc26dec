/*
 * Lets fragments and helpers reach the hosting screen's loading toast, for instance to hide it.
 */
package ca.qualalor.oncallhealthandroid.components

/** A screen with a loading toast that shows while it waits for the server. */
interface LoadableActivity {
    var loadingToast: LoadingToast
}
