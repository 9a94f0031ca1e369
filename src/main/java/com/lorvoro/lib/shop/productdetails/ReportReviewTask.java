/*
 * Reports a review with a chosen comment value as a ReportReview cloud request. The constructor
 * fills the protobuf builder, and createRequest calls prepareRequest and then serializes the
 * builder. The parsed BasicResponse's error flag then picks onSuccess or onFailure.
 */
package com.lorvoro.lib.shop.productdetails;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.GpbCommons;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.gpb.util.GPBAppConstants;
import com.google.protobuf.InvalidProtocolBufferException;

import app.cloud2.CloudRequestExecutor;
import app.cloud2.FailureResult;

public abstract class ReportReviewTask extends CloudRequestExecutor<GpbCommons.BasicResponse>
{
    protected abstract void onSuccess();
    protected abstract void onFailure();
    protected abstract void prepareRequest();

    private ProductInfo.ReportReviewRequest.Builder builder = ProductInfo.ReportReviewRequest.newBuilder();
    private int reviewId = 0;

    public ReportReviewTask(BnCloudRequestClient session, int reviewId, GPBAppConstants.ReviewCommentValue value)
    {
        super(session);

        this.reviewId = reviewId;

        // The enum is sent as its protobuf number in decimal text. For example, a value numbered 2
        // is sent as "2".
        builder.setReviewId(reviewId).setValue(String.valueOf(value.getNumber()));
    }

    @Override
    protected BnCloudRequest createRequest()
    {
        prepareRequest();

        // The payload version "1", the timeout argument 60 and high priority are the same for
        // every report.
        return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "ReportReview", Integer.valueOf(1).toString(), builder.build().toByteArray(), 60L, BnCloudRequest.RequestPriority.HIGH);
    }

    /**
     * Transport failures and error responses both lead to onFailure.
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
