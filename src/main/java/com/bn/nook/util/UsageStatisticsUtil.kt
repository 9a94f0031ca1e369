/*
 * Keeps per-profile reading statistics in one row of a content provider table: streaks, per-format
 * counts, time spent, words read and how reading time falls across five parts of the day. Most
 * statistics have _local and _remote column sets, and some also have _reading and _listening
 * variants. The query*Cursor methods project those columns, the read* methods turn the first row
 * into small holder objects, and the save* methods write only the _local columns back, updating
 * the profile's row or inserting one. The update*, merge* and distribute* methods combine stored
 * local values, remote values and new session values before saving. A session is timed through
 * shared companion state: startCountReadingTime records the start, and calculateTimeInfo must be
 * called afterwards to spread and store the elapsed time.
 */
package com.bn.nook.util

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.bn.nook.cloud.iface.Log
import com.bn.nook.model.product.ProductModel
import app.entitlements.Bounds
import app.entitlements.Checkpoint
import app.entitlements.FormatRankingInfo
import app.entitlements.Lease
import app.entitlements.ProfileManager
import app.entitlements.ProfileUris
import app.entitlements.Range
import app.entitlements.Sample
import app.entitlements.Tally
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.format.DateTimeParseException
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

abstract class UsageStatisticsUtil {

    companion object {
        private const val TAG = "UsageStatisticsUtil"

        /**
         * Used as the query selection, while the update calls use PROFILE_ID_SELECTION; both bind
         * profileId as the single argument, so each read or write touches only the current
         * profile's row.
         */
        private const val PROFILE_ID_QUERY_SELECTION = "profileId=? "
        private const val PROFILE_ID_SELECTION = "profileId=?"
        /**
         * Put into ContentValues only when an update matched no row, so an inserted row carries
         * the profile it belongs to.
         */
        private const val KEY_PROFILE_ID = "profileId"

        /**
         * Column prefixes; full column names come from buildSourceColumn or buildTypedColumn,
         * which append a source suffix and, for some prefixes, a reading or listening part.
         */
        private const val KEY_MODIFIED_DATE = "modified_date"
        private const val KEY_STREAK_COUNT = "streak_count"
        private const val KEY_READ_AUDIOBOOKS = "read_audiobooks"
        private const val KEY_READ_BOOKS = "read_books"
        private const val KEY_READ_COMICS = "read_comics"
        private const val KEY_READ_KIDS = "read_kids"
        private const val KEY_READ_MAGAZINES = "read_magazines"
        private const val KEY_READ_NEWSPAPERS = "read_newspapers"
        /**
         * The time_days columns are shared in different ways: time spent and reader type both save
         * the untyped time_days_start_local, but time spent uses the typed time_days columns while
         * reader type uses the untyped time_days_local.
         */
        private const val KEY_TIME_DAYS_START = "time_days_start"
        private const val KEY_DAILY_TIME_TOTAL = "daily_time_total"
        private const val KEY_TIME_DAYS = "time_days"
        private const val KEY_WORDS_READ_TIME = "words_read_time"
        private const val KEY_WORDS_READ_TOTAL = "words_read_total"
        private const val KEY_READER_TYPE_TIME_IN_MORNING = "reader_type_time_in_morning"
        private const val KEY_READER_TYPE_TIME_IN_NOON = "reader_type_time_in_noon"
        private const val KEY_READER_TYPE_TIME_IN_EVENING = "reader_type_time_in_evening"
        private const val KEY_READER_TYPE_TIME_IN_NIGHT = "reader_type_time_in_night"

        // Time periods of the day: 0-5, 5-12, 12-17, 17-22 and 22-24 hours
        private const val TIME_PERIOD_MIDNIGHT = 1
        /**
         * These values are only compared for equality in the when blocks below, and toTimePeriod
         * maps an hour of the day onto one of them.
         */
        private const val TIME_PERIOD_MORNING = 2
        private const val TIME_PERIOD_NOON = 3
        private const val TIME_PERIOD_EVENING = 4
        private const val TIME_PERIOD_NIGHT = 5

        /**
         * Start of the session being timed, in epoch milliseconds, with 0 meaning no session is
         * running; startCountReadingTime sets it and calculateTimeInfo consumes it and resets it
         * to 0.
         */
        private var mReadingStartTime: Long = 0
        /**
         * Period of the slice being handled in distributeReadingTime's loop; it is written and
         * read only there, once per iteration.
         */
        private var mTimePeriod: Int? = null

        /**
         * Reads a column by name from the cursor's current row; a column missing from the
         * projection gives 0 instead of an exception, so the read* methods can fill their holders
         * from whatever row they get.
         */
        private fun getIntColumn(cursor: Cursor, columnName: String): Int {
            val index = cursor.getColumnIndex(columnName)
            return if (index >= 0) cursor.getInt(index) else 0
        }

        /**
         * Same lookup as getIntColumn for long values, giving 0L when the column is absent.
         */
        private fun getLongColumn(cursor: Cursor, columnName: String): Long {
            val index = cursor.getColumnIndex(columnName)
            return if (index >= 0) cursor.getLong(index) else 0L
        }

        /**
         * Double variant used for the part-of-day hour totals, giving 0.0 when the column is
         * absent.
         */
        private fun getDoubleColumn(cursor: Cursor, columnName: String): Double {
            val index = cursor.getColumnIndex(columnName)
            return if (index >= 0) cursor.getDouble(index) else 0.0
        }

        /**
         * Appends only the source suffix; for example, read_books with isRemote false becomes
         * read_books_local.
         */
        private fun buildSourceColumn(prefix: String, isRemote: Boolean): String {
            return if (isRemote) {
                prefix + "_remote"
            } else {
                prefix + "_local"
            }
        }

        /**
         * Adds both the activity part and the source suffix: streak_count with isReading true and
         * isRemote false becomes streak_count_reading_local, and with isReading false and isRemote
         * true it becomes streak_count_listening_remote.
         */
        private fun buildTypedColumn(prefix: String, isReading: Boolean, isRemote: Boolean): String {
            return if (isReading) {
                if (isRemote) {
                    prefix + "_reading_remote"
                } else {
                    prefix + "_reading_local"
                }
            } else {
                if (isRemote) {
                    prefix + "_listening_remote"
                } else {
                    prefix + "_listening_local"
                }
            }
        }

        /**
         * Projects the modified date and streak count for one activity and one source, filtered by
         * profileId. It returns null when there is no resolver; a non-null cursor belongs to the
         * caller, who must close it, as readStreakInfo does.
         */
        @JvmStatic
        fun queryStreakCursor(
            contentResolver: ContentResolver?,
            profileId: Long,
            isReading: Boolean,
            isRemote: Boolean
        ): Cursor? {
            if (contentResolver == null) return null
            return contentResolver.query(
                ProfileUris.PROFILE_USAGE_STATISTIC_URI,
                arrayOf(
                    buildTypedColumn(KEY_MODIFIED_DATE, isReading, isRemote),
                    buildTypedColumn(KEY_STREAK_COUNT, isReading, isRemote)
                ),
                PROFILE_ID_QUERY_SELECTION,
                arrayOf(profileId.toString()),
                null
            )
        }

        /**
         * Projects the six per-format read counters for one source; readFormatRanking reads them
         * back using the same built column names.
         */
        @JvmStatic
        fun queryReadCountsCursor(
            contentResolver: ContentResolver?,
            profileId: Long,
            isRemote: Boolean
        ): Cursor? {
            if (contentResolver == null) return null
            return contentResolver.query(
                ProfileUris.PROFILE_USAGE_STATISTIC_URI,
                arrayOf(
                    buildSourceColumn(KEY_READ_AUDIOBOOKS, isRemote),
                    buildSourceColumn(KEY_READ_BOOKS, isRemote),
                    buildSourceColumn(KEY_READ_COMICS, isRemote),
                    buildSourceColumn(KEY_READ_KIDS, isRemote),
                    buildSourceColumn(KEY_READ_MAGAZINES, isRemote),
                    buildSourceColumn(KEY_READ_NEWSPAPERS, isRemote)
                ),
                PROFILE_ID_QUERY_SELECTION,
                arrayOf(profileId.toString()),
                null
            )
        }

        /**
         * Mixes one untyped column, the shared start time, with two columns typed by activity,
         * matching exactly what saveTimeSpentInfo writes.
         */
        @JvmStatic
        fun queryTimeSpentCursor(
            contentResolver: ContentResolver?,
            profileId: Long,
            isReading: Boolean,
            isRemote: Boolean
        ): Cursor? {
            if (contentResolver == null) return null
            return contentResolver.query(
                ProfileUris.PROFILE_USAGE_STATISTIC_URI,
                arrayOf(
                    buildSourceColumn(KEY_TIME_DAYS_START, isRemote),
                    buildTypedColumn(KEY_DAILY_TIME_TOTAL, isReading, isRemote),
                    buildTypedColumn(KEY_TIME_DAYS, isReading, isRemote)
                ),
                PROFILE_ID_QUERY_SELECTION,
                arrayOf(profileId.toString()),
                null
            )
        }

        /**
         * Projects the words-read time and total for one source; saveWordsReadInfo writes only the
         * _local pair of these.
         */
        @JvmStatic
        fun queryWordsReadCursor(
            contentResolver: ContentResolver?,
            profileId: Long,
            isRemote: Boolean
        ): Cursor? {
            if (contentResolver == null) return null
            return contentResolver.query(
                ProfileUris.PROFILE_USAGE_STATISTIC_URI,
                arrayOf(
                    buildSourceColumn(KEY_WORDS_READ_TIME, isRemote),
                    buildSourceColumn(KEY_WORDS_READ_TOTAL, isRemote)
                ),
                PROFILE_ID_QUERY_SELECTION,
                arrayOf(profileId.toString()),
                null
            )
        }

        /**
         * Projects the shared start time, the untyped day count and the four part-of-day totals,
         * which readReaderTypeInfo maps onto a Bounds.
         */
        @JvmStatic
        fun queryReaderTypeCursor(
            contentResolver: ContentResolver?,
            profileId: Long,
            isRemote: Boolean
        ): Cursor? {
            if (contentResolver == null) return null
            return contentResolver.query(
                ProfileUris.PROFILE_USAGE_STATISTIC_URI,
                arrayOf(
                    buildSourceColumn(KEY_TIME_DAYS_START, isRemote),
                    buildSourceColumn(KEY_TIME_DAYS, isRemote),
                    buildSourceColumn(KEY_READER_TYPE_TIME_IN_MORNING, isRemote),
                    buildSourceColumn(KEY_READER_TYPE_TIME_IN_NOON, isRemote),
                    buildSourceColumn(KEY_READER_TYPE_TIME_IN_EVENING, isRemote),
                    buildSourceColumn(KEY_READER_TYPE_TIME_IN_NIGHT, isRemote)
                ),
                PROFILE_ID_QUERY_SELECTION,
                arrayOf(profileId.toString()),
                null
            )
        }

        /**
         * Returns null only when there is no resolver; otherwise it always returns a Tally, which
         * keeps its defaults when the query gives no cursor or no row. count holds the streak
         * length and total holds the last modified time in epoch milliseconds, both taken from the
         * first row only.
         */
        @JvmStatic
        fun readStreakInfo(
            contentResolver: ContentResolver?,
            profileId: Long,
            isReading: Boolean,
            isRemote: Boolean
        ): Tally? {
            if (contentResolver == null) {
                return null
            }
            val cursor = queryStreakCursor(
                contentResolver = contentResolver,
                profileId = profileId,
                isReading = isReading,
                isRemote = isRemote
            )
            val streakInfo = Tally()
            // A false moveToFirst means this profile has no row yet; the holder is then returned
            // as created.
            if (cursor != null && cursor.moveToFirst()) {
                streakInfo.setCount(getIntColumn(
                    cursor,
                    buildTypedColumn(KEY_STREAK_COUNT, isReading, isRemote)
                ))
                streakInfo.setTotal(getLongColumn(
                    cursor,
                    buildTypedColumn(KEY_MODIFIED_DATE, isReading, isRemote)
                ))
            }
            // The null-safe close runs on both paths, including a cursor that had no rows.
            cursor?.close()
            return streakInfo
        }

        /**
         * Compares calendar days as MM/dd/yyyy strings in the default time zone, so any hour on
         * the previous day matches. Calendar.add rolls across month and year ends, so on the first
         * of a month the previous month's last day is found. A value of 0 formats to a day long
         * past and never matches.
         */
        @JvmStatic
        fun isYesterday(milliSeconds: Long): Boolean {
            val format: DateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
            val cal = Calendar.getInstance()
            cal.add(Calendar.DATE, -1)
            val yesterday = cal.time
            val formatDate = formatDate(milliSeconds)
            return format.format(yesterday) == formatDate
        }

        /**
         * Uses the same day-string comparison as isYesterday, against the current day;
         * updateStreak relies on it to skip saving when the streak was already touched today.
         */
        @JvmStatic
        fun isToday(milliSeconds: Long): Boolean {
            val format: DateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
            val today = Calendar.getInstance().time
            val formatDate = formatDate(milliSeconds)
            return format.format(today) == formatDate
        }

        /**
         * Returns null only without a resolver. Otherwise it returns a FormatRankingInfo whose six
         * counters come from the first row of the chosen source, or keep their defaults when there
         * is no row; sumFormatRanking is where the two sources are combined.
         */
        @JvmStatic
        fun readFormatRanking(
            contentResolver: ContentResolver?,
            profileId: Long,
            isRemote: Boolean
        ): FormatRankingInfo? {
            if (contentResolver == null) {
                return null
            }
            val cursor = queryReadCountsCursor(
                contentResolver = contentResolver,
                profileId = profileId,
                isRemote = isRemote
            )
            val info = FormatRankingInfo()
            if (cursor != null && cursor.moveToFirst()) {
                info.audiobooks = getIntColumn(cursor, buildSourceColumn(KEY_READ_AUDIOBOOKS, isRemote))

                info.books = getIntColumn(cursor, buildSourceColumn(KEY_READ_BOOKS, isRemote))

                info.comics = getIntColumn(cursor, buildSourceColumn(KEY_READ_COMICS, isRemote))

                info.kids = getIntColumn(cursor, buildSourceColumn(KEY_READ_KIDS, isRemote))

                info.magazines = getIntColumn(cursor, buildSourceColumn(KEY_READ_MAGAZINES, isRemote))

                info.newspapers = getIntColumn(cursor, buildSourceColumn(KEY_READ_NEWSPAPERS, isRemote))
            }
            cursor?.close()
            return info
        }

        /**
         * Maps the shared start time onto timestamp, the typed daily total onto expiry and the
         * typed day count onto numberOfDays. As with the other readers, null means there is no
         * resolver, and a missing row leaves the defaults.
         */
        @JvmStatic
        fun readTimeSpentInfo(
            contentResolver: ContentResolver?,
            profileId: Long,
            isReading: Boolean,
            isRemote: Boolean
        ): Lease? {
            if (contentResolver == null) {
                return null
            }
            val cursor = queryTimeSpentCursor(
                contentResolver = contentResolver,
                profileId = profileId,
                isReading = isReading,
                isRemote = isRemote
            )
            val timeSpentInfo = Lease()
            if (cursor != null && cursor.moveToFirst()) {
                timeSpentInfo.timestamp = getLongColumn(
                    cursor,
                    buildSourceColumn(KEY_TIME_DAYS_START, isRemote)
                )
                timeSpentInfo.expiry = getLongColumn(
                    cursor,
                    buildTypedColumn(KEY_DAILY_TIME_TOTAL, isReading, isRemote)
                )
                timeSpentInfo.numberOfDays = getIntColumn(
                    cursor,
                    buildTypedColumn(KEY_TIME_DAYS, isReading, isRemote)
                )
            }
            cursor?.close()
            return timeSpentInfo
        }

        /**
         * start receives the words-read time and end receives the words-read total; sumWordsRead
         * later picks one of these two fields with its doesGetTime flag.
         */
        @JvmStatic
        fun readWordsReadInfo(
            contentResolver: ContentResolver?,
            profileId: Long,
            isRemote: Boolean
        ): Range? {
            if (contentResolver == null) {
                return null
            }
            val cursor = queryWordsReadCursor(
                contentResolver = contentResolver,
                profileId = profileId,
                isRemote = isRemote
            )
            val wordsReadPerMinuteInfo = Range()
            if (cursor != null && cursor.moveToFirst()) {
                wordsReadPerMinuteInfo.start = getLongColumn(
                    cursor,
                    buildSourceColumn(KEY_WORDS_READ_TIME, isRemote)
                )
                wordsReadPerMinuteInfo.end = getLongColumn(
                    cursor,
                    buildSourceColumn(KEY_WORDS_READ_TOTAL, isRemote)
                )
            }
            cursor?.close()
            return wordsReadPerMinuteInfo
        }

        /**
         * Fills a Bounds with timestamp from the shared start time and count from the untyped day
         * count. left, top, right and bottom take the morning, noon, evening and night totals.
         * addReadingTimeToPeriod and saveReaderTypeInfo rely on this same field mapping.
         */
        @JvmStatic
        fun readReaderTypeInfo(
            contentResolver: ContentResolver?,
            profileId: Long,
            isRemote: Boolean
        ): Bounds? {
            if (contentResolver == null) {
                return null
            }
            val cursor = queryReaderTypeCursor(
                contentResolver = contentResolver,
                profileId = profileId,
                isRemote = isRemote
            )
            val readerTypeInfo = Bounds()
            if (cursor != null && cursor.moveToFirst()) {
                readerTypeInfo.timestamp = getLongColumn(cursor, buildSourceColumn(KEY_TIME_DAYS_START, isRemote))

                readerTypeInfo.count = getIntColumn(cursor, buildSourceColumn(KEY_TIME_DAYS, isRemote))

                readerTypeInfo.left = getDoubleColumn(
                    cursor,
                    buildSourceColumn(KEY_READER_TYPE_TIME_IN_MORNING, isRemote)
                )

                readerTypeInfo.top = getDoubleColumn(
                    cursor,
                    buildSourceColumn(KEY_READER_TYPE_TIME_IN_NOON, isRemote)
                )

                readerTypeInfo.right = getDoubleColumn(
                    cursor,
                    buildSourceColumn(KEY_READER_TYPE_TIME_IN_EVENING, isRemote)
                )

                readerTypeInfo.bottom = getDoubleColumn(
                    cursor,
                    buildSourceColumn(KEY_READER_TYPE_TIME_IN_NIGHT, isRemote)
                )
            }
            cursor?.close()
            return readerTypeInfo
        }

        /**
         * Chooses the later of the two start timestamps, and falls back to the current time when
         * the chosen value is 0 or neither holder is given. With local 1000 and remote 5000 the
         * result is 5000, with local 5000 and remote 0 it is 5000, and with both 0 it is now.
         * mergeReaderTypeInfo passes Bounds values here and updateTimeSpent passes Lease values.
         */
        @JvmStatic
        fun pickStartTime(
            readerTypeInfoLocal: Checkpoint?,
            readerTypeInfoRemote: Checkpoint?
        ): Long {
            return when {
                readerTypeInfoLocal != null && readerTypeInfoRemote != null -> {
                    // On equal timestamps the else branch takes the local value.
                    if (readerTypeInfoLocal.timestamp < readerTypeInfoRemote.timestamp) {
                        if (readerTypeInfoRemote.timestamp != 0L) readerTypeInfoRemote.timestamp
                        else System.currentTimeMillis()
                    } else {
                        if (readerTypeInfoLocal.timestamp != 0L) readerTypeInfoLocal.timestamp
                        else System.currentTimeMillis()
                    }
                }
                readerTypeInfoLocal == null && readerTypeInfoRemote != null -> {
                    if (readerTypeInfoRemote.timestamp != 0L) readerTypeInfoRemote.timestamp
                    else System.currentTimeMillis()
                }
                readerTypeInfoLocal != null && readerTypeInfoRemote == null -> {
                    if (readerTypeInfoLocal.timestamp != 0L) readerTypeInfoLocal.timestamp
                    else System.currentTimeMillis()
                }
                else -> System.currentTimeMillis()
            }
        }

        /**
         * Gives whole hours with no wrap, so 90,000,000 ms gives 25. getMinutes and getSeconds
         * wrap at 60 and give the remainders, so 3,725,000 ms gives 1 hour, 2 minutes and 5
         * seconds across the three methods.
         */
        @JvmStatic
        fun millisToHours(milliseconds: Long): Int {
            return (milliseconds / 1000 / 3600).toInt()
        }

        /**
         * Integer division drops any partial minute before the modulo is taken.
         */
        @JvmStatic
        fun getMinutes(milliseconds: Long): Int {
            return (milliseconds / 1000 / 60 % 60).toInt()
        }

        @JvmStatic
        fun getSeconds(milliseconds: Long): Int {
            return (milliseconds / 1000 % 60).toInt()
        }

        /**
         * Parses MM/dd/yyyy HH:mm:ss in the default locale and time zone. A null input gives 0L
         * rather than null, while a null parse result gives null, which distributeReadingTime
         * treats as a reason to stop. SimpleDateFormat is lenient by default, so a time of
         * 24:00:00 from getPeriodStart still parses, to midnight at the start of the following
         * day.
         */
        @JvmStatic
        fun parseDateTime(givenDateString: String?): Long? {
            if (givenDateString == null) return 0L
            // Define the format of the input date string
            val sdf = SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault())

            return try {
                val date: java.util.Date? = sdf.parse(givenDateString)
                date?.time
            } catch (e1: DateTimeParseException) {
                e1.printStackTrace()
                null
            }
        }

        /**
         * Uses the same pattern as parseDateTime in reverse. HH gives two-digit hours from 00 to
         * 23, so the hour part always parses back with toInt in distributeReadingTime; a null
         * input gives null, which ends that loop.
         */
        @JvmStatic
        fun formatDateTime(milliSeconds: Long?): String? {
            if (milliSeconds == null) return null
            val dateFormat: DateFormat = SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault())
            val cal = Calendar.getInstance()
            cal.timeInMillis = milliSeconds
            return dateFormat.format(cal.time)
        }

        /**
         * Produces the day-only form that isToday and isYesterday compare.
         */
        @JvmStatic
        fun formatDate(milliSeconds: Long): String {
            val dateFormat: DateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
            val cal = Calendar.getInstance()
            cal.timeInMillis = milliSeconds
            return dateFormat.format(cal.time)
        }

        /**
         * Returns the date with the hour at which the given period ends, which is also the hour
         * the next period begins: MORNING gives 12:00:00 and NIGHT gives 24:00:00. Any other
         * value, including null, gives null. calculateTimeSlice parses this result but uses it
         * only in its null check.
         */
        @JvmStatic
        fun getPeriodStart(timePeriod: Int?, currentDate: String?): String? {
            return when (timePeriod) {
                TIME_PERIOD_MIDNIGHT -> {
                    currentDate + " " + "5:00:00"
                }
                TIME_PERIOD_MORNING -> {
                    currentDate + " " + "12:00:00"
                }
                TIME_PERIOD_NOON -> {
                    currentDate + " " + "17:00:00"
                }
                TIME_PERIOD_EVENING -> {
                    currentDate + " " + "22:00:00"
                }
                TIME_PERIOD_NIGHT -> {
                    currentDate + " " + "24:00:00"
                }
                else -> {
                    null
                }
            }
        }

        /**
         * Maps an hour of the day to a period: 0-4 gives MIDNIGHT, 5-11 MORNING, 12-16 NOON, 17-21
         * EVENING and 22-23 NIGHT. Negative hours and hours of 24 or more give null. For example,
         * hour 14 gives NOON.
         */
        @JvmStatic
        fun toTimePeriod(currentHour: Int): Int? {
            return when {
                currentHour in 0..4 -> {
                    TIME_PERIOD_MIDNIGHT
                }
                5 <= currentHour && currentHour < 12 -> {
                    TIME_PERIOD_MORNING
                }
                12 <= currentHour && currentHour < 17 -> {
                    TIME_PERIOD_NOON
                }
                17 <= currentHour && currentHour < 22 -> {
                    TIME_PERIOD_EVENING
                }
                22 <= currentHour && currentHour < 24 -> {
                    TIME_PERIOD_NIGHT
                }
                else -> {
                    null
                }
            }
        }

        /**
         * Gives the first hour of each period, the lower bound of toTimePeriod's ranges.
         * getPeriodTimestamp turns it into the moment one second before the period, which is how
         * distributeReadingTime steps back into the previous period.
         */
        @JvmStatic
        fun getPeriodStartHour(timePeriod: Int?): Int? {
            return when (timePeriod) {
                TIME_PERIOD_MIDNIGHT -> {
                    0
                }
                TIME_PERIOD_MORNING -> {
                    5
                }
                TIME_PERIOD_NOON -> {
                    12
                }
                TIME_PERIOD_EVENING -> {
                    17
                }
                TIME_PERIOD_NIGHT -> {
                    22
                }
                else -> {
                    null
                }
            }
        }

        /**
         * Returns the date with the hour at which the period begins, so NOON gives 12:00:00 and
         * MIDNIGHT gives 0:00:00. calculateTimeSlice measures from here up to the current point.
         * Any other value gives null.
         */
        @JvmStatic
        fun getPeriodEnd(timePeriod: Int?, currentDate: String?): String? {
            return when (timePeriod) {
                TIME_PERIOD_MIDNIGHT -> {
                    currentDate + " " + "0:00:00"
                }
                TIME_PERIOD_MORNING -> {
                    currentDate + " " + "5:00:00"
                }
                TIME_PERIOD_NOON -> {
                    currentDate + " " + "12:00:00"
                }
                TIME_PERIOD_EVENING -> {
                    currentDate + " " + "17:00:00"
                }
                TIME_PERIOD_NIGHT -> {
                    currentDate + " " + "22:00:00"
                }
                else -> {
                    null
                }
            }
        }

        /**
         * Sorts the counts in descending order and renders one line per entry through the format
         * resource, passing the 1-based rank, the key and the count. toMap keeps the sorted order,
         * and because sortedWith is stable, ties keep the map's iteration order. For Books with 5
         * and Comics with 2, the lines are formatted from (1, Books, 5) and (2, Comics, 2) and
         * joined by a newline. An empty map gives an empty string; a null context or map gives
         * null.
         */
        @JvmStatic
        fun formatFormatRankingText(
            context: Context?,
            formatRankingMap: HashMap<String, Int>?,
            formatId: Int
        ): String? {
            if (context == null) {
                return null
            }
            var string = ""

            if (formatRankingMap != null) {
                val sortedList = formatRankingMap.toList().sortedWith(compareByDescending { it.second })
                val formatRanking = sortedList.toMap()

                var rankingCount = 1
                for (entry in formatRanking.entries) {
                    string += context.getString(formatId, rankingCount, entry.key, entry.value)
                    // Comparing the rank with the map size keeps a newline off the last line.
                    if (rankingCount != formatRanking.size) {
                        string += "\n"
                    }
                    rankingCount++
                }
            } else {
                return null
            }
            return string
        }

        /**
         * Picks the entry with the largest value and passes its key to the format resource with
         * only the first letter upper-cased, so NIGHT or night becomes Night. Keys must be
         * non-empty, since substring(0, 1) needs one character. Ties are settled by the map's
         * iteration order. An empty map gives an empty string; a null context or map gives null.
         */
        @JvmStatic
        fun formatReaderTypeText(
            context: Context?,
            readerTypeMap: HashMap<String, Double>?,
            formatId: Int
        ): String? {
            if (context == null) {
                return null
            }
            var string: String? = ""

            if (readerTypeMap != null) {
                val sortedList = readerTypeMap.toList().sortedWith(compareByDescending { it.second })
                val readerTypeList = sortedList.toMap()
                for (entry in readerTypeList) {
                    // Logs every entry in sorted order; this does not affect the result.
                    Log.d(TAG, "User Stats: entry.key = ${entry.key}, entry.value = ${entry.value}")
                }
                // Only the first entry of the sorted map, the one with the largest value, is used.
                var firstEntry: Map.Entry<String, Double>? = null
                val iterator = readerTypeList.entries.iterator()
                if (iterator.hasNext()) {
                    val entry = iterator.next()
                    firstEntry = entry
                }
                if (firstEntry != null) {
                    string = context.getString(
                        formatId,
                        firstEntry.key.substring(0, 1).uppercase(Locale.ROOT) + firstEntry.key.substring(1).lowercase(
                            Locale.ROOT)
                    )
                } else {
                    string = ""
                }
            } else {
                return null
            }
            return string
        }

        /**
         * Builds the reader-type row to save after a session. The start is the later of the stored
         * local and remote starts, count is the number of whole days since then plus one, and each
         * part-of-day total is the stored local total plus the new session's. Remote totals are
         * read only for their start time and are not added here; sumReaderTypeInfo is where local
         * and remote totals are combined. Returns null if either argument is null.
         */
        @JvmStatic
        fun mergeReaderTypeInfo(
            context: Context?,
            readerTypeInfoNew: Bounds?
        ): Bounds? {
            if (context == null || readerTypeInfoNew == null) {
                return null
            }
            // The row is chosen by the current profile, looked up again on every call.
            val currentProfileInfo2 = ProfileManager.getCurrentProfileInfo2(context.contentResolver)
            val profileId = currentProfileInfo2.profileId
            // Falls back to an empty Bounds so the sums below treat missing local data as zero.
            val readerTypeInfoLocal = readReaderTypeInfo(
                contentResolver = context.contentResolver,
                profileId = profileId,
                isRemote = false
            ) ?: Bounds()

            val readerTypeInfoRemote = readReaderTypeInfo(
                contentResolver = context.contentResolver,
                profileId = profileId,
                isRemote = true
            )

            val selectedInfo = Bounds()
            selectedInfo.timestamp = pickStartTime(
                readerTypeInfoLocal = readerTypeInfoLocal,
                readerTypeInfoRemote = readerTypeInfoRemote
            )
            // When nothing is stored, pickStartTime returns now, so the duration is 0 or a few
            // milliseconds.
            val durationMillis: Long = (System.currentTimeMillis()) - (selectedInfo.timestamp)
            val durationInDays = TimeUnit.MILLISECONDS.toDays(durationMillis).toInt()

            // toDays truncates, so a start 36 hours ago gives 1 day and a count of 2, and a start
            // earlier today gives a count of 1.
            selectedInfo.count = durationInDays + 1
            selectedInfo.left = readerTypeInfoLocal.left + readerTypeInfoNew.left
            selectedInfo.top = readerTypeInfoLocal.top + readerTypeInfoNew.top
            selectedInfo.right = readerTypeInfoLocal.right + readerTypeInfoNew.right
            selectedInfo.bottom = readerTypeInfoLocal.bottom + readerTypeInfoNew.bottom
            return selectedInfo
        }

        /**
         * Decides whose streak to continue. Only remote present gives false, and only local
         * present or neither gives true. With both present, local wins unless remote was modified
         * later: local at 2000 and remote at 3000 picks remote, and equal times pick local.
         */
        @JvmStatic
        fun doesUseLocalStreak(currentStreakLocal: Tally?, currentStreakRemote: Tally?): Boolean {
            return if (currentStreakRemote != null && currentStreakLocal == null) {
                false
            } else if (currentStreakRemote == null && currentStreakLocal != null) {
                true
            } else if (currentStreakRemote == null || currentStreakLocal == null) {
                true
            } else {
                currentStreakRemote.getTotal() <= currentStreakLocal.getTotal()
            }
        }

        /**
         * Returns the modified time of the chosen side, or 0L if that side is null. A value of 0
         * fails both day checks in updateStreak, so a new streak of 1 is saved.
         */
        @JvmStatic
        fun getLastModifiedDateTime(
            currentStreakLocal: Tally?,
            currentStreakRemote: Tally?,
            doesUseLocalStreak: Boolean
        ): Long {
            var lastModifiedDateTime = 0L
            lastModifiedDateTime = if (doesUseLocalStreak) {
                if (currentStreakLocal != null) currentStreakLocal.getTotal() else 0L
            } else {
                if (currentStreakRemote != null) currentStreakRemote.getTotal() else 0L
            }
            return lastModifiedDateTime
        }

        /**
         * Advances the streak for the current profile after a reading or listening session. It
         * reads both sources, picks one with doesUseLocalStreak, and compares that side's last
         * modified day with today. Yesterday continues the chosen count plus one, an older or zero
         * date starts again at 1, and a date of today leaves the stored row alone. The two new
         * cases are saved only to the _local columns, with now as the modified time.
         */
        @JvmStatic
        fun updateStreak(context: Context?, isReading: Boolean) {
            if (context == null) {
                return
            }
            val currentProfileInfo2 = ProfileManager.getCurrentProfileInfo2(context.contentResolver)
            val profileId = currentProfileInfo2.profileId
            val currentStreakLocal = readStreakInfo(
                contentResolver = context.contentResolver,
                profileId = profileId,
                isReading = isReading,
                isRemote = false
            )

            val currentStreakRemote = readStreakInfo(
                contentResolver = context.contentResolver,
                profileId = profileId,
                isReading = isReading,
                isRemote = true
            )

            val doesUseLocalStreak = doesUseLocalStreak(currentStreakLocal, currentStreakRemote)
            val lastModifiedDateTime = getLastModifiedDateTime(
                currentStreakLocal = currentStreakLocal,
                currentStreakRemote = currentStreakRemote,
                doesUseLocalStreak = doesUseLocalStreak
            )
            // Its total is set to now, so both the save and the usage record below carry the
            // current time.
            val updatedStreakInfo = Tally()
            updatedStreakInfo.setTotal(System.currentTimeMillis())
            // For example, if the chosen side was modified yesterday evening with count 4, then 5
            // is saved; had it been modified three days ago, 1 would be saved.
            if (isYesterday(lastModifiedDateTime)) {
                if (doesUseLocalStreak && currentStreakLocal != null) {
                    updatedStreakInfo.setCount(currentStreakLocal.getCount() + 1)
                } else if (!doesUseLocalStreak && currentStreakRemote != null) {
                    updatedStreakInfo.setCount(currentStreakRemote.getCount() + 1)
                }
                saveStreakInfo(
                    context = context,
                    currentStreakInfo = updatedStreakInfo,
                    isReading = isReading
                )
            } else {
                // A last modification today means the streak already counts this day, so nothing
                // is written.
                if (!isToday(lastModifiedDateTime)) {
                    updatedStreakInfo.setCount(1)
                    saveStreakInfo(
                        context = context,
                        currentStreakInfo = updatedStreakInfo,
                        isReading = isReading
                    )
                }
            }
            // Runs on every call, including the case of today, and records today's day, month name
            // and year from updatedStreakInfo's total.
            ProfileManager.recordUsage(
                context,
                isReading,
                DateUtils2.formatDayOfMonth(updatedStreakInfo.getTotal()),
                DateUtils2.getMonthName(updatedStreakInfo.getTotal()),
                DateUtils2.getYear(updatedStreakInfo.getTotal()).toString(),
                profileId
            )
        }

        /**
         * Adds one session's duration in milliseconds to the local daily total for reading or
         * listening. The start time and day count are recomputed from the later stored start, as
         * in mergeReaderTypeInfo, and all three values are saved to the _local columns. Because
         * time_days_start_local is shared with the reader-type statistic, the start saved here is
         * also the start that mergeReaderTypeInfo reads next.
         */
        @JvmStatic
        fun updateTimeSpent(context: Context?, time: Long, isReading: Boolean) {
            if (context == null) {
                return
            }
            val currentProfileInfo2 = ProfileManager.getCurrentProfileInfo2(context.contentResolver)
            val profileId = currentProfileInfo2.profileId
            val timeSpentInfoLocal = readTimeSpentInfo(
                contentResolver = context.contentResolver,
                profileId = profileId,
                isReading = isReading,
                isRemote = false
            ) ?: Lease()

            val timeSpentInfoRemote = readTimeSpentInfo(
                contentResolver = context.contentResolver,
                profileId = profileId,
                isReading = isReading,
                isRemote = true
            )
            val timeSpentInfo = Lease()
            timeSpentInfo.timestamp = pickStartTime(
                readerTypeInfoLocal = timeSpentInfoLocal,
                readerTypeInfoRemote = timeSpentInfoRemote
            )
            val durationMillis: Long = (System.currentTimeMillis()) - (timeSpentInfo.timestamp)
            val durationInDays = TimeUnit.MILLISECONDS.toDays(durationMillis).toInt()
            timeSpentInfo.numberOfDays = durationInDays + 1
            // Only the local total is extended, so a stored 3,600,000 plus a 900,000 ms session
            // saves 4,500,000; the remote total is not added in.
            timeSpentInfo.expiry = timeSpentInfoLocal.expiry + time
            Log.d(
                TAG,
                "User Stats: " +
                        "\ntimeSpentInfo.startTime = ${timeSpentInfo.timestamp}" +
                        "\ntimeSpentInfo.numberOfDay = ${timeSpentInfo.numberOfDays}" +
                        "\ntimeSpentInfo.timeSpent = ${timeSpentInfo.expiry}"
            )
            saveTimeSpentInfo(
                context = context,
                timeSpentInfo = timeSpentInfo,
                isReading = isReading
            )
        }

        /**
         * Adds the local and remote values of one field, with a null holder contributing nothing.
         * doesGetTime true sums start, the words-read time, and false sums end, the words-read
         * total. With local start 600 and remote start 400, the time sum is 1000; with both
         * holders null, it is 0.
         */
        @JvmStatic
        fun sumWordsRead(
            wordsReadPerMinuteInfoLocal: Range?,
            wordsReadPerMinuteInfoRemote: Range?,
            doesGetTime: Boolean
        ): Long {
            var sum = 0L
            if (doesGetTime) {
                sum = if (wordsReadPerMinuteInfoLocal != null && wordsReadPerMinuteInfoRemote != null) {
                    wordsReadPerMinuteInfoLocal.start + wordsReadPerMinuteInfoRemote.start
                } else if (wordsReadPerMinuteInfoLocal != null && wordsReadPerMinuteInfoRemote == null) {
                    wordsReadPerMinuteInfoLocal.start
                } else if (wordsReadPerMinuteInfoLocal == null && wordsReadPerMinuteInfoRemote != null) {
                    wordsReadPerMinuteInfoRemote.start
                } else {
                    0L
                }
            } else {
                sum = if (wordsReadPerMinuteInfoLocal != null && wordsReadPerMinuteInfoRemote != null) {
                    wordsReadPerMinuteInfoLocal.end + wordsReadPerMinuteInfoRemote.end
                } else if (wordsReadPerMinuteInfoLocal != null && wordsReadPerMinuteInfoRemote == null) {
                    wordsReadPerMinuteInfoLocal.end
                } else if (wordsReadPerMinuteInfoLocal == null && wordsReadPerMinuteInfoRemote != null) {
                    wordsReadPerMinuteInfoRemote.end
                } else {
                    0L
                }
            }
            return sum
        }

        /**
         * Adds each of the six counters from both sources, with a null holder counting as zero,
         * into a new holder; neither input is changed.
         */
        @JvmStatic
        fun sumFormatRanking(
            formatRankingInfoLocal: FormatRankingInfo?,
            formatRankingInfoRemote: FormatRankingInfo?
        ): FormatRankingInfo {
            val formatRankingInfo = FormatRankingInfo()
            formatRankingInfo.audiobooks = (formatRankingInfoLocal?.audiobooks?:0)+(formatRankingInfoRemote?.audiobooks?:0)
            formatRankingInfo.books = (formatRankingInfoLocal?.books?:0)+(formatRankingInfoRemote?.books?:0)
            formatRankingInfo.comics = (formatRankingInfoLocal?.comics?:0)+(formatRankingInfoRemote?.comics?:0)
            formatRankingInfo.kids = (formatRankingInfoLocal?.kids?:0)+(formatRankingInfoRemote?.kids?:0)
            formatRankingInfo.magazines = (formatRankingInfoLocal?.magazines?:0)+(formatRankingInfoRemote?.magazines?:0)
            formatRankingInfo.newspapers = (formatRankingInfoLocal?.newspapers?:0)+(formatRankingInfoRemote?.newspapers?:0)
            return formatRankingInfo
        }

        /**
         * Adds the day count and the four part-of-day totals of both sources, with null counting
         * as zero; timestamp is not set and keeps the Bounds default.
         */
        @JvmStatic
        fun sumReaderTypeInfo(
            readerTypeInfoLocal: Bounds?,
            readerTypeInfoRemote: Bounds?
        ): Bounds {
            val readerTypeInfo = Bounds()
            readerTypeInfo.count = (readerTypeInfoLocal?.count?:0) + (readerTypeInfoRemote?.count?:0)
            readerTypeInfo.left = (readerTypeInfoLocal?.left?:0.0) + (readerTypeInfoRemote?.left?:0.0)
            readerTypeInfo.top = (readerTypeInfoLocal?.top?:0.0) + (readerTypeInfoRemote?.top?:0.0)
            readerTypeInfo.right = (readerTypeInfoLocal?.right?:0.0) + (readerTypeInfoRemote?.right?:0.0)
            readerTypeInfo.bottom = (readerTypeInfoLocal?.bottom?:0.0) + (readerTypeInfoRemote?.bottom?:0.0)
            return readerTypeInfo
        }

        /**
         * Writes the streak's modified time and count to the current profile's _local columns for
         * the given activity. The first save for a profile creates its row, and later saves change
         * only the columns in values, leaving the other statistics in that row as they were.
         * Nothing happens when either argument is null.
         */
        @JvmStatic
        fun saveStreakInfo(
            context: Context?,
            currentStreakInfo: Tally?,
            isReading: Boolean
        ) {
            if (context == null || currentStreakInfo == null) {
                return
            }
            val currentProfileInfo2 = ProfileManager.getCurrentProfileInfo2(context.contentResolver)
            val profileId = currentProfileInfo2.profileId
            val values = ContentValues()
            values.put(buildTypedColumn(KEY_MODIFIED_DATE, isReading, false), currentStreakInfo.getTotal())
            values.put(buildTypedColumn(KEY_STREAK_COUNT, isReading, false), currentStreakInfo.getCount())

            // Try updating the row with that profileId
            val updatedRows = context.contentResolver.update(
                ProfileUris.PROFILE_USAGE_STATISTIC_URI, values,
                PROFILE_ID_SELECTION, arrayOf(profileId.toString())
            )
            // No row matched, so profileId is added to let the selection in later reads and
            // updates find the inserted row.
            if (updatedRows == 0) {
                values.put(KEY_PROFILE_ID, profileId)
                context.contentResolver.insert(
                    ProfileUris.PROFILE_USAGE_STATISTIC_URI, values
                )
            }
        }

        /**
         * Saves time spent to the local columns: the shared untyped start time plus the typed day
         * count and daily total. It uses the same update-or-insert flow as saveStreakInfo.
         */
        @JvmStatic
        fun saveTimeSpentInfo(
            context: Context?,
            timeSpentInfo: Lease?,
            isReading: Boolean
        ) {
            if (context == null || timeSpentInfo == null) {
                return
            }
            val currentProfileInfo2 = ProfileManager.getCurrentProfileInfo2(context.contentResolver)
            val profileId = currentProfileInfo2.profileId
            val values = ContentValues()
            values.put(buildSourceColumn(KEY_TIME_DAYS_START, false), timeSpentInfo.timestamp)
            values.put(buildTypedColumn(KEY_TIME_DAYS, isReading, false), timeSpentInfo.numberOfDays)
            values.put(
                buildTypedColumn(KEY_DAILY_TIME_TOTAL, isReading, false), timeSpentInfo.expiry
            )

            // Try updating the row with that profileId
            val updatedRows = context.contentResolver.update(
                ProfileUris.PROFILE_USAGE_STATISTIC_URI, values,
                PROFILE_ID_SELECTION, arrayOf(profileId.toString())
            )
            if (updatedRows == 0) {
                values.put(KEY_PROFILE_ID, profileId)
                context.contentResolver.insert(
                    ProfileUris.PROFILE_USAGE_STATISTIC_URI, values
                )
            }
        }

        /**
         * Stores start as the words-read time and end as the words-read total. The caller computes
         * both values, and this method only writes them, using the same update-or-insert flow.
         */
        @JvmStatic
        fun saveWordsReadInfo(
            context: Context?,
            wordsReadPerMinuteInfo: Range?
        ) {
            if (context == null || wordsReadPerMinuteInfo == null) {
                return
            }
            val currentProfileInfo2 = ProfileManager.getCurrentProfileInfo2(context.contentResolver)
            val profileId = currentProfileInfo2.profileId
            val values = ContentValues()
            values.put(buildSourceColumn(KEY_WORDS_READ_TIME, false), wordsReadPerMinuteInfo.start)
            values.put(buildSourceColumn(KEY_WORDS_READ_TOTAL, false), wordsReadPerMinuteInfo.end)

            // Try updating the row with that profileId
            val updatedRows = context.contentResolver.update(
                ProfileUris.PROFILE_USAGE_STATISTIC_URI, values,
                PROFILE_ID_SELECTION, arrayOf(profileId.toString())
            )
            if (updatedRows == 0) {
                values.put(KEY_PROFILE_ID, profileId)
                context.contentResolver.insert(
                    ProfileUris.PROFILE_USAGE_STATISTIC_URI, values
                )
            }
        }

        /**
         * Writes all six local format counters at once, so the caller must pass a holder that was
         * read first and then changed, as decrementFormatCount and incrementFormatCount do;
         * otherwise the other counters are overwritten with whatever the holder contains.
         */
        @JvmStatic
        fun saveFormatRanking(
            context: Context?,
            formatRankingInfo: FormatRankingInfo
        ) {
            if (context == null) {
                return
            }
            val currentProfileInfo2 = ProfileManager.getCurrentProfileInfo2(context.contentResolver)
            val profileId = currentProfileInfo2.profileId
            val values = ContentValues()
            values.put(
                buildSourceColumn(KEY_READ_AUDIOBOOKS, false), formatRankingInfo.audiobooks
            )
            values.put(buildSourceColumn(KEY_READ_BOOKS, false), formatRankingInfo.books)
            values.put(buildSourceColumn(KEY_READ_COMICS, false), formatRankingInfo.comics)
            values.put(buildSourceColumn(KEY_READ_KIDS, false), formatRankingInfo.kids)
            values.put(buildSourceColumn(KEY_READ_MAGAZINES, false), formatRankingInfo.magazines)
            values.put(buildSourceColumn(KEY_READ_NEWSPAPERS, false), formatRankingInfo.newspapers)

            // Try updating the row with that profileId
            val updatedRows = context.contentResolver.update(
                ProfileUris.PROFILE_USAGE_STATISTIC_URI, values,
                PROFILE_ID_SELECTION, arrayOf(profileId.toString())
            )
            if (updatedRows == 0) {
                values.put(KEY_PROFILE_ID, profileId)
                context.contentResolver.insert(
                    ProfileUris.PROFILE_USAGE_STATISTIC_URI, values
                )
            }
        }

        /**
         * Writes the Bounds fields back to the local columns that readReaderTypeInfo reads them
         * from. timestamp goes to time_days_start_local, which saveTimeSpentInfo also writes.
         * Nothing is saved when either argument is null, including when mergeReaderTypeInfo
         * returns null.
         */
        @JvmStatic
        fun saveReaderTypeInfo(
            context: Context?,
            readerTypeInfo: Bounds?
        ) {
            if (context == null || readerTypeInfo == null) {
                return
            }
            val currentProfileInfo2 = ProfileManager.getCurrentProfileInfo2(context.contentResolver)
            val profileId = currentProfileInfo2.profileId
            val values = ContentValues()
            values.put(buildSourceColumn(KEY_TIME_DAYS_START, false), readerTypeInfo.timestamp)
            values.put(buildSourceColumn(KEY_TIME_DAYS, false), readerTypeInfo.count)
            values.put(buildSourceColumn(KEY_READER_TYPE_TIME_IN_MORNING, false), readerTypeInfo.left)
            values.put(buildSourceColumn(KEY_READER_TYPE_TIME_IN_NOON, false), readerTypeInfo.top)
            values.put(buildSourceColumn(KEY_READER_TYPE_TIME_IN_EVENING, false), readerTypeInfo.right)
            values.put(buildSourceColumn(KEY_READER_TYPE_TIME_IN_NIGHT, false), readerTypeInfo.bottom)

            // Try updating the row with that profileId
            val updatedRows = context.contentResolver.update(
                ProfileUris.PROFILE_USAGE_STATISTIC_URI, values,
                PROFILE_ID_SELECTION, arrayOf(profileId.toString())
            )
            if (updatedRows == 0) {
                values.put(KEY_PROFILE_ID, profileId)
                context.contentResolver.insert(
                    ProfileUris.PROFILE_USAGE_STATISTIC_URI, values
                )
            }
        }

        /**
         * Hours between two epoch-millisecond times plus one second, which covers the one-second
         * step back made by getPeriodTimestamp so that consecutive slices meet. From 12:00:00 to
         * 14:30:00 this gives (9,000,000 + 1,000) / 3,600,000, about 2.5003.
         */
        @JvmStatic
        fun calculateHours(startTime: Long, endTime: Long): Double {
            return (endTime.toDouble() - startTime + 1000) / 3600000
        }

        /**
         * Builds the date plus hour:00:00, parses it and steps back one second. For NOON's start
         * hour 12, the result is 11:59:59 on that day; for hour 0, it is 23:59:59 on the previous
         * day. Returns null when parsing gives null.
         */
        @JvmStatic
        fun getPeriodTimestamp(currentDate: String, currentHour: Int?): Long? {
            val currentTime = currentDate + " " + currentHour + ":00:00"
            val result: Long? = parseDateTime(currentTime)
            if (result == null) {
                return null
            }
            return result - 1000
        }

        /**
         * Adds hours to the Bounds field for the period: MORNING goes to left, NOON to top,
         * EVENING to right, and both NIGHT and MIDNIGHT go to bottom. Any other period, including
         * null, adds nothing.
         */
        @JvmStatic
        fun addReadingTimeToPeriod(
            timePeriod: Int?,
            readerTypeInfoNew: Bounds,
            readingTime: Double
        ) {
            when (timePeriod) {
                TIME_PERIOD_MIDNIGHT -> {
                    readerTypeInfoNew.bottom += readingTime
                }
                TIME_PERIOD_MORNING -> {
                    readerTypeInfoNew.left += readingTime
                }
                TIME_PERIOD_NOON -> {
                    readerTypeInfoNew.top += readingTime
                }
                TIME_PERIOD_EVENING -> {
                    readerTypeInfoNew.right += readingTime
                }
                TIME_PERIOD_NIGHT -> {
                    readerTypeInfoNew.bottom += readingTime
                }
            }
        }

        /**
         * Works out how much of the remaining time falls in one period, going back from
         * calculatedTime to the period's first hour. The room available is the time from that
         * first hour up to calculatedTime, plus one second. If the remaining time is larger, the
         * slice fills that room; otherwise it takes all of the remaining time. The Sample holds
         * the hours in ratio, the milliseconds used in timestamp and, as label, the date-time one
         * second before the period.
         */
        @JvmStatic
        fun calculateTimeSlice(
            currentDate: String,
            restTime: Long,
            calculatedTime: Long,
            timePeriod: Int?
        ): Sample {
            val timeSliceData = Sample()
            val periodStart = getPeriodStart(
                timePeriod = timePeriod,
                currentDate = currentDate
            )
            val periodEnd = getPeriodEnd(
                timePeriod = timePeriod,
                currentDate = currentDate
            )
            val periodStartMilliSeconds = parseDateTime(periodStart)
            val periodEndMilliSeconds = parseDateTime(periodEnd)
            // When either boundary gives null, the Sample is returned as created.
            if (periodStartMilliSeconds != null && periodEndMilliSeconds != null) {
                val maxPeriodTime: Long =
                    calculatedTime - periodEndMilliSeconds + 1000
                // At 14:30:00 in NOON, the room is 2.5 hours plus 1 second, which is 9,001,000 ms.
                // With 10,000,000 ms left, ratio becomes about 2.5003 and 9,001,000 ms are used.
                // With 1,800,000 ms left, ratio is 0.5 and all of it is used.
                if (restTime > maxPeriodTime) {
                    timeSliceData.setRatio(calculateHours(
                        periodEndMilliSeconds,
                        calculatedTime
                    ))
                    timeSliceData.setTimestamp(maxPeriodTime)
                } else {
                    timeSliceData.setRatio(restTime.toDouble() / 3600000)
                    timeSliceData.setTimestamp(restTime)
                }
                timeSliceData.setLabel(formatDateTime(
                    getPeriodTimestamp(
                        currentDate = currentDate,
                        currentHour = getPeriodStartHour(timePeriod = timePeriod)
                    )
                ))
            }
            return timeSliceData
        }

        /**
         * Splits a session's total milliseconds over parts of the day, then merges the hours into
         * the stored local reader-type totals. Each pass takes the period of the current point,
         * fills it as far as the remaining time allows, and moves to one second before that
         * period's first hour. This lets a long session spill into earlier periods and earlier
         * days. The loop ends when the time is used up or a timestamp can no longer be produced or
         * parsed.
         */
        @JvmStatic
        fun distributeReadingTime(context: Context?, totalTime: Long) {
            if (context == null) {
                return
            }
            var calculateTime = totalTime
            val readerTypeInfoNew = Bounds()
            var calculatedTimeDate: String? = formatDateTime(System.currentTimeMillis())
            // Walks backwards through the day periods, spreading the reading time over them
            while (calculateTime > 0L && calculatedTimeDate != null) {
                // A null parse result returns from the whole method, so nothing is saved for this
                // session.
                val calculatedTime: Long = parseDateTime(calculatedTimeDate) ?: return
                // The string comes from formatDateTime or a Sample label built by it, so it has a
                // date, one space and an HH:mm:ss time, and these splits rely on that layout.
                val currentDate = calculatedTimeDate.split(" ")[0]
                val currentHour = calculatedTimeDate.split(" ")[1].split(":")[0].toInt()
                Log.d(TAG, "User Stats: calculatedTimeDate = $calculatedTimeDate, restTime = $calculateTime")
                // Stored in the shared field and then passed to the slice and period calls below.
                mTimePeriod = toTimePeriod(
                    currentHour = currentHour
                )
                Log.d(TAG, "User Stats: mTimePeriod = $mTimePeriod")
                val timeSliceData = calculateTimeSlice(
                    currentDate = currentDate,
                    restTime = calculateTime,
                    calculatedTime = calculatedTime,
                    timePeriod = mTimePeriod
                )
                // Subtracts the milliseconds the slice covered; when a slice takes all of the
                // rest, this reaches 0 and the loop stops.
                calculateTime -= timeSliceData.getTimestamp()
                addReadingTimeToPeriod(
                    timePeriod = mTimePeriod,
                    readerTypeInfoNew = readerTypeInfoNew,
                    readingTime = timeSliceData.getRatio()
                )
                // Moves to one second before the period just handled; after noon's slice this is
                // 11:59:59, which falls in MORNING on the next pass.
                calculatedTimeDate = timeSliceData.getLabel()
            }
            Log.d(
                TAG, "User Stats: " +
                        "\nreaderTypeInfoNew.readerTypeMorningTime = ${readerTypeInfoNew.left}" +
                        ",\nreaderTypeInfoNew.readerTypeNoonTime = ${readerTypeInfoNew.top}" +
                        ",\nreaderTypeInfoNew.readerTypeEveningTime = ${readerTypeInfoNew.right}" +
                        ",\nreaderTypeInfoNew.readerTypeNightTime = ${readerTypeInfoNew.bottom}"
            )
            // The merge adds the stored local totals and recomputes the start and day count before
            // the row is written.
            saveReaderTypeInfo(
                context = context,
                readerTypeInfo = mergeReaderTypeInfo(context = context, readerTypeInfoNew = readerTypeInfoNew)
            )
        }

        /**
         * Lowers by one the local counter for the product's format and saves all counters back,
         * skipping parts. The checks run in a fixed order (audiobook, special format counted as
         * comics, children's content, magazine, newspaper, book), so a product matching several
         * checks counts only under the first. A counter already at 0 stays at 0, and the row is
         * saved even when nothing changed.
         */
        @JvmStatic
        fun decrementFormatCount(context: Context?, product: ProductModel?) {
            if (context == null || product == null) {
                return
            }
            if (product.isPart()) {
                return
            }

            val currentProfileInfo2 = ProfileManager.getCurrentProfileInfo2(context.contentResolver)
            val profileId = currentProfileInfo2.profileId
            // Unlike incrementFormatCount, a null result returns without saving instead of
            // starting from a fresh holder.
            val formatRankingInfoLocal = readFormatRanking(
                contentResolver = context.contentResolver,
                profileId = profileId,
                isRemote = false
            ) ?: return
            if (product.isAudiobook()) {
                if (formatRankingInfoLocal.audiobooks > 0) {
                    Log.d(TAG, "User Stats: audiobooksCount -= 1")
                    formatRankingInfoLocal.audiobooks--
                }
            } else if (product.isSpecialFormat()) {
                if (formatRankingInfoLocal.comics > 0) {
                    Log.d(TAG, "User Stats: comicsCount -= 1")
                    formatRankingInfoLocal.comics--
                }
            } else if (product.isChildrenContent()) {
                if (formatRankingInfoLocal.kids > 0) {
                    Log.d(TAG, "User Stats: kidsCount -= 1")
                    formatRankingInfoLocal.kids--
                }
            } else if (product.isMagazine()) {
                if (formatRankingInfoLocal.magazines > 0) {
                    Log.d(TAG, "User Stats: magazinesCount -= 1")
                    formatRankingInfoLocal.magazines--
                }
            } else if (product.isNewspaper()) {
                if (formatRankingInfoLocal.newspapers > 0) {
                    Log.d(TAG, "User Stats: newspapersCount -= 1")
                    formatRankingInfoLocal.newspapers--
                }
            } else if (product.isBook()) {
                if (formatRankingInfoLocal.books > 0) {
                    Log.d(TAG, "User Stats: booksCount -= 1")
                    formatRankingInfoLocal.books--
                }
            }
            saveFormatRanking(
                context = context,
                formatRankingInfo = formatRankingInfoLocal
            )
        }

        /** A book opened with no reading point, local or synced, counts once more under its format. */
        @JvmStatic
        fun reportNoReadingPoint(context: Context?, product: ProductModel?) = incrementFormatCount(context, product)

        /**
         * Raises by one the local counter for the product's format, using the same order of checks
         * as decrementFormatCount, then saves all six counters. Parts are skipped. A product that
         * matches none of the checks changes no counter but still leads to a save, and when the
         * profile has no row yet, that save inserts one.
         */
        @JvmStatic
        fun incrementFormatCount(context: Context?, product: ProductModel?) {
            if (context == null || product == null) {
                return
            }
            if (product.isPart()) {
                return
            }

            val currentProfileInfo2 = ProfileManager.getCurrentProfileInfo2(context.contentResolver)
            val profileId = currentProfileInfo2.profileId
            val formatRankingInfoLocal = readFormatRanking(
                contentResolver = context.contentResolver,
                profileId = profileId,
                isRemote = false
            ) ?: FormatRankingInfo()
            when {
                product.isAudiobook() -> {
                    Log.d(TAG, "User Stats: audiobooksCount += 1")
                    formatRankingInfoLocal.audiobooks++
                }

                product.isSpecialFormat() -> {
                    Log.d(TAG, "User Stats: comicsCount += 1")
                    formatRankingInfoLocal.comics++
                }

                product.isChildrenContent() -> {
                    Log.d(TAG, "User Stats: kidsCount += 1")
                    formatRankingInfoLocal.kids++
                }

                product.isMagazine() -> {
                    Log.d(TAG, "User Stats: magazinesCount += 1")
                    formatRankingInfoLocal.magazines++
                }

                product.isNewspaper() -> {
                    Log.d(TAG, "User Stats: newspapersCount += 1")
                    formatRankingInfoLocal.newspapers++
                }

                product.isBook() -> {
                    Log.d(TAG, "User Stats: booksCount += 1")
                    formatRankingInfoLocal.books++
                }
            }
            saveFormatRanking(
                context = context,
                formatRankingInfo = formatRankingInfoLocal
            )
        }

        /**
         * Begins timing a session by storing the current time. A call made while a session is
         * already being timed keeps the earlier start, so repeated calls do not shorten the
         * measured time.
         */
        @JvmStatic
        fun startCountReadingTime() {
            Log.d(TAG, "User Stats: startCountReadingTime mReadingStartTime = $mReadingStartTime")
            if (mReadingStartTime != 0L) {
                return
            }
            mReadingStartTime = System.currentTimeMillis()
        }

        /**
         * Ends the timed session: the time since startCountReadingTime is spread over parts of the
         * day and added to the time-spent total, and then the start is cleared. Without a prior
         * start, it does nothing. Both calls receive the same totalTime; a start at 14:00:00 and a
         * call at 14:45:00 pass 2,700,000 ms to each.
         */
        @JvmStatic
        fun calculateTimeInfo(context: Context?, isReading: Boolean) {
            Log.d(
                TAG,
                "User Stats: calculateTimeInfo mReadingStartTime = $mReadingStartTime"
            )
            if (mReadingStartTime == 0L) {
                return
            }
            val totalTime = System.currentTimeMillis() - mReadingStartTime
            distributeReadingTime(context = context, totalTime = totalTime)
            updateTimeSpent(context = context, time = totalTime, isReading = isReading)
            // Cleared only after both saves return, so an exception in either one leaves the start
            // set, and the next call measures from that same start.
            mReadingStartTime = 0
        }
    }
}
