/*
 * A response that holds only a command and a locally chosen error code: it has no message and
 * reports the client's unset id.
 */
package com.bn.cloud;

public class ErrorRequest extends CloudApi.CloudResponse {
    int code;

    @Override
    public int getErrorCode() {
        return this.code;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    public ErrorRequest(String command, int code) {
        super(command);
        this.code = code;
    }

    @Override
    public long getId() {
        return BnCloudRequestClient.unsetId;
    }
}
