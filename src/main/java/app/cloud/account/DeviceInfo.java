/*
 * Holds the device identity fields a request describes: serial, model, product source id, software
 * version and build tag.
 */
package app.cloud.account;

public class DeviceInfo {
    private String serialNumber;
    private String modelNumber;
    private String productSourceId;
    private String softwareVersion;
    private String buildTag;

    /**
     * Lists all five fields; productSourceId and softwareVersion have no getters, so this is the
     * only place they appear.
     */
    @Override
    public String toString() {
        return "DeviceInfo{" +
                "mSerialNumber='" + serialNumber + '\'' +
                ", mModelNumber='" + modelNumber + '\'' +
                ", mProductSourceId='" + productSourceId + '\'' +
                ", mSoftwareVersion='" + softwareVersion + '\'' +
                ", mBuildTag='" + buildTag + '\'' +
                '}';
    }

    public DeviceInfo(String serialNumber,
                      String modelNumber,
                      String productSourceId,
                      String softwareVersion,
                      String buildTag) {
        this.serialNumber = serialNumber;
        this.modelNumber = modelNumber;
        this.productSourceId = productSourceId;
        this.softwareVersion = softwareVersion;
        this.buildTag = buildTag;
    }

    /**
     * GpbMessageUtil builds the device message from these three getters.
     */
    public String getBuildTag() {
        return buildTag;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
