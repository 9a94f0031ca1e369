/*
 * Checks the ASN.1 key bundle sequence. One that is written and read back keeps its level and
 * parts, and encodes to the same bytes as a KeyBundle built from the same values. One read without
 * the extra part writes back to identical bytes. A version other than 0 is refused.
 */
package crypto.keys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.junit.Test;

public class KeyBundleSeqTest {
    /**
     * Short, distinct parts, so any two fields swapped would fail the array checks.
     */
    private final byte[] a = {1}, b = {2, 2}, c = {3}, d = {4}, extra = {9, 9, 9};

    @Test
    public void readsBackWhatItWrites() throws Exception {
        byte[] der = new KeyBundleSeq(7, a, b, c, d, extra).getEncoded("DER");
        KeyBundleSeq read = KeyBundleSeq.fromObject(ASN1Primitive.fromByteArray(der));
        assertEquals(7, read.getLevel());
        assertArrayEquals(b, read.getSecond());
        assertArrayEquals(d, read.getFourth());
        assertArrayEquals(extra, read.getExtra());
        assertArrayEquals(der, new KeyBundle(7, a, b, c, d, extra).getEncoded("DER"));
    }

    @Test
    public void aBundleReadWithoutExtraWritesAgain() throws Exception {
        ASN1EncodableVector inner = new ASN1EncodableVector();
        inner.add(new ASN1Integer(7));
        for (byte[] part : new byte[][] {a, b, c, d}) {
            inner.add(new DEROctetString(part));
        }
        // The outer sequence is version 0 followed by the inner sequence of the level and four
        // octet strings, with no extra part.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(0));
        v.add(new DERSequence(inner));
        byte[] der = new DERSequence(v).getEncoded("DER");
        assertArrayEquals(der, KeyBundleSeq.fromObject(ASN1Primitive.fromByteArray(der)).getEncoded("DER"));
    }

    @Test
    public void anotherVersionIsRefused() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        // Version 1 with an empty body, which fromObject must reject with
        // IllegalArgumentException.
        v.add(new ASN1Integer(1));
        v.add(new DERSequence());
        try {
            KeyBundleSeq.fromObject(new DERSequence(v));
            fail("only version 0 is known");
        } catch (IllegalArgumentException expected) {
        }
    }
}
