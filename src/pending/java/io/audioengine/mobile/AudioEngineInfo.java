package io.audioengine.mobile;

import j9.c;

public class AudioEngineInfo
{
    @c("sdk_version")
    public String mSdkVersion;

    @c("api_version")
    public String mApiVersion;

    /**
     * Both fields are public and can be reassigned after construction.
     */
    public AudioEngineInfo(String sdkVersion, String apiVersion)
    {
        mSdkVersion = sdkVersion;
        mApiVersion = apiVersion;
    }
}
