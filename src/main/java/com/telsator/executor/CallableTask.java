package com.telsator.executor;

import java.util.concurrent.Callable;

/**
 * CallableTask Runnable class that calls a Callable on the thread of the
 * current SerialExecutor and posts the result through the executor's handler.
 * 
 * @param <T>
 *            Type of the result.
 */
final class CallableTask<T> implements Runnable {

	private SerialExecutor serialExecutor;
	private Callable<T> callable;

	final ResultCallback<T> resultCallback;

	CallableTask(SerialExecutor serialExecutor, Callable<T> callable, ResultCallback<T> resultCallback) {
		this.serialExecutor = serialExecutor;
		this.callable = callable;
		this.resultCallback = resultCallback;
	}

	@Override
	public final void run() {
		// The result, including null, is posted so that onResult runs on the handler's thread. If
		// call() throws, the exception is only printed and the callback never runs.
		try {
			T result = callable.call();
			serialExecutor.handler.post(new ResultDelivery<T>(this, result));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
