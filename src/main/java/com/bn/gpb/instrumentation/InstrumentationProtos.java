// Protocol buffer lite messages in the form of the other com.bn.gpb classes: the ones the cloud
// command log parses, written with only the members it calls (parseFrom).

package com.bn.gpb.instrumentation;

/**
 * Holds GetPasswordInfoRequestV1, a protocol buffer lite message with no fields, together with its
 * Builder. Each parseFrom overload creates a fresh Builder and lets the library's mergeFrom feed
 * the input into the builder's tag loop. That loop skips every field it meets, and buildParsed
 * then hands over the builder's single message object. A builder owns one message at a time:
 * buildPartial gives it away and nulls the reference, so any later clear, build or buildPartial on
 * that builder throws IllegalStateException. The shared default instance is set up once in the
 * nested class's static initializer, and registerAllExtensions registers nothing.
 */
public final class InstrumentationProtos {
  private InstrumentationProtos() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Message with no fields: its serialized size is 0, and every field met while parsing is
   * skipped, so any well-formed input yields an empty message.
   */
  public static final class GetPasswordInfoRequestV1 extends
      com.google.protobuf.GeneratedMessageLite {
    // Use GetPasswordInfoRequestV1.newBuilder() to construct.
    private GetPasswordInfoRequestV1() {
      initFields();
    }
    /**
     * The flag is ignored; this constructor lets the static initializer create the default
     * instance without running initFields until the outer class is initialized.
     */
    private GetPasswordInfoRequestV1(boolean noInit) {}

    /**
     * Assigned once in the static initializer at the end of this class and shared by
     * getDefaultInstance and the identity check in Builder.mergeFrom.
     */
    private static final GetPasswordInfoRequestV1 defaultInstance;
    public static GetPasswordInfoRequestV1 getDefaultInstance() {
      return defaultInstance;
    }

    public GetPasswordInfoRequestV1 getDefaultInstanceForType() {
      return defaultInstance;
    }

    private void initFields() {
    }
    /**
     * There are no required fields, so build and buildParsed never throw the uninitialized-message
     * exception for this type.
     */
    public final boolean isInitialized() {
      return true;
    }

    /**
     * Nothing is written because there are no fields; the serialized form is zero bytes.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
    }

    /**
     * -1 marks a size not yet computed, since 0 is a real size for this message.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      memoizedSerializedSize = size;
      return size;
    }

    public static GetPasswordInfoRequestV1 parseFrom(com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Malformed bytes raise InvalidProtocolBufferException from the library; an empty ByteString
      // gives an empty message.
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static GetPasswordInfoRequestV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static GetPasswordInfoRequestV1 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static GetPasswordInfoRequestV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static GetPasswordInfoRequestV1 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static GetPasswordInfoRequestV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    public static GetPasswordInfoRequestV1 parseFrom(com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static GetPasswordInfoRequestV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads a varint length prefix and then that many bytes, so several messages can follow one
     * another in one stream.
     */
    public static GetPasswordInfoRequestV1 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        // mergeDelimitedFrom returned false because the stream ended before another length prefix,
        // which the caller sees as null rather than an exception.
        return null;
      }
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * mergeFrom(message) copies nothing here, so this gives the same result as newBuilder().
     */
    public static Builder newBuilder(GetPasswordInfoRequestV1 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          GetPasswordInfoRequestV1, Builder> {
      /**
       * Non-null from create() until buildPartial, then null; clear and buildPartial check it to
       * reject reuse of the builder.
       */
      private GetPasswordInfoRequestV1 result;

      // Construct using GetPasswordInfoRequestV1.newBuilder()
      private Builder() {}

      private static Builder create() {
        Builder builder = new Builder();
        // The builder writes into this instance directly, so no copy is made when it is built.
        builder.result = new GetPasswordInfoRequestV1();
        return builder;
      }

      protected GetPasswordInfoRequestV1 internalGetResult() {
        return result;
      }

      /**
       * Swaps in a new empty message; after a build it throws instead of reviving the builder.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new GetPasswordInfoRequestV1();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(result);
      }

      public GetPasswordInfoRequestV1 getDefaultInstanceForType() {
        return GetPasswordInfoRequestV1.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }
      public GetPasswordInfoRequestV1 build() {
        // Checking result first lets buildPartial report a repeated build with
        // IllegalStateException instead of isInitialized failing with NullPointerException.
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      /**
       * Same as build, but a missing-field failure is reported as InvalidProtocolBufferException,
       * the exception type the parseFrom overloads declare.
       */
      private GetPasswordInfoRequestV1 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      public GetPasswordInfoRequestV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        GetPasswordInfoRequestV1 returnMe = result;
        // Clearing the reference means the returned message can no longer be changed through this
        // builder.
        result = null;
        return returnMe;
      }

      public Builder mergeFrom(GetPasswordInfoRequestV1 other) {
        // Both the identity short cut and the fall-through return the builder unchanged, since
        // there are no fields to copy.
        if (other == GetPasswordInfoRequestV1.getDefaultInstance()) return this;
        return this;
      }

      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Reads tags until end of input or an end-group tag; each tag packs a field number and a
        // wire type.
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            // readTag returns 0 at end of input, so parsing normally ends here.
            case 0:
              return this;
            default: {
              // Skips the unknown field's value; false means an end-group tag was read, which ends
              // this message.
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
      defaultInstance = new GetPasswordInfoRequestV1(true);
      // Calling a static method of the outer class makes the JVM initialize InstrumentationProtos
      // first if it is not already.
      InstrumentationProtos.internalForceInit();
      defaultInstance.initFields();
    }
  }

  /**
   * Has no body; calling it only causes InstrumentationProtos to be class-initialized.
   */
  public static void internalForceInit() {}

  static {
  }
}
