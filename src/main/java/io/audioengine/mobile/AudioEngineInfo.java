/*
 * Gson data holder for the SDK and API version strings, serialized under the keys sdk_version and
 * api_version.
 */
package io.audioengine.mobile;

import com.google.gson.annotations.SerializedName;

public class AudioEngineInfo
{
    @SerializedName("sdk_version")
    public String mSdkVersion;

    @SerializedName("api_version")
    public String mApiVersion;

    public AudioEngineInfo(String sdkVersion, String apiVersion)
    {
        mSdkVersion = sdkVersion;
        mApiVersion = apiVersion;
    }
}
