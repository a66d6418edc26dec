/*
 * An empty class, registered in the app module as a shared single.
 */
package ca.qualalor.oncallhealthandroid.api

class GmpStatementsService
