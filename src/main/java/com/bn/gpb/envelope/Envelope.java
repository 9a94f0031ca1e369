/*
 * Models a request envelope and a response envelope as protocol buffer lite messages, plus the
 * records a request carries: auth checks, app tokens, key/value/type entries and notification
 * records made of a time, a category number and byte chunks. Each message class keeps its fields
 * behind explicit has-flags and can be filled only through its Builder. A Builder owns one mutable
 * instance and hands it over on build or buildPartial, which leaves the builder unusable. Static
 * parseFrom methods run a fresh builder's tag loop and then reject input that lacks required
 * fields. writeTo caches the serialized size first, then writes fields in field-number order.
 */
package com.bn.gpb.envelope;

import com.bn.gpb.GpbCommons;
import com.bn.gpb.notification.Notification;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holder for the nested message types and the enum. The private constructor means it is never
 * instantiated, and it has no state of its own.
 */
public final class Envelope {
    private Envelope() {
    }

    /**
     * The body is empty. Every message's static block calls it so that the outer class is
     * initialized before that message's default instance gets its sub-message defaults.
     */
    public static void internalForceInit() {
    }

    /**
     * The body is empty, so the registry passed in is left unchanged. The parse methods below
     * accept a registry only to pass it on to nested readMessage calls and parseUnknownField.
     */
    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    /**
     * Request envelope. A parsed or built instance needs command (field 1) and version (field 2);
     * every other field is optional or repeated. Once built, no code path changes its fields,
     * which is what lets the serialized size be cached.
     */
    public static final class EnvelopeRequestV1 extends GeneratedMessageLite {
        /**
         * Field numbers feed the wire tags used in the parse switch: tag = number << 3 | wire
         * type. COMMAND is 1 with length-delimited type 2, giving tag 10; VERSION is 2 with varint
         * type 0, giving tag 16.
         */
        public static final int COMMAND_FIELD_NUMBER = 1;
        public static final int VERSION_FIELD_NUMBER = 2;
        public static final int PAYLOAD_FIELD_NUMBER = 3;
        public static final int AUTH_FIELD_NUMBER = 4;
        public static final int DEVICEVERSION_FIELD_NUMBER = 5;
        public static final int MESSAGEID_FIELD_NUMBER = 6;
        public static final int PROVIDER_FIELD_NUMBER = 7;
        public static final int USERLOCALE_FIELD_NUMBER = 8;
        public static final int ADDITIONAL_FIELD_NUMBER = 9;
        public static final int REQUESTNOTIFICATION_FIELD_NUMBER = 10;
        public static final int PROVIDERCOUNTRY_FIELD_NUMBER = 11;
        /**
         * Created through the no-init constructor, so its sub-message fields stay null until the
         * static block calls initFields. Its has-flags are all false and its lists are empty;
         * mergeFrom uses it as a no-op sentinel and the clear methods read their reset values from
         * it.
         */
        private static final EnvelopeRequestV1 defaultInstance = new EnvelopeRequestV1(true);
        /**
         * An explicit flag is needed because a set field can equal its default. For example,
         * setVersion(0) still sets hasVersion, so writeTo emits tag 16 with value 0 (two bytes)
         * and isInitialized accepts the message.
         */
        private boolean hasCommand;
        private String command_ = "";
        private boolean hasVersion;
        private int version_ = 0;
        private boolean hasPayload;
        private ByteString payload_ = ByteString.EMPTY;
        private boolean hasAuth;
        /**
         * Null only until initFields runs. Every constructed instance then points it at
         * AuthRequestV1's default instance, so getAuth returns that default rather than null when
         * auth is unset.
         */
        private AuthRequestV1 auth_;
        private boolean hasDeviceVersion;
        private String deviceVersion_ = "";
        private boolean hasMessageId;
        private long messageId_ = 0L;
        private boolean hasProvider;
        private String provider_ = "";
        private boolean hasUserLocale;
        private GpbCommons.LocaleV1 userLocale_;
        /**
         * Both repeated fields start as the shared immutable empty list. The builder swaps in an
         * ArrayList on the first add, and buildPartial wraps any non-empty list as unmodifiable
         * before handing the message out.
         */
        private List<AdditionalInfoV1> additional_ = Collections.emptyList();
        private List<RequestNotificationV1> requestNotification_ = Collections.emptyList();
        private boolean hasProviderCountry;
        private String providerCountry_ = "";
        /**
         * -1 means not yet computed. getSerializedSize fills this once and returns the cached
         * value afterwards; that is only correct because a handed-out message is never changed
         * again.
         */
        private int memoizedSerializedSize = -1;

        static {
            Envelope.internalForceInit();
            defaultInstance.initFields();
        }

        /**
         * Used by Builder.create and clear, so each builder starts from an instance whose
         * sub-message fields already hold their type defaults.
         */
        private EnvelopeRequestV1() {
            this.initFields();
        }

        /**
         * Skips initFields; only used for defaultInstance, whose sub-message fields are filled
         * later by the static block.
         */
        private EnvelopeRequestV1(boolean noInit) {
        }

        public static EnvelopeRequestV1 getDefaultInstance() {
            return defaultInstance;
        }

        public static com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder newBuilder() {
            return EnvelopeRequestV1.Builder.create();
        }

        /**
         * Copies the prototype by merging it into a fresh builder. Sub-message objects are shared
         * by reference, while repeated fields are copied into the builder's own ArrayList, so
         * later adds never touch the prototype.
         */
        public static com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder newBuilder(Envelope.EnvelopeRequestV1 prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * Reads a varint length prefix and then exactly that many bytes as one message, so several
         * messages can follow each other in one stream. Returns null when the stream is already at
         * its end before a prefix; a message missing command or version throws
         * InvalidProtocolBufferException.
         */
        public static Envelope.EnvelopeRequestV1 parseDelimitedFrom(InputStream input) throws IOException {
            com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder builder = newBuilder();
            return builder.mergeDelimitedFrom(input) ? builder.buildParsed() : null;
        }

        public static Envelope.EnvelopeRequestV1 parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder builder = newBuilder();
            return builder.mergeDelimitedFrom(input, extensionRegistry) ? builder.buildParsed() : null;
        }

        /**
         * Treats all of data as one message. buildParsed turns a missing command or version, or an
         * uninitialized nested record, into InvalidProtocolBufferException rather than the
         * unchecked exception build would throw.
         */
        public static Envelope.EnvelopeRequestV1 parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static Envelope.EnvelopeRequestV1 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static Envelope.EnvelopeRequestV1 parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static Envelope.EnvelopeRequestV1 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        /**
         * Reads until the stream ends, so everything left in the stream is taken as one message.
         * For messages sent back to back, use parseDelimitedFrom instead.
         */
        public static Envelope.EnvelopeRequestV1 parseFrom(InputStream input) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static Envelope.EnvelopeRequestV1 parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        /**
         * Parsing stops when readTag yields 0, which happens at end of input or at the stream's
         * current limit. A caller that pushed a limit therefore gets just the bytes inside it.
         */
        public static Envelope.EnvelopeRequestV1 parseFrom(CodedInputStream input) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static Envelope.EnvelopeRequestV1 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        /**
         * Sets only the message-typed fields. Scalar and list fields already have their defaults
         * from their field initializers, which run in both constructors.
         */
        private void initFields() {
            this.auth_ = AuthRequestV1.getDefaultInstance();
            this.userLocale_ = GpbCommons.LocaleV1.getDefaultInstance();
        }

        /**
         * Checks required fields first, then recurses only into sub-messages that are present. For
         * example, a request with command "x", version 1 and an auth that lacks deviceCheck
         * returns false through AuthRequestV1.isInitialized.
         */
        public final boolean isInitialized() {
            if (!this.hasCommand) {
                return false;
            } else if (!this.hasVersion) {
                return false;
            } else if (this.hasAuth() && !this.getAuth().isInitialized()) {
                return false;
            } else if (this.hasUserLocale() && !this.getUserLocale().isInitialized()) {
                return false;
            } else {
                // Each repeated entry must itself be complete. One AdditionalInfoV1 with a key but
                // no value makes the whole request fail this check, and so fail buildParsed.
                for (AdditionalInfoV1 element : this.getAdditionalList()) {
                    if (!element.isInitialized()) {
                        return false;
                    }
                }

                for (RequestNotificationV1 element : this.getRequestNotificationList()) {
                    if (!element.isInitialized()) {
                        return false;
                    }
                }

                return true;
            }
        }

        /**
         * Computing the size first fills the cached size of this message and, through
         * computeMessageSize, of every nested message. The writeMessage calls below then reuse
         * those cached sizes for their length prefixes instead of walking the tree again.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            this.getSerializedSize();
            // Fields are written in ascending field-number order and only when their flag is set.
            // An unset command writes nothing, even though getCommand returns "".
            if (this.hasCommand()) {
                output.writeString(1, this.getCommand());
            }

            if (this.hasVersion()) {
                output.writeInt32(2, this.getVersion());
            }

            if (this.hasPayload()) {
                output.writeBytes(3, this.getPayload());
            }

            if (this.hasAuth()) {
                output.writeMessage(4, this.getAuth());
            }

            if (this.hasDeviceVersion()) {
                output.writeString(5, this.getDeviceVersion());
            }

            if (this.hasMessageId()) {
                output.writeInt64(6, this.getMessageId());
            }

            if (this.hasProvider()) {
                output.writeString(7, this.getProvider());
            }

            if (this.hasUserLocale()) {
                output.writeMessage(8, this.getUserLocale());
            }

            // Each element becomes its own tag-9 record, in list order. Parsing appends them in
            // the same order, so list order survives a round trip.
            for (AdditionalInfoV1 element : this.getAdditionalList()) {
                output.writeMessage(9, element);
            }

            for (RequestNotificationV1 element : this.getRequestNotificationList()) {
                output.writeMessage(10, element);
            }

            if (this.hasProviderCountry()) {
                output.writeString(11, this.getProviderCountry());
            }

        }

        /**
         * Sums, for each set field, tag bytes plus value bytes. Example: command "ping" costs 1
         * tag + 1 length + 4 bytes = 6, and version 1 costs 1 + 1 = 2, giving 8 for a request with
         * only those two fields.
         */
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            // A cached value is returned as is. A result of 0, for an empty message, is also
            // cached because only -1 marks the value as missing.
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.hasCommand()) {
                    size += CodedOutputStream.computeStringSize(1, this.getCommand());
                }

                if (this.hasVersion()) {
                    // int32 values are varints. A version of 300 takes 2 value bytes plus 1 tag
                    // byte = 3, while any negative version takes 10 value bytes because it is
                    // sign-extended to 64 bits.
                    size += CodedOutputStream.computeInt32Size(2, this.getVersion());
                }

                if (this.hasPayload()) {
                    // Bytes cost tag + length varint + raw length. A 200-byte payload costs 1 + 2
                    // + 200 = 203, since 200 no longer fits in a single varint byte.
                    size += CodedOutputStream.computeBytesSize(3, this.getPayload());
                }

                if (this.hasAuth()) {
                    // Includes the nested message's own size plus its tag and length prefix; this
                    // call also caches the size inside the AuthRequestV1 instance.
                    size += CodedOutputStream.computeMessageSize(4, this.getAuth());
                }

                if (this.hasDeviceVersion()) {
                    size += CodedOutputStream.computeStringSize(5, this.getDeviceVersion());
                }

                if (this.hasMessageId()) {
                    // messageId is an int64 varint. 1 costs 1 + 1 = 2 bytes, while a negative id
                    // always costs 1 + 10 = 11.
                    size += CodedOutputStream.computeInt64Size(6, this.getMessageId());
                }

                if (this.hasProvider()) {
                    size += CodedOutputStream.computeStringSize(7, this.getProvider());
                }

                if (this.hasUserLocale()) {
                    size += CodedOutputStream.computeMessageSize(8, this.getUserLocale());
                }

                for (AdditionalInfoV1 element : this.getAdditionalList()) {
                    // Each entry pays its own tag and length prefix, so three entries of 10 bytes
                    // each add 3 × (1 + 1 + 10) = 36.
                    size += CodedOutputStream.computeMessageSize(9, element);
                }

                for (RequestNotificationV1 element : this.getRequestNotificationList()) {
                    size += CodedOutputStream.computeMessageSize(10, element);
                }

                if (this.hasProviderCountry()) {
                    size += CodedOutputStream.computeStringSize(11, this.getProviderCountry());
                }

                // Stored only after every field has been summed, so an exception part way through
                // leaves the cache at -1.
                this.memoizedSerializedSize = size;
                return size;
            }
        }

        public Envelope.EnvelopeRequestV1 getDefaultInstanceForType() {
            return defaultInstance;
        }

        public boolean hasCommand() {
            return this.hasCommand;
        }

        /**
         * Returns "" when unset; use hasCommand to tell an unset command from an empty one that
         * was explicitly set.
         */
        public String getCommand() {
            return this.command_;
        }

        public boolean hasVersion() {
            return this.hasVersion;
        }

        public int getVersion() {
            return this.version_;
        }

        public boolean hasPayload() {
            return this.hasPayload;
        }

        public ByteString getPayload() {
            return this.payload_;
        }

        public boolean hasAuth() {
            return this.hasAuth;
        }

        /**
         * Never null for constructed instances: when unset, this is AuthRequestV1's default
         * instance, whose own deviceCheck is unset.
         */
        public AuthRequestV1 getAuth() {
            return this.auth_;
        }

        public boolean hasDeviceVersion() {
            return this.hasDeviceVersion;
        }

        public String getDeviceVersion() {
            return this.deviceVersion_;
        }

        public boolean hasMessageId() {
            return this.hasMessageId;
        }

        public long getMessageId() {
            return this.messageId_;
        }

        public boolean hasProvider() {
            return this.hasProvider;
        }

        public String getProvider() {
            return this.provider_;
        }

        public boolean hasUserLocale() {
            return this.hasUserLocale;
        }

        public GpbCommons.LocaleV1 getUserLocale() {
            return this.userLocale_;
        }

        /**
         * Returned directly. On a built message it is either the shared empty list or the
         * unmodifiable wrapper from buildPartial, so callers cannot append through it.
         */
        public List<AdditionalInfoV1> getAdditionalList() {
            return this.additional_;
        }

        public int getAdditionalCount() {
            return this.additional_.size();
        }

        /**
         * Throws IndexOutOfBoundsException for an index outside 0 to getAdditionalCount() - 1.
         */
        public AdditionalInfoV1 getAdditional(int index) {
            return (AdditionalInfoV1)this.additional_.get(index);
        }

        public List<RequestNotificationV1> getRequestNotificationList() {
            return this.requestNotification_;
        }

        public int getRequestNotificationCount() {
            return this.requestNotification_.size();
        }

        public RequestNotificationV1 getRequestNotification(int index) {
            return (RequestNotificationV1)this.requestNotification_.get(index);
        }

        public boolean hasProviderCountry() {
            return this.hasProviderCountry;
        }

        public String getProviderCountry() {
            return this.providerCountry_;
        }

        public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * The returned builder holds a merged copy, so edits through it never change this message.
         */
        public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Mutable front for one EnvelopeRequestV1. Setters write straight into result. build,
         * buildPartial and buildParsed hand result over and set it to null, so every later call on
         * this builder fails: clear and buildPartial throw IllegalStateException, and getters and
         * setters throw NullPointerException.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<com.bn.gpb.envelope.Envelope.EnvelopeRequestV1, com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder> {
            /**
             * The single instance under construction. It is never shared until buildPartial
             * returns it, and it is null afterwards.
             */
            private Envelope.EnvelopeRequestV1 result;

            private Builder() {
            }

            /**
             * The only way to obtain a builder. It always starts from a new instance run through
             * initFields.
             */
            private static com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder create() {
                EnvelopeRequestV1.Builder builder = new EnvelopeRequestV1.Builder();
                builder.result = new Envelope.EnvelopeRequestV1();
                return builder;
            }

            /**
             * Returns the message under construction, or null once a build method has run.
             */
            protected EnvelopeRequestV1 internalGetResult() {
                return this.result;
            }

            /**
             * Replaces result with a fresh instance rather than resetting fields one by one. It
             * refuses to run after a build, because result is null by then.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder clear() {
                if (this.result == null) {
                    throw new IllegalStateException("Cannot call clear() after build().");
                } else {
                    this.result = new Envelope.EnvelopeRequestV1();
                    return this;
                }
            }

            /**
             * Copies by merging the current result into a new builder. Lists are copied into a new
             * ArrayList, so adds on either builder stay separate, while sub-message objects are
             * shared by reference.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder clone() {
                return create().mergeFrom(this.result);
            }

            public Envelope.EnvelopeRequestV1 getDefaultInstanceForType() {
                return Envelope.EnvelopeRequestV1.getDefaultInstance();
            }

            /**
             * Delegates to the message's check. It throws NullPointerException after a build,
             * since result is null then.
             */
            public boolean isInitialized() {
                return this.result.isInitialized();
            }

            /**
             * Throws UninitializedMessageException when command or version is missing or a present
             * nested record is incomplete. When result is already null, buildPartial's
             * IllegalStateException is raised instead.
             */
            public Envelope.EnvelopeRequestV1 build() {
                if (this.result != null && !this.isInitialized()) {
                    throw newUninitializedMessageException(this.result);
                } else {
                    return this.buildPartial();
                }
            }

            /**
             * Used only by the static parse methods on a fresh builder. It reports a missing
             * required field as InvalidProtocolBufferException, the checked type those methods
             * declare.
             */
            private Envelope.EnvelopeRequestV1 buildParsed() throws InvalidProtocolBufferException {
                if (!this.isInitialized()) {
                    throw newUninitializedMessageException(this.result).asInvalidProtocolBufferException();
                } else {
                    return this.buildPartial();
                }
            }

            /**
             * Skips the required-field check, so it can hand out a request without command or
             * version. The parse loop uses it for nested records so that completeness is judged
             * once, at the top.
             */
            public Envelope.EnvelopeRequestV1 buildPartial() {
                if (this.result == null) {
                    throw new IllegalStateException("build() has already been called on this Builder.");
                } else {
                    // An identity test against the shared empty list. A list that was never added
                    // to needs no wrapper, and wrapping only real ArrayLists keeps the built
                    // message from being changed through a list the builder once held.
                    if (this.result.additional_ != Collections.EMPTY_LIST) {
                        this.result.additional_ = Collections.unmodifiableList(this.result.additional_);
                    }

                    if (this.result.requestNotification_ != Collections.EMPTY_LIST) {
                        this.result.requestNotification_ = Collections.unmodifiableList(this.result.requestNotification_);
                    }

                    Envelope.EnvelopeRequestV1 returnMe = this.result;
                    // Dropping the reference means the builder can no longer reach the handed-out
                    // object, so it stays fixed and its cached size stays valid.
                    this.result = null;
                    return returnMe;
                }
            }

            /**
             * Merge rules: a set scalar or string in other overwrites this one, set sub-messages
             * are merged field by field, and repeated entries are appended after existing ones.
             * Fields unset in other are left alone.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder mergeFrom(Envelope.EnvelopeRequestV1 other) {
                // Returns before any field checks because the default instance has no set flags
                // and empty lists, so merging it could change nothing.
                if (other == Envelope.EnvelopeRequestV1.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.hasCommand()) {
                        this.setCommand(other.getCommand());
                    }

                    if (other.hasVersion()) {
                        this.setVersion(other.getVersion());
                    }

                    if (other.hasPayload()) {
                        this.setPayload(other.getPayload());
                    }

                    if (other.hasAuth()) {
                        // mergeAuth rather than setAuth, so an auth that already has deviceCheck
                        // keeps it when other's auth only sets accountCheck.
                        this.mergeAuth(other.getAuth());
                    }

                    if (other.hasDeviceVersion()) {
                        this.setDeviceVersion(other.getDeviceVersion());
                    }

                    if (other.hasMessageId()) {
                        this.setMessageId(other.getMessageId());
                    }

                    if (other.hasProvider()) {
                        this.setProvider(other.getProvider());
                    }

                    if (other.hasUserLocale()) {
                        this.mergeUserLocale(other.getUserLocale());
                    }

                    // Appends instead of replacing. Merging a request holding 2 entries into a
                    // builder holding 3 leaves 5, with the builder's 3 first.
                    if (!other.additional_.isEmpty()) {
                        // The shared empty list cannot be added to, so it is swapped for a new
                        // ArrayList before addAll.
                        if (this.result.additional_.isEmpty()) {
                            this.result.additional_ = new ArrayList();
                        }

                        this.result.additional_.addAll(other.additional_);
                    }

                    if (!other.requestNotification_.isEmpty()) {
                        if (this.result.requestNotification_.isEmpty()) {
                            this.result.requestNotification_ = new ArrayList();
                        }

                        this.result.requestNotification_.addAll(other.requestNotification_);
                    }

                    if (other.hasProviderCountry()) {
                        this.setProviderCountry(other.getProviderCountry());
                    }

                    return this;
                }
            }

            /**
             * Reads tag after tag until end of input and dispatches on the full tag value, so both
             * the field number and the wire type must match a case. Fields may arrive in any
             * order, and repeated occurrences of a scalar field leave the last value.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                while(true) {
                    // readTag returns 0 at the end of input or at the current limit, which the
                    // first case treats as a normal finish.
                    int tag = input.readTag();
                    switch(tag) {
                        case 0:
                            return this;
                        case 10:
                            // Tag 10 is field 1 with length-delimited type. A field 1 sent as a
                            // varint would have tag 8 and go to the default branch instead.
                            this.setCommand(input.readString());
                            break;
                        case 16:
                            // Tag 16 is field 2, varint type 0.
                            this.setVersion(input.readInt32());
                            break;
                        case 26:
                            // Tag 26 is field 3, length-delimited; the bytes are kept as read,
                            // with no size check here.
                            this.setPayload(input.readBytes());
                            break;
                        case 34:
                            // Tag 34 is field 4. The sub-builder is seeded with any auth read
                            // earlier, so two occurrences of field 4 in one stream merge instead
                            // of the second replacing the first.
                            AuthRequestV1.Builder subBuilder = AuthRequestV1.newBuilder();
                            if (this.hasAuth()) {
                                subBuilder.mergeFrom(this.getAuth());
                            }

                            // readMessage reads the length prefix, limits the stream to that many
                            // bytes and runs the sub-builder's own tag loop within that limit.
                            input.readMessage(subBuilder, extensionRegistry);
                            // buildPartial skips AuthRequestV1's required-field check here; the
                            // top-level buildParsed catches a missing deviceCheck through
                            // isInitialized.
                            this.setAuth(subBuilder.buildPartial());
                            break;
                        case 42:
                            // Tag 42 is field 5, length-delimited string.
                            this.setDeviceVersion(input.readString());
                            break;
                        case 48:
                            // Tag 48 is field 6, an int64 varint.
                            this.setMessageId(input.readInt64());
                            break;
                        case 58:
                            // Tag 58 is field 7, length-delimited string.
                            this.setProvider(input.readString());
                            break;
                        case 66:
                            // Tag 66 is field 8. Like auth, repeated occurrences merge into the
                            // user locale already read.
                            GpbCommons.LocaleV1.Builder subBuilder1 = GpbCommons.LocaleV1.newBuilder();
                            if (this.hasUserLocale()) {
                                subBuilder1.mergeFrom(this.getUserLocale());
                            }

                            input.readMessage(subBuilder1, extensionRegistry);
                            this.setUserLocale(subBuilder1.buildPartial());
                            break;
                        case 74:
                            // Tag 74 is field 9. Each occurrence uses a fresh builder and becomes
                            // a new list entry, unlike the singular sub-messages above.
                            AdditionalInfoV1.Builder builder = AdditionalInfoV1.newBuilder();
                            input.readMessage(builder, extensionRegistry);
                            this.addAdditional(builder.buildPartial());
                            break;
                        case 82:
                            // Tag 82 is field 10, appended the same way as field 9.
                            RequestNotificationV1.Builder subBuilder2 = RequestNotificationV1.newBuilder();
                            input.readMessage(subBuilder2, extensionRegistry);
                            this.addRequestNotification(subBuilder2.buildPartial());
                            break;
                        case 90:
                            // Tag 90 is field 11, length-delimited string.
                            this.setProviderCountry(input.readString());
                            break;
                        default:
                            // Unknown field numbers, and known numbers with an unexpected wire
                            // type, are passed to parseUnknownField, which skips them. A false
                            // return ends this message's loop.
                            if (this.parseUnknownField(input, extensionRegistry, tag)) {
                                break;
                            }

                            return this;
                    }
                }
            }

            public boolean hasCommand() {
                return this.result.hasCommand();
            }

            public String getCommand() {
                return this.result.getCommand();
            }

            /**
             * Rejects null but accepts "", and "" still counts as set, so it is written on
             * serialization and satisfies the required check.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder setCommand(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.result.hasCommand = true;
                this.result.command_ = value;
                return this;
            }

            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder clearCommand() {
                this.result.hasCommand = false;
                // Resets to the default instance's value, "", and clears the flag so isInitialized
                // fails again.
                this.result.command_ = Envelope.EnvelopeRequestV1.getDefaultInstance().getCommand();
                return this;
            }

            public boolean hasVersion() {
                return this.result.hasVersion();
            }

            public int getVersion() {
                return this.result.getVersion();
            }

            /**
             * Any int is accepted. Setting 0 still marks the field set, which is what the required
             * check looks at.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder setVersion(int value) {
                this.result.hasVersion = true;
                this.result.version_ = value;
                return this;
            }

            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder clearVersion() {
                this.result.hasVersion = false;
                // Clearing makes the request uninitialized again, because version is required.
                this.result.version_ = 0;
                return this;
            }

            public boolean hasPayload() {
                return this.result.hasPayload();
            }

            public ByteString getPayload() {
                return this.result.getPayload();
            }

            /**
             * Stores the ByteString reference without copying. Empty ByteString.EMPTY is accepted
             * and counts as set.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder setPayload(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.result.hasPayload = true;
                this.result.payload_ = value;
                return this;
            }

            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder clearPayload() {
                this.result.hasPayload = false;
                this.result.payload_ = Envelope.EnvelopeRequestV1.getDefaultInstance().getPayload();
                return this;
            }

            public boolean hasAuth() {
                return this.result.hasAuth();
            }

            public AuthRequestV1 getAuth() {
                return this.result.getAuth();
            }

            /**
             * Replaces any auth already present rather than merging, unlike mergeAuth and the
             * parse loop.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder setAuth(AuthRequestV1 value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.result.hasAuth = true;
                this.result.auth_ = value;
                return this;
            }

            /**
             * Calls build on the sub-builder, so this throws UninitializedMessageException if that
             * auth lacks deviceCheck. It also uses up the sub-builder, whose own result becomes
             * null.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder setAuth(AuthRequestV1.Builder builderForValue) {
                this.result.hasAuth = true;
                this.result.auth_ = builderForValue.build();
                return this;
            }

            /**
             * Merges field by field only when an auth is already set and is not the default
             * instance. Otherwise value is stored by reference. Example: current auth with
             * deviceCheck d1, value with accountCheck a1 gives a new auth holding both d1 and a1.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder mergeAuth(AuthRequestV1 value) {
                if (this.result.hasAuth() && this.result.auth_ != AuthRequestV1.getDefaultInstance()) {
                    // buildPartial keeps a merged auth even if it is still incomplete;
                    // completeness is judged when the outer message is built.
                    this.result.auth_ = AuthRequestV1.newBuilder(this.result.auth_).mergeFrom(value).buildPartial();
                } else {
                    this.result.auth_ = value;
                }

                // Set after the merge, so merging into an unset auth also makes it present.
                this.result.hasAuth = true;
                return this;
            }

            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder clearAuth() {
                this.result.hasAuth = false;
                // Resets to AuthRequestV1's default instance instead of null, keeping getAuth
                // non-null.
                this.result.auth_ = AuthRequestV1.getDefaultInstance();
                return this;
            }

            public boolean hasDeviceVersion() {
                return this.result.hasDeviceVersion();
            }

            public String getDeviceVersion() {
                return this.result.getDeviceVersion();
            }

            /**
             * deviceVersion is an opaque string here; nothing checks its format.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder setDeviceVersion(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.result.hasDeviceVersion = true;
                this.result.deviceVersion_ = value;
                return this;
            }

            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder clearDeviceVersion() {
                this.result.hasDeviceVersion = false;
                this.result.deviceVersion_ = Envelope.EnvelopeRequestV1.getDefaultInstance().getDeviceVersion();
                return this;
            }

            public boolean hasMessageId() {
                return this.result.hasMessageId();
            }

            public long getMessageId() {
                return this.result.getMessageId();
            }

            /**
             * Any long, negative included, is stored; negative ids serialize to 10 value bytes.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder setMessageId(long value) {
                this.result.hasMessageId = true;
                this.result.messageId_ = value;
                return this;
            }

            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder clearMessageId() {
                this.result.hasMessageId = false;
                // Clearing both drops the flag and restores 0, so getMessageId matches the default
                // instance.
                this.result.messageId_ = 0L;
                return this;
            }

            public boolean hasProvider() {
                return this.result.hasProvider();
            }

            public String getProvider() {
                return this.result.getProvider();
            }

            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder setProvider(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.result.hasProvider = true;
                this.result.provider_ = value;
                return this;
            }

            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder clearProvider() {
                this.result.hasProvider = false;
                this.result.provider_ = Envelope.EnvelopeRequestV1.getDefaultInstance().getProvider();
                return this;
            }

            public boolean hasUserLocale() {
                return this.result.hasUserLocale();
            }

            public GpbCommons.LocaleV1 getUserLocale() {
                return this.result.getUserLocale();
            }

            /**
             * Replaces rather than merges; use mergeUserLocale to keep fields already set.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder setUserLocale(GpbCommons.LocaleV1 value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.result.hasUserLocale = true;
                this.result.userLocale_ = value;
                return this;
            }

            /**
             * build on the sub-builder applies LocaleV1's own completeness check and uses up that
             * builder.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder setUserLocale(GpbCommons.LocaleV1.Builder builderForValue) {
                this.result.hasUserLocale = true;
                this.result.userLocale_ = builderForValue.build();
                return this;
            }

            /**
             * Same merge rule as mergeAuth: merge into a non-default existing locale, otherwise
             * store value by reference; either way the flag ends up set.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder mergeUserLocale(GpbCommons.LocaleV1 value) {
                if (this.result.hasUserLocale() && this.result.userLocale_ != GpbCommons.LocaleV1.getDefaultInstance()) {
                    this.result.userLocale_ = GpbCommons.LocaleV1.newBuilder(this.result.userLocale_).mergeFrom(value).buildPartial();
                } else {
                    this.result.userLocale_ = value;
                }

                this.result.hasUserLocale = true;
                return this;
            }

            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder clearUserLocale() {
                this.result.hasUserLocale = false;
                // The default locale instance keeps getUserLocale non-null after clearing.
                this.result.userLocale_ = GpbCommons.LocaleV1.getDefaultInstance();
                return this;
            }

            public boolean hasProviderCountry() {
                return this.result.hasProviderCountry();
            }

            public String getProviderCountry() {
                return this.result.getProviderCountry();
            }

            /**
             * Accepts "" as a set value; the content is not checked against any country list.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder setProviderCountry(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.result.hasProviderCountry = true;
                this.result.providerCountry_ = value;
                return this;
            }

            /**
             * A read-only view of the live list, so later adds through this builder show up in a
             * view taken earlier.
             */
            public List<AdditionalInfoV1> getAdditionalList() {
                return Collections.unmodifiableList(this.result.additional_);
            }

            public int getAdditionalCount() {
                return this.result.getAdditionalCount();
            }

            public AdditionalInfoV1 getAdditional(int index) {
                return this.result.getAdditional(index);
            }

            /**
             * Replaces an existing entry. The index must be within the current count, and while
             * the list is still the shared empty list every index fails.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder setAdditional(int index, AdditionalInfoV1 value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.result.additional_.set(index, value);
                return this;
            }

            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder setAdditional(int index, AdditionalInfoV1.Builder builderForValue) {
                // build on the sub-builder throws if that entry lacks key or value, before
                // anything is replaced.
                this.result.additional_.set(index, builderForValue.build());
                return this;
            }

            /**
             * Null entries are rejected here, so the list never holds null, which writeTo and
             * isInitialized rely on when they iterate.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder addAdditional(AdditionalInfoV1 value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                // Swaps the shared immutable empty list for a private ArrayList before the first
                // add. An ArrayList that happens to be empty is also replaced, which changes
                // nothing.
                if (this.result.additional_.isEmpty()) {
                    this.result.additional_ = new ArrayList();
                }

                this.result.additional_.add(value);
                return this;
            }

            /**
             * Completes the sub-builder with build, so an incomplete entry is rejected at add time
             * instead of at the outer build.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder addAdditional(AdditionalInfoV1.Builder builderForValue) {
                if (this.result.additional_.isEmpty()) {
                    this.result.additional_ = new ArrayList();
                }

                this.result.additional_.add(builderForValue.build());
                return this;
            }

            /**
             * Appends every value through the library's addAll helper, keeping their order after
             * existing entries.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder addAllAdditional(Iterable<? extends AdditionalInfoV1> values) {
                if (this.result.additional_.isEmpty()) {
                    this.result.additional_ = new ArrayList();
                }

                Builder.addAll(values, this.result.additional_);
                return this;
            }

            /**
             * Restores the shared empty list rather than clearing the ArrayList, so buildPartial's
             * identity test skips wrapping again.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder clearAdditional() {
                this.result.additional_ = Collections.emptyList();
                return this;
            }

            /**
             * Read-only live view, just like getAdditionalList.
             */
            public List<RequestNotificationV1> getRequestNotificationList() {
                return Collections.unmodifiableList(this.result.requestNotification_);
            }

            public int getRequestNotificationCount() {
                return this.result.getRequestNotificationCount();
            }

            public RequestNotificationV1 getRequestNotification(int index) {
                return this.result.getRequestNotification(index);
            }

            /**
             * Replaces in place; the index must be below getRequestNotificationCount().
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder setRequestNotification(int index, RequestNotificationV1 value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.result.requestNotification_.set(index, value);
                return this;
            }

            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder setRequestNotification(int index, RequestNotificationV1.Builder builderForValue) {
                // build on the sub-builder requires time and category to be set.
                this.result.requestNotification_.set(index, builderForValue.build());
                return this;
            }

            /**
             * Null is rejected. The entry is appended after any parsed or added earlier.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder addRequestNotification(RequestNotificationV1 value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                // The shared empty list is immutable, so a fresh ArrayList is installed first.
                if (this.result.requestNotification_.isEmpty()) {
                    this.result.requestNotification_ = new ArrayList();
                }

                this.result.requestNotification_.add(value);
                return this;
            }

            /**
             * The sub-builder is completed with build, so a missing time or category fails here.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder addRequestNotification(RequestNotificationV1.Builder builderForValue) {
                if (this.result.requestNotification_.isEmpty()) {
                    this.result.requestNotification_ = new ArrayList();
                }

                this.result.requestNotification_.add(builderForValue.build());
                return this;
            }

            /**
             * Adds all values in order through the library helper after making sure the list is
             * mutable.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder addAllRequestNotification(Iterable<? extends RequestNotificationV1> values) {
                if (this.result.requestNotification_.isEmpty()) {
                    this.result.requestNotification_ = new ArrayList();
                }

                Builder.addAll(values, this.result.requestNotification_);
                return this;
            }

            /**
             * Back to the shared empty list; a later add creates a new ArrayList, so a view taken
             * before this call no longer follows the builder.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder clearRequestNotification() {
                this.result.requestNotification_ = Collections.emptyList();
                return this;
            }

            /**
             * Restores "" and clears the flag; providerCountry is optional, so this does not
             * affect isInitialized.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeRequestV1.Builder clearProviderCountry() {
                this.result.hasProviderCountry = false;
                this.result.providerCountry_ = Envelope.EnvelopeRequestV1.getDefaultInstance().getProviderCountry();
                return this;
            }
        }
    }

    /**
     * Response envelope with payload (1), notifications (2), error (3), frameworkError (4) and
     * messageId (5). No field is required, and its field numbers differ from the request's:
     * payload is 1 here but 3 there, and messageId is 5 here but 6 there.
     */
    public static final class EnvelopeResponseV1 extends GeneratedMessageLite {
        public static final int PAYLOAD_FIELD_NUMBER = 1;
        public static final int NOTIFICATIONS_FIELD_NUMBER = 2;
        public static final int ERROR_FIELD_NUMBER = 3;
        public static final int FRAMEWORKERROR_FIELD_NUMBER = 4;
        public static final int MESSAGEID_FIELD_NUMBER = 5;
        /**
         * Shared empty response used as the merge sentinel and as the source of cleared values.
         */
        private static final EnvelopeResponseV1 defaultInstance = new EnvelopeResponseV1(true);
        private boolean hasPayload;
        private ByteString payload_ = ByteString.EMPTY;
        private boolean hasNotifications;
        /**
         * The three message-typed fields are null until initFields gives them their type defaults,
         * so the getters never return null on constructed instances.
         */
        private Notification.notificationListV1 notifications_;
        private boolean hasError;
        private GpbCommons.Error error_;
        private boolean hasFrameworkError;
        private GpbCommons.Error frameworkError_;
        private boolean hasMessageId;
        private long messageId_ = 0L;
        /**
         * Same -1 sentinel and lifetime as the request's cached size.
         */
        private int memoizedSerializedSize = -1;

        static {
            // defaultInstance is assigned before this block, so initFields can fill its three
            // sub-message fields.
            Envelope.internalForceInit();
            defaultInstance.initFields();
        }

        private EnvelopeResponseV1() {
            this.initFields();
        }

        private EnvelopeResponseV1(boolean noInit) {
        }

        public static EnvelopeResponseV1 getDefaultInstance() {
            return defaultInstance;
        }

        public static com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder newBuilder() {
            return EnvelopeResponseV1.Builder.create();
        }

        public static com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder newBuilder(Envelope.EnvelopeResponseV1 prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * Returns null when the stream ends before a length prefix; otherwise reads exactly one
         * prefixed response.
         */
        public static Envelope.EnvelopeResponseV1 parseDelimitedFrom(InputStream input) throws IOException {
            com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder builder = newBuilder();
            return builder.mergeDelimitedFrom(input) ? builder.buildParsed() : null;
        }

        public static Envelope.EnvelopeResponseV1 parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder builder = newBuilder();
            return builder.mergeDelimitedFrom(input, extensionRegistry) ? builder.buildParsed() : null;
        }

        /**
         * Because nothing is required at this level, only an incomplete nested notifications,
         * error or frameworkError can make buildParsed throw.
         */
        public static Envelope.EnvelopeResponseV1 parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static Envelope.EnvelopeResponseV1 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static Envelope.EnvelopeResponseV1 parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static Envelope.EnvelopeResponseV1 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static Envelope.EnvelopeResponseV1 parseFrom(InputStream input) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static Envelope.EnvelopeResponseV1 parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        public static Envelope.EnvelopeResponseV1 parseFrom(CodedInputStream input) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static Envelope.EnvelopeResponseV1 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        /**
         * error_ and frameworkError_ both start at the same GpbCommons.Error default instance;
         * they are still separate fields with separate flags.
         */
        private void initFields() {
            this.notifications_ = Notification.notificationListV1.getDefaultInstance();
            this.error_ = GpbCommons.Error.getDefaultInstance();
            this.frameworkError_ = GpbCommons.Error.getDefaultInstance();
        }

        /**
         * An empty response passes. Each present sub-message must pass its own check, and
         * frameworkError is folded into the return expression.
         */
        public final boolean isInitialized() {
            if (this.hasNotifications() && !this.getNotifications().isInitialized()) {
                return false;
            }
            if (this.hasError() && !this.getError().isInitialized()) {
                return false;
            }
            return !this.hasFrameworkError() || this.getFrameworkError().isInitialized();
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            // Primes the cached sizes of this response and its nested messages before any bytes
            // are written.
            this.getSerializedSize();
            // Payload is written first as tag 10. Its bytes are copied as they are, with no
            // framing beyond the length prefix.
            if (this.hasPayload()) {
                output.writeBytes(1, this.getPayload());
            }

            if (this.hasNotifications()) {
                output.writeMessage(2, this.getNotifications());
            }

            if (this.hasError()) {
                output.writeMessage(3, this.getError());
            }

            if (this.hasFrameworkError()) {
                output.writeMessage(4, this.getFrameworkError());
            }

            if (this.hasMessageId()) {
                // messageId goes last as tag 40, an int64 varint.
                output.writeInt64(5, this.getMessageId());
            }

        }

        /**
         * Example: a 10-byte payload costs 1 + 1 + 10 = 12 and messageId 7 costs 1 + 1 = 2, so a
         * response with just these is 14 bytes.
         */
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.hasPayload()) {
                    size += CodedOutputStream.computeBytesSize(1, this.getPayload());
                }

                if (this.hasNotifications()) {
                    // Takes the notification list's own serialized size, which this call caches,
                    // plus its tag and length prefix.
                    size += CodedOutputStream.computeMessageSize(2, this.getNotifications());
                }

                if (this.hasError()) {
                    size += CodedOutputStream.computeMessageSize(3, this.getError());
                }

                if (this.hasFrameworkError()) {
                    size += CodedOutputStream.computeMessageSize(4, this.getFrameworkError());
                }

                if (this.hasMessageId()) {
                    size += CodedOutputStream.computeInt64Size(5, this.getMessageId());
                }

                // Cached only after all five fields are summed.
                this.memoizedSerializedSize = size;
                return size;
            }
        }

        public Envelope.EnvelopeResponseV1 getDefaultInstanceForType() {
            return defaultInstance;
        }

        public boolean hasPayload() {
            return this.hasPayload;
        }

        public ByteString getPayload() {
            return this.payload_;
        }

        public boolean hasNotifications() {
            return this.hasNotifications;
        }

        public Notification.notificationListV1 getNotifications() {
            return this.notifications_;
        }

        public boolean hasError() {
            return this.hasError;
        }

        public GpbCommons.Error getError() {
            return this.error_;
        }

        public boolean hasFrameworkError() {
            return this.hasFrameworkError;
        }

        public GpbCommons.Error getFrameworkError() {
            return this.frameworkError_;
        }

        public boolean hasMessageId() {
            return this.hasMessageId;
        }

        public long getMessageId() {
            return this.messageId_;
        }

        public com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder newBuilderForType() {
            return newBuilder();
        }

        public com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Mutable front for one EnvelopeResponseV1, with the same hand-off rule: after any build
         * method result is null and the builder cannot be reused.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<com.bn.gpb.envelope.Envelope.EnvelopeResponseV1, com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder> {
            private Envelope.EnvelopeResponseV1 result;

            private Builder() {
            }

            private static com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder create() {
                EnvelopeResponseV1.Builder builder = new EnvelopeResponseV1.Builder();
                builder.result = new Envelope.EnvelopeResponseV1();
                return builder;
            }

            protected EnvelopeResponseV1 internalGetResult() {
                return this.result;
            }

            /**
             * Installs a brand new response; throws after a build because there is nothing left to
             * clear.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder clear() {
                if (this.result == null) {
                    throw new IllegalStateException("Cannot call clear() after build().");
                } else {
                    this.result = new Envelope.EnvelopeResponseV1();
                    return this;
                }
            }

            /**
             * Merges the current result into a new builder. Sub-messages are shared by reference,
             * which is harmless since built messages do not change.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder clone() {
                return create().mergeFrom(this.result);
            }

            public Envelope.EnvelopeResponseV1 getDefaultInstanceForType() {
                return Envelope.EnvelopeResponseV1.getDefaultInstance();
            }

            public boolean isInitialized() {
                return this.result.isInitialized();
            }

            /**
             * With no required fields here, this throws only when a present nested message reports
             * itself incomplete.
             */
            public Envelope.EnvelopeResponseV1 build() {
                if (this.result != null && !this.isInitialized()) {
                    throw newUninitializedMessageException(this.result);
                } else {
                    return this.buildPartial();
                }
            }

            /**
             * Reached only from the static parse methods, on a builder that has not been built
             * yet.
             */
            private Envelope.EnvelopeResponseV1 buildParsed() throws InvalidProtocolBufferException {
                if (!this.isInitialized()) {
                    throw newUninitializedMessageException(this.result).asInvalidProtocolBufferException();
                } else {
                    return this.buildPartial();
                }
            }

            /**
             * No repeated fields exist here, so the hand-off has no list wrapping to do.
             */
            public Envelope.EnvelopeResponseV1 buildPartial() {
                if (this.result == null) {
                    throw new IllegalStateException("build() has already been called on this Builder.");
                } else {
                    Envelope.EnvelopeResponseV1 returnMe = this.result;
                    this.result = null;
                    return returnMe;
                }
            }

            /**
             * The payload and messageId from other overwrite; notifications, error and
             * frameworkError are merged field by field through the merge methods below.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder mergeFrom(Envelope.EnvelopeResponseV1 other) {
                if (other == Envelope.EnvelopeResponseV1.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.hasPayload()) {
                        this.setPayload(other.getPayload());
                    }

                    if (other.hasNotifications()) {
                        this.mergeNotifications(other.getNotifications());
                    }

                    if (other.hasError()) {
                        this.mergeError(other.getError());
                    }

                    if (other.hasFrameworkError()) {
                        this.mergeFrameworkError(other.getFrameworkError());
                    }

                    if (other.hasMessageId()) {
                        this.setMessageId(other.getMessageId());
                    }

                    return this;
                }
            }

            /**
             * Same tag loop as the request. Field numbers 1 to 5 give tags 10, 18, 26, 34 and 40.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                while(true) {
                    int tag = input.readTag();
                    switch(tag) {
                        case 0:
                            return this;
                        case 10:
                            // Tag 10 here is the payload, not a command; the two envelopes share
                            // tag values but not meanings.
                            this.setPayload(input.readBytes());
                            break;
                        case 18:
                            // Tag 18 is field 2. Seeding with the notifications read so far merges
                            // repeated occurrences, as notificationListV1's builder defines.
                            Notification.notificationListV1.Builder subBuilder = Notification.notificationListV1.newBuilder();
                            if (this.hasNotifications()) {
                                subBuilder.mergeFrom(this.getNotifications());
                            }

                            input.readMessage(subBuilder, extensionRegistry);
                            this.setNotifications(subBuilder.buildPartial());
                            break;
                        case 26:
                            // Tag 26 is field 3, the error, merged with any earlier error
                            // occurrence.
                            GpbCommons.Error.Builder subBuilder1 = GpbCommons.Error.newBuilder();
                            if (this.hasError()) {
                                subBuilder1.mergeFrom(this.getError());
                            }

                            input.readMessage(subBuilder1, extensionRegistry);
                            this.setError(subBuilder1.buildPartial());
                            break;
                        case 34:
                            // Tag 34 is field 4. It uses the same Error type as field 3 but a
                            // separate builder and flag, so the two never mix.
                            GpbCommons.Error.Builder subBuilder2 = GpbCommons.Error.newBuilder();
                            if (this.hasFrameworkError()) {
                                subBuilder2.mergeFrom(this.getFrameworkError());
                            }

                            input.readMessage(subBuilder2, extensionRegistry);
                            // buildPartial defers the Error completeness check to the outer
                            // isInitialized.
                            this.setFrameworkError(subBuilder2.buildPartial());
                            break;
                        case 40:
                            // Tag 40 is field 5, varint. A later occurrence overwrites an earlier
                            // one.
                            this.setMessageId(input.readInt64());
                            break;
                        default:
                            // Unknown or mismatched tags are skipped; a false return stops the
                            // loop.
                            if (this.parseUnknownField(input, extensionRegistry, tag)) {
                                break;
                            }

                            return this;
                    }
                }
            }

            public boolean hasPayload() {
                return this.result.hasPayload();
            }

            public ByteString getPayload() {
                return this.result.getPayload();
            }

            /**
             * Stores the reference; an empty ByteString is still a set payload and is serialized
             * as tag 10 with length 0.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder setPayload(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.result.hasPayload = true;
                this.result.payload_ = value;
                return this;
            }

            public com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder clearPayload() {
                this.result.hasPayload = false;
                this.result.payload_ = Envelope.EnvelopeResponseV1.getDefaultInstance().getPayload();
                return this;
            }

            public boolean hasNotifications() {
                return this.result.hasNotifications();
            }

            public Notification.notificationListV1 getNotifications() {
                return this.result.getNotifications();
            }

            /**
             * Replaces any notifications set before; mergeNotifications keeps them.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder setNotifications(Notification.notificationListV1 value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.result.hasNotifications = true;
                this.result.notifications_ = value;
                return this;
            }

            /**
             * build applies notificationListV1's own completeness check and uses up that builder.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder setNotifications(Notification.notificationListV1.Builder builderForValue) {
                this.result.hasNotifications = true;
                this.result.notifications_ = builderForValue.build();
                return this;
            }

            /**
             * Merges into existing non-default notifications through that type's builder;
             * otherwise stores value by reference. The flag is set either way.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder mergeNotifications(Notification.notificationListV1 value) {
                if (this.result.hasNotifications() && this.result.notifications_ != Notification.notificationListV1.getDefaultInstance()) {
                    this.result.notifications_ = Notification.notificationListV1.newBuilder(this.result.notifications_).mergeFrom(value).buildPartial();
                } else {
                    this.result.notifications_ = value;
                }

                this.result.hasNotifications = true;
                return this;
            }

            public com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder clearNotifications() {
                this.result.hasNotifications = false;
                // The default notification list keeps getNotifications non-null once cleared.
                this.result.notifications_ = Notification.notificationListV1.getDefaultInstance();
                return this;
            }

            public boolean hasError() {
                return this.result.hasError();
            }

            public GpbCommons.Error getError() {
                return this.result.getError();
            }

            /**
             * Sets error only. frameworkError is a separate field and is untouched.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder setError(GpbCommons.Error value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.result.hasError = true;
                this.result.error_ = value;
                return this;
            }

            /**
             * build throws if the Error builder reports itself incomplete.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder setError(GpbCommons.Error.Builder builderForValue) {
                this.result.hasError = true;
                this.result.error_ = builderForValue.build();
                return this;
            }

            /**
             * Merges only when an error is present and not the shared default, so the default
             * instance itself is never passed to a merge.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder mergeError(GpbCommons.Error value) {
                if (this.result.hasError() && this.result.error_ != GpbCommons.Error.getDefaultInstance()) {
                    this.result.error_ = GpbCommons.Error.newBuilder(this.result.error_).mergeFrom(value).buildPartial();
                } else {
                    this.result.error_ = value;
                }

                this.result.hasError = true;
                return this;
            }

            public com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder clearError() {
                this.result.hasError = false;
                // Resets to the Error default instance instead of null.
                this.result.error_ = GpbCommons.Error.getDefaultInstance();
                return this;
            }

            public boolean hasFrameworkError() {
                return this.result.hasFrameworkError();
            }

            public GpbCommons.Error getFrameworkError() {
                return this.result.getFrameworkError();
            }

            /**
             * Stored under field 4, so a reader tells it apart from error only by the tag.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder setFrameworkError(GpbCommons.Error value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.result.hasFrameworkError = true;
                this.result.frameworkError_ = value;
                return this;
            }

            public com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder setFrameworkError(GpbCommons.Error.Builder builderForValue) {
                this.result.hasFrameworkError = true;
                this.result.frameworkError_ = builderForValue.build();
                return this;
            }

            /**
             * Same merge-or-store rule as mergeError, applied to field 4.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder mergeFrameworkError(GpbCommons.Error value) {
                if (this.result.hasFrameworkError() && this.result.frameworkError_ != GpbCommons.Error.getDefaultInstance()) {
                    this.result.frameworkError_ = GpbCommons.Error.newBuilder(this.result.frameworkError_).mergeFrom(value).buildPartial();
                } else {
                    this.result.frameworkError_ = value;
                }

                this.result.hasFrameworkError = true;
                return this;
            }

            public com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder clearFrameworkError() {
                this.result.hasFrameworkError = false;
                this.result.frameworkError_ = GpbCommons.Error.getDefaultInstance();
                return this;
            }

            public boolean hasMessageId() {
                return this.result.hasMessageId();
            }

            public long getMessageId() {
                return this.result.getMessageId();
            }

            /**
             * Any long is accepted; a negative id costs 10 varint bytes when written.
             */
            public com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder setMessageId(long value) {
                this.result.hasMessageId = true;
                this.result.messageId_ = value;
                return this;
            }

            public com.bn.gpb.envelope.Envelope.EnvelopeResponseV1.Builder clearMessageId() {
                // Drops the flag, so writeTo omits tag 40 entirely rather than writing 0.
                this.result.hasMessageId = false;
                this.result.messageId_ = 0L;
                return this;
            }
        }
    }

    /**
     * Notification record: time (int64, field 1) and category (int32, field 2) are required, and
     * data (field 3) is a repeated list of byte strings that may be empty.
     */
    public static final class RequestNotificationV1 extends GeneratedMessageLite {
        public static final int TIME_FIELD_NUMBER = 1;
        public static final int CATEGORY_FIELD_NUMBER = 2;
        public static final int DATA_FIELD_NUMBER = 3;
        private static final RequestNotificationV1 defaultInstance = new RequestNotificationV1(true);
        private boolean hasTime;
        private long time_ = 0L;
        private boolean hasCategory;
        /**
         * Stored as a raw int, not as RequestNotificationCategory. Numbers without a matching
         * constant are kept and serialized as they are.
         */
        private int category_ = 0;
        /**
         * Shared immutable empty list until the builder adds the first chunk.
         */
        private List<ByteString> data_ = Collections.emptyList();
        private int memoizedSerializedSize = -1;

        static {
            // defaultInstance already exists here; initFields has nothing to set because this type
            // has no sub-message fields.
            Envelope.internalForceInit();
            defaultInstance.initFields();
        }

        private RequestNotificationV1() {
            this.initFields();
        }

        private RequestNotificationV1(boolean noInit) {
        }

        public static RequestNotificationV1 getDefaultInstance() {
            return defaultInstance;
        }

        public static com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder newBuilder() {
            return RequestNotificationV1.Builder.create();
        }

        public static com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder newBuilder(Envelope.RequestNotificationV1 prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * Reads one length-prefixed record; returns null at clean end of stream.
         */
        public static Envelope.RequestNotificationV1 parseDelimitedFrom(InputStream input) throws IOException {
            com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder builder = newBuilder();
            return builder.mergeDelimitedFrom(input) ? builder.buildParsed() : null;
        }

        public static Envelope.RequestNotificationV1 parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder builder = newBuilder();
            return builder.mergeDelimitedFrom(input, extensionRegistry) ? builder.buildParsed() : null;
        }

        /**
         * Throws InvalidProtocolBufferException when the input lacks time or category.
         */
        public static Envelope.RequestNotificationV1 parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static Envelope.RequestNotificationV1 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static Envelope.RequestNotificationV1 parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static Envelope.RequestNotificationV1 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static Envelope.RequestNotificationV1 parseFrom(InputStream input) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static Envelope.RequestNotificationV1 parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        public static Envelope.RequestNotificationV1 parseFrom(CodedInputStream input) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static Envelope.RequestNotificationV1 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        /**
         * Empty because every field is a scalar or a list whose initializer already gives its
         * default.
         */
        private void initFields() {
        }

        /**
         * Only the two flags matter; data entries are byte strings and have nothing to check. A
         * record with time 0 and category 0 explicitly set passes.
         */
        public final boolean isInitialized() {
            if (!this.hasTime) {
                return false;
            } else {
                return this.hasCategory;
            }
        }

        /**
         * Primes the size cache, although nothing nested here needs it.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            this.getSerializedSize();
            if (this.hasTime()) {
                output.writeInt64(1, this.getTime());
            }

            if (this.hasCategory()) {
                output.writeInt32(2, this.getCategory());
            }

            // Each chunk is written as its own tag-26 entry, so an empty chunk still produces 2
            // bytes: the tag and a zero length.
            for (ByteString element : this.getDataList()) {
                output.writeBytes(3, element);
            }

        }

        /**
         * Example: time 5 costs 1 + 1 = 2, category 0 costs 1 + 1 = 2, and chunks of 3 and 200
         * bytes cost (1 + 3) + (2 + 200) = 206 in bodies plus 2 tag bytes, for 212 in all.
         */
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.hasTime()) {
                    size += CodedOutputStream.computeInt64Size(1, this.getTime());
                }

                if (this.hasCategory()) {
                    size += CodedOutputStream.computeInt32Size(2, this.getCategory());
                }

                // Collects only length prefixes and chunk bodies; tag bytes are added separately
                // below.
                int dataSizeCountData = 0;

                for (ByteString element : this.getDataList()) {
                    dataSizeCountData += CodedOutputStream.computeBytesSizeNoTag(element);
                }

                // Adds the bodies to the scalar sizes. The tag cost counts as 1 byte per entry,
                // because field 3's tag, 26, fits in one varint byte.
                size += dataSizeCountData;
                // one tag byte per repeated entry
                size += 1 * this.getDataList().size();
                this.memoizedSerializedSize = size;
                return size;
            }
        }

        public Envelope.RequestNotificationV1 getDefaultInstanceForType() {
            return defaultInstance;
        }

        public boolean hasTime() {
            return this.hasTime;
        }

        public long getTime() {
            return this.time_;
        }

        public boolean hasCategory() {
            return this.hasCategory;
        }

        public int getCategory() {
            return this.category_;
        }

        /**
         * Returns the list held by the message; on a built message it is unmodifiable or the
         * shared empty list.
         */
        public List<ByteString> getDataList() {
            return this.data_;
        }

        public int getDataCount() {
            return this.data_.size();
        }

        /**
         * Throws IndexOutOfBoundsException for an index outside 0 to getDataCount() - 1.
         */
        public ByteString getData(int index) {
            return (ByteString)this.data_.get(index);
        }

        public com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder newBuilderForType() {
            return newBuilder();
        }

        public com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Mutable front for one RequestNotificationV1, with the same one-shot hand-off as the
         * other builders.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<com.bn.gpb.envelope.Envelope.RequestNotificationV1, com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder> {
            private Envelope.RequestNotificationV1 result;

            private Builder() {
            }

            private static com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder create() {
                RequestNotificationV1.Builder builder = new RequestNotificationV1.Builder();
                builder.result = new Envelope.RequestNotificationV1();
                return builder;
            }

            protected RequestNotificationV1 internalGetResult() {
                return this.result;
            }

            public com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder clear() {
                if (this.result == null) {
                    throw new IllegalStateException("Cannot call clear() after build().");
                } else {
                    this.result = new Envelope.RequestNotificationV1();
                    return this;
                }
            }

            public com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder clone() {
                return create().mergeFrom(this.result);
            }

            public Envelope.RequestNotificationV1 getDefaultInstanceForType() {
                return Envelope.RequestNotificationV1.getDefaultInstance();
            }

            public boolean isInitialized() {
                return this.result.isInitialized();
            }

            /**
             * Throws when time or category is unset; buildPartial would hand out the incomplete
             * record instead.
             */
            public Envelope.RequestNotificationV1 build() {
                if (this.result != null && !this.isInitialized()) {
                    throw newUninitializedMessageException(this.result);
                } else {
                    return this.buildPartial();
                }
            }

            private Envelope.RequestNotificationV1 buildParsed() throws InvalidProtocolBufferException {
                if (!this.isInitialized()) {
                    throw newUninitializedMessageException(this.result).asInvalidProtocolBufferException();
                } else {
                    return this.buildPartial();
                }
            }

            /**
             * Wraps a data list that was actually added to as unmodifiable; the shared empty list
             * is left alone by the identity test.
             */
            public Envelope.RequestNotificationV1 buildPartial() {
                if (this.result == null) {
                    throw new IllegalStateException("build() has already been called on this Builder.");
                } else {
                    if (this.result.data_ != Collections.EMPTY_LIST) {
                        this.result.data_ = Collections.unmodifiableList(this.result.data_);
                    }

                    Envelope.RequestNotificationV1 returnMe = this.result;
                    this.result = null;
                    return returnMe;
                }
            }

            /**
             * time and category from other overwrite; data chunks from other are appended after
             * this builder's chunks.
             */
            public com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder mergeFrom(Envelope.RequestNotificationV1 other) {
                if (other == Envelope.RequestNotificationV1.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.hasTime()) {
                        this.setTime(other.getTime());
                    }

                    if (other.hasCategory()) {
                        this.setCategory(other.getCategory());
                    }

                    if (!other.data_.isEmpty()) {
                        // Replaces the immutable shared empty list before appending.
                        if (this.result.data_.isEmpty()) {
                            this.result.data_ = new ArrayList();
                        }

                        this.result.data_.addAll(other.data_);
                    }

                    return this;
                }
            }

            /**
             * Tags 8, 16 and 26 are fields 1 and 2 as varints and field 3 as length-delimited.
             * Packed or wrong-typed encodings fall to the default branch and are skipped.
             */
            public com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                while(true) {
                    int tag = input.readTag();
                    switch(tag) {
                        case 0:
                            return this;
                        case 8:
                            // Tag 8 is field 1, an int64 varint; a second occurrence overwrites
                            // the first.
                            this.setTime(input.readInt64());
                            break;
                        case 16:
                            // Tag 16 is field 2. Any int32 is kept, whether or not
                            // RequestNotificationCategory has a constant for it.
                            this.setCategory(input.readInt32());
                            break;
                        case 26:
                            // Tag 26 is field 3. Every occurrence appends one chunk, so chunk
                            // order matches stream order.
                            this.addData(input.readBytes());
                            break;
                        default:
                            if (this.parseUnknownField(input, extensionRegistry, tag)) {
                                break;
                            }

                            return this;
                    }
                }
            }

            public boolean hasTime() {
                return this.result.hasTime();
            }

            public long getTime() {
                return this.result.getTime();
            }

            /**
             * Any long is accepted, and 0 counts as set for the required check.
             */
            public com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder setTime(long value) {
                this.result.hasTime = true;
                this.result.time_ = value;
                return this;
            }

            public com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder clearTime() {
                this.result.hasTime = false;
                this.result.time_ = 0L;
                return this;
            }

            public boolean hasCategory() {
                return this.result.hasCategory();
            }

            public int getCategory() {
                return this.result.getCategory();
            }

            /**
             * No range check; values other than 0 have no RequestNotificationCategory constant,
             * and valueOf returns null for them.
             */
            public com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder setCategory(int value) {
                this.result.hasCategory = true;
                this.result.category_ = value;
                return this;
            }

            public com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder clearCategory() {
                this.result.hasCategory = false;
                this.result.category_ = 0;
                return this;
            }

            public List<ByteString> getDataList() {
                // Read-only view over the builder's live list.
                return Collections.unmodifiableList(this.result.data_);
            }

            public int getDataCount() {
                return this.result.getDataCount();
            }

            public ByteString getData(int index) {
                return this.result.getData(index);
            }

            /**
             * The index must be below the current count; while data is still the shared empty
             * list, every index fails.
             */
            public com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder setData(int index, ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.result.data_.set(index, value);
                return this;
            }

            /**
             * Rejects null so writeTo never meets a null chunk. The ByteString is stored by
             * reference.
             */
            public com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder addData(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                if (this.result.data_.isEmpty()) {
                    this.result.data_ = new ArrayList();
                }

                this.result.data_.add(value);
                return this;
            }

            /**
             * Appends every chunk through the library's addAll helper after making the list
             * mutable.
             */
            public com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder addAllData(Iterable<? extends ByteString> values) {
                if (this.result.data_.isEmpty()) {
                    this.result.data_ = new ArrayList();
                }

                Builder.addAll(values, this.result.data_);
                return this;
            }

            /**
             * Restores the shared empty list, so the built message gets it unwrapped.
             */
            public com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder clearData() {
                this.result.data_ = Collections.emptyList();
                return this;
            }
        }
    }

    /**
     * Maps wire numbers to constants for the category field, which RequestNotificationV1 keeps as
     * a plain int.
     */
    public static enum RequestNotificationCategory implements Internal.EnumLite {
        /**
         * The only constant: index 0 and wire number 0.
         */
        LIST_INTERACTION(0, 0);

        /**
         * Lookup object handed out by internalGetValueMap. Lookups go through valueOf, so they
         * share its null result for unknown numbers.
         */
        private static Internal.EnumLiteMap<Envelope.RequestNotificationCategory> internalValueMap = new Internal.EnumLiteMap<Envelope.RequestNotificationCategory>() {
            public Envelope.RequestNotificationCategory findValueByNumber(int number) {
                return Envelope.RequestNotificationCategory.valueOf(number);
            }
        };
        private final int index;
        private final int value;

        /**
         * Returns null, not an exception, for any number other than 0. Callers converting a stored
         * category must handle null.
         */
        public static Envelope.RequestNotificationCategory valueOf(int value) {
            switch(value) {
                case 0:
                    return LIST_INTERACTION;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<Envelope.RequestNotificationCategory> internalGetValueMap() {
            return internalValueMap;
        }

        /**
         * Returns the wire number, not the index; the two are equal only because both are 0 here.
         */
        public final int getNumber() {
            return this.value;
        }

        private RequestNotificationCategory(int index, int value) {
            this.index = index;
            this.value = value;
        }
    }

    /**
     * Token record of three strings: appName (1) and token (2) are required and tokenExpireTime
     * (3) is optional. tokenExpireTime is kept as text; nothing here parses it as a time.
     */
    public static final class AppTokenV1 extends GeneratedMessageLite {
        public static final int APPNAME_FIELD_NUMBER = 1;
        public static final int TOKEN_FIELD_NUMBER = 2;
        public static final int TOKENEXPIRETIME_FIELD_NUMBER = 3;
        /**
         * Shared empty token used as the merge sentinel and as the source of cleared values.
         */
        private static final AppTokenV1 defaultInstance = new AppTokenV1(true);
        private boolean hasAppName;
        private String appName_ = "";
        private boolean hasToken;
        private String token_ = "";
        private boolean hasTokenExpireTime;
        private String tokenExpireTime_ = "";
        private int memoizedSerializedSize = -1;

        static {
            // initFields has nothing to set because every field here is a string.
            Envelope.internalForceInit();
            defaultInstance.initFields();
        }

        private AppTokenV1() {
            this.initFields();
        }

        private AppTokenV1(boolean noInit) {
        }

        public static AppTokenV1 getDefaultInstance() {
            return defaultInstance;
        }

        public static com.bn.gpb.envelope.Envelope.AppTokenV1.Builder newBuilder() {
            return AppTokenV1.Builder.create();
        }

        public static com.bn.gpb.envelope.Envelope.AppTokenV1.Builder newBuilder(com.bn.gpb.envelope.Envelope.AppTokenV1 prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * Returns null at clean end of stream; otherwise reads one length-prefixed token.
         */
        public static Envelope.AppTokenV1 parseDelimitedFrom(InputStream input) throws IOException {
            com.bn.gpb.envelope.Envelope.AppTokenV1.Builder builder = newBuilder();
            return builder.mergeDelimitedFrom(input) ? builder.buildParsed() : null;
        }

        public static Envelope.AppTokenV1 parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            com.bn.gpb.envelope.Envelope.AppTokenV1.Builder builder = newBuilder();
            return builder.mergeDelimitedFrom(input, extensionRegistry) ? builder.buildParsed() : null;
        }

        /**
         * A token missing appName or token is rejected with InvalidProtocolBufferException.
         */
        public static Envelope.AppTokenV1 parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.AppTokenV1.Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static Envelope.AppTokenV1 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.AppTokenV1.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static Envelope.AppTokenV1 parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.AppTokenV1.Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static Envelope.AppTokenV1 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.AppTokenV1.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static Envelope.AppTokenV1 parseFrom(InputStream input) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.AppTokenV1.Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static Envelope.AppTokenV1 parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.AppTokenV1.Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        public static Envelope.AppTokenV1 parseFrom(CodedInputStream input) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.AppTokenV1.Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static com.bn.gpb.envelope.Envelope.AppTokenV1 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.AppTokenV1.Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        private void initFields() {
        }

        /**
         * Requires both names; "" counts because only the flags are checked, so appName "" with
         * token "t" passes.
         */
        public final boolean isInitialized() {
            if (!this.hasAppName) {
                return false;
            } else {
                return this.hasToken;
            }
        }

        /**
         * Writes tags 10, 18 and 26 in that order, each only when its flag is set.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            this.getSerializedSize();
            if (this.hasAppName()) {
                output.writeString(1, this.getAppName());
            }

            if (this.hasToken()) {
                output.writeString(2, this.getToken());
            }

            if (this.hasTokenExpireTime()) {
                output.writeString(3, this.getTokenExpireTime());
            }

        }

        /**
         * Example: appName "abc" costs 1 + 1 + 3 = 5 and token "tok12" costs 1 + 1 + 5 = 7, giving
         * 12 without an expire time.
         */
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.hasAppName()) {
                    size += CodedOutputStream.computeStringSize(1, this.getAppName());
                }

                if (this.hasToken()) {
                    size += CodedOutputStream.computeStringSize(2, this.getToken());
                }

                if (this.hasTokenExpireTime()) {
                    size += CodedOutputStream.computeStringSize(3, this.getTokenExpireTime());
                }

                this.memoizedSerializedSize = size;
                return size;
            }
        }

        public Envelope.AppTokenV1 getDefaultInstanceForType() {
            return defaultInstance;
        }

        public boolean hasAppName() {
            return this.hasAppName;
        }

        public String getAppName() {
            return this.appName_;
        }

        public boolean hasToken() {
            return this.hasToken;
        }

        public String getToken() {
            return this.token_;
        }

        public boolean hasTokenExpireTime() {
            return this.hasTokenExpireTime;
        }

        public String getTokenExpireTime() {
            return this.tokenExpireTime_;
        }

        public com.bn.gpb.envelope.Envelope.AppTokenV1.Builder newBuilderForType() {
            return newBuilder();
        }

        public com.bn.gpb.envelope.Envelope.AppTokenV1.Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Mutable front for one AppTokenV1; after a build it holds nothing and cannot be reused.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<com.bn.gpb.envelope.Envelope.AppTokenV1, com.bn.gpb.envelope.Envelope.AppTokenV1.Builder> {
            private AppTokenV1 result;

            private Builder() {
            }

            private static AppTokenV1.Builder create() {
                AppTokenV1.Builder builder = new AppTokenV1.Builder();
                builder.result = new AppTokenV1();
                return builder;
            }

            protected AppTokenV1 internalGetResult() {
                return this.result;
            }

            public com.bn.gpb.envelope.Envelope.AppTokenV1.Builder clear() {
                if (this.result == null) {
                    throw new IllegalStateException("Cannot call clear() after build().");
                } else {
                    this.result = new AppTokenV1();
                    return this;
                }
            }

            /**
             * Copies by merging; every field is a String, so the copy shares no mutable state.
             */
            public AppTokenV1.Builder clone() {
                return create().mergeFrom(this.result);
            }

            public AppTokenV1 getDefaultInstanceForType() {
                return AppTokenV1.getDefaultInstance();
            }

            public boolean isInitialized() {
                return this.result.isInitialized();
            }

            /**
             * Throws when appName or token is missing.
             */
            public AppTokenV1 build() {
                if (this.result != null && !this.isInitialized()) {
                    throw newUninitializedMessageException(this.result);
                } else {
                    return this.buildPartial();
                }
            }

            private AppTokenV1 buildParsed() throws InvalidProtocolBufferException {
                if (!this.isInitialized()) {
                    throw newUninitializedMessageException(this.result).asInvalidProtocolBufferException();
                } else {
                    return this.buildPartial();
                }
            }

            /**
             * No lists here, so the hand-off is just returning result and dropping the reference.
             */
            public AppTokenV1 buildPartial() {
                if (this.result == null) {
                    throw new IllegalStateException("build() has already been called on this Builder.");
                } else {
                    AppTokenV1 returnMe = this.result;
                    this.result = null;
                    return returnMe;
                }
            }

            /**
             * Every field is a scalar string, so merging overwrites the fields that other has set
             * and keeps the rest.
             */
            public AppTokenV1.Builder mergeFrom(AppTokenV1 other) {
                if (other == AppTokenV1.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.hasAppName()) {
                        this.setAppName(other.getAppName());
                    }

                    if (other.hasToken()) {
                        this.setToken(other.getToken());
                    }

                    if (other.hasTokenExpireTime()) {
                        this.setTokenExpireTime(other.getTokenExpireTime());
                    }

                    return this;
                }
            }

            /**
             * Tags 10, 18 and 26 are fields 1, 2 and 3, all length-delimited strings.
             */
            public AppTokenV1.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                while(true) {
                    int tag = input.readTag();
                    switch(tag) {
                        case 0:
                            return this;
                        case 10:
                            this.setAppName(input.readString());
                            break;
                        case 18:
                            this.setToken(input.readString());
                            break;
                        case 26:
                            this.setTokenExpireTime(input.readString());
                            break;
                        default:
                            if (this.parseUnknownField(input, extensionRegistry, tag)) {
                                break;
                            }

                            return this;
                    }
                }
            }

            public boolean hasAppName() {
                return this.result.hasAppName();
            }

            public String getAppName() {
                return this.result.getAppName();
            }

            /**
             * Null rejected; "" accepted and counted as set.
             */
            public AppTokenV1.Builder setAppName(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.result.hasAppName = true;
                this.result.appName_ = value;
                return this;
            }

            public AppTokenV1.Builder clearAppName() {
                this.result.hasAppName = false;
                // Restores "" from the default instance and clears the flag, which makes the token
                // uninitialized again.
                this.result.appName_ = AppTokenV1.getDefaultInstance().getAppName();
                return this;
            }

            public boolean hasToken() {
                return this.result.hasToken();
            }

            public String getToken() {
                return this.result.getToken();
            }

            /**
             * Stores the string as given; nothing checks its length or content.
             */
            public AppTokenV1.Builder setToken(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.result.hasToken = true;
                this.result.token_ = value;
                return this;
            }

            public AppTokenV1.Builder clearToken() {
                this.result.hasToken = false;
                this.result.token_ = AppTokenV1.getDefaultInstance().getToken();
                return this;
            }

            public boolean hasTokenExpireTime() {
                return this.result.hasTokenExpireTime();
            }

            public String getTokenExpireTime() {
                return this.result.getTokenExpireTime();
            }

            /**
             * Stored verbatim as text; the optional flag does not affect isInitialized.
             */
            public AppTokenV1.Builder setTokenExpireTime(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.result.hasTokenExpireTime = true;
                this.result.tokenExpireTime_ = value;
                return this;
            }

            public AppTokenV1.Builder clearTokenExpireTime() {
                this.result.hasTokenExpireTime = false;
                this.result.tokenExpireTime_ = AppTokenV1.getDefaultInstance().getTokenExpireTime();
                return this;
            }
        }
    }

    /**
     * Account record: accountId (int64, 1) and token (string, 2) are required; profileId (int64,
     * 3) is optional.
     */
    public static final class AccountCheckV1 extends GeneratedMessageLite {
        public static final int ACCOUNTID_FIELD_NUMBER = 1;
        public static final int TOKEN_FIELD_NUMBER = 2;
        public static final int PROFILEID_FIELD_NUMBER = 3;
        /**
         * Shared empty instance used as the merge sentinel and as the source of cleared values.
         */
        private static final AccountCheckV1 defaultInstance = new AccountCheckV1(true);
        private boolean hasAccountId;
        private long accountId_ = 0L;
        private boolean hasToken;
        private String token_ = "";
        private boolean hasProfileId;
        private long profileId_ = 0L;
        private int memoizedSerializedSize = -1;

        static {
            // No sub-message fields, so initFields does nothing for the default instance.
            Envelope.internalForceInit();
            defaultInstance.initFields();
        }

        private AccountCheckV1() {
            this.initFields();
        }

        private AccountCheckV1(boolean noInit) {
        }

        public static AccountCheckV1 getDefaultInstance() {
            return defaultInstance;
        }

        public static com.bn.gpb.envelope.Envelope.AccountCheckV1.Builder newBuilder() {
            return AccountCheckV1.Builder.create();
        }

        public static com.bn.gpb.envelope.Envelope.AccountCheckV1.Builder newBuilder(com.bn.gpb.envelope.Envelope.AccountCheckV1 prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * Reads one length-prefixed record; returns null when the stream is already exhausted.
         */
        public static Envelope.AccountCheckV1 parseDelimitedFrom(InputStream input) throws IOException {
            com.bn.gpb.envelope.Envelope.AccountCheckV1.Builder builder = newBuilder();
            return builder.mergeDelimitedFrom(input) ? builder.buildParsed() : null;
        }

        public static Envelope.AccountCheckV1 parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            com.bn.gpb.envelope.Envelope.AccountCheckV1.Builder builder = newBuilder();
            return builder.mergeDelimitedFrom(input, extensionRegistry) ? builder.buildParsed() : null;
        }

        /**
         * Missing accountId or token makes buildParsed throw InvalidProtocolBufferException.
         */
        public static Envelope.AccountCheckV1 parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.AccountCheckV1.Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static Envelope.AccountCheckV1 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.AccountCheckV1.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static Envelope.AccountCheckV1 parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.AccountCheckV1.Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static Envelope.AccountCheckV1 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.AccountCheckV1.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static Envelope.AccountCheckV1 parseFrom(InputStream input) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.AccountCheckV1.Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static Envelope.AccountCheckV1 parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.AccountCheckV1.Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        public static Envelope.AccountCheckV1 parseFrom(CodedInputStream input) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.AccountCheckV1.Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static com.bn.gpb.envelope.Envelope.AccountCheckV1 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.AccountCheckV1.Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        private void initFields() {
        }

        /**
         * Only the flags are tested, so accountId 0 and token "" pass once both have been set.
         */
        public final boolean isInitialized() {
            if (!this.hasAccountId) {
                return false;
            } else {
                return this.hasToken;
            }
        }

        /**
         * Writes tags 8, 18 and 24: two varints around one string.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            this.getSerializedSize();
            if (this.hasAccountId()) {
                output.writeInt64(1, this.getAccountId());
            }

            if (this.hasToken()) {
                output.writeString(2, this.getToken());
            }

            if (this.hasProfileId()) {
                output.writeInt64(3, this.getProfileId());
            }

        }

        /**
         * Example: accountId 150 needs 2 varint bytes, so 1 + 2 = 3; token "ab" costs 1 + 1 + 2 =
         * 4; total 7 without profileId.
         */
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.hasAccountId()) {
                    size += CodedOutputStream.computeInt64Size(1, this.getAccountId());
                }

                if (this.hasToken()) {
                    size += CodedOutputStream.computeStringSize(2, this.getToken());
                }

                if (this.hasProfileId()) {
                    size += CodedOutputStream.computeInt64Size(3, this.getProfileId());
                }

                this.memoizedSerializedSize = size;
                return size;
            }
        }

        public Envelope.AccountCheckV1 getDefaultInstanceForType() {
            return defaultInstance;
        }

        public boolean hasAccountId() {
            return this.hasAccountId;
        }

        public long getAccountId() {
            return this.accountId_;
        }

        public boolean hasToken() {
            return this.hasToken;
        }

        public String getToken() {
            return this.token_;
        }

        public boolean hasProfileId() {
            return this.hasProfileId;
        }

        public long getProfileId() {
            return this.profileId_;
        }

        public com.bn.gpb.envelope.Envelope.AccountCheckV1.Builder newBuilderForType() {
            return newBuilder();
        }

        public com.bn.gpb.envelope.Envelope.AccountCheckV1.Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Mutable front for one AccountCheckV1, usable until its first build.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<com.bn.gpb.envelope.Envelope.AccountCheckV1, com.bn.gpb.envelope.Envelope.AccountCheckV1.Builder> {
            private AccountCheckV1 result;

            private Builder() {
            }

            private static AccountCheckV1.Builder create() {
                AccountCheckV1.Builder builder = new AccountCheckV1.Builder();
                builder.result = new AccountCheckV1();
                return builder;
            }

            protected AccountCheckV1 internalGetResult() {
                return this.result;
            }

            public com.bn.gpb.envelope.Envelope.AccountCheckV1.Builder clear() {
                if (this.result == null) {
                    throw new IllegalStateException("Cannot call clear() after build().");
                } else {
                    this.result = new AccountCheckV1();
                    return this;
                }
            }

            public AccountCheckV1.Builder clone() {
                return create().mergeFrom(this.result);
            }

            public AccountCheckV1 getDefaultInstanceForType() {
                return AccountCheckV1.getDefaultInstance();
            }

            public boolean isInitialized() {
                return this.result.isInitialized();
            }

            /**
             * Throws when accountId or token is unset.
             */
            public AccountCheckV1 build() {
                if (this.result != null && !this.isInitialized()) {
                    throw newUninitializedMessageException(this.result);
                } else {
                    return this.buildPartial();
                }
            }

            private AccountCheckV1 buildParsed() throws InvalidProtocolBufferException {
                if (!this.isInitialized()) {
                    throw newUninitializedMessageException(this.result).asInvalidProtocolBufferException();
                } else {
                    return this.buildPartial();
                }
            }

            /**
             * Hands out result, even if incomplete, and nulls the builder's reference.
             */
            public AccountCheckV1 buildPartial() {
                if (this.result == null) {
                    throw new IllegalStateException("build() has already been called on this Builder.");
                } else {
                    AccountCheckV1 returnMe = this.result;
                    this.result = null;
                    return returnMe;
                }
            }

            /**
             * Set fields from other overwrite; unset ones leave this builder's values in place.
             */
            public AccountCheckV1.Builder mergeFrom(AccountCheckV1 other) {
                if (other == AccountCheckV1.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.hasAccountId()) {
                        this.setAccountId(other.getAccountId());
                    }

                    if (other.hasToken()) {
                        this.setToken(other.getToken());
                    }

                    if (other.hasProfileId()) {
                        this.setProfileId(other.getProfileId());
                    }

                    return this;
                }
            }

            /**
             * Tags 8, 18 and 24 are field 1 as a varint, field 2 length-delimited and field 3 as a
             * varint.
             */
            public AccountCheckV1.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                while(true) {
                    int tag = input.readTag();
                    switch(tag) {
                        case 0:
                            return this;
                        case 8:
                            // A later occurrence of tag 8 overwrites the earlier accountId.
                            this.setAccountId(input.readInt64());
                            break;
                        case 18:
                            this.setToken(input.readString());
                            break;
                        case 24:
                            // profileId uses the same int64 varint encoding as accountId.
                            this.setProfileId(input.readInt64());
                            break;
                        default:
                            if (this.parseUnknownField(input, extensionRegistry, tag)) {
                                break;
                            }

                            return this;
                    }
                }
            }

            public boolean hasAccountId() {
                return this.result.hasAccountId();
            }

            public long getAccountId() {
                return this.result.getAccountId();
            }

            /**
             * Any long is accepted; 0 still sets the flag.
             */
            public AccountCheckV1.Builder setAccountId(long value) {
                this.result.hasAccountId = true;
                this.result.accountId_ = value;
                return this;
            }

            public AccountCheckV1.Builder clearAccountId() {
                this.result.hasAccountId = false;
                this.result.accountId_ = 0L;
                return this;
            }

            public boolean hasToken() {
                return this.result.hasToken();
            }

            public String getToken() {
                return this.result.getToken();
            }

            /**
             * Null rejected; the string is stored as given.
             */
            public AccountCheckV1.Builder setToken(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.result.hasToken = true;
                this.result.token_ = value;
                return this;
            }

            public AccountCheckV1.Builder clearToken() {
                this.result.hasToken = false;
                this.result.token_ = AccountCheckV1.getDefaultInstance().getToken();
                return this;
            }

            public boolean hasProfileId() {
                return this.result.hasProfileId();
            }

            public long getProfileId() {
                return this.result.getProfileId();
            }

            /**
             * Optional, so setting or clearing it never changes isInitialized.
             */
            public AccountCheckV1.Builder setProfileId(long value) {
                this.result.hasProfileId = true;
                this.result.profileId_ = value;
                return this;
            }

            public AccountCheckV1.Builder clearProfileId() {
                this.result.hasProfileId = false;
                this.result.profileId_ = 0L;
                return this;
            }
        }
    }

    /**
     * Device record with two required strings: deviceId (1) and token (2).
     */
    public static final class DeviceCheckV1 extends GeneratedMessageLite {
        public static final int DEVICEID_FIELD_NUMBER = 1;
        public static final int TOKEN_FIELD_NUMBER = 2;
        /**
         * Shared empty instance; AuthRequestV1 uses it as the value of an unset deviceCheck.
         */
        private static final DeviceCheckV1 defaultInstance = new DeviceCheckV1(true);
        private boolean hasDeviceId;
        private String deviceId_ = "";
        private boolean hasToken;
        private String token_ = "";
        private int memoizedSerializedSize = -1;

        static {
            // initFields is empty for this type; the block only ensures outer-class initialization
            // runs.
            Envelope.internalForceInit();
            defaultInstance.initFields();
        }

        private DeviceCheckV1() {
            this.initFields();
        }

        private DeviceCheckV1(boolean noInit) {
        }

        public static DeviceCheckV1 getDefaultInstance() {
            return defaultInstance;
        }

        public static com.bn.gpb.envelope.Envelope.DeviceCheckV1.Builder newBuilder() {
            return DeviceCheckV1.Builder.create();
        }

        public static com.bn.gpb.envelope.Envelope.DeviceCheckV1.Builder newBuilder(com.bn.gpb.envelope.Envelope.DeviceCheckV1 prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * Returns null at clean end of stream; otherwise parses one prefixed record.
         */
        public static Envelope.DeviceCheckV1 parseDelimitedFrom(InputStream input) throws IOException {
            com.bn.gpb.envelope.Envelope.DeviceCheckV1.Builder builder = newBuilder();
            return builder.mergeDelimitedFrom(input) ? builder.buildParsed() : null;
        }

        public static Envelope.DeviceCheckV1 parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            com.bn.gpb.envelope.Envelope.DeviceCheckV1.Builder builder = newBuilder();
            return builder.mergeDelimitedFrom(input, extensionRegistry) ? builder.buildParsed() : null;
        }

        /**
         * Rejects input lacking deviceId or token with InvalidProtocolBufferException.
         */
        public static Envelope.DeviceCheckV1 parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.DeviceCheckV1.Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static Envelope.DeviceCheckV1 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.DeviceCheckV1.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static Envelope.DeviceCheckV1 parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.DeviceCheckV1.Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static Envelope.DeviceCheckV1 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.DeviceCheckV1.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static Envelope.DeviceCheckV1 parseFrom(InputStream input) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.DeviceCheckV1.Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static Envelope.DeviceCheckV1 parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.DeviceCheckV1.Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        public static Envelope.DeviceCheckV1 parseFrom(CodedInputStream input) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.DeviceCheckV1.Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static com.bn.gpb.envelope.Envelope.DeviceCheckV1 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.DeviceCheckV1.Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        private void initFields() {
        }

        /**
         * Both flags must be set. This is the check that makes AuthRequestV1, and in turn the
         * request envelope, fail when the device token is absent.
         */
        public final boolean isInitialized() {
            if (!this.hasDeviceId) {
                return false;
            } else {
                return this.hasToken;
            }
        }

        /**
         * Writes tag 10 and then tag 18, both strings.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            this.getSerializedSize();
            if (this.hasDeviceId()) {
                output.writeString(1, this.getDeviceId());
            }

            if (this.hasToken()) {
                output.writeString(2, this.getToken());
            }

        }

        /**
         * Example: deviceId "dev1" costs 1 + 1 + 4 = 6 and token "t" costs 1 + 1 + 1 = 3, total 9.
         */
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.hasDeviceId()) {
                    size += CodedOutputStream.computeStringSize(1, this.getDeviceId());
                }

                if (this.hasToken()) {
                    size += CodedOutputStream.computeStringSize(2, this.getToken());
                }

                this.memoizedSerializedSize = size;
                return size;
            }
        }

        public Envelope.DeviceCheckV1 getDefaultInstanceForType() {
            return defaultInstance;
        }

        public boolean hasDeviceId() {
            return this.hasDeviceId;
        }

        public String getDeviceId() {
            return this.deviceId_;
        }

        public boolean hasToken() {
            return this.hasToken;
        }

        public String getToken() {
            return this.token_;
        }

        public com.bn.gpb.envelope.Envelope.DeviceCheckV1.Builder newBuilderForType() {
            return newBuilder();
        }

        public com.bn.gpb.envelope.Envelope.DeviceCheckV1.Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Mutable front for one DeviceCheckV1, usable until its first build.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<com.bn.gpb.envelope.Envelope.DeviceCheckV1, com.bn.gpb.envelope.Envelope.DeviceCheckV1.Builder> {
            private DeviceCheckV1 result;

            private Builder() {
            }

            private static DeviceCheckV1.Builder create() {
                DeviceCheckV1.Builder builder = new DeviceCheckV1.Builder();
                builder.result = new DeviceCheckV1();
                return builder;
            }

            protected DeviceCheckV1 internalGetResult() {
                return this.result;
            }

            public com.bn.gpb.envelope.Envelope.DeviceCheckV1.Builder clear() {
                if (this.result == null) {
                    throw new IllegalStateException("Cannot call clear() after build().");
                } else {
                    this.result = new DeviceCheckV1();
                    return this;
                }
            }

            public DeviceCheckV1.Builder clone() {
                return create().mergeFrom(this.result);
            }

            public DeviceCheckV1 getDefaultInstanceForType() {
                return DeviceCheckV1.getDefaultInstance();
            }

            public boolean isInitialized() {
                return this.result.isInitialized();
            }

            /**
             * Throws when deviceId or token is missing; setDeviceCheck(Builder) in AuthRequestV1
             * relies on this.
             */
            public DeviceCheckV1 build() {
                if (this.result != null && !this.isInitialized()) {
                    throw newUninitializedMessageException(this.result);
                } else {
                    return this.buildPartial();
                }
            }

            private DeviceCheckV1 buildParsed() throws InvalidProtocolBufferException {
                if (!this.isInitialized()) {
                    throw newUninitializedMessageException(this.result).asInvalidProtocolBufferException();
                } else {
                    return this.buildPartial();
                }
            }

            /**
             * Plain hand-off with no lists to wrap.
             */
            public DeviceCheckV1 buildPartial() {
                if (this.result == null) {
                    throw new IllegalStateException("build() has already been called on this Builder.");
                } else {
                    DeviceCheckV1 returnMe = this.result;
                    this.result = null;
                    return returnMe;
                }
            }

            /**
             * Merging overwrites each field that other has set, so the result keeps this builder's
             * deviceId when other carries only a token.
             */
            public DeviceCheckV1.Builder mergeFrom(DeviceCheckV1 other) {
                if (other == DeviceCheckV1.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.hasDeviceId()) {
                        this.setDeviceId(other.getDeviceId());
                    }

                    if (other.hasToken()) {
                        this.setToken(other.getToken());
                    }

                    return this;
                }
            }

            /**
             * Tags 10 and 18 are fields 1 and 2, both length-delimited; anything else is skipped.
             */
            public DeviceCheckV1.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                while(true) {
                    int tag = input.readTag();
                    switch(tag) {
                        case 0:
                            return this;
                        case 10:
                            this.setDeviceId(input.readString());
                            break;
                        case 18:
                            this.setToken(input.readString());
                            break;
                        default:
                            if (this.parseUnknownField(input, extensionRegistry, tag)) {
                                break;
                            }

                            return this;
                    }
                }
            }

            public boolean hasDeviceId() {
                return this.result.hasDeviceId();
            }

            public String getDeviceId() {
                return this.result.getDeviceId();
            }

            /**
             * Null rejected; "" counts as set.
             */
            public DeviceCheckV1.Builder setDeviceId(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.result.hasDeviceId = true;
                this.result.deviceId_ = value;
                return this;
            }

            public DeviceCheckV1.Builder clearDeviceId() {
                this.result.hasDeviceId = false;
                // Restores "" and clears the flag, making the record incomplete again.
                this.result.deviceId_ = DeviceCheckV1.getDefaultInstance().getDeviceId();
                return this;
            }

            public boolean hasToken() {
                return this.result.hasToken();
            }

            public String getToken() {
                return this.result.getToken();
            }

            /**
             * Stores the token string as given.
             */
            public DeviceCheckV1.Builder setToken(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.result.hasToken = true;
                this.result.token_ = value;
                return this;
            }

            public DeviceCheckV1.Builder clearToken() {
                this.result.hasToken = false;
                this.result.token_ = DeviceCheckV1.getDefaultInstance().getToken();
                return this;
            }
        }
    }

    /**
     * Key/value/type triple of strings: key (1) and value (2) are required and type (3) is
     * optional. Nothing here checks that type names a real type or that keys are unique within a
     * list.
     */
    public static final class AdditionalInfoV1 extends GeneratedMessageLite {
        public static final int KEY_FIELD_NUMBER = 1;
        public static final int VALUE_FIELD_NUMBER = 2;
        public static final int TYPE_FIELD_NUMBER = 3;
        /**
         * Shared empty entry used as the merge sentinel and as the source of cleared values.
         */
        private static final AdditionalInfoV1 defaultInstance = new AdditionalInfoV1(true);
        private boolean hasKey;
        private String key_ = "";
        private boolean hasValue;
        private String value_ = "";
        private boolean hasType;
        private String type_ = "";
        private int memoizedSerializedSize = -1;

        static {
            // initFields has nothing to set because all three fields are strings.
            Envelope.internalForceInit();
            defaultInstance.initFields();
        }

        private AdditionalInfoV1() {
            this.initFields();
        }

        private AdditionalInfoV1(boolean noInit) {
        }

        public static AdditionalInfoV1 getDefaultInstance() {
            return defaultInstance;
        }

        public static com.bn.gpb.envelope.Envelope.AdditionalInfoV1.Builder newBuilder() {
            return AdditionalInfoV1.Builder.create();
        }

        public static com.bn.gpb.envelope.Envelope.AdditionalInfoV1.Builder newBuilder(com.bn.gpb.envelope.Envelope.AdditionalInfoV1 prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * Returns null when no length prefix can be read; otherwise parses one entry.
         */
        public static Envelope.AdditionalInfoV1 parseDelimitedFrom(InputStream input) throws IOException {
            com.bn.gpb.envelope.Envelope.AdditionalInfoV1.Builder builder = newBuilder();
            return builder.mergeDelimitedFrom(input) ? builder.buildParsed() : null;
        }

        public static Envelope.AdditionalInfoV1 parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            com.bn.gpb.envelope.Envelope.AdditionalInfoV1.Builder builder = newBuilder();
            return builder.mergeDelimitedFrom(input, extensionRegistry) ? builder.buildParsed() : null;
        }

        /**
         * Input lacking key or value is rejected with InvalidProtocolBufferException.
         */
        public static Envelope.AdditionalInfoV1 parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.AdditionalInfoV1.Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static Envelope.AdditionalInfoV1 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.AdditionalInfoV1.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static Envelope.AdditionalInfoV1 parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.AdditionalInfoV1.Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static Envelope.AdditionalInfoV1 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.AdditionalInfoV1.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static Envelope.AdditionalInfoV1 parseFrom(InputStream input) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.AdditionalInfoV1.Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static Envelope.AdditionalInfoV1 parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.AdditionalInfoV1.Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        public static Envelope.AdditionalInfoV1 parseFrom(CodedInputStream input) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.AdditionalInfoV1.Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static com.bn.gpb.envelope.Envelope.AdditionalInfoV1 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.AdditionalInfoV1.Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        private void initFields() {
        }

        /**
         * Only key and value are required; an entry with type set but no value fails.
         */
        public final boolean isInitialized() {
            if (!this.hasKey) {
                return false;
            } else {
                return this.hasValue;
            }
        }

        /**
         * Writes tags 10, 18 and 26, skipping type when it is unset.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            this.getSerializedSize();
            if (this.hasKey()) {
                output.writeString(1, this.getKey());
            }

            if (this.hasValue()) {
                output.writeString(2, this.getValue());
            }

            if (this.hasType()) {
                output.writeString(3, this.getType());
            }

        }

        /**
         * Example: key "k" costs 1 + 1 + 1 = 3 and value "hello" costs 1 + 1 + 5 = 7, total 10.
         */
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.hasKey()) {
                    size += CodedOutputStream.computeStringSize(1, this.getKey());
                }

                if (this.hasValue()) {
                    size += CodedOutputStream.computeStringSize(2, this.getValue());
                }

                if (this.hasType()) {
                    size += CodedOutputStream.computeStringSize(3, this.getType());
                }

                this.memoizedSerializedSize = size;
                return size;
            }
        }

        public Envelope.AdditionalInfoV1 getDefaultInstanceForType() {
            return defaultInstance;
        }

        public boolean hasKey() {
            return this.hasKey;
        }

        public String getKey() {
            return this.key_;
        }

        public boolean hasValue() {
            return this.hasValue;
        }

        public String getValue() {
            return this.value_;
        }

        public boolean hasType() {
            return this.hasType;
        }

        public String getType() {
            return this.type_;
        }

        public com.bn.gpb.envelope.Envelope.AdditionalInfoV1.Builder newBuilderForType() {
            return newBuilder();
        }

        public com.bn.gpb.envelope.Envelope.AdditionalInfoV1.Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Mutable front for one AdditionalInfoV1, usable until its first build.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<com.bn.gpb.envelope.Envelope.AdditionalInfoV1, com.bn.gpb.envelope.Envelope.AdditionalInfoV1.Builder> {
            private AdditionalInfoV1 result;

            private Builder() {
            }

            private static AdditionalInfoV1.Builder create() {
                AdditionalInfoV1.Builder builder = new AdditionalInfoV1.Builder();
                builder.result = new AdditionalInfoV1();
                return builder;
            }

            protected AdditionalInfoV1 internalGetResult() {
                return this.result;
            }

            public com.bn.gpb.envelope.Envelope.AdditionalInfoV1.Builder clear() {
                if (this.result == null) {
                    throw new IllegalStateException("Cannot call clear() after build().");
                } else {
                    this.result = new AdditionalInfoV1();
                    return this;
                }
            }

            public AdditionalInfoV1.Builder clone() {
                return create().mergeFrom(this.result);
            }

            public AdditionalInfoV1 getDefaultInstanceForType() {
                return AdditionalInfoV1.getDefaultInstance();
            }

            public boolean isInitialized() {
                return this.result.isInitialized();
            }

            /**
             * Throws when key or value is missing; addAdditional(Builder) in the request relies on
             * this.
             */
            public AdditionalInfoV1 build() {
                if (this.result != null && !this.isInitialized()) {
                    throw newUninitializedMessageException(this.result);
                } else {
                    return this.buildPartial();
                }
            }

            private AdditionalInfoV1 buildParsed() throws InvalidProtocolBufferException {
                if (!this.isInitialized()) {
                    throw newUninitializedMessageException(this.result).asInvalidProtocolBufferException();
                } else {
                    return this.buildPartial();
                }
            }

            /**
             * Plain hand-off; result becomes null so the entry can no longer be changed through
             * this builder.
             */
            public AdditionalInfoV1 buildPartial() {
                if (this.result == null) {
                    throw new IllegalStateException("build() has already been called on this Builder.");
                } else {
                    AdditionalInfoV1 returnMe = this.result;
                    this.result = null;
                    return returnMe;
                }
            }

            /**
             * Overwrites field by field: merging entry ("a", "1") into ("b", "2", type "t") gives
             * ("a", "1", "t").
             */
            public AdditionalInfoV1.Builder mergeFrom(AdditionalInfoV1 other) {
                if (other == AdditionalInfoV1.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.hasKey()) {
                        this.setKey(other.getKey());
                    }

                    if (other.hasValue()) {
                        this.setValue(other.getValue());
                    }

                    if (other.hasType()) {
                        this.setType(other.getType());
                    }

                    return this;
                }
            }

            /**
             * Tags 10, 18 and 26 map to key, value and type; a repeated tag leaves the last value.
             */
            public AdditionalInfoV1.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                while(true) {
                    int tag = input.readTag();
                    switch(tag) {
                        case 0:
                            return this;
                        case 10:
                            this.setKey(input.readString());
                            break;
                        case 18:
                            this.setValue(input.readString());
                            break;
                        case 26:
                            this.setType(input.readString());
                            break;
                        default:
                            if (this.parseUnknownField(input, extensionRegistry, tag)) {
                                break;
                            }

                            return this;
                    }
                }
            }

            public boolean hasKey() {
                return this.result.hasKey();
            }

            public String getKey() {
                return this.result.getKey();
            }

            /**
             * Null rejected; "" accepted and counted as set.
             */
            public AdditionalInfoV1.Builder setKey(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.result.hasKey = true;
                this.result.key_ = value;
                return this;
            }

            public AdditionalInfoV1.Builder clearKey() {
                this.result.hasKey = false;
                // Restores "" and clears the flag, so the entry stops passing isInitialized.
                this.result.key_ = AdditionalInfoV1.getDefaultInstance().getKey();
                return this;
            }

            public boolean hasValue() {
                return this.result.hasValue();
            }

            public String getValue() {
                return this.result.getValue();
            }

            /**
             * The value string is stored without any check against type.
             */
            public AdditionalInfoV1.Builder setValue(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.result.hasValue = true;
                this.result.value_ = value;
                return this;
            }

            public AdditionalInfoV1.Builder clearValue() {
                this.result.hasValue = false;
                this.result.value_ = AdditionalInfoV1.getDefaultInstance().getValue();
                return this;
            }

            public boolean hasType() {
                return this.result.hasType();
            }

            public String getType() {
                return this.result.getType();
            }

            /**
             * Optional, so an unset type keeps the entry complete.
             */
            public AdditionalInfoV1.Builder setType(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.result.hasType = true;
                this.result.type_ = value;
                return this;
            }

            public AdditionalInfoV1.Builder clearType() {
                this.result.hasType = false;
                this.result.type_ = AdditionalInfoV1.getDefaultInstance().getType();
                return this;
            }
        }
    }

    /**
     * Auth bundle: deviceCheck (1) is required, accountCheck (2) is optional, and appToken (3) is
     * a repeated list of AppTokenV1.
     */
    public static final class AuthRequestV1 extends GeneratedMessageLite {
        public static final int DEVICECHECK_FIELD_NUMBER = 1;
        public static final int ACCOUNTCHECK_FIELD_NUMBER = 2;
        public static final int APPTOKEN_FIELD_NUMBER = 3;
        /**
         * Shared empty bundle. The request envelope's unset auth points here, and it fails
         * isInitialized because deviceCheck is unset.
         */
        private static final AuthRequestV1 defaultInstance = new AuthRequestV1(true);
        private boolean hasDeviceCheck;
        /**
         * Null until initFields gives it DeviceCheckV1's default instance; accountCheck_ below
         * follows the same rule.
         */
        private DeviceCheckV1 deviceCheck_;
        private boolean hasAccountCheck;
        private AccountCheckV1 accountCheck_;
        /**
         * Shared immutable empty list until the builder adds the first token.
         */
        private List<AppTokenV1> appToken_ = Collections.emptyList();
        private int memoizedSerializedSize = -1;

        static {
            // defaultInstance already exists, so initFields can point its two sub-message fields
            // at their defaults.
            Envelope.internalForceInit();
            defaultInstance.initFields();
        }

        private AuthRequestV1() {
            this.initFields();
        }

        private AuthRequestV1(boolean noInit) {
        }

        public static AuthRequestV1 getDefaultInstance() {
            return defaultInstance;
        }

        public static com.bn.gpb.envelope.Envelope.AuthRequestV1.Builder newBuilder() {
            return AuthRequestV1.Builder.create();
        }

        public static com.bn.gpb.envelope.Envelope.AuthRequestV1.Builder newBuilder(com.bn.gpb.envelope.Envelope.AuthRequestV1 prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * Returns null at clean end of stream; otherwise reads one prefixed bundle.
         */
        public static Envelope.AuthRequestV1 parseDelimitedFrom(InputStream input) throws IOException {
            com.bn.gpb.envelope.Envelope.AuthRequestV1.Builder builder = newBuilder();
            return builder.mergeDelimitedFrom(input) ? builder.buildParsed() : null;
        }

        public static Envelope.AuthRequestV1 parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            com.bn.gpb.envelope.Envelope.AuthRequestV1.Builder builder = newBuilder();
            return builder.mergeDelimitedFrom(input, extensionRegistry) ? builder.buildParsed() : null;
        }

        /**
         * Throws when deviceCheck is absent or any present nested record is incomplete.
         */
        public static Envelope.AuthRequestV1 parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.AuthRequestV1.Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static Envelope.AuthRequestV1 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.AuthRequestV1.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static Envelope.AuthRequestV1 parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.AuthRequestV1.Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static Envelope.AuthRequestV1 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((com.bn.gpb.envelope.Envelope.AuthRequestV1.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static Envelope.AuthRequestV1 parseFrom(InputStream input) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.AuthRequestV1.Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static Envelope.AuthRequestV1 parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.AuthRequestV1.Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        public static Envelope.AuthRequestV1 parseFrom(CodedInputStream input) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.AuthRequestV1.Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static com.bn.gpb.envelope.Envelope.AuthRequestV1 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((com.bn.gpb.envelope.Envelope.AuthRequestV1.Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        /**
         * Gives both sub-message fields non-null defaults, so getDeviceCheck and getAccountCheck
         * never return null.
         */
        private void initFields() {
            this.deviceCheck_ = DeviceCheckV1.getDefaultInstance();
            this.accountCheck_ = AccountCheckV1.getDefaultInstance();
        }

        /**
         * Requires deviceCheck, then that it is complete, then a complete accountCheck if present,
         * then every token. Example: deviceCheck with deviceId but no token returns false at the
         * second test.
         */
        public final boolean isInitialized() {
            if (!this.hasDeviceCheck) {
                return false;
            } else if (!this.getDeviceCheck().isInitialized()) {
                return false;
            } else if (this.hasAccountCheck() && !this.getAccountCheck().isInitialized()) {
                return false;
            } else {
                // Each token needs appName and token; one incomplete token fails the bundle.
                for (AppTokenV1 element : this.getAppTokenList()) {
                    if (!element.isInitialized()) {
                        return false;
                    }
                }

                return true;
            }
        }

        /**
         * Writes the device check, then the account check, then one tag-26 record for each token
         * in list order.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            this.getSerializedSize();
            if (this.hasDeviceCheck()) {
                output.writeMessage(1, this.getDeviceCheck());
            }

            if (this.hasAccountCheck()) {
                output.writeMessage(2, this.getAccountCheck());
            }

            for (AppTokenV1 element : this.getAppTokenList()) {
                output.writeMessage(3, element);
            }

        }

        /**
         * Example: a DeviceCheckV1 of size 9 costs 1 + 1 + 9 = 11, and two tokens of size 12 add 2
         * × (1 + 1 + 12) = 28, total 39.
         */
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.hasDeviceCheck()) {
                    size += CodedOutputStream.computeMessageSize(1, this.getDeviceCheck());
                }

                if (this.hasAccountCheck()) {
                    size += CodedOutputStream.computeMessageSize(2, this.getAccountCheck());
                }

                for (AppTokenV1 element : this.getAppTokenList()) {
                    size += CodedOutputStream.computeMessageSize(3, element);
                }

                // Cached once all parts are summed; the nested sizes were cached along the way.
                this.memoizedSerializedSize = size;
                return size;
            }
        }

        public Envelope.AuthRequestV1 getDefaultInstanceForType() {
            return defaultInstance;
        }

        public boolean hasDeviceCheck() {
            return this.hasDeviceCheck;
        }

        public DeviceCheckV1 getDeviceCheck() {
            return this.deviceCheck_;
        }

        public boolean hasAccountCheck() {
            return this.hasAccountCheck;
        }

        public AccountCheckV1 getAccountCheck() {
            return this.accountCheck_;
        }

        public List<AppTokenV1> getAppTokenList() {
            return this.appToken_;
        }

        public int getAppTokenCount() {
            return this.appToken_.size();
        }

        public AppTokenV1 getAppToken(int index) {
            return (AppTokenV1)this.appToken_.get(index);
        }

        public com.bn.gpb.envelope.Envelope.AuthRequestV1.Builder newBuilderForType() {
            return newBuilder();
        }

        public com.bn.gpb.envelope.Envelope.AuthRequestV1.Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Mutable front for one AuthRequestV1, usable until its first build.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<com.bn.gpb.envelope.Envelope.AuthRequestV1, com.bn.gpb.envelope.Envelope.AuthRequestV1.Builder> {
            private AuthRequestV1 result;

            private Builder() {
            }

            private static AuthRequestV1.Builder create() {
                AuthRequestV1.Builder builder = new AuthRequestV1.Builder();
                builder.result = new AuthRequestV1();
                return builder;
            }

            protected AuthRequestV1 internalGetResult() {
                return this.result;
            }

            public com.bn.gpb.envelope.Envelope.AuthRequestV1.Builder clear() {
                if (this.result == null) {
                    throw new IllegalStateException("Cannot call clear() after build().");
                } else {
                    this.result = new AuthRequestV1();
                    return this;
                }
            }

            public AuthRequestV1.Builder clone() {
                return create().mergeFrom(this.result);
            }

            public AuthRequestV1 getDefaultInstanceForType() {
                return AuthRequestV1.getDefaultInstance();
            }

            public boolean isInitialized() {
                return this.result.isInitialized();
            }

            /**
             * Throws when deviceCheck is unset or any present nested record is incomplete.
             */
            public AuthRequestV1 build() {
                if (this.result != null && !this.isInitialized()) {
                    throw newUninitializedMessageException(this.result);
                } else {
                    return this.buildPartial();
                }
            }

            private AuthRequestV1 buildParsed() throws InvalidProtocolBufferException {
                if (!this.isInitialized()) {
                    throw newUninitializedMessageException(this.result).asInvalidProtocolBufferException();
                } else {
                    return this.buildPartial();
                }
            }

            /**
             * Wraps a token list that was actually added to as unmodifiable before the hand-off.
             */
            public AuthRequestV1 buildPartial() {
                if (this.result == null) {
                    throw new IllegalStateException("build() has already been called on this Builder.");
                } else {
                    if (this.result.appToken_ != Collections.EMPTY_LIST) {
                        this.result.appToken_ = Collections.unmodifiableList(this.result.appToken_);
                    }

                    AuthRequestV1 returnMe = this.result;
                    this.result = null;
                    return returnMe;
                }
            }

            /**
             * The device and account checks merge field by field; tokens from other are appended
             * after existing ones.
             */
            public AuthRequestV1.Builder mergeFrom(AuthRequestV1 other) {
                if (other == AuthRequestV1.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.hasDeviceCheck()) {
                        this.mergeDeviceCheck(other.getDeviceCheck());
                    }

                    if (other.hasAccountCheck()) {
                        this.mergeAccountCheck(other.getAccountCheck());
                    }

                    if (!other.appToken_.isEmpty()) {
                        if (this.result.appToken_.isEmpty()) {
                            this.result.appToken_ = new ArrayList();
                        }

                        this.result.appToken_.addAll(other.appToken_);
                    }

                    return this;
                }
            }

            /**
             * Tags 10, 18 and 26 are fields 1, 2 and 3, all length-delimited messages.
             */
            public AuthRequestV1.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                while(true) {
                    int tag = input.readTag();
                    switch(tag) {
                        case 0:
                            return this;
                        case 10:
                            // Seeded with any device check read earlier, so a repeated field 1
                            // merges into it.
                            DeviceCheckV1.Builder builder = DeviceCheckV1.newBuilder();
                            if (this.hasDeviceCheck()) {
                                builder.mergeFrom(this.getDeviceCheck());
                            }

                            input.readMessage(builder, extensionRegistry);
                            // buildPartial keeps an incomplete device check; the bundle's
                            // isInitialized judges it later.
                            this.setDeviceCheck(builder.buildPartial());
                            break;
                        case 18:
                            // Tag 18 is field 2, merged with earlier occurrences in the same way.
                            AccountCheckV1.Builder subBuilder = AccountCheckV1.newBuilder();
                            if (this.hasAccountCheck()) {
                                subBuilder.mergeFrom(this.getAccountCheck());
                            }

                            input.readMessage(subBuilder, extensionRegistry);
                            this.setAccountCheck(subBuilder.buildPartial());
                            break;
                        case 26:
                            // Tag 26 is field 3. A fresh builder per occurrence makes each token a
                            // new list entry.
                            AppTokenV1.Builder builder1 = AppTokenV1.newBuilder();
                            input.readMessage(builder1, extensionRegistry);
                            this.addAppToken(builder1.buildPartial());
                            break;
                        default:
                            // Unknown fields are skipped; a false return ends this bundle's loop.
                            if (this.parseUnknownField(input, extensionRegistry, tag)) {
                                break;
                            }

                            return this;
                    }
                }
            }

            public boolean hasDeviceCheck() {
                return this.result.hasDeviceCheck();
            }

            public DeviceCheckV1 getDeviceCheck() {
                return this.result.getDeviceCheck();
            }

            /**
             * Replaces any device check already set; use mergeDeviceCheck to combine them.
             */
            public AuthRequestV1.Builder setDeviceCheck(DeviceCheckV1 value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.result.hasDeviceCheck = true;
                this.result.deviceCheck_ = value;
                return this;
            }

            /**
             * build throws if the DeviceCheckV1 lacks deviceId or token, and it uses up that
             * builder.
             */
            public AuthRequestV1.Builder setDeviceCheck(DeviceCheckV1.Builder builderForValue) {
                this.result.hasDeviceCheck = true;
                this.result.deviceCheck_ = builderForValue.build();
                return this;
            }

            /**
             * Merges only into an existing non-default device check. Example: current deviceId "d"
             * merged with value token "t" gives a device check with both, which then passes
             * isInitialized.
             */
            public AuthRequestV1.Builder mergeDeviceCheck(DeviceCheckV1 value) {
                if (this.result.hasDeviceCheck() && this.result.deviceCheck_ != DeviceCheckV1.getDefaultInstance()) {
                    this.result.deviceCheck_ = DeviceCheckV1.newBuilder(this.result.deviceCheck_).mergeFrom(value).buildPartial();
                } else {
                    this.result.deviceCheck_ = value;
                }

                this.result.hasDeviceCheck = true;
                return this;
            }

            /**
             * Clearing the required device check makes the bundle fail isInitialized until a new
             * one is set.
             */
            public AuthRequestV1.Builder clearDeviceCheck() {
                this.result.hasDeviceCheck = false;
                this.result.deviceCheck_ = DeviceCheckV1.getDefaultInstance();
                return this;
            }

            public boolean hasAccountCheck() {
                return this.result.hasAccountCheck();
            }

            public AccountCheckV1 getAccountCheck() {
                return this.result.getAccountCheck();
            }

            /**
             * Replaces the account check outright.
             */
            public AuthRequestV1.Builder setAccountCheck(AccountCheckV1 value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.result.hasAccountCheck = true;
                this.result.accountCheck_ = value;
                return this;
            }

            /**
             * build throws if the AccountCheckV1 lacks accountId or token.
             */
            public AuthRequestV1.Builder setAccountCheck(AccountCheckV1.Builder builderForValue) {
                this.result.hasAccountCheck = true;
                this.result.accountCheck_ = builderForValue.build();
                return this;
            }

            /**
             * Same merge-or-store rule as mergeDeviceCheck; the flag is set in both cases.
             */
            public AuthRequestV1.Builder mergeAccountCheck(AccountCheckV1 value) {
                if (this.result.hasAccountCheck() && this.result.accountCheck_ != AccountCheckV1.getDefaultInstance()) {
                    this.result.accountCheck_ = AccountCheckV1.newBuilder(this.result.accountCheck_).mergeFrom(value).buildPartial();
                } else {
                    this.result.accountCheck_ = value;
                }

                this.result.hasAccountCheck = true;
                return this;
            }

            public AuthRequestV1.Builder clearAccountCheck() {
                this.result.hasAccountCheck = false;
                // Optional, so clearing it leaves the bundle's completeness depending only on
                // deviceCheck and tokens.
                this.result.accountCheck_ = AccountCheckV1.getDefaultInstance();
                return this;
            }

            /**
             * Read-only view over the builder's live token list.
             */
            public List<AppTokenV1> getAppTokenList() {
                return Collections.unmodifiableList(this.result.appToken_);
            }

            public int getAppTokenCount() {
                return this.result.getAppTokenCount();
            }

            public AppTokenV1 getAppToken(int index) {
                return this.result.getAppToken(index);
            }

            /**
             * The index must be within the current count; no entry is appended.
             */
            public AuthRequestV1.Builder setAppToken(int index, AppTokenV1 value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.result.appToken_.set(index, value);
                return this;
            }

            public AuthRequestV1.Builder setAppToken(int index, AppTokenV1.Builder builderForValue) {
                // build throws if the AppTokenV1 lacks appName or token, and the slot is left
                // unchanged.
                this.result.appToken_.set(index, builderForValue.build());
                return this;
            }

            /**
             * Null is rejected. The shared empty list is swapped for an ArrayList before the first
             * add.
             */
            public AuthRequestV1.Builder addAppToken(AppTokenV1 value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                if (this.result.appToken_.isEmpty()) {
                    this.result.appToken_ = new ArrayList();
                }

                this.result.appToken_.add(value);
                return this;
            }

            /**
             * The builder's token is completed with build, so an incomplete token fails here.
             */
            public AuthRequestV1.Builder addAppToken(AppTokenV1.Builder builderForValue) {
                if (this.result.appToken_.isEmpty()) {
                    this.result.appToken_ = new ArrayList();
                }

                this.result.appToken_.add(builderForValue.build());
                return this;
            }

            /**
             * Appends all tokens in order through the library helper after making the list
             * mutable.
             */
            public AuthRequestV1.Builder addAllAppToken(Iterable<? extends AppTokenV1> values) {
                if (this.result.appToken_.isEmpty()) {
                    this.result.appToken_ = new ArrayList();
                }

                Builder.addAll(values, this.result.appToken_);
                return this;
            }

            /**
             * Back to the shared empty list; buildPartial then skips wrapping, and a later add
             * starts a new ArrayList.
             */
            public AuthRequestV1.Builder clearAppToken() {
                this.result.appToken_ = Collections.emptyList();
                return this;
            }
        }
    }
}
