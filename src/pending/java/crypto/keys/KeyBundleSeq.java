package crypto.keys;

import java.math.BigInteger;

import gh.a_2;
import lf.d1_2;
import lf.f_2;
import lf.i1_2;
import lf.k_2;
import lf.o_2;
import lf.s_2;
import lf.t_2;
import lf.z0_2;
import lf.z_2;

public class KeyBundleSeq
    extends lf.m_2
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
        this.first = a_2.d(first);
        this.second = a_2.d(second);
        this.third = a_2.d(third);
        this.fourth = a_2.d(fourth);
        this.extra = a_2.d(extra);
   }


    /**
     * Parses the layout c() writes: version 0, then the inner list of level and four arrays, then
     * an optional third element holding extra.
     */
    private KeyBundleSeq(t_2 seq)
    {
        if (!(k_2.x(seq.A(0)).z().equals(BigInteger.valueOf(0))))
        {
            throw new IllegalArgumentException("unknown version of sequence");
        }

        // A list of size 2 has no extra. Size 3 carries extra at index 2. Any other size is
        // rejected.
        if (seq.size() != 2 && seq.size() != 3)
        {
            throw new IllegalArgumentException("key sequence wrong size");
        }

        // Inner elements are read by position, so the order must match c(): level at 0, then first
        // through fourth at 1 to 4.
        t_2 inner = t_2.x(seq.A(1));

        // intValue() keeps only the low 32 bits when the stored level does not fit an int.
        this.level = k_2.x(inner.A(0)).z().intValue();
        this.first = a_2.d(o_2.x(inner.A(1)).z());
        this.second = a_2.d(o_2.x(inner.A(2)).z());
        this.third = a_2.d(o_2.x(inner.A(3)).z());
        this.fourth = a_2.d(o_2.x(inner.A(4)).z());
        if (seq.size() == 3)
        {
           this.extra = a_2.d(o_2.y(z_2.x(seq.A(2)),true).z());
        }
        else
        {
            // A two-element list leaves extra null.
            this.extra = null;
        }
    }

    /**
     * Returns the same instance when already parsed and null for null. Otherwise it parses, and a
     * wrong version or size throws IllegalArgumentException.
     */
    public static KeyBundleSeq fromObject(Object seq)
    {
        if (seq instanceof KeyBundleSeq)
        {
            return (KeyBundleSeq)seq;
        }
        if (seq != null)
        {
            return new KeyBundleSeq(t_2.x(seq));
        }
        return null;
    }

    public s_2 c()
    {
        f_2 v = new f_2();

        v.a(new k_2(0L));

        f_2 v2 = new f_2();

        v2.a(new k_2(level));
        v2.a(new z0_2(first));
        v2.a(new z0_2(second));
        v2.a(new z0_2(third));
        v2.a(new z0_2(fourth));

        v.a(new d1_2(v2));

        v.a(new i1_2(true, 0, new z0_2(extra)));

        return new d1_2(v);
    }

    public byte[] getExtra()
    {
        return a_2.d(extra);
    }

    public int getLevel()
    {
        return level;
    }

    public byte[] getThird()
    {
        return a_2.d(third);
    }

    public byte[] getFourth()
    {
        return a_2.d(fourth);
    }

    public byte[] getSecond()
    {
        return a_2.d(second);
    }

    public byte[] getFirst()
    {
        return a_2.d(first);
    }
}
