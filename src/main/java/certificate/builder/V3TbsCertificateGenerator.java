/*
 * Collects the fields of an X.509 version 3 to-be-signed certificate through setters and assembles
 * them into a TBSCertificate in generateTbsCertificate. The setters only store values, except that
 * setExtensions also lets a certificate go without a subject when the extensions carry a critical
 * subject alternative name. Generation checks that the mandatory fields are present and throws
 * IllegalStateException otherwise.
 */
package certificate.builder;

import org.bouncycastle.asn1.x500.X500Name;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERBitString;

public class V3TbsCertificateGenerator {

    /**
     * Explicitly tagged [0] holding 2, the integer value X.509 uses to mark version 3.
     */
    DERTaggedObject version = new DERTaggedObject(true, 0, new ASN1Integer(2L));
    ASN1Integer serialNumber;
    AlgorithmIdentifier signature;
    X500Name issuer;
    CertTime notBefore, notAfter;

    X500Name subject;
    SubjectPublicKeyInfo subjectPublicKey;
    Extensions extensions;
    private boolean isCA;

    private DERBitString issuerUniqueId;
    private DERBitString subjectUniqueId;

    public void setSerialNumber(
            ASN1Integer serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSignature(AlgorithmIdentifier signature) {
        this.signature = signature;
    }

    public void setIssuer(X500Name issuer) {
        this.issuer = issuer;
    }

    public void setNotBefore(CertTime notBefore) {
        this.notBefore = notBefore;
    }

    public void setNotAfter(CertTime notAfter) {
        this.notAfter = notAfter;
    }

    public void setSubject(X500Name subject) {
        this.subject = subject;
    }

    public void setSubjectPublicKey(SubjectPublicKeyInfo key) {
        this.subjectPublicKey = key;
    }

    /**
     * Once a critical subjectAlternativeName is seen, the isCA flag stays true; a later call with
     * null or with other extensions does not clear it.
     */
    public void setExtensions(Extensions extensions) {
        this.extensions = extensions;
        if (extensions != null) {
            Extension retId = this.extensions.getExtension(Extension.subjectAlternativeName);
            if ((retId != null) && retId.isCritical() ) {
                isCA = true;
            }
        }
    }

    /**
     * Generate a V3 TBSCertificate object and return it.
     */
    public TBSCertificate generateTbsCertificate() {
        // Subject may be null only after setExtensions saw a critical subjectAlternativeName; it
        // is then encoded as an empty sequence below.
        if ((serialNumber == null) || (signature == null)
                || (issuer == null) || (notBefore == null) || (notAfter == null)
                || ((subject == null) && !isCA)
                || (subjectPublicKey == null)) {
            throw new IllegalStateException("not all mandatory fields set in V3 TBScertificate generator");
        }

        ASN1EncodableVector seq = new ASN1EncodableVector();

        // Elements are added in the fixed order of the TBSCertificate sequence, which the parser
        // at the end reads by position, so reordering them breaks parsing.
        seq.add(version);
        seq.add(serialNumber);
        seq.add(signature);
        seq.add(issuer);

        //
        // before and after dates
        //
        ASN1EncodableVector validity = new ASN1EncodableVector();

        // Validity is its own nested sequence with notBefore first.
        validity.add(notBefore);
        validity.add(notAfter);

        seq.add(new DERSequence(validity));

        if (subject != null) {
            seq.add(subject);
        } else {
            seq.add(new DERSequence());     // empty subject field
        }

        seq.add(subjectPublicKey);

        // Optional unique identifiers are implicitly tagged [1] and [2], while the extensions
        // below are explicitly tagged [3].
        if (issuerUniqueId != null) {
            seq.add(new DERTaggedObject(false, 1, issuerUniqueId));
        }

        if (subjectUniqueId != null) {
            seq.add(new DERTaggedObject(false, 2, subjectUniqueId));
        }

        if (extensions != null) {
            seq.add(new DERTaggedObject(true, 3, this.extensions));
        }

        // Wraps the sequence and returns the TBSCertificate that TBSCertificate.r builds from it.
        return TBSCertificate.getInstance(new DERSequence(seq));
    }
}
