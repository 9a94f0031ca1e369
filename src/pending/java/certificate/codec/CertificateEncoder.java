package certificate.codec;

import certificate.builder.a_2;
import certificate.builder.g_2;

import lf.e_2;

public abstract class CertificateEncoder {

    /**
     * Any failure yields null instead of an exception, so callers must check for null.
     */
    public static byte[] encodeCertificate(a_2 signatureAlgorithm,
                                           e_2 signatureValue) {
        g_2 cert;

        try {
            cert = new g_2(signatureAlgorithm, signatureValue);
            return toDerBytes(cert);
        } catch (Exception e) {
            return null;
        }
    }


    public static byte[] toDerBytes(g_2 certificate) {
        try {
            // "DER" selects the distinguished encoding of the certificate.
            return certificate.k("DER");
        } catch (Exception e) {
            return null;
        }
    }

}
