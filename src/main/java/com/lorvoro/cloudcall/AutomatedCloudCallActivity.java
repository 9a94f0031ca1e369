package com.lorvoro.cloudcall;

import android.os.Bundle;
import android.view.View;

import com.bn.cloud.BnCloudRequestClient;

import app.cloud2.CloudRequestExecutor;

/**
 * A base class for activities that are going to automatically fire off a cloud request
 * once the service is connected.
 */
public abstract class AutomatedCloudCallActivity extends CloudCallActivity {

	/**
	 * Do the actual work, subclasses implement this to produce the request to make.
	 */
    protected abstract CloudRequestExecutor createCallHandler(BnCloudRequestClient service);

	@Override
	protected void onServiceReady() {
		performCall(); // automatically do the work
	}
	
	private void performCall() {
		CloudRequestExecutor handler = createCallHandler(getService());
		if(handler != null) {
			handler.execute5(); // do the work
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		View v = createView();
		if (v != null) {
			// if the view is created from scratch
			setContentView(v);
		} else {
			// otherwise this is the layout resource
			// just pass it to set the content view
			int id = getScreenLayout();
			if (id != -1) {
				setContentView(id);
			} else {
				throw new RuntimeException(
						"Subclass must override either createView or getScreenLayout.");
			}
		}

        if (!isDeferredConnect()) {
            bindService();
        }
    }

    /**
	 * Override this to create the view in code
	 * 
	 * @return null Unless overridden, this just returns null
	 */
	protected View createView() {
		return null;
	}
	
	/**
	 * Just redoes the work - a shorthand for manually calling 'service connected actions'
	 */
	protected void retryCall() {
		performCall();
	}
	
	/**
	 * getScreenLayout Override this in the subclass return the view for
	 * this activity
	 * 
	 * @return -1, unless overridden. Return the layout resource here.
	 */
	protected int getScreenLayout() {
		return -1;
	}

	/**
	 * isDeferredConnect Override this to get control over connection
	 * lifecycle.
	 * 
	 * @return false
	 */
	protected boolean isDeferredConnect() {
		return false;
	}
}
