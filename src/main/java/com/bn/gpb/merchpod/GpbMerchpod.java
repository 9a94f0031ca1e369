/*
 * Defines four immutable message types, with wire encoding, parsing and builders: a request with
 * an optional id and storeId, a response that wraps one required MerchpodListV1, that list of
 * repeated MerchpodV1 items, and the item itself, which can nest ProductListV1 and ImageListV1
 * from the productinfo package. Every static parse method runs a fresh builder through its
 * CodedInputStream mergeFrom and then buildParsed, which rejects missing required fields. writeTo
 * and getSerializedSize emit only present fields, in field-number order, and cache the size per
 * instance. Each type keeps one static default instance; merges compare against it by identity,
 * and unset nested fields point at it. A builder fills its own private result message and gives it
 * away only once.
 */
package com.bn.gpb.merchpod;

/**
 * Holder class: final, with a private constructor, so it is never instantiated and only nests the
 * message types.
 */
public final class GpbMerchpod {
  private GpbMerchpod() {}
  /**
   * Has no body; each nested message's static initializer calls it, and under Java's
   * class-initialization rules that call initializes this outer class before the default
   * instance's fields are filled in.
   */
  public static void internalForceInit() {}
  /**
   * Adds nothing to the registry because each message here extends plain GeneratedMessageLite and
   * declares no extensions; callers may still pass a registry to the parse methods.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Request message with two optional fields and no required ones, so building or parsing one
   * never fails for a missing field. A builder changes an instance only until it hands it out.
   */
  public static final class MerchpodRequestV1 extends
      com.google.protobuf.GeneratedMessageLite {
    // Use MerchpodRequestV1.newBuilder() to construct.
    private MerchpodRequestV1() {
      initFields();
    }
    /**
     * Skips initFields; only the static block uses it, to make the default instance, and that
     * block calls initFields itself once the outer class is initialized.
     */
    private MerchpodRequestV1(boolean noInit) {}
    
    /**
     * Shared empty instance, set once in the static block; mergeFrom compares against it by
     * identity to skip merging, and getDefaultInstanceForType returns it.
     */
    private static final MerchpodRequestV1 defaultInstance;
    public static MerchpodRequestV1 getDefaultInstance() {
      return defaultInstance;
    }
    
    public MerchpodRequestV1 getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // optional int32 id = 1;
    public static final int ID_FIELD_NUMBER = 1;
    /**
     * Presence is tracked apart from the value, so an id explicitly set to 0 is still written and
     * reported by hasId, while an unset id is skipped on write.
     */
    private boolean hasId;
    private int id_ = 0;
    public boolean hasId() { return hasId; }
    public int getId() { return id_; }
    
    // optional string storeId = 2;
    public static final int STOREID_FIELD_NUMBER = 2;
    private boolean hasStoreId;
    /**
     * getStoreId returns this initial value even when nothing was sent, so only hasStoreId tells
     * an absent storeId from a present one.
     */
    private java.lang.String storeId_ = "";
    public boolean hasStoreId() { return hasStoreId; }
    public java.lang.String getStoreId() { return storeId_; }
    
    private void initFields() {
    }
    /**
     * There are no required fields to check, so this returns true for every instance and
     * buildParsed never throws for this type.
     */
    public final boolean isInitialized() {
      return true;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fills memoizedSerializedSize before writing; fields are then written only when their
      // has-flag is set, so a request with nothing set writes zero bytes.
      getSerializedSize();
      if (hasId()) {
        // Writes tag 8 (field 1 << 3, varint wire type 0) and then the value; id 150 takes three
        // bytes in all, and a negative id takes ten varint bytes after the tag.
        output.writeInt32(1, getId());
      }
      if (hasStoreId()) {
        output.writeString(2, getStoreId());
      }
    }
    
    /**
     * -1 marks a size not yet computed; real sizes are never negative, so the first computed size
     * is kept for the life of the instance, which assumes the fields no longer change.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      // Example: with id 150 and storeId "abc", computeInt32Size gives 1 tag byte + 2 varint bytes
      // = 3, and computeStringSize gives 1 tag + 1 length + 3 UTF-8 bytes = 5, so the size is 8.
      size = 0;
      if (hasId()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(1, getId());
      }
      if (hasStoreId()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getStoreId());
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Each parseFrom overload gives a fresh builder to the inherited mergeFrom for its input kind,
     * which reads through this class's CodedInputStream mergeFrom, and then calls buildParsed;
     * bytes that stop partway through a field cause the library to throw
     * InvalidProtocolBufferException.
     */
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodRequestV1 parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    /**
     * The registry is passed through mergeFrom to parseUnknownField and to any nested readMessage
     * calls.
     */
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodRequestV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodRequestV1 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodRequestV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    /**
     * Reads the stream to its end as one message, so it can't take a single message from a stream
     * that holds several; parseDelimitedFrom does that.
     */
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodRequestV1 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodRequestV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    /**
     * Reads a varint length prefix and then exactly that many bytes, so messages can follow one
     * another in one stream; returns null instead of throwing when the stream is already at its
     * end before a prefix.
     */
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodRequestV1 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodRequestV1 parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodRequestV1 parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodRequestV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    /**
     * Every builder starts with its own new result message, so no two builders share one.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies only the fields the prototype has set; passing the default instance returns an empty
     * builder at once through the identity check in mergeFrom.
     */
    public static Builder newBuilder(com.bn.gpb.merchpod.GpbMerchpod.MerchpodRequestV1 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    /**
     * Returns a builder pre-filled from this message; the builder writes to its own new result, so
     * this instance stays as it is.
     */
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Writes straight into the private fields of its result message and owns that object until
     * build or buildPartial hands it out and sets result to null; after that, clear, build and
     * buildPartial throw IllegalStateException.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.bn.gpb.merchpod.GpbMerchpod.MerchpodRequestV1, Builder> {
      private com.bn.gpb.merchpod.GpbMerchpod.MerchpodRequestV1 result;
      
      // Construct using com.bn.gpb.merchpod.GpbMerchpod.MerchpodRequestV1.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new com.bn.gpb.merchpod.GpbMerchpod.MerchpodRequestV1();
        return builder;
      }
      
      /**
       * Gives the inherited builder code access to the message being filled; it is null once the
       * message has been handed out.
       */
      protected com.bn.gpb.merchpod.GpbMerchpod.MerchpodRequestV1 internalGetResult() {
        return result;
      }
      
      /**
       * Swaps in a new empty message, so every has-flag and value returns to its start in one
       * step; the guard refuses a builder whose message was already handed out.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new com.bn.gpb.merchpod.GpbMerchpod.MerchpodRequestV1();
        return this;
      }
      
      /**
       * Copies only the set fields into a fresh builder through mergeFrom, so later changes on
       * either builder don't reach the other.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public com.bn.gpb.merchpod.GpbMerchpod.MerchpodRequestV1 getDefaultInstanceForType() {
        return com.bn.gpb.merchpod.GpbMerchpod.MerchpodRequestV1.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      /**
       * When result is already null the initialization check is skipped, and buildPartial raises
       * the "already been called" IllegalStateException instead of an uninitialized-message error.
       */
      public com.bn.gpb.merchpod.GpbMerchpod.MerchpodRequestV1 build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Called only by the static parse methods, each on a freshly made builder; it turns a
       * missing required field into InvalidProtocolBufferException, so parse callers see one
       * exception type for bad input.
       */
      private com.bn.gpb.merchpod.GpbMerchpod.MerchpodRequestV1 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      /**
       * Skips the required-field check; the returned object is the builder's own result, so
       * nulling the reference ensures this builder can't change the message after handing it out.
       */
      public com.bn.gpb.merchpod.GpbMerchpod.MerchpodRequestV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        com.bn.gpb.merchpod.GpbMerchpod.MerchpodRequestV1 returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * Scalars set in other overwrite this builder's values, and unset ones leave them alone.
       * Example: a builder holding id 1 and storeId "a", merged with a message holding only id 2,
       * ends with id 2 and storeId "a".
       */
      public Builder mergeFrom(com.bn.gpb.merchpod.GpbMerchpod.MerchpodRequestV1 other) {
        if (other == com.bn.gpb.merchpod.GpbMerchpod.MerchpodRequestV1.getDefaultInstance()) return this;
        if (other.hasId()) {
          setId(other.getId());
        }
        if (other.hasStoreId()) {
          setStoreId(other.getStoreId());
        }
        return this;
      }
      
      /**
       * Reads tags until readTag returns 0 at the end of input; a field that appears again
       * overwrites the earlier value, so bytes carrying id 1 and then id 2 leave id 2.
       */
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
              // Tags not matched below, including a known field number sent with another wire
              // type, are skipped by parseUnknownField and not kept; a false result, as for an
              // end-group tag, ends this message.
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            // Tag 8 is field 1 with varint wire type: 1 << 3 | 0.
            case 8: {
              setId(input.readInt32());
              break;
            }
            // Tag 18 is field 2 with length-delimited wire type: 2 << 3 | 2; readString decodes
            // the UTF-8 bytes that follow the length.
            case 18: {
              setStoreId(input.readString());
              break;
            }
          }
        }
      }
      
      
      // optional int32 id = 1;
      public boolean hasId() {
        return result.hasId();
      }
      public int getId() {
        return result.getId();
      }
      /**
       * Also sets the presence flag, so even 0 is written later and reported by hasId.
       */
      public Builder setId(int value) {
        result.hasId = true;
        result.id_ = value;
        return this;
      }
      public Builder clearId() {
        result.hasId = false;
        result.id_ = 0;
        return this;
      }
      
      // optional string storeId = 2;
      public boolean hasStoreId() {
        return result.hasStoreId();
      }
      public java.lang.String getStoreId() {
        return result.getStoreId();
      }
      /**
       * Null is rejected up front, so getStoreId never returns null and writeString never receives
       * one.
       */
      public Builder setStoreId(java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasStoreId = true;
        result.storeId_ = value;
        return this;
      }
      public Builder clearStoreId() {
        result.hasStoreId = false;
        // Restores the default instance's value instead of a literal, so a cleared field reads the
        // same as one that was never set.
        result.storeId_ = getDefaultInstance().getStoreId();
        return this;
      }
    }
    
    static {
      // The default instance is made with the no-init constructor, the outer class is initialized
      // next, and initFields runs last; for this type initFields sets nothing, so the field
      // initializers' values stay.
      defaultInstance = new MerchpodRequestV1(true);
      com.bn.gpb.merchpod.GpbMerchpod.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
  /**
   * Wraps exactly one MerchpodListV1 as a required field; an instance counts as initialized only
   * when mPods is set and every item in that list has its required template.
   */
  public static final class MerchpodResponseV1 extends
      com.google.protobuf.GeneratedMessageLite {
    // Use MerchpodResponseV1.newBuilder() to construct.
    private MerchpodResponseV1() {
      initFields();
    }
    private MerchpodResponseV1(boolean noInit) {}
    
    private static final MerchpodResponseV1 defaultInstance;
    public static MerchpodResponseV1 getDefaultInstance() {
      return defaultInstance;
    }
    
    public MerchpodResponseV1 getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // required MerchpodListV1 mPods = 1;
    public static final int MPODS_FIELD_NUMBER = 1;
    private boolean hasMPods;
    /**
     * Non-null on every instance made with the normal constructor, because initFields points it at
     * MerchpodListV1's default instance; getMPods on an unset response therefore returns an empty
     * list, not null.
     */
    private com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1 mPods_;
    public boolean hasMPods() { return hasMPods; }
    public com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1 getMPods() { return mPods_; }
    
    private void initFields() {
      mPods_ = com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1.getDefaultInstance();
    }
    public final boolean isInitialized() {
      // Example: a response whose list holds two items, one without a template, fails through the
      // nested checks, so build throws UninitializedMessageException and parsing throws
      // InvalidProtocolBufferException.
      if (!hasMPods) return false;
      if (!getMPods().isInitialized()) return false;
      return true;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Computing the size here also walks into getMPods through computeMessageSize, so the nested
      // list's size is cached before writeMessage writes it as the length prefix followed by the
      // list's bytes.
      getSerializedSize();
      if (hasMPods()) {
        output.writeMessage(1, getMPods());
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      // A message field costs one tag byte, a varint length and the nested size: a present but
      // empty list gives 1 + 1 + 0 = 2 bytes, and an absent one gives 0.
      if (hasMPods()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, getMPods());
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodResponseV1 parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodResponseV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodResponseV1 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodResponseV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodResponseV1 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodResponseV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    /**
     * Null here means the stream ended cleanly; a stream cut off inside a message still throws.
     */
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodResponseV1 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodResponseV1 parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodResponseV1 parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodResponseV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(com.bn.gpb.merchpod.GpbMerchpod.MerchpodResponseV1 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Keeps the same single-use ownership of result as the request builder; it differs in how the
     * nested list is set and merged.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.bn.gpb.merchpod.GpbMerchpod.MerchpodResponseV1, Builder> {
      private com.bn.gpb.merchpod.GpbMerchpod.MerchpodResponseV1 result;
      
      // Construct using com.bn.gpb.merchpod.GpbMerchpod.MerchpodResponseV1.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new com.bn.gpb.merchpod.GpbMerchpod.MerchpodResponseV1();
        return builder;
      }
      
      protected com.bn.gpb.merchpod.GpbMerchpod.MerchpodResponseV1 internalGetResult() {
        return result;
      }
      
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new com.bn.gpb.merchpod.GpbMerchpod.MerchpodResponseV1();
        return this;
      }
      
      public Builder clone() {
        // The copy refers to the same nested list object; mergeMPods builds a new list message
        // instead of changing that object, so changes through one builder don't show in the other.
        return create().mergeFrom(result);
      }
      
      public com.bn.gpb.merchpod.GpbMerchpod.MerchpodResponseV1 getDefaultInstanceForType() {
        return com.bn.gpb.merchpod.GpbMerchpod.MerchpodResponseV1.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      /**
       * A response builder with no mPods set throws here, since that field is required.
       */
      public com.bn.gpb.merchpod.GpbMerchpod.MerchpodResponseV1 build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      private com.bn.gpb.merchpod.GpbMerchpod.MerchpodResponseV1 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      public com.bn.gpb.merchpod.GpbMerchpod.MerchpodResponseV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        com.bn.gpb.merchpod.GpbMerchpod.MerchpodResponseV1 returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * A present mPods is merged, not replaced: with 2 items here and 3 in other, the result
       * holds 5 items, this builder's first.
       */
      public Builder mergeFrom(com.bn.gpb.merchpod.GpbMerchpod.MerchpodResponseV1 other) {
        if (other == com.bn.gpb.merchpod.GpbMerchpod.MerchpodResponseV1.getDefaultInstance()) return this;
        if (other.hasMPods()) {
          mergeMPods(other.getMPods());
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
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            // Tag 10 is field 1, length-delimited. If mPods already has a value, the sub-builder
            // starts from it, so a second occurrence in the input merges into the first and joins
            // the item lists instead of replacing them.
            case 10: {
              com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1.Builder subBuilder =
                com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1.newBuilder();
              if (hasMPods()) {
                subBuilder.mergeFrom(getMPods());
              }
              // Reads the length prefix and parses exactly that many bytes into subBuilder;
              // buildPartial comes next, so a missing template doesn't fail here but in the outer
              // buildParsed.
              input.readMessage(subBuilder, extensionRegistry);
              setMPods(subBuilder.buildPartial());
              break;
            }
          }
        }
      }
      
      
      // required MerchpodListV1 mPods = 1;
      public boolean hasMPods() {
        return result.hasMPods();
      }
      public com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1 getMPods() {
        return result.getMPods();
      }
      public Builder setMPods(com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1 value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasMPods = true;
        result.mPods_ = value;
        return this;
      }
      /**
       * Calls build on the passed builder, so that builder is spent afterwards, and an item
       * lacking a template throws UninitializedMessageException here rather than at the outer
       * build.
       */
      public Builder setMPods(com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1.Builder builderForValue) {
        result.hasMPods = true;
        result.mPods_ = builderForValue.build();
        return this;
      }
      /**
       * When mPods is unset or still the shared default instance, value is simply taken over;
       * otherwise both lists are combined into a new list message through a temporary builder
       * whose buildPartial skips the required-field check during the merge.
       */
      public Builder mergeMPods(com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1 value) {
        if (result.hasMPods() &&
            result.mPods_ != com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1.getDefaultInstance()) {
          result.mPods_ =
            com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1.newBuilder(result.mPods_).mergeFrom(value).buildPartial();
        } else {
          result.mPods_ = value;
        }
        result.hasMPods = true;
        return this;
      }
      /**
       * Restores the default list so getMPods keeps returning non-null; the response won't pass
       * build again until mPods is set.
       */
      public Builder clearMPods() {
        result.hasMPods = false;
        result.mPods_ = com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1.getDefaultInstance();
        return this;
      }
    }
    
    static {
      // initFields here assigns MerchpodListV1's default instance, which initializes that class if
      // it has not been initialized yet.
      defaultInstance = new MerchpodResponseV1(true);
      com.bn.gpb.merchpod.GpbMerchpod.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
  /**
   * One item: three optional strings, a required template number, and optional nested product and
   * image lists from the productinfo package. It is initialized only when template is set and each
   * nested list that is present is initialized too.
   */
  public static final class MerchpodV1 extends
      com.google.protobuf.GeneratedMessageLite {
    // Use MerchpodV1.newBuilder() to construct.
    private MerchpodV1() {
      initFields();
    }
    private MerchpodV1(boolean noInit) {}
    
    private static final MerchpodV1 defaultInstance;
    public static MerchpodV1 getDefaultInstance() {
      return defaultInstance;
    }
    
    public MerchpodV1 getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // optional string title = 1;
    public static final int TITLE_FIELD_NUMBER = 1;
    private boolean hasTitle;
    private java.lang.String title_ = "";
    public boolean hasTitle() { return hasTitle; }
    public java.lang.String getTitle() { return title_; }
    
    // optional string subtitle = 2;
    public static final int SUBTITLE_FIELD_NUMBER = 2;
    private boolean hasSubtitle;
    private java.lang.String subtitle_ = "";
    public boolean hasSubtitle() { return hasSubtitle; }
    public java.lang.String getSubtitle() { return subtitle_; }
    
    // required int32 template = 3;
    public static final int TEMPLATE_FIELD_NUMBER = 3;
    private boolean hasTemplate;
    /**
     * Required: without hasTemplate the item fails isInitialized even though template_ holds 0,
     * while setTemplate(0) passes.
     */
    private int template_ = 0;
    public boolean hasTemplate() { return hasTemplate; }
    public int getTemplate() { return template_; }
    
    // optional string uri = 4;
    public static final int URI_FIELD_NUMBER = 4;
    private boolean hasUri;
    private java.lang.String uri_ = "";
    public boolean hasUri() { return hasUri; }
    public java.lang.String getUri() { return uri_; }
    
    // optional ProductListV1 products = 5;
    public static final int PRODUCTS_FIELD_NUMBER = 5;
    private boolean hasProducts;
    /**
     * initFields sets this and images_ to their types' default instances, so getProducts and
     * getImages return those instead of null when unset.
     */
    private com.bn.gpb.productinfo.ProductInfo.ProductListV1 products_;
    public boolean hasProducts() { return hasProducts; }
    public com.bn.gpb.productinfo.ProductInfo.ProductListV1 getProducts() { return products_; }
    
    // optional ImageListV1 images = 6;
    public static final int IMAGES_FIELD_NUMBER = 6;
    private boolean hasImages;
    private com.bn.gpb.productinfo.ProductInfo.ImageListV1 images_;
    public boolean hasImages() { return hasImages; }
    public com.bn.gpb.productinfo.ProductInfo.ImageListV1 getImages() { return images_; }
    
    private void initFields() {
      products_ = com.bn.gpb.productinfo.ProductInfo.ProductListV1.getDefaultInstance();
      images_ = com.bn.gpb.productinfo.ProductInfo.ImageListV1.getDefaultInstance();
    }
    public final boolean isInitialized() {
      if (!hasTemplate) return false;
      // Nested lists are checked only when present; an unset products field keeps the default
      // instance and is skipped.
      if (hasProducts()) {
        if (!getProducts().isInitialized()) return false;
      }
      if (hasImages()) {
        if (!getImages().isInitialized()) return false;
      }
      return true;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Writes fields 1 to 6 in number order and skips any whose has-flag is false; the nested
      // lists go out as length-prefixed messages, using sizes cached by the call just before.
      getSerializedSize();
      if (hasTitle()) {
        output.writeString(1, getTitle());
      }
      if (hasSubtitle()) {
        output.writeString(2, getSubtitle());
      }
      if (hasTemplate()) {
        output.writeInt32(3, getTemplate());
      }
      if (hasUri()) {
        output.writeString(4, getUri());
      }
      if (hasProducts()) {
        output.writeMessage(5, getProducts());
      }
      if (hasImages()) {
        output.writeMessage(6, getImages());
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      // Example: title "Hi" with template 3 gives 1 tag + 1 length + 2 bytes = 4 for the title and
      // 1 tag + 1 varint byte = 2 for the template, a total of 6.
      size = 0;
      if (hasTitle()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getTitle());
      }
      if (hasSubtitle()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getSubtitle());
      }
      if (hasTemplate()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(3, getTemplate());
      }
      if (hasUri()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(4, getUri());
      }
      if (hasProducts()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(5, getProducts());
      }
      if (hasImages()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(6, getImages());
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1 parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    /**
     * Input without field 3 is read to the end and then fails in buildParsed with
     * InvalidProtocolBufferException.
     */
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1 parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1 parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Strings and template are copied as values; products and images go through mergeProducts and
     * mergeImages, which on a new builder simply take over the prototype's objects.
     */
    public static Builder newBuilder(com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1, Builder> {
      private com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1 result;
      
      // Construct using com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1();
        return builder;
      }
      
      protected com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1 internalGetResult() {
        return result;
      }
      
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1();
        return this;
      }
      
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1 getDefaultInstanceForType() {
        return com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      public com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1 build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      private com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      public com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1 returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * Strings and template from other overwrite the values here; products and images are merged
       * into any existing nested value through that nested type's own builder mergeFrom.
       */
      public Builder mergeFrom(com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1 other) {
        if (other == com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1.getDefaultInstance()) return this;
        if (other.hasTitle()) {
          setTitle(other.getTitle());
        }
        if (other.hasSubtitle()) {
          setSubtitle(other.getSubtitle());
        }
        if (other.hasTemplate()) {
          setTemplate(other.getTemplate());
        }
        if (other.hasUri()) {
          setUri(other.getUri());
        }
        if (other.hasProducts()) {
          mergeProducts(other.getProducts());
        }
        if (other.hasImages()) {
          mergeImages(other.getImages());
        }
        return this;
      }
      
      /**
       * Tags handled below: 10, 18 and 34 are the string fields 1, 2 and 4 (number << 3 | 2); 24
       * is template as a varint (3 << 3 | 0); 42 and 50 are the nested lists, fields 5 and 6,
       * length-delimited.
       */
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
              setSubtitle(input.readString());
              break;
            }
            case 24: {
              setTemplate(input.readInt32());
              break;
            }
            case 34: {
              setUri(input.readString());
              break;
            }
            // Seeds the sub-builder with any products already read, so a repeated occurrence is
            // merged by ProductListV1's own merge instead of replacing the earlier value.
            case 42: {
              com.bn.gpb.productinfo.ProductInfo.ProductListV1.Builder subBuilder =
                com.bn.gpb.productinfo.ProductInfo.ProductListV1.newBuilder();
              if (hasProducts()) {
                subBuilder.mergeFrom(getProducts());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setProducts(subBuilder.buildPartial());
              break;
            }
            // Follows the same merge-on-repeat pattern as products, for field 6.
            case 50: {
              com.bn.gpb.productinfo.ProductInfo.ImageListV1.Builder subBuilder =
                com.bn.gpb.productinfo.ProductInfo.ImageListV1.newBuilder();
              if (hasImages()) {
                subBuilder.mergeFrom(getImages());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setImages(subBuilder.buildPartial());
              break;
            }
          }
        }
      }
      
      
      // optional string title = 1;
      public boolean hasTitle() {
        return result.hasTitle();
      }
      public java.lang.String getTitle() {
        return result.getTitle();
      }
      /**
       * Rejects null like the other string setters; any other string sets hasTitle, so it is
       * written even when it equals the default value.
       */
      public Builder setTitle(java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasTitle = true;
        result.title_ = value;
        return this;
      }
      public Builder clearTitle() {
        result.hasTitle = false;
        result.title_ = getDefaultInstance().getTitle();
        return this;
      }
      
      // optional string subtitle = 2;
      public boolean hasSubtitle() {
        return result.hasSubtitle();
      }
      public java.lang.String getSubtitle() {
        return result.getSubtitle();
      }
      public Builder setSubtitle(java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasSubtitle = true;
        result.subtitle_ = value;
        return this;
      }
      public Builder clearSubtitle() {
        result.hasSubtitle = false;
        result.subtitle_ = getDefaultInstance().getSubtitle();
        return this;
      }
      
      // required int32 template = 3;
      public boolean hasTemplate() {
        return result.hasTemplate();
      }
      public int getTemplate() {
        return result.getTemplate();
      }
      /**
       * Any int is accepted, including 0 and negative values; setting the field is what lets the
       * item pass isInitialized.
       */
      public Builder setTemplate(int value) {
        result.hasTemplate = true;
        result.template_ = value;
        return this;
      }
      /**
       * After clearing, the item fails isInitialized again, so a later build throws until template
       * is set.
       */
      public Builder clearTemplate() {
        result.hasTemplate = false;
        result.template_ = 0;
        return this;
      }
      
      // optional string uri = 4;
      public boolean hasUri() {
        return result.hasUri();
      }
      public java.lang.String getUri() {
        return result.getUri();
      }
      public Builder setUri(java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasUri = true;
        result.uri_ = value;
        return this;
      }
      public Builder clearUri() {
        result.hasUri = false;
        result.uri_ = getDefaultInstance().getUri();
        return this;
      }
      
      // optional ProductListV1 products = 5;
      public boolean hasProducts() {
        return result.hasProducts();
      }
      public com.bn.gpb.productinfo.ProductInfo.ProductListV1 getProducts() {
        return result.getProducts();
      }
      /**
       * Replaces any existing products outright; mergeProducts combines with what is already
       * there.
       */
      public Builder setProducts(com.bn.gpb.productinfo.ProductInfo.ProductListV1 value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasProducts = true;
        result.products_ = value;
        return this;
      }
      /**
       * Calling build on the given builder applies ProductListV1's own required-field check and
       * spends that builder.
       */
      public Builder setProducts(com.bn.gpb.productinfo.ProductInfo.ProductListV1.Builder builderForValue) {
        result.hasProducts = true;
        result.products_ = builderForValue.build();
        return this;
      }
      /**
       * Takes value over directly when products is unset or still the default instance; otherwise
       * it combines both through a temporary ProductListV1 builder whose buildPartial skips that
       * type's required-field check.
       */
      public Builder mergeProducts(com.bn.gpb.productinfo.ProductInfo.ProductListV1 value) {
        if (result.hasProducts() &&
            result.products_ != com.bn.gpb.productinfo.ProductInfo.ProductListV1.getDefaultInstance()) {
          result.products_ =
            com.bn.gpb.productinfo.ProductInfo.ProductListV1.newBuilder(result.products_).mergeFrom(value).buildPartial();
        } else {
          result.products_ = value;
        }
        result.hasProducts = true;
        return this;
      }
      public Builder clearProducts() {
        result.hasProducts = false;
        result.products_ = com.bn.gpb.productinfo.ProductInfo.ProductListV1.getDefaultInstance();
        return this;
      }
      
      // optional ImageListV1 images = 6;
      public boolean hasImages() {
        return result.hasImages();
      }
      public com.bn.gpb.productinfo.ProductInfo.ImageListV1 getImages() {
        return result.getImages();
      }
      public Builder setImages(com.bn.gpb.productinfo.ProductInfo.ImageListV1 value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasImages = true;
        result.images_ = value;
        return this;
      }
      public Builder setImages(com.bn.gpb.productinfo.ProductInfo.ImageListV1.Builder builderForValue) {
        result.hasImages = true;
        result.images_ = builderForValue.build();
        return this;
      }
      /**
       * Applies the mergeProducts rule to images: take value over when unset or still the default
       * instance, otherwise combine the existing and incoming lists into a new ImageListV1
       * message.
       */
      public Builder mergeImages(com.bn.gpb.productinfo.ProductInfo.ImageListV1 value) {
        if (result.hasImages() &&
            result.images_ != com.bn.gpb.productinfo.ProductInfo.ImageListV1.getDefaultInstance()) {
          result.images_ =
            com.bn.gpb.productinfo.ProductInfo.ImageListV1.newBuilder(result.images_).mergeFrom(value).buildPartial();
        } else {
          result.images_ = value;
        }
        result.hasImages = true;
        return this;
      }
      public Builder clearImages() {
        result.hasImages = false;
        result.images_ = com.bn.gpb.productinfo.ProductInfo.ImageListV1.getDefaultInstance();
        return this;
      }
    }
    
    static {
      // initFields here reads the default instances of ProductListV1 and ImageListV1, which
      // initializes those classes from the productinfo package.
      defaultInstance = new MerchpodV1(true);
      com.bn.gpb.merchpod.GpbMerchpod.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
  /**
   * Holds the repeated item field. It has no required field of its own, but it counts as
   * initialized only when each item is, so one item without a template makes the whole list fail.
   */
  public static final class MerchpodListV1 extends
      com.google.protobuf.GeneratedMessageLite {
    // Use MerchpodListV1.newBuilder() to construct.
    private MerchpodListV1() {
      initFields();
    }
    private MerchpodListV1(boolean noInit) {}
    
    private static final MerchpodListV1 defaultInstance;
    public static MerchpodListV1 getDefaultInstance() {
      return defaultInstance;
    }
    
    public MerchpodListV1 getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // repeated MerchpodV1 item = 1;
    public static final int ITEM_FIELD_NUMBER = 1;
    /**
     * Starts as the shared immutable empty list; the builder puts a new ArrayList in its place on
     * the first add, and buildPartial wraps it unmodifiable, so a built list can't be changed
     * through getItemList.
     */
    private java.util.List<com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1> item_ =
      java.util.Collections.emptyList();
    public java.util.List<com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1> getItemList() {
      return item_;
    }
    public int getItemCount() { return item_.size(); }
    /**
     * index must be between 0 and getItemCount() - 1; otherwise the list's get throws
     * IndexOutOfBoundsException.
     */
    public com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1 getItem(int index) {
      return item_.get(index);
    }
    
    private void initFields() {
    }
    /**
     * An empty list passes; the loop stops at the first item that lacks a template.
     */
    public final boolean isInitialized() {
      for (com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1 element : getItemList()) {
        if (!element.isInitialized()) return false;
      }
      return true;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      // Each item is written as its own field-1 entry, tag 10 with a length prefix, in list order;
      // three items give three tag, length and body runs.
      for (com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1 element : getItemList()) {
        output.writeMessage(1, element);
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      // Example: two items, each with a nested size of 6, give 2 × (1 tag + 1 length + 6) = 16
      // bytes.
      for (com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1 element : getItemList()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, element);
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1 parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1 parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1 parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1, Builder> {
      private com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1 result;
      
      // Construct using com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1();
        return builder;
      }
      
      protected com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1 internalGetResult() {
        return result;
      }
      
      /**
       * The new empty message also resets item_ to the shared empty list.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1();
        return this;
      }
      
      /**
       * mergeFrom copies the items into a fresh ArrayList, so the clone's list is separate, though
       * the item objects themselves are shared.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1 getDefaultInstanceForType() {
        return com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      public com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1 build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      private com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      public com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // EMPTY_LIST is the object that Collections.emptyList() returns, so a list that never
        // received an item stays the shared constant; any other list is wrapped so the built
        // message can't be changed through it.
        if (result.item_ != java.util.Collections.EMPTY_LIST) {
          result.item_ =
            java.util.Collections.unmodifiableList(result.item_);
        }
        com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1 returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * Appends other's items after this builder's, with nothing replaced or deduplicated: merging
       * a list of 2 into one of 3 gives 5, and the same item object can appear twice.
       */
      public Builder mergeFrom(com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1 other) {
        if (other == com.bn.gpb.merchpod.GpbMerchpod.MerchpodListV1.getDefaultInstance()) return this;
        if (!other.item_.isEmpty()) {
          // An empty list here may be the shared immutable constant, so a new ArrayList is put in
          // place before addAll.
          if (result.item_.isEmpty()) {
            result.item_ = new java.util.ArrayList<com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1>();
          }
          result.item_.addAll(other.item_);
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
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            // Each occurrence of tag 10 becomes one new item appended in input order; unlike the
            // singular message fields, nothing is merged into an earlier value.
            case 10: {
              com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1.Builder subBuilder =
                com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              // buildPartial lets an item without a template be appended; the list is rejected
              // later, by the isInitialized check in the outermost buildParsed.
              addItem(subBuilder.buildPartial());
              break;
            }
          }
        }
      }
      
      
      // repeated MerchpodV1 item = 1;
      public java.util.List<com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1> getItemList() {
        // Returns a read-only view of the list held at the time of the call; callers can't add,
        // remove or replace items through it.
        return java.util.Collections.unmodifiableList(result.item_);
      }
      public int getItemCount() {
        return result.getItemCount();
      }
      public com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1 getItem(int index) {
        return result.getItem(index);
      }
      /**
       * Replaces the item at an index that must already exist; it never grows the list.
       */
      public Builder setItem(int index, com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1 value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.item_.set(index, value);
        return this;
      }
      public Builder setItem(int index, com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1.Builder builderForValue) {
        result.item_.set(index, builderForValue.build());
        return this;
      }
      /**
       * The isEmpty test puts a fresh ArrayList in place of the shared immutable empty list, or of
       * any list that is empty, and then items are appended in call order.
       */
      public Builder addItem(com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1 value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (result.item_.isEmpty()) {
          result.item_ = new java.util.ArrayList<com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1>();
        }
        result.item_.add(value);
        return this;
      }
      public Builder addItem(com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1.Builder builderForValue) {
        if (result.item_.isEmpty()) {
          result.item_ = new java.util.ArrayList<com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1>();
        }
        result.item_.add(builderForValue.build());
        return this;
      }
      /**
       * Appends every value from the iterable into the list that addItem uses, through the base
       * builder's addAll.
       */
      public Builder addAllItem(
          java.lang.Iterable<? extends com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1> values) {
        if (result.item_.isEmpty()) {
          result.item_ = new java.util.ArrayList<com.bn.gpb.merchpod.GpbMerchpod.MerchpodV1>();
        }
        super.addAll(values, result.item_);
        return this;
      }
      /**
       * Resets to the shared empty list; the next add puts a new ArrayList in its place.
       */
      public Builder clearItem() {
        result.item_ = java.util.Collections.emptyList();
        return this;
      }
    }
    
    static {
      // initFields sets nothing for this type, so the default instance keeps item_ as the shared
      // empty list.
      defaultInstance = new MerchpodListV1(true);
      com.bn.gpb.merchpod.GpbMerchpod.internalForceInit();
      defaultInstance.initFields();
    }
  }
}
