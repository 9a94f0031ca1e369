// Protocol buffer lite messages in the form of the other com.bn.gpb classes: the ones the cloud
// command log parses, written with only the members it calls (parseFrom).

package com.bn.gpb;

public final class GpbCommonGlobal {
  private GpbCommonGlobal() {}
  /**
   * Nothing to register: no message here declares extensions.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * A message with no fields: parsing accepts any well-formed fields and discards them, and
   * writing emits nothing.
   */
  public static final class ForwardedCodeMessage extends
      com.google.protobuf.GeneratedMessageLite {
    // Use ForwardedCodeMessage.newBuilder() to construct.
    private ForwardedCodeMessage() {
      initFields();
    }
    /**
     * Used only for the default instance; it skips initFields so the static block can run it after
     * the outer class has loaded.
     */
    private ForwardedCodeMessage(boolean noInit) {}

    private static final ForwardedCodeMessage defaultInstance;
    public static ForwardedCodeMessage getDefaultInstance() {
      return defaultInstance;
    }

    public ForwardedCodeMessage getDefaultInstanceForType() {
      return defaultInstance;
    }

    private void initFields() {
    }
    /**
     * With no required fields the message is always initialized, so build() and buildParsed()
     * never throw for missing fields.
     */
    public final boolean isInitialized() {
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Only fills the size cache; with no fields, nothing reaches the output.
      getSerializedSize();
    }

    /**
     * -1 marks the size as not yet computed; the first call stores 0 and later calls return it.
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
     * Every parseFrom overload starts a fresh builder, merges the whole input and returns the one
     * message; malformed bytes surface as InvalidProtocolBufferException.
     */
    public static ForwardedCodeMessage parseFrom(com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static ForwardedCodeMessage parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static ForwardedCodeMessage parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static ForwardedCodeMessage parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static ForwardedCodeMessage parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static ForwardedCodeMessage parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    public static ForwardedCodeMessage parseFrom(com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static ForwardedCodeMessage parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads a varint length prefix and then that many bytes; returns null instead of throwing when
     * the stream is already at its end.
     */
    public static ForwardedCodeMessage parseDelimitedFrom(java.io.InputStream input)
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
    public static Builder newBuilder(ForwardedCodeMessage prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          ForwardedCodeMessage, Builder> {
      /**
       * Holds the message being filled. buildPartial hands it out and nulls this field, so each
       * builder yields one message, and clear, build or a second buildPartial afterwards throw
       * IllegalStateException.
       */
      private ForwardedCodeMessage result;

      // Construct using ForwardedCodeMessage.newBuilder()
      private Builder() {}

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new ForwardedCodeMessage();
        return builder;
      }

      protected ForwardedCodeMessage internalGetResult() {
        return result;
      }

      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new ForwardedCodeMessage();
        return this;
      }

      public Builder clone() {
        // The copy goes into a fresh builder; since mergeFrom has no fields to copy, the clone
        // starts empty.
        return create().mergeFrom(result);
      }

      public ForwardedCodeMessage getDefaultInstanceForType() {
        return ForwardedCodeMessage.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }
      public ForwardedCodeMessage build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      /**
       * Used only by the parse paths: it turns the missing-field exception into
       * InvalidProtocolBufferException, the type the parse callers declare.
       */
      private ForwardedCodeMessage buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      public ForwardedCodeMessage buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        ForwardedCodeMessage returnMe = result;
        result = null;
        return returnMe;
      }

      public Builder mergeFrom(ForwardedCodeMessage other) {
        // Nothing to copy, whether or not other is the default instance.
        if (other == ForwardedCodeMessage.getDefaultInstance()) return this;
        return this;
      }

      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          // readTag returns 0 at the end of input, which ends the loop. Every other tag goes to
          // parseUnknownField, which skips the field; on an end-group tag it returns false, which
          // also stops parsing.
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
      // Order matters: the default instance is built without initFields, the outer class is forced
      // to load, and only then does initFields run.
      defaultInstance = new ForwardedCodeMessage(true);
      GpbCommonGlobal.internalForceInit();
      defaultInstance.initFields();
    }
  }

  /**
   * Empty; calling it only makes the JVM load and initialize GpbCommonGlobal.
   */
  public static void internalForceInit() {}

  static {
  }
}
