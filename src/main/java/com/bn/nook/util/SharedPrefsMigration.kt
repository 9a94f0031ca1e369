/*
 * Seeds two preference files from the package's default preferences file. When
 * <package>_preferences.xml exists, it is copied whole to system_preference.xml and
 * tutorial_preference.xml, each only if that target is missing, so existing target data is never
 * overwritten. An IOException is logged at debug level and the migration goes on.
 */
package com.bn.nook.util

import com.bn.nook.app.NookApplication
import com.bn.nook.cloud.iface.Log
import java.io.File
import java.io.IOException
import app.support.FileUtils2

abstract class SharedPrefsMigration {
    companion object {
        /**
         * These paths are built once, on first use of the companion, from the application package
         * name, so NookApplication's context must be available by then.
         */
        private val prefsDirPath =
            "/data/data/" + NookApplication.getContext().packageName + "/shared_prefs/"
        private val packagePrefsFileName =
            NookApplication.getContext().packageName + "_preferences.xml"
        private val systemPrefsFileName = "system_preference.xml"
        private val logTag = "SharedPreferenceHelper"
        private val tutorialPrefsFileName = "tutorial_preference.xml"

        @JvmStatic
        fun migratePrefsFiles() {
            val packagePrefsFile = File(
                prefsDirPath + packagePrefsFileName
            )
            val systemPreferenceFile = File(
                prefsDirPath + systemPrefsFileName
            )
            val tutorialPreferenceFile = File(
                prefsDirPath + tutorialPrefsFileName
            )
            // Without the source file nothing is copied. Each target is handled in its own try
            // block, so a failed copy to system_preference.xml does not stop the tutorial copy.
            if (packagePrefsFile.exists()) {
                // Copy system_preference.xml file if necessary
                if (!systemPreferenceFile.exists()) {
                    try {
                        FileUtils2.copyFile(
                            packagePrefsFile,
                            systemPreferenceFile
                        )
                    } catch (e: IOException) {
                        Log.d(logTag, e.message)
                    }
                }

                // Copy tutorial_preference.xml file if necessary
                if (!tutorialPreferenceFile.exists()) {
                    try {
                        FileUtils2.copyFile(
                            packagePrefsFile,
                            tutorialPreferenceFile
                        )
                    } catch (e: IOException) {
                        Log.d(logTag, e.message)
                    }
                }
            }
        }
    }
}
