/*
 * Defines two protocol-buffers lite messages and an enum: PersonV2, which describes a person, its
 * repeated NetTypeBnId key/value entries, and the FriendStatusV1 status. Each message pairs every
 * optional field with a has-flag and has a Builder that owns one mutable result until build hands
 * it out. Parsing starts with a fresh Builder. Its mergeFrom(CodedInputStream, ...) switches on
 * wire tags and calls the setters, and buildParsed then checks the required fields. Serialisation
 * goes the other way: writeTo first calls getSerializedSize, which caches the byte count, then
 * writes each present field in field-number order.
 */
package com.bn.gpb.abc.v2;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.InputStream;

/**
 * Holder for the message and enum types; the private constructor below means it is never
 * instantiated, and all members are static.
 */
public final class GpbAbcPerson {
    private GpbAbcPerson() {
    }

    /**
     * Registers nothing, since no extensions are declared in this holder, so the registry passed
     * in is left unchanged.
     */
    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    /**
     * Status values carried in PersonV2 field 12. Each constant's index equals its wire number,
     * and 0 to 10 are contiguous, so valueOf can map numbers back with a plain switch.
     */
    public enum FriendStatusV1 implements Internal.EnumLite {
        CONTACT(0, 0),
        CONTACT_FAVORITE(1, 1),
        FRIEND(2, 2),
        FRIEND_INVITE(3, 3),
        FRIEND_REQ(4, 4),
        NOT_ELIGIBLE(5, 5),
        FRIEND_ACCEPT(6, 6),
        FRIEND_REJECT(7, 7),
        INVITE_DENIED(8, 8),
        CANCEL_FRIENDSHIP(9, 9),
        FRIEND_CANCELED(10, 10),
        ;


        /**
         * Lookup handed to library code that converts wire numbers back to constants. It delegates
         * to valueOf, so an unknown number yields null here as well.
         */
        private static Internal.EnumLiteMap<FriendStatusV1> internalValueMap =
                new Internal.EnumLiteMap<FriendStatusV1>() {

                    public FriendStatusV1 findValueByNumber(int number) {
                        return FriendStatusV1.valueOf(number);
                    }
                };
        /**
         * Declaration position of the constant; it is equal to value for every constant here and
         * nothing in this class reads it.
         */
        private final int index;
        private final int value;

        private FriendStatusV1(int index, int value) {
            this.index = index;
            this.value = value;
        }

        /**
         * The number written by writeTo and matched by valueOf, so valueOf(FRIEND.getNumber())
         * returns FRIEND again.
         */
        public final int getNumber() {
            return value;
        }

        /**
         * Maps a wire number to its constant. Any number outside 0 to 10 returns null: for
         * example, valueOf(11) gives null, which the PersonV2 parser treats as an unrecognised
         * status and ignores.
         */
        public static FriendStatusV1 valueOf(int value) {
            switch (value) {
                case 0:
                    return CONTACT;
                case 1:
                    return CONTACT_FAVORITE;
                case 2:
                    return FRIEND;
                case 3:
                    return FRIEND_INVITE;
                case 4:
                    return FRIEND_REQ;
                case 5:
                    return NOT_ELIGIBLE;
                case 6:
                    return FRIEND_ACCEPT;
                case 7:
                    return FRIEND_REJECT;
                case 8:
                    return INVITE_DENIED;
                case 9:
                    return CANCEL_FRIENDSHIP;
                case 10:
                    return FRIEND_CANCELED;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<FriendStatusV1>
        internalGetValueMap() {
            return internalValueMap;
        }

    }

    /**
     * Person record with names, picture URL, emails, several account ids, a friend status and
     * network matches. Every optional field keeps its declared default until a Builder setter
     * stores a value and sets the matching has-flag. Fields 5, 6, 11 and 12 must be set for
     * isInitialized to pass.
     */
    public static final class PersonV2 extends
            GeneratedMessageLite {
        /**
         * Used by Builder.create and Builder.clear, so every builder's result starts with
         * friendStatus_ at CONTACT.
         */
        private PersonV2() {
            initFields();
        }

        /**
         * Skips initFields so the shared default instance can be created during static
         * initialisation; the static block at the end of this class calls initFields on it
         * afterwards.
         */
        private PersonV2(boolean noInit) {
        }

        /**
         * Shared empty instance. Builder.mergeFrom compares against it by identity to skip merging
         * entirely.
         */
        private static final PersonV2 defaultInstance =
                new PersonV2(true);

        public static PersonV2 getDefaultInstance() {
            // Returns the same object every time. It has no flags set, so its isInitialized is
            // false because the required fields are absent.
            return defaultInstance;
        }

        public PersonV2 getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * Field numbers line up with the tags used in the parser switch: tag = number × 8 + wire
         * type, so field 1 as a length-delimited string (type 2) arrives as tag 10.
         */
        public static final int FIRSTNAME_FIELD_NUMBER = 1;
        /**
         * Presence flag. getFirstName still returns the empty string when this is false, so only
         * hasFirstName tells an unset name from an empty one.
         */
        private boolean hasFirstName;
        private String firstName_ = "";

        public boolean hasFirstName() {
            return hasFirstName;
        }

        public String getFirstName() {
            return firstName_;
        }

        public static final int LASTNAME_FIELD_NUMBER = 2;
        private boolean hasLastName;
        private String lastName_ = "";

        public boolean hasLastName() {
            return hasLastName;
        }

        public String getLastName() {
            return lastName_;
        }

        public static final int PICTUREURL_FIELD_NUMBER = 3;
        private boolean hasPictureUrl;
        private String pictureUrl_ = "";

        public boolean hasPictureUrl() {
            return hasPictureUrl;
        }

        public String getPictureUrl() {
            return pictureUrl_;
        }

        public static final int EMAILS_FIELD_NUMBER = 4;
        /**
         * Starts as the shared immutable empty list. Builder methods swap in an ArrayList on the
         * first add, and buildPartial wraps that list unmodifiable.
         */
        private java.util.List<String> emails_ =
                java.util.Collections.emptyList();

        /**
         * Returns the field itself. Once built, the field is either the shared empty list or an
         * unmodifiable wrapper, so callers cannot change the message through it.
         */
        public java.util.List<String> getEmailsList() {
            return emails_;
        }

        public int getEmailsCount() {
            return emails_.size();
        }

        public String getEmails(int index) {
            // Throws IndexOutOfBoundsException for an index outside 0 to getEmailsCount() − 1,
            // including any index when the list is empty.
            return emails_.get(index);
        }

        public static final int MEMBERFLAGS_FIELD_NUMBER = 5;
        private boolean hasMemberFlags;
        /**
         * The default 0 is returned while the field is unset. Because this field is required,
         * isInitialized fails until a setter or the parser supplies a value.
         */
        private long memberFlags_ = 0L;

        public boolean hasMemberFlags() {
            return hasMemberFlags;
        }

        public long getMemberFlags() {
            return memberFlags_;
        }

        public static final int DELETED_FIELD_NUMBER = 6;
        /**
         * Required: after setDeleted(false) the flag counts as present and satisfies
         * isInitialized, while the untouched default false does not.
         */
        private boolean hasDeleted;
        private boolean deleted_ = false;

        public boolean hasDeleted() {
            return hasDeleted;
        }

        public boolean getDeleted() {
            return deleted_;
        }

        public static final int FACEBOOKUID_FIELD_NUMBER = 7;
        private boolean hasFacebookUid;
        private String facebookUid_ = "";

        public boolean hasFacebookUid() {
            return hasFacebookUid;
        }

        public String getFacebookUid() {
            return facebookUid_;
        }

        public static final int GOOGLEUID_FIELD_NUMBER = 8;
        private boolean hasGoogleUid;
        private String googleUid_ = "";

        public boolean hasGoogleUid() {
            return hasGoogleUid;
        }

        public String getGoogleUid() {
            return googleUid_;
        }

        public static final int LINKEDINUID_FIELD_NUMBER = 9;
        private boolean hasLinkedinUid;
        private String linkedinUid_ = "";

        public boolean hasLinkedinUid() {
            return hasLinkedinUid;
        }

        public String getLinkedinUid() {
            return linkedinUid_;
        }

        public static final int YAHOOUID_FIELD_NUMBER = 10;
        private boolean hasYahooUid;
        private String yahooUid_ = "";

        public boolean hasYahooUid() {
            return hasYahooUid;
        }

        public String getYahooUid() {
            return yahooUid_;
        }

        public static final int BNACCOUNTID_FIELD_NUMBER = 11;
        /**
         * Required and written as int64 under tag 88 (11 × 8 + 0).
         */
        private boolean hasBnAccountId;
        private long bnAccountId_ = 0L;

        public boolean hasBnAccountId() {
            return hasBnAccountId;
        }

        public long getBnAccountId() {
            return bnAccountId_;
        }

        public static final int FRIENDSTATUS_FIELD_NUMBER = 12;
        private boolean hasFriendStatus;
        /**
         * Null on an instance made by the noInit constructor until initFields runs; instances from
         * the no-argument constructor start at CONTACT.
         */
        private GpbAbcPerson.FriendStatusV1 friendStatus_;

        public boolean hasFriendStatus() {
            return hasFriendStatus;
        }

        public GpbAbcPerson.FriendStatusV1 getFriendStatus() {
            return friendStatus_;
        }

        public static final int FRIENDEMAIL_FIELD_NUMBER = 13;
        /**
         * Written under tag 106 (13 × 8 + 2), as a length-delimited string.
         */
        private boolean hasFriendEmail;
        private String friendEmail_ = "";

        public boolean hasFriendEmail() {
            return hasFriendEmail;
        }

        public String getFriendEmail() {
            return friendEmail_;
        }

        public static final int PICTURLHASH_FIELD_NUMBER = 14;
        /**
         * Written as int64 under tag 112 (14 × 8 + 0). Negative values cost ten varint bytes on
         * the wire.
         */
        private boolean hasPictUrlHash;
        private long pictUrlHash_ = 0L;

        public boolean hasPictUrlHash() {
            return hasPictUrlHash;
        }

        public long getPictUrlHash() {
            return pictUrlHash_;
        }

        public static final int NETMATCHBNID_FIELD_NUMBER = 15;
        /**
         * Repeated nested messages; each element is written as its own tag-15 record, with the
         * same empty-list-then-ArrayList handling as emails_.
         */
        private java.util.List<GpbAbcPerson.NetTypeBnId> netMatchBnId_ =
                java.util.Collections.emptyList();

        public java.util.List<GpbAbcPerson.NetTypeBnId>
        getNetMatchBnIdList() {
            return netMatchBnId_;
        }

        public int getNetMatchBnIdCount() {
            return netMatchBnId_.size();
        }

        public GpbAbcPerson.NetTypeBnId getNetMatchBnId(int index) {
            return netMatchBnId_.get(index);
        }

        /**
         * Sets the only field whose default differs from the Java default for its type; every
         * other field already gets its default from its declaration.
         */
        private void initFields() {
            friendStatus_ = GpbAbcPerson.FriendStatusV1.CONTACT;
        }

        /**
         * Checks only the four required fields (5, 6, 11, 12). String fields and lists are never
         * inspected, and nested NetTypeBnId entries are not checked either: their isInitialized is
         * always true.
         */
        public final boolean isInitialized() {
            if (!hasMemberFlags) return false;
            if (!hasDeleted) return false;
            if (!hasBnAccountId) return false;
            if (!hasFriendStatus) return false;
            return true;
        }

        /**
         * Writes the fields in ascending field-number order. Repeated fields are written once per
         * element, and any optional field whose has-flag is false is skipped.
         */
        public void writeTo(CodedOutputStream output) throws java.io.IOException {
            // Called for its side effect. It fills memoizedSerializedSize here and, through
            // computeMessageSize, in each nested NetTypeBnId, so writeMessage can take each length
            // prefix from the cache.
            getSerializedSize();
            if (hasFirstName()) {
                output.writeString(1, getFirstName());
            }
            if (hasLastName()) {
                output.writeString(2, getLastName());
            }
            if (hasPictureUrl()) {
                output.writeString(3, getPictureUrl());
            }
            // Each email is written as a separate tag-34 record rather than packed, which matches
            // the one-tag-byte-per-element count in getSerializedSize.
            for (String element : getEmailsList()) {
                output.writeString(4, element);
            }
            if (hasMemberFlags()) {
                output.writeInt64(5, getMemberFlags());
            }
            if (hasDeleted()) {
                output.writeBool(6, getDeleted());
            }
            if (hasFacebookUid()) {
                output.writeString(7, getFacebookUid());
            }
            if (hasGoogleUid()) {
                output.writeString(8, getGoogleUid());
            }
            if (hasLinkedinUid()) {
                output.writeString(9, getLinkedinUid());
            }
            if (hasYahooUid()) {
                output.writeString(10, getYahooUid());
            }
            if (hasBnAccountId()) {
                output.writeInt64(11, getBnAccountId());
            }
            if (hasFriendStatus()) {
                // Only the enum's wire number goes out. A reader whose valueOf does not know the
                // number drops the field.
                output.writeEnum(12, getFriendStatus().getNumber());
            }
            if (hasFriendEmail()) {
                output.writeString(13, getFriendEmail());
            }
            if (hasPictUrlHash()) {
                output.writeInt64(14, getPictUrlHash());
            }
            for (GpbAbcPerson.NetTypeBnId element : getNetMatchBnIdList()) {
                // writeMessage emits tag 15, then the element's cached size as a varint, then the
                // element's own fields.
                output.writeMessage(15, element);
            }
        }

        /**
         * Cache of the encoded length, where -1 means not yet computed. It is never reset, so the
         * cached value matches only as long as the fields stay as they were at the first call.
         */
        private int memoizedSerializedSize = -1;

        /**
         * Sums the tag, length and payload bytes of each present field. For example, firstName
         * "Ann" costs 1 tag byte + 1 length byte + 3 = 5. memberFlags 0 costs 2, deleted costs 2,
         * and a negative bnAccountId costs 11 (a ten-byte varint plus the tag).
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (hasFirstName()) {
                size += CodedOutputStream
                        .computeStringSize(1, getFirstName());
            }
            if (hasLastName()) {
                size += CodedOutputStream
                        .computeStringSize(2, getLastName());
            }
            if (hasPictureUrl()) {
                size += CodedOutputStream
                        .computeStringSize(3, getPictureUrl());
            }
            {
                int dataSize = 0;
                for (String element : getEmailsList()) {
                    dataSize += CodedOutputStream
                            .computeStringSizeNoTag(element);
                }
                size += dataSize;
                // Adds one tag byte per element, because tag 34 is below 128 and fits in a single
                // varint byte. Two emails therefore add 2 bytes here.
                size += 1 * getEmailsList().size();
            }
            if (hasMemberFlags()) {
                size += CodedOutputStream
                        .computeInt64Size(5, getMemberFlags());
            }
            if (hasDeleted()) {
                size += CodedOutputStream
                        .computeBoolSize(6, getDeleted());
            }
            if (hasFacebookUid()) {
                size += CodedOutputStream
                        .computeStringSize(7, getFacebookUid());
            }
            if (hasGoogleUid()) {
                size += CodedOutputStream
                        .computeStringSize(8, getGoogleUid());
            }
            if (hasLinkedinUid()) {
                size += CodedOutputStream
                        .computeStringSize(9, getLinkedinUid());
            }
            if (hasYahooUid()) {
                size += CodedOutputStream
                        .computeStringSize(10, getYahooUid());
            }
            if (hasBnAccountId()) {
                size += CodedOutputStream
                        .computeInt64Size(11, getBnAccountId());
            }
            if (hasFriendStatus()) {
                size += CodedOutputStream
                        .computeEnumSize(12, getFriendStatus().getNumber());
            }
            if (hasFriendEmail()) {
                size += CodedOutputStream
                        .computeStringSize(13, getFriendEmail());
            }
            if (hasPictUrlHash()) {
                size += CodedOutputStream
                        .computeInt64Size(14, getPictUrlHash());
            }
            // computeMessageSize counts the tag, the varint of the nested size and the nested size
            // itself. Computing it also caches that size inside the element, which writeTo later
            // relies on.
            for (GpbAbcPerson.NetTypeBnId element : getNetMatchBnIdList()) {
                size += CodedOutputStream
                        .computeMessageSize(15, element);
            }
            // A result of 0 (no field set) is cached too, since only -1 means "not computed".
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Every parseFrom overload takes the same path: a new Builder merges the whole input, then
         * buildParsed turns missing required fields into InvalidProtocolBufferException.
         */
        public static PersonV2 parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
        }

        public static PersonV2 parseFrom(ByteString data,
                                         ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                    .buildParsed();
        }

        public static PersonV2 parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
        }

        public static PersonV2 parseFrom(byte[] data,
                                         ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                    .buildParsed();
        }

        /**
         * Consumes the stream to its end as one message. To store several messages on one stream,
         * write and read them with the delimited form.
         */
        public static PersonV2 parseFrom(InputStream input)
                throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
        }

        public static PersonV2 parseFrom(InputStream input,
                                         ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
                    .buildParsed();
        }

        /**
         * Reads a varint length prefix and then exactly that many bytes. It returns null when
         * mergeDelimitedFrom reports that the stream ended before a new message began, so callers
         * can loop until null.
         */
        public static PersonV2 parseDelimitedFrom(InputStream input)
                throws java.io.IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }

        public static PersonV2 parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }

        public static PersonV2 parseFrom(CodedInputStream input)
                throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
        }

        public static PersonV2 parseFrom(CodedInputStream input,
                                         ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            // No cast is needed here because this mergeFrom overload is declared in Builder itself
            // and already returns Builder.
            return newBuilder().mergeFrom(input, extensionRegistry)
                    .buildParsed();
        }

        /**
         * Each call creates a new Builder with its own result, so builders never share state.
         */
        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Copies the prototype's set fields into a fresh builder. mergeFrom copies the lists into
         * new ArrayLists, so later edits do not touch the prototype.
         */
        public static Builder newBuilder(PersonV2 prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }


        /**
         * Holds one mutable PersonV2 in result, and the setters write into it directly. After
         * build or buildPartial, result is null and the builder is spent: clear and buildPartial
         * throw IllegalStateException, and the accessors dereference the null result.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        PersonV2, Builder> {
            /**
             * Non-null from create until the first build, null afterwards.
             */
            private PersonV2 result;

            private Builder() {
            }

            /**
             * The only place a Builder gets its first result; the private constructor alone leaves
             * result null.
             */
            private static Builder create() {
                Builder builder = new Builder();
                builder.result = new PersonV2();
                return builder;
            }

            protected PersonV2 internalGetResult() {
                return result;
            }

            /**
             * Discards all values by installing a fresh PersonV2 rather than resetting fields one
             * by one. It is refused once the result has been handed out.
             */
            public Builder clear() {
                if (result == null) {
                    throw new IllegalStateException(
                            "Cannot call clear() after build().");
                }
                result = new PersonV2();
                return this;
            }

            /**
             * Copies the current values into a new builder through mergeFrom, so the clone has
             * separate ArrayLists and edits to one builder do not show in the other.
             */
            public Builder clone() {
                return create().mergeFrom(result);
            }

            public PersonV2 getDefaultInstanceForType() {
                return PersonV2.getDefaultInstance();
            }

            /**
             * Delegates to the result's required-field check, which means calling it after build
             * throws NullPointerException.
             */
            public boolean isInitialized() {
                return result.isInitialized();
            }

            public PersonV2 build() {
                // The required-field check comes first: a missing memberFlags, deleted,
                // bnAccountId or friendStatus throws UninitializedMessageException. When result is
                // already null the check is skipped, so that buildPartial can report reuse with
                // IllegalStateException.
                if (result != null && !isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return buildPartial();
            }

            /**
             * Used only by the parse methods. It reports missing required fields as
             * InvalidProtocolBufferException, so bad input surfaces as a checked parse error.
             */
            private PersonV2 buildParsed()
                    throws InvalidProtocolBufferException {
                if (!isInitialized()) {
                    throw newUninitializedMessageException(
                            result).asInvalidProtocolBufferException();
                }
                return buildPartial();
            }

            /**
             * Hands out result without checking required fields. Lists still identical to
             * EMPTY_LIST are left as they are; any ArrayList gets an unmodifiable wrapper, so the
             * built message's lists cannot be changed through their getters.
             */
            public PersonV2 buildPartial() {
                if (result == null) {
                    throw new IllegalStateException(
                            "build() has already been called on this Builder.");
                }
                if (result.emails_ !=
                        java.util.Collections.EMPTY_LIST) {
                    result.emails_ =
                            java.util.Collections.unmodifiableList(result.emails_);
                }
                if (result.netMatchBnId_ !=
                        java.util.Collections.EMPTY_LIST) {
                    result.netMatchBnId_ =
                            java.util.Collections.unmodifiableList(result.netMatchBnId_);
                }
                PersonV2 returnMe = result;
                // Dropping the reference makes the builder single-use and stops later setter calls
                // from changing the message just returned.
                result = null;
                return returnMe;
            }

            /**
             * Set singular fields in other overwrite this builder's values, and unset ones leave
             * existing values alone. Repeated fields are appended: merging a message with two
             * emails into a builder holding one leaves three.
             */
            public Builder mergeFrom(PersonV2 other) {
                // Identity test only. A separately built empty message still goes through the
                // field-by-field merge, which ends with the same result.
                if (other == PersonV2.getDefaultInstance()) return this;
                if (other.hasFirstName()) {
                    setFirstName(other.getFirstName());
                }
                if (other.hasLastName()) {
                    setLastName(other.getLastName());
                }
                if (other.hasPictureUrl()) {
                    setPictureUrl(other.getPictureUrl());
                }
                if (!other.emails_.isEmpty()) {
                    // Until its first addition the list is the immutable empty list, so an
                    // ArrayList is installed before addAll. A non-empty list here is already an
                    // ArrayList created by this builder.
                    if (result.emails_.isEmpty()) {
                        result.emails_ = new java.util.ArrayList<String>();
                    }
                    result.emails_.addAll(other.emails_);
                }
                if (other.hasMemberFlags()) {
                    setMemberFlags(other.getMemberFlags());
                }
                if (other.hasDeleted()) {
                    setDeleted(other.getDeleted());
                }
                if (other.hasFacebookUid()) {
                    setFacebookUid(other.getFacebookUid());
                }
                if (other.hasGoogleUid()) {
                    setGoogleUid(other.getGoogleUid());
                }
                if (other.hasLinkedinUid()) {
                    setLinkedinUid(other.getLinkedinUid());
                }
                if (other.hasYahooUid()) {
                    setYahooUid(other.getYahooUid());
                }
                if (other.hasBnAccountId()) {
                    setBnAccountId(other.getBnAccountId());
                }
                if (other.hasFriendStatus()) {
                    setFriendStatus(other.getFriendStatus());
                }
                if (other.hasFriendEmail()) {
                    setFriendEmail(other.getFriendEmail());
                }
                if (other.hasPictUrlHash()) {
                    setPictUrlHash(other.getPictUrlHash());
                }
                if (!other.netMatchBnId_.isEmpty()) {
                    if (result.netMatchBnId_.isEmpty()) {
                        result.netMatchBnId_ = new java.util.ArrayList<GpbAbcPerson.NetTypeBnId>();
                    }
                    result.netMatchBnId_.addAll(other.netMatchBnId_);
                }
                return this;
            }

            /**
             * Reads tag after tag until tag 0 (end of input) or a tag parseUnknownField declines,
             * such as an end-group tag. Each known tag calls its setter, so a singular field seen
             * twice keeps the last value, while repeated fields accumulate.
             */
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        default: {
                            // Tags not listed below, including known field numbers arriving with
                            // an unexpected wire type, go to the library. They are not stored on
                            // the message, so writing the message back out does not reproduce
                            // them.
                            if (!parseUnknownField(input, extensionRegistry,
                                    tag)) {
                                return this;
                            }
                            break;
                        }
                        // Tag 10 is field 1 with wire type 2 (length-delimited): 1 × 8 + 2. Tags
                        // 18, 26 and 34 follow the same pattern for fields 2, 3 and 4.
                        case 10: {
                            setFirstName(input.readString());
                            break;
                        }
                        case 18: {
                            setLastName(input.readString());
                            break;
                        }
                        case 26: {
                            setPictureUrl(input.readString());
                            break;
                        }
                        case 34: {
                            addEmails(input.readString());
                            break;
                        }
                        // Tag 40 is field 5 with wire type 0 (varint): 5 × 8 + 0. Tags 48, 88, 96
                        // and 112 are the varint fields 6, 11, 12 and 14.
                        case 40: {
                            setMemberFlags(input.readInt64());
                            break;
                        }
                        case 48: {
                            setDeleted(input.readBool());
                            break;
                        }
                        case 58: {
                            setFacebookUid(input.readString());
                            break;
                        }
                        case 66: {
                            setGoogleUid(input.readString());
                            break;
                        }
                        case 74: {
                            setLinkedinUid(input.readString());
                            break;
                        }
                        case 82: {
                            setYahooUid(input.readString());
                            break;
                        }
                        case 88: {
                            setBnAccountId(input.readInt64());
                            break;
                        }
                        case 96: {
                            // A number outside 0 to 10 makes valueOf return null. The value is
                            // then dropped and hasFriendStatus keeps its earlier state, which can
                            // leave this required field unset and make buildParsed fail.
                            GpbAbcPerson.FriendStatusV1 value = GpbAbcPerson.FriendStatusV1.valueOf(input.readEnum());
                            if (value != null) {
                                setFriendStatus(value);
                            }
                            break;
                        }
                        case 106: {
                            setFriendEmail(input.readString());
                            break;
                        }
                        case 112: {
                            setPictUrlHash(input.readInt64());
                            break;
                        }
                        case 122: {
                            // Tag 122 = 15 × 8 + 2. Each nested record is read into its own
                            // sub-builder, and buildPartial is enough because NetTypeBnId has no
                            // required fields.
                            GpbAbcPerson.NetTypeBnId.Builder subBuilder =
                                    GpbAbcPerson.NetTypeBnId.newBuilder();
                            input.readMessage(subBuilder, extensionRegistry);
                            addNetMatchBnId(subBuilder.buildPartial());
                            break;
                        }
                    }
                }
            }


            public boolean hasFirstName() {
                return result.hasFirstName();
            }

            public String getFirstName() {
                return result.getFirstName();
            }

            /**
             * Null is rejected, so getFirstName never returns null. The flag is set even for an
             * empty string, so an explicitly empty name is still written.
             */
            public Builder setFirstName(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasFirstName = true;
                result.firstName_ = value;
                return this;
            }

            public Builder clearFirstName() {
                // Restores the default instance's value (the empty string) and lowers the flag, so
                // writeTo and getSerializedSize omit the field again.
                result.hasFirstName = false;
                result.firstName_ = PersonV2.getDefaultInstance().getFirstName();
                return this;
            }

            public boolean hasLastName() {
                return result.hasLastName();
            }

            public String getLastName() {
                return result.getLastName();
            }

            public Builder setLastName(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasLastName = true;
                result.lastName_ = value;
                return this;
            }

            public Builder clearLastName() {
                result.hasLastName = false;
                result.lastName_ = PersonV2.getDefaultInstance().getLastName();
                return this;
            }

            public boolean hasPictureUrl() {
                return result.hasPictureUrl();
            }

            public String getPictureUrl() {
                return result.getPictureUrl();
            }

            public Builder setPictureUrl(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasPictureUrl = true;
                result.pictureUrl_ = value;
                return this;
            }

            public Builder clearPictureUrl() {
                result.hasPictureUrl = false;
                result.pictureUrl_ = PersonV2.getDefaultInstance().getPictureUrl();
                return this;
            }

            public java.util.List<String> getEmailsList() {
                // Read-only view of the builder's current list: it shows later additions made
                // through this builder, and any attempt to modify it throws.
                return java.util.Collections.unmodifiableList(result.emails_);
            }

            public int getEmailsCount() {
                return result.getEmailsCount();
            }

            public String getEmails(int index) {
                return result.getEmails(index);
            }

            /**
             * Replaces an existing entry only. While the list has no entries the call throws, so
             * entries must first be added with addEmails or addAllEmails.
             */
            public Builder setEmails(int index, String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.emails_.set(index, value);
                return this;
            }

            public Builder addEmails(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                // Swaps the shared immutable empty list for an ArrayList on the first add; later
                // adds go into that same ArrayList.
                if (result.emails_.isEmpty()) {
                    result.emails_ = new java.util.ArrayList<String>();
                }
                result.emails_.add(value);
                return this;
            }

            public Builder addAllEmails(
                    Iterable<? extends String> values) {
                // Makes sure the target is a modifiable ArrayList before the library helper
                // appends each value to it.
                if (result.emails_.isEmpty()) {
                    result.emails_ = new java.util.ArrayList<String>();
                }
                super.addAll(values, result.emails_);
                return this;
            }

            public Builder clearEmails() {
                // Restores the shared empty list, which buildPartial recognises by identity and
                // leaves unwrapped; the next add allocates a new ArrayList.
                result.emails_ = java.util.Collections.emptyList();
                return this;
            }

            public boolean hasMemberFlags() {
                return result.hasMemberFlags();
            }

            public long getMemberFlags() {
                return result.getMemberFlags();
            }

            /**
             * Primitive setters need no null check. Setting 0 still marks the field present, so it
             * is written as 2 bytes and satisfies isInitialized.
             */
            public Builder setMemberFlags(long value) {
                result.hasMemberFlags = true;
                result.memberFlags_ = value;
                return this;
            }

            public Builder clearMemberFlags() {
                // Clearing a required field makes build and isInitialized fail until it is set
                // again.
                result.hasMemberFlags = false;
                result.memberFlags_ = 0L;
                return this;
            }

            public boolean hasDeleted() {
                return result.hasDeleted();
            }

            public boolean getDeleted() {
                return result.getDeleted();
            }

            public Builder setDeleted(boolean value) {
                result.hasDeleted = true;
                result.deleted_ = value;
                return this;
            }

            public Builder clearDeleted() {
                result.hasDeleted = false;
                result.deleted_ = false;
                return this;
            }

            public boolean hasFacebookUid() {
                return result.hasFacebookUid();
            }

            public String getFacebookUid() {
                return result.getFacebookUid();
            }

            public Builder setFacebookUid(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasFacebookUid = true;
                result.facebookUid_ = value;
                return this;
            }

            public Builder clearFacebookUid() {
                result.hasFacebookUid = false;
                result.facebookUid_ = PersonV2.getDefaultInstance().getFacebookUid();
                return this;
            }

            public boolean hasGoogleUid() {
                return result.hasGoogleUid();
            }

            public String getGoogleUid() {
                return result.getGoogleUid();
            }

            public Builder setGoogleUid(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasGoogleUid = true;
                result.googleUid_ = value;
                return this;
            }

            public Builder clearGoogleUid() {
                result.hasGoogleUid = false;
                result.googleUid_ = PersonV2.getDefaultInstance().getGoogleUid();
                return this;
            }

            public boolean hasLinkedinUid() {
                return result.hasLinkedinUid();
            }

            public String getLinkedinUid() {
                return result.getLinkedinUid();
            }

            public Builder setLinkedinUid(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasLinkedinUid = true;
                result.linkedinUid_ = value;
                return this;
            }

            public Builder clearLinkedinUid() {
                result.hasLinkedinUid = false;
                result.linkedinUid_ = PersonV2.getDefaultInstance().getLinkedinUid();
                return this;
            }

            public boolean hasYahooUid() {
                return result.hasYahooUid();
            }

            public String getYahooUid() {
                return result.getYahooUid();
            }

            public Builder setYahooUid(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasYahooUid = true;
                result.yahooUid_ = value;
                return this;
            }

            public Builder clearYahooUid() {
                result.hasYahooUid = false;
                result.yahooUid_ = PersonV2.getDefaultInstance().getYahooUid();
                return this;
            }

            public boolean hasBnAccountId() {
                return result.hasBnAccountId();
            }

            public long getBnAccountId() {
                return result.getBnAccountId();
            }

            public Builder setBnAccountId(long value) {
                // Any long is accepted. A negative id is written as a ten-byte varint, since int64
                // encoding does not zigzag.
                result.hasBnAccountId = true;
                result.bnAccountId_ = value;
                return this;
            }

            public Builder clearBnAccountId() {
                result.hasBnAccountId = false;
                result.bnAccountId_ = 0L;
                return this;
            }

            public boolean hasFriendStatus() {
                return result.hasFriendStatus();
            }

            public GpbAbcPerson.FriendStatusV1 getFriendStatus() {
                return result.getFriendStatus();
            }

            public Builder setFriendStatus(GpbAbcPerson.FriendStatusV1 value) {
                // The null check matters here: writeTo and getSerializedSize call getNumber on
                // this value whenever the flag is set.
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasFriendStatus = true;
                result.friendStatus_ = value;
                return this;
            }

            public Builder clearFriendStatus() {
                result.hasFriendStatus = false;
                // Goes back to CONTACT, the same default that initFields installs.
                result.friendStatus_ = GpbAbcPerson.FriendStatusV1.CONTACT;
                return this;
            }

            public boolean hasFriendEmail() {
                return result.hasFriendEmail();
            }

            public String getFriendEmail() {
                return result.getFriendEmail();
            }

            public Builder setFriendEmail(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasFriendEmail = true;
                result.friendEmail_ = value;
                return this;
            }

            public Builder clearFriendEmail() {
                result.hasFriendEmail = false;
                result.friendEmail_ = PersonV2.getDefaultInstance().getFriendEmail();
                return this;
            }

            public boolean hasPictUrlHash() {
                return result.hasPictUrlHash();
            }

            public long getPictUrlHash() {
                return result.getPictUrlHash();
            }

            public Builder setPictUrlHash(long value) {
                result.hasPictUrlHash = true;
                result.pictUrlHash_ = value;
                return this;
            }

            public Builder clearPictUrlHash() {
                result.hasPictUrlHash = false;
                result.pictUrlHash_ = 0L;
                return this;
            }

            public java.util.List<GpbAbcPerson.NetTypeBnId> getNetMatchBnIdList() {
                // Read-only live view, like getEmailsList; elements are NetTypeBnId messages that
                // are themselves never modified by this builder.
                return java.util.Collections.unmodifiableList(result.netMatchBnId_);
            }

            public int getNetMatchBnIdCount() {
                return result.getNetMatchBnIdCount();
            }

            public GpbAbcPerson.NetTypeBnId getNetMatchBnId(int index) {
                return result.getNetMatchBnId(index);
            }

            /**
             * Replaces an existing entry; the index must be below getNetMatchBnIdCount(), and on
             * an empty list any index throws.
             */
            public Builder setNetMatchBnId(int index, GpbAbcPerson.NetTypeBnId value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.netMatchBnId_.set(index, value);
                return this;
            }

            public Builder setNetMatchBnId(int index, GpbAbcPerson.NetTypeBnId.Builder builderForValue) {
                // Builds the nested builder right away, which throws if that builder was already
                // built. Later changes to builderForValue cannot reach this list.
                result.netMatchBnId_.set(index, builderForValue.build());
                return this;
            }

            public Builder addNetMatchBnId(GpbAbcPerson.NetTypeBnId value) {
                // Null is rejected because writeTo and getSerializedSize dereference every
                // element.
                if (value == null) {
                    throw new NullPointerException();
                }
                if (result.netMatchBnId_.isEmpty()) {
                    result.netMatchBnId_ = new java.util.ArrayList<GpbAbcPerson.NetTypeBnId>();
                }
                result.netMatchBnId_.add(value);
                return this;
            }

            public Builder addNetMatchBnId(GpbAbcPerson.NetTypeBnId.Builder builderForValue) {
                // No null check on builderForValue itself; a null builder fails with
                // NullPointerException when build is called on it.
                if (result.netMatchBnId_.isEmpty()) {
                    result.netMatchBnId_ = new java.util.ArrayList<GpbAbcPerson.NetTypeBnId>();
                }
                result.netMatchBnId_.add(builderForValue.build());
                return this;
            }

            public Builder addAllNetMatchBnId(
                    Iterable<? extends GpbAbcPerson.NetTypeBnId> values) {
                // Ensures a modifiable ArrayList before the library helper appends the given
                // entries in iteration order.
                if (result.netMatchBnId_.isEmpty()) {
                    result.netMatchBnId_ = new java.util.ArrayList<GpbAbcPerson.NetTypeBnId>();
                }
                super.addAll(values, result.netMatchBnId_);
                return this;
            }

            public Builder clearNetMatchBnId() {
                // Same reset as clearEmails: the shared empty list, left unwrapped by
                // buildPartial.
                result.netMatchBnId_ = java.util.Collections.emptyList();
                return this;
            }
        }

        static {
            // Calling a static method of the outer class ensures GpbAbcPerson is initialised
            // before this class finishes its own setup.
            GpbAbcPerson.internalForceInit();
            // Gives the default instance its CONTACT status. It was created with the noInit
            // constructor, so friendStatus_ was null until this line.
            defaultInstance.initFields();
        }
    }

    /**
     * Key/value pair stored in PersonV2 field 15, with an int32 key and an int64 value. Both
     * fields are optional, so every instance passes isInitialized.
     */
    public static final class NetTypeBnId extends
            GeneratedMessageLite {
        private NetTypeBnId() {
            initFields();
        }

        /**
         * Used only for the shared default instance; initFields is empty here, so it differs from
         * the no-argument constructor only in form.
         */
        private NetTypeBnId(boolean noInit) {
        }

        private static final NetTypeBnId defaultInstance =
                new NetTypeBnId(true);

        public static NetTypeBnId getDefaultInstance() {
            return defaultInstance;
        }

        public NetTypeBnId getDefaultInstanceForType() {
            return defaultInstance;
        }

        public static final int KEY_FIELD_NUMBER = 1;
        private boolean hasKey;
        /**
         * Written as int32. A negative key is sign-extended and costs ten varint bytes plus the
         * tag.
         */
        private int key_ = 0;

        public boolean hasKey() {
            return hasKey;
        }

        public int getKey() {
            return key_;
        }

        public static final int VALUE_FIELD_NUMBER = 2;
        private boolean hasValue;
        private long value_ = 0L;

        public boolean hasValue() {
            return hasValue;
        }

        public long getValue() {
            return value_;
        }

        /**
         * Empty because both fields already get their defaults from their declarations.
         */
        private void initFields() {
        }

        public final boolean isInitialized() {
            // Always true since neither field is required. This is why the PersonV2 parser can
            // call buildPartial on nested entries and why PersonV2.isInitialized never checks
            // them.
            return true;
        }

        /**
         * Writes key (tag 8), then value (tag 16), each only when its flag is set; an instance
         * with neither set writes zero bytes.
         */
        public void writeTo(CodedOutputStream output) throws java.io.IOException {
            // Fills the size cache; PersonV2's computeMessageSize has normally done so already
            // before the enclosing writeMessage.
            getSerializedSize();
            if (hasKey()) {
                output.writeInt32(1, getKey());
            }
            if (hasValue()) {
                output.writeInt64(2, getValue());
            }
        }

        private int memoizedSerializedSize = -1;

        /**
         * Example: key 3 and value 300 give 2 bytes (tag 8 and a one-byte varint 3) plus 3 bytes
         * (tag 16 and a two-byte varint for 300), a cached total of 5.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (hasKey()) {
                size += CodedOutputStream
                        .computeInt32Size(1, getKey());
            }
            if (hasValue()) {
                size += CodedOutputStream
                        .computeInt64Size(2, getValue());
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Same path as the PersonV2 parsers: merge the whole input into a new Builder, then
         * buildParsed. That check never fails here, since nothing is required.
         */
        public static NetTypeBnId parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
        }

        public static NetTypeBnId parseFrom(ByteString data,
                                            ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                    .buildParsed();
        }

        public static NetTypeBnId parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
        }

        public static NetTypeBnId parseFrom(byte[] data,
                                            ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                    .buildParsed();
        }

        public static NetTypeBnId parseFrom(InputStream input)
                throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
        }

        public static NetTypeBnId parseFrom(InputStream input,
                                            ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
                    .buildParsed();
        }

        /**
         * Length-prefixed read; returns null when the stream ends before a new message starts.
         */
        public static NetTypeBnId parseDelimitedFrom(InputStream input)
                throws java.io.IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }

        public static NetTypeBnId parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }

        public static NetTypeBnId parseFrom(CodedInputStream input)
                throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
        }

        public static NetTypeBnId parseFrom(CodedInputStream input,
                                            ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                    .buildParsed();
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Copies the set fields of prototype into a new builder; unset fields stay unset.
         */
        public static Builder newBuilder(NetTypeBnId prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }


        /**
         * Same single-use pattern as PersonV2.Builder: setters write into result, and buildPartial
         * hands it out and nulls the reference.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        NetTypeBnId, Builder> {
            private NetTypeBnId result;

            private Builder() {
            }

            private static Builder create() {
                Builder builder = new Builder();
                builder.result = new NetTypeBnId();
                return builder;
            }

            protected NetTypeBnId internalGetResult() {
                return result;
            }

            /**
             * Installs a fresh NetTypeBnId with both flags down; refused after build.
             */
            public Builder clear() {
                if (result == null) {
                    throw new IllegalStateException(
                            "Cannot call clear() after build().");
                }
                result = new NetTypeBnId();
                return this;
            }

            public Builder clone() {
                return create().mergeFrom(result);
            }

            public NetTypeBnId getDefaultInstanceForType() {
                return NetTypeBnId.getDefaultInstance();
            }

            public boolean isInitialized() {
                return result.isInitialized();
            }

            /**
             * Never throws for missing fields, since isInitialized is always true; it fails only
             * when the builder was already built.
             */
            public NetTypeBnId build() {
                if (result != null && !isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return buildPartial();
            }

            private NetTypeBnId buildParsed()
                    throws InvalidProtocolBufferException {
                if (!isInitialized()) {
                    throw newUninitializedMessageException(
                            result).asInvalidProtocolBufferException();
                }
                return buildPartial();
            }

            /**
             * No list fields here, so the result is handed over unchanged and the builder's
             * reference is dropped.
             */
            public NetTypeBnId buildPartial() {
                if (result == null) {
                    throw new IllegalStateException(
                            "build() has already been called on this Builder.");
                }
                NetTypeBnId returnMe = result;
                result = null;
                return returnMe;
            }

            /**
             * Set fields in other overwrite this builder's values, and unset ones leave existing
             * values; merging the default instance is a no-op.
             */
            public Builder mergeFrom(NetTypeBnId other) {
                if (other == NetTypeBnId.getDefaultInstance()) return this;
                if (other.hasKey()) {
                    setKey(other.getKey());
                }
                if (other.hasValue()) {
                    setValue(other.getValue());
                }
                return this;
            }

            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        default: {
                            if (!parseUnknownField(input, extensionRegistry,
                                    tag)) {
                                return this;
                            }
                            break;
                        }
                        // Tag 8 = field 1 × 8 + wire type 0, and tag 16 = field 2 × 8 + 0. Any
                        // other tag, including field 1 sent with a different wire type, falls to
                        // the default branch and is skipped.
                        case 8: {
                            setKey(input.readInt32());
                            break;
                        }
                        case 16: {
                            setValue(input.readInt64());
                            break;
                        }
                    }
                }
            }


            public boolean hasKey() {
                return result.hasKey();
            }

            public int getKey() {
                return result.getKey();
            }

            /**
             * Marks presence even for 0, so getSerializedSize then counts 2 bytes for the key.
             */
            public Builder setKey(int value) {
                result.hasKey = true;
                result.key_ = value;
                return this;
            }

            public Builder clearKey() {
                result.hasKey = false;
                result.key_ = 0;
                return this;
            }

            public boolean hasValue() {
                return result.hasValue();
            }

            public long getValue() {
                return result.getValue();
            }

            /**
             * Any long is accepted. Values from 0 to 127 take one varint byte, and negative values
             * take ten.
             */
            public Builder setValue(long value) {
                result.hasValue = true;
                result.value_ = value;
                return this;
            }

            public Builder clearValue() {
                result.hasValue = false;
                result.value_ = 0L;
                return this;
            }
        }

        static {
            // Forces GpbAbcPerson initialisation, then sets up the default instance, as in
            // PersonV2.
            GpbAbcPerson.internalForceInit();
            defaultInstance.initFields();
        }
    }

    /**
     * Does nothing; its only effect is that calling it triggers initialisation of GpbAbcPerson,
     * which both nested classes do from their static blocks.
     */
    public static void internalForceInit() {
    }
}
