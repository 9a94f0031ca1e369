package org.readium.nook.sdk.android.launcher.util;

import java.security.PrivateKey;
import java.security.cert.Certificate;

import server.ConnectivityUtils;

/**
 * Redeclares stop and getLocalPort from ConnectivityUtils and adds the socket's certificate and
 * private key.
 */
public interface NookAsyncSSLServerSocket extends ConnectivityUtils
{
    @Override
    void stop();

    Certificate getCertificate();
    PrivateKey getPrivateKey();

    @Override
    int getLocalPort();
}
