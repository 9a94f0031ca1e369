// Protocol buffer lite messages in the form of the other com.bn.gpb classes: the ones the cloud
// command log parses, written with only the members it calls (parseFrom).

package com.bn.gpb.cloudlog;

public final class GpbCommandsCloudlog {
  private GpbCommandsCloudlog() {}
  /**
   * Empty, because no message here declares extensions.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * A message without fields: whatever well-formed fields the input carries are skipped, so a
   * parsed instance holds nothing, and it serializes to zero bytes.
   */
  public static final class ForwardedMessage extends
      com.google.protobuf.GeneratedMessageLite {
    // Use ForwardedMessage.newBuilder() to construct.
    private ForwardedMessage() {
      initFields();
    }
    /**
     * The no-init constructor exists only for the default instance; the static block calls
     * initFields on it afterwards.
     */
    private ForwardedMessage(boolean noInit) {}

    private static final ForwardedMessage defaultInstance;
    public static ForwardedMessage getDefaultInstance() {
      return defaultInstance;
    }

    public ForwardedMessage getDefaultInstanceForType() {
      return defaultInstance;
    }

    private void initFields() {
    }
    /**
     * Always true because nothing is required, so the checks in build and buildParsed never fire.
     */
    public final boolean isInitialized() {
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Computes and caches the size, which is 0; no field is written.
      getSerializedSize();
    }

    /**
     * A sentinel of -1 means not yet computed; after the first call the cached 0 is returned
     * directly.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Each parseFrom form builds through a new builder and buildParsed; bad input throws
     * InvalidProtocolBufferException or IOException and is never returned as a partial message.
     */
    public static ForwardedMessage parseFrom(com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static ForwardedMessage parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static ForwardedMessage parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static ForwardedMessage parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static ForwardedMessage parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static ForwardedMessage parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    public static ForwardedMessage parseFrom(com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static ForwardedMessage parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * A stream with no more messages yields null here rather than an exception; otherwise one
     * length-prefixed message is read.
     */
    public static ForwardedMessage parseDelimitedFrom(java.io.InputStream input)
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
    public static Builder newBuilder(ForwardedMessage prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          ForwardedMessage, Builder> {
      /**
       * Owned by this builder until buildPartial returns it and sets this to null; after that, the
       * builder can no longer be cleared or built.
       */
      private ForwardedMessage result;

      // Construct using ForwardedMessage.newBuilder()
      private Builder() {}

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new ForwardedMessage();
        return builder;
      }

      protected ForwardedMessage internalGetResult() {
        return result;
      }

      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new ForwardedMessage();
        return this;
      }

      /**
       * Creates a new builder and merges the current result into it; with no fields, the clone is
       * an empty message.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }

      public ForwardedMessage getDefaultInstanceForType() {
        return ForwardedMessage.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }
      public ForwardedMessage build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      /**
       * Only the parse paths use this; it reports a missing-field failure as
       * InvalidProtocolBufferException, which cannot happen while isInitialized is always true.
       */
      private ForwardedMessage buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      public ForwardedMessage buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        ForwardedMessage returnMe = result;
        result = null;
        return returnMe;
      }

      /**
       * Returns this unchanged in both branches, since there is no field to merge.
       */
      public Builder mergeFrom(ForwardedMessage other) {
        if (other == ForwardedMessage.getDefaultInstance()) return this;
        return this;
      }

      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          // A tag of 0 means the input is exhausted. Any other tag belongs to a field this message
          // lacks and is skipped, and a false return from parseUnknownField (end-group) also ends
          // the merge.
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
      // The default instance is created without running initFields, the outer class is loaded
      // through internalForceInit, and then initFields runs on it.
      defaultInstance = new ForwardedMessage(true);
      GpbCommandsCloudlog.internalForceInit();
      defaultInstance.initFields();
    }
  }

  /**
   * A no-op whose call forces GpbCommandsCloudlog to be loaded and initialized.
   */
  public static void internalForceInit() {}

  static {
  }
}
