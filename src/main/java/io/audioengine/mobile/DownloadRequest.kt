package io.audioengine.mobile

import android.os.Parcelable
import timber.log.Timber
import kotlinx.parcelize.Parcelize
import java.util.UUID

/**
 * action is a var, and equals reads it. hashCode leaves it and the id out, so a request keeps
 * its hash when its action changes, and equal requests of different ids hash alike.
 */
@Parcelize
data class DownloadRequest(@JvmField val id: String = UUID.randomUUID().toString(),
                                     @JvmField val contentId: String,
                                     val part: Int = -1,
                                     @JvmField val chapter: Int = -1,
                                     val licenseId: String,
                                     @JvmField var action: Action = Action.START,
                                     val type: Type = Type.TO_END_WRAP,
                                     val restrictToWifi: Boolean = false) : Parcelable {

	enum class Action {
		START,
		STOP,
		PAUSE,
		PAUSE_ALL,
		CANCEL,
		CANCEL_ALL,
		DELETE,
		DELETE_ALL
	}

	enum class Type {
		SINGLE,
		TO_END,
		TO_END_WRAP
	}

	/**
	 * Creates a request with a generated id.
	 *
	 * @param contentId - the bookID of what you want to download
	 * @param part - the part you want to download
	 * @param chapter - the chapter you want to download
	 * @param licenseId - the license ID for the content
	 * @param restrictToWifi - true if you only want to download over a wifi connection
	 */
	constructor(contentId: String,
				part: Int = -1,
				chapter: Int = -1,
				licenseId: String,
				action: Action = Action.START,
				type: Type = Type.TO_END_WRAP,
				restrictToWifi: Boolean = false)
			: this(UUID.randomUUID().toString(), contentId, part, chapter, licenseId, action, type, restrictToWifi)

	/**
	 * Creates a request with a generated id for the whole content.
	 *
	 * @param contentId - the bookID of what you want to download
	 * @param licenseId - the license ID for the content
	 * @param restrictToWifi - true if you only want to download over a wifi connection
	 */
	constructor(contentId: String,
				licenseId: String,
				action: Action = Action.START,
				type: Type = Type.TO_END_WRAP,
				restrictToWifi: Boolean = false)
			: this(UUID.randomUUID().toString(), contentId, -1, CHAPTER_NOT_SET, licenseId, action, type, restrictToWifi)

	/**
	 * Creates a request with a generated id that starts downloading the whole content.
	 *
	 * @param contentId - the bookID of what you want to download
	 * @param licenseId - the license ID for the content
	 * @param restrictToWifi - true if you only want to download over a wifi connection
	 */
	constructor(contentId: String, licenseId: String, restrictToWifi: Boolean = false)
			: this(UUID.randomUUID().toString(), contentId, -1, CHAPTER_NOT_SET, licenseId, Action.START, Type.TO_END_WRAP, restrictToWifi)

	/**
	 * This equals the -1 default of part and chapter, so a request built without a chapter
	 * compares equal, on chapter, to one given CHAPTER_NOT_SET.
	 */
	companion object {
		const val CHAPTER_NOT_SET = -1
	}

	/**
	 * licenseId and restrictToWifi never affect equality. Two requests differing only in these
	 * fields are equal.
	 */
	override fun equals(other: Any?): Boolean {
		Timber.d("Comparing $this to $other")
		if (this === other) return true
		if (other?.javaClass != DownloadRequest::class.java) return false

		other as DownloadRequest

		// requests with the same id are always equal
		if (id == other.id) return true
		if (contentId != other.contentId) return false
		if (part != other.part) return false
		if (chapter != other.chapter) return false
		if (action != other.action) return false
		if (type != other.type) return false

		return true
	}

	override fun hashCode(): Int {
		Timber.d("Getting hashcode!")
		// This uses the usual 31-multiplier fold. part and chapter are added as raw ints, so the
		// -1 defaults contribute -1.
		var result = contentId.hashCode()
		result = 31 * result + part
		result = 31 * result + chapter
		result = 31 * result + type.hashCode()
		return result
	}

	/**
	 * Unlike equals, this ignores id and action. A START and a CANCEL for the same contentId,
	 * part, chapter and type therefore match.
	 */
	fun sameContent(other: DownloadRequest) : Boolean {
		if (contentId != other.contentId) return false
		if (part != other.part) return false
		if (chapter != other.chapter) return false
		if (type != other.type) return false

		return true
	}

	override fun toString(): String {
		return "DownloadRequest(id='$id', contentId=$contentId, part=$part, chapter=$chapter, licenseId=$licenseId, type=$type, action=$action, restrictToWifi=$restrictToWifi)"
	}
}
