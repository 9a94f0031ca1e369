/*
 * Value pairing a request id with the stage it has reached; the String constructor maps a stage
 * name to ProgressStage through valueOf, so the name must match a constant exactly.
 */
package com.bn.cloud;

public class BnCloudRequestProgress {

    private long requestId;
    private ProgressStage stage;

    public BnCloudRequestProgress(long rischeduleId, String nprogressStage) {
        // An unknown or null name makes valueOf throw instead of falling back to UNKNOWN.
        this(rischeduleId, BnCloudRequestProgress.ProgressStage.valueOf(
                nprogressStage));
    }

    public BnCloudRequestProgress(long rischeduleId,
            BnCloudRequestProgress.ProgressStage nprogressStage) {
        super();
        this.requestId = rischeduleId;
        this.stage = nprogressStage;
    }

    public long getId() {
        return requestId;
    }

    public BnCloudRequestProgress.ProgressStage getStage() {
        return stage;
    }
    public String toString() {
        return "BnCloudRequestProgress[id= " + getId() +
            " stage= " + getStage() + "]";
    }

    public enum ProgressStage {
        UNKNOWN,
        WAITING_FOR_AUTHENTICATION,
        COMMUNICATING_WITH_CLOUD
    };

}
