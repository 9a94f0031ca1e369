/*
 * Shares ASN.1 object identifiers as interface constants for naming attributes, digest and
 * signature algorithms, and access-description methods.
 */
package certificate.builder;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface X509Names {
    // object identifiers
    ASN1ObjectIdentifier commonName = new ASN1ObjectIdentifier("2.5.4.3").intern();
    /**
     * Each interned identifier is a shared canonical instance, so equal identifiers built
     * elsewhere and interned resolve to the same object.
     */
    ASN1ObjectIdentifier countryName = new ASN1ObjectIdentifier("2.5.4.6").intern();
    ASN1ObjectIdentifier localityName = new ASN1ObjectIdentifier("2.5.4.7").intern();
    ASN1ObjectIdentifier stateOrProvinceName = new ASN1ObjectIdentifier("2.5.4.8").intern();
    ASN1ObjectIdentifier organizationName = new ASN1ObjectIdentifier("2.5.4.10").intern();
    ASN1ObjectIdentifier organizationalUnitName = new ASN1ObjectIdentifier("2.5.4.11").intern();
    ASN1ObjectIdentifier telephoneNumber = new ASN1ObjectIdentifier("2.5.4.20").intern();
    ASN1ObjectIdentifier name = new ASN1ObjectIdentifier("2.5.4.41").intern();
    ASN1ObjectIdentifier organizationIdentifier = new ASN1ObjectIdentifier("2.5.4.97").intern();


    ASN1ObjectIdentifier sha1 = new ASN1ObjectIdentifier("1.3.14.3.2.26").intern();
    ASN1ObjectIdentifier ripemd160 = new ASN1ObjectIdentifier("1.3.36.3.2.1").intern();
    ASN1ObjectIdentifier ripemd160WithRsa = new ASN1ObjectIdentifier("1.3.36.3.3.1.2").intern();
    ASN1ObjectIdentifier rsaEncryption = new ASN1ObjectIdentifier("2.5.8.1.1").intern();

    ASN1ObjectIdentifier pkix = new ASN1ObjectIdentifier("1.3.6.1.5.5.7");
    /**
     * branch appends one arc to the parent, so pkixId1 is 1.3.6.1.5.5.7.1; pkix itself is not
     * interned.
     */
    ASN1ObjectIdentifier pkixId1 = pkix.branch("1");

    // CRL and Certificate Extensions
    ASN1ObjectIdentifier certificateExtension = new ASN1ObjectIdentifier("2.5.29");
    ASN1ObjectIdentifier accessDescription = pkix.branch("48");

    /**
     * Built from accessDescription (1.3.6.1.5.5.7.48), giving 1.3.6.1.5.5.7.48.2 here and
     * 1.3.6.1.5.5.7.48.1 for ocsp.
     */
    ASN1ObjectIdentifier caIssuers = accessDescription.branch("2").intern();
    ASN1ObjectIdentifier ocsp = accessDescription.branch("1").intern();

    //aliases
    ASN1ObjectIdentifier ocspAlias = ocsp;
    /**
     * The aliases hold the same objects as ocsp and caIssuers, so an identity comparison matches
     * under either name.
     */
    ASN1ObjectIdentifier caIssuersAlias = caIssuers;
}
