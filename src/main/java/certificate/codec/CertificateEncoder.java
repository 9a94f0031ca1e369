/*
 * Wraps an algorithm identifier and a bit string in a SubjectPublicKeyInfo and returns its DER
 * encoding.
 */
package certificate.codec;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import org.bouncycastle.asn1.ASN1BitString;

public abstract class CertificateEncoder {

    public static byte[] encodeCertificate(AlgorithmIdentifier signatureAlgorithm,
                                           ASN1BitString signatureValue) {
        SubjectPublicKeyInfo cert;

        // Any failure while building or encoding yields null instead of an exception, so callers
        // must check the result.
        try {
            cert = new SubjectPublicKeyInfo(signatureAlgorithm, signatureValue);
            return toDerBytes(cert);
        } catch (Exception e) {
            return null;
        }
    }


    public static byte[] toDerBytes(SubjectPublicKeyInfo certificate) {
        try {
            return certificate.getEncoded("DER");
        } catch (Exception e) {
            return null;
        }
    }

}
