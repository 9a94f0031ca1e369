/*
 * Sends a flag or unflag for one review as a FlagReview cloud request and reports the outcome to
 * subclass callbacks. The constructor fills the protobuf builder, and createRequest runs the
 * prepareRequest hook and then serializes the builder. The reply is parsed as a BasicResponse, and
 * its error flag picks onSuccess or onFailure.
 */
package com.lorvoro.lib.shop.productdetails;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.GpbCommons;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.google.protobuf.InvalidProtocolBufferException;

import app.cloud2.CloudRequestExecutor;
import app.cloud2.FailureResult;

public abstract class FlagReviewTask extends CloudRequestExecutor<GpbCommons.BasicResponse>
{
    protected abstract void onSuccess();
    protected abstract void onFailure();
    protected abstract void prepareRequest();

    private ProductInfo.FlagReviewRequest.Builder builder = ProductInfo.FlagReviewRequest.newBuilder();
    private int reviewId = 0;

    public FlagReviewTask(BnCloudRequestClient session, int reviewId, boolean flag)
    {
        super(session);

        this.reviewId = reviewId;

        // The boolean is sent as a string: "1" to flag and "0" to unflag.
        builder.setReviewId(reviewId).setFlag(flag ? "1" : "0");
    }

    @Override
    protected BnCloudRequest createRequest()
    {
        prepareRequest();

        // The payload version "1", the timeout argument 60 and high priority are the same for
        // every flag request.
        return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "FlagReview", Integer.valueOf(1).toString(), builder.build().toByteArray(), 60L, BnCloudRequest.RequestPriority.HIGH);
    }

    /**
     * Transport failures and error responses both end in onFailure, so subclasses handle a single
     * failure path.
     */
    @Override
    protected void handleError(final FailureResult result)
    {
        onFailure();
    }

    @Override
    protected GpbCommons.BasicResponse parseResponse(final byte[] response) throws InvalidProtocolBufferException
    {
        return GpbCommons.BasicResponse.parseFrom(response);
    }

    @Override
    protected void handleResponse(final GpbCommons.BasicResponse result)
    {
        if (result.getIsError())
        {
            onFailure();
        }
        else
        {
            onSuccess();
        }
    }
}
