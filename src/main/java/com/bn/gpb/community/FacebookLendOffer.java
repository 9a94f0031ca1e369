/*
 * Defines protocol buffer lite message types for four request and response pairs, plus two enums
 * that each hold one status constant. Each message is built through its nested Builder. The
 * Builder writes into one private message instance and hands that instance over on build, after
 * which the builder is spent. Parsing uses the same builder: mergeFrom reads the input tag by tag,
 * setters raise has-flags, and buildParsed rejects input that lacks a required field.
 * Serialization writes only the flagged fields, in ascending field-number order, and caches the
 * size on first computation. Each type keeps one shared default instance, which its static block
 * finishes after first calling into the outer class.
 */
package com.bn.gpb.community;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Acts only as a namespace for the nested message and enum types. It has no instances and no state
 * of its own, and every member used from outside is static or nested.
 */
public final class FacebookLendOffer {

    /**
     * Private, so the outer class can never be instantiated.
     */
    private FacebookLendOffer() {
    }

    /**
     * The body is empty. Each nested message's static block calls it, and invoking any static
     * method of this class makes the JVM initialize the outer class before that nested class
     * finishes its own setup.
     */
    public static void internalForceInit() {
    }

    /**
     * None of the types here declares extensions, so there is nothing to add and the given
     * registry is left as it was. A registry can still be passed to the parse overloads that
     * accept one; those overloads simply forward it.
     */
    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistryLite) {
    }

    /**
     * Message with four scalar fields: deliveryId as a 64-bit varint at field 1, then ean,
     * facebookId and lendMessage as strings at fields 2 to 4. The first three are required by
     * isInitialized, and lendMessage is optional. Each value is paired with a has-flag, so a value
     * equal to its default still counts as set once a setter has run, and it is then written to
     * the wire.
     */
    public static final class FacebookLendOfferRequestV1 extends GeneratedMessageLite {
        /**
         * Wire field numbers. The tags in Builder.mergeFrom and the numbers passed in
         * getSerializedSize and writeTo repeat these as literals instead of reading the constants,
         * so a change here must be made in all three places.
         */
        public static final int DELIVERYID_FIELD_NUMBER = 1;
        public static final int EAN_FIELD_NUMBER = 2;
        public static final int FACEBOOKID_FIELD_NUMBER = 3;
        public static final int LENDMESSAGE_FIELD_NUMBER = 4;
        /**
         * Created with the noInit constructor while the class loads, then completed by the static
         * block below. It is returned by getDefaultInstance, compared by identity in
         * Builder.mergeFrom, and read by the clear methods for reset values, so its fields must
         * stay at their defaults.
         */
        private static final FacebookLendOfferRequestV1 defaultInstance = new FacebookLendOfferRequestV1(true);
        /**
         * Raised only by Builder setters and lowered only by Builder clear methods. The flags, not
         * the stored values, decide what isInitialized accepts and which fields are serialized.
         */
        private boolean hasDeliveryId;
        private boolean hasEan;
        private boolean hasFacebookId;
        private boolean hasLendMessage;
        private long deliveryId_ = 0L;
        private String ean_ = "";
        private String facebookId_ = "";
        private String lendMessage_ = "";
        /**
         * -1 means the size has not been computed yet. getSerializedSize stores the size on its
         * first call and returns the stored size afterwards, so the result reflects the fields as
         * they stood at that first call.
         */
        private int memoizedSerializedSize = -1;

        static {
            // Runs after the defaultInstance field initializer above, because static initializers
            // run in textual order. It first forces initialization of the outer class and then
            // calls initFields on the already-created default instance.
            FacebookLendOffer.internalForceInit();
            defaultInstance.initFields();
        }

        /**
         * Used by Builder.create and Builder.clear to obtain a fresh instance. Its fields start at
         * 0L and the declared string defaults, with every has-flag false.
         */
        private FacebookLendOfferRequestV1() {
            initFields();
        }

        /**
         * Used only for defaultInstance. The boolean just selects this overload; its value is
         * never read.
         */
        private FacebookLendOfferRequestV1(boolean noInit) {
        }

        /**
         * Returns the one shared instance of this type; it has no field set.
         */
        public static FacebookLendOfferRequestV1 getDefaultInstance() {
            return defaultInstance;
        }

        /**
         * Every builder for this type starts here or in the overload below, and both go through
         * Builder.create.
         */
        public static Builder newBuilder() {
            return FacebookLendOfferRequestV1.Builder.create();
        }

        /**
         * Copies each field that is set in prototype into a fresh builder; prototype itself is
         * left unchanged.
         */
        public static Builder newBuilder(FacebookLendOfferRequestV1 prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * Reads a varint length prefix, then exactly that many bytes as one message, so several
         * messages can follow each other on one stream. When the stream ends before any byte is
         * read, mergeDelimitedFrom returns false and this method returns null. A message lacking a
         * required field makes buildParsed throw instead.
         */
        public static FacebookLendOfferRequestV1 parseDelimitedFrom(InputStream input) throws IOException {
            Builder builder = newBuilder();
            return !builder.mergeDelimitedFrom(input)?null:builder.buildParsed();
        }

        public static FacebookLendOfferRequestV1 parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            Builder builder = newBuilder();
            return !builder.mergeDelimitedFrom(input, extensionRegistry)?null:builder.buildParsed();
        }

        /**
         * Each parseFrom overload merges the whole input into a fresh builder and finishes with
         * buildParsed. A missing deliveryId, ean or facebookId therefore surfaces as
         * InvalidProtocolBufferException, the same checked type that malformed bytes produce. The
         * overloads differ only in the input source and in whether an extension registry is passed
         * on.
         */
        public static FacebookLendOfferRequestV1 parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static FacebookLendOfferRequestV1 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static FacebookLendOfferRequestV1 parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static FacebookLendOfferRequestV1 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        /**
         * Reads until the stream ends, so the stream must hold exactly this one message. To read
         * several messages from one stream, use parseDelimitedFrom.
         */
        public static FacebookLendOfferRequestV1 parseFrom(InputStream input) throws IOException {
            return ((Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static FacebookLendOfferRequestV1 parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        public static FacebookLendOfferRequestV1 parseFrom(CodedInputStream input) throws IOException {
            return ((Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static FacebookLendOfferRequestV1 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        /**
         * Has nothing to set, because every field of this type already gets its default from its
         * declaration.
         */
        private void initFields() {
        }

        public FacebookLendOfferRequestV1 getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * Returns 0L when the field was never set. Use hasDeliveryId to tell an explicit zero from
         * an absent field.
         */
        public long getDeliveryId() {
            return this.deliveryId_;
        }

        public String getEan() {
            return this.ean_;
        }

        public String getFacebookId() {
            return this.facebookId_;
        }

        public String getLendMessage() {
            return this.lendMessage_;
        }

        /**
         * Sums the encoded size of each set field: tag plus varint for deliveryId, and tag plus
         * length prefix plus UTF-8 bytes for each string. Example: deliveryId 300 takes 1 tag byte
         * and 2 varint bytes, 3 in all, and ean "abc" takes 1 + 1 + 3 = 5, so a message with only
         * those two set gives 8. A negative deliveryId always takes 10 varint bytes.
         */
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if(size != -1) {
                return size;
            } else {
                size = 0;
                if(this.hasDeliveryId()) {
                    size += CodedOutputStream.computeInt64Size(1, this.getDeliveryId());
                }

                if(this.hasEan()) {
                    size += CodedOutputStream.computeStringSize(2, this.getEan());
                }

                if(this.hasFacebookId()) {
                    size += CodedOutputStream.computeStringSize(3, this.getFacebookId());
                }

                if(this.hasLendMessage()) {
                    size += CodedOutputStream.computeStringSize(4, this.getLendMessage());
                }

                // Stores the size so that later calls, including the one at the top of writeTo,
                // return at once.
                this.memoizedSerializedSize = size;
                return size;
            }
        }

        public boolean hasDeliveryId() {
            return this.hasDeliveryId;
        }

        public boolean hasEan() {
            return this.hasEan;
        }

        public boolean hasFacebookId() {
            return this.hasFacebookId;
        }

        public boolean hasLendMessage() {
            return this.hasLendMessage;
        }

        /**
         * Requires deliveryId, ean and facebookId; lendMessage may be absent. Example: a message
         * with deliveryId and ean but no facebookId gives false, so build throws
         * UninitializedMessageException and buildParsed throws InvalidProtocolBufferException.
         */
        public final boolean isInitialized() {
            return !this.hasDeliveryId?false:(!this.hasEan?false:this.hasFacebookId);
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Returns a new builder that holds a copy of this message's set fields. Changes made
         * through that builder never reach this message.
         */
        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Writes the set fields in ascending field-number order, using the same tags that the
         * builder's mergeFrom reads back, and unset fields emit nothing. It does not check
         * isInitialized, so a message from buildPartial that lacks a required field still
         * serializes.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            // Fills the size cache before any output is written; the returned value is not used
            // here.
            this.getSerializedSize();
            if(this.hasDeliveryId()) {
                output.writeInt64(1, this.getDeliveryId());
            }

            if(this.hasEan()) {
                output.writeString(2, this.getEan());
            }

            if(this.hasFacebookId()) {
                output.writeString(3, this.getFacebookId());
            }

            if(this.hasLendMessage()) {
                output.writeString(4, this.getLendMessage());
            }

        }

        /**
         * Mutable holder that writes straight into one private message instance. Setters, merges
         * and clears all change that instance in place. build or buildPartial hands the instance
         * to the caller and sets result to null, after which the builder cannot be used again.
         */
        public static final class Builder extends GeneratedMessageLite.Builder<FacebookLendOfferRequestV1, Builder> {
            /**
             * The message under construction. It is null after a build call, which is how clear,
             * build and buildPartial detect a spent builder.
             */
            private FacebookLendOfferRequestV1 result;

            private Builder() {
            }

            /**
             * Called only on the parse paths. It turns the missing-field error into
             * InvalidProtocolBufferException, so callers that parse need to catch only that
             * checked type.
             */
            private FacebookLendOfferRequestV1 buildParsed() throws InvalidProtocolBufferException {
                if(!this.isInitialized()) {
                    throw newUninitializedMessageException(this.result).asInvalidProtocolBufferException();
                } else {
                    return this.buildPartial();
                }
            }

            /**
             * The only place a builder gets its first result. The private constructor leaves
             * result null, so every public way to obtain a builder must go through here.
             */
            private static Builder create() {
                Builder builder = new Builder();
                builder.result = new FacebookLendOfferRequestV1();
                return builder;
            }

            /**
             * Swaps in a fresh message instead of resetting each field, so every has-flag returns
             * to false at once. Calling it after build throws IllegalStateException.
             */
            public Builder clear() {
                if(this.result == null) {
                    throw new IllegalStateException("Cannot call clear() after build().");
                } else {
                    this.result = new FacebookLendOfferRequestV1();
                    return this;
                }
            }

            /**
             * Lowers the flag and restores 0L, so the field drops out of serialization and no
             * longer satisfies isInitialized.
             */
            public Builder clearDeliveryId() {
                this.result.hasDeliveryId = false;
                this.result.deliveryId_ = 0L;
                return this;
            }

            /**
             * Restores the value held by the default instance, which is the same value a newly
             * created message starts with.
             */
            public Builder clearEan() {
                this.result.hasEan = false;
                this.result.ean_ = FacebookLendOfferRequestV1.getDefaultInstance().getEan();
                return this;
            }

            public Builder clearFacebookId() {
                this.result.hasFacebookId = false;
                this.result.facebookId_ = FacebookLendOfferRequestV1.getDefaultInstance().getFacebookId();
                return this;
            }

            public Builder clearLendMessage() {
                this.result.hasLendMessage = false;
                this.result.lendMessage_ = FacebookLendOfferRequestV1.getDefaultInstance().getLendMessage();
                return this;
            }

            /**
             * Copies into a new builder only the fields whose has-flag is set. Strings are shared
             * rather than duplicated, which is harmless because Java strings are immutable. After
             * the copy, the two builders change independently.
             */
            public Builder clone() {
                return create().mergeFrom(this.result);
            }

            public FacebookLendOfferRequestV1 getDefaultInstanceForType() {
                return FacebookLendOfferRequestV1.getDefaultInstance();
            }

            public long getDeliveryId() {
                return this.result.getDeliveryId();
            }

            public String getEan() {
                return this.result.getEan();
            }

            public String getFacebookId() {
                return this.result.getFacebookId();
            }

            public String getLendMessage() {
                return this.result.getLendMessage();
            }

            public boolean hasDeliveryId() {
                return this.result.hasDeliveryId();
            }

            public boolean hasEan() {
                return this.result.hasEan();
            }

            public boolean hasFacebookId() {
                return this.result.hasFacebookId();
            }

            public boolean hasLendMessage() {
                return this.result.hasLendMessage();
            }

            public boolean isInitialized() {
                return this.result.isInitialized();
            }

            /**
             * Gives the protobuf base builder access to the message being built, for example for
             * its own mergeFrom overloads that take bytes or streams.
             */
            protected FacebookLendOfferRequestV1 internalGetResult() {
                return this.result;
            }

            /**
             * Loops, reading one tag at a time, until readTag returns 0 at the end of the input.
             * Each known tag goes to its setter, so a field that appears twice takes its last
             * value. Fields absent from the input keep whatever the builder already held, which is
             * why this method merges rather than replaces.
             */
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                while(true) {
                    int tag = input.readTag();
                    switch(tag) {
                        // readTag yields 0 when no bytes remain, and that ends the message.
                        case 0:
                            return this;
                        // Handles any other tag, including a known field number sent with an
                        // unexpected wire type. parseUnknownField skips such a field and returns
                        // false only on an end-group tag, which also ends this message.
                        default:
                            if(this.parseUnknownField(input, extensionRegistry, tag)) {
                                break;
                            }

                            return this;
                        // A tag is the field number shifted left three bits, plus the wire type.
                        // So 8 is field 1 as a varint, 18 is field 2 length-delimited, 26 is field
                        // 3, and 34 is field 4. A field 1 sent as tag 10 would fall to default and
                        // be skipped.
                        case 8:
                            this.setDeliveryId(input.readInt64());
                            break;
                        case 18:
                            this.setEan(input.readString());
                            break;
                        case 26:
                            this.setFacebookId(input.readString());
                            break;
                        // This last case has no break, but the switch ends here anyway, and the
                        // loop goes on to read the next tag.
                        case 34:
                            this.setLendMessage(input.readString());
                    }
                }
            }

            /**
             * Copies each field that is set in other over this builder and leaves fields unset in
             * other untouched. Example: a builder holding ean "A", merged with a message holding
             * only deliveryId 7, ends with ean "A" and deliveryId 7. The identity check skips the
             * shared default instance, which has nothing set.
             */
            public Builder mergeFrom(FacebookLendOfferRequestV1 other) {
                if(other == FacebookLendOfferRequestV1.getDefaultInstance()) {
                    return this;
                } else {
                    if(other.hasDeliveryId()) {
                        this.setDeliveryId(other.getDeliveryId());
                    }

                    if(other.hasEan()) {
                        this.setEan(other.getEan());
                    }

                    if(other.hasFacebookId()) {
                        this.setFacebookId(other.getFacebookId());
                    }

                    if(other.hasLendMessage()) {
                        this.setLendMessage(other.getLendMessage());
                    }

                    return this;
                }
            }

            /**
             * Throws UninitializedMessageException when a required field is missing. If result is
             * already null, the check is skipped and buildPartial reports the reuse with
             * IllegalStateException instead.
             */
            public FacebookLendOfferRequestV1 build() {
                if(this.result != null && !this.isInitialized()) {
                    throw newUninitializedMessageException(this.result);
                } else {
                    return this.buildPartial();
                }
            }

            /**
             * Hands over the instance without checking required fields and sets result to null.
             * Any later setter call on this builder then dereferences null, so no change can reach
             * the message already returned.
             */
            public FacebookLendOfferRequestV1 buildPartial() {
                if(this.result == null) {
                    throw new IllegalStateException("build() has already been called on this Builder.");
                } else {
                    FacebookLendOfferRequestV1 returnMe = this.result;
                    this.result = null;
                    return returnMe;
                }
            }

            /**
             * Accepts any long, including 0L. The flag is raised in every case, so an explicit
             * zero is still serialized and still counts toward isInitialized.
             */
            public Builder setDeliveryId(long value) {
                this.result.hasDeliveryId = true;
                this.result.deliveryId_ = value;
                return this;
            }

            /**
             * Rejects null with NullPointerException before touching the message, so a failed call
             * leaves the field as it was. An empty string is accepted and marks the field as set.
             */
            public Builder setEan(String value) {
                if(value == null) {
                    throw new NullPointerException();
                } else {
                    this.result.hasEan = true;
                    this.result.ean_ = value;
                    return this;
                }
            }

            /**
             * Same null rule as setEan. Setting facebookId, together with deliveryId and ean, is
             * what lets build succeed.
             */
            public Builder setFacebookId(String value) {
                if(value == null) {
                    throw new NullPointerException();
                } else {
                    this.result.hasFacebookId = true;
                    this.result.facebookId_ = value;
                    return this;
                }
            }

            /**
             * Same null rule. lendMessage is optional, so leaving it unset never blocks build.
             */
            public Builder setLendMessage(String value) {
                if(value == null) {
                    throw new NullPointerException();
                } else {
                    this.result.hasLendMessage = true;
                    this.result.lendMessage_ = value;
                    return this;
                }
            }
        }
    }

    /**
     * Message with one required enum field, status, at field number 1. The enum has a single
     * constant, so any message that passes isInitialized carries that constant.
     */
    public static final class FacebookLendOfferResponseV1 extends GeneratedMessageLite {
        public static final int STATUS_FIELD_NUMBER = 1;
        /**
         * Made with the noInit constructor, which leaves status_ null; the static block below then
         * sets status_ through initFields.
         */
        private static final FacebookLendOfferResponseV1 defaultInstance = new FacebookLendOfferResponseV1(true);
        private boolean hasStatus;
        /**
         * Holds an enum constant, never a raw number. Unknown numbers read from the wire are
         * filtered out in Builder.mergeFrom before they reach this field.
         */
        private FacebookLendOffer.FacebookLendOfferStatusV1 status_;
        private int memoizedSerializedSize = -1;

        static {
            FacebookLendOffer.internalForceInit();
            defaultInstance.initFields();
        }

        private FacebookLendOfferResponseV1() {
            this.initFields();
        }

        private FacebookLendOfferResponseV1(boolean noInit) {
        }

        public static FacebookLendOfferResponseV1 getDefaultInstance() {
            return defaultInstance;
        }

        public static Builder newBuilder() {
            return FacebookLendOfferResponseV1.Builder.create();
        }

        public static Builder newBuilder(FacebookLendOfferResponseV1 prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public static FacebookLendOfferResponseV1 parseDelimitedFrom(InputStream input) throws IOException {
            Builder builder = newBuilder();
            return !builder.mergeDelimitedFrom(input)?null:builder.buildParsed();
        }

        public static FacebookLendOfferResponseV1 parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            Builder builder = newBuilder();
            return !builder.mergeDelimitedFrom(input, extensionRegistry)?null:builder.buildParsed();
        }

        public static FacebookLendOfferResponseV1 parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static FacebookLendOfferResponseV1 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static FacebookLendOfferResponseV1 parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static FacebookLendOfferResponseV1 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static FacebookLendOfferResponseV1 parseFrom(InputStream input) throws IOException {
            return ((Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static FacebookLendOfferResponseV1 parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        public static FacebookLendOfferResponseV1 parseFrom(CodedInputStream input) throws IOException {
            return ((Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static FacebookLendOfferResponseV1 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        /**
         * Unlike the request types, this initFields does real work. It gives status_ its default
         * constant, because status_ has no initializer on its declaration.
         */
        private void initFields() {
            this.status_ = FacebookLendOffer.FacebookLendOfferStatusV1.FACEBOOK_LEND_OFFER_SUCCESS;
        }

        public FacebookLendOfferResponseV1 getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * Status is written as its wire number, not its ordinal. FACEBOOK_LEND_OFFER_SUCCESS has
         * number 1, so the field takes 1 tag byte and 1 varint byte, 2 in all.
         */
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if(size != -1) {
                return size;
            } else {
                size = 0;
                if(this.hasStatus()) {
                    size += CodedOutputStream.computeEnumSize(1, this.getStatus().getNumber());
                }

                this.memoizedSerializedSize = size;
                return size;
            }
        }

        public FacebookLendOffer.FacebookLendOfferStatusV1 getStatus() {
            return this.status_;
        }

        public boolean hasStatus() {
            return this.hasStatus;
        }

        /**
         * Status is the only field, and it is required. A response with no status set fails both
         * build and parse.
         */
        public final boolean isInitialized() {
            return this.hasStatus;
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Writes the wire number from getNumber. The reading side maps it back with valueOf in
         * Builder.mergeFrom.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            this.getSerializedSize();
            if(this.hasStatus()) {
                output.writeEnum(1, this.getStatus().getNumber());
            }

        }

        /**
         * Builder with the same life cycle as the request builders: it has one private result, and
         * build or buildPartial hands that result over and nulls the field.
         */
        public static final class Builder extends GeneratedMessageLite.Builder<FacebookLendOfferResponseV1, Builder> {
            private FacebookLendOfferResponseV1 result;

            private Builder() {
            }

            private FacebookLendOfferResponseV1 buildParsed() throws InvalidProtocolBufferException {
                if(!this.isInitialized()) {
                    throw newUninitializedMessageException(this.result).asInvalidProtocolBufferException();
                } else {
                    return this.buildPartial();
                }
            }

            private static Builder create() {
                Builder builder = new Builder();
                builder.result = new FacebookLendOfferResponseV1();
                return builder;
            }

            public Builder clear() {
                if(this.result == null) {
                    throw new IllegalStateException("Cannot call clear() after build().");
                } else {
                    this.result = new FacebookLendOfferResponseV1();
                    return this;
                }
            }

            /**
             * Lowers the flag and puts back the same constant that initFields sets, so getStatus
             * on this type never returns null once construction has finished.
             */
            public Builder clearStatus() {
                this.result.hasStatus = false;
                this.result.status_ = FacebookLendOffer.FacebookLendOfferStatusV1.FACEBOOK_LEND_OFFER_SUCCESS;
                return this;
            }

            public Builder clone() {
                return create().mergeFrom(this.result);
            }

            public FacebookLendOfferResponseV1 getDefaultInstanceForType() {
                return FacebookLendOfferResponseV1.getDefaultInstance();
            }

            public FacebookLendOffer.FacebookLendOfferStatusV1 getStatus() {
                return this.result.getStatus();
            }

            public boolean hasStatus() {
                return this.result.hasStatus();
            }

            public boolean isInitialized() {
                return this.result.isInitialized();
            }

            protected FacebookLendOfferResponseV1 internalGetResult() {
                return this.result;
            }

            /**
             * Same tag loop as the request builders; tag 8 is field 1 as a varint.
             */
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                while(true) {
                    int tag = input.readTag();
                    switch(tag) {
                        case 0:
                            return this;
                        default:
                            if(this.parseUnknownField(input, extensionRegistry, tag)) {
                                break;
                            }

                            return this;
                        case 8:
                            // valueOf returns null for any number other than 1, and such a value
                            // is dropped without setting status. Unless an earlier occurrence
                            // already set status, buildParsed then rejects the message as
                            // uninitialized.
                            FacebookLendOffer.FacebookLendOfferStatusV1 value = FacebookLendOffer.FacebookLendOfferStatusV1.valueOf(input.readEnum());
                            if(value != null) {
                                this.setStatus(value);
                            }
                    }
                }
            }

            /**
             * Copies status only when other has it set. Merging the default instance or an unset
             * message changes nothing.
             */
            public Builder mergeFrom(FacebookLendOfferResponseV1 other) {
                if(other == FacebookLendOfferResponseV1.getDefaultInstance()) {
                    return this;
                } else {
                    if(other.hasStatus()) {
                        this.setStatus(other.getStatus());
                    }

                    return this;
                }
            }

            /**
             * Fails with UninitializedMessageException while status is unset, and with
             * IllegalStateException if the builder was already used.
             */
            public FacebookLendOfferResponseV1 build() {
                if(this.result != null && !this.isInitialized()) {
                    throw newUninitializedMessageException(this.result);
                } else {
                    return this.buildPartial();
                }
            }

            public FacebookLendOfferResponseV1 buildPartial() {
                if(this.result == null) {
                    throw new IllegalStateException("build() has already been called on this Builder.");
                } else {
                    FacebookLendOfferResponseV1 returnMe = this.result;
                    this.result = null;
                    return returnMe;
                }
            }

            /**
             * Rejects null, so status_ can only ever hold a real constant.
             */
            public Builder setStatus(FacebookLendOffer.FacebookLendOfferStatusV1 value) {
                if(value == null) {
                    throw new NullPointerException();
                } else {
                    this.result.hasStatus = true;
                    this.result.status_ = value;
                    return this;
                }
            }
        }
    }

    /**
     * Two required fields, numbered in reverse compared with FacebookLendOfferRequestV1: ean is
     * field 1 and deliveryId is field 2. Bytes written by one of these types therefore do not
     * yield the same fields when read as the other.
     */
    public static final class GetFacebookLendOfferTokenRequestV1 extends GeneratedMessageLite {
        public static final int EAN_FIELD_NUMBER = 1;
        public static final int DELIVERYID_FIELD_NUMBER = 2;
        private static final GetFacebookLendOfferTokenRequestV1 defaultInstance = new GetFacebookLendOfferTokenRequestV1(true);
        private boolean hasEan;
        private boolean hasDeliveryId;
        /**
         * Unlike the first message type, these fields get their defaults in the constructors
         * rather than on the declarations.
         */
        private String ean_;
        private long deliveryId_;
        private int memoizedSerializedSize;

        static {
            FacebookLendOffer.internalForceInit();
            defaultInstance.initFields();
        }

        /**
         * Both constructors set the same default values, so fresh instances and the default
         * instance start alike. Only this constructor also calls initFields, which is empty here.
         */
        private GetFacebookLendOfferTokenRequestV1() {
            this.ean_ = "";
            this.deliveryId_ = 0L;
            this.memoizedSerializedSize = -1;
            this.initFields();
        }
        /**
         * Used only for defaultInstance. The static block calls initFields on the result, which
         * has no effect for this type.
         */
        private GetFacebookLendOfferTokenRequestV1(boolean noInit) {
            this.ean_ = "";
            this.deliveryId_ = 0L;
            this.memoizedSerializedSize = -1;
        }

        public static GetFacebookLendOfferTokenRequestV1 getDefaultInstance() {
            return defaultInstance;
        }

        public static Builder newBuilder() {
            return GetFacebookLendOfferTokenRequestV1.Builder.create();
        }

        public static Builder newBuilder(GetFacebookLendOfferTokenRequestV1 prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * Returns null on a cleanly ended stream, and otherwise one length-prefixed message
         * checked by buildParsed.
         */
        public static GetFacebookLendOfferTokenRequestV1 parseDelimitedFrom(InputStream input) throws IOException {
            Builder builder = newBuilder();
            return !builder.mergeDelimitedFrom(input)?null:builder.buildParsed();
        }

        public static GetFacebookLendOfferTokenRequestV1 parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            Builder builder = newBuilder();
            return !builder.mergeDelimitedFrom(input, extensionRegistry)?null:builder.buildParsed();
        }

        /**
         * Fails with InvalidProtocolBufferException if either ean or deliveryId is missing from
         * the input.
         */
        public static GetFacebookLendOfferTokenRequestV1 parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static GetFacebookLendOfferTokenRequestV1 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static GetFacebookLendOfferTokenRequestV1 parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static GetFacebookLendOfferTokenRequestV1 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static GetFacebookLendOfferTokenRequestV1 parseFrom(InputStream input)  throws IOException {
            return ((Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static GetFacebookLendOfferTokenRequestV1 parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        public static GetFacebookLendOfferTokenRequestV1 parseFrom(CodedInputStream input) throws IOException {
            return ((Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static GetFacebookLendOfferTokenRequestV1 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        private void initFields() {
        }

        public GetFacebookLendOfferTokenRequestV1 getDefaultInstanceForType() {
            return defaultInstance;
        }

        public long getDeliveryId() {
            return this.deliveryId_;
        }

        public String getEan() {
            return this.ean_;
        }

        /**
         * Sizes ean first, then deliveryId, matching the field numbers. Example: ean "abc" takes 1
         * + 1 + 3 = 5 bytes and deliveryId 1 takes 1 + 1 = 2, so the total is 7.
         */
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.hasEan()) {
                    size += CodedOutputStream.computeStringSize(1, this.getEan());
                }

                if (this.hasDeliveryId()) {
                    size += CodedOutputStream.computeInt64Size(2, this.getDeliveryId());
                }

                this.memoizedSerializedSize = size;
                return size;
            }
        }

        public boolean hasDeliveryId() {
            return this.hasDeliveryId;
        }

        public boolean hasEan() {
            return this.hasEan;
        }

        /**
         * Both fields are required. The ternary form is the same test as hasEan && hasDeliveryId.
         */
        public final boolean isInitialized() {
            return !this.hasEan? false: this.hasDeliveryId;
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Writes ean at field 1 before deliveryId at field 2, which keeps the output in ascending
         * field-number order.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            this.getSerializedSize();
            if (this.hasEan()) {
                output.writeString(1, this.getEan());
            }

            if (this.hasDeliveryId()) {
                output.writeInt64(2, this.getDeliveryId());
            }

        }

        /**
         * Same builder life cycle as the others, written with early returns instead of else
         * branches; the behavior is the same.
         */
        public static final class Builder extends GeneratedMessageLite.Builder<GetFacebookLendOfferTokenRequestV1, Builder> {

            private GetFacebookLendOfferTokenRequestV1 result;

            private Builder() {
            }

            /**
             * Turns a missing field into InvalidProtocolBufferException on the parse paths.
             */
            private GetFacebookLendOfferTokenRequestV1 buildParsed() throws InvalidProtocolBufferException {
                if (!isInitialized()) {
                    throw newUninitializedMessageException(result).asInvalidProtocolBufferException();
                }
                return buildPartial();
            }

            private static Builder create() {
                Builder builder = new Builder();
                builder.result = new GetFacebookLendOfferTokenRequestV1();
                return builder;
            }

            @Override
            public Builder clear() {
                // Refuses to run on a spent builder, because after build there is no instance left
                // to replace.
                if (this.result == null) {
                    throw new IllegalStateException("Cannot call clear() after build().");
                }
                this.result = new GetFacebookLendOfferTokenRequestV1();
                return this;
            }

            public Builder clearDeliveryId() {
                result.hasDeliveryId = false;
                result.deliveryId_ = 0L;
                return this;
            }

            public Builder clearEan() {
                result.hasEan = false;
                // The unqualified getDefaultInstance resolves to the enclosing message's static
                // method, because the Builder declares none of its own.
                result.ean_ = getDefaultInstance().getEan();
                return this;
            }

            /**
             * Copies only the set fields into a new builder. It needs result to be non-null, so
             * call it before build.
             */
            @Override
            public Builder clone() {
                return create().mergeFrom(result);
            }

            @Override
            public GetFacebookLendOfferTokenRequestV1 getDefaultInstanceForType() {
                return getDefaultInstance();
            }

            public long getDeliveryId() {
                return result.getDeliveryId();
            }

            public String getEan() {
                return result.getEan();
            }

            public boolean hasDeliveryId() {
                return result.hasDeliveryId();
            }

            public boolean hasEan() {
                return result.hasEan();
            }

            @Override
            public boolean isInitialized() {
                return result.isInitialized();
            }

            @Override
            protected GetFacebookLendOfferTokenRequestV1 internalGetResult() {
                return result;
            }

            /**
             * Tag 10 is field 1 length-delimited, which is ean, and tag 16 is field 2 as a varint,
             * which is deliveryId. These are the reverse of the tags that
             * FacebookLendOfferRequestV1's mergeFrom uses for the same names.
             */
            @Override
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                    case 0:
                        return this;
                    default:
                        // The test is negated here compared with the other builders, but the
                        // effect is the same: return on an end-group tag, otherwise skip the field
                        // and keep reading.
                        if (!parseUnknownField(input, extensionRegistry, tag)) {
                            return this;
                        }

                        break;
                    case 10:
                        setEan(input.readString());
                        break;
                    // Falls out of the switch with no break; the loop then reads the next tag.
                    case 16:
                        setDeliveryId(input.readInt64());

                    }

                }
            }

            /**
             * Copies set fields only. Example: merging a message that has only ean "x" leaves any
             * deliveryId already in the builder unchanged.
             */
            public Builder mergeFrom(GetFacebookLendOfferTokenRequestV1 other) {
                if (other == getDefaultInstance()) {
                    return this;
                }
                if (other.hasEan()) {
                    setEan(other.getEan());
                }

                if (other.hasDeliveryId()) {
                    setDeliveryId(other.getDeliveryId());
                }

                return this;
            }

            /**
             * build succeeds only once both ean and deliveryId have been set.
             */
            @Override
            public GetFacebookLendOfferTokenRequestV1 build() {
                if (result != null && !isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return buildPartial();
            }

            /**
             * Skips the required-field check. The returned message may lack fields, and writeTo
             * will still serialize whatever is set.
             */
            @Override
            public GetFacebookLendOfferTokenRequestV1 buildPartial() {
                if (result == null) {
                    throw new IllegalStateException("build() has already been called on this Builder.");
                }
                GetFacebookLendOfferTokenRequestV1 returnMe = result;
                result = null;
                return returnMe;
            }

            /**
             * Marks deliveryId as set even for 0L, so an explicit zero satisfies isInitialized.
             */
            public Builder setDeliveryId(long value) {
                result.hasDeliveryId = true;
                result.deliveryId_ = value;
                return this;
            }

            /**
             * Rejects null before changing anything.
             */
            public Builder setEan(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasEan = true;
                result.ean_ = value;
                return this;
            }
        }
    }

    /**
     * Carries one required string, token, at field 1. Its wire layout matches
     * GetPublicLendOfferTokenResponseV1, so bytes written by either type parse into the other with
     * the same token.
     */
    public static final class GetFacebookLendOfferTokenResponseV1 extends GeneratedMessageLite {
        public static final int TOKEN_FIELD_NUMBER = 1;
        private static final GetFacebookLendOfferTokenResponseV1 defaultInstance = new GetFacebookLendOfferTokenResponseV1(true);
        private boolean hasToken;
        private String token_;
        private int memoizedSerializedSize;

        static {
            FacebookLendOffer.internalForceInit();
            defaultInstance.initFields();
        }

        /**
         * Starts with the declared default token and the has-flag false, so a new instance is not
         * initialized until setToken runs.
         */
        private GetFacebookLendOfferTokenResponseV1() {
            this.token_ = "";
            this.memoizedSerializedSize = -1;
            this.initFields();
        }

        private GetFacebookLendOfferTokenResponseV1(boolean noInit) {
            this.token_ = "";
            this.memoizedSerializedSize = -1;
        }

        public static GetFacebookLendOfferTokenResponseV1 getDefaultInstance() {
            return defaultInstance;
        }

        public static Builder newBuilder() {
            return GetFacebookLendOfferTokenResponseV1.Builder.create();
        }

        public static Builder newBuilder(GetFacebookLendOfferTokenResponseV1 prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * Returns null at a clean end of stream. Otherwise it reads one length-prefixed message
         * and requires token in it.
         */
        public static GetFacebookLendOfferTokenResponseV1 parseDelimitedFrom(InputStream input) throws IOException {
            Builder builder = newBuilder();
            return !builder.mergeDelimitedFrom(input)?null:builder.buildParsed();
        }

        public static GetFacebookLendOfferTokenResponseV1 parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            Builder builder = newBuilder();
            return !builder.mergeDelimitedFrom(input, extensionRegistry)? null: builder.buildParsed();
        }

        /**
         * Fails with InvalidProtocolBufferException when the input has no token field.
         */
        public static GetFacebookLendOfferTokenResponseV1 parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static GetFacebookLendOfferTokenResponseV1 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static GetFacebookLendOfferTokenResponseV1 parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static GetFacebookLendOfferTokenResponseV1 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static GetFacebookLendOfferTokenResponseV1 parseFrom(InputStream input) throws IOException {
            return ((Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static GetFacebookLendOfferTokenResponseV1 parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        public static GetFacebookLendOfferTokenResponseV1 parseFrom(CodedInputStream input) throws IOException {
            return ((Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static GetFacebookLendOfferTokenResponseV1 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        private void initFields() {
        }

        public GetFacebookLendOfferTokenResponseV1 getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * Example: token "abc" takes 1 + 1 + 3 = 5 bytes. A 200-character ASCII token needs a
         * 2-byte length prefix, because 200 is above 127, giving 1 + 2 + 200 = 203.
         */
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.hasToken()) {
                    size += CodedOutputStream.computeStringSize(1, this.getToken());
                }

                this.memoizedSerializedSize = size;
                return size;
            }
        }

        public String getToken() {
            return token_;
        }

        public boolean hasToken() {
            return hasToken;
        }

        /**
         * token is required, so an empty response fails both build and parse.
         */
        public final boolean isInitialized() {
            return hasToken;
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Writes the token only when its flag is set, so an unset message serializes to zero
         * bytes.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            this.getSerializedSize();
            if (this.hasToken()) {
                output.writeString(1, this.getToken());
            }

        }

        /**
         * Same life cycle as the other builders; the whole message is a single token.
         */
        public static final class Builder extends GeneratedMessageLite.Builder<GetFacebookLendOfferTokenResponseV1, Builder> {

            private GetFacebookLendOfferTokenResponseV1 result;

            private Builder() {
            }

            private GetFacebookLendOfferTokenResponseV1 buildParsed() throws InvalidProtocolBufferException {
                if (!isInitialized()) {
                    throw newUninitializedMessageException(result).asInvalidProtocolBufferException();
                }
                return buildPartial();
            }

            private static Builder create() {
                Builder builder = new Builder();
                builder.result = new GetFacebookLendOfferTokenResponseV1();
                return builder;
            }

            @Override
            public Builder clear() {
                if (result == null) {
                    throw new IllegalStateException("Cannot call clear() after build().");
                }
                result = new GetFacebookLendOfferTokenResponseV1();
                return this;
            }

            /**
             * Lowers the flag and restores the default instance's token, so the message becomes
             * uninitialized again.
             */
            public Builder clearToken() {
                result.hasToken = false;
                result.token_ = getDefaultInstance().getToken();
                return this;
            }

            @Override
            public Builder clone() {
                return create().mergeFrom(result);
            }

            @Override
            public GetFacebookLendOfferTokenResponseV1 getDefaultInstanceForType() {
                return getDefaultInstance();
            }

            public String getToken() {
                return result.getToken();
            }

            public boolean hasToken() {
                return result.hasToken();
            }

            @Override
            public boolean isInitialized() {
                return result.isInitialized();
            }

            @Override
            protected GetFacebookLendOfferTokenResponseV1 internalGetResult() {
                return result;
            }

            /**
             * Tag 10 is field 1 length-delimited, which is the only known field. If token appears
             * more than once, the last value wins.
             */
            @Override
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch(tag) {
                        case 0:
                            return this;
                        default:
                            if (!parseUnknownField(input, extensionRegistry, tag)) {
                                return this;
                            }

                            break;
                        case 10:
                            setToken(input.readString());
                    }

                }
            }

            /**
             * Copies token only when other has it set.
             */
            public Builder mergeFrom(GetFacebookLendOfferTokenResponseV1 other) {
                if (other == getDefaultInstance()) {
                    return this;
                }
                if (other.hasToken()) {
                    setToken(other.getToken());
                }

                return this;
            }

            /**
             * Throws until setToken has been called, and throws IllegalStateException on a spent
             * builder.
             */
            @Override
            public GetFacebookLendOfferTokenResponseV1 build() {
                if (result != null && !isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return buildPartial();
            }

            @Override
            public GetFacebookLendOfferTokenResponseV1 buildPartial() {
                if (result == null) {
                    throw new IllegalStateException("build() has already been called on this Builder.");
                }
                GetFacebookLendOfferTokenResponseV1 returnMe = result;
                result = null;
                return returnMe;
            }

            /**
             * Rejects null and accepts any other string, including an empty one.
             */
            public Builder setToken(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.hasToken = true;
                result.token_ = value;
                return this;
            }
        }
    }

    /**
     * Lite enum whose single constant carries a separate index and wire number. getNumber exposes
     * the wire number for writing, and valueOf maps numbers back when reading.
     */
    public static enum FacebookLendOfferStatusV1 implements Internal.EnumLite {
        /**
         * Index 0, wire number 1. Only the number reaches the wire, through getNumber.
         */
        FACEBOOK_LEND_OFFER_SUCCESS(0, 1);

        private final int index;
        private final int value;
        /**
         * Lets the protobuf runtime look up constants by wire number; it delegates to valueOf and
         * so gives null for unknown numbers.
         */
        private static Internal.EnumLiteMap<FacebookLendOffer.FacebookLendOfferStatusV1> internalValueMap = new Internal.EnumLiteMap() {
            public FacebookLendOffer.FacebookLendOfferStatusV1 findValueByNumber(int number) {
                return FacebookLendOffer.FacebookLendOfferStatusV1.valueOf(number);
            }
        };

        /**
         * Returns the wire number rather than the ordinal. For the single constant these are 1 and
         * 0.
         */
        public final int getNumber() {
            return this.value;
        }

        /**
         * This int overload sits beside the implicit valueOf(String) that every Java enum has. It
         * returns null for every number except 1, so callers must check for null, as
         * FacebookLendOfferResponseV1's builder does.
         */
        public static FacebookLendOffer.FacebookLendOfferStatusV1 valueOf(int value) {
            switch(value) {
                case 1:
                    return FACEBOOK_LEND_OFFER_SUCCESS;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<FacebookLendOffer.FacebookLendOfferStatusV1> internalGetValueMap() {
            return internalValueMap;
        }

        /**
         * Stores both numbers; the wire number is the one every read and write in this file goes
         * through.
         */
        private FacebookLendOfferStatusV1(int index, int value) {
            this.index = index;
            this.value = value;
        }
    }

    /**
     * Three fields: deliveryId at 1, ean at 2 and lendMessage at 3. Only deliveryId and ean are
     * required. Compared with FacebookLendOfferRequestV1 it has no facebookId, so lendMessage sits
     * at field 3 instead of 4.
     */
    public static final class PublicLendOfferRequestV1 extends GeneratedMessageLite {
        public static final int DELIVERYID_FIELD_NUMBER = 1;
        public static final int EAN_FIELD_NUMBER = 2;
        public static final int LENDMESSAGE_FIELD_NUMBER = 3;
        private static final PublicLendOfferRequestV1 defaultInstance = new PublicLendOfferRequestV1(true);
        private boolean hasDeliveryId;
        private boolean hasEan;
        private boolean hasLendMessage;
        private long deliveryId_;
        private String ean_;
        private String lendMessage_;
        /**
         * -1 until getSerializedSize first runs; it is set in both constructors below.
         */
        private int memoizedSerializedSize;

        static {
            FacebookLendOffer.internalForceInit();
            defaultInstance.initFields();
        }

        /**
         * Sets the defaults explicitly before the empty initFields call. A fresh instance has no
         * flag raised.
         */
        private PublicLendOfferRequestV1() {
            this.deliveryId_ = 0L;
            this.ean_ = "";
            this.lendMessage_ = "";
            this.memoizedSerializedSize = -1;
            this.initFields();
        }

        /**
         * Sets the same defaults, for the default instance only.
         */
        private PublicLendOfferRequestV1(boolean noInit) {
            this.deliveryId_ = 0L;
            this.ean_ = "";
            this.lendMessage_ = "";
            this.memoizedSerializedSize = -1;
        }

        public static PublicLendOfferRequestV1 getDefaultInstance() {
            return defaultInstance;
        }

        public static Builder newBuilder() {
            return PublicLendOfferRequestV1.Builder.create();
        }

        public static Builder newBuilder(PublicLendOfferRequestV1 prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * Returns null at a clean end of stream, or one length-prefixed message that must hold
         * deliveryId and ean.
         */
        public static PublicLendOfferRequestV1 parseDelimitedFrom(InputStream input) throws IOException {
            Builder builder = newBuilder();
            return !builder.mergeDelimitedFrom(input)?null:builder.buildParsed();
        }

        public static PublicLendOfferRequestV1 parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            Builder builder = newBuilder();
            return !builder.mergeDelimitedFrom(input, extensionRegistry)?null:builder.buildParsed();
        }

        /**
         * Each overload fails with InvalidProtocolBufferException when deliveryId or ean is
         * absent; a missing lendMessage is accepted.
         */
        public static PublicLendOfferRequestV1 parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static PublicLendOfferRequestV1 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static PublicLendOfferRequestV1 parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static PublicLendOfferRequestV1 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static PublicLendOfferRequestV1 parseFrom(InputStream input) throws IOException {
            return ((Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static PublicLendOfferRequestV1 parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        public static PublicLendOfferRequestV1 parseFrom(CodedInputStream input) throws IOException {
            return ((Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static PublicLendOfferRequestV1 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        private void initFields() {
        }

        public PublicLendOfferRequestV1 getDefaultInstanceForType() {
            return defaultInstance;
        }

        public long getDeliveryId() {
            return this.deliveryId_;
        }

        public String getEan() {
            return this.ean_;
        }

        public String getLendMessage() {
            return this.lendMessage_;
        }

        /**
         * Example: deliveryId 5 (1 + 1 = 2 bytes), ean "abc" (5 bytes) and lendMessage "hi" (1 + 1
         * + 2 = 4 bytes) give 11.
         */
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if(size != -1) {
                return size;
            } else {
                size = 0;
                if(this.hasDeliveryId()) {
                    size += CodedOutputStream.computeInt64Size(1, this.getDeliveryId());
                }

                if(this.hasEan()) {
                    size += CodedOutputStream.computeStringSize(2, this.getEan());
                }

                if(this.hasLendMessage()) {
                    size += CodedOutputStream.computeStringSize(3, this.getLendMessage());
                }

                this.memoizedSerializedSize = size;
                return size;
            }
        }

        public boolean hasDeliveryId() {
            return this.hasDeliveryId;
        }

        public boolean hasEan() {
            return this.hasEan;
        }

        public boolean hasLendMessage() {
            return this.hasLendMessage;
        }

        /**
         * Requires deliveryId and ean only. A message that has both and no lendMessage passes.
         */
        public final boolean isInitialized() {
            return !this.hasDeliveryId?false:this.hasEan;
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Writes deliveryId, ean and lendMessage in that order, each only when flagged.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            this.getSerializedSize();
            if(this.hasDeliveryId()) {
                output.writeInt64(1, this.getDeliveryId());
            }

            if(this.hasEan()) {
                output.writeString(2, this.getEan());
            }

            if(this.hasLendMessage()) {
                output.writeString(3, this.getLendMessage());
            }

        }

        /**
         * Same builder life cycle as the other request types.
         */
        public static final class Builder extends GeneratedMessageLite.Builder<PublicLendOfferRequestV1, Builder> {
            private PublicLendOfferRequestV1 result;

            private Builder() {
            }

            private PublicLendOfferRequestV1 buildParsed() throws InvalidProtocolBufferException {
                if(!this.isInitialized()) {
                    throw newUninitializedMessageException(this.result).asInvalidProtocolBufferException();
                } else {
                    return this.buildPartial();
                }
            }

            /**
             * Gives the builder its first fresh message; newBuilder depends on this.
             */
            private static Builder create() {
                Builder builder = new Builder();
                builder.result = new PublicLendOfferRequestV1();
                return builder;
            }

            public Builder clear() {
                if(this.result == null) {
                    throw new IllegalStateException("Cannot call clear() after build().");
                } else {
                    this.result = new PublicLendOfferRequestV1();
                    return this;
                }
            }

            /**
             * Restores 0L and lowers the flag, which makes the message uninitialized again.
             */
            public Builder clearDeliveryId() {
                this.result.hasDeliveryId = false;
                this.result.deliveryId_ = 0L;
                return this;
            }

            public Builder clearEan() {
                this.result.hasEan = false;
                this.result.ean_ = PublicLendOfferRequestV1.getDefaultInstance().getEan();
                return this;
            }

            /**
             * lendMessage is optional, so clearing it never affects isInitialized.
             */
            public Builder clearLendMessage() {
                this.result.hasLendMessage = false;
                this.result.lendMessage_ = PublicLendOfferRequestV1.getDefaultInstance().getLendMessage();
                return this;
            }

            public Builder clone() {
                return create().mergeFrom(this.result);
            }

            public PublicLendOfferRequestV1 getDefaultInstanceForType() {
                return PublicLendOfferRequestV1.getDefaultInstance();
            }

            public long getDeliveryId() {
                return this.result.getDeliveryId();
            }

            public String getEan() {
                return this.result.getEan();
            }

            public String getLendMessage() {
                return this.result.getLendMessage();
            }

            public boolean hasDeliveryId() {
                return this.result.hasDeliveryId();
            }

            public boolean hasEan() {
                return this.result.hasEan();
            }

            public boolean hasLendMessage() {
                return this.result.hasLendMessage();
            }

            public boolean isInitialized() {
                return this.result.isInitialized();
            }

            protected PublicLendOfferRequestV1 internalGetResult() {
                return this.result;
            }

            /**
             * Tags 8, 18 and 26 map to fields 1, 2 and 3. Tag 26 here sets lendMessage, while in
             * FacebookLendOfferRequestV1 the same tag sets facebookId.
             */
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                while(true) {
                    int tag = input.readTag();
                    switch(tag) {
                        case 0:
                            return this;
                        // Skips any field this type does not know, such as field 4 from the other
                        // request type, and stops only on an end-group tag.
                        default:
                            if(this.parseUnknownField(input, extensionRegistry, tag)) {
                                break;
                            }

                            return this;
                        case 8:
                            this.setDeliveryId(input.readInt64());
                            break;
                        case 18:
                            this.setEan(input.readString());
                            break;
                        case 26:
                            this.setLendMessage(input.readString());
                    }
                }
            }

            /**
             * Copies the set fields only, so unset fields in other never erase values already held
             * in the builder.
             */
            public Builder mergeFrom(PublicLendOfferRequestV1 other) {
                if(other == PublicLendOfferRequestV1.getDefaultInstance()) {
                    return this;
                } else {
                    if(other.hasDeliveryId()) {
                        this.setDeliveryId(other.getDeliveryId());
                    }

                    if(other.hasEan()) {
                        this.setEan(other.getEan());
                    }

                    if(other.hasLendMessage()) {
                        this.setLendMessage(other.getLendMessage());
                    }

                    return this;
                }
            }

            /**
             * Throws UninitializedMessageException until deliveryId and ean are both set.
             */
            public PublicLendOfferRequestV1 build() {
                if(this.result != null && !this.isInitialized()) {
                    throw newUninitializedMessageException(this.result);
                } else {
                    return this.buildPartial();
                }
            }

            /**
             * Hands over the instance unchecked and marks the builder as spent.
             */
            public PublicLendOfferRequestV1 buildPartial() {
                if(this.result == null) {
                    throw new IllegalStateException("build() has already been called on this Builder.");
                } else {
                    PublicLendOfferRequestV1 returnMe = this.result;
                    this.result = null;
                    return returnMe;
                }
            }

            /**
             * Accepts any long; the flag is raised even for 0L.
             */
            public Builder setDeliveryId(long value) {
                this.result.hasDeliveryId = true;
                this.result.deliveryId_ = value;
                return this;
            }

            /**
             * Rejects null before any change.
             */
            public Builder setEan(String value) {
                if(value == null) {
                    throw new NullPointerException();
                } else {
                    this.result.hasEan = true;
                    this.result.ean_ = value;
                    return this;
                }
            }

            public Builder setLendMessage(String value) {
                if(value == null) {
                    throw new NullPointerException();
                } else {
                    this.result.hasLendMessage = true;
                    this.result.lendMessage_ = value;
                    return this;
                }
            }
        }
    }

    /**
     * Same layout as FacebookLendOfferResponseV1: one required enum status at field 1. Here
     * status_ has no initializer on its declaration, and its default comes only from initFields.
     */
    public static final class PublicLendOfferResponseV1 extends GeneratedMessageLite {
        public static final int STATUS_FIELD_NUMBER = 1;
        private static final PublicLendOfferResponseV1 defaultInstance = new PublicLendOfferResponseV1(true);
        private boolean hasStatus;
        /**
         * Stays null on the default instance until the static block runs initFields. Fresh
         * instances receive the constant through their constructor.
         */
        private FacebookLendOffer.PublicLendOfferStatusV1 status_;
        private int memoizedSerializedSize;

        static {
            FacebookLendOffer.internalForceInit();
            defaultInstance.initFields();
        }

        /**
         * Calls initFields so that status_ holds PUBLIC_LEND_OFFER_SUCCESS from the start, while
         * hasStatus stays false.
         */
        private PublicLendOfferResponseV1() {
            this.memoizedSerializedSize = -1;
            this.initFields();
        }

        /**
         * Leaves status_ null; the static block fills it for the default instance.
         */
        private PublicLendOfferResponseV1(boolean noInit) {
            this.memoizedSerializedSize = -1;
        }

        public static PublicLendOfferResponseV1 getDefaultInstance() {
            return defaultInstance;
        }

        public static PublicLendOfferResponseV1.Builder newBuilder() {
            return PublicLendOfferResponseV1.Builder.create();
        }

        public static PublicLendOfferResponseV1.Builder newBuilder(PublicLendOfferResponseV1 prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * Returns null at a clean end of stream; otherwise the message it reads must carry a
         * status.
         */
        public static PublicLendOfferResponseV1 parseDelimitedFrom(InputStream input) throws IOException {
            PublicLendOfferResponseV1.Builder builder = newBuilder();
            return !builder.mergeDelimitedFrom(input)?null:builder.buildParsed();
        }

        public static PublicLendOfferResponseV1 parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            PublicLendOfferResponseV1.Builder builder = newBuilder();
            return !builder.mergeDelimitedFrom(input, extensionRegistry)?null:builder.buildParsed();
        }

        public static PublicLendOfferResponseV1 parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return ((PublicLendOfferResponseV1.Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static PublicLendOfferResponseV1 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((PublicLendOfferResponseV1.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static PublicLendOfferResponseV1 parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return ((PublicLendOfferResponseV1.Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static PublicLendOfferResponseV1 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((PublicLendOfferResponseV1.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static PublicLendOfferResponseV1 parseFrom(InputStream input) throws IOException {
            return ((PublicLendOfferResponseV1.Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static PublicLendOfferResponseV1 parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((PublicLendOfferResponseV1.Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        public static PublicLendOfferResponseV1 parseFrom(CodedInputStream input) throws IOException {
            return ((PublicLendOfferResponseV1.Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static PublicLendOfferResponseV1 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((PublicLendOfferResponseV1.Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        /**
         * Sets the default constant; this is the only place the default is assigned outside
         * clearStatus.
         */
        private void initFields() {
            this.status_ = FacebookLendOffer.PublicLendOfferStatusV1.PUBLIC_LEND_OFFER_SUCCESS;
        }

        public PublicLendOfferResponseV1 getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * PUBLIC_LEND_OFFER_SUCCESS has wire number 1, so a set status takes 1 tag byte plus 1
         * varint byte, 2 in all.
         */
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if(size != -1) {
                return size;
            } else {
                size = 0;
                if(this.hasStatus()) {
                    size += CodedOutputStream.computeEnumSize(1, this.getStatus().getNumber());
                }

                this.memoizedSerializedSize = size;
                return size;
            }
        }

        public FacebookLendOffer.PublicLendOfferStatusV1 getStatus() {
            return this.status_;
        }

        public boolean hasStatus() {
            return this.hasStatus;
        }

        /**
         * Status is required, so a response with no status set fails build and parse.
         */
        public final boolean isInitialized() {
            return this.hasStatus;
        }

        public PublicLendOfferResponseV1.Builder newBuilderForType() {
            return newBuilder();
        }

        public PublicLendOfferResponseV1.Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Writes the wire number; the builder's mergeFrom maps it back with valueOf.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            this.getSerializedSize();
            if(this.hasStatus()) {
                output.writeEnum(1, this.getStatus().getNumber());
            }

        }

        /**
         * Same life cycle as the other builders.
         */
        public static final class Builder extends GeneratedMessageLite.Builder<PublicLendOfferResponseV1, PublicLendOfferResponseV1.Builder> {
            private PublicLendOfferResponseV1 result;

            private Builder() {
            }

            private PublicLendOfferResponseV1 buildParsed() throws InvalidProtocolBufferException {
                if(!this.isInitialized()) {
                    throw newUninitializedMessageException(this.result).asInvalidProtocolBufferException();
                } else {
                    return this.buildPartial();
                }
            }

            private static PublicLendOfferResponseV1.Builder create() {
                PublicLendOfferResponseV1.Builder builder = new PublicLendOfferResponseV1.Builder();
                builder.result = new PublicLendOfferResponseV1();
                return builder;
            }

            public PublicLendOfferResponseV1.Builder clear() {
                if(this.result == null) {
                    throw new IllegalStateException("Cannot call clear() after build().");
                } else {
                    this.result = new PublicLendOfferResponseV1();
                    return this;
                }
            }

            /**
             * Lowers the flag and restores the default constant, keeping status_ non-null.
             */
            public PublicLendOfferResponseV1.Builder clearStatus() {
                this.result.hasStatus = false;
                this.result.status_ = FacebookLendOffer.PublicLendOfferStatusV1.PUBLIC_LEND_OFFER_SUCCESS;
                return this;
            }

            public PublicLendOfferResponseV1.Builder clone() {
                return create().mergeFrom(this.result);
            }

            public PublicLendOfferResponseV1 getDefaultInstanceForType() {
                return PublicLendOfferResponseV1.getDefaultInstance();
            }

            public FacebookLendOffer.PublicLendOfferStatusV1 getStatus() {
                return this.result.getStatus();
            }

            public boolean hasStatus() {
                return this.result.hasStatus();
            }

            public boolean isInitialized() {
                return this.result.isInitialized();
            }

            protected PublicLendOfferResponseV1 internalGetResult() {
                return this.result;
            }

            /**
             * Tag 8 is field 1 as a varint, the only known field.
             */
            public PublicLendOfferResponseV1.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                while(true) {
                    int tag = input.readTag();
                    switch(tag) {
                        case 0:
                            return this;
                        default:
                            if(this.parseUnknownField(input, extensionRegistry, tag)) {
                                break;
                            }

                            return this;
                        case 8:
                            // valueOf gives null for any number other than 1, and such a value is
                            // discarded. The field then stays unset unless an earlier occurrence
                            // set it, and buildParsed rejects the message.
                            FacebookLendOffer.PublicLendOfferStatusV1 value = FacebookLendOffer.PublicLendOfferStatusV1.valueOf(input.readEnum());
                            if(value != null) {
                                this.setStatus(value);
                            }
                    }
                }
            }

            /**
             * Copies status only when other has it set.
             */
            public PublicLendOfferResponseV1.Builder mergeFrom(PublicLendOfferResponseV1 other) {
                if(other == PublicLendOfferResponseV1.getDefaultInstance()) {
                    return this;
                } else {
                    if(other.hasStatus()) {
                        this.setStatus(other.getStatus());
                    }

                    return this;
                }
            }

            /**
             * Throws until status is set, and throws IllegalStateException on a spent builder.
             */
            public PublicLendOfferResponseV1 build() {
                if(this.result != null && !this.isInitialized()) {
                    throw newUninitializedMessageException(this.result);
                } else {
                    return this.buildPartial();
                }
            }

            public PublicLendOfferResponseV1 buildPartial() {
                if(this.result == null) {
                    throw new IllegalStateException("build() has already been called on this Builder.");
                } else {
                    PublicLendOfferResponseV1 returnMe = this.result;
                    this.result = null;
                    return returnMe;
                }
            }

            /**
             * Rejects null, so status_ always holds a real constant after this call.
             */
            public PublicLendOfferResponseV1.Builder setStatus(FacebookLendOffer.PublicLendOfferStatusV1 value) {
                if(value == null) {
                    throw new NullPointerException();
                } else {
                    this.result.hasStatus = true;
                    this.result.status_ = value;
                    return this;
                }
            }
        }
    }

    /**
     * Two required fields with the same numbers as GetFacebookLendOfferTokenRequestV1: ean at 1
     * and deliveryId at 2. Bytes written by either type therefore parse into the other with the
     * same values.
     */
    public static final class GetPublicLendOfferTokenRequestV1 extends GeneratedMessageLite {
        public static final int EAN_FIELD_NUMBER = 1;
        public static final int DELIVERYID_FIELD_NUMBER = 2;
        private static final GetPublicLendOfferTokenRequestV1 defaultInstance = new GetPublicLendOfferTokenRequestV1(true);
        private boolean hasEan;
        private boolean hasDeliveryId;
        /**
         * Defaults come from these declarations, so both constructors can leave the fields alone.
         */
        private String ean_ = "";
        private long deliveryId_ = 0L;
        private int memoizedSerializedSize = -1;

        static {
            FacebookLendOffer.internalForceInit();
            defaultInstance.initFields();
        }

        /**
         * Calls the empty initFields; the fields already hold their declared defaults.
         */
        private GetPublicLendOfferTokenRequestV1() {
            this.initFields();
        }

        private GetPublicLendOfferTokenRequestV1(boolean noInit) {
        }

        public static GetPublicLendOfferTokenRequestV1 getDefaultInstance() {
            return defaultInstance;
        }

        public static Builder newBuilder() {
            return GetPublicLendOfferTokenRequestV1.Builder.create();
        }

        public static Builder newBuilder(GetPublicLendOfferTokenRequestV1 prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * Returns null at a clean end of stream; otherwise the message must carry both ean and
         * deliveryId.
         */
        public static GetPublicLendOfferTokenRequestV1 parseDelimitedFrom(InputStream input) throws IOException {
            Builder builder = newBuilder();
            return !builder.mergeDelimitedFrom(input)?null:builder.buildParsed();
        }

        public static GetPublicLendOfferTokenRequestV1 parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            Builder builder = newBuilder();
            return !builder.mergeDelimitedFrom(input, extensionRegistry)?null:builder.buildParsed();
        }

        /**
         * Fails with InvalidProtocolBufferException if ean or deliveryId is missing.
         */
        public static GetPublicLendOfferTokenRequestV1 parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static GetPublicLendOfferTokenRequestV1 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static GetPublicLendOfferTokenRequestV1 parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static GetPublicLendOfferTokenRequestV1 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static GetPublicLendOfferTokenRequestV1 parseFrom(InputStream input) throws IOException {
            return ((Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static GetPublicLendOfferTokenRequestV1 parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        public static GetPublicLendOfferTokenRequestV1 parseFrom(CodedInputStream input) throws IOException {
            return ((Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static GetPublicLendOfferTokenRequestV1 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        private void initFields() {
        }

        public GetPublicLendOfferTokenRequestV1 getDefaultInstanceForType() {
            return defaultInstance;
        }

        public long getDeliveryId() {
            return this.deliveryId_;
        }

        public String getEan() {
            return this.ean_;
        }

        /**
         * Sizes ean before deliveryId. Example: ean "abc" (5 bytes) and deliveryId 300 (1 tag byte
         * plus 2 varint bytes, 3 in all) give 8.
         */
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if(size != -1) {
                return size;
            } else {
                size = 0;
                if(this.hasEan()) {
                    size += CodedOutputStream.computeStringSize(1, this.getEan());
                }

                if(this.hasDeliveryId()) {
                    size += CodedOutputStream.computeInt64Size(2, this.getDeliveryId());
                }

                this.memoizedSerializedSize = size;
                return size;
            }
        }

        public boolean hasDeliveryId() {
            return this.hasDeliveryId;
        }

        public boolean hasEan() {
            return this.hasEan;
        }

        /**
         * Same test as hasEan && hasDeliveryId; both fields are required.
         */
        public final boolean isInitialized() {
            return !this.hasEan?false:this.hasDeliveryId;
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Writes ean at field 1, then deliveryId at field 2.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            this.getSerializedSize();
            if(this.hasEan()) {
                output.writeString(1, this.getEan());
            }

            if(this.hasDeliveryId()) {
                output.writeInt64(2, this.getDeliveryId());
            }

        }

        /**
         * Same builder life cycle as the other types.
         */
        public static final class Builder extends GeneratedMessageLite.Builder<GetPublicLendOfferTokenRequestV1, Builder> {
            private GetPublicLendOfferTokenRequestV1 result;

            private Builder() {
            }

            private GetPublicLendOfferTokenRequestV1 buildParsed() throws InvalidProtocolBufferException {
                if(!this.isInitialized()) {
                    throw newUninitializedMessageException(this.result).asInvalidProtocolBufferException();
                } else {
                    return this.buildPartial();
                }
            }

            private static Builder create() {
                Builder builder = new Builder();
                builder.result = new GetPublicLendOfferTokenRequestV1();
                return builder;
            }

            public Builder clear() {
                if(this.result == null) {
                    throw new IllegalStateException("Cannot call clear() after build().");
                } else {
                    this.result = new GetPublicLendOfferTokenRequestV1();
                    return this;
                }
            }

            /**
             * Lowers the flag and restores 0L.
             */
            public Builder clearDeliveryId() {
                this.result.hasDeliveryId = false;
                this.result.deliveryId_ = 0L;
                return this;
            }

            /**
             * Restores the default instance's ean and lowers the flag.
             */
            public Builder clearEan() {
                this.result.hasEan = false;
                this.result.ean_ = GetPublicLendOfferTokenRequestV1.getDefaultInstance().getEan();
                return this;
            }

            public Builder clone() {
                return create().mergeFrom(this.result);
            }

            public GetPublicLendOfferTokenRequestV1 getDefaultInstanceForType() {
                return GetPublicLendOfferTokenRequestV1.getDefaultInstance();
            }

            public long getDeliveryId() {
                return this.result.getDeliveryId();
            }

            public String getEan() {
                return this.result.getEan();
            }

            public boolean hasDeliveryId() {
                return this.result.hasDeliveryId();
            }

            public boolean hasEan() {
                return this.result.hasEan();
            }

            public boolean isInitialized() {
                return this.result.isInitialized();
            }

            protected GetPublicLendOfferTokenRequestV1 internalGetResult() {
                return this.result;
            }

            /**
             * Tag 10 sets ean from field 1 and tag 16 sets deliveryId from field 2. Other tags are
             * skipped until readTag returns 0 or an end-group tag appears.
             */
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                while(true) {
                    int tag = input.readTag();
                    switch(tag) {
                        case 0:
                            return this;
                        default:
                            if(this.parseUnknownField(input, extensionRegistry, tag)) {
                                break;
                            }

                            return this;
                        case 10:
                            this.setEan(input.readString());
                            break;
                        // Has no break; the switch ends and the loop reads the next tag.
                        case 16:
                            this.setDeliveryId(input.readInt64());
                    }
                }
            }

            /**
             * Copies set fields only and leaves the rest of the builder unchanged.
             */
            public Builder mergeFrom(GetPublicLendOfferTokenRequestV1 other) {
                if(other == GetPublicLendOfferTokenRequestV1.getDefaultInstance()) {
                    return this;
                } else {
                    if(other.hasEan()) {
                        this.setEan(other.getEan());
                    }

                    if(other.hasDeliveryId()) {
                        this.setDeliveryId(other.getDeliveryId());
                    }

                    return this;
                }
            }

            /**
             * Requires both fields before handing over the message.
             */
            public GetPublicLendOfferTokenRequestV1 build() {
                if(this.result != null && !this.isInitialized()) {
                    throw newUninitializedMessageException(this.result);
                } else {
                    return this.buildPartial();
                }
            }

            /**
             * Hands over the message unchecked and marks the builder as spent.
             */
            public GetPublicLendOfferTokenRequestV1 buildPartial() {
                if(this.result == null) {
                    throw new IllegalStateException("build() has already been called on this Builder.");
                } else {
                    GetPublicLendOfferTokenRequestV1 returnMe = this.result;
                    this.result = null;
                    return returnMe;
                }
            }

            public Builder setDeliveryId(long value) {
                this.result.hasDeliveryId = true;
                this.result.deliveryId_ = value;
                return this;
            }

            public Builder setEan(String value) {
                if(value == null) {
                    throw new NullPointerException();
                } else {
                    this.result.hasEan = true;
                    this.result.ean_ = value;
                    return this;
                }
            }
        }
    }

    /**
     * One required string, token, at field 1. Its layout matches
     * GetFacebookLendOfferTokenResponseV1.
     */
    public static final class GetPublicLendOfferTokenResponseV1 extends GeneratedMessageLite {
        public static final int TOKEN_FIELD_NUMBER = 1;
        private static final GetPublicLendOfferTokenResponseV1 defaultInstance = new GetPublicLendOfferTokenResponseV1(true);
        private boolean hasToken;
        private String token_;
        private int memoizedSerializedSize;

        static {
            FacebookLendOffer.internalForceInit();
            defaultInstance.initFields();
        }

        /**
         * Starts with the declared default token and no flag raised.
         */
        private GetPublicLendOfferTokenResponseV1() {
            this.token_ = "";
            this.memoizedSerializedSize = -1;
            this.initFields();
        }

        private GetPublicLendOfferTokenResponseV1(boolean noInit) {
            this.token_ = "";
            this.memoizedSerializedSize = -1;
        }

        public static GetPublicLendOfferTokenResponseV1 getDefaultInstance() {
            return defaultInstance;
        }

        public static Builder newBuilder() {
            return GetPublicLendOfferTokenResponseV1.Builder.create();
        }

        public static Builder newBuilder(GetPublicLendOfferTokenResponseV1 prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * Returns null at a clean end of stream; otherwise the message it reads must carry a
         * token.
         */
        public static GetPublicLendOfferTokenResponseV1 parseDelimitedFrom(InputStream input) throws IOException {
            Builder builder = newBuilder();
            return !builder.mergeDelimitedFrom(input)?null:builder.buildParsed();
        }

        public static GetPublicLendOfferTokenResponseV1 parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            Builder builder = newBuilder();
            return !builder.mergeDelimitedFrom(input, extensionRegistry)?null:builder.buildParsed();
        }

        /**
         * Fails with InvalidProtocolBufferException when token is absent.
         */
        public static GetPublicLendOfferTokenResponseV1 parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static GetPublicLendOfferTokenResponseV1 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static GetPublicLendOfferTokenResponseV1 parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data)).buildParsed();
        }

        public static GetPublicLendOfferTokenResponseV1 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static GetPublicLendOfferTokenResponseV1 parseFrom(InputStream input) throws IOException {
            return ((Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static GetPublicLendOfferTokenResponseV1 parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        public static GetPublicLendOfferTokenResponseV1 parseFrom(CodedInputStream input) throws IOException {
            return ((Builder)newBuilder().mergeFrom(input)).buildParsed();
        }

        public static GetPublicLendOfferTokenResponseV1 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        private void initFields() {
        }

        public GetPublicLendOfferTokenResponseV1 getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * Example: token "abc" takes 1 tag byte, 1 length byte and 3 data bytes, 5 in all.
         */
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if(size != -1) {
                return size;
            } else {
                size = 0;
                if(this.hasToken()) {
                    size += CodedOutputStream.computeStringSize(1, this.getToken());
                }

                this.memoizedSerializedSize = size;
                return size;
            }
        }

        public String getToken() {
            return this.token_;
        }

        public boolean hasToken() {
            return this.hasToken;
        }

        /**
         * token is the only field, and it is required.
         */
        public final boolean isInitialized() {
            return this.hasToken;
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Writes nothing when token is unset.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            this.getSerializedSize();
            if(this.hasToken()) {
                output.writeString(1, this.getToken());
            }

        }

        /**
         * Same builder life cycle as the other types.
         */
        public static final class Builder extends GeneratedMessageLite.Builder<GetPublicLendOfferTokenResponseV1, Builder> {

            private GetPublicLendOfferTokenResponseV1 result;

            private Builder() {
            }

            private GetPublicLendOfferTokenResponseV1 buildParsed() throws InvalidProtocolBufferException {
                if(!this.isInitialized()) {
                    throw newUninitializedMessageException(this.result).asInvalidProtocolBufferException();
                } else {
                    return this.buildPartial();
                }
            }

            private static Builder create() {
                Builder builder = new Builder();
                builder.result = new GetPublicLendOfferTokenResponseV1();
                return builder;
            }

            public Builder clear() {
                if(this.result == null) {
                    throw new IllegalStateException("Cannot call clear() after build().");
                } else {
                    this.result = new GetPublicLendOfferTokenResponseV1();
                    return this;
                }
            }

            /**
             * Lowers the flag and restores the default token; the message is uninitialized again.
             */
            public Builder clearToken() {
                this.result.hasToken = false;
                this.result.token_ = GetPublicLendOfferTokenResponseV1.getDefaultInstance().getToken();
                return this;
            }

            public Builder clone() {
                return create().mergeFrom(this.result);
            }

            public GetPublicLendOfferTokenResponseV1 getDefaultInstanceForType() {
                return GetPublicLendOfferTokenResponseV1.getDefaultInstance();
            }

            public String getToken() {
                return this.result.getToken();
            }

            public boolean hasToken() {
                return this.result.hasToken();
            }

            public boolean isInitialized() {
                return this.result.isInitialized();
            }

            protected GetPublicLendOfferTokenResponseV1 internalGetResult() {
                return this.result;
            }

            /**
             * Tag 10 is field 1 length-delimited; a repeated token keeps its last value.
             */
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                while(true) {
                    int tag = input.readTag();
                    switch(tag) {
                        case 0:
                            return this;
                        default:
                            if(this.parseUnknownField(input, extensionRegistry, tag)) {
                                break;
                            }

                            return this;
                        case 10:
                            this.setToken(input.readString());
                    }
                }
            }

            /**
             * Copies token only when other has it set.
             */
            public Builder mergeFrom(GetPublicLendOfferTokenResponseV1 other) {
                if(other == GetPublicLendOfferTokenResponseV1.getDefaultInstance()) {
                    return this;
                } else {
                    if(other.hasToken()) {
                        this.setToken(other.getToken());
                    }

                    return this;
                }
            }

            /**
             * Throws until setToken has been called.
             */
            public GetPublicLendOfferTokenResponseV1 build() {
                if(this.result != null && !this.isInitialized()) {
                    throw newUninitializedMessageException(this.result);
                } else {
                    return this.buildPartial();
                }
            }

            public GetPublicLendOfferTokenResponseV1 buildPartial() {
                if(this.result == null) {
                    throw new IllegalStateException("build() has already been called on this Builder.");
                } else {
                    GetPublicLendOfferTokenResponseV1 returnMe = this.result;
                    this.result = null;
                    return returnMe;
                }
            }

            /**
             * Rejects null and accepts any other string.
             */
            public Builder setToken(String value) {
                if(value == null) {
                    throw new NullPointerException();
                } else {
                    this.result.hasToken = true;
                    this.result.token_ = value;
                    return this;
                }
            }
        }
    }

    /**
     * Same shape as FacebookLendOfferStatusV1: one constant with index 0 and wire number 1, mapped
     * back by valueOf.
     */
    public static enum PublicLendOfferStatusV1 implements Internal.EnumLite {
        PUBLIC_LEND_OFFER_SUCCESS(0, 1);

        private final int index;
        private final int value;
        /**
         * Delegates lookups by wire number to valueOf, so unknown numbers yield null.
         */
        private static Internal.EnumLiteMap<FacebookLendOffer.PublicLendOfferStatusV1> internalValueMap = new Internal.EnumLiteMap() {
            public FacebookLendOffer.PublicLendOfferStatusV1 findValueByNumber(int number) {
                return FacebookLendOffer.PublicLendOfferStatusV1.valueOf(number);
            }
        };

        public final int getNumber() {
            return this.value;
        }

        /**
         * Returns null for every number except 1; PublicLendOfferResponseV1's builder checks for
         * null before setting status.
         */
        public static FacebookLendOffer.PublicLendOfferStatusV1 valueOf(int value) {
            switch(value) {
                case 1:
                    return PUBLIC_LEND_OFFER_SUCCESS;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<FacebookLendOffer.PublicLendOfferStatusV1> internalGetValueMap() {
            return internalValueMap;
        }

        /**
         * Stores the index and the wire number; only the wire number is used by the reads and
         * writes in this file.
         */
        private PublicLendOfferStatusV1(int index, int value) {
            this.index = index;
            this.value = value;
        }
    }

}
