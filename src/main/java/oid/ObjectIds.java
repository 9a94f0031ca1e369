/*
 * Declares a tree of ASN.1 object identifiers as interface constants. Each is built from its
 * parent with BouncyCastle's branch, which appends the given dot-separated components to the
 * parent's identifier.
 */
package oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface ObjectIds {
    /**
     * Every identifier below descends from this root, so changing it changes them all.
     */
    ASN1ObjectIdentifier rootArc = new ASN1ObjectIdentifier("1.3.6.1.4.1.22554");
    ASN1ObjectIdentifier deviceArc = rootArc.branch("1");

    ASN1ObjectIdentifier deviceIdArc = deviceArc.branch("1");
    /**
     * A branch may add several components at once: this is root.1.2.1.
     */
    ASN1ObjectIdentifier deviceDataArc = deviceArc.branch("2.1");
    ASN1ObjectIdentifier deviceEventArc = deviceArc.branch("2.2");
    ASN1ObjectIdentifier deviceStatusArc = deviceArc.branch("2.3");
    ASN1ObjectIdentifier deviceInfoArc = deviceArc.branch("2.4");

    ASN1ObjectIdentifier deviceIdV1Arc = deviceIdArc.branch("1");
    ASN1ObjectIdentifier deviceSubArc = deviceIdArc.branch("2");

    ASN1ObjectIdentifier deviceSubOneArc = deviceDataArc.branch("1");
    ASN1ObjectIdentifier deviceSubTwoArc = deviceDataArc.branch("2");

    /**
     * Resolves to root.1.1.2.1.2; its two siblings differ only in the last component, 22 and 42.
     */
    ASN1ObjectIdentifier deviceSubOneAltArc = deviceSubArc.branch("1.2");
    ASN1ObjectIdentifier deviceSubOneAltTwoArc = deviceSubArc.branch("1.22");
    ASN1ObjectIdentifier deviceSubOneAltThreeArc = deviceSubArc.branch("1.42");

    /**
     * Uses the same 1.2, 1.22 and 1.42 suffixes under deviceSubTwoArc, so this one is
     * root.1.2.1.2.1.2.
     */
    ASN1ObjectIdentifier deviceSubTwoDetailArc = deviceSubTwoArc.branch("1.2");
    ASN1ObjectIdentifier deviceSubTwoDetailTwoArc = deviceSubTwoArc.branch("1.22");
    ASN1ObjectIdentifier deviceSubTwoDetailThreeArc = deviceSubTwoArc.branch("1.42");

    /**
     * The service subtree sits at root.2; its arcs one, two and three carry numbered children
     * starting at 1.
     */
    ASN1ObjectIdentifier serviceArc = rootArc.branch("2");
    ASN1ObjectIdentifier serviceOneArc = serviceArc.branch("1");

    ASN1ObjectIdentifier serviceOneSubArc = serviceOneArc.branch("1");
    ASN1ObjectIdentifier serviceOneSubTwoArc = serviceOneArc.branch("2");
    ASN1ObjectIdentifier serviceOneSubThreeArc = serviceOneArc.branch("3");

    ASN1ObjectIdentifier serviceTwoArc = serviceArc.branch("2");
    ASN1ObjectIdentifier serviceTwoOneArc = serviceTwoArc.branch("1");
    ASN1ObjectIdentifier serviceTwoTwoArc = serviceTwoArc.branch("2");
    ASN1ObjectIdentifier serviceTwoThreeArc = serviceTwoArc.branch("3");
    ASN1ObjectIdentifier serviceTwoFourArc = serviceTwoArc.branch("4");

    ASN1ObjectIdentifier serviceThreeArc = serviceArc.branch("3");
    ASN1ObjectIdentifier serviceThreeOneArc = serviceThreeArc.branch("1");
    ASN1ObjectIdentifier serviceThreeTwoArc = serviceThreeArc.branch("2");
    ASN1ObjectIdentifier serviceThreeThreeArc = serviceThreeArc.branch("3");
    ASN1ObjectIdentifier serviceThreeFourArc = serviceThreeArc.branch("4");

    /**
     * thirdOneArc resolves to root.3.1.
     */
    ASN1ObjectIdentifier thirdArc = rootArc.branch("3");
    ASN1ObjectIdentifier thirdOneArc = thirdArc.branch("1");
}
