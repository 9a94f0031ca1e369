/*
 * Writes its data as DER: a SEQUENCE holding INTEGER 0, an inner SEQUENCE of level and the four
 * OCTET STRINGs, then extra as an explicitly tagged [0] OCTET STRING.
 */
package crypto.keys;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;

/**
 * Holds a level, four byte arrays and an extra array. toASN1Primitive() always writes them in one fixed order,
 * with version 0 first.
 */
public class KeyBundle
    extends ASN1Object
{
    private final int level;
    private final byte[] first;
    private final byte[] second;
    private final byte[] third;
    private final byte[] fourth;
    private final byte[] extra;

    /**
     * The arrays are cloned, so the caller changing them later does not alter the encoding.
     */
    public KeyBundle(int level, byte[] first, byte[] second, byte[] third, byte[] fourth, byte[] extra)
    {
        this.level = level;
        this.first = Arrays.clone(first);
        this.second = Arrays.clone(second);
        this.third = Arrays.clone(third);
        this.fourth = Arrays.clone(fourth);
        this.extra = Arrays.clone(extra);
    }

    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(new ASN1Integer(0L));

        ASN1EncodableVector v2 = new ASN1EncodableVector();

        v2.add(new ASN1Integer(level));
        v2.add(new DEROctetString(first));
        v2.add(new DEROctetString(second));
        v2.add(new DEROctetString(third));
        v2.add(new DEROctetString(fourth));

        v.add(new DERSequence(v2));

        // Explicit tagging (true) wraps the complete OCTET STRING inside the [0] tag.
        v.add(new DERTaggedObject(true, 0, new DEROctetString(extra)));

        return new DERSequence(v);
    }
}
