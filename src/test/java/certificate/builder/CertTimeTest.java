/*
 * Checks that CertTime writes a date as an ASN.1 UTCTime when its year falls from 1950 to 2049 and
 * as a GeneralizedTime otherwise, and that the encoded form reads back to the same time.
 */
package certificate.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.TimeZone;
import java.util.GregorianCalendar;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.junit.Test;

public class CertTimeTest {
    /**
     * Midnight on the first of January of year in UTC; clear zeroes every time field, milliseconds
     * included, so the time string is exact.
     */
    private static Date utc(int year) {
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, 0, 1);
        return calendar.getTime();
    }

    @Test
    public void yearsFrom1950To2049TakeTheTwoDigitForm() {
        CertTime time = new CertTime(utc(2030));
        assertTrue(time.toASN1Primitive() instanceof ASN1UTCTime);
        // Four-digit year, month, day, hours, minutes and seconds, then GMT+00:00: the first of
        // January 2030 at midnight gives 20300101000000GMT+00:00.
        assertEquals("20300101000000GMT+00:00", time.getTimeString());
    }

    @Test
    public void yearsOutsideTheWindowKeepFourDigits() {
        CertTime time = new CertTime(utc(2050));
        assertTrue(time.toASN1Primitive() instanceof ASN1GeneralizedTime);
        // Reading the GeneralizedTime back through getInstance must give a time whose string
        // matches the original's toString.
        assertEquals(time.toString(), CertTime.getInstance(time.toASN1Primitive()).getTimeString());
    }
}
