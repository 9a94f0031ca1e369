package crypto.keys;

import gh.a_2;
import lf.d1_2;
import lf.f_2;
import lf.i1_2;
import lf.k_2;
import lf.s_2;
import lf.z0_2;

/**
 * Holds a level, four byte arrays and an extra array. c() always writes them in one fixed order,
 * with version 0 first.
 */
public class KeyBundle
    extends lf.m_2
{
    private final int level;
    private final byte[] first;
    private final byte[] second;
    private final byte[] third;
    private final byte[] fourth;
    private final byte[] extra;

    public KeyBundle(int level, byte[] first, byte[] second, byte[] third, byte[] fourth, byte[] extra)
    {
        this.level = level;
        this.first = a_2.d(first);
        this.second = a_2.d(second);
        this.third = a_2.d(third);
        this.fourth = a_2.d(fourth);
        this.extra = a_2.d(extra);
    }

    public s_2 c()
    {
        f_2 v = new f_2();

        // Version 0. KeyBundleSeq's parsing constructor rejects any other value, so it must stay
        // first.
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
}
