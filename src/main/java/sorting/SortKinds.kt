package sorting

import com.lorvoro.lib.library.SortOrder

/** Sorts by title, in either direction: their lists index on the title's first letter. */
val SortOrder.isTitleSort: Boolean
    get() = this == SortOrder.TITLE || this == SortOrder.TITLE_A_Z || this == SortOrder.TITLE_Z_A

/** Sorts by author, in either direction: their lists index on the main author's last name. */
val SortOrder.isAuthorSort: Boolean
    get() = this == SortOrder.AUTHOR || this == SortOrder.AUTHOR_A_Z || this == SortOrder.AUTHOR_Z_A
