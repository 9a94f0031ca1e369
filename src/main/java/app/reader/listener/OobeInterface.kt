package app.reader.listener

/**
 * What the reader's first-run tips view asks of the tips helper behind it: the book's direction,
 * page turns the tips ask for, and the end of the tips.
 */
interface OobeInterface {
    val isRightToLeft: Boolean

    /** Whether the tips' forward and back are swapped, as in a right-to-left book. */
    fun isReversed(): Boolean

    /** Turns the page forward; [next] is true for a swipe, false for a tap. */
    fun moveForward(next: Boolean)

    fun moveBackward(next: Boolean)

    fun dismiss()
}
