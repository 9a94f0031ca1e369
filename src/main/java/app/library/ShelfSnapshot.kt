/*
 * Holds one shelf query result for a single media type: ordered product keys, profile, sort order,
 * character section index and total count. The copy constructor shares the same keys list rather
 * than duplicating it.
 */
package app.library

import app.shelf2.CharSectionIndex
import com.lorvoro.lib.library.LibraryProductRepository
import com.lorvoro.lib.library.LibrarySection
import com.lorvoro.lib.library.SortOrder
import com.peldavex.entity.ProductDTOKey

class ShelfSnapshot(
	var keys: List<ProductDTOKey>,
	val profileId: Long,
	val mediaType: LibrarySection,
	val sortType: SortOrder,
	val sortedCharMap: CharSectionIndex?,
	val totalCount: Int,
) {
	constructor(result: ShelfSnapshot) : this(
		result.keys,
		result.profileId,
		result.mediaType,
		result.sortType,
		result.sortedCharMap,
		result.totalCount
	)

	/**
	 * Absent keys become an empty list and an absent total becomes 0.
	 */
	constructor(result: LibraryProductRepository.ProductQueryResult, mediaType: LibrarySection) : this(
		result.getKeysForMediaType(mediaType) ?: emptyList(),
		result.getProfileId(),
		mediaType,
		result.getSortType(),
		result.getCharIndex(mediaType),
		result.getTotalCount3(mediaType) ?: 0
	)
}
