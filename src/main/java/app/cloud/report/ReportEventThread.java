/*
 * Sends one reporting event to the cloud service on its own thread. The constructor captures the
 * delivery id, event code, detail text and the current time, and run turns them into a GPB
 * ReportingEventCommand request for the client's execute4. A BnCloudServiceException from that
 * call is logged, not rethrown.
 */
package app.cloud.report;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbPurchase;
import com.bn.nook.cloud.iface.Log;
import com.google.protobuf.AbstractMessageLite;

import com.bn.cloud.CloudApi.BnCloudServiceException;

public class ReportEventThread extends Thread {
    private BnCloudRequestClient handler;
    private long deliveryId;
    private long eventDate;
    private int eventCode;
    private String detailText;

    public ReportEventThread(BnCloudRequestClient handler, long deliveryId, int eventCode, String detailText) {
        this.handler = handler;
        this.deliveryId = deliveryId;
        // The event time is taken when the thread object is built, not when run sends it, so a
        // late start does not shift the reported time.
        this.eventDate = System.currentTimeMillis();
        this.eventCode = eventCode;
        this.detailText = detailText;
    }

    private BnCloudRequest createReportingEventRequest() {
        AbstractMessageLite build = GpbPurchase.ReportingEventRequestV1.newBuilder().setDeliveryId(this.deliveryId).setEventCode(this.eventCode).setDetailText(this.detailText).setEventDate(this.eventDate).build();
        Log.d("ReportEventThread", "createReportingEventRequest : " + build.toString());
        return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "ReportingEventCommand", 1, build.toByteArray(), 60L, BnCloudRequest.RequestPriority.DEFAULT);
    }

    @Override
    public void run() {
        // Without a client the event is only logged as an error and dropped.
        if (this.handler != null) {
            try {
                this.handler.execute4(createReportingEventRequest());
            } catch (BnCloudServiceException e) {
                Log.e("ReportEventThread", "Exception while Executing the Reporting Request ", e);
            }
        } else {
            Log.e("ReportEventThread", "Not able to get cloud request handler.  Will not send Report!");
        }
    }
}
