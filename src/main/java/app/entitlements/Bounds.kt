/*
 * Holds four double edge coordinates, all starting at 0.0.
 */
package app.entitlements

/** Simple bounds */
class Bounds : Checkpoint() {
    var left = 0.0
    var top = 0.0
    var right = 0.0
    var bottom = 0.0
}
