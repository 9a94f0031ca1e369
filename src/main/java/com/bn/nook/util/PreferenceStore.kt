/*
 * Wraps two private SharedPreferences files, one for favorite category flags and one named
 * "tutorial_preference" for tutorial flags and counters, opened through the application context so
 * callers need no Context of their own. Every getter returns the caller's default when the key is
 * absent. Every setter uses apply(), so the in-memory value changes at once while the disk write
 * finishes in the background.
 */
package com.bn.nook.util

import android.content.Context
import com.bn.nook.app.NookApplication

abstract class PreferenceStore {
    companion object {
        /**
         * This is a file name, not a key, and both favorite methods open the same file, so all
         * favorite keys share one namespace.
         */
        private const val SHARE_FAVORITE_CATEGORY_PREF = "favorite_category_preference"

        /**
         * Retrieves a stored preference for the Favorite Categories preference file.
         *
         * @param key the key used to search for the value in the favorite category preference
         * @param defaultValue the default value to return if the key is not stored
         *
         * @return boolean
         */
        @JvmStatic
        fun getFavoriteBoolean(key: String, defaultValue: Boolean): Boolean {
            return NookApplication.getContext()
                .getSharedPreferences(SHARE_FAVORITE_CATEGORY_PREF, Context.MODE_PRIVATE)
                .getBoolean(key, defaultValue)
        }

        /**
         * apply() returns before the disk commit, but a getFavoriteBoolean call right after, in
         * this process, already sees the new value.
         */
        @JvmStatic
        fun setFavoriteBoolean(key: String, value: Boolean) {
            NookApplication.getContext()
                .getSharedPreferences(SHARE_FAVORITE_CATEGORY_PREF, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, value)
                .apply()
        }

        @JvmStatic
        fun getTutorialBoolean(key: String, defaultValue: Boolean): Boolean {
            // The tutorial file name is repeated literally in every tutorial method and must stay
            // identical in all of them; it maps to tutorial_preference.xml, which
            // SharedPrefsMigration may have seeded.
            return NookApplication.getContext()
                .getSharedPreferences("tutorial_preference", Context.MODE_PRIVATE)
                .getBoolean(key, defaultValue)
        }

        @JvmStatic
        fun getTutorialInt(key: String, defaultValue: Int): Int {
            // getInt throws ClassCastException if the key holds a value of another type, such as
            // one stored by setTutorialBoolean.
            return NookApplication.getContext()
                .getSharedPreferences("tutorial_preference", Context.MODE_PRIVATE)
                .getInt(key, defaultValue)
        }

        @JvmStatic
        fun removeTutorialValue(key: String) {
            // After removal, both tutorial getters return their defaults for this key again.
            NookApplication.getContext()
                .getSharedPreferences("tutorial_preference", Context.MODE_PRIVATE)
                .edit()
                .remove(key)
                .apply()
        }

        @JvmStatic
        fun setTutorialBoolean(key: String, value: Boolean) {
            NookApplication.getContext()
                .getSharedPreferences("tutorial_preference", Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, value)
                .apply()
        }

        @JvmStatic
        fun setTutorialInt(key: String, value: Int) {
            NookApplication.getContext()
                .getSharedPreferences("tutorial_preference", Context.MODE_PRIVATE)
                .edit()
                .putInt(key, value)
                .apply()
        }
    }
}
