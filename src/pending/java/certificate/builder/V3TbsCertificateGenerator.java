package certificate.builder;

import ag.c;

import certificate.builder.a_2;
import certificate.builder.d;
import certificate.builder.e_2;
import certificate.builder.g_2;
import certificate.builder.h_2;

import lf.d1_2;
import lf.i1_2;
import lf.p0_2;

public class V3TbsCertificateGenerator {

    /**
     * Tag 0 holding the integer 2, the value that denotes version 3.
     */
    i1_2 version = new i1_2(true, 0, new lf.k_2(2L));
    lf.k_2 serialNumber;
    a_2 signature;
    c issuer;
    CertTime notBefore, notAfter;

    c subject;
    g_2 subjectPublicKey;
    e_2 extensions;
    private boolean isCA;

    private p0_2 issuerUniqueId;
    private p0_2 subjectUniqueId;

    public void setSerialNumber(
            lf.k_2 serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSignature(a_2 signature) {
        this.signature = signature;
    }

    public void setIssuer(c issuer) {
        this.issuer = issuer;
    }

    public void setNotBefore(CertTime notBefore) {
        this.notBefore = notBefore;
    }

    public void setNotAfter(CertTime notAfter) {
        this.notAfter = notAfter;
    }

    public void setSubject(c subject) {
        this.subject = subject;
    }

    public void setSubjectPublicKey(g_2 key) {
        this.subjectPublicKey = key;
    }

    public void setExtensions(e_2 extensions) {
        this.extensions = extensions;
        // Once isCA is set it is never cleared, even if extensions are later replaced or set to
        // null.
        if (extensions != null) {
            d retId = this.extensions.l(d.h);
            if ((retId != null) && retId.t() ) {
                isCA = true;
            }
        }
    }

    /**
     * Generate a V3 TBSCertificate object and return it.
     */
    public h_2 generateTbsCertificate() {
        // The subject may be left unset only when the extensions mark this as a CA; every other
        // field listed is always required.
        if ((serialNumber == null) || (signature == null)
                || (issuer == null) || (notBefore == null) || (notAfter == null)
                || ((subject == null) && !isCA)
                || (subjectPublicKey == null)) {
            throw new IllegalStateException("not all mandatory fields set in V3 TBScertificate generator");
        }

        // Field order is fixed: version, serial, signature, issuer, validity, subject, key, then
        // the optional tagged unique IDs (1, 2) and extensions (3).
        lf.f_2 seq = new lf.f_2();

        seq.a(version);
        seq.a(serialNumber);
        seq.a(signature);
        seq.a(issuer);

        //
        // before and after dates
        //
        lf.f_2 validity = new lf.f_2();

        // notBefore must precede notAfter inside the validity sequence.
        validity.a(notBefore);
        validity.a(notAfter);

        seq.a(new d1_2(validity));

        if (subject != null) {
            seq.a(subject);
        } else {
            // An empty sequence keeps the subject position filled so the later fields stay in
            // place.
            seq.a(new d1_2());     // empty subject field
        }

        seq.a(subjectPublicKey);

        if (issuerUniqueId != null) {
            seq.a(new i1_2(false, 1, issuerUniqueId));
        }

        if (subjectUniqueId != null) {
            seq.a(new i1_2(false, 2, subjectUniqueId));
        }

        if (extensions != null) {
            seq.a(new i1_2(true, 3, this.extensions));
        }

        // Wraps the sequence and returns the h_2 that h_2.r builds from it.
        return h_2.r(new d1_2(seq));
    }
}
