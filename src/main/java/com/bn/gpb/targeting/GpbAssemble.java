/*
 * Defines four protocol-buffer lite message types, each holding per-field has-flags beside its
 * values, and each with a nested Builder that owns one mutable instance until build hands it out.
 * Parsing starts at a parseFrom or parseDelimitedFrom entry point, creates a fresh Builder, runs
 * the tag loop in Builder.mergeFrom, and ends in buildParsed, which rejects any message whose
 * isInitialized check fails. Serialization goes the other way: writeTo emits only the fields whose
 * has-flag is set, in field-number order, and getSerializedSize caches the byte count it computes.
 * Each message type keeps a shared default instance, built in a static initializer that first
 * forces the outer class to initialize.
 */
package com.bn.gpb.targeting;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holder for the nested message types and two static hooks; the private constructor below means it
 * is never instantiated.
 */
public final class GpbAssemble {
    private GpbAssemble() {}
    /**
     * None of the messages here declares extensions, so this leaves the given registry unchanged;
     * the registry parameters on the parse methods are passed through to unknown-field handling
     * only.
     */
    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }
    /**
     * Request message with a string path as field 1, which isInitialized requires, and a string
     * params as field 2, which is optional. Both constructors are private, so instances come only
     * from the Builder, the parse methods or getDefaultInstance.
     */
    public static final class AssembleRequestV1 extends GeneratedMessageLite {

        // Use AssembleRequestV1.newBuilder() to construct.
        private AssembleRequestV1() {
            // initFields has an empty body, so each field keeps its declared initializer and both
            // has-flags start false.
            initFields();
        }

        /**
         * Presence is tracked apart from the value. A path set explicitly to the same text as the
         * initializer still counts as present, satisfies isInitialized and is written by writeTo.
         */
        private boolean hasPath;
        private String path_ = "";

        /**
         * Field 1 is length-delimited (wire type 2), so its tag on the wire is (1 << 3) | 2 = 10,
         * the value Builder.mergeFrom switches on.
         */
        public static final int PATH_FIELD_NUMBER = 1;

        public boolean hasPath() {
            return hasPath;
        }

        public String getPath() {
            return path_;
        }

        private boolean hasParams;
        private String params_ = "";

        /**
         * Field 2 is also length-delimited, giving tag (2 << 3) | 2 = 18.
         */
        public static final int PARAMS_FIELD_NUMBER = 2;

        public boolean hasParams() {
            return hasParams;
        }

        public String getParams() {
            return params_;
        }


        private void initFields() {
        }

        @Override
        public final boolean isInitialized() {
            // Only path is required. A message carrying params but no path fails here, which makes
            // build throw and turns a parse of such bytes into InvalidProtocolBufferException.
            if (!hasPath)
                return false;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            // Fills the size cache before writing; the string writes below don't read it, but
            // later getSerializedSize calls return the cached value without recounting.
            getSerializedSize();
            // Fields are written in ascending field-number order and under the same has-flag tests
            // getSerializedSize uses, so the byte count computed there matches what is written
            // here.
            if (hasPath()) {
                output.writeString(1, getPath());
            }
            if (hasParams()) {
                output.writeString(2, getParams());
            }
        }

        /**
         * -1 means "not computed yet"; any real size is zero or more, so the sentinel cannot
         * collide. The value is cached once and never recomputed, which relies on the message not
         * changing after the first call.
         */
        private int memoizedSerializedSize = -1;

        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (hasPath()) {
                // computeStringSize counts the tag, the varint length and the UTF-8 bytes. For
                // path "ab": 1 + 1 + 2 = 4 bytes; adding params "x" contributes 1 + 1 + 1 = 3, for
                // a total of 7.
                size += CodedOutputStream
                        .computeStringSize(1, getPath());
            }
            if (hasParams()) {
                size += CodedOutputStream
                        .computeStringSize(2, getParams());
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Every parse overload follows the same three steps: a fresh builder, a merge that reads
         * fields until the input ends, then buildParsed to apply the required-field check.
         */
        public static com.bn.gpb.targeting.GpbAssemble.AssembleRequestV1 parseFrom(CodedInputStream input)
                throws IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }

        public static com.bn.gpb.targeting.GpbAssemble.AssembleRequestV1 parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                    .buildParsed();
        }

        /**
         * The library's ByteString merge reads the data through the same tag loop in
         * Builder.mergeFrom, so malformed bytes and a missing path both surface as
         * InvalidProtocolBufferException.
         */
        public static com.bn.gpb.targeting.GpbAssemble.AssembleRequestV1 parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }

        public static com.bn.gpb.targeting.GpbAssemble.AssembleRequestV1 parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry)
                    .buildParsed();
        }

        public static com.bn.gpb.targeting.GpbAssemble.AssembleRequestV1 parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }

        public static com.bn.gpb.targeting.GpbAssemble.AssembleRequestV1 parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry)
                    .buildParsed();
        }

        /**
         * Reads the stream to its end as one message, so nothing else may follow it on the same
         * stream; parseDelimitedFrom is the form for streams carrying several messages.
         */
        public static com.bn.gpb.targeting.GpbAssemble.AssembleRequestV1 parseFrom(InputStream input)
                throws IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }

        public static com.bn.gpb.targeting.GpbAssemble.AssembleRequestV1 parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                    .buildParsed();
        }

        /**
         * Reads a varint length prefix and then exactly that many bytes. Returns null instead of
         * throwing when the stream is already at its end before the prefix, so a caller can loop
         * until null to drain a stream of messages.
         */
        public static com.bn.gpb.targeting.GpbAssemble.AssembleRequestV1 parseDelimitedFrom(InputStream input)
                throws IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }

        public static com.bn.gpb.targeting.GpbAssemble.AssembleRequestV1 parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }

        /**
         * Each call yields a new builder paired with its own empty message; builders are never
         * shared or reused by these factories.
         */
        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Returns the shared default instance, which has no fields set and is never handed to a
         * builder for mutation.
         */
        public com.bn.gpb.targeting.GpbAssemble.AssembleRequestV1 getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * The new builder starts with copies of every field the prototype has set; mergeFrom only
         * reads the prototype, so the prototype is left unchanged.
         */
        public static Builder newBuilder(com.bn.gpb.targeting.GpbAssemble.AssembleRequestV1 prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * Edits made through the returned builder go to a separate message, never to this one.
         */
        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Owns the single mutable message in result until buildPartial hands it over. After that
         * result is null, and clear, build and buildPartial throw IllegalStateException, so one
         * builder produces at most one message.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<com.bn.gpb.targeting.GpbAssemble.AssembleRequestV1, Builder> {
            private com.bn.gpb.targeting.GpbAssemble.AssembleRequestV1 result;

            // Construct using GpbAssemble.AssembleRequestV1.newBuilder()
            private Builder() {
            }

            /**
             * The only place a builder gets its first message, since the constructor is private;
             * create and clear are the only places that assign a fresh instance to result.
             */
            private static Builder create() {
                Builder builder = new Builder();
                builder.result = new com.bn.gpb.targeting.GpbAssemble.AssembleRequestV1();
                return builder;
            }

            /**
             * Gives the library's shared builder code access to the message under construction,
             * which it needs for the delimited and byte-based merges.
             */
            @Override
            protected com.bn.gpb.targeting.GpbAssemble.AssembleRequestV1 internalGetResult() {
                return result;
            }

            /**
             * Replaces the whole message instead of resetting flags one by one, so every field is
             * dropped at once; calling it after build throws.
             */
            public Builder clear() {
                if (result == null) {
                    throw new IllegalStateException(
                            "Cannot call clear() after build().");
                }
                result = new com.bn.gpb.targeting.GpbAssemble.AssembleRequestV1();
                return this;
            }

            /**
             * A new builder receives copies of each field set in result. Strings are immutable, so
             * sharing their references makes the clone independent of this builder.
             */
            public Builder clone() {
                return create().mergeFrom(result);
            }

            public com.bn.gpb.targeting.GpbAssemble.AssembleRequestV1 getDefaultInstanceForType() {
                return com.bn.gpb.targeting.GpbAssemble.AssembleRequestV1.getDefaultInstance();
            }

            /**
             * Delegates to the message's own rule: true once path has been set.
             */
            public boolean isInitialized() {
                return result.isInitialized();
            }

            /**
             * Throws UninitializedMessageException when path is missing. After an earlier build,
             * result is null, so the check is skipped and buildPartial throws
             * IllegalStateException instead.
             */
            public com.bn.gpb.targeting.GpbAssemble.AssembleRequestV1 build() {
                if (result != null && !isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return buildPartial();
            }

            /**
             * Used only by the parse methods. Converting the uninitialized error to
             * InvalidProtocolBufferException lets those methods report input lacking path under
             * the checked exception they already declare.
             */
            private com.bn.gpb.targeting.GpbAssemble.AssembleRequestV1 buildParsed()
                    throws InvalidProtocolBufferException {
                if (!isInitialized()) {
                    throw newUninitializedMessageException(
                            result).asInvalidProtocolBufferException();
                }
                return buildPartial();
            }

            /**
             * Skips the required-field check. Nulling result before returning means the returned
             * message is no longer reachable through this builder and cannot be changed
             * afterwards; a second call throws.
             */
            public com.bn.gpb.targeting.GpbAssemble.AssembleRequestV1 buildPartial() {
                if (result == null) {
                    throw new IllegalStateException(
                            "build() has already been called on this Builder.");
                }
                com.bn.gpb.targeting.GpbAssemble.AssembleRequestV1 returnMe = result;
                result = null;
                return returnMe;
            }

            /**
             * The identity test against the default instance is a shortcut, because that instance
             * has no fields set. Otherwise each field set in other overwrites this builder's value
             * and unset ones are left alone: a builder holding path "a" merged with an other
             * holding only params "p" ends with path "a" and params "p".
             */
            public Builder mergeFrom(com.bn.gpb.targeting.GpbAssemble.AssembleRequestV1 other) {
                if (other == com.bn.gpb.targeting.GpbAssemble.AssembleRequestV1.getDefaultInstance())
                    return this;
                if (other.hasPath()) {
                    setPath(other.getPath());
                }
                if (other.hasParams()) {
                    setParams(other.getParams());
                }
                return this;
            }

            /**
             * Reads tags until the input is exhausted, where readTag returns 0. A field that
             * appears twice keeps the last value read: path "a" followed by path "b" leaves "b".
             */
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        // Switch matching does not depend on where default sits, so it still
                        // catches only tags other than 0, 10 and 18, including field 1 sent with
                        // an unexpected wire type. parseUnknownField skips that field's value; a
                        // false return stops parsing and keeps what has been read.
                        default: {
                            if (!parseUnknownField(input, extensionRegistry, tag)) {
                                return this;
                            }
                            break;
                        }
                        // Tag 10 is field 1, length-delimited, read as a UTF-8 string into path.
                        case 10: {
                            setPath(input.readString());
                            break;
                        }
                        // Tag 18 is field 2, length-delimited, read into params.
                        case 18: {
                            setParams(input.readString());
                            break;
                        }
                    }
                }
            }

            // required string path = 1;
            public boolean hasPath() {
                return result.hasPath();
            }

            public String getPath() {
                return result.getPath();
            }

            /**
             * Rejects null before touching the flag, so the message never holds hasPath true
             * alongside a null value. Any non-null string, however short, marks path present.
             */
            public Builder setPath(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasPath = true;
                result.path_ = value;
                return this;
            }

            /**
             * Clears the flag and restores the value from the default instance, so an unset path
             * reads the same as on a freshly created message.
             */
            public Builder clearPath() {
                result.hasPath = false;
                result.path_ = getDefaultInstance().getPath();
                return this;
            }

            // optional string params = 2;
            public boolean hasParams() {
                return result.hasParams();
            }

            public String getParams() {
                return result.getParams();
            }

            /**
             * Same null rule as setPath; a non-null value sets hasParams, so writeTo will emit
             * field 2.
             */
            public Builder setParams(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasParams = true;
                result.params_ = value;
                return this;
            }

            /**
             * After this, params is omitted from writeTo and from the size count, and mergeFrom
             * into another builder no longer copies it.
             */
            public Builder clearParams() {
                result.hasParams = false;
                result.params_ = getDefaultInstance().getParams();
                return this;
            }
        }

        /**
         * Built with the boolean constructor, which skips initFields; the static block below runs
         * initFields once the outer class has been initialized.
         */
        private static final AssembleRequestV1 defaultInstance
                = new AssembleRequestV1(true);

        static {
            // Calling a static method of GpbAssemble forces that class to initialize before the
            // default instance is used.
            GpbAssemble.internalForceInit();
            defaultInstance.initFields();
        }

        public static AssembleRequestV1 getDefaultInstance() {
            return defaultInstance;
        }

        /**
         * The boolean parameter only selects this overload, keeping default-instance creation
         * apart from the constructor the builder uses.
         */
        private AssembleRequestV1(boolean ignored) {}
    }

    /**
     * Request message with no fields. Any well-formed input parses to an empty message, because
     * every tag other than 0 goes to the default branch and is skipped.
     */
    public static final class BNRewardsRequestV1 extends GeneratedMessageLite {

        // Use BNRewardsRequestV1.newBuilder() to construct.
        private BNRewardsRequestV1() {
            initFields();
        }

        /**
         * No field is required, so build and buildParsed never throw UninitializedMessageException
         * for this type.
         */
        public boolean isInitialized() {
            return true;
        }

        /**
         * There is nothing to write, so no output call is made and the method declares no
         * IOException; it only primes the size cache.
         */
        public void writeTo(CodedOutputStream output) {
            getSerializedSize();
        }

        private int memoizedSerializedSize = -1;

        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            // Always zero, so a delimited encoding of this message is just a zero-length prefix.
            size = 0;
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Fields present in the input are skipped and discarded; the result is always an empty
         * message.
         */
        public static BNRewardsRequestV1 parseFrom(CodedInputStream input)
                throws IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }

        public static BNRewardsRequestV1 parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                    .buildParsed();
        }

        public static BNRewardsRequestV1 parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }

        public static BNRewardsRequestV1 parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry)
                    .buildParsed();
        }

        public static BNRewardsRequestV1 parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }

        public static BNRewardsRequestV1 parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry)
                    .buildParsed();
        }

        public static BNRewardsRequestV1 parseFrom(InputStream input)
                throws IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }

        public static BNRewardsRequestV1 parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                    .buildParsed();
        }

        /**
         * Returns null at end of stream, otherwise an empty message after consuming the prefix and
         * whatever bytes it covers.
         */
        public static BNRewardsRequestV1 parseDelimitedFrom(InputStream input)
                throws IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }

        public static BNRewardsRequestV1 parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public BNRewardsRequestV1 getDefaultInstanceForType() {
            return defaultInstance;
        }

        public static Builder newBuilder(BNRewardsRequestV1 prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Same ownership rule as the other builders: result is handed over once by buildPartial
         * and then set to null.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<BNRewardsRequestV1, Builder> {
            private BNRewardsRequestV1 result;

            // Construct using GpbAssemble.BNRewardsRequestV1.newBuilder()
            private Builder() {
            }

            private static Builder create() {
                Builder builder = new Builder();
                builder.result = new BNRewardsRequestV1();
                return builder;
            }

            @Override
            protected BNRewardsRequestV1 internalGetResult() {
                return result;
            }

            /**
             * Swapping in a fresh empty message only matters for the null check, since there are
             * no fields to clear.
             */
            public Builder clear() {
                if (result == null) {
                    throw new IllegalStateException(
                            "Cannot call clear() after build().");
                }
                result = new BNRewardsRequestV1();
                return this;
            }

            public Builder clone() {
                return create().mergeFrom(result);
            }

            public BNRewardsRequestV1 getDefaultInstanceForType() {
                return BNRewardsRequestV1.getDefaultInstance();
            }

            public boolean isInitialized() {
                return result.isInitialized();
            }

            /**
             * The initialization check always passes here, so only a second build can fail,
             * through buildPartial's IllegalStateException.
             */
            public BNRewardsRequestV1 build() {
                if (result != null && !isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return buildPartial();
            }

            private BNRewardsRequestV1 buildParsed()
                    throws InvalidProtocolBufferException {
                if (!isInitialized()) {
                    throw newUninitializedMessageException(
                            result).asInvalidProtocolBufferException();
                }
                return buildPartial();
            }

            public BNRewardsRequestV1 buildPartial() {
                if (result == null) {
                    throw new IllegalStateException(
                            "build() has already been called on this Builder.");
                }
                BNRewardsRequestV1 returnMe = result;
                result = null;
                return returnMe;
            }

            /**
             * With no fields, there is nothing to copy; both branches return the builder
             * unchanged.
             */
            public Builder mergeFrom(BNRewardsRequestV1 other) {
                if (other == BNRewardsRequestV1.getDefaultInstance())
                    return this;
                return this;
            }

            /**
             * Only the end-of-input and unknown-field branches exist, so the loop consumes input
             * without storing anything.
             */
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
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
                    }
                }
            }
        }

        private static final BNRewardsRequestV1 defaultInstance
                = new BNRewardsRequestV1(true);

        static {
            // The unqualified call resolves to the outer class's static internalForceInit, which
            // triggers initialization of GpbAssemble.
            internalForceInit();
            defaultInstance.initFields();
        }

        public static BNRewardsRequestV1 getDefaultInstance() {
            return defaultInstance;
        }

        private BNRewardsRequestV1(boolean ignored) {}

        private void initFields() {
        }
    }

    /**
     * Response message with a string body as field 1, which isInitialized requires, an optional
     * string params as field 2, and an optional int32 timeToCacheInSeconds as field 3.
     */
    public static final class AssembleResponseV1 extends GeneratedMessageLite {

        // Use AssembleResponseV1.newBuilder() to construct.
        private AssembleResponseV1() {
            initFields();
        }

        /**
         * Presence of body is what isInitialized checks, not its contents.
         */
        private boolean hasBody;
        private String body_ = "";

        public static final int BODY_FIELD_NUMBER = 1;

        public boolean hasBody() {
            return hasBody;
        }

        public String getBody() {
            return body_;
        }

        private boolean hasParams;
        private String params_ = "";

        public static final int PARAMS_FIELD_NUMBER = 2;

        public boolean hasParams() {
            return hasParams;
        }

        public String getParams() {
            return params_;
        }

        /**
         * A separate flag is needed because 0 is both the initializer and a legal value: setting 0
         * explicitly marks the field present and writeTo emits it.
         */
        private boolean hasTimeToCacheInSeconds;
        private int timeToCacheInSeconds_ = 0;

        /**
         * Field 3 is a varint (wire type 0), so its tag is (3 << 3) | 0 = 24.
         */
        public static final int TIMETOCACHEINSECONDS_FIELD_NUMBER = 3;

        public boolean hasTimeToCacheInSeconds() {
            return hasTimeToCacheInSeconds;
        }

        public int getTimeToCacheInSeconds() {
            return timeToCacheInSeconds_;
        }


        private void initFields() {
        }

        @Override
        public final boolean isInitialized() {
            // Only body is required; a response with params and a cache time but no body fails
            // build and parsing.
            if (!hasBody)
                return false;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            getSerializedSize();
            if (hasBody()) {
                output.writeString(1, getBody());
            }
            if (hasParams()) {
                output.writeString(2, getParams());
            }
            // Written as a varint. Negative values are sign-extended to 64 bits by the library and
            // take ten bytes on the wire.
            if (hasTimeToCacheInSeconds()) {
                output.writeInt32(3, getTimeToCacheInSeconds());
            }
        }

        private int memoizedSerializedSize = -1;

        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (hasBody()) {
                size += CodedOutputStream
                        .computeStringSize(1, getBody());
            }
            if (hasParams()) {
                size += CodedOutputStream
                        .computeStringSize(2, getParams());
            }
            // computeInt32Size adds one tag byte to the varint length: 60 gives 1 + 1 = 2, 300
            // gives 1 + 2 = 3, and -1 gives 1 + 10 = 11.
            if (hasTimeToCacheInSeconds()) {
                size += CodedOutputStream
                        .computeInt32Size(3, getTimeToCacheInSeconds());
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Fails with InvalidProtocolBufferException when the input lacks body, because buildParsed
         * applies the required-field check.
         */
        public static com.bn.gpb.targeting.GpbAssemble.AssembleResponseV1 parseFrom(CodedInputStream input)
                throws IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }

        public static com.bn.gpb.targeting.GpbAssemble.AssembleResponseV1 parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                    .buildParsed();
        }

        public static com.bn.gpb.targeting.GpbAssemble.AssembleResponseV1 parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }

        public static com.bn.gpb.targeting.GpbAssemble.AssembleResponseV1 parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry)
                    .buildParsed();
        }

        public static com.bn.gpb.targeting.GpbAssemble.AssembleResponseV1 parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }

        public static com.bn.gpb.targeting.GpbAssemble.AssembleResponseV1 parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry)
                    .buildParsed();
        }

        public static com.bn.gpb.targeting.GpbAssemble.AssembleResponseV1 parseFrom(InputStream input)
                throws IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }

        public static com.bn.gpb.targeting.GpbAssemble.AssembleResponseV1 parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                    .buildParsed();
        }

        /**
         * Returns null only when the stream ends before the length prefix; a prefixed message
         * without body still throws.
         */
        public static com.bn.gpb.targeting.GpbAssemble.AssembleResponseV1 parseDelimitedFrom(InputStream input)
                throws IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }

        public static com.bn.gpb.targeting.GpbAssemble.AssembleResponseV1 parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public com.bn.gpb.targeting.GpbAssemble.AssembleResponseV1 getDefaultInstanceForType() {
            return defaultInstance;
        }

        public static Builder newBuilder(com.bn.gpb.targeting.GpbAssemble.AssembleResponseV1 prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Holds the response under construction; once built, the message is detached from this
         * builder.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<com.bn.gpb.targeting.GpbAssemble.AssembleResponseV1, Builder> {
            private com.bn.gpb.targeting.GpbAssemble.AssembleResponseV1 result;

            // Construct using GpbAssemble.AssembleResponseV1.newBuilder()
            private Builder() {
            }

            private static Builder create() {
                Builder builder = new Builder();
                builder.result = new com.bn.gpb.targeting.GpbAssemble.AssembleResponseV1();
                return builder;
            }

            @Override
            protected com.bn.gpb.targeting.GpbAssemble.AssembleResponseV1 internalGetResult() {
                return result;
            }

            public Builder clear() {
                if (result == null) {
                    throw new IllegalStateException(
                            "Cannot call clear() after build().");
                }
                result = new com.bn.gpb.targeting.GpbAssemble.AssembleResponseV1();
                return this;
            }

            public Builder clone() {
                return create().mergeFrom(result);
            }

            public com.bn.gpb.targeting.GpbAssemble.AssembleResponseV1 getDefaultInstanceForType() {
                return com.bn.gpb.targeting.GpbAssemble.AssembleResponseV1.getDefaultInstance();
            }

            public boolean isInitialized() {
                return result.isInitialized();
            }

            /**
             * Throws UninitializedMessageException when body has not been set.
             */
            public com.bn.gpb.targeting.GpbAssemble.AssembleResponseV1 build() {
                if (result != null && !isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return buildPartial();
            }

            private com.bn.gpb.targeting.GpbAssemble.AssembleResponseV1 buildParsed()
                    throws InvalidProtocolBufferException {
                if (!isInitialized()) {
                    throw newUninitializedMessageException(
                            result).asInvalidProtocolBufferException();
                }
                return buildPartial();
            }

            public com.bn.gpb.targeting.GpbAssemble.AssembleResponseV1 buildPartial() {
                if (result == null) {
                    throw new IllegalStateException(
                            "build() has already been called on this Builder.");
                }
                com.bn.gpb.targeting.GpbAssemble.AssembleResponseV1 returnMe = result;
                result = null;
                return returnMe;
            }

            /**
             * Copies each set field, including a cache time of 0 if other flagged it; an unflagged
             * cache time in other leaves this builder's value untouched.
             */
            public Builder mergeFrom(com.bn.gpb.targeting.GpbAssemble.AssembleResponseV1 other) {
                if (other == com.bn.gpb.targeting.GpbAssemble.AssembleResponseV1.getDefaultInstance())
                    return this;
                if (other.hasBody()) {
                    setBody(other.getBody());
                }
                if (other.hasParams()) {
                    setParams(other.getParams());
                }
                if (other.hasTimeToCacheInSeconds()) {
                    setTimeToCacheInSeconds(other.getTimeToCacheInSeconds());
                }
                return this;
            }

            /**
             * Reads tags 10, 18 and 24 into the three fields; the last occurrence of a repeated
             * field wins and unknown tags are skipped.
             */
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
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
                            setBody(input.readString());
                            break;
                        }
                        case 18: {
                            setParams(input.readString());
                            break;
                        }
                        // Tag 24 is field 3 as a varint, read as a signed 32-bit value.
                        case 24: {
                            setTimeToCacheInSeconds(input.readInt32());
                            break;
                        }
                    }
                }
            }

            // required string body = 1;
            public boolean hasBody() {
                return result.hasBody();
            }

            public String getBody() {
                return result.getBody();
            }

            /**
             * Null is rejected before any change, so hasBody true always comes with a non-null
             * body.
             */
            public Builder setBody(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasBody = true;
                result.body_ = value;
                return this;
            }

            /**
             * Unsetting body makes the builder fail isInitialized again until body is set.
             */
            public Builder clearBody() {
                result.hasBody = false;
                result.body_ = getDefaultInstance().getBody();
                return this;
            }

            // optional string params = 2;
            public boolean hasParams() {
                return result.hasParams();
            }

            public String getParams() {
                return result.getParams();
            }

            public Builder setParams(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasParams = true;
                result.params_ = value;
                return this;
            }

            public Builder clearParams() {
                result.hasParams = false;
                result.params_ = getDefaultInstance().getParams();
                return this;
            }

            // optional int32 timeToCacheInSeconds = 3;
            public boolean hasTimeToCacheInSeconds() {
                return result.hasTimeToCacheInSeconds();
            }

            public int getTimeToCacheInSeconds() {
                return result.getTimeToCacheInSeconds();
            }

            /**
             * A primitive needs no null check; every int, negative or zero included, is stored as
             * given and marks the field present.
             */
            public Builder setTimeToCacheInSeconds(int value) {
                result.hasTimeToCacheInSeconds = true;
                result.timeToCacheInSeconds_ = value;
                return this;
            }

            /**
             * Restores 0 directly, which matches the field initializer and the default instance's
             * value.
             */
            public Builder clearTimeToCacheInSeconds() {
                result.hasTimeToCacheInSeconds = false;
                result.timeToCacheInSeconds_ = 0;
                return this;
            }
        }

        /**
         * Created without running initFields in the constructor; the static block below does it
         * after the outer class is initialized.
         */
        private static final AssembleResponseV1 defaultInstance
                = new AssembleResponseV1(true);

        static {
            GpbAssemble.internalForceInit();
            defaultInstance.initFields();
        }

        public static AssembleResponseV1 getDefaultInstance() {
            return defaultInstance;
        }

        private AssembleResponseV1(boolean ignored) {}
    }

    /**
     * Response message with three optional strings: title as field 1, shortDescription as field 2
     * and longDescription as field 3. isInitialized always returns true, so any combination of set
     * fields, none included, builds and parses.
     */
    public static final class BNRewardsResponseV1 extends GeneratedMessageLite {

        // Use GpbAssemble.BNRewardsResponseV1.newBuilder() to construct.
        private BNRewardsResponseV1() {
            initFields();
        }


        /**
         * Only fields whose flag is set are written; a message with no flags set serializes to
         * zero bytes.
         */
        private boolean hasTitle;
        private String title_ = "";

        public static final int TITLE_FIELD_NUMBER = 1;

        public boolean hasTitle() {
            return hasTitle;
        }

        public String getTitle() {
            return title_;
        }

        private boolean hasShortDescription;
        private String shortDescription_ = "";

        public static final int SHORTDESCRIPTION_FIELD_NUMBER = 2;

        public boolean hasShortDescription() {
            return hasShortDescription;
        }
        public String getShortDescription() {
            return shortDescription_;
        }

        private boolean hasLongDescription;
        private String longDescription_ = "";

        /**
         * Field 3 is length-delimited here, so its tag is (3 << 3) | 2 = 26, unlike the varint
         * field 3 of AssembleResponseV1.
         */
        public static final int LONGDESCRIPTION_FIELD_NUMBER = 3;

        public boolean hasLongDescription() {
            return hasLongDescription;
        }

        public String getLongDescription() {
            return longDescription_;
        }

        private void initFields() {
        }

        /**
         * No required fields, so this check never blocks build or parsing for this type.
         */
        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Writes the three strings in field order, each only if flagged.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            getSerializedSize();
            if (hasTitle()) {
                output.writeString(1, getTitle());
            }
            if (hasShortDescription()) {
                output.writeString(2, getShortDescription());
            }
            if (hasLongDescription()) {
                output.writeString(3, getLongDescription());
            }
        }

        /**
         * Same -1 sentinel as the other messages; the first computed size is kept for the life of
         * the message.
         */
        private int memoizedSerializedSize = -1;

        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (hasTitle()) {
                size += CodedOutputStream
                        .computeStringSize(1, getTitle());
            }
            if (hasShortDescription()) {
                size += CodedOutputStream
                        .computeStringSize(2, getShortDescription());
            }
            // A title "Hi" and longDescription "abc" give (1 + 1 + 2) + (1 + 1 + 3) = 9 bytes,
            // with shortDescription unset contributing nothing.
            if (hasLongDescription()) {
                size += CodedOutputStream
                        .computeStringSize(3, getLongDescription());
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Parsing cannot fail the initialization check for this type, so only malformed input or
         * I/O errors throw.
         */
        public static GpbAssemble.BNRewardsResponseV1 parseFrom(final CodedInputStream input)
                throws IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }

        public static GpbAssemble.BNRewardsResponseV1 parseFrom(
                final CodedInputStream input,
                final ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                    .buildParsed();
        }

        public static GpbAssemble.BNRewardsResponseV1 parseFrom(final ByteString data)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }

        public static GpbAssemble.BNRewardsResponseV1 parseFrom(
                final ByteString data,
                final ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry)
                    .buildParsed();
        }

        public static GpbAssemble.BNRewardsResponseV1 parseFrom(final byte[] data)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }

        public static GpbAssemble.BNRewardsResponseV1 parseFrom(
                final byte[] data,
                final ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry)
                    .buildParsed();
        }

        public static GpbAssemble.BNRewardsResponseV1 parseFrom(final InputStream input)
                throws IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }

        public static GpbAssemble.BNRewardsResponseV1 parseFrom(
                final InputStream input,
                final ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                    .buildParsed();
        }

        /**
         * Returns null at end of stream, otherwise the message read from the length-prefixed
         * bytes.
         */
        public static GpbAssemble.BNRewardsResponseV1 parseDelimitedFrom(final InputStream input)
                throws IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }

        public static GpbAssemble.BNRewardsResponseV1 parseDelimitedFrom(
                final InputStream input,
                final ExtensionRegistryLite extensionRegistry)
                throws IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public GpbAssemble.BNRewardsResponseV1 getDefaultInstanceForType() {
            return defaultInstance;
        }

        public static Builder newBuilder(GpbAssemble.BNRewardsResponseV1 prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Builds a title and description response; result is released once by buildPartial.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<GpbAssemble.BNRewardsResponseV1, Builder> {
            private GpbAssemble.BNRewardsResponseV1 result;

            // Construct using GpbAssemble.BNRewardsResponseV1.newBuilder()
            private Builder() {
            }

            private static Builder create() {
                Builder builder = new Builder();
                builder.result = new GpbAssemble.BNRewardsResponseV1();
                return builder;
            }

            @Override
            protected GpbAssemble.BNRewardsResponseV1 internalGetResult() {
                return result;
            }

            public Builder clear() {
                if (result == null) {
                    throw new IllegalStateException(
                            "Cannot call clear() after build().");
                }
                result = new GpbAssemble.BNRewardsResponseV1();
                return this;
            }

            public Builder clone() {
                return create().mergeFrom(result);
            }

            public GpbAssemble.BNRewardsResponseV1 getDefaultInstanceForType() {
                return GpbAssemble.BNRewardsResponseV1.getDefaultInstance();
            }

            public boolean isInitialized() {
                return result.isInitialized();
            }

            /**
             * The initialization check always passes, so this amounts to buildPartial with its
             * single-use rule.
             */
            public GpbAssemble.BNRewardsResponseV1 build() {
                if (result != null && !isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return buildPartial();
            }

            private GpbAssemble.BNRewardsResponseV1 buildParsed()
                    throws InvalidProtocolBufferException {
                if (!isInitialized()) {
                    throw newUninitializedMessageException(
                            result).asInvalidProtocolBufferException();
                }
                return buildPartial();
            }

            public GpbAssemble.BNRewardsResponseV1 buildPartial() {
                if (result == null) {
                    throw new IllegalStateException(
                            "build() has already been called on this Builder.");
                }
                GpbAssemble.BNRewardsResponseV1 returnMe = result;
                result = null;
                return returnMe;
            }

            /**
             * Each description field is copied independently, so merging a message with only
             * longDescription set keeps this builder's title and shortDescription.
             */
            public Builder mergeFrom(final GpbAssemble.BNRewardsResponseV1 other) {
                if (other == GpbAssemble.BNRewardsResponseV1.getDefaultInstance())
                    return this;
                if (other.hasTitle()) {
                    setTitle(other.getTitle());
                }
                if (other.hasShortDescription()) {
                    setShortDescription(other.getShortDescription());
                }
                if (other.hasLongDescription()) {
                    setLongDescription(other.getLongDescription());
                }
                return this;
            }

            /**
             * Dispatches tags 10, 18 and 26 to the three string setters; any other nonzero tag is
             * skipped through parseUnknownField.
             */
            public Builder mergeFrom(
                    final CodedInputStream input,
                    final ExtensionRegistryLite extensionRegistry)
                    throws IOException {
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
                            setTitle(input.readString());
                            break;
                        }
                        case 18: {
                            setShortDescription(input.readString());
                            break;
                        }
                        // Tag 26 is field 3, length-delimited, read into longDescription.
                        case 26: {
                            setLongDescription(input.readString());
                            break;
                        }
                    }
                }
            }

            // optional string title = 1;
            public boolean hasTitle() {
                return result.hasTitle();
            }

            public String getTitle() {
                return result.getTitle();
            }

            /**
             * Null is rejected before the flag changes; any non-null title marks field 1 present.
             */
            public Builder setTitle(final String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasTitle = true;
                result.title_ = value;
                return this;
            }

            /**
             * Clears the flag and restores the default instance's title, so writeTo omits field 1
             * again.
             */
            public Builder clearTitle() {
                result.hasTitle = false;
                result.title_ = getDefaultInstance().getTitle();
                return this;
            }

            // optional string shortDescription = 2;
            public boolean hasShortDescription() {
                return result.hasShortDescription();
            }

            public String getShortDescription() {
                return result.getShortDescription();
            }

            /**
             * Same null rule as setTitle; setting marks field 2 for serialization.
             */
            public Builder setShortDescription(final String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasShortDescription = true;
                result.shortDescription_ = value;
                return this;
            }

            /**
             * Restores the default instance's value and drops field 2 from output and from merges.
             */
            public Builder clearShortDescription() {
                result.hasShortDescription = false;
                result.shortDescription_ = getDefaultInstance().getShortDescription();
                return this;
            }

            // optional string longDescription = 3;
            public boolean hasLongDescription() {
                return result.hasLongDescription();
            }

            public String getLongDescription() {
                return result.getLongDescription();
            }

            /**
             * Same null rule; a non-null value marks field 3 present.
             */
            public Builder setLongDescription(final String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasLongDescription = true;
                result.longDescription_ = value;
                return this;
            }

            /**
             * After this, longDescription is no longer written or copied by mergeFrom.
             */
            public Builder clearLongDescription() {
                result.hasLongDescription = false;
                result.longDescription_ = getDefaultInstance().getLongDescription();
                return this;
            }
        }

        /**
         * Shared empty instance, used as the identity shortcut in mergeFrom and as the source of
         * cleared values.
         */
        private static final BNRewardsResponseV1 defaultInstance
                = new BNRewardsResponseV1(true);

        static {
            GpbAssemble.internalForceInit();
            defaultInstance.initFields();
        }

        public static BNRewardsResponseV1 getDefaultInstance() {
            return defaultInstance;
        }

        /**
         * The final parameter only selects this overload; it skips initFields, which the static
         * block runs instead.
         */
        private BNRewardsResponseV1(final boolean ignored) {}
    }

    /**
     * Empty body: a static call to it from each nested class's static block forces GpbAssemble to
     * initialize before that class's default instance is set up.
     */
    public static void internalForceInit() {
    }
}
