package app.reader.listener

/** Told of the colour picked for one detail of a theme; null when none was picked. */
fun interface DetailColorSelectedListener {
    fun onDetailColorSelected(detailColor: Int?)
}
