/*
 * Links each sync category type to a function that turns an item's raw bytes into a protobuf
 * message, or into null for categories without one. Callers find the category for a type through
 * byType and then pass the item's bytes to its parseItem. Protobuf parseFrom throws on malformed
 * bytes, and no parser here catches that.
 */
package app.cloudlog

import com.bn.gpb.sync.SyncGPB
import com.google.protobuf.MessageLite

/**
 * Any function from bytes to a nullable MessageLite fits, and each parser object implements this
 * function type directly.
 */
typealias ItemParser = (bytes: ByteArray) -> MessageLite?

// Maps each [SyncGPB.SyncCategoryType] to the parser for its item protobuf and provides lookup by type.
// Categories without an item protobuf parse to null.
enum class SyncCategory(val type: SyncGPB.SyncCategoryType, val parseItem: ItemParser) {

    // If two entries shared a type, associateBy would keep only the later one in byType.
    Bookmark(SyncGPB.SyncCategoryType.BOOKMARK, BookmarkParser),
    Annotation(SyncGPB.SyncCategoryType.ANNOTATION, AnnotationParser),
    ReadPosition(SyncGPB.SyncCategoryType.READPOSITION, ReadPositionParser),
    Library(SyncGPB.SyncCategoryType.LIBRARY, LibraryParser),
    LibraryState(SyncGPB.SyncCategoryType.LIBRARYSTATE, LibraryStateParser),
    DisplayTables(SyncGPB.SyncCategoryType.DISPLAYTABLES, DisplayTablesNullParser),
    Abc(SyncGPB.SyncCategoryType.ABC, AbcNullParser),
    UserProfiles(SyncGPB.SyncCategoryType.USERPROFILES, UserProfilesParser),
    RecommendFromFriend(SyncGPB.SyncCategoryType.RECOMMENDFROMFRIEND, RecommendFromFriendParser),
    LibraryObject(SyncGPB.SyncCategoryType.LIBRARYOBJECT, LibraryObjectParser),
    LendRequest(SyncGPB.SyncCategoryType.LENDREQUEST, LendRequestParser),
    List(SyncGPB.SyncCategoryType.LIST, ListParser),
    SocialFeed(SyncGPB.SyncCategoryType.SOCIALFEED, SocialFeedNullParser),
    DeviceContent(SyncGPB.SyncCategoryType.DEVICECONTENT, DeviceContentParser),
    Entitlement(SyncGPB.SyncCategoryType.ENTITLEMENT, EntitlementParser),
    VideoLibrary(SyncGPB.SyncCategoryType.VIDEOLIBRARY, VideoLibraryParser),
    VideoEntitlement(SyncGPB.SyncCategoryType.VIDEOENTITLEMENT, VideoEntitlementParser);

    // A type that no entry declares is absent from byType, so looking it up gives null.
    companion object {
        // Builds a fresh map on every access, in declaration order
        val byType: Map<SyncGPB.SyncCategoryType, SyncCategory>
            get() = SyncCategory.values().associateBy { it.type }
    }
}
