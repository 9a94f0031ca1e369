/*
 * Defines two protocol-buffer lite messages and a two-value status enum: a request carrying a
 * required 64-bit id (field 1) and a required 32-bit int (field 2), and a response carrying one
 * required enum status (field 1). Each message is assembled through its nested Builder, which owns
 * a single mutable message instance until build or buildPartial hands it off and nulls the
 * reference, so each builder yields at most one message. Static parseFrom and parseDelimitedFrom
 * methods all create a fresh builder, feed bytes through its tag-switch mergeFrom, and finish with
 * buildParsed, which rejects input missing a required field. Static initializers call
 * internalForceInit before creating each shared default instance.
 */
package com.bn.gpb.oauth;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

import java.io.IOException;
import java.io.InputStream;

public final class GpbOAuthAdmin {
    private GpbOAuthAdmin() {}
    /**
     * Does nothing with the registry because no extensions are declared here, so passing any
     * registry leaves it unchanged.
     */
    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }
    /**
     * Message whose two fields must both be set before build or any parse succeeds; each field has
     * a separate presence flag so an explicit zero differs from an absent value.
     */
    public static final class UnlinkOAuthAccountRequestV1 extends
            GeneratedMessageLite {
        /**
         * initFields is empty, so a new instance keeps the declared field defaults of 0L and 0
         * with both presence flags false.
         */
        private UnlinkOAuthAccountRequestV1() {
            initFields();
        }
        /**
         * Used only by the static block to create the default instance; it skips initFields, which
         * the block then calls itself.
         */
        private UnlinkOAuthAccountRequestV1(boolean noInit) {}

        /**
         * Shared empty instance with no fields set; Builder.mergeFrom compares against it by
         * identity to skip merging it.
         */
        private static final UnlinkOAuthAccountRequestV1 defaultInstance;
        public static UnlinkOAuthAccountRequestV1 getDefaultInstance() {
            return defaultInstance;
        }

        public UnlinkOAuthAccountRequestV1 getDefaultInstanceForType() {
            return defaultInstance;
        }

        static {
            // The call is empty, but it makes the enclosing class load before the default instance
            // is created.
            GpbOAuthAdmin.internalForceInit();
            defaultInstance = new UnlinkOAuthAccountRequestV1(true);
            defaultInstance.initFields();
        }

        /**
         * Setters write straight into the single result instance held by this builder, so nothing
         * is copied until that instance is handed off.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        UnlinkOAuthAccountRequestV1, Builder> {
            public Builder clear() {
                return clearResult();
            }
            protected UnlinkOAuthAccountRequestV1 internalGetResult() {
                return internalGetTypedResult();
            }

            /**
             * The required-field check runs only while result is non-null; after a previous build
             * result is null, so control reaches buildPartial, which throws IllegalStateException.
             * Example: newBuilder().setAccountId(5).build() fails with an uninitialized-message
             * exception because field 2 was never set.
             */
            public UnlinkOAuthAccountRequestV1 build() {
                if (result != null && !isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return buildPartial();
            }

            /**
             * Used by the parse paths so a message lacking a required field surfaces as
             * InvalidProtocolBufferException, the same type as malformed bytes, rather than an
             * unchecked exception.
             */
            private UnlinkOAuthAccountRequestV1 buildParsed() throws InvalidProtocolBufferException {
                if (!isInitialized()) {
                    throw newUninitializedMessageException(
                            result).asInvalidProtocolBufferException();
                }
                return buildPartial();
            }

            /**
             * Returns the held instance without checking required fields, then nulls result so
             * later builder calls cannot mutate the returned message; a second call throws.
             */
            public UnlinkOAuthAccountRequestV1 buildPartial() {
                if (result == null) {
                    throw new IllegalStateException(
                            "build() has already been called on this Builder.");
                }
                UnlinkOAuthAccountRequestV1 returnMe = result;
                result = null;
                return returnMe;
            }

            /**
             * Builds a new builder and copies into it only the fields set on this one, so the
             * clone and the original no longer share an instance.
             */
            public Builder clone() {
                return create().mergeFrom(result);
            }

            /**
             * Resets both the presence flag and the value, so hasAccountId returns false and
             * getAccountId returns 0 afterward.
             */
            public Builder clearAccountId() {
                result.hasAccountId = false;
                result.accountId_ = 0L;
                return this;
            }
            public boolean hasAccountId() {
                return result.hasAccountId();
            }
            public long getAccountId() {
                return result.getAccountId();
            }
            /**
             * Marks the field present whatever the value; setAccountId(0) therefore still makes
             * writeTo emit field 1 with value 0.
             */
            public Builder setAccountId(long value) {
                result.hasAccountId = true;
                result.accountId_ = value;
                return this;
            }

            public Builder clearNetworkProvider() {
                result.hasNetworkProvider = false;
                result.networkProvider_ = 0;
                return this;
            }
            public boolean hasNetworkProvider() {
                return result.hasNetworkProvider();
            }
            public int getNetworkProvider() {
                return result.getNetworkProvider();
            }
            /**
             * Same presence rule as setAccountId: any value, including 0 or a negative number,
             * counts as set.
             */
            public Builder setNetworkProvider(int value) {
                result.hasNetworkProvider = true;
                result.networkProvider_ = value;
                return this;
            }

            public UnlinkOAuthAccountRequestV1 getDefaultInstanceForType() {
                return UnlinkOAuthAccountRequestV1.getDefaultInstance();
            }

            /**
             * Delegates to the held instance, so the answer reflects whichever fields have been
             * set so far.
             */
            public boolean isInitialized() {
                return result.isInitialized();
            }

            /**
             * Copies only the fields set on other, overwriting this builder's values for those
             * fields; fields unset on other keep their current values.
             */
            public Builder mergeFrom(UnlinkOAuthAccountRequestV1 other) {
                if (other == UnlinkOAuthAccountRequestV1.getDefaultInstance()) {
                    return this;
                }
                if (other.hasAccountId()) {
                    setAccountId(other.getAccountId());
                }
                if (other.hasNetworkProvider()) {
                    setNetworkProvider(other.getNetworkProvider());
                }
                return this;
            }

            /**
             * Each tag is the field number shifted left by three bits, ORed with the wire type;
             * tag 0 means end of input. Other tags go to parseUnknownField, and a false return
             * from it ends the loop. If a field appears twice, the later value wins because the
             * setter overwrites.
             */
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException {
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
                        // Field 1 with varint wire type 0 gives tag 1 << 3 | 0 = 8.
                        case 8: {
                            setAccountId(input.readInt64());
                            break;
                        }
                        // Field 2 with varint wire type 0 gives tag 2 << 3 | 0 = 16.
                        case 16: {
                            setNetworkProvider(input.readInt32());
                            break;
                        }
                    }
                }
            }

            /**
             * Non-null from create until buildPartial hands it off; afterwards any setter, getter
             * or clear on this builder dereferences null.
             */
            private UnlinkOAuthAccountRequestV1 result;

            protected UnlinkOAuthAccountRequestV1 internalGetTypedResult() {
                return result;
            }

            private Builder() {}

            /**
             * The only path that gives a builder its result instance; the private constructor
             * alone leaves result null.
             */
            private static Builder create() {
                Builder builder = new Builder();
                builder.result = new UnlinkOAuthAccountRequestV1();
                return builder;
            }

            /**
             * Swaps in a fresh instance instead of resetting fields one by one, and refuses to run
             * once the builder has been built.
             */
            public Builder clearResult() {
                if (result == null) {
                    throw new IllegalStateException(
                            "Cannot call clear() after build().");
                }
                result = new UnlinkOAuthAccountRequestV1();
                return this;
            }
        }
        public static UnlinkOAuthAccountRequestV1.Builder newBuilder() {
            return UnlinkOAuthAccountRequestV1.Builder.create();
        }

        /**
         * Starts from an empty builder and merges the prototype, so only fields set on the
         * prototype are copied.
         */
        public static UnlinkOAuthAccountRequestV1.Builder newBuilder(UnlinkOAuthAccountRequestV1 prototype) {
            return UnlinkOAuthAccountRequestV1.newBuilder().mergeFrom(prototype);
        }
        public UnlinkOAuthAccountRequestV1.Builder newBuilderForType() {
            return UnlinkOAuthAccountRequestV1.newBuilder();
        }
        /**
         * The returned builder holds its own instance, so editing it leaves this message
         * untouched.
         */
        public UnlinkOAuthAccountRequestV1.Builder toBuilder() {
            return UnlinkOAuthAccountRequestV1.newBuilder(this);
        }

        /**
         * Field numbers used both as the numbers written by writeTo and, shifted into tags, by the
         * parser.
         */
        public static final int ACCOUNTID_FIELD_NUMBER = 1;
        private boolean hasAccountId;
        /**
         * Starts at 0L, but the value is written or copied only while hasAccountId is true.
         */
        private long accountId_ = 0L;
        public boolean hasAccountId() { return hasAccountId; }
        public long getAccountId() { return accountId_; }

        public static final int NETWORKPROVIDER_FIELD_NUMBER = 2;
        private boolean hasNetworkProvider;
        private int networkProvider_ = 0;
        public boolean hasNetworkProvider() { return hasNetworkProvider; }
        public int getNetworkProvider() { return networkProvider_; }

        private void initFields() {
        }
        /**
         * Both fields are required; a message with only one of them set reports false.
         */
        public final boolean isInitialized() {
            if (!hasAccountId) return false;
            if (!hasNetworkProvider) return false;
            return true;
        }

        /**
         * Calls getSerializedSize first so the size is cached, then writes only the set fields in
         * ascending field-number order.
         */
        public void writeTo(CodedOutputStream output)
                            throws IOException {
            getSerializedSize();
            if (hasAccountId()) {
                output.writeInt64(1, getAccountId());
            }
            if (hasNetworkProvider()) {
                output.writeInt32(2, getNetworkProvider());
            }
        }

        /**
         * The value -1 marks the size as not yet computed; an empty message caches 0, which is
         * distinct from -1.
         */
        private int memoizedSerializedSize = -1;
        /**
         * Sums tag plus varint bytes for each set field. Example: accountId 1 and networkProvider
         * 2 each take one tag byte and one value byte, giving 4; a negative networkProvider is
         * sign-extended to a 10-byte varint, giving 11 for that field.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (hasAccountId()) {
                size += CodedOutputStream.computeInt64Size(1, getAccountId());
            }
            if (hasNetworkProvider()) {
                size += CodedOutputStream.computeInt32Size(2, getNetworkProvider());
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Every parseFrom overload follows this pattern, so a missing required field makes it
         * throw instead of returning a partial message.
         */
        public static UnlinkOAuthAccountRequestV1 parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return UnlinkOAuthAccountRequestV1.newBuilder().mergeFrom(
                    data).buildParsed();
        }
        public static UnlinkOAuthAccountRequestV1 parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return UnlinkOAuthAccountRequestV1.newBuilder().mergeFrom(
                    data, extensionRegistry).buildParsed();
        }
        public static UnlinkOAuthAccountRequestV1 parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return UnlinkOAuthAccountRequestV1.newBuilder().mergeFrom(data)
                    .buildParsed();
        }
        public static UnlinkOAuthAccountRequestV1 parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return UnlinkOAuthAccountRequestV1.newBuilder().mergeFrom(
                    data, extensionRegistry)
                    .buildParsed();
        }
        public static UnlinkOAuthAccountRequestV1 parseFrom(InputStream input)
                throws IOException {
            return UnlinkOAuthAccountRequestV1.newBuilder().mergeFrom(input)
                    .buildParsed();
        }
        public static UnlinkOAuthAccountRequestV1 parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return UnlinkOAuthAccountRequestV1.newBuilder().mergeFrom(
                    input, extensionRegistry)
                    .buildParsed();
        }
        /**
         * Reads a varint length prefix and then that many bytes; it returns null when the stream
         * is already at end before the prefix, which lets callers loop over a stream of delimited
         * messages.
         */
        public static UnlinkOAuthAccountRequestV1 parseDelimitedFrom(InputStream input)
                throws IOException {
            Builder builder = UnlinkOAuthAccountRequestV1.newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }
        public static UnlinkOAuthAccountRequestV1 parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            Builder builder = UnlinkOAuthAccountRequestV1.newBuilder();
            if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }
        /**
         * The CodedInputStream overloads call the tag-switch mergeFrom directly on the given
         * stream.
         */
        public static UnlinkOAuthAccountRequestV1 parseFrom(CodedInputStream input)
                throws IOException {
            return UnlinkOAuthAccountRequestV1.newBuilder().mergeFrom(input)
                    .buildParsed();
        }
        public static UnlinkOAuthAccountRequestV1 parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return UnlinkOAuthAccountRequestV1.newBuilder().mergeFrom(
                    input, extensionRegistry)
                    .buildParsed();
        }

    }

    /**
     * Message with a single required enum field; without a set status it cannot be built or
     * parsed.
     */
    public static final class UnlinkOAuthAccountResponseV1 extends
            GeneratedMessageLite {
        private UnlinkOAuthAccountResponseV1() {
            initFields();
        }
        private UnlinkOAuthAccountResponseV1(boolean noInit) {}

        /**
         * Shared instance with status unset; mergeFrom skips it by identity.
         */
        private static final UnlinkOAuthAccountResponseV1 defaultInstance;
        public static UnlinkOAuthAccountResponseV1 getDefaultInstance() {
            return defaultInstance;
        }

        public UnlinkOAuthAccountResponseV1 getDefaultInstanceForType() {
            return defaultInstance;
        }

        static {
            // Forces the enclosing class to load before the default instance is created, as in the
            // request class.
            GpbOAuthAdmin.internalForceInit();
            defaultInstance = new UnlinkOAuthAccountResponseV1(true);
            defaultInstance.initFields();
        }

        /**
         * Same single-instance lifecycle as the request builder: setters write into result until
         * buildPartial nulls it.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        UnlinkOAuthAccountResponseV1, Builder> {
            public Builder clear() {
                return clearResult();
            }
            protected UnlinkOAuthAccountResponseV1 internalGetResult() {
                return internalGetTypedResult();
            }

            /**
             * Fails with an uninitialized-message exception when status was never set, since
             * status is the only required field.
             */
            public UnlinkOAuthAccountResponseV1 build() {
                if (result != null && !isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return buildPartial();
            }

            private UnlinkOAuthAccountResponseV1 buildParsed() throws InvalidProtocolBufferException {
                if (!isInitialized()) {
                    throw newUninitializedMessageException(
                            result).asInvalidProtocolBufferException();
                }
                return buildPartial();
            }

            public UnlinkOAuthAccountResponseV1 buildPartial() {
                if (result == null) {
                    throw new IllegalStateException(
                            "build() has already been called on this Builder.");
                }
                UnlinkOAuthAccountResponseV1 returnMe = result;
                result = null;
                return returnMe;
            }

            public Builder clone() {
                return create().mergeFrom(result);
            }

            /**
             * Restores FAILURE, which is also the field's declared default; hasStatus is what
             * tells an explicit FAILURE from an absent status.
             */
            public Builder clearStatus() {
                result.hasStatus = false;
                result.status_ = UnlinkOAuthAccountStatusV1.FAILURE;
                return this;
            }
            public boolean hasStatus() {
                return result.hasStatus();
            }
            public UnlinkOAuthAccountStatusV1 getStatus() {
                return result.getStatus();
            }
            /**
             * Null is rejected here because writeTo and getSerializedSize call getNumber on the
             * stored value.
             */
            public Builder setStatus(UnlinkOAuthAccountStatusV1 value) {
                if (value == null) { throw new NullPointerException(); }
                result.hasStatus = true;
                result.status_ = value;
                return this;
            }

            public UnlinkOAuthAccountResponseV1 getDefaultInstanceForType() {
                return UnlinkOAuthAccountResponseV1.getDefaultInstance();
            }

            public boolean isInitialized() {
                return result.isInitialized();
            }

            /**
             * Copies the status only when other has one set; an unset status on other leaves this
             * builder's value alone.
             */
            public Builder mergeFrom(UnlinkOAuthAccountResponseV1 other) {
                if (other == UnlinkOAuthAccountResponseV1.getDefaultInstance()) {
                    return this;
                }
                if (other.hasStatus()) {
                    setStatus(other.getStatus());
                }
                return this;
            }

            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException {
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
                        // Field 1 with varint wire type gives tag 8. valueOf returns null for any
                        // number other than 0 or 1, so a lone wire value of 7 leaves hasStatus
                        // false and buildParsed then throws.
                        case 8: {
                            int unrecognizedValue = input.readEnum();
                            UnlinkOAuthAccountStatusV1 value = UnlinkOAuthAccountStatusV1.valueOf(unrecognizedValue);
                            // Unknown enum numbers are skipped
                            if (value != null) {
                                setStatus(value);
                            }
                            break;
                        }
                    }
                }
            }

            private UnlinkOAuthAccountResponseV1 result;

            protected UnlinkOAuthAccountResponseV1 internalGetTypedResult() {
                return result;
            }

            private Builder() {}

            private static Builder create() {
                Builder builder = new Builder();
                builder.result = new UnlinkOAuthAccountResponseV1();
                return builder;
            }

            /**
             * Swaps in a fresh instance with status unset, and refuses to run once the builder has
             * been built.
             */
            public Builder clearResult() {
                if (result == null) {
                    throw new IllegalStateException(
                            "Cannot call clear() after build().");
                }
                result = new UnlinkOAuthAccountResponseV1();
                return this;
            }
        }
        public static UnlinkOAuthAccountResponseV1.Builder newBuilder() {
            return UnlinkOAuthAccountResponseV1.Builder.create();
        }

        public static UnlinkOAuthAccountResponseV1.Builder newBuilder(UnlinkOAuthAccountResponseV1 prototype) {
            return UnlinkOAuthAccountResponseV1.newBuilder().mergeFrom(prototype);
        }
        public UnlinkOAuthAccountResponseV1.Builder newBuilderForType() {
            return UnlinkOAuthAccountResponseV1.newBuilder();
        }
        public UnlinkOAuthAccountResponseV1.Builder toBuilder() {
            return UnlinkOAuthAccountResponseV1.newBuilder(this);
        }

        /**
         * Field number written by writeTo and matched, as tag 8, by the parser.
         */
        public static final int STATUS_FIELD_NUMBER = 1;
        private boolean hasStatus;
        /**
         * Defaults to FAILURE because its wire number 0 matches the protobuf enum default.
         */
        private UnlinkOAuthAccountStatusV1 status_ = UnlinkOAuthAccountStatusV1.FAILURE;
        public boolean hasStatus() { return hasStatus; }
        public UnlinkOAuthAccountStatusV1 getStatus() { return status_; }

        private void initFields() {
        }
        /**
         * Status is required, so an instance with no status set reports false.
         */
        public final boolean isInitialized() {
            if (!hasStatus) return false;
            return true;
        }

        /**
         * Writes the enum's wire number, not its ordinal, so the bytes depend only on the numbers
         * passed to the constants.
         */
        public void writeTo(CodedOutputStream output)
                            throws IOException {
            getSerializedSize();
            if (hasStatus()) {
                output.writeEnum(1, getStatus().getNumber());
            }
        }

        private int memoizedSerializedSize = -1;
        /**
         * Example: status SUCCESS takes one tag byte plus one byte for the value 1, so the size is
         * 2; with no status set the cached size is 0.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (hasStatus()) {
                size += CodedOutputStream.computeEnumSize(1, getStatus().getNumber());
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Every parseFrom overload ends in buildParsed, so input with no recognised status value
         * is rejected.
         */
        public static UnlinkOAuthAccountResponseV1 parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return UnlinkOAuthAccountResponseV1.newBuilder().mergeFrom(
                    data).buildParsed();
        }
        public static UnlinkOAuthAccountResponseV1 parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return UnlinkOAuthAccountResponseV1.newBuilder().mergeFrom(
                    data, extensionRegistry).buildParsed();
        }
        public static UnlinkOAuthAccountResponseV1 parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return UnlinkOAuthAccountResponseV1.newBuilder().mergeFrom(data)
                    .buildParsed();
        }
        public static UnlinkOAuthAccountResponseV1 parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return UnlinkOAuthAccountResponseV1.newBuilder().mergeFrom(
                    data, extensionRegistry)
                    .buildParsed();
        }
        public static UnlinkOAuthAccountResponseV1 parseFrom(InputStream input)
                throws IOException {
            return UnlinkOAuthAccountResponseV1.newBuilder().mergeFrom(input)
                    .buildParsed();
        }
        public static UnlinkOAuthAccountResponseV1 parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return UnlinkOAuthAccountResponseV1.newBuilder().mergeFrom(
                    input, extensionRegistry)
                    .buildParsed();
        }
        /**
         * Returns null when the stream is at end before the length prefix; otherwise reads exactly
         * the prefixed number of bytes.
         */
        public static UnlinkOAuthAccountResponseV1 parseDelimitedFrom(InputStream input)
                throws IOException {
            Builder builder = UnlinkOAuthAccountResponseV1.newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }
        public static UnlinkOAuthAccountResponseV1 parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            Builder builder = UnlinkOAuthAccountResponseV1.newBuilder();
            if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }
        public static UnlinkOAuthAccountResponseV1 parseFrom(CodedInputStream input)
                throws IOException {
            return UnlinkOAuthAccountResponseV1.newBuilder().mergeFrom(input)
                    .buildParsed();
        }
        public static UnlinkOAuthAccountResponseV1 parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return UnlinkOAuthAccountResponseV1.newBuilder().mergeFrom(
                    input, extensionRegistry)
                    .buildParsed();
        }

    }

    /**
     * Each constant carries an index and a wire number; the two happen to match here, and only the
     * wire number is serialized.
     */
    public enum UnlinkOAuthAccountStatusV1
            implements Internal.EnumLite {
        FAILURE(0, 0),
        SUCCESS(1, 1),
        ;

        public final int getNumber() { return value; }

        /**
         * Maps wire numbers to constants and returns null for any other number, so callers must
         * check the result, as the response parser does.
         */
        public static UnlinkOAuthAccountStatusV1 valueOf(int value) {
            switch (value) {
                case 0: return FAILURE;
                case 1: return SUCCESS;
                default: return null;
            }
        }

        /**
         * Exposes the lookup map that protobuf runtime code uses to resolve numbers for this enum
         * type.
         */
        public static Internal.EnumLiteMap<UnlinkOAuthAccountStatusV1>
                internalGetValueMap() {
            return internalValueMap;
        }
        private static Internal.EnumLiteMap<UnlinkOAuthAccountStatusV1>
                internalValueMap =
                  new Internal.EnumLiteMap<UnlinkOAuthAccountStatusV1>() {
                    // Delegates to valueOf, so unknown numbers also yield null through the map.
                    public UnlinkOAuthAccountStatusV1 findValueByNumber(int number) {
                      return UnlinkOAuthAccountStatusV1.valueOf(number);
                }
            };

        private final int index;
        /**
         * Wire number returned by getNumber and written by writeTo.
         */
        private final int value;
        UnlinkOAuthAccountStatusV1(int index, int value) {
            this.index = index;
            this.value = value;
        }
    }

    /**
     * Empty on purpose: calling it from each nested class's static block is enough to trigger
     * loading of this class first.
     */
    public static void internalForceInit() {}
}
