package certificate.builder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

import lf.a0_2;
import lf.j1_2;
import lf.m_2;
import lf.s_2;
import lf.u0_2;

/**
 * Wraps one of two time encodings: a0_2, or lf.i_2 which is always the fallback when reading the
 * value back.
 */
public class CertTime extends m_2 implements lf.d {

    s_2 timeObject;

    public static CertTime getInstance(
            Object  obj) {
        // A null argument passes through and comes back as null.
        if (obj == null || obj instanceof CertTime) {
            return (CertTime) obj;
        } else if (obj instanceof a0_2) {
            return new CertTime((a0_2) obj);
        } else if (obj instanceof lf.i_2) {
            return new CertTime((lf.i_2) obj);
        }

        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
    }

    public CertTime(
            s_2 time) {
        if (!(time instanceof a0_2)
                && !(time instanceof lf.i_2)) {
            throw new IllegalArgumentException("unknown object passed to Time");
        }
        timeObject = time;
    }

    public CertTime(Date date) {
        // Zero offset makes the formatted digits UTC, matching the "Z" appended below.
        SimpleTimeZone    tz = new SimpleTimeZone(0, "Z");
        DateFormat dateF = new SimpleDateFormat("yyyyMMddHHmmss");

        dateF.setTimeZone(tz);

        String d = dateF.format(date) + "Z";
        int year = Integer.parseInt(d.substring(0, 4));

        // Years 1950 to 2049 drop the century, e.g. 2030 becomes "300101000000Z"; years outside
        // that range keep all four digits.
        if (year < 1950 || year > 2049) {
            timeObject = new u0_2(d);
        } else {
            timeObject = new j1_2(d.substring(2));
        }
    }

    @Override
    public s_2 c()
    {
        return timeObject;
    }

    public String getTimeString() {
        if (timeObject instanceof a0_2) {
            return ((a0_2) timeObject).x();
        }

        // The constructors admit only a0_2 or lf.i_2, so anything that is not a0_2 is lf.i_2 here.
        return ((lf.i_2) timeObject).A();
    }

    @Override
    public String toString()
    {
        return getTimeString();
    }
}
