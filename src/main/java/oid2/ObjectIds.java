/*
 * Shared BouncyCastle ASN.1 object identifier constants. As interface fields they are implicitly
 * public, static and final, and each is parsed once when the interface is initialized.
 */
package oid2;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface ObjectIds {
    ASN1ObjectIdentifier algorithmOid = new ASN1ObjectIdentifier("1.2.410.200004.1.4");

    ASN1ObjectIdentifier keyOid = new ASN1ObjectIdentifier("1.2.410.200004.1.7");

    ASN1ObjectIdentifier parameterOid = new ASN1ObjectIdentifier("1.2.410.200004.1.15");

    ASN1ObjectIdentifier policyOid = new ASN1ObjectIdentifier("1.2.410.200004.7.1.1.1");

    ASN1ObjectIdentifier attributeOid = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.0.24");
}
