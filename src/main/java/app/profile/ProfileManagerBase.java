/*
 * Base for profile managers; create returns a WeakContextTarget when the cloud service has dummy
 * data enabled, otherwise a cloud-backed ProfileManager.
 */
package app.profile;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.cloud.BnCloudUtils;
import com.bn.nook.cloud.service.CloudService;

public abstract class ProfileManagerBase {
	public static ProfileManagerBase create(CloudService cloudService, BnCloudRequestClient cloudRequestClient) {

		if (BnCloudUtils.isDummyDataEnabled(cloudService)) {
			return new WeakContextTarget(cloudService);
		}
		return new ProfileManager(cloudService, cloudRequestClient);
	}

	public abstract void createProfile(int type, String fname, String lname);

	public abstract void clear();

}
