/*
 * Passes the certificate, license key and license data to AdobeNativeInterface.setLicense and
 * returns its Int result; the log line leaves out all three values.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class SetLicenseCall(val cert: String?, val licenseKey: String?, val licenseData: String?) : () -> Int {
    override fun invoke(): Int {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [setLicense] ");
        return AdobeNativeInterface.setLicense(cert, licenseKey, licenseData)
    }
}
