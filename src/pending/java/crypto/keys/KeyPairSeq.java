package crypto.keys;

import java.math.BigInteger;

import gh.a_2;
import lf.d1_2;
import lf.f_2;
import lf.k_2;
import lf.o_2;
import lf.s_2;
import lf.t_2;
import lf.z0_2;

public class KeyPairSeq
    extends lf.m_2
{
    private final byte[] first;
    private final byte[] second;

    /**
     * Requires version 0 at index 0, then reads first at 1 and second at 2, the same order c()
     * writes. The list size is not checked here.
     */
    private KeyPairSeq(t_2 seq)
    {
        if (!(k_2.x(seq.A(0)).z().equals(BigInteger.valueOf(0))))
        {
            throw new IllegalArgumentException("unknown version of sequence");
        }

        this.first = a_2.d(o_2.x(seq.A(1)).z());
        this.second = a_2.d(o_2.x(seq.A(2)).z());
    }

    public KeyPairSeq(byte[] first, byte[] second)
    {
        this.first = a_2.d(first);
        this.second = a_2.d(second);
    }

    /**
     * Returns the same instance when already parsed and null for null. Otherwise it parses the
     * list.
     */
    public static KeyPairSeq fromObject(Object seq)
    {
        if (seq instanceof KeyPairSeq)
        {
            return (KeyPairSeq)seq;
        }
        if (seq != null)
        {
            return new KeyPairSeq(t_2.x(seq));
        }
        return null;
    }

    public s_2 c()
    {
        f_2 v = new f_2();

        v.a(new k_2(0L));
        v.a(new z0_2(first));
        v.a(new z0_2(second));

        return new d1_2(v);
    }

    public byte[] getFirst()
    {
        return a_2.d(first);
    }

    public byte[] getSecond()
    {
        return a_2.d(second);
    }
}
