package com.lorvoro.app

/*
 * Reader type set on @BaseAppCompatActivity.
 * It decides how window insets are applied there.
 * */
enum class ReaderType {
    NONE,
    /**
     * Gets the background color but no inset padding.
     */
    EPUB_READER,
    /**
     * Below API 35, this type gets no inset handling at all.
     */
    DRP_READER
}
