package com.telsator.repositories;

import java.io.Closeable;
import java.io.IOException;

/**
 * The reference to a closable instance. Once the reference of this class goes out of scope, the
 * retained instance is closed. This is achieved by releasing the object in the finalize method.
 * Only one reference per instance may exist; creating a second one throws an
 * {@link UnsupportedOperationException}.
 *
 * The main advantage of this class is that you no longer have to specify explicit closing code.
 * The main disadvantage is that the objects are not released rapidly enough.
 */
public final class ClosableReference<T extends Closeable> {

    private PersistentStorage storage;
    private T closeable;

    /**
     * Only reachable through PersistentStorage.createClosableReference, which supplies an instance
     * of type T.
     */
    ClosableReference( PersistentStorage storage, Closeable instance ) {

        this.storage = storage;

        // The check runs before anything is registered, so a rejected second reference leaves
        // storage unchanged.
        synchronized(storage) {
            if(storage.storage.contains(instance)) {
                throw new UnsupportedOperationException("Cannot create more than one ClosableReference to the same instance.");
            }

            this.closeable = (T)instance;
            this.storage.addObject(instance);
        }
    }

    @Override
    protected final void finalize() throws Throwable {
        try {
            if(this.closeable != null) {
                try {
                    // Removed before closing, so the instance leaves storage even when close
                    // throws.
                    this.storage.removeObject(closeable);
                    this.closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Cleared in finally so a repeated finalize does nothing.
                    this.closeable = null;
                }
            }
        } finally {
            // Runs even when close throws an unchecked exception.
            super.finalize();
        }
    }
}
