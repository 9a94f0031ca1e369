/*
 * Reads and writes a DER SEQUENCE of INTEGER 0 followed by two OCTET STRINGs. fromObject parses an
 * object or encoding through the private constructor. toASN1Primitive writes the same order back.
 * Arrays are cloned on input and output.
 */
package crypto.keys;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;

public class KeyPairSeq
    extends ASN1Object
{
    private final byte[] first;
    private final byte[] second;

    /**
     * Requires version 0 at index 0, then reads first at 1 and second at 2, the same order toASN1Primitive()
     * writes. The list size is not checked here.
     */
    private KeyPairSeq(ASN1Sequence seq)
    {
        if (!(ASN1Integer.getInstance(seq.getObjectAt(0)).getValue().equals(BigInteger.valueOf(0))))
        {
            throw new IllegalArgumentException("unknown version of sequence");
        }

        this.first = Arrays.clone(ASN1OctetString.getInstance(seq.getObjectAt(1)).getOctets());
        this.second = Arrays.clone(ASN1OctetString.getInstance(seq.getObjectAt(2)).getOctets());
    }

    public KeyPairSeq(byte[] first, byte[] second)
    {
        this.first = Arrays.clone(first);
        this.second = Arrays.clone(second);
    }

    /**
     * An existing instance is returned unchanged and null gives null. Anything else is parsed as a
     * sequence with version 0 required.
     */
    public static KeyPairSeq fromObject(Object seq)
    {
        if (seq instanceof KeyPairSeq)
        {
            return (KeyPairSeq)seq;
        }
        if (seq != null)
        {
            return new KeyPairSeq(ASN1Sequence.getInstance(seq));
        }
        return null;
    }

    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(new ASN1Integer(0L));
        v.add(new DEROctetString(first));
        v.add(new DEROctetString(second));

        return new DERSequence(v);
    }

    /**
     * Both getters return copies, so the caller cannot change the stored bytes.
     */
    public byte[] getFirst()
    {
        return Arrays.clone(first);
    }

    public byte[] getSecond()
    {
        return Arrays.clone(second);
    }
}
