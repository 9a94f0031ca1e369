package com.telsator.executor;

/**
 * Hands the result of a CallableTask to its ResultCallback.
 * 
 * @param <T>
 *            Type of result.
 */
final class ResultDelivery<T> implements Runnable {

	private CallableTask<T> task;
	private T result;

	ResultDelivery(CallableTask<T> task, T result) {
		this.task = task;
		this.result = result;
	}

	/**
	 * Runs on the handler's thread and takes the callback from the task that produced the result.
	 */
	@Override
	public final void run() {
		task.resultCallback.onResult(result);
	}
}
