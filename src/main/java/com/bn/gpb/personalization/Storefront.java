/*
 * Defines four protocol-buffer lite messages: a request carrying an optional int32 store id, a
 * response carrying a promo URL list, a display table URL list and an int64 expiry time, and the
 * two list messages, each holding one repeated string field. Each message is read-only once built
 * and is filled only through its nested Builder. A Builder owns a single mutable result instance
 * and hands it over on build, after which the builder cannot be used. Every parse entry point
 * creates a builder, feeds the bytes through its mergeFrom(CodedInputStream,
 * ExtensionRegistryLite) tag loop, and finishes with buildParsed. Serialized sizes are cached per
 * instance in memoizedSerializedSize, and writeTo fills that cache before writing.
 */
package com.bn.gpb.personalization;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the message types as static nested classes; its only constructor is private, so it is
 * never instantiated.
 */
public final class Storefront {

    private Storefront() {
    }

    /**
     * No extensions are declared here, so the registry passed in is left unchanged.
     */
    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistry) {
    }

    /**
     * Does nothing itself, but calling any static method of Storefront makes the JVM initialize
     * the outer class, which is why each message's static block calls it before setting up its
     * default instance.
     */
    public static void internalForceInit() {
    }

    /**
     * Message with a single repeated string field, number 1. Entries keep their order and may
     * repeat or be empty strings.
     */
    public static final class DisplayTableListV1 extends GeneratedMessageLite {
        /**
         * Field 1 with the length-delimited wire type encodes as the tag byte (1 << 3) | 2 = 10,
         * the value the parser matches on.
         */
        public static final int DISPLAYTABLEURLS_FIELD_NUMBER = 1;
        /**
         * The shared empty instance is built through the no-init constructor, and its fields are
         * set in the static block below. Callers compare against it by identity.
         */
        private static final DisplayTableListV1 defaultInstance = new DisplayTableListV1(true);

        static {
            // Runs before initFields so the outer class is initialized before the default instance
            // is used.
            Storefront.internalForceInit();
            defaultInstance.initFields();
        }

        /**
         * Starts as the shared immutable empty list. Builders replace it with an ArrayList on the
         * first add, and buildPartial wraps that list in an unmodifiable view.
         */
        private List<String> displayTableUrls_ = Collections.emptyList();
        /**
         * -1 means the size has not been computed yet; a real encoded size is never negative, so
         * it cannot clash.
         */
        private int memoizedSerializedSize = -1;

        /**
         * Used by the builder; unlike the boolean constructor, it runs initFields.
         */
        private DisplayTableListV1() {
            initFields();
        }

        /**
         * The flag is ignored; this constructor only lets the default instance be created before
         * the static block calls initFields.
         */
        private DisplayTableListV1(boolean noInit) {
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        /**
         * Copies the prototype's URLs into a new builder. Passing the default instance yields an
         * empty builder because mergeFrom returns early for it.
         */
        public static Builder newBuilder(DisplayTableListV1 prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * Reads a varint length prefix followed by that many bytes. Returns null when
         * mergeDelimitedFrom reports that the stream ended before any prefix, so callers can loop
         * until null.
         */
        public static DisplayTableListV1 parseDelimitedFrom(InputStream input)
                throws IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }

        /**
         * Same as the single-argument form; the registry is passed down to the parse loop and from
         * there to unknown-field handling.
         */
        public static DisplayTableListV1 parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry) throws IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }

        /**
         * Each parseFrom overload goes through the inherited mergeFrom for its input type, which
         * ends in the tag loop of this Builder, and then through buildParsed.
         */
        public static DisplayTableListV1 parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }

        public static DisplayTableListV1 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
        }

        /**
         * Parses the whole array as one message; no length prefix is expected, unlike
         * parseDelimitedFrom.
         */
        public static DisplayTableListV1 parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }

        public static DisplayTableListV1 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
        }

        /**
         * Reads until the stream ends, so the stream must hold exactly one message or bytes past
         * it are read as extra fields.
         */
        public static DisplayTableListV1 parseFrom(InputStream input) throws IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }

        public static DisplayTableListV1 parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
        }

        /**
         * Reads from an existing CodedInputStream, so the caller controls its limits and position.
         */
        public static DisplayTableListV1 parseFrom(CodedInputStream input) throws IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }

        public static DisplayTableListV1 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
        }

        /**
         * Returns the shared empty instance: no URLs, with getDisplayTableUrlsCount() equal to 0.
         */
        public static DisplayTableListV1 getDefaultInstance() {
            return defaultInstance;
        }

    /**
     * Nothing to set: the only field is already initialized at its declaration.
     */
    private void initFields() {
    }

        // repeated string displayTableUrls = 1;
        public List<String> getDisplayTableUrlsList() {
            // Returns the field itself, not a copy. On a built message this is either the empty
            // list or an unmodifiable view, so callers cannot change it through this reference.
            return displayTableUrls_;
        }

        public int getDisplayTableUrlsCount() {
            return displayTableUrls_.size();
        }

        /**
         * The index must be in 0..count-1; otherwise the list throws IndexOutOfBoundsException.
         */
        public String getDisplayTableUrls(int index) {
            return displayTableUrls_.get(index);
        }

        /**
         * Same shared instance as getDefaultInstance, reached through an instance instead of the
         * class.
         */
        public DisplayTableListV1 getDefaultInstanceForType() {
            return defaultInstance;
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Starts a builder preloaded with a copy of this message's URLs; changing it does not
         * alter this message.
         */
        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * The message has no required fields, so it returns true in every case and build never
         * rejects it.
         */
        public final boolean isInitialized() {
            return true;
        }

        /**
         * The size is, for each entry, the length varint plus the UTF-8 bytes, plus one tag byte
         * per entry. For ["ab", "cde"]: (1+2) + (1+3) = 7, plus 2 tag bytes, gives 9.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            // The first computed value is reused on every later call, so the list must not change
            // after size has been asked for.
            if (size != -1) return size;

            size = 0;
            {
                int dataSize = 0;
                for (String element : getDisplayTableUrlsList()) {
                    dataSize += CodedOutputStream
                            .computeStringSizeNoTag(element);
                }
                size += dataSize;
                // One byte per entry, because tag 10 fits in a single varint byte.
                size += 1 * getDisplayTableUrlsList().size();
            }
            memoizedSerializedSize = size;
            return size;
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            // Computes and caches the size before writing; the returned value is not used here.
            getSerializedSize();
            // Each entry is written as its own tag-length-value record, in list order, which is
            // the format the parse loop reads back.
            for (String element : getDisplayTableUrlsList()) {
                output.writeString(1, element);
            }
        }

        /**
         * Mutable builder. All setters change the single result instance directly, so a builder
         * must not be shared between threads without outside locking.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<DisplayTableListV1, Builder> {
            /**
             * The message being filled. It is set to null when built, and that null is how clear
             * and buildPartial detect reuse after build.
             */
            private DisplayTableListV1 result;

            // Construct using Storefront.DisplayTableListV1.newBuilder()
            private Builder() {
            }

            /**
             * The only way to get a builder; it pairs the builder with a fresh message whose list
             * is the shared empty one.
             */
            private static Builder create() {
                Builder builder = new Builder();
                builder.result = new DisplayTableListV1();
                return builder;
            }

            /**
             * Gives the inherited builder code access to the message under construction.
             */
            protected DisplayTableListV1 internalGetResult() {
                return result;
            }

            /**
             * Throws once build has taken the result. Otherwise it replaces the result with a new
             * empty message, so lists returned earlier by the getters are not touched.
             */
            public Builder clear() {
                if (result == null) {
                    throw new IllegalStateException(
                            "Cannot call clear() after build().");
                }
                result = new DisplayTableListV1();
                return this;
            }

            /**
             * Builds a second builder by merging the current result into a fresh one. mergeFrom
             * copies the entries into a new ArrayList, so the two builders do not share a list.
             */
            public Builder clone() {
                return create().mergeFrom(result);
            }

            public DisplayTableListV1 getDefaultInstanceForType() {
                return DisplayTableListV1.getDefaultInstance();
            }

            public boolean isInitialized() {
                return result.isInitialized();
            }

            /**
             * The result != null guard lets buildPartial report the already-built error itself.
             * Since isInitialized returns true, the exception branch is not reached for this
             * message.
             */
            public DisplayTableListV1 build() {
                if (result != null && !isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return buildPartial();
            }

            /**
             * Used by the parse paths so that any initialization failure surfaces as
             * InvalidProtocolBufferException, the checked type the parseFrom overloads declare.
             */
            private DisplayTableListV1 buildParsed()
                    throws InvalidProtocolBufferException {
                if (!isInitialized()) {
                    throw newUninitializedMessageException(result)
                            .asInvalidProtocolBufferException();
                }
                return buildPartial();
            }

            /**
             * Hands the result to the caller and clears the builder's reference. Further setters
             * on this builder then fail, and a second build throws IllegalStateException.
             */
            public DisplayTableListV1 buildPartial() {
                if (result == null) {
                    throw new IllegalStateException(
                            "build() has already been called on this Builder.");
                }
                // Collections.emptyList() returns the same object as Collections.EMPTY_LIST, so an
                // untouched list is kept as is and only an ArrayList the builder created gets
                // wrapped.
                if (result.displayTableUrls_ != Collections.EMPTY_LIST) {
                    result.displayTableUrls_ = Collections
                            .unmodifiableList(result.displayTableUrls_);
                }
                DisplayTableListV1 returnMe = result;
                result = null;
                return returnMe;
            }

            /**
             * Appends the other message's URLs after the existing ones. For example, ["a"] merged
             * with ["b", "c"] gives ["a", "b", "c"]; duplicates are kept. Merging the default
             * instance is skipped by identity.
             */
            public Builder mergeFrom(DisplayTableListV1 other) {
                if (other == DisplayTableListV1.getDefaultInstance()) return this;
                if (!other.displayTableUrls_.isEmpty()) {
                    // The current list may be the immutable shared empty list, so an empty list is
                    // replaced with an ArrayList before addAll.
                    if (result.displayTableUrls_.isEmpty()) {
                        result.displayTableUrls_ = new ArrayList<String>();
                    }
                    result.displayTableUrls_.addAll(other.displayTableUrls_);
                }
                return this;
            }

            /**
             * Reads tags until input ends: tag 0 means end of input or the end of an enclosing
             * length limit. Tag 10 is a URL entry. Any other tag is skipped by parseUnknownField,
             * which returns false on an end-group tag and stops the loop. The order of the case
             * labels has no effect on matching.
             */
            public Builder mergeFrom(CodedInputStream input,
                                     ExtensionRegistryLite extensionRegistry) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        default: {
                            if (!parseUnknownField(input, extensionRegistry, tag)) {
                                return this;
                            }
                            break;
                        }
                        case 10: {
                            // Each occurrence appends one entry, so a repeated field split across
                            // the input is rebuilt in wire order.
                            addDisplayTableUrls(input.readString());
                            break;
                        }
                    }
                }
            }

            // repeated string displayTableUrls = 1;
            public List<String> getDisplayTableUrlsList() {
                // Wraps the builder's live list, so the view reflects later adds but cannot be
                // used to change the list.
                return java.util.Collections.unmodifiableList(result.displayTableUrls_);
            }

            public int getDisplayTableUrlsCount() {
                return result.getDisplayTableUrlsCount();
            }

            /**
             * Reads from the builder's current result; the index must be within the current count.
             */
            public String getDisplayTableUrls(int index) {
                return result.getDisplayTableUrls(index);
            }

            /**
             * Replaces an existing entry; null is rejected before anything changes. The index must
             * point at an existing entry, so with no entries there is nothing to replace.
             */
            public Builder setDisplayTableUrls(int index, String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.displayTableUrls_.set(index, value);
                return this;
            }

            /**
             * Null is rejected before the list is touched, so a failed call leaves the builder
             * unchanged.
             */
            public Builder addDisplayTableUrls(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                // Swaps the shared immutable empty list for a mutable one on the first add; later
                // adds reuse that ArrayList.
                if (result.displayTableUrls_.isEmpty()) {
                    result.displayTableUrls_ = new ArrayList<String>();
                }
                result.displayTableUrls_.add(value);
                return this;
            }

            /**
             * Appends the values in iteration order through the inherited addAll helper, after
             * making sure the target list is mutable.
             */
            public Builder addAllDisplayTableUrls(Iterable<? extends String> values) {
                if (result.displayTableUrls_.isEmpty()) {
                    result.displayTableUrls_ = new ArrayList<String>();
                }
                Builder.addAll(values, result.displayTableUrls_);
                return this;
            }

            /**
             * Resets to the shared empty list, so the next add or merge creates a fresh ArrayList
             * and lists handed out earlier are left as they were.
             */
            public Builder clearDisplayTableUrls() {
                result.displayTableUrls_ = java.util.Collections.emptyList();
                return this;
            }
        }

    }

    /**
     * Message with one repeated string field, number 1, laid out and handled exactly like
     * DisplayTableListV1 but holding promo URLs. It is embedded as field 1 of the response
     * message.
     */
    public static final class ShopPromoListV1 extends GeneratedMessageLite {
        /**
         * As with the display table list, tag (1 << 3) | 2 = 10 identifies each entry on the wire.
         */
        public static final int SHOPPROMOURLS_FIELD_NUMBER = 1;
        /**
         * Shared empty instance. mergeFrom and mergePromos compare against it by identity to skip
         * needless copies.
         */
        private static final ShopPromoListV1 defaultInstance = new ShopPromoListV1(true);

        static {
            // Makes sure the outer class is initialized before the default instance is used.
            Storefront.internalForceInit();
            defaultInstance.initFields();
        }

        /**
         * Shared immutable empty list until a builder adds an entry; wrapped unmodifiable at build
         * time.
         */
        private List<String> shopPromoUrls_ = Collections.emptyList();
        /**
         * Size cache; -1 until getSerializedSize first runs.
         */
        private int memoizedSerializedSize = -1;

        private ShopPromoListV1() {
            initFields();
        }

        /**
         * Only creates the default instance; the static block sets its fields afterwards.
         */
        private ShopPromoListV1(boolean noInit) {
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        /**
         * Copies every URL of the prototype into a fresh builder.
         */
        public static Builder newBuilder(ShopPromoListV1 prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * Returns null only when the stream ends before a length prefix; a truncated message body
         * throws instead.
         */
        public static ShopPromoListV1 parseDelimitedFrom(InputStream input)
                throws IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }

        /**
         * The registry reaches the parse loop but only matters for unknown fields here.
         */
        public static ShopPromoListV1 parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry) throws IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }

        /**
         * Every parseFrom variant runs the builder's tag loop over the whole input and then
         * buildParsed.
         */
        public static ShopPromoListV1 parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }

        public static ShopPromoListV1 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
        }

        /**
         * The byte array must hold exactly one message with no length prefix.
         */
        public static ShopPromoListV1 parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }

        public static ShopPromoListV1 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
        }

        /**
         * Consumes the stream to its end.
         */
        public static ShopPromoListV1 parseFrom(InputStream input) throws IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }

        public static ShopPromoListV1 parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
        }

        /**
         * Uses the caller's CodedInputStream as is, including any limit already set on it.
         */
        public static ShopPromoListV1 parseFrom(CodedInputStream input) throws IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }

        public static ShopPromoListV1 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
        }

        /**
         * Empty message with no promo URLs.
         */
        public static ShopPromoListV1 getDefaultInstance() {
            return defaultInstance;
        }

    /**
     * Nothing to initialize beyond the list's declared value.
     */
    private void initFields() {
    }

        // repeated string shopPromoUrls = 1;
        public List<String> getShopPromoUrlsList() {
            // On a built message this is the empty list or an unmodifiable view, never the
            // builder's mutable list.
            return shopPromoUrls_;
        }

        public int getShopPromoUrlsCount() {
            return shopPromoUrls_.size();
        }

        /**
         * Throws IndexOutOfBoundsException for an index outside 0..count-1.
         */
        public String getShopPromoUrls(int index) {
            return shopPromoUrls_.get(index);
        }

        public ShopPromoListV1 getDefaultInstanceForType() {
            return defaultInstance;
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * A new builder holding a copy of these entries; edits to it leave this message unchanged.
         */
        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * No required fields, so this message is complete in every state.
         */
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Sums the length varint and bytes of each entry plus one tag byte each. For one entry "x"
         * this gives 1 + 1 + 1 = 3 bytes.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            // The cached size is only correct if the list is not changed after the first call.
            if (size != -1) return size;

            size = 0;
            {
                int dataSize = 0;
                for (String element : getShopPromoUrlsList()) {
                    dataSize += CodedOutputStream
                            .computeStringSizeNoTag(element);
                }
                size += dataSize;
                // Tag 10 takes one varint byte, hence one byte per entry.
                size += 1 * getShopPromoUrlsList().size();
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Fills the size cache first, then writes each entry as a separate field-1 record in list
         * order.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            getSerializedSize();
            for (String element : getShopPromoUrlsList()) {
                output.writeString(1, element);
            }
        }

        /**
         * Builder for the promo list. It keeps one mutable result until build hands it over.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<ShopPromoListV1, Builder> {
            /**
             * Null after build; used as the signal that the builder is spent.
             */
            private ShopPromoListV1 result;

            // Construct using Storefront.ShopPromoListV1.newBuilder()
            private Builder() {
            }

            /**
             * Pairs a new builder with a fresh empty message.
             */
            private static Builder create() {
                Builder builder = new Builder();
                builder.result = new ShopPromoListV1();
                return builder;
            }

            protected ShopPromoListV1 internalGetResult() {
                return result;
            }

            /**
             * Not allowed after build; otherwise it starts over with a new empty message.
             */
            public Builder clear() {
                if (result == null) {
                    throw new IllegalStateException(
                            "Cannot call clear() after build().");
                }
                result = new ShopPromoListV1();
                return this;
            }

            /**
             * The copy gets its own ArrayList through mergeFrom, so the original and the clone
             * change independently.
             */
            public Builder clone() {
                return create().mergeFrom(result);
            }

            public ShopPromoListV1 getDefaultInstanceForType() {
                return ShopPromoListV1.getDefaultInstance();
            }

            public boolean isInitialized() {
                return result.isInitialized();
            }

            /**
             * isInitialized is true here, so build simply delegates to buildPartial, which also
             * catches reuse after build.
             */
            public ShopPromoListV1 build() {
                if (result != null && !isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return buildPartial();
            }

            /**
             * Converts an initialization failure into InvalidProtocolBufferException for the parse
             * paths.
             */
            private ShopPromoListV1 buildParsed()
                    throws InvalidProtocolBufferException {
                if (!isInitialized()) {
                    throw newUninitializedMessageException(result)
                            .asInvalidProtocolBufferException();
                }
                return buildPartial();
            }

            /**
             * Hands over the result and nulls the builder's reference, so later setter calls on
             * this builder fail.
             */
            public ShopPromoListV1 buildPartial() {
                if (result == null) {
                    throw new IllegalStateException(
                            "build() has already been called on this Builder.");
                }
                // An untouched list is the shared EMPTY_LIST object and is left alone; a list the
                // builder filled is wrapped read-only.
                if (result.shopPromoUrls_ != Collections.EMPTY_LIST) {
                    result.shopPromoUrls_ = Collections
                            .unmodifiableList(result.shopPromoUrls_);
                }
                ShopPromoListV1 returnMe = result;
                result = null;
                return returnMe;
            }

            /**
             * Appends the other message's URLs in order after the current ones. For example,
             * ["p1"] plus ["p1", "p2"] gives ["p1", "p1", "p2"].
             */
            public Builder mergeFrom(ShopPromoListV1 other) {
                if (other == ShopPromoListV1.getDefaultInstance()) return this;
                if (!other.shopPromoUrls_.isEmpty()) {
                    // Ensures the target list is mutable before addAll, since it may still be the
                    // shared empty list.
                    if (result.shopPromoUrls_.isEmpty()) {
                        result.shopPromoUrls_ = new ArrayList<String>();
                    }
                    result.shopPromoUrls_.addAll(other.shopPromoUrls_);
                }
                return this;
            }

            /**
             * Tag 10 appends one promo URL. Tag 0 ends the message. Other tags are skipped through
             * parseUnknownField, which returns false on an end-group tag.
             */
            public Builder mergeFrom(CodedInputStream input,
                                     ExtensionRegistryLite extensionRegistry) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        default: {
                            if (!parseUnknownField(input, extensionRegistry, tag)) {
                                return this;
                            }
                            break;
                        }
                        case 10: {
                            // Entries arrive one record at a time, so a repeated field is rebuilt
                            // by appending each in wire order.
                            addShopPromoUrls(input.readString());
                            break;
                        }
                    }
                }
            }

            // repeated string shopPromoUrls = 1;
            public List<String> getShopPromoUrlsList() {
                // Read-only live view of the builder's list.
                return java.util.Collections.unmodifiableList(result.shopPromoUrls_);
            }

            public int getShopPromoUrlsCount() {
                return result.getShopPromoUrlsCount();
            }

            public String getShopPromoUrls(int index) {
                return result.getShopPromoUrls(index);
            }

            /**
             * Rejects null, and requires an index that already exists in the list.
             */
            public Builder setShopPromoUrls(int index, String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.shopPromoUrls_.set(index, value);
                return this;
            }

            /**
             * Null is checked first, so a rejected value leaves the list untouched.
             */
            public Builder addShopPromoUrls(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                // Replaces the shared immutable empty list with an ArrayList the first time an
                // entry is added.
                if (result.shopPromoUrls_.isEmpty()) {
                    result.shopPromoUrls_ = new ArrayList<String>();
                }
                result.shopPromoUrls_.add(value);
                return this;
            }

            /**
             * Makes the list mutable, then appends the values in iteration order through the
             * inherited helper.
             */
            public Builder addAllShopPromoUrls(Iterable<? extends String> values) {
                if (result.shopPromoUrls_.isEmpty()) {
                    result.shopPromoUrls_ = new ArrayList<String>();
                }
                Builder.addAll(values, result.shopPromoUrls_);
                return this;
            }

            /**
             * Puts back the shared empty list; the next add creates a new ArrayList.
             */
            public Builder clearShopPromoUrls() {
                result.shopPromoUrls_ = java.util.Collections.emptyList();
                return this;
            }
        }

    }

    /**
     * Response message with three optional fields: a nested promo list (1), a nested display table
     * list (2) and an int64 expiry time (3). Each field carries a has-flag, so an unset field is
     * left out of the encoding.
     */
    public static final class GetAllShopMerchandisingResponseV1 extends GeneratedMessageLite {
        /**
         * On the wire: promos uses tag (1 << 3) | 2 = 10, tables uses (2 << 3) | 2 = 18, and
         * expiryTime uses the varint type, (3 << 3) | 0 = 24.
         */
        public static final int PROMOS_FIELD_NUMBER = 1;
        public static final int TABLES_FIELD_NUMBER = 2;
        public static final int EXPIRYTIME_FIELD_NUMBER = 3;
        /**
         * Shared empty response. Its nested fields point at the two list default instances once
         * the static block runs initFields.
         */
        private static final GetAllShopMerchandisingResponseV1 defaultInstance = new GetAllShopMerchandisingResponseV1(true);

        static {
            // Initializes the outer class before initFields reads the nested default instances.
            Storefront.internalForceInit();
            defaultInstance.initFields();
        }

        /**
         * Presence is tracked apart from the value, so getPromos can return an empty list message
         * while hasPromos is still false.
         */
        private boolean hasPromos;
        private ShopPromoListV1 promos_;
        private boolean hasTables;
        private DisplayTableListV1 tables_;
        private boolean hasExpiryTime;
        /**
         * 0 when unset; hasExpiryTime separates an explicit 0 from an absent value.
         */
        private long expiryTime_ = 0L;
        /**
         * Size cache; -1 until first computed.
         */
        private int memoizedSerializedSize = -1;

        /**
         * Runs initFields, so the nested fields of a new message point at the list default
         * instances, not null.
         */
        private GetAllShopMerchandisingResponseV1() {
            initFields();
        }

        /**
         * Leaves the nested fields null until the static block calls initFields on the default
         * instance.
         */
        private GetAllShopMerchandisingResponseV1(boolean noInit) {
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        /**
         * Copies the prototype's set fields through mergeFrom; nested lists are combined and the
         * expiry time is copied.
         */
        public static Builder newBuilder(GetAllShopMerchandisingResponseV1 prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * Returns null only when the stream holds no further length prefix.
         */
        public static GetAllShopMerchandisingResponseV1 parseDelimitedFrom(InputStream input)
                throws IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }

        public static GetAllShopMerchandisingResponseV1 parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry) throws IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }

        /**
         * All parse overloads go through the builder's tag loop and then buildParsed.
         */
        public static GetAllShopMerchandisingResponseV1 parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }

        public static GetAllShopMerchandisingResponseV1 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
        }

        public static GetAllShopMerchandisingResponseV1 parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }

        public static GetAllShopMerchandisingResponseV1 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
        }

        public static GetAllShopMerchandisingResponseV1 parseFrom(InputStream input) throws IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }

        public static GetAllShopMerchandisingResponseV1 parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
        }

        public static GetAllShopMerchandisingResponseV1 parseFrom(CodedInputStream input) throws IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }

        public static GetAllShopMerchandisingResponseV1 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
        }

        public static GetAllShopMerchandisingResponseV1 getDefaultInstance() {
            return defaultInstance;
        }

    /**
     * Points the two nested fields at the list default instances, so their getters never return
     * null.
     */
    private void initFields() {
        promos_ = ShopPromoListV1.getDefaultInstance();
        tables_ = DisplayTableListV1.getDefaultInstance();
    }

        // optional .ShopPromoListV1 promos = 1;
        public boolean hasPromos() {
            return hasPromos;
        }

        /**
         * Returns the empty promo list default when unset; check hasPromos to know whether it was
         * sent.
         */
        public ShopPromoListV1 getPromos() {
            return promos_;
        }

        // optional .DisplayTableListV1 tables = 2;
        public boolean hasTables() {
            return hasTables;
        }

        /**
         * Like getPromos: the empty display table list when unset.
         */
        public DisplayTableListV1 getTables() {
            return tables_;
        }

        // optional int64 expiryTime = 3;
        public boolean hasExpiryTime() {
            return hasExpiryTime;
        }

        /**
         * Returns 0 when unset.
         */
        public long getExpiryTime() {
            return expiryTime_;
        }

        public GetAllShopMerchandisingResponseV1 getDefaultInstanceForType() {
            return defaultInstance;
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * No required fields at any level, so this returns true in every case.
         */
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Each set field adds its own tag and payload; an unset field adds nothing. For example,
         * promos holding ["ab", "cde"] has a nested size of 9, so it adds 1 tag byte + 1 length
         * byte + 9 = 11; an expiry time of 300 adds 1 tag byte + 2 varint bytes = 3; together that
         * is 14.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (hasPromos()) {
                // computeMessageSize calls the nested message's getSerializedSize, which fills the
                // nested message's own cache as well.
                size += CodedOutputStream
                        .computeMessageSize(1, getPromos());
            }
            if (hasTables()) {
                size += CodedOutputStream
                        .computeMessageSize(2, getTables());
            }
            if (hasExpiryTime()) {
                // int64 uses a plain varint, so a negative value takes the full 10 bytes plus the
                // tag byte.
                size += CodedOutputStream
                        .computeInt64Size(3, getExpiryTime());
            }
            // Cached on first use; fields must not change after this.
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Fills the size caches first, so writeMessage can use the nested sizes for the length
         * prefixes. Then it writes the set fields in field-number order.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            getSerializedSize();
            if (hasPromos()) {
                output.writeMessage(1, getPromos());
            }
            if (hasTables()) {
                output.writeMessage(2, getTables());
            }
            if (hasExpiryTime()) {
                output.writeInt64(3, getExpiryTime());
            }
        }

        /**
         * Builder for the response. Setters change the single result in place until build hands it
         * over.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<GetAllShopMerchandisingResponseV1, Builder> {
            /**
             * Message under construction; null once built.
             */
            private GetAllShopMerchandisingResponseV1 result;

            // Construct using Storefront.GetAllShopMerchandisingResponseV1.newBuilder()
            private Builder() {
            }

            /**
             * Pairs a new builder with a fresh message whose nested fields hold the list default
             * instances.
             */
            private static Builder create() {
                Builder builder = new Builder();
                builder.result = new GetAllShopMerchandisingResponseV1();
                return builder;
            }

            protected GetAllShopMerchandisingResponseV1 internalGetResult() {
                return result;
            }

            /**
             * Throws after build; otherwise discards all fields by starting from a new message.
             */
            public Builder clear() {
                if (result == null) {
                    throw new IllegalStateException(
                            "Cannot call clear() after build().");
                }
                result = new GetAllShopMerchandisingResponseV1();
                return this;
            }

            /**
             * Copies the current fields into a new builder through mergeFrom.
             */
            public Builder clone() {
                return create().mergeFrom(result);
            }

            public GetAllShopMerchandisingResponseV1 getDefaultInstanceForType() {
                return GetAllShopMerchandisingResponseV1.getDefaultInstance();
            }

            public boolean isInitialized() {
                return result.isInitialized();
            }

            /**
             * isInitialized is true here, so build delegates to buildPartial, which rejects a
             * second build.
             */
            public GetAllShopMerchandisingResponseV1 build() {
                if (result != null && !isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return buildPartial();
            }

            /**
             * Used by the parse methods so that failures are reported as
             * InvalidProtocolBufferException.
             */
            private GetAllShopMerchandisingResponseV1 buildParsed()
                    throws InvalidProtocolBufferException {
                if (!isInitialized()) {
                    throw newUninitializedMessageException(result)
                            .asInvalidProtocolBufferException();
                }
                return buildPartial();
            }

            /**
             * No list needs wrapping at this level: the nested messages were already built, so the
             * result is handed over as is.
             */
            public GetAllShopMerchandisingResponseV1 buildPartial() {
                if (result == null) {
                    throw new IllegalStateException(
                            "build() has already been called on this Builder.");
                }
                GetAllShopMerchandisingResponseV1 returnMe = result;
                result = null;
                return returnMe;
            }

            /**
             * Merges field by field: set nested lists are merged through mergePromos and
             * mergeTables, which append entries, while a set expiry time replaces the current one.
             * Unset fields in other are ignored.
             */
            public Builder mergeFrom(GetAllShopMerchandisingResponseV1 other) {
                if (other == GetAllShopMerchandisingResponseV1.getDefaultInstance()) return this;
                if (other.hasPromos()) {
                    mergePromos(other.getPromos());
                }
                if (other.hasTables()) {
                    mergeTables(other.getTables());
                }
                if (other.hasExpiryTime()) {
                    setExpiryTime(other.getExpiryTime());
                }
                return this;
            }

            /**
             * Tag 10 is the promo list, 18 the display table list, and 24 the expiry time. Tag 0
             * ends input, and other tags are skipped through parseUnknownField, which stops the
             * loop on an end-group tag.
             */
            public Builder mergeFrom(CodedInputStream input,
                                     ExtensionRegistryLite extensionRegistry) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        default: {
                            if (!parseUnknownField(input, extensionRegistry, tag)) {
                                return this;
                            }
                            break;
                        }
                        case 10: {
                            // The sub-builder is seeded with any promos already read, so a second
                            // field-1 record extends the earlier list instead of replacing it.
                            ShopPromoListV1.Builder subBuilder = ShopPromoListV1.newBuilder();
                            if (hasPromos()) {
                                subBuilder.mergeFrom(getPromos());
                            }
                            // readMessage reads the length prefix and parses the nested bytes into
                            // the sub-builder within that limit.
                            input.readMessage(subBuilder, extensionRegistry);
                            // buildPartial hands the merged list to this message; setPromos also
                            // sets hasPromos.
                            setPromos(subBuilder.buildPartial());
                            break;
                        }
                        case 18: {
                            // Same merging as for promos: an earlier tables value is carried into
                            // the sub-builder before more entries are read.
                            DisplayTableListV1.Builder subBuilder = DisplayTableListV1.newBuilder();
                            if (hasTables()) {
                                subBuilder.mergeFrom(getTables());
                            }
                            input.readMessage(subBuilder, extensionRegistry);
                            setTables(subBuilder.buildPartial());
                            break;
                        }
                        case 24: {
                            // A later expiry time record overwrites an earlier one; only the last
                            // value read is kept.
                            setExpiryTime(input.readInt64());
                            break;
                        }
                    }
                }
            }

            // optional .ShopPromoListV1 promos = 1;
            public boolean hasPromos() {
                // Delegates to the result, so it reflects every set, merge and clear made so far.
                return result.hasPromos();
            }

            public ShopPromoListV1 getPromos() {
                return result.getPromos();
            }

            /**
             * Null is rejected before anything changes; a non-null value replaces the current list
             * outright, with no merging.
             */
            public Builder setPromos(ShopPromoListV1 value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasPromos = true;
                result.promos_ = value;
                return this;
            }

            /**
             * Builds the given sub-builder, which uses it up; passing the same sub-builder again
             * throws IllegalStateException from its buildPartial.
             */
            public Builder setPromos(
                    ShopPromoListV1.Builder builderForValue) {
                result.hasPromos = true;
                result.promos_ = builderForValue.build();
                return this;
            }

            /**
             * Combines with the current list when one is set and is not the default instance. For
             * example, current ["a"] merged with ["b"] gives ["a", "b"]. Otherwise the value is
             * stored as given. In both cases hasPromos becomes true.
             */
            public Builder mergePromos(ShopPromoListV1 value) {
                if (result.hasPromos() &&
                        result.promos_ != ShopPromoListV1.getDefaultInstance()) {
                    result.promos_ =
                            ShopPromoListV1.newBuilder(result.promos_).mergeFrom(value).buildPartial();
                } else {
                    result.promos_ = value;
                }
                result.hasPromos = true;
                return this;
            }

            /**
             * Marks promos unset and restores the empty default, so the field is left out of the
             * next encoding.
             */
            public Builder clearPromos() {
                result.hasPromos = false;
                result.promos_ = ShopPromoListV1.getDefaultInstance();
                return this;
            }

            // optional .DisplayTableListV1 tables = 2;
            public boolean hasTables() {
                return result.hasTables();
            }

            public DisplayTableListV1 getTables() {
                return result.getTables();
            }

            /**
             * Rejects null; otherwise replaces the tables value outright and marks it set.
             */
            public Builder setTables(DisplayTableListV1 value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasTables = true;
                result.tables_ = value;
                return this;
            }

            /**
             * Consumes the sub-builder through its build; it cannot be built a second time.
             */
            public Builder setTables(
                    DisplayTableListV1.Builder builderForValue) {
                result.hasTables = true;
                result.tables_ = builderForValue.build();
                return this;
            }

            /**
             * Appends to an existing non-default tables value, or stores the value directly.
             * Either way hasTables becomes true.
             */
            public Builder mergeTables(DisplayTableListV1 value) {
                if (result.hasTables() &&
                        result.tables_ != DisplayTableListV1.getDefaultInstance()) {
                    result.tables_ =
                            DisplayTableListV1.newBuilder(result.tables_).mergeFrom(value).buildPartial();
                } else {
                    result.tables_ = value;
                }
                result.hasTables = true;
                return this;
            }

            /**
             * Unsets tables and returns it to the empty default instance.
             */
            public Builder clearTables() {
                result.hasTables = false;
                result.tables_ = DisplayTableListV1.getDefaultInstance();
                return this;
            }

            // optional int64 expiryTime = 3;
            public boolean hasExpiryTime() {
                return result.hasExpiryTime();
            }

            public long getExpiryTime() {
                return result.getExpiryTime();
            }

            /**
             * Any long is accepted, including 0 and negatives; the has-flag is what makes the
             * field appear on the wire.
             */
            public Builder setExpiryTime(long value) {
                result.hasExpiryTime = true;
                result.expiryTime_ = value;
                return this;
            }

            /**
             * Unsets the field and puts the value back to 0, so it is left out of the encoding.
             */
            public Builder clearExpiryTime() {
                result.hasExpiryTime = false;
                result.expiryTime_ = 0L;
                return this;
            }
        }

    }

    /**
     * Request message with one optional int32 field, storeId, number 1. It is encoded with a
     * has-flag, like the response's scalar field.
     */
    public static final class GetAllShopMerchandisingV1 extends GeneratedMessageLite {
        /**
         * Varint field 1 encodes as tag (1 << 3) | 0 = 8.
         */
        public static final int STOREID_FIELD_NUMBER = 1;
        /**
         * Shared empty request, created before the static block finishes setting it up.
         */
        private static final GetAllShopMerchandisingV1 defaultInstance = new GetAllShopMerchandisingV1(true);

        static {
            // Ensures the outer class is initialized before the default instance is used.
            Storefront.internalForceInit();
            defaultInstance.initFields();
        }

        /**
         * Presence flag. It lets an explicit storeId of 0 be told apart from no value.
         */
        private boolean hasStoreId;
        private int storeId_ = 0;
        /**
         * -1 until the size is first computed.
         */
        private int memoizedSerializedSize = -1;

        private GetAllShopMerchandisingV1() {
            initFields();
        }

        private GetAllShopMerchandisingV1(boolean noInit) {
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        /**
         * Copies storeId only when the prototype has it set.
         */
        public static Builder newBuilder(GetAllShopMerchandisingV1 prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * Returns null when the stream has no further length prefix.
         */
        public static GetAllShopMerchandisingV1 parseDelimitedFrom(InputStream input)
                throws IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }

        public static GetAllShopMerchandisingV1 parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry) throws IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }

        /**
         * Each parseFrom variant runs the tag loop below and then buildParsed.
         */
        public static GetAllShopMerchandisingV1 parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }

        public static GetAllShopMerchandisingV1 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
        }

        public static GetAllShopMerchandisingV1 parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }

        public static GetAllShopMerchandisingV1 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
        }

        public static GetAllShopMerchandisingV1 parseFrom(InputStream input) throws IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }

        public static GetAllShopMerchandisingV1 parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
        }

        public static GetAllShopMerchandisingV1 parseFrom(CodedInputStream input) throws IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }

        public static GetAllShopMerchandisingV1 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
        }

        public static GetAllShopMerchandisingV1 getDefaultInstance() {
            return defaultInstance;
        }

    /**
     * Nothing to set: storeId already starts at 0 and unset.
     */
    private void initFields() {
    }

        // optional int32 storeId = 1;
        public boolean hasStoreId() {
            return hasStoreId;
        }

        public int getStoreId() {
            // Returns 0 when unset; use hasStoreId to tell that from a sent 0.
            return storeId_;
        }

        public GetAllShopMerchandisingV1 getDefaultInstanceForType() {
            return defaultInstance;
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * No required fields, so it returns true in every case.
         */
        public final boolean isInitialized() {
            return true;
        }

        /**
         * One tag byte plus the int32 varint, or 0 when unset. For example, storeId 5 gives 2
         * bytes and 150 gives 3. A negative value is sign-extended to 10 varint bytes, giving 11.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (hasStoreId()) {
                size += CodedOutputStream
                        .computeInt32Size(1, getStoreId());
            }
            // Cached; storeId must not change after the first call.
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Computes the size first, then writes storeId only if it is set, so an unset request
         * encodes to zero bytes.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            getSerializedSize();
            if (hasStoreId()) {
                output.writeInt32(1, getStoreId());
            }
        }

        /**
         * Builder for the request; it owns one mutable result until build.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<GetAllShopMerchandisingV1, Builder> {
            /**
             * Null once built, which makes later clear and build calls throw.
             */
            private GetAllShopMerchandisingV1 result;

            // Construct using Storefront.GetAllShopMerchandisingV1.newBuilder()
            private Builder() {
            }

            /**
             * Pairs a new builder with a fresh request whose storeId is unset.
             */
            private static Builder create() {
                Builder builder = new Builder();
                builder.result = new GetAllShopMerchandisingV1();
                return builder;
            }

            protected GetAllShopMerchandisingV1 internalGetResult() {
                return result;
            }

            /**
             * Throws after build; otherwise it starts again from an empty request.
             */
            public Builder clear() {
                if (result == null) {
                    throw new IllegalStateException(
                            "Cannot call clear() after build().");
                }
                result = new GetAllShopMerchandisingV1();
                return this;
            }

            /**
             * The copy carries storeId over only if it is set.
             */
            public Builder clone() {
                return create().mergeFrom(result);
            }

            public GetAllShopMerchandisingV1 getDefaultInstanceForType() {
                return GetAllShopMerchandisingV1.getDefaultInstance();
            }

            public boolean isInitialized() {
                return result.isInitialized();
            }

            /**
             * isInitialized is true here, so this goes straight to buildPartial, which guards
             * against reuse.
             */
            public GetAllShopMerchandisingV1 build() {
                if (result != null && !isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return buildPartial();
            }

            /**
             * Reports initialization failures as InvalidProtocolBufferException for the parse
             * paths.
             */
            private GetAllShopMerchandisingV1 buildParsed()
                    throws InvalidProtocolBufferException {
                if (!isInitialized()) {
                    throw newUninitializedMessageException(result)
                            .asInvalidProtocolBufferException();
                }
                return buildPartial();
            }

            /**
             * Hands the result over and drops the builder's reference, so the returned message is
             * not changed by this builder again.
             */
            public GetAllShopMerchandisingV1 buildPartial() {
                if (result == null) {
                    throw new IllegalStateException(
                            "build() has already been called on this Builder.");
                }
                GetAllShopMerchandisingV1 returnMe = result;
                result = null;
                return returnMe;
            }

            /**
             * A set storeId in other overwrites this one; an unset one leaves this one as it is.
             */
            public Builder mergeFrom(GetAllShopMerchandisingV1 other) {
                if (other == GetAllShopMerchandisingV1.getDefaultInstance()) return this;
                if (other.hasStoreId()) {
                    setStoreId(other.getStoreId());
                }
                return this;
            }

            /**
             * Tag 8 carries storeId; tag 0 ends input; other tags go to parseUnknownField, which
             * returns false on an end-group tag.
             */
            public Builder mergeFrom(CodedInputStream input,
                                     ExtensionRegistryLite extensionRegistry) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        default: {
                            if (!parseUnknownField(input, extensionRegistry, tag)) {
                                return this;
                            }
                            break;
                        }
                        case 8: {
                            // If storeId appears more than once, the last value read wins.
                            setStoreId(input.readInt32());
                            break;
                        }
                    }
                }
            }

            // optional int32 storeId = 1;
            public boolean hasStoreId() {
                return result.hasStoreId();
            }

            public int getStoreId() {
                return result.getStoreId();
            }

            /**
             * Any int value is accepted; setting it marks the field present even when the value is
             * 0.
             */
            public Builder setStoreId(int value) {
                result.hasStoreId = true;
                result.storeId_ = value;
                return this;
            }

            /**
             * Resets the value to 0 and clears the flag, so writeTo leaves the field out.
             */
            public Builder clearStoreId() {
                result.hasStoreId = false;
                result.storeId_ = 0;
                return this;
            }
        }

    }


}
