/*
 * Reads and writes the same DER layout as KeyBundle, except that the tagged extra element is
 * optional. fromObject turns an object or encoding into an instance through the private sequence
 * constructor, and toASN1Primitive writes it back. Every array is cloned on the way in and on the
 * way out, so the encoding cannot be changed through a shared array.
 */
package crypto.keys;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ASN1TaggedObject;

public class KeyBundleSeq
    extends ASN1Object
{
    private final int level;
    private final byte[] first;
    private final byte[] second;
    private final byte[] third;
    private final byte[] fourth;
    private final byte[] extra;

    public KeyBundleSeq(int level, byte[] first, byte[] second, byte[] third, byte[] fourth, byte[] extra)
    {
        this.level = level;
        this.first = Arrays.clone(first);
        this.second = Arrays.clone(second);
        this.third = Arrays.clone(third);
        this.fourth = Arrays.clone(fourth);
        this.extra = Arrays.clone(extra);
   }


    /**
     * Parses the layout toASN1Primitive() writes: version 0, then the inner list of level and four arrays, then
     * an optional third element holding extra.
     */
    private KeyBundleSeq(ASN1Sequence seq)
    {
        // Element 0 must be INTEGER 0; any other version is rejected before the inner list is
        // read.
        if (!(ASN1Integer.getInstance(seq.getObjectAt(0)).getValue().equals(BigInteger.valueOf(0))))
        {
            throw new IllegalArgumentException("unknown version of sequence");
        }

        // Two elements mean no extra, three mean extra is present; any other size is rejected.
        if (seq.size() != 2 && seq.size() != 3)
        {
            throw new IllegalArgumentException("key sequence wrong size");
        }

        // Inner elements are read by position, so the order must match toASN1Primitive(): level at 0, then first
        // through fourth at 1 to 4.
        ASN1Sequence inner = ASN1Sequence.getInstance(seq.getObjectAt(1));

        // intValue keeps the low 32 bits, so a level written from an int reads back unchanged.
        this.level = ASN1Integer.getInstance(inner.getObjectAt(0)).getValue().intValue();
        this.first = Arrays.clone(ASN1OctetString.getInstance(inner.getObjectAt(1)).getOctets());
        this.second = Arrays.clone(ASN1OctetString.getInstance(inner.getObjectAt(2)).getOctets());
        this.third = Arrays.clone(ASN1OctetString.getInstance(inner.getObjectAt(3)).getOctets());
        this.fourth = Arrays.clone(ASN1OctetString.getInstance(inner.getObjectAt(4)).getOctets());
        if (seq.size() == 3)
        {
           // Read with explicit tagging (true), matching the DERTaggedObject(true, 0, ...) that
           // toASN1Primitive writes.
           this.extra = Arrays.clone(ASN1OctetString.getInstance(ASN1TaggedObject.getInstance(seq.getObjectAt(2)),true).getOctets());
        }
        else
        {
            this.extra = null;
        }
    }

    /**
     * An existing instance is returned as is and null gives null. Anything else goes through
     * ASN1Sequence.getInstance, then the version and size checks.
     */
    public static KeyBundleSeq fromObject(Object seq)
    {
        if (seq instanceof KeyBundleSeq)
        {
            return (KeyBundleSeq)seq;
        }
        if (seq != null)
        {
            return new KeyBundleSeq(ASN1Sequence.getInstance(seq));
        }
        return null;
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

        // A null extra is left out, giving the two-element form that the parser reads back with
        // extra as null.
        if (extra != null)
        {
            v.add(new DERTaggedObject(true, 0, new DEROctetString(extra)));
        }

        return new DERSequence(v);
    }

    public byte[] getExtra()
    {
        // Returns a copy, so callers cannot change the stored bytes; when extra is absent, this is
        // null.
        return Arrays.clone(extra);
    }

    public int getLevel()
    {
        return level;
    }

    public byte[] getThird()
    {
        return Arrays.clone(third);
    }

    public byte[] getFourth()
    {
        return Arrays.clone(fourth);
    }

    public byte[] getSecond()
    {
        return Arrays.clone(second);
    }

    public byte[] getFirst()
    {
        return Arrays.clone(first);
    }
}
