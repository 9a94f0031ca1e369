/*
 * Fetches the current UTC time from the cloud: createRequest sends an empty GetUTCTime request and
 * parseResponse decodes the reply, leaving subclasses to use the decoded response.
 */
package app.cloud.tasks;

import app.cloud2.CloudRequestExecutor;
import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbAccount;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Get the time in UTC time from the cloud.
 */
public abstract class UtcTimeTask extends CloudRequestExecutor<GpbAccount.GetUTCTimeResponseV1> {

	protected UtcTimeTask(BnCloudRequestClient app) {
		super(app);
	}

	@Override
	protected BnCloudRequest createRequest() {
		GpbAccount.GetUTCTimeRequestV1 utcTimeRequest = GpbAccount.GetUTCTimeRequestV1.newBuilder().build();
		// Unlike the list tasks, this request passes its version as the int 1 and uses high
		// priority.
		return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB,
				"GetUTCTime", 1,
				utcTimeRequest.toByteArray(), 60L, BnCloudRequest.RequestPriority.HIGH);
	}

	@Override
	protected GpbAccount.GetUTCTimeResponseV1 parseResponse(byte[] response) throws InvalidProtocolBufferException {
		return GpbAccount.GetUTCTimeResponseV1.parseFrom(response);
	}
}
