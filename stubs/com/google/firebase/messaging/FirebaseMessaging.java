package com.google.firebase.messaging;

/**
 * Stand-in for Firebase Cloud Messaging. Push needs a Firebase project and Google's servers,
 * which can't be had here, so asking for a registration token always fails.
 */
public final class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    /** A finished request: its listeners are called at once. */
    public static final class Task<T> {
        private final T result;
        private final Exception exception;

        Task(T result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        public boolean isSuccessful() {
            return exception == null;
        }

        public T getResult() {
            if (exception != null) {
                throw new IllegalStateException(exception);
            }
            return result;
        }

        public Exception getException() {
            return exception;
        }

        public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
            listener.onComplete(this);
            return this;
        }
    }

    public interface OnCompleteListener<T> {
        void onComplete(Task<T> task);
    }

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        return new Task<>(null, new UnsupportedOperationException("no push service here"));
    }
}
