/*
 * Declares Monitor, a class with no members, in the monitoring package.
 */
package ca.qualalor.oncallhealthandroid.monitoring

class Monitor
