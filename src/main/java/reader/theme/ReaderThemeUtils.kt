/*
 * Builds and holds one shared, mutable list of reader themes: an optional Custom entry and seven
 * built-in themes, all resolved from color resources, plus custom themes read back from the
 * "custom_theme_items" SharedPreferences as Gson JSON. Index-based getters read that list and fall
 * back to getFirstThemeIndex when an index is past its end. getFirstThemeIndex and
 * getLastThemeIndex re-read the preferences on each call. The save and delete calls touch only
 * preferences, while addTheme, replaceTheme and removeTheme touch only the in-memory list, so
 * callers keep the two in step themselves. The remaining helpers derive palettes, contrast and
 * highlight colors from a channel average or from HSV.
 */
package reader.theme

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import com.bn.nook.app.NookApplication
import com.bn.nook.cloud.iface.Log
import com.bn.nook.util.IntentUtils
import com.google.gson.Gson
import com.lorvoro.lib.epdcommon.EpdUtils
import app.reader.ThemeInfo
import app.resources2.ColorRes
import app.resources2.DimenIds
import app.resources2.StringIds
import resources.ThemeNavIds

/**
 * All members sit in the companion object, so the theme list and the selection fields exist once
 * per process and every caller shares them.
 */
abstract class ReaderThemeUtils {
    companion object {
        /**
         * Written by setSelectedThemeId, including the fallback reset inside getThemeIndex.
         */
        private var lastThemeId: Int? = null
        /**
         * getHighlightColor resolves this name through getThemeIndex, so a null or unknown name
         * sends it to the first theme and resets this field.
         */
        private var currentThemeName: String? = null
        /**
         * Resolved once, when the companion is first touched, so the application context must
         * already exist; setThemeColor replaces it later.
         */
        private var defaultThemeColor =
            ContextCompat.getColor(NookApplication.getContext(), ColorRes.custom_theme_default_color)
        /**
         * Starts at 1002 and can be replaced through setThemeRequestCode.
         */
        private var themeRequestCode = 1002
        /**
         * A fixed list of the built-in names, Custom included; adding or removing custom themes
         * does not change it.
         */
        private val themeNames = arrayListOf(
            "Custom",
            "Normal",
            "Butter",
            "Sepia",
            "LightGray",
            "Gray",
            "Night",
            "Mocha"
        )
        /**
         * Every index-based getter reads this order. With feature 72 it is Custom, then saved
         * custom themes, then Normal through Mocha; without it, Normal is at 0 and Mocha at 6.
         */
        private val themeList = mutableListOf<ThemeInfo>()

        /**
         * Runs on first access to the companion and resolves every color through the application
         * context.
         */
        init {
            // The Custom entry uses the same resources as Normal, so only the name tells the two
            // apart; every theme shares the three custom_theme_color_highlight resources.
            val customTheme: ThemeInfo = ThemeInfo(
                "Custom",
                ThemeNavIds.bn_theme_white_nav,
                resolveColorResource(ColorRes.background_theme_normal),
                resolveColorResource(ColorRes.text_theme_normal),
                resolveColorResource(ColorRes.overlay_background_normal),
                0,
                resolveColorResource(ColorRes.custom_theme_color_highlight_1),
                resolveColorResource(ColorRes.custom_theme_color_highlight_2),
                resolveColorResource(ColorRes.custom_theme_color_highlight_3),
                0, 0, 0, 0, 0, 0
            )
            val normalTheme: ThemeInfo = ThemeInfo(
                "Normal",
                ThemeNavIds.bn_theme_white_nav,
                resolveColorResource(ColorRes.background_theme_normal),
                resolveColorResource(ColorRes.text_theme_normal),
                resolveColorResource(ColorRes.overlay_background_normal),
                0,
                resolveColorResource(ColorRes.custom_theme_color_highlight_1),
                resolveColorResource(ColorRes.custom_theme_color_highlight_2),
                resolveColorResource(ColorRes.custom_theme_color_highlight_3),
                0, 0, 0, 0, 0, 0
            )
            val butterTheme: ThemeInfo = ThemeInfo(
                "Butter",
                ThemeNavIds.bn_theme_butter_nav,
                resolveColorResource(ColorRes.background_theme_butter),
                resolveColorResource(ColorRes.text_theme_butter),
                resolveColorResource(ColorRes.overlay_background_butter),
                0,
                resolveColorResource(ColorRes.custom_theme_color_highlight_1),
                resolveColorResource(ColorRes.custom_theme_color_highlight_2),
                resolveColorResource(ColorRes.custom_theme_color_highlight_3),
                0, 0, 0, 0, 0, 0
            )
            val sepiaTheme: ThemeInfo = ThemeInfo(
                "Sepia",
                ThemeNavIds.bn_theme_sepia_nav,
                resolveColorResource(ColorRes.background_theme_sephia),
                resolveColorResource(ColorRes.text_theme_sephia),
                resolveColorResource(ColorRes.overlay_background_sepia),
                0,
                resolveColorResource(ColorRes.custom_theme_color_highlight_1),
                resolveColorResource(ColorRes.custom_theme_color_highlight_2),
                resolveColorResource(ColorRes.custom_theme_color_highlight_3),
                0, 0, 0, 0, 0, 0
            )
            val lightGrayTheme: ThemeInfo = ThemeInfo(
                "LightGray",
                ThemeNavIds.bn_theme_lightgray_nav,
                resolveColorResource(ColorRes.background_theme_light_gray),
                resolveColorResource(ColorRes.text_theme_light_gray),
                resolveColorResource(ColorRes.overlay_background_light_gray),
                0,
                resolveColorResource(ColorRes.custom_theme_color_highlight_1),
                resolveColorResource(ColorRes.custom_theme_color_highlight_2),
                resolveColorResource(ColorRes.custom_theme_color_highlight_3),
                0, 0, 0, 0, 0, 0
            )
            val grayTheme: ThemeInfo = ThemeInfo(
                "Gray",
                ThemeNavIds.bn_theme_gray_nav,
                resolveColorResource(ColorRes.background_theme_gray),
                resolveColorResource(ColorRes.text_theme_gray),
                resolveColorResource(ColorRes.overlay_background_gray),
                0,
                resolveColorResource(ColorRes.custom_theme_color_highlight_1),
                resolveColorResource(ColorRes.custom_theme_color_highlight_2),
                resolveColorResource(ColorRes.custom_theme_color_highlight_3),
                0, 0, 0, 0, 0, 0
            )
            val nightTheme: ThemeInfo = ThemeInfo(
                "Night",
                ThemeNavIds.bn_theme_dark_nav,
                resolveColorResource(ColorRes.background_theme_night),
                resolveColorResource(ColorRes.text_theme_night),
                resolveColorResource(ColorRes.overlay_background_night),
                0,
                resolveColorResource(ColorRes.custom_theme_color_highlight_1),
                resolveColorResource(ColorRes.custom_theme_color_highlight_2),
                resolveColorResource(ColorRes.custom_theme_color_highlight_3),
                0, 0, 0, 0, 0, 0
            )
            // Unlike the other entries, Mocha passes 0 for the overlay color instead of a
            // resource.
            val MochaTheme: ThemeInfo = ThemeInfo(
                "Mocha",
                ThemeNavIds.bn_theme_evening_nav,
                resolveColorResource(ColorRes.background_theme_manhattan),
                resolveColorResource(ColorRes.text_theme_manhattan),
                0,
                0,
                resolveColorResource(ColorRes.custom_theme_color_highlight_1),
                resolveColorResource(ColorRes.custom_theme_color_highlight_2),
                resolveColorResource(ColorRes.custom_theme_color_highlight_3),
                0, 0, 0, 0, 0, 0
            )
            // The Custom entry exists only with feature 72, and that feature also moves every
            // built-in theme past it and past the custom themes.
            if (NookApplication.hasFeature(72)) {
                themeList.add(customTheme)
            }
            themeList.add(normalTheme)
            themeList.add(butterTheme)
            themeList.add(sepiaTheme)
            themeList.add(lightGrayTheme)
            themeList.add(grayTheme)
            themeList.add(nightTheme)
            themeList.add(MochaTheme)
            // loadCustomThemes returns names in ascending order, and addTheme puts each one at
            // index 1, so they end up in descending order: saved "Custom 1" and "Custom 2" become
            // Custom, Custom 2, Custom 1, Normal and so on.
            if (NookApplication.hasFeature(72)) {
                for (theme in loadCustomThemes()) {
                    addTheme(theme)
                }
            }
        }

        @JvmStatic
        fun getThemeRequestCodeValue() = ReaderThemeUtils.themeRequestCode

        @JvmStatic
        fun getThemeNamesList() = ReaderThemeUtils.themeNames

        /**
         * Returns the list object itself, so a caller that changes it changes the state every
         * other getter sees.
         */
        @JvmStatic
        fun getThemeListValue() = ReaderThemeUtils.themeList

        fun getCurrentThemeName() = ReaderThemeUtils.currentThemeName
        fun getDefaultThemeColor() = ReaderThemeUtils.defaultThemeColor

        /**
         * Resolves against the application context, not a caller's context.
         */
        private fun resolveColorResource(colorId: Int) =
            ContextCompat.getColor(NookApplication.getContext(), colorId)

        /**
         * Multiplies one channel, truncates toward zero and caps the result at 255: 200 with scale
         * 1.75 gives 350, capped to 255; 200 with scale 0.25 gives 50.
         */
        private fun scaleColor(color: Int, scale: Float): Int {
            val newColor = (color * scale).toInt()
            return if (newColor > 255) 255 else newColor
        }

        /**
         * Adds delta and clamps to 0..255, and returns 0 if either input is null: 100 + -128 gives
         * 0, and 200 + 128 gives 255.
         */
        private fun clampColorSum(baseColor: Int?, delta: Int?): Int {
            return if (baseColor != null && delta != null) {
                if (baseColor + delta > 255) {
                    255
                } else if (baseColor + delta < 0) {
                    0
                } else {
                    baseColor + delta
                }
            } else {
                0
            }
        }

        /**
         * Fills four shades of the background into the first four slots, with slot 3 always equal
         * to the original channels.
         */
        @JvmStatic
        fun fillBackgroundPalette(backgroundColor: Int?, resultColorArray: IntArray?) {
            // A null backgroundColor or an array with fewer than four slots leaves the array as it
            // was.
            if (backgroundColor != null && (resultColorArray == null || resultColorArray.size >= 4)) {
                for (i in 0 until 4) {
                    val r = Color.red(backgroundColor)
                    val g = Color.green(backgroundColor)
                    val b = Color.blue(backgroundColor)
                    val scale: Float
                    // Dividing by 256 puts the 0.45 cut between channel averages 115 (0.449, dark)
                    // and 116 (0.453, light); the same test appears in every palette and contrast
                    // helper below.
                    val average = (r + g + b) / 3f / 256f
                    // Light colors scale by 0.25, 0.5, 0.75 and 1.0, and dark colors by 1.75, 1.5,
                    // 1.25 and 1.0. Gray 128 gives 32, 64, 96, 128; gray 40 gives 70, 60, 50, 40.
                    scale = if (average > 0.45f) {
                        (i + 1) * 0.25f
                    } else {
                        2 - (i + 1) * 0.25f
                    }
                    val newR = scaleColor(r, scale)
                    val newG = scaleColor(g, scale)
                    val newB = scaleColor(b, scale)
                    val newColor = Color.argb(255, newR, newG, newB)
                    resultColorArray!![i] = newColor
                }
            }
        }

        /**
         * Converts to HSV (the array named hsl holds hue, saturation and value) and shifts only
         * the value by 0.4, down for light colors and up for dark ones. Gray 128 has value about
         * 0.502, so it drops to about 0.102. A null color returns 0.
         */
        @JvmStatic
        fun adjustBrightness(backgroundColor: Int?): Int {
            if (backgroundColor == null) return 0

            val hsl = FloatArray(3)
            val r = Color.red(backgroundColor)
            val g = Color.green(backgroundColor)
            val b = Color.blue(backgroundColor)
            Color.colorToHSV(backgroundColor, hsl);
            val average = (r + g + b) / 3f / 256f
            if (average > 0.45f) {
                hsl[2] = hsl[2] - 0.4f
            } else {
                hsl[2] = hsl[2] + 0.4f
            }
            return Color.HSVToColor(hsl)
        }

        /**
         * An id at or past the list size falls back to the first theme's name.
         */
        @JvmStatic
        fun getThemeName(id: Int): String {
            return if (id < themeList.size) {
                themeList[id].name
            } else {
                themeList[getFirstThemeIndex()].name
            }
        }

        /**
         * Searches for an exact name match. On a miss, null included, it also resets lastThemeId
         * and currentThemeName to the first theme, so a plain lookup can change the selection.
         */
        @JvmStatic
        fun getThemeIndex(theme: String?): Int {
            var i = 0
            for (themeInList in themeList) {
                if (themeInList.name == theme) {
                    return i
                }
                i++
            }
            setSelectedThemeId(getFirstThemeIndex())
            setThemeName(getFirstThemeName())
            return getFirstThemeIndex()
        }

        /**
         * Uses the same past-the-end fallback as getThemeName.
         */
        @JvmStatic
        fun getThemeTextColor(id: Int): Int {
            return if (id < themeList.size) {
                themeList[id].textColor
            } else {
                themeList[getFirstThemeIndex()].textColor
            }
        }

        /**
         * Every call re-reads the whole preferences file. Only String values are parsed, so the
         * int tips status stored in the same file is skipped. Gson throws on malformed JSON, and
         * that ends the whole load.
         */
        @JvmStatic
        fun loadCustomThemes(): List<ThemeInfo?> {
            val prefs =
                NookApplication.getContext().getSharedPreferences("custom_theme_items", Context.MODE_PRIVATE)
            val allEntries = prefs.all
            val gson = Gson()
            val customThemes = mutableListOf<ThemeInfo?>()
            for ((_, value) in allEntries) {
                value?.let {
                    if (it is String) {
                        val theme = gson.fromJson(it, ThemeInfo::class.java)
                        customThemes.add(theme)
                    }
                }
            }
            if (customThemes.size > 1) {
                // ThemeNameComparator sorts by name, case-sensitively, with null names first.
                customThemes.sortWith(ThemeNameComparator)
            }
            customThemes.forEach { theme: ThemeInfo? ->
                val name = theme?.name
                // Writes each name to standard output.
                println(name)
            }
            return customThemes
        }

        /**
         * Replaces every entry whose name matches. With no match the list stays the same and
         * nothing is added; preferences are not touched.
         */
        @JvmStatic
        fun replaceTheme(theme: ThemeInfo?) {
            if (theme == null) return
            for (i in 0 until themeList.size) {
                if (theme.name == themeList[i].name) {
                    themeList[i] = theme
                }
            }
        }

        @JvmStatic
        fun removeTheme(theme: ThemeInfo?) {
            if (theme == null) return
            // Removes the first element that equals the argument by ThemeInfo.equals; the saved
            // preference entry stays.
            themeList.remove(theme)
        }

        /**
         * Removes the preference key equal to the theme name; the in-memory list keeps the theme.
         * apply() writes to disk in the background.
         */
        @JvmStatic
        fun deleteCustomTheme(theme: ThemeInfo?) {
            if (theme == null) return
            val prefs =
                NookApplication.getContext().getSharedPreferences("custom_theme_items", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.remove(theme.name)
            editor.apply()
        }

        /**
         * Stored as an int in the same file as the themes, which is why loadCustomThemes reads
         * only String values.
         */
        @JvmStatic
        fun saveTipsStatus(whichTipsShowed: Int) {
            val prefs =
                NookApplication.getContext().getSharedPreferences("custom_theme_items", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putInt("custom_theme_tips_status", whichTipsShowed)
            editor.apply()
        }

        /**
         * The theme name is the key, so saving a theme whose name already exists overwrites it;
         * the in-memory list is not updated.
         */
        @JvmStatic
        fun saveCustomTheme(theme: ThemeInfo?) {
            if (theme == null) return
            val gson = Gson()
            val json = gson.toJson(theme)
            val prefs =
                NookApplication.getContext().getSharedPreferences("custom_theme_items", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putString(theme.name, json)
            editor.apply()
        }

        @JvmStatic
        fun setSelectedThemeId(theme: Int?) {
            lastThemeId = theme
        }

        /**
         * Nothing checks that the name exists; getHighlightColor falls back and resets it on first
         * use if it does not.
         */
        @JvmStatic
        fun setThemeName(name: String?) {
            ReaderThemeUtils.currentThemeName = name
        }

        @JvmStatic
        fun setThemeColor(color: Int) {
            ReaderThemeUtils.defaultThemeColor = color
        }

        fun setThemeRequestCode(code: Int) {
            ReaderThemeUtils.themeRequestCode = code
        }

        // Custom themes are inserted right after the "Custom" entry
        @JvmStatic
        fun addTheme(theme: ThemeInfo?) {
            // Each insert moves every later theme up one index, so any index a caller holds points
            // one place off afterward.
            if (theme == null) return
            themeList.add(1, theme)
        }

        /**
         * Uses the HSV value and saturation. In day mode, only near-white (value above 0.97,
         * saturation below 0.07) counts; night mode returns the exact opposite. White returns true
         * by day and false by night, and a null color returns false in both.
         */
        @JvmStatic
        fun isLightBackground(backgroundColor: Int?): Boolean {
            if (backgroundColor == null) return false
            val hsl = FloatArray(3)
            Color.colorToHSV(backgroundColor, hsl)
            if (IntentUtils.isNightMode(NookApplication.getContext())) {
                // In night mode every color except near-white counts as needing a border
                return (hsl[2] <= 0.97f || hsl[1] >= 0.07f)
            } else {
                return (hsl[2] > 0.97f && hsl[1] < 0.07f)
            }
        }

        /**
         * Makes an oval swatch of size by size pixels (a null size gives 0). A light background
         * gets the thin border. A selected swatch then gets the selected stroke, which replaces
         * the earlier one. The fill is set only when backgroundColor is not null.
         */
        @JvmStatic
        fun createThemeDrawable(
            backgroundColor: Int?,
            size: Int?,
            isSelected: Boolean?
        ): GradientDrawable {
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.OVAL
            drawable.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
            drawable.setSize(size ?: 0, size ?: 0)
            if (isLightBackground(backgroundColor)) {
                drawable.setStroke(
                    NookApplication.getContext().resources
                        .getDimensionPixelSize(DimenIds.custom_theme_light_color_stroke_thick),
                    ContextCompat.getColor(
                        NookApplication.getContext(),
                        ColorRes.custom_theme_color_border
                    )
                )
            }
            if (isSelected == true) {
                drawable.setStroke(
                    NookApplication.getContext().resources
                        .getDimensionPixelSize(DimenIds.custom_theme_selected_color_stroke_thick),
                    ContextCompat.getColor(
                        NookApplication.getContext(),
                        ColorRes.custom_theme_color_selected_border
                    )
                )
            }
            backgroundColor?.let {
                drawable.setColor(it)
            }
            return drawable
        }

        @JvmStatic
        fun getThemeColor(id: Int): Int {
            val color = if (id < themeList.size) {
                themeList[id].backgroundColor
            } else {
                themeList[getFirstThemeIndex()].backgroundColor
            }
            // A stored background of -1 is swapped for the theme_background_not_so_white_color
            // resource unless EpdUtils.isEnabled() is true.
            return if (-1 == color && !EpdUtils.isEnabled()) {
                ContextCompat.getColor(
                    NookApplication.getContext(),
                    ColorRes.theme_background_not_so_white_color
                )
            } else {
                color
            }

        }

        /**
         * Returns 0 when no status has been saved yet.
         */
        @JvmStatic
        fun getTipsStatus(): Int {
            val prefs =
                NookApplication.getContext().getSharedPreferences("custom_theme_items", Context.MODE_PRIVATE)
            return prefs.getInt("custom_theme_tips_status", 0)
        }

        @JvmStatic
        fun getFirstThemeName(): String {
            return themeList[getFirstThemeIndex()].name
        }

        @JvmStatic
        fun getLastThemeName(): String {
            return themeList[getLastThemeIndex()].name
        }

        /**
         * With feature 72 this is the saved custom theme count plus one, which skips Custom and
         * the custom themes; two saved themes give 3. Without the feature it is 0. Each call
         * re-reads preferences.
         */
        @JvmStatic
        fun getFirstThemeIndex(): Int {
            return if (NookApplication.hasFeature(72)) {
                loadCustomThemes().size + 1
            } else {
                0
            }
        }

        /**
         * The saved custom theme count plus 6 with feature 72, otherwise 5.
         */
        @JvmStatic
        fun getLastThemeIndex(): Int {
            return if (NookApplication.hasFeature(72)) {
                loadCustomThemes().size + 6
            } else {
                5
            }
        }

        /**
         * Compares plain strings, so "Custom 10" sorts between "Custom 1" and "Custom 2".
         */
        object ThemeNameComparator : Comparator<ThemeInfo?> {
            override fun compare(a: ThemeInfo?, b: ThemeInfo?): Int = compareValues(a?.name, b?.name)
        }

        /**
         * When EpdUtils.isEnabled() is true, any input returns the same fixed constant. Otherwise
         * the hex from ReaderCommonUIUtils.toColorHex is compared, ignoring case, with two fixed
         * strings: the first maps to highlight type 0, the second to type 2, and anything else to
         * type 1.
         */
        @JvmStatic
        fun getHighlightColorOf(colorString: String): Int {
            return if (EpdUtils.isEnabled()) {
                -3_355_444
            } else {
                val colorHex = ReaderCommonUIUtils.toColorHex(colorString)
                if (colorHex.equals("0x66BBD6", ignoreCase = true)) {
                    getHighlightColor(0)
                } else if (colorHex.equals("0xFFDD90", ignoreCase = true)) {
                    getHighlightColor(2)
                } else {
                    getHighlightColor(1)
                }
            }
        }

        /**
         * Type 0 inverts each background channel; any other type divides the inverted channel by
         * twice the type and truncates. Background (200,100,0) gives (55,155,255) for type 0,
         * (27,77,127) for type 1 and (13,38,63) for type 2. A null in either argument returns 0.
         */
        @JvmStatic
        fun getHighlightColorValue(backgroundColor: Int?, whichHighlightColor: Int?): Int {
            if (backgroundColor != null && whichHighlightColor != null) {
                val bgR = Color.red(backgroundColor)
                val bgG = Color.green(backgroundColor)
                val bgB = Color.blue(backgroundColor)
                return if (whichHighlightColor == 0) {
                    Color.argb(255, 255 - bgR, 255 - bgG, 255 - bgB)
                } else {
                    Color.argb(
                        255,
                        ((255 - bgR) / (whichHighlightColor * 2f)).toInt(),
                        ((255 - bgG) / (whichHighlightColor * 2f)).toInt(),
                        ((255 - bgB) / (whichHighlightColor * 2f)).toInt()
                    )
                }
            } else {
                return 0
            }
        }

        @JvmStatic
        fun getHighlightHexString(highlightColorType: Int): String {
            // The mask drops alpha, and the format gives six uppercase hex digits after 0x, so
            // channels 0x12, 0xAB, 0xEF give "0x12ABEF".
            val color = getHighlightColor(highlightColorType) and 0x00FFFFFF
            return "0x%06X".format(color)
        }

        /**
         * Reads the theme named by currentThemeName through getThemeIndex, which may reset the
         * selection. Type 0 gives highlight1 and 2 gives highlight3; every other value gives
         * highlight2.
         */
        @JvmStatic
        fun getHighlightColor(highlightColorType: Int): Int {
            val index = getThemeIndex(ReaderThemeUtils.currentThemeName)
            return when (highlightColorType) {
                0 -> themeList[index].highlight1Color
                2 -> themeList[index].highlight3Color
                else -> themeList[index].highlight2Color
            }
        }

        /**
         * Uses the same fallback as getThemeColor but without its -1 substitution.
         */
        @JvmStatic
        fun getBackgroundColor(id: Int): Int? {
            return if (id < themeList.size) {
                themeList[id].backgroundColor
            } else {
                themeList[getFirstThemeIndex()].backgroundColor
            }
        }

        /**
         * Rotates the hue 120 degrees and keeps saturation and value, so hue 300 becomes 60. A
         * null color returns 0.
         */
        @JvmStatic
        fun getComplementaryColor(backgroundColor: Int?): Int {
            if (backgroundColor == null) return 0

            val hsl = FloatArray(3)
            Color.colorToHSV(backgroundColor, hsl);
            hsl[0] = (hsl[0] + 120) % 360
            return Color.HSVToColor(hsl)
        }

        /**
         * Moves every channel 128 toward the far end and clamps it, with alpha forced to 255.
         * Light (200,150,100) becomes (72,22,0); dark (20,40,60) becomes (148,168,188).
         */
        @JvmStatic
        fun getContrastColor(mainColor: Int?): Int {
            if (mainColor == null) return 0

            val r = Color.red(mainColor)
            val g = Color.green(mainColor)
            val b = Color.blue(mainColor)
            val average = (r + g + b) / 3f / 256f
            return if (average > 0.45f) {
                val newR = clampColorSum(r, -128)
                val newG = clampColorSum(g, -128)
                val newB = clampColorSum(b, -128)
                Color.argb(255, newR, newG, newB)
            } else {
                val newR = clampColorSum(r, 128)
                val newG = clampColorSum(g, 128)
                val newB = clampColorSum(b, 128)
                Color.argb(255, newR, newG, newB)
            }
        }

        /**
         * Slot 0 is black for a light link and white for a dark one, slot 1 is the
         * getContrastColor shift, and slot 2 is the link color unchanged. A null color or an array
         * with fewer than three slots leaves it as it was.
         */
        @JvmStatic
        fun fillLinkPalette(linkColor: Int?, resultColorArray: IntArray?) {
            if (linkColor != null && (resultColorArray == null || resultColorArray.size >= 3)) {
                for (i in 0 until 3) {
                    val r = Color.red(linkColor)
                    val g = Color.green(linkColor)
                    val b = Color.blue(linkColor)
                    val average = (r + g + b) / 3f / 256f
                    when (i) {
                        0 -> resultColorArray!![i] =
                            if (average > 0.45f) Color.BLACK else Color.WHITE

                        1 -> {
                            val newColor = if (average > 0.45f) {
                                val newR = clampColorSum(r, -128)
                                val newG = clampColorSum(g, -128)
                                val newB = clampColorSum(b, -128)
                                Color.argb(255, newR, newG, newB)
                            } else {
                                val newR = clampColorSum(r, 128)
                                val newG = clampColorSum(g, 128)
                                val newB = clampColorSum(b, 128)
                                Color.argb(255, newR, newG, newB)
                            }
                            resultColorArray!![i] = newColor
                        }

                        2 -> resultColorArray!![i] = linkColor
                    }
                }
            }
        }

        /**
         * Fills the same first three slots as fillLinkPalette, plus slot 3, which is the opposite
         * of slot 0. Black text gives white, (128,128,128), black, black.
         */
        @JvmStatic
        fun fillTextPalette(textColor: Int?, resultColorArray: IntArray?) {
            if (textColor != null && (resultColorArray == null || resultColorArray.size >= 4)) {
                for (i in 0 until 4) {
                    val r = Color.red(textColor)
                    val g = Color.green(textColor)
                    val b = Color.blue(textColor)
                    val average = (r + g + b) / 3f / 256f
                    when (i) {
                        0 -> resultColorArray!![i] =
                            if (average > 0.45f) Color.BLACK else Color.WHITE

                        1 -> {
                            val newColor = if (average > 0.45f) {
                                val newR = clampColorSum(r, -128)
                                val newG = clampColorSum(g, -128)
                                val newB = clampColorSum(b, -128)
                                Color.argb(255, newR, newG, newB)
                            } else {
                                val newR = clampColorSum(r, 128)
                                val newG = clampColorSum(g, 128)
                                val newB = clampColorSum(b, 128)
                                Color.argb(255, newR, newG, newB)
                            }
                            resultColorArray!![i] = newColor
                        }

                        2 -> resultColorArray!![i] = textColor
                        3 -> resultColorArray!![i] =
                            if (average > 0.45f) Color.WHITE else Color.BLACK
                    }
                }
            }
        }

        // The newest custom theme sits at index 1; its name's number is incremented
        @JvmStatic
        fun getNextCustomThemeName(): String {
            var nextThemeName = ""
            // With feature 72 and no custom themes, index 1 is Normal, whose single word picks the
            // resource name.
            try {
                // A name with no space yields the resource's first custom name. "Custom 3" yields
                // "Custom 4", or the next number not already taken. A second word that is not a
                // number throws and returns "".
                if (themeList[1].name.split(" ").size < 2) {
                    nextThemeName = NookApplication.getContext()
                        .getString(StringIds.custom_theme_first_name)
                    Log.d("ReaderThemeUtils", "firstThemeName = $nextThemeName")
                } else {
                    // Only the first two words count, so "Custom 3 copy" also leads to "Custom 4".
                    val nameParts = themeList[1].name.split(" ")
                    var themeIndex = nameParts[1].toInt() + 1
                    // Checks names across the whole list, built-in themes included.
                    while (themeList.any { it.name == nameParts[0] + " " + themeIndex }) {
                        themeIndex++
                    }
                    nextThemeName = nameParts[0] + " " + themeIndex
                    Log.d("ReaderThemeUtils", "nextThemeName = $nextThemeName")
                }
            } catch (e: Exception) {
                Log.e("ReaderThemeUtils", "getNextCustomThemeName failed: $e")
                nextThemeName = ""
            }
            return nextThemeName
        }
    }
}
