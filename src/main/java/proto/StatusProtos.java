// Protocol buffer messages of the device status service (lite runtime), in the form of the
// com.bn.gpb messages.

package proto;

/**
 * Holder of the device status messages. UpdateStatusRequest tells the cloud a status code, a
 * message and the software version of the device, as the upgrade notification sends it.
 */
public final class StatusProtos {
  private StatusProtos() {}

  /**
   * Does nothing; calling it from UpdateStatusRequest's static initializer only makes sure this
   * holder class is initialized first.
   */
  public static void internalForceInit() {}

  /**
   * Protobuf type {@code UpdateStatusRequest}: optional int32 statusCode = 1, optional string
   * statusMessage = 2, optional string softwareVersion = 3.
   */
  public static final class UpdateStatusRequest extends com.google.protobuf.GeneratedMessageLite {
    /**
     * The flag is ignored; this constructor only sets it apart from the no-argument one that
     * Builder uses, and it builds the default instance.
     */
    private UpdateStatusRequest(boolean noInit) {}

    private UpdateStatusRequest() {}

    /**
     * Assigned in the static block; none of its fields is set, so its getters return 0 and "".
     */
    private static final UpdateStatusRequest defaultInstance;

    public static UpdateStatusRequest getDefaultInstance() {
      return defaultInstance;
    }

    public UpdateStatusRequest getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Each field keeps a has-flag beside its value, so an explicitly set 0 or "" is still written,
     * while an unset field is left out of the output.
     */
    private boolean hasStatusCode;
    private int statusCode_ = 0;

    public boolean hasStatusCode() { return hasStatusCode; }

    public int getStatusCode() { return statusCode_; }

    private boolean hasStatusMessage;
    private java.lang.String statusMessage_ = "";

    public boolean hasStatusMessage() { return hasStatusMessage; }

    public java.lang.String getStatusMessage() { return statusMessage_; }

    private boolean hasSoftwareVersion;
    private java.lang.String softwareVersion_ = "";

    public boolean hasSoftwareVersion() { return hasSoftwareVersion; }

    public java.lang.String getSoftwareVersion() { return softwareVersion_; }

    public final boolean isInitialized() {
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
      // The size is computed and cached before writing; the fields then go out in field-number
      // order, each only if its has-flag is set.
      getSerializedSize();
      if (hasStatusCode()) {
        output.writeInt32(1, getStatusCode());
      }
      if (hasStatusMessage()) {
        output.writeString(2, getStatusMessage());
      }
      if (hasSoftwareVersion()) {
        output.writeString(3, getSoftwareVersion());
      }
    }

    /**
     * -1 means the size hasn't been computed yet; after the first call the cached value is
     * returned without looking at the fields again.
     */
    private int memoizedSerializedSize = -1;

    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
      size = 0;
      if (hasStatusCode()) {
        // Tag byte plus varint: statusCode 150 takes 1 + 2 = 3 bytes, and any negative value takes
        // 10 varint bytes.
        size += com.google.protobuf.CodedOutputStream.computeInt32Size(1, getStatusCode());
      }
      if (hasStatusMessage()) {
        // Tag, length, then UTF-8 bytes: "ok" takes 1 + 1 + 2 = 4 bytes.
        size += com.google.protobuf.CodedOutputStream.computeStringSize(2, getStatusMessage());
      }
      if (hasSoftwareVersion()) {
        size += com.google.protobuf.CodedOutputStream.computeStringSize(3, getSoftwareVersion());
      }
      memoizedSerializedSize = size;
      return size;
    }

    public Builder newBuilderForType() { return newBuilder(); }

    public static Builder newBuilder() {
      return Builder.create();
    }

    public Builder toBuilder() { return newBuilder().mergeFrom(this); }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<UpdateStatusRequest, Builder> {
      private Builder() {}

      /**
       * The message being filled in; build and buildPartial set it to null, after which the
       * setters throw NullPointerException and clear throws IllegalStateException.
       */
      private UpdateStatusRequest result;

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new UpdateStatusRequest();
        return builder;
      }

      protected UpdateStatusRequest internalGetResult() {
        return result;
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }

      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException("Cannot call clear() after build().");
        }
        result = new UpdateStatusRequest();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(result);
      }

      public UpdateStatusRequest build() {
        // isInitialized is always true for this message, so build never throws here for missing
        // fields; a null result falls through to buildPartial's exception.
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      public UpdateStatusRequest buildPartial() {
        if (result == null) {
          throw new IllegalStateException("build() has already been called on this Builder.");
        }
        UpdateStatusRequest returnMe = result;
        // The builder lets go of the message, so later setter calls can't change a message that
        // has already been handed out.
        result = null;
        return returnMe;
      }

      public UpdateStatusRequest getDefaultInstanceForType() {
        return UpdateStatusRequest.getDefaultInstance();
      }

      public Builder mergeFrom(UpdateStatusRequest other) {
        // The default instance has no fields set, so merging it changes nothing.
        if (other == UpdateStatusRequest.getDefaultInstance()) return this;
        // Only fields set in other overwrite this builder's values; unset ones are left as they
        // are.
        if (other.hasStatusCode()) {
          setStatusCode(other.getStatusCode());
        }
        if (other.hasStatusMessage()) {
          setStatusMessage(other.getStatusMessage());
        }
        if (other.hasSoftwareVersion()) {
          setSoftwareVersion(other.getSoftwareVersion());
        }
        return this;
      }

      public Builder mergeFrom(com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            // A tag is the field number shifted left by three, OR'd with the wire type, and 0
            // marks the end of the input.
            case 0:
              return this;
            default: {
              // Unknown fields are skipped, and parsing stops when parseUnknownField returns
              // false.
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            // 8 = field 1 (1 << 3) with varint wire type 0.
            case 8: {
              setStatusCode(input.readInt32());
              break;
            }
            // 18 = field 2 (2 << 3 = 16) with length-delimited wire type 2; 26 below is field 3
            // the same way (24 + 2).
            case 18: {
              setStatusMessage(input.readString());
              break;
            }
            case 26: {
              setSoftwareVersion(input.readString());
              break;
            }
          }
        }
      }

      public Builder setStatusCode(int value) {
        result.hasStatusCode = true;
        result.statusCode_ = value;
        return this;
      }

      public Builder setStatusMessage(java.lang.String value) {
        // Null is rejected, so a set has-flag always comes with a string that can be written.
        if (value == null) { throw new NullPointerException(); }
        result.hasStatusMessage = true;
        result.statusMessage_ = value;
        return this;
      }

      public Builder setSoftwareVersion(java.lang.String value) {
        if (value == null) { throw new NullPointerException(); }
        result.hasSoftwareVersion = true;
        result.softwareVersion_ = value;
        return this;
      }
    }

    static {
      // The default instance is created before internalForceInit runs.
      defaultInstance = new UpdateStatusRequest(true);
      StatusProtos.internalForceInit();
    }
  }
}
