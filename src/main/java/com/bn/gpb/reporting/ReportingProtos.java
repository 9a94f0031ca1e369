// Protocol buffer lite messages in the form of the other com.bn.gpb classes: the ones the cloud
// command log parses, written with only the members it calls (parseFrom).

package com.bn.gpb.reporting;

/**
 * Holds three protocol buffer lite messages, each with its own Builder. ReportingEventResponseV1
 * and SessionKeyRequestV1 have no fields, while SessionKeyResponseV1 carries an optional string
 * sessionKey (field 1) and an optional int64 expiry (field 2). Every parseFrom overload follows
 * one path: a fresh Builder receives the input through the library's mergeFrom, its tag loop sets
 * known fields and skips the rest, and buildParsed hands over the single message the builder was
 * filling. After that hand-off the builder's result is null, so clear, build and buildPartial on
 * it throw IllegalStateException. Each message's default instance is created in its static
 * initializer, which first forces ReportingProtos to be initialized.
 */
public final class ReportingProtos {
  private ReportingProtos() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Message with no fields; every tag met while parsing is skipped, and its serialized size is
   * always 0.
   */
  public static final class ReportingEventResponseV1 extends
      com.google.protobuf.GeneratedMessageLite {
    // Use ReportingEventResponseV1.newBuilder() to construct.
    private ReportingEventResponseV1() {
      initFields();
    }
    /**
     * Serves only the default instance created in the static initializer below.
     */
    private ReportingEventResponseV1(boolean noInit) {}

    /**
     * Shared empty instance returned by getDefaultInstance and compared by identity in
     * Builder.mergeFrom.
     */
    private static final ReportingEventResponseV1 defaultInstance;
    public static ReportingEventResponseV1 getDefaultInstance() {
      return defaultInstance;
    }

    public ReportingEventResponseV1 getDefaultInstanceForType() {
      return defaultInstance;
    }

    private void initFields() {
    }
    /**
     * No field is required, so buildParsed never throws the uninitialized-message exception for
     * this type.
     */
    public final boolean isInitialized() {
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // With no fields, nothing is written after the size is computed.
      getSerializedSize();
    }

    /**
     * -1 means the size has not been computed; 0 is a real size here.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      memoizedSerializedSize = size;
      return size;
    }

    public static ReportingEventResponseV1 parseFrom(com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static ReportingEventResponseV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static ReportingEventResponseV1 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // An empty array parses to an empty message; malformed bytes raise
      // InvalidProtocolBufferException from the library.
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static ReportingEventResponseV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static ReportingEventResponseV1 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static ReportingEventResponseV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    public static ReportingEventResponseV1 parseFrom(com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static ReportingEventResponseV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Expects a varint length prefix before each message, and returns null rather than throwing
     * when the stream is already at its end.
     */
    public static ReportingEventResponseV1 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(ReportingEventResponseV1 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Fills one message held in result and hands that same object out once.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          ReportingEventResponseV1, Builder> {
      private ReportingEventResponseV1 result;

      // Construct using ReportingEventResponseV1.newBuilder()
      private Builder() {}

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new ReportingEventResponseV1();
        return builder;
      }

      protected ReportingEventResponseV1 internalGetResult() {
        return result;
      }

      /**
       * Throws once a build call has handed out the message, so a builder can't be reused after
       * build.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new ReportingEventResponseV1();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(result);
      }

      public ReportingEventResponseV1 getDefaultInstanceForType() {
        return ReportingEventResponseV1.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }
      /**
       * The null check lets buildPartial raise IllegalStateException on a second build instead of
       * isInitialized failing with NullPointerException.
       */
      public ReportingEventResponseV1 build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      private ReportingEventResponseV1 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      /**
       * Nulls result after taking it, so the returned message can't be changed through this
       * builder.
       */
      public ReportingEventResponseV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        ReportingEventResponseV1 returnMe = result;
        result = null;
        return returnMe;
      }

      public Builder mergeFrom(ReportingEventResponseV1 other) {
        if (other == ReportingEventResponseV1.getDefaultInstance()) return this;
        return this;
      }

      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          // Tag 0 signals end of input; any other tag is an unknown field for this message.
          switch (tag) {
            case 0:
              return this;
            default: {
              // parseUnknownField skips the field's value; false means an end-group tag was read
              // and this message is complete.
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }

    }

    static {
      // Created through the no-init constructor; ReportingProtos is initialized before initFields
      // runs.
      defaultInstance = new ReportingEventResponseV1(true);
      ReportingProtos.internalForceInit();
      defaultInstance.initFields();
    }
  }
  /**
   * Second field-less message: parsing skips every field and serialization writes nothing.
   */
  public static final class SessionKeyRequestV1 extends
      com.google.protobuf.GeneratedMessageLite {
    // Use SessionKeyRequestV1.newBuilder() to construct.
    private SessionKeyRequestV1() {
      initFields();
    }
    private SessionKeyRequestV1(boolean noInit) {}

    /**
     * Shared empty instance from getDefaultInstance, also used for the identity short cut in
     * Builder.mergeFrom.
     */
    private static final SessionKeyRequestV1 defaultInstance;
    public static SessionKeyRequestV1 getDefaultInstance() {
      return defaultInstance;
    }

    public SessionKeyRequestV1 getDefaultInstanceForType() {
      return defaultInstance;
    }

    private void initFields() {
    }
    /**
     * True for every instance because no field is required.
     */
    public final boolean isInitialized() {
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
    }

    /**
     * -1 is the not-computed marker; the first getSerializedSize call stores 0.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      memoizedSerializedSize = size;
      return size;
    }

    public static SessionKeyRequestV1 parseFrom(com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static SessionKeyRequestV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static SessionKeyRequestV1 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Malformed input raises InvalidProtocolBufferException; well-formed input yields an empty
      // message, whatever fields it holds.
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static SessionKeyRequestV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static SessionKeyRequestV1 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static SessionKeyRequestV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    public static SessionKeyRequestV1 parseFrom(com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static SessionKeyRequestV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Returns null when the stream has no further length prefix.
     */
    public static SessionKeyRequestV1 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(SessionKeyRequestV1 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Keeps the message being filled in result; buildPartial gives it away and leaves null behind.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          SessionKeyRequestV1, Builder> {
      private SessionKeyRequestV1 result;

      // Construct using SessionKeyRequestV1.newBuilder()
      private Builder() {}

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new SessionKeyRequestV1();
        return builder;
      }

      protected SessionKeyRequestV1 internalGetResult() {
        return result;
      }

      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new SessionKeyRequestV1();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(result);
      }

      public SessionKeyRequestV1 getDefaultInstanceForType() {
        return SessionKeyRequestV1.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }
      public SessionKeyRequestV1 build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      private SessionKeyRequestV1 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        // isInitialized is true for this type, so this path only goes on to buildPartial.
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      public SessionKeyRequestV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        SessionKeyRequestV1 returnMe = result;
        result = null;
        return returnMe;
      }

      public Builder mergeFrom(SessionKeyRequestV1 other) {
        // Nothing to copy: both branches return the builder unchanged.
        if (other == SessionKeyRequestV1.getDefaultInstance()) return this;
        return this;
      }

      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            default: {
              // Skips each unknown field; an end-group tag makes this return false and stops the
              // loop.
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }

    }

    static {
      // Default instance via the no-init constructor, finished after ReportingProtos is
      // initialized.
      defaultInstance = new SessionKeyRequestV1(true);
      ReportingProtos.internalForceInit();
      defaultInstance.initFields();
    }
  }
  /**
   * Message holding an optional sessionKey string and an optional expiry int64. Each field has its
   * own has flag, which records whether it was set or parsed, independent of its value.
   */
  public static final class SessionKeyResponseV1 extends
      com.google.protobuf.GeneratedMessageLite {
    // Use SessionKeyResponseV1.newBuilder() to construct.
    private SessionKeyResponseV1() {
      initFields();
    }
    private SessionKeyResponseV1(boolean noInit) {}

    /**
     * Shared instance with both has flags false; Builder.mergeFrom returns early when given
     * exactly this object.
     */
    private static final SessionKeyResponseV1 defaultInstance;
    public static SessionKeyResponseV1 getDefaultInstance() {
      return defaultInstance;
    }

    public SessionKeyResponseV1 getDefaultInstanceForType() {
      return defaultInstance;
    }

    // optional string sessionKey = 1;
    private boolean hasSessionKey;
    /**
     * Starts as the empty string; hasSessionKey, not this value, tells whether field 1 arrived, so
     * a parsed empty string still reports hasSessionKey true.
     */
    private String sessionKey_ = "";
    public boolean hasSessionKey() { return hasSessionKey; }
    public String getSessionKey() { return sessionKey_; }

    // optional int64 expiry = 2;
    private boolean hasExpiry;
    /**
     * Starts at 0; as with sessionKey, only hasExpiry tells an unset expiry from one set to 0.
     */
    private long expiry_ = 0L;
    public boolean hasExpiry() { return hasExpiry; }
    public long getExpiry() { return expiry_; }

    private void initFields() {
    }
    /**
     * Both fields are optional, so a message missing either one is still accepted by build and
     * buildParsed.
     */
    public final boolean isInitialized() {
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fills the size cache before writing; the returned value is not used here.
      getSerializedSize();
      // Fields are written in field-number order and only when their has flag is set, so a message
      // with nothing set writes no bytes.
      if (hasSessionKey()) {
        output.writeString(1, getSessionKey());
      }
      if (hasExpiry()) {
        // An expiry set to 0 is still written, as tag 16 followed by a single 0 byte, because the
        // has flag and not the value decides.
        output.writeInt64(2, getExpiry());
      }
    }

    /**
     * -1 marks an uncomputed size; once stored, the value is returned by every later call.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // Example: sessionKey "abc" costs 1 tag byte + 1 length byte + 3 bytes = 5, and expiry 300
      // costs 1 tag byte + 2 varint bytes = 3, giving 8. A negative expiry takes a 10-byte varint
      // plus its tag byte.
      if (hasSessionKey()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getSessionKey());
      }
      if (hasExpiry()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(2, getExpiry());
      }
      // Stored so the call at the start of writeTo and any later calls reuse this sum.
      memoizedSerializedSize = size;
      return size;
    }

    public static SessionKeyResponseV1 parseFrom(com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static SessionKeyResponseV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static SessionKeyResponseV1 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static SessionKeyResponseV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static SessionKeyResponseV1 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static SessionKeyResponseV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    public static SessionKeyResponseV1 parseFrom(com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static SessionKeyResponseV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads the length prefix, then the message; returns null when the stream ends before another
     * prefix.
     */
    public static SessionKeyResponseV1 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(SessionKeyResponseV1 prototype) {
      // Copies the prototype's set fields into a new builder; fields unset in the prototype stay
      // unset.
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Writes parsed or set values straight into result, the message that build later hands over.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          SessionKeyResponseV1, Builder> {
      private SessionKeyResponseV1 result;

      // Construct using SessionKeyResponseV1.newBuilder()
      private Builder() {}

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new SessionKeyResponseV1();
        return builder;
      }

      protected SessionKeyResponseV1 internalGetResult() {
        return result;
      }

      /**
       * Replaces result with a message whose has flags are both false; throws once the message has
       * been handed out.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new SessionKeyResponseV1();
        return this;
      }

      /**
       * New builder with the same set fields as this one; later changes through either builder
       * don't affect the other's message.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }

      public SessionKeyResponseV1 getDefaultInstanceForType() {
        return SessionKeyResponseV1.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }
      public SessionKeyResponseV1 build() {
        // Skipping the check when result is null lets buildPartial throw IllegalStateException on
        // a repeated build.
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      private SessionKeyResponseV1 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      /**
       * Gives away the message being filled and nulls the reference, so this builder can no longer
       * change it.
       */
      public SessionKeyResponseV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        SessionKeyResponseV1 returnMe = result;
        result = null;
        return returnMe;
      }

      public Builder mergeFrom(SessionKeyResponseV1 other) {
        // Identity short cut: the default instance has nothing set, so there is nothing to copy.
        if (other == SessionKeyResponseV1.getDefaultInstance()) return this;
        // Only fields set in other are copied, overwriting ours. Example: with expiry 5 here and
        // only sessionKey "k" set in other, the result holds "k" and 5.
        if (other.hasSessionKey()) {
          setSessionKey(other.getSessionKey());
        }
        if (other.hasExpiry()) {
          setExpiry(other.getExpiry());
        }
        return this;
      }

      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            // Tag 10 is field 1 with wire type 2 (1 << 3 | 2), a length-delimited string.
            case 10: {
              // If field 1 appears more than once, each occurrence overwrites the earlier one, so
              // the last in the input wins.
              setSessionKey(input.readString());
              break;
            }
            // Tag 16 is field 2 with wire type 0 (2 << 3 | 0), a varint.
            case 16: {
              setExpiry(input.readInt64());
              break;
            }
            default: {
              // Any other field number, or field 1 or 2 with another wire type, lands here and is
              // skipped; false means an end-group tag ended the message.
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }

      public boolean hasSessionKey() {
        return result.hasSessionKey();
      }
      public String getSessionKey() {
        return result.getSessionKey();
      }
      /**
       * Rejects null with NullPointerException; an empty string is allowed and still marks the
       * field as set.
       */
      public Builder setSessionKey(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasSessionKey = true;
        result.sessionKey_ = value;
        return this;
      }
      /**
       * Sets the has flag for every value, including 0, so writeTo will emit it.
       */
      public Builder setExpiry(long value) {
        result.hasExpiry = true;
        result.expiry_ = value;
        return this;
      }

    }

    static {
      // Default instance built without initFields, which runs only after ReportingProtos has been
      // initialized.
      defaultInstance = new SessionKeyResponseV1(true);
      ReportingProtos.internalForceInit();
      defaultInstance.initFields();
    }
  }

  public static void internalForceInit() {}

  static {
  }
}
