/*
 * Adds no members; it marks a ResultTarget that a Transition can deliver to.
 */
package transition

import target.ResultTarget

interface TransitionTarget : ResultTarget
