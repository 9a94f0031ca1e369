package app.reader

import android.os.Parcel
import android.os.Parcelable

/**
 * A reading theme: its name, the image of its button and its colours. Each colour has an
 * alternative that the theme editor shows beside it. Saved as JSON and handed on as a Parcelable.
 */
class ThemeInfo(
    var name: String = "",
    var backgroundImageId: Int = 0,
    var backgroundColor: Int = 0,
    var fontColor: Int = 0,
    var overlayColor: Int = 0,
    var linkColor: Int = 0,
    var highlight1Color: Int = 0,
    var highlight2Color: Int = 0,
    var highlight3Color: Int = 0,
    var backgroundAltColor: Int = 0,
    var fontAltColor: Int = 0,
    var linkAltColor: Int = 0,
    var highlight1AltColor: Int = 0,
    var highlight2AltColor: Int = 0,
    var highlight3AltColor: Int = 0,
) : Parcelable {

    val textColor: Int
        get() = fontColor

    /** The first highlight colour is the green one. */
    val greenHighlightColor: Int
        get() = highlight1Color

    /** The second and third highlight colours, in the order the highlight menu offers them. */
    val blueHighlightColor: Int
        get() = highlight2Color

    val yellowHighlightColor: Int
        get() = highlight3Color

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        for (value in values()) {
            dest.writeInt(value)
        }
    }

    override fun describeContents(): Int = 0

    private fun values(): IntArray = intArrayOf(
        backgroundImageId, backgroundColor, fontColor, overlayColor, linkColor,
        highlight1Color, highlight2Color, highlight3Color, backgroundAltColor, fontAltColor,
        linkAltColor, highlight1AltColor, highlight2AltColor, highlight3AltColor,
    )

    companion object CREATOR : Parcelable.Creator<ThemeInfo> {
        override fun createFromParcel(source: Parcel): ThemeInfo {
            val name = source.readString() ?: ""
            val v = IntArray(14) { source.readInt() }
            return ThemeInfo(name, v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13])
        }

        override fun newArray(size: Int): Array<ThemeInfo?> = arrayOfNulls(size)

        /** A separate copy that can be edited without changing the original; null stays null. */
        fun copyOf(theme: ThemeInfo?): ThemeInfo? {
            if (theme == null) return null
            val v = theme.values()
            return ThemeInfo(theme.name, v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13])
        }
    }
}
