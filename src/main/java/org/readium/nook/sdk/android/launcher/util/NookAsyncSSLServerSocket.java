package org.readium.nook.sdk.android.launcher.util;

import java.security.PrivateKey;
import java.security.cert.Certificate;

import com.koushikdutta.async.AsyncServerSocket;

/**
 * Redeclares stop and getLocalPort from AsyncServerSocket and adds the socket's certificate and
 * private key.
 */
public interface NookAsyncSSLServerSocket extends AsyncServerSocket
{
    @Override
    void stop();

    Certificate getCertificate();
    PrivateKey getPrivateKey();

    @Override
    int getLocalPort();
}
