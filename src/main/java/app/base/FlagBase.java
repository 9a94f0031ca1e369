/*
 * Abstract base that stores one enabled flag given at construction.
 */
package app.base;

public abstract class FlagBase
{
    boolean enabled;

    public FlagBase(boolean enabled)
    {
        this.enabled = enabled;
    }
}
