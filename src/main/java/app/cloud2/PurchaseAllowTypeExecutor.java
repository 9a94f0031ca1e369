/*
 * Asks the cloud for this device's purchase allow type and stores the answer through
 * DeviceManager. createRequest sends a GPB request named "PurchaseAllowType", version 1, at high
 * priority, carrying the device model and the two-digit software version. parseResponse decodes
 * the reply bytes, and handleResponse saves its allow type string.
 */
package app.cloud2;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbPurchase;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.lorvoro.app.DeviceManager;

public class PurchaseAllowTypeExecutor extends CloudRequestExecutor<GpbPurchase.PurchaseAllowTypeResponseV1> {

    public PurchaseAllowTypeExecutor(BnCloudRequestClient requestClient) {
        super(requestClient);
    }

    @Override
    protected BnCloudRequest createRequest() {
        byte[] purchaseAllowBytes = GpbPurchase.PurchaseBlockStatusRequestV1.newBuilder().setModelId(DeviceManager.getModel(NookApplication.getContext())).setClientVersion(DeviceUtils.getTwoDigitSoftwareVersionFromManifest(NookApplication.getContext())).build().toByteArray();
        return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "PurchaseAllowType", 1, purchaseAllowBytes, 60L, BnCloudRequest.RequestPriority.HIGH);
    }

    @Override
    protected void handleError(FailureResult failureResult) {
        // Only logs, with nothing written to DeviceManager, so any allow type stored earlier stays
        // in place.
        Log.e("PurchaseAllowTypeExecutor", " Error fetching Purchase Allow Type from cloud: " + failureResult);
    }

    @Override
    protected GpbPurchase.PurchaseAllowTypeResponseV1 parseResponse(byte[] bytes) throws com.google.protobuf.InvalidProtocolBufferException {
        return GpbPurchase.PurchaseAllowTypeResponseV1.parseFrom(bytes);
    }

    @Override
    protected void handleResponse(GpbPurchase.PurchaseAllowTypeResponseV1 purchaseAllowTypeResponseV1) {
        String purchaseAllowType = purchaseAllowTypeResponseV1.getAllowType();
        DeviceManager.setPurchaseAllowType(NookApplication.getContext(), purchaseAllowType);
        Log.d("PurchaseAllowTypeExecutor", " Purchase Allow  Type received from cloud: " + purchaseAllowType);
    }
}
