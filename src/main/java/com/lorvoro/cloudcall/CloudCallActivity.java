package com.lorvoro.cloudcall;

import androidx.appcompat.app.AppCompatActivity;

import com.bn.cloud.BnCloudRequestClient;

import com.bn.cloud.CloudApi.BnCloudServiceException;

/**
 * A base class for activities that are going to perform some cloud work that must 
 * cooperate with the cloud request service. 
 * 
 * A cloud call may be deferred using the isDeferredConnect method of
 * AutomatedCloudCallActivity. If the call is deferred then the subclass will be
 * responsible for managing the connection lifecycle.
 */
public abstract class CloudCallActivity
	extends AppCompatActivity
	implements BnCloudRequestClient.ServiceListener
{
	private BnCloudRequestClient service;

    /**
	 * Establishes a connection to the cloud request service.
	 * AutomatedCloudCallActivity calls this method from onCreate unless
	 * isDeferredConnect() returns true.
	 * 
	 * If this method fails to connect then the onServiceFailed method will be
	 * called.
	 */
	protected void bindService() {
		try {
			BnCloudRequestClient.connect(this, this);
        } catch (BnCloudServiceException e) {
			e.printStackTrace();
            onServiceFailed();
		}
    }

    /**
     * Called when the service could not be connected or has been disconnected.
     */
    protected abstract void onServiceFailed();

    /**
     * getService
     * 
     * Gives access to the cloud request client that has been attained.
     * 
     * @return the cloud request client, or null if none is held
     */
    protected BnCloudRequestClient getService() {
        return service;
    }

    /**
     * Called when the service has been connected; from this point on the
     * service is available through getService().
     */
    protected abstract void onServiceReady();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseService();
	}
	
	@Override
	public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient service) {
		this.service = service;
		onServiceReady();
	}

	/**
	 * If this method is called it most likely means that the binder gone away
	 * for some reason.
	 */
	@Override
	public void onServiceDisconnectedBnCloudRequestSvc() {
        onServiceFailed();
    }

    /**
     * Determines if the service is currently held.
     * 
     * @return boolean True if no service is held.
     */
    protected boolean isServiceUnbound() {
		return this.service == null;
    }

	/**
	 * Applications may opt not to actually finish right after handling an error
	 * so in that case they may want to terminate the relationship with the
	 * service without ending the activity. Do this by calling the release
	 * method.
	 */
	public void releaseService() {
		if (this.service != null) {
			try {
				this.service.release();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				this.service = null;
			}
		}
    }

}
