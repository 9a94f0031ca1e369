package app.reader.listener

import app.reader.ThemeInfo

/** Told of the theme that a colour dialog or the theme editor made. */
fun interface ColorSelectedListener {
    fun onColorSelected(themeInfo: ThemeInfo)
}
