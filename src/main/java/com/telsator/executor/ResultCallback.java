package com.telsator.executor;

/**
 * ResultCallback
 * 
 * @param <T>
 *            The result type of the Callable responsible for this callback.
 */
public interface ResultCallback<T> {

	/**
	 * Called on the handler's thread, and only when the Callable returned without throwing.
	 */
	void onResult(T result);
}
