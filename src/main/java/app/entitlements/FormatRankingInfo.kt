package app.entitlements

/** How much of each format the reader opened. */
class FormatRankingInfo {
    var audiobooks: Int = 0
    var books: Int = 0
    var comics: Int = 0
    var kids: Int = 0
    var magazines: Int = 0
    var newspapers: Int = 0
}
