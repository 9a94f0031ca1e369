/*
 * Checks that recording reading twice on the same day yields a streak count of one and one ebook
 * day in the usage counts for today's month, year and day. A profile row with id 1 is inserted
 * first so that both lookups have a profile to read.
 */
package com.bn.nook.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;

import app.entitlements.ProfileManager;
import app.entitlements.ProfileUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A day of reading counts once in the profile's streak and in the days its trends screen shows. */
@RunWith(RobolectricTestRunner.class)
public class UsageStatisticsUtilTest {

    @Test
    public void readingTodayStartsAStreakAndCountsOneDay() {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues profile = new ContentValues();
        profile.put("luid", "1");
        profile.put("profileId", 1);
        profile.put("type", 1);
        profile.put("userid", 0);
        app.getContentResolver().insert(ProfileUris.CLIENT_URI, profile);

        // The second call on the same day must not add another day, and the count of 1 below
        // proves that the repeat is collapsed.
        UsageStatisticsUtil.updateStreak(app, true);
        UsageStatisticsUtil.updateStreak(app, true);

        assertEquals(1, UsageStatisticsUtil.readStreakInfo(app.getContentResolver(), 1, true, false).getCount());
        // Month name, year and day of month all come from one timestamp, so the lookup keys match
        // the day just recorded unless the run crosses midnight.
        long now = System.currentTimeMillis();
        assertEquals(Integer.valueOf(1), ProfileManager.getUsageStatsCounts(app, 1, DateUtils2.getMonthName(now),
                String.valueOf(DateUtils2.getYear(now)), DateUtils2.formatDayOfMonth(now)).get("ebook"));
    }
}
