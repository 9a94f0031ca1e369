package app.shelf2

import com.lorvoro.library.common.dao.LibraryDao
import com.peldavex.entity.ProductDTOKey

/**
 * The letters of an alphabetically sorted list, each with the position of its first item, for the
 * fast-scroll bar.
 */
class CharSectionIndex private constructor(
    private val chars: List<Char>,
    private val positions: List<Int>,
) {
    fun getSectionCount(): Int = chars.size

    fun getSectionChar(section: Int): Char? = chars.getOrNull(section)

    fun getSectionPosition(section: Int): Int? = positions.getOrNull(section)

    companion object {
        private val alphabeticSorts = setOf(
            LibraryDao.SortOrder.TITLE, LibraryDao.SortOrder.TITLE_A_Z, LibraryDao.SortOrder.TITLE_Z_A,
            LibraryDao.SortOrder.AUTHOR, LibraryDao.SortOrder.AUTHOR_A_Z, LibraryDao.SortOrder.AUTHOR_Z_A,
            LibraryDao.SortOrder.SHELF_NAME, LibraryDao.SortOrder.SHELF_NAME_Z_A,
        )

        /** Null unless the keys are sorted by a name; each key brings its own sort letter. */
        @JvmStatic
        fun create(sortOrder: LibraryDao.SortOrder?, keys: List<ProductDTOKey>): CharSectionIndex? {
            if (sortOrder !in alphabeticSorts) {
                return null
            }
            val chars = ArrayList<Char>()
            val positions = ArrayList<Int>()
            keys.forEachIndexed { index, key ->
                val c = key.sortChar.uppercaseChar()
                if (chars.isEmpty() || chars.last() != c) {
                    chars.add(c)
                    positions.add(index)
                }
            }
            return CharSectionIndex(chars, positions)
        }
    }
}
