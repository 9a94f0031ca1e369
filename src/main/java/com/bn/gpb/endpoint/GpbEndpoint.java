// Protocol buffer lite messages in the form of the other com.bn.gpb classes: the ones the cloud
// command log parses, written with only the members it calls (parseFrom), and the device
// registration's (EndpointRegister: the device and its country in, the device id and token out).

package com.bn.gpb.endpoint;

public final class GpbEndpoint {
  private GpbEndpoint() {}
  /**
   * No message here declares extensions, so nothing is added to the registry.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Registration request with an optional nested DeviceV1 device (field 1) and an optional country
   * string (field 2). Each field has a has-flag that only the builder's setters raise, so a field
   * set to its default value still counts as present and is written.
   */
  public static final class DeviceAuthRequestV1 extends
      com.google.protobuf.GeneratedMessageLite {
    // Use DeviceAuthRequestV1.newBuilder() to construct.
    private DeviceAuthRequestV1() {
      initFields();
    }
    /**
     * Used only for the default instance; the static block calls initFields on it afterwards.
     */
    private DeviceAuthRequestV1(boolean noInit) {}

    private static final DeviceAuthRequestV1 defaultInstance;
    public static DeviceAuthRequestV1 getDefaultInstance() {
      return defaultInstance;
    }

    public DeviceAuthRequestV1 getDefaultInstanceForType() {
      return defaultInstance;
    }

    // optional com.bn.gpb.GpbCommons.DeviceV1 device = 1;
    private boolean hasDevice;
    /**
     * Starts as DeviceV1's default instance through initFields, so getDevice never returns null
     * even when hasDevice is false.
     */
    private com.bn.gpb.GpbCommons.DeviceV1 device_;
    public boolean hasDevice() { return hasDevice; }
    public com.bn.gpb.GpbCommons.DeviceV1 getDevice() { return device_; }

    // optional string country = 2;
    private boolean hasCountry;
    /**
     * Empty until setCountry runs; hasCountry, not the value, tells whether the field was sent.
     */
    private String country_ = "";
    public boolean hasCountry() { return hasCountry; }
    public String getCountry() { return country_; }

    private void initFields() {
      // Only the device needs a value here; country_ already has its initializer.
      device_ = com.bn.gpb.GpbCommons.DeviceV1.getDefaultInstance();
    }
    public final boolean isInitialized() {
      // No required fields, so every instance passes the build and parse checks.
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // The size is computed and cached before writing. Fields then go out in field-number order,
      // each only if its has-flag is set.
      getSerializedSize();
      if (hasDevice()) {
        // writeMessage emits tag 10, the nested message's length as a varint, then its bytes.
        output.writeMessage(1, getDevice());
      }
      if (hasCountry()) {
        output.writeString(2, getCountry());
      }
    }

    /**
     * -1 means not computed; the first result is cached, which relies on the fields not changing
     * after that call.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (hasDevice()) {
        // Counts the tag byte, the varint length of the device, and the device's own serialized
        // size.
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, getDevice());
      }
      if (hasCountry()) {
        // Example: country "US" adds 1 tag byte + 1 length byte + 2 UTF-8 bytes = 4.
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getCountry());
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Every parseFrom overload creates a new builder, merges all the input and returns the result
     * through buildParsed; malformed bytes throw InvalidProtocolBufferException.
     */
    public static DeviceAuthRequestV1 parseFrom(com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static DeviceAuthRequestV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static DeviceAuthRequestV1 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static DeviceAuthRequestV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static DeviceAuthRequestV1 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static DeviceAuthRequestV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    public static DeviceAuthRequestV1 parseFrom(com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static DeviceAuthRequestV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads a varint length and then that many bytes as one message; returns null, not an
     * exception, when the stream is already at its end.
     */
    public static DeviceAuthRequestV1 parseDelimitedFrom(java.io.InputStream input)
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
    /**
     * The new builder starts from the prototype's set fields in a separate result object, so
     * changing it leaves the prototype untouched.
     */
    public static Builder newBuilder(DeviceAuthRequestV1 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          DeviceAuthRequestV1, Builder> {
      /**
       * Single-use: buildPartial sets this to null. After that, clear and build throw
       * IllegalStateException, and the field accessors below throw NullPointerException.
       */
      private DeviceAuthRequestV1 result;

      // Construct using DeviceAuthRequestV1.newBuilder()
      private Builder() {}

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new DeviceAuthRequestV1();
        return builder;
      }

      protected DeviceAuthRequestV1 internalGetResult() {
        return result;
      }

      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new DeviceAuthRequestV1();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(result);
      }

      public DeviceAuthRequestV1 getDefaultInstanceForType() {
        return DeviceAuthRequestV1.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }
      public DeviceAuthRequestV1 build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      /**
       * Reached only from parsing; since isInitialized is always true, the check never fires and
       * buildPartial hands over the result.
       */
      private DeviceAuthRequestV1 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      public DeviceAuthRequestV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        DeviceAuthRequestV1 returnMe = result;
        result = null;
        return returnMe;
      }

      public Builder mergeFrom(DeviceAuthRequestV1 other) {
        // The shared default instance has no field set, so merging it would change nothing; the
        // identity check returns early.
        if (other == DeviceAuthRequestV1.getDefaultInstance()) return this;
        // Only fields set on other overwrite this builder's; the other's device replaces the
        // current one whole rather than being merged field by field.
        if (other.hasDevice()) {
          setDevice(other.getDevice());
        }
        if (other.hasCountry()) {
          setCountry(other.getCountry());
        }
        return this;
      }

      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          // A tag is the field number shifted left by 3 plus the wire type: 10 is field 1 and 18
          // is field 2, both wire type 2 (length-delimited). Label order does not matter in a
          // switch, and the default block's break keeps it from falling into case 10.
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
              com.bn.gpb.GpbCommons.DeviceV1.Builder subBuilder = com.bn.gpb.GpbCommons.DeviceV1.newBuilder();
              // If a device is already set, for example when field 1 appears twice, the new bytes
              // are merged into a copy of the existing device instead of replacing it.
              if (hasDevice()) {
                subBuilder.mergeFrom(getDevice());
              }
              input.readMessage(subBuilder, extensionRegistry);
              // buildPartial applies no initialization check to the nested device.
              setDevice(subBuilder.buildPartial());
              break;
            }
            case 18: {
              // readString decodes the length-delimited bytes as UTF-8; a later occurrence of
              // field 2 overwrites an earlier one.
              setCountry(input.readString());
              break;
            }
          }
        }
      }

      // optional com.bn.gpb.GpbCommons.DeviceV1 device = 1;
      public boolean hasDevice() {
        return result.hasDevice();
      }
      public com.bn.gpb.GpbCommons.DeviceV1 getDevice() {
        return result.getDevice();
      }
      public Builder setDevice(com.bn.gpb.GpbCommons.DeviceV1 value) {
        // Null is rejected up front; once raised, a field's has-flag can only be dropped by
        // clear(), which resets the whole message.
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasDevice = true;
        result.device_ = value;
        return this;
      }

      // optional string country = 2;
      public boolean hasCountry() {
        return result.hasCountry();
      }
      public String getCountry() {
        return result.getCountry();
      }
      public Builder setCountry(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasCountry = true;
        result.country_ = value;
        return this;
      }
    }

    static {
      // Built through the no-init constructor; initFields then sets its device to DeviceV1's
      // default, so getDefaultInstance().getDevice() is non-null.
      defaultInstance = new DeviceAuthRequestV1(true);
      GpbEndpoint.internalForceInit();
      defaultInstance.initFields();
    }
  }
  /**
   * Registration reply carrying the device id (field 1) and the token (field 2), both optional
   * strings defaulting to empty; the has-flags separate an empty value that was sent from one that
   * was not.
   */
  public static final class DeviceAuthResponseV1 extends
      com.google.protobuf.GeneratedMessageLite {
    // Use DeviceAuthResponseV1.newBuilder() to construct.
    private DeviceAuthResponseV1() {
      initFields();
    }
    private DeviceAuthResponseV1(boolean noInit) {}

    private static final DeviceAuthResponseV1 defaultInstance;
    public static DeviceAuthResponseV1 getDefaultInstance() {
      return defaultInstance;
    }

    public DeviceAuthResponseV1 getDefaultInstanceForType() {
      return defaultInstance;
    }

    // optional string deviceId = 1;
    private boolean hasDeviceId;
    private String deviceId_ = "";
    public boolean hasDeviceId() { return hasDeviceId; }
    public String getDeviceId() { return deviceId_; }

    // optional string token = 2;
    private boolean hasToken;
    private String token_ = "";
    public boolean hasToken() { return hasToken; }
    public String getToken() { return token_; }

    /**
     * Nothing to set: both fields already have initializers.
     */
    private void initFields() {
    }
    public final boolean isInitialized() {
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // The size is cached first; only flagged fields are written, deviceId before token.
      getSerializedSize();
      if (hasDeviceId()) {
        output.writeString(1, getDeviceId());
      }
      if (hasToken()) {
        output.writeString(2, getToken());
      }
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (hasDeviceId()) {
        // Example: a 10-character ASCII device id costs 1 tag + 1 length + 10 = 12 bytes; a value
        // of 128 bytes or more needs a two-byte length varint.
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getDeviceId());
      }
      if (hasToken()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getToken());
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Each parseFrom variant parses through a fresh builder and returns the message via
     * buildParsed, throwing on malformed input rather than returning a partial reply.
     */
    public static DeviceAuthResponseV1 parseFrom(com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static DeviceAuthResponseV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static DeviceAuthResponseV1 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static DeviceAuthResponseV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static DeviceAuthResponseV1 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static DeviceAuthResponseV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    public static DeviceAuthResponseV1 parseFrom(com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static DeviceAuthResponseV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Returns null when no further length-prefixed message is left on the stream; otherwise
     * exactly one reply is read.
     */
    public static DeviceAuthResponseV1 parseDelimitedFrom(java.io.InputStream input)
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
    public static Builder newBuilder(DeviceAuthResponseV1 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          DeviceAuthResponseV1, Builder> {
      /**
       * Owned by the builder until buildPartial hands it out and sets this field to null; after
       * that, the builder is spent.
       */
      private DeviceAuthResponseV1 result;

      // Construct using DeviceAuthResponseV1.newBuilder()
      private Builder() {}

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new DeviceAuthResponseV1();
        return builder;
      }

      protected DeviceAuthResponseV1 internalGetResult() {
        return result;
      }

      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new DeviceAuthResponseV1();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(result);
      }

      public DeviceAuthResponseV1 getDefaultInstanceForType() {
        return DeviceAuthResponseV1.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }
      public DeviceAuthResponseV1 build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      private DeviceAuthResponseV1 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      /**
       * Hands the result to the caller without any check and disables the builder, so a second
       * call throws IllegalStateException.
       */
      public DeviceAuthResponseV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        DeviceAuthResponseV1 returnMe = result;
        result = null;
        return returnMe;
      }

      public Builder mergeFrom(DeviceAuthResponseV1 other) {
        if (other == DeviceAuthResponseV1.getDefaultInstance()) return this;
        // Each string is copied only if other sent it, so merging a reply that carries only a
        // token leaves an existing deviceId in place.
        if (other.hasDeviceId()) {
          setDeviceId(other.getDeviceId());
        }
        if (other.hasToken()) {
          setToken(other.getToken());
        }
        return this;
      }

      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          // Tag 10 is deviceId and tag 18 is token, both length-delimited; a repeated field
          // overwrites the earlier value, so the last occurrence wins. Other tags are skipped, and
          // 0 or an end-group tag ends the loop.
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
              setDeviceId(input.readString());
              break;
            }
            case 18: {
              setToken(input.readString());
              break;
            }
          }
        }
      }

      // optional string deviceId = 1;
      public boolean hasDeviceId() {
        return result.hasDeviceId();
      }
      public String getDeviceId() {
        return result.getDeviceId();
      }
      /**
       * Null throws NullPointerException; an empty string is accepted and marks the field as
       * present.
       */
      public Builder setDeviceId(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasDeviceId = true;
        result.deviceId_ = value;
        return this;
      }

      // optional string token = 2;
      public boolean hasToken() {
        return result.hasToken();
      }
      public String getToken() {
        return result.getToken();
      }
      /**
       * As with deviceId, any non-null string, even an empty one, sets the token and raises its
       * has-flag.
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

    static {
      // Same start-up order as the other messages: no-init construction, outer class loading, then
      // initFields, which has nothing to set here.
      defaultInstance = new DeviceAuthResponseV1(true);
      GpbEndpoint.internalForceInit();
      defaultInstance.initFields();
    }
  }
  /**
   * Field-less request: it serializes to zero bytes, and parsing accepts any well-formed input
   * while discarding each field.
   */
  public static final class EndpointGetPassPhraseRequestV1 extends
      com.google.protobuf.GeneratedMessageLite {
    // Use EndpointGetPassPhraseRequestV1.newBuilder() to construct.
    private EndpointGetPassPhraseRequestV1() {
      initFields();
    }
    private EndpointGetPassPhraseRequestV1(boolean noInit) {}

    private static final EndpointGetPassPhraseRequestV1 defaultInstance;
    public static EndpointGetPassPhraseRequestV1 getDefaultInstance() {
      return defaultInstance;
    }

    public EndpointGetPassPhraseRequestV1 getDefaultInstanceForType() {
      return defaultInstance;
    }

    private void initFields() {
    }
    public final boolean isInitialized() {
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Only fills the size cache; zero bytes are written.
      getSerializedSize();
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * The parseFrom forms all run a new builder over the whole input; with no fields declared, any
     * well-formed input yields an empty message, and malformed input throws.
     */
    public static EndpointGetPassPhraseRequestV1 parseFrom(com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static EndpointGetPassPhraseRequestV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static EndpointGetPassPhraseRequestV1 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static EndpointGetPassPhraseRequestV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static EndpointGetPassPhraseRequestV1 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static EndpointGetPassPhraseRequestV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    public static EndpointGetPassPhraseRequestV1 parseFrom(com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static EndpointGetPassPhraseRequestV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Null signals a stream already at its end; otherwise one length-prefixed message is consumed.
     */
    public static EndpointGetPassPhraseRequestV1 parseDelimitedFrom(java.io.InputStream input)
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
    public static Builder newBuilder(EndpointGetPassPhraseRequestV1 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          EndpointGetPassPhraseRequestV1, Builder> {
      /**
       * Single-use result: nulled by buildPartial, after which clear and build throw
       * IllegalStateException.
       */
      private EndpointGetPassPhraseRequestV1 result;

      // Construct using EndpointGetPassPhraseRequestV1.newBuilder()
      private Builder() {}

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new EndpointGetPassPhraseRequestV1();
        return builder;
      }

      protected EndpointGetPassPhraseRequestV1 internalGetResult() {
        return result;
      }

      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new EndpointGetPassPhraseRequestV1();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(result);
      }

      public EndpointGetPassPhraseRequestV1 getDefaultInstanceForType() {
        return EndpointGetPassPhraseRequestV1.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }
      public EndpointGetPassPhraseRequestV1 build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      private EndpointGetPassPhraseRequestV1 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      public EndpointGetPassPhraseRequestV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        EndpointGetPassPhraseRequestV1 returnMe = result;
        result = null;
        return returnMe;
      }

      /**
       * Nothing to copy from other, default instance or not.
       */
      public Builder mergeFrom(EndpointGetPassPhraseRequestV1 other) {
        if (other == EndpointGetPassPhraseRequestV1.getDefaultInstance()) return this;
        return this;
      }

      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          // Loops until tag 0 (end of input); every field is unknown here and is skipped, and an
          // end-group tag also stops the loop.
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

    static {
      // The default instance is created with the no-init constructor; initFields runs only after
      // internalForceInit has loaded the outer class.
      defaultInstance = new EndpointGetPassPhraseRequestV1(true);
      GpbEndpoint.internalForceInit();
      defaultInstance.initFields();
    }
  }
  /**
   * Also field-less: a reply parsed into it keeps none of its content, so callers learn only that
   * the bytes were well-formed.
   */
  public static final class PassPhraseResponseV1 extends
      com.google.protobuf.GeneratedMessageLite {
    // Use PassPhraseResponseV1.newBuilder() to construct.
    private PassPhraseResponseV1() {
      initFields();
    }
    private PassPhraseResponseV1(boolean noInit) {}

    private static final PassPhraseResponseV1 defaultInstance;
    public static PassPhraseResponseV1 getDefaultInstance() {
      return defaultInstance;
    }

    public PassPhraseResponseV1 getDefaultInstanceForType() {
      return defaultInstance;
    }

    private void initFields() {
    }
    public final boolean isInitialized() {
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fills the cached size of 0 and writes nothing.
      getSerializedSize();
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Every overload parses through buildParsed on a fresh builder; the returned message is always
     * empty because each field is skipped.
     */
    public static PassPhraseResponseV1 parseFrom(com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static PassPhraseResponseV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static PassPhraseResponseV1 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static PassPhraseResponseV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static PassPhraseResponseV1 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static PassPhraseResponseV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    public static PassPhraseResponseV1 parseFrom(com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static PassPhraseResponseV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    public static PassPhraseResponseV1 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Returns null instead of throwing when the stream holds no further message.
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(PassPhraseResponseV1 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          PassPhraseResponseV1, Builder> {
      /**
       * Nulled by buildPartial, which makes each builder produce at most one message.
       */
      private PassPhraseResponseV1 result;

      // Construct using PassPhraseResponseV1.newBuilder()
      private Builder() {}

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new PassPhraseResponseV1();
        return builder;
      }

      protected PassPhraseResponseV1 internalGetResult() {
        return result;
      }

      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new PassPhraseResponseV1();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(result);
      }

      public PassPhraseResponseV1 getDefaultInstanceForType() {
        return PassPhraseResponseV1.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }
      public PassPhraseResponseV1 build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      private PassPhraseResponseV1 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      public PassPhraseResponseV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        PassPhraseResponseV1 returnMe = result;
        result = null;
        return returnMe;
      }

      /**
       * Returns this in both branches; with no fields, there is nothing to merge.
       */
      public Builder mergeFrom(PassPhraseResponseV1 other) {
        if (other == PassPhraseResponseV1.getDefaultInstance()) return this;
        return this;
      }

      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          // A tag of 0 ends parsing at end of input; every other tag is skipped by
          // parseUnknownField, and an end-group tag ends parsing early.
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

    static {
      // The no-init construction, forced outer-class load and initFields run in that order, as for
      // every message in GpbEndpoint.
      defaultInstance = new PassPhraseResponseV1(true);
      GpbEndpoint.internalForceInit();
      defaultInstance.initFields();
    }
  }

  /**
   * A no-op; calling it forces GpbEndpoint to load and run its static initializer.
   */
  public static void internalForceInit() {}

  static {
  }
}
