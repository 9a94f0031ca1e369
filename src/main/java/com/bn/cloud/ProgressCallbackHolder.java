/*
 * Wraps a CloudErrorListener in an IProgressCallback binder stub, so that progress calls arriving
 * through the stub are logged and passed on to the listener as BnCloudRequestProgress objects.
 */
package com.bn.cloud;

import com.bn.nook.cloud.iface.Log;

import com.bn.cloud.CloudApi.CloudErrorListener;

/** Simple class to hold a status callback
 */
public class ProgressCallbackHolder{

	private CloudErrorListener listener;
	
	public ProgressCallbackHolder(CloudErrorListener listener){
		super();
		this.listener = listener;
	}
	
	/**
	 * The stub is created when the holder is built, so getCallback returns the same object on
	 * every call.
	 */
	private IProgressCallback progressCallback = new IProgressCallback.Stub(){

		@Override
		public void onProgress(long id, String status) {

			Log.d("ProgressCallbackHolder", "-->progress(" + id + ", " + status + ")");
			// Catching Throwable keeps a failing listener, including a null one, from throwing out
			// of this callback.
			try{
				listener.onProgress(new BnCloudRequestProgress(id, status));
			} catch (Throwable t){
				Log.d("ProgressCallbackHolder", "exception", t);
			}
		}
	};
	
	public IProgressCallback getCallback(){
		return progressCallback;
	}
	
}
