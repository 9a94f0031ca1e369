/*
 * Gson data holders for a usage-statistics response shaped as {"usageStats": {"ebook": [...],
 * "audiobook": [...]}}, where each list entry carries month, year and days as strings.
 * SerializedName is imported under the alias c, so each @c names the JSON key. Every field is
 * nullable and starts as null, so any key missing from the JSON stays null.
 */
package com.lorvoro.usage

import com.google.gson.annotations.SerializedName as c

class UsageStatsProfile {
    @c("usageStats")
    var usageStats: UsageStats? = null

    override fun toString(): String {
        return "UsageStatsProfile{" +
                "usageStats=" + usageStats +
                '}'
    }

    class UsageStats {
        @c("ebook")
        var ebooks: List<Ebook>? = null
        @c("audiobook")
        var audiobooks: List<Audiobook>? = null

        override fun toString(): String {
            return "UsageStats{" +
                    "ebooks=" + ebooks +
                    ", audiobooks=" + audiobooks +
                    '}'
        }
    }

    class Ebook {
        @c("month")
        var month: String? = null
        @c("year")
        var year: String? = null
        @c("days")
        var days: List<String>? = null

        override fun toString(): String {
            return "Ebook{" +
                    "month='" + month + '\'' +
                    ", year='" + year + '\'' +
                    ", days=" + days +
                    '}'
        }
    }

    class Audiobook {
        @c("month")
        var month: String? = null
        @c("year")
        var year: String? = null
        @c("days")
        var days: List<String>? = null

        override fun toString(): String {
            return "Audiobook{" +
                    "month='" + month + '\'' +
                    ", year='" + year + '\'' +
                    ", days=" + days +
                    '}'
        }
    }
}
