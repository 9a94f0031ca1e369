/*
 * Declares the scaling, offset and scroll-position operations that a scrubber controller adds to
 * PageSource.
 */
package app.scrubber;

import paging.PageSource;

public abstract class ScrubberController
extends PageSource
{
    public abstract float getScaleFactor();

    public abstract void setPageOffset(int i);

    public abstract float getScrollFraction();

    public abstract int getItemPosition(int i);

    public abstract void setScrollPosition(int i);
}
