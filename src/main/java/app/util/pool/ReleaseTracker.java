/*
 * Tracks whether a pooled object has been returned: ObjectPools sets the flag, and
 * checkNotReleased throws IllegalStateException once it is set. The volatile field makes a release
 * on one thread visible to checks on another.
 */
package app.util.pool;

import androidx.annotation.NonNull;

public abstract class ReleaseTracker {

  @NonNull
  public static ReleaseTracker create() {
    return new ReleaseTrackerImpl();
  }

  private ReleaseTracker() {

  }

  abstract void setReleased(boolean released);

  public abstract void checkNotReleased();

  private static class ReleaseTrackerImpl extends ReleaseTracker {
    private volatile boolean released;

    ReleaseTrackerImpl() {
    }

    @Override
    public void setReleased(boolean isReleased) {
      released = isReleased;
    }

    @Override
    public void checkNotReleased() {
      if (released) {
        throw new IllegalStateException("Already released");
      }
    }
  }
}
