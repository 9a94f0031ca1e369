/*
 * Builds androidx Pools.Pool instances backed by a SynchronizedPool and wrapped in ResettingPool.
 * The wrapper creates objects through a Factory when the pool is empty and runs a Resetter on
 * release. Objects implementing Poolable have their ReleaseTracker flag cleared on acquire and set
 * on release, so checkNotReleased can detect use after return.
 */
package app.util.pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectPools {


  /**
   * A single raw-typed instance, cast to any element type by getNoOpResetter; createPool uses it,
   * so its objects keep their state when released.
   */
  private static final ObjectPools.Resetter NO_OP_RESETTER = new ObjectPools.Resetter<Object>() {
    @Override
    public void reset(@NonNull Object o) {
    }
  };

  @NonNull
  private static <T extends ObjectPools.Poolable> Pools.Pool<T> wrapWithDefaultResetter(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory) {
    return wrapPool(pool, factory, getNoOpResetter());
  }

  @NonNull
  private static <T> Pools.Pool<T> wrapPool(@NonNull Pools.Pool<T> pool, @NonNull ObjectPools.Factory<T> factory, @NonNull ObjectPools.Resetter<T> resetter) {
    return new ObjectPools.ResettingPool<>(pool, factory, resetter);
  }

  @NonNull
  private static <T> ObjectPools.Resetter<T> getNoOpResetter() {
    return (ObjectPools.Resetter<T>) NO_OP_RESETTER;
  }

  private static final class ResettingPool<T> implements Pools.Pool<T> {
    private final Pools.Pool pool;
    private final Factory factory;
    private final Resetter resetter;

    ResettingPool(@NonNull Pools.Pool<T> pool, @NonNull ObjectPools.Factory<T> factory, @NonNull ObjectPools.Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T acquire() {
      // The wrapped pool yields null when empty; only then does the factory make a new object,
      // logged under the FactoryPools tag when verbose logging is enabled.
      Object result = this.pool.acquire();
      if (result == null) {
        result = this.factory.create();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }

      if (result instanceof ObjectPools.Poolable) {
        ((ObjectPools.Poolable) result).getReleaseState().setReleased(false);
      }

      return (T) result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean release(@NonNull T instance) {
      // Marks the instance released and resets it before handing it back. The result is false when
      // the SynchronizedPool is already full, and the instance is then dropped, though still
      // reset. Releasing an instance already in the pool makes the androidx pool throw
      // IllegalStateException.
      if (instance instanceof ObjectPools.Poolable) {
        ((ObjectPools.Poolable)instance).getReleaseState().setReleased(true);
      }

      this.resetter.reset(instance);
      return this.pool.release(instance);
    }
  }

  public interface Poolable {
    @NonNull
    ReleaseTracker getReleaseState();
  }

  public interface Resetter<T> {
    void reset(@NonNull T object);
  }

  public interface Factory<T> {
    T create();
  }

  @NonNull
  public static <T extends ObjectPools.Poolable> Pools.Pool<T> createPool(int maxPoolSize, @NonNull ObjectPools.Factory<T> factory) {
    final Pools.Pool<T> pool = new Pools.SynchronizedPool(maxPoolSize);
    return wrapWithDefaultResetter(pool, factory);
  }

  @NonNull
  public static <T> Pools.Pool<List<T>> createDefaultListPool() {
    // Default cap of 20 idle lists.
    return createListPool(20);
  }

  @NonNull
  public static <T> Pools.Pool<List<T>> createListPool(int maxPoolSize) {
    final Pools.Pool<List<T>> pool = new Pools.SynchronizedPool(maxPoolSize);
    return wrapPool(
        pool,
        new Factory<List<T>>() {
          @Override
          @NonNull
          public List<T> create() {
            return new ArrayList<>();
          }
        },
        new Resetter<List<T>>() {
          @Override
          public void reset(@NonNull List<T> object) {
            // Clearing on release means every list acquired from this pool starts empty.
            object.clear();
          }
        }
    );
  }
}
