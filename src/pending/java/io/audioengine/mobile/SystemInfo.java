package io.audioengine.mobile;

import j9.c;

public class SystemInfo
{
    @c("name")
    public String mOsName = "Android";

    @c("device")
    public String mDevice;

    @c("os_version")
    public String mOsVersion;

    /**
     * mOsName is fixed at "Android"; only the device and OS version come from the caller.
     */
    public SystemInfo(String device, String osVersion)
    {
        mDevice = device;
        mOsVersion = osVersion;
    }
}
