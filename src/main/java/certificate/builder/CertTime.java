/*
 * Holds a certificate time as either a UTCTime or a GeneralizedTime primitive and hands that
 * primitive out as its ASN.1 form. Callers can wrap an already parsed time through getInstance or
 * the primitive constructor. They can also build one from a Date, which picks the encoding by
 * year. getTimeString reads the value back as text.
 */
package certificate.builder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.ASN1Choice;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERGeneralizedTime;

/**
 * Wraps one of two time encodings: ASN1UTCTime, or ASN1GeneralizedTime which is always the fallback when reading the
 * value back.
 */
public class CertTime extends ASN1Object implements ASN1Choice {

    ASN1Primitive timeObject;

    /**
     * Returns null for null and returns an existing CertTime unchanged. Any type other than the
     * two time primitives throws, and obj is non-null at that point, so getClass is reached.
     */
    public static CertTime getInstance(
            Object  obj) {
        if (obj == null || obj instanceof CertTime) {
            return (CertTime) obj;
        } else if (obj instanceof ASN1UTCTime) {
            return new CertTime((ASN1UTCTime) obj);
        } else if (obj instanceof ASN1GeneralizedTime) {
            return new CertTime((ASN1GeneralizedTime) obj);
        }

        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
    }

    public CertTime(
            ASN1Primitive time) {
        if (!(time instanceof ASN1UTCTime)
                && !(time instanceof ASN1GeneralizedTime)) {
            throw new IllegalArgumentException("unknown object passed to Time");
        }
        timeObject = time;
    }

    public CertTime(Date date) {
        SimpleTimeZone    tz = new SimpleTimeZone(0, "Z");
        DateFormat dateF = new SimpleDateFormat("yyyyMMddHHmmss");

        dateF.setTimeZone(tz);

        String d = dateF.format(date) + "Z";
        int year = Integer.parseInt(d.substring(0, 4));

        // The date is formatted in UTC with a trailing Z, e.g. 5 March 2024 10:00:00 UTC gives
        // 20240305100000Z. Years 1950 to 2049 drop the first two digits for UTCTime
        // (240305100000Z), and all other years keep the four-digit GeneralizedTime form.
        if (year < 1950 || year > 2049) {
            timeObject = new DERGeneralizedTime(d);
        } else {
            timeObject = new DERUTCTime(d.substring(2));
        }
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        return timeObject;
    }

    public String getTimeString() {
        // getAdjustedTime gives the UTCTime value with a four-digit year, so both branches return
        // the century.
        if (timeObject instanceof ASN1UTCTime) {
            return ((ASN1UTCTime) timeObject).getAdjustedTime();
        }

        // The constructors admit only ASN1UTCTime or ASN1GeneralizedTime, so anything that is not ASN1UTCTime is ASN1GeneralizedTime here.
        return ((ASN1GeneralizedTime) timeObject).getTime();
    }

    @Override
    public String toString()
    {
        return getTimeString();
    }
}
