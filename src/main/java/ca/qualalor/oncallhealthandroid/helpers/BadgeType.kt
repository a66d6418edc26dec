/*
 * The three badge states: plain, numbered, or none.
 */
package ca.qualalor.oncallhealthandroid.helpers

sealed class BadgeType {
    class BasicBadge : BadgeType()
    class NumericBadge(val badgeNumber: Int) : BadgeType()
    class NoBadge : BadgeType()
}
