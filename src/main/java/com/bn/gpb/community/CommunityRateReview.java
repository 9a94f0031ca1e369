/*
 * Defines the protobuf-lite wire messages for writing a book review, voting on a review and rating
 * a book, each with a matching response, plus the enums those messages carry. Every message keeps
 * its fields as private values with a boolean presence flag, and only its nested Builder sets
 * them. Callers either chain Builder setters and call build(), or pass bytes to a static
 * parseFrom, which fills a Builder through mergeFrom and finishes with buildParsed. Both paths
 * reject a message that lacks any required field. writeTo emits only present fields and first
 * memoizes the size through getSerializedSize. Each message's static block creates its shared
 * default instance when the class loads.
 */
package com.bn.gpb.community;

/**
 * Outer holder class; it carries no state of its own and only nests the enum and message types.
 */
public final class CommunityRateReview {
  /**
   * The private constructor means no instance of the holder can exist; everything inside is
   * reached statically.
   */
  private CommunityRateReview() {}
  /**
   * Does nothing itself, but calling any static method loads and initializes this class, so each
   * message's static block calls it before finishing its default instance.
   */
  public static void internalForceInit() {}
  /**
   * No extensions are declared in this holder, so there is nothing to add to the registry and the
   * body is empty.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Protobuf enum {@code RatingValueV1}
   */
  public enum RatingValueV1
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>ONESTAR = 1;</code>
     */
    ONESTAR(0, 1),
    /**
     * <code>TWOSTAR = 2;</code>
     */
    TWOSTAR(1, 2),
    /**
     * <code>THREESTAR = 3;</code>
     */
    THREESTAR(2, 3),
    /**
     * <code>FOURSTAR = 4;</code>
     */
    FOURSTAR(3, 4),
    /**
     * <code>FIVESTAR = 5;</code>
     */
    FIVESTAR(4, 5),
    /**
     * Each constant above passes (index, value): index is its zero-based place in declaration
     * order and value is the number sent on the wire, so THREESTAR is (2, 3) and FIVESTAR is (4,
     * 5).
     */
    ;
    
    
    /**
     * Returns the wire number, not the ordinal; writeTo and computeEnumSize in the messages call
     * this, so FOURSTAR is written as 4 even though its ordinal is 3.
     */
    public final int getNumber() { return value; }
    
    /**
     * Maps a wire number back to a constant; only 1 through 5 match, so 0, 6 or a negative number
     * gives null, which the parsers treat as an unknown value and drop.
     */
    public static RatingValueV1 valueOf(int value) {
      // A switch on the literal numbers rather than a lookup on ordinal, because wire numbers
      // start at 1 while ordinals start at 0.
      switch (value) {
        case 1: return ONESTAR;
        case 2: return TWOSTAR;
        case 3: return THREESTAR;
        case 4: return FOURSTAR;
        case 5: return FIVESTAR;
        // Null here is the signal for an unrecognized number; it never throws.
        default: return null;
      }
    }
    
    /**
     * Exposes the number-to-constant lookup object to the protobuf library.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<RatingValueV1>
        internalGetValueMap() {
      // The same single map instance is returned on every call.
      return internalValueMap;
    }
    /**
     * Lookup object shared by all callers; it holds no state of its own.
     */
    private static com.google.protobuf.Internal.EnumLiteMap<RatingValueV1>
        internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<RatingValueV1>() {
            // Delegates to valueOf, so it returns null for the same unknown numbers.
            public RatingValueV1 findValueByNumber(int number) {
              return RatingValueV1.valueOf(number);
            }
          };
    
    
    /**
     * Zero-based declaration position, set once by the constructor.
     */
    private final int index;
    /**
     * The wire number that getNumber returns.
     */
    private final int value;
    
    /**
     * Only the constant declarations above call this constructor, so index and value are fixed per
     * constant.
     */
    private RatingValueV1(int index, int value) {
      this.index = index;
      this.value = value;
    }
  }
  
  /**
   * Protobuf enum {@code WriteReviewStatusV1}
   */
  public enum WriteReviewStatusV1
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>WRITE_REVIEW_SUCCESS = 1;</code>
     */
    WRITE_REVIEW_SUCCESS(0, 1),
    /**
     * A single constant, WRITE_REVIEW_SUCCESS with index 0 and wire number 1, is the whole list.
     */
    ;
    
    
    /**
     * Returns 1 for the only constant; WriteReviewResponseV1 writes this value into its status
     * field.
     */
    public final int getNumber() { return value; }
    
    /**
     * Only wire number 1 resolves; every other number returns null.
     */
    public static WriteReviewStatusV1 valueOf(int value) {
      switch (value) {
        case 1: return WRITE_REVIEW_SUCCESS;
        // Any status number besides 1, such as 2, lands here as null, and the response parser then
        // leaves status unset.
        default: return null;
      }
    }
    
    /**
     * Exposes the number lookup for this enum to the protobuf library.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<WriteReviewStatusV1>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Shared lookup object; it forwards to valueOf.
     */
    private static com.google.protobuf.Internal.EnumLiteMap<WriteReviewStatusV1>
        internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<WriteReviewStatusV1>() {
            // Same result as valueOf, including null for unknown numbers.
            public WriteReviewStatusV1 findValueByNumber(int number) {
              return WriteReviewStatusV1.valueOf(number);
            }
          };
    
    
    /**
     * Zero-based position; always 0 for the single constant.
     */
    private final int index;
    /**
     * The wire number; always 1 for the single constant.
     */
    private final int value;
    
    /**
     * Called only by the constant declaration above.
     */
    private WriteReviewStatusV1(int index, int value) {
      this.index = index;
      this.value = value;
    }
  }
  
  /**
   * Protobuf enum {@code VoteForReviewStatusV1}
   */
  public enum VoteForReviewStatusV1
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>VOTE_REVIEW_SUCCESS = 1;</code>
     */
    VOTE_REVIEW_SUCCESS(0, 1),
    /**
     * The only constant is VOTE_REVIEW_SUCCESS, declared as index 0 and wire number 1.
     */
    ;
    
    
    /**
     * Returns 1; VoteForReviewResponseV1 passes it to writeEnum and computeEnumSize.
     */
    public final int getNumber() { return value; }
    
    /**
     * Resolves only 1; anything else returns null, so a vote response carrying another status is
     * treated as having no status.
     */
    public static VoteForReviewStatusV1 valueOf(int value) {
      switch (value) {
        case 1: return VOTE_REVIEW_SUCCESS;
        // Null for every number except 1.
        default: return null;
      }
    }
    
    /**
     * Hands the library the number lookup for this enum.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<VoteForReviewStatusV1>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Stateless lookup shared by all callers.
     */
    private static com.google.protobuf.Internal.EnumLiteMap<VoteForReviewStatusV1>
        internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<VoteForReviewStatusV1>() {
            // Forwards to valueOf, so the same null rule applies.
            public VoteForReviewStatusV1 findValueByNumber(int number) {
              return VoteForReviewStatusV1.valueOf(number);
            }
          };
    
    
    /**
     * Declaration position, 0 for the only constant.
     */
    private final int index;
    /**
     * Wire number, 1 for the only constant.
     */
    private final int value;
    
    /**
     * Fixed per constant at class initialization.
     */
    private VoteForReviewStatusV1(int index, int value) {
      this.index = index;
      this.value = value;
    }
  }
  
  /**
   * Protobuf enum {@code RateBookStatusV1}
   */
  public enum RateBookStatusV1
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>RATE_BOOK_SUCCESS = 1;</code>
     */
    RATE_BOOK_SUCCESS(0, 1),
    /**
     * The list holds one constant, RATE_BOOK_SUCCESS, declared as index 0 and wire number 1.
     */
    ;
    
    
    /**
     * Returns 1; RateBookResponseV1 serializes its status through this.
     */
    public final int getNumber() { return value; }
    
    /**
     * Only number 1 maps to a constant; any other number yields null.
     */
    public static RateBookStatusV1 valueOf(int value) {
      switch (value) {
        case 1: return RATE_BOOK_SUCCESS;
        // Null lets RateBookResponseV1's parser skip an unrecognized status instead of failing at
        // this step.
        default: return null;
      }
    }
    
    /**
     * Exposes the lookup used by the protobuf library.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<RateBookStatusV1>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Stateless lookup that forwards to valueOf.
     */
    private static com.google.protobuf.Internal.EnumLiteMap<RateBookStatusV1>
        internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<RateBookStatusV1>() {
            // Returns null for any number other than 1.
            public RateBookStatusV1 findValueByNumber(int number) {
              return RateBookStatusV1.valueOf(number);
            }
          };
    
    
    /**
     * Zero-based position of the constant.
     */
    private final int index;
    /**
     * The number written on the wire.
     */
    private final int value;
    
    /**
     * Only the constant declaration calls this.
     */
    private RateBookStatusV1(int index, int value) {
      this.index = index;
      this.value = value;
    }
  }
  
  /**
   * Protobuf type {@code WriteReviewRequestV1}
   */
  public static final class WriteReviewRequestV1 extends
      com.google.protobuf.GeneratedMessageLite {
    // Use WriteReviewRequestV1.newBuilder() to construct.
    private WriteReviewRequestV1(boolean noInit) {}
    
    /**
     * Builders use this constructor; it runs initFields so rating starts at ONESTAR, whereas the
     * boolean-taking constructor above skips that and is used only for the default instance.
     */
    private WriteReviewRequestV1() {
      // Without this call rating_ would stay null, and a getRating call on an unset message would
      // return null instead of ONESTAR.
      initFields();
    }
    
    /**
     * The single shared empty message; it is assigned in the static block at the end of the class,
     * and all of its presence flags stay false.
     */
    private static final WriteReviewRequestV1 defaultInstance;
    /**
     * Returns the shared empty instance; Builder.mergeFrom compares against it by identity to skip
     * merging.
     */
    public static WriteReviewRequestV1 getDefaultInstance() {
      return defaultInstance;
    }
    
    /**
     * Instance-side access to the same shared default, as the library's message interface needs.
     */
    public WriteReviewRequestV1 getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    
    /**
     * Field number 1; the parser matches tag 10 for it, since (1 << 3) | 2 = 10 with 2 being the
     * length-delimited wire type.
     */
    public static final int EAN_FIELD_NUMBER = 1;
    /**
     * Set true only by Builder.setEan and cleared by clearEan; writeTo, getSerializedSize and
     * isInitialized all test it rather than the string value.
     */
    private boolean hasEan;
    /**
     * The initializer gives a non-null value even when the field was never set, so getEan never
     * returns null.
     */
    private java.lang.String ean_ = "";
    /**
     * <code>required string ean = 1;</code>
     */
    public boolean hasEan() { return hasEan; }
    /**
     * <code>required string ean = 1;</code>
     */
    public java.lang.String getEan() { return ean_; }
    
    /**
     * Field number 2; an enum is a varint, wire type 0, so its tag is (2 << 3) | 0 = 16.
     */
    public static final int RATING_FIELD_NUMBER = 2;
    /**
     * Presence of rating; only Builder.setRating sets it true.
     */
    private boolean hasRating;
    /**
     * Starts null and becomes ONESTAR in initFields; it has no initializer because the enum
     * default is chosen there.
     */
    private com.bn.gpb.community.CommunityRateReview.RatingValueV1 rating_;
    /**
     * <code>required .RatingValueV1 rating = 2;</code>
     */
    public boolean hasRating() { return hasRating; }
    /**
     * <code>required .RatingValueV1 rating = 2;</code>
     */
    public com.bn.gpb.community.CommunityRateReview.RatingValueV1 getRating() { return rating_; }
    
    /**
     * Field number 3; being a string its tag is (3 << 3) | 2 = 26.
     */
    public static final int REVIEWHEADLINE_FIELD_NUMBER = 3;
    /**
     * Presence of the headline, set by setReviewHeadline.
     */
    private boolean hasReviewHeadline;
    /**
     * Non-null from construction, so reading it on an unset message is harmless.
     */
    private java.lang.String reviewHeadline_ = "";
    /**
     * <code>required string reviewHeadline = 3;</code>
     */
    public boolean hasReviewHeadline() { return hasReviewHeadline; }
    /**
     * <code>required string reviewHeadline = 3;</code>
     */
    public java.lang.String getReviewHeadline() { return reviewHeadline_; }
    
    /**
     * Field number 4; its tag is (4 << 3) | 2 = 34.
     */
    public static final int REVIEWTEXT_FIELD_NUMBER = 4;
    /**
     * Presence of the review body text, set by setReviewText.
     */
    private boolean hasReviewText;
    /**
     * Non-null from construction like the other string fields.
     */
    private java.lang.String reviewText_ = "";
    /**
     * <code>required string reviewText = 4;</code>
     */
    public boolean hasReviewText() { return hasReviewText; }
    /**
     * <code>required string reviewText = 4;</code>
     */
    public java.lang.String getReviewText() { return reviewText_; }
    
    /**
     * Only the enum field needs work here because the string fields already have initializers;
     * ONESTAR is the first constant, so it serves as the value getRating shows before any rating
     * is set.
     */
    private void initFields() {
      rating_ = com.bn.gpb.community.CommunityRateReview.RatingValueV1.ONESTAR;
    }
    /**
     * All four fields are required, so this is true only when every presence flag is set; for
     * example ean, rating and headline set but text missing gives false, and build() then throws.
     */
    public final boolean isInitialized() {
      // Each check tests the flag, not the value, so an empty string that was explicitly set still
      // counts as present.
      if (!hasEan) return false;
      if (!hasRating) return false;
      if (!hasReviewHeadline) return false;
      if (!hasReviewText) return false;
      return true;
    }
    
    /**
     * Writes the present fields in ascending field-number order; absent fields are skipped
     * entirely, so a partial message built with buildPartial still serializes.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Computes and caches the size before writing; the return value is ignored here, and the
      // call only fills memoizedSerializedSize for later use.
      getSerializedSize();
      // Each field is written only when its flag is set, matching the sizing below so the two
      // always agree.
      if (hasEan()) {
        output.writeString(1, getEan());
      }
      if (hasRating()) {
        // Writes the enum's wire number, for example 5 for FIVESTAR, not its ordinal.
        output.writeEnum(2, getRating().getNumber());
      }
      if (hasReviewHeadline()) {
        output.writeString(3, getReviewHeadline());
      }
      if (hasReviewText()) {
        output.writeString(4, getReviewText());
      }
    }
    
    /**
     * Cache of the encoded byte count; -1 means not yet computed, since 0 is a valid size for a
     * message with no fields set.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Sums the encoded size of each present field and caches it; for ean "abc" alone,
     * computeStringSize(1, "abc") is 1 tag byte + 1 length byte + 3 = 5.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // Returns the cached value on later calls, so the sum is worked out at most once per
      // message.
      if (size != -1) return size;
    
      // Starts from zero because the cache was empty; an empty message ends with 0.
      size = 0;
      if (hasEan()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getEan());
      }
      // A rating of FIVESTAR adds computeEnumSize(2, 5) = 1 tag byte + 1 varint byte = 2.
      if (hasRating()) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(2, getRating().getNumber());
      }
      // String sizes count UTF-8 bytes, so a headline with non-ASCII characters can cost more
      // bytes than it has characters.
      if (hasReviewHeadline()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(3, getReviewHeadline());
      }
      if (hasReviewText()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(4, getReviewText());
      }
      // Stores the sum so writeTo and later callers reuse it.
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Parses a complete message from a ByteString: a fresh builder merges the bytes, then
     * buildParsed throws InvalidProtocolBufferException if any required field is missing.
     */
    public static WriteReviewRequestV1 parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // The cast is needed because the library's mergeFrom is declared to return its generic
      // builder type, while buildParsed exists only on this Builder.
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    /**
     * Same as above, but the registry is passed along; with no extensions declared it changes
     * nothing for this message.
     */
    public static WriteReviewRequestV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    /**
     * Parses from a byte array; the whole array must hold exactly one message.
     */
    public static WriteReviewRequestV1 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    /**
     * Byte-array form that also takes a registry.
     */
    public static WriteReviewRequestV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    /**
     * Reads the stream to its end and treats everything read as one message, so the stream must
     * not carry anything after it.
     */
    public static WriteReviewRequestV1 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    /**
     * Stream form with a registry; it also consumes the stream to its end.
     */
    public static WriteReviewRequestV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    /**
     * Reads one length-prefixed message so several can follow each other on one stream; returns
     * null when mergeDelimitedFrom reports false because the stream had no further message.
     */
    public static WriteReviewRequestV1 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      // A true result means a whole message was read; only then is it checked for required fields.
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        // Null marks a clean end of stream, not a parse error; a truncated message surfaces as an
        // exception instead.
        return null;
      }
    }
    /**
     * Delimited form with a registry; same null-at-end rule.
     */
    public static WriteReviewRequestV1 parseDelimitedFrom(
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
    /**
     * Parses from an already-open CodedInputStream, reading until its end or an end-group tag.
     */
    public static WriteReviewRequestV1 parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    /**
     * CodedInputStream form with a registry.
     */
    public static WriteReviewRequestV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    
    /**
     * Instance-side factory for an empty builder, as the library's message interface requires.
     */
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Every builder starts from a newly created empty message via Builder.create.
     */
    public static Builder newBuilder() {
      return Builder.create();
    }
    /**
     * Starts a builder holding copies of this message's set fields, so changes to it never touch
     * this message.
     */
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Copies the prototype's present fields into a new builder; passing the default instance
     * yields an empty builder because mergeFrom returns early for it.
     */
    public static Builder newBuilder(WriteReviewRequestV1 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    
    /**
     * Mutable builder that edits one message object in place; build or buildPartial hands that
     * object over and leaves the builder unusable.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          WriteReviewRequestV1, Builder> {
      /**
       * Private so builders are obtained only through create, which guarantees result is non-null
       * at the start.
       */
      private Builder() {}
      /**
       * The message under construction; null after build or buildPartial, which is how those
       * methods detect reuse.
       */
      private WriteReviewRequestV1 result;
    
      // Construct using WriteReviewRequestV1.newBuilder()
      private static Builder create() {
        // A bare builder whose result is filled in on the next line.
        Builder builder = new Builder();
        // Uses the initializing constructor, so the new message starts with rating set to ONESTAR.
        builder.result = new WriteReviewRequestV1();
        return builder;
      }
    
    
      /**
       * Lets the library's base builder reach the message being built.
       */
      protected WriteReviewRequestV1 internalGetResult() {
        return result;
      }

      /**
       * Delegates to the message's own required-field check.
       */
      public boolean isInitialized() {
        return result.isInitialized();
      }
    
    
      /**
       * Discards all set fields by swapping in a fresh message; it is allowed only before build,
       * since result is null afterwards.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException("Cannot call clear() after build().");
        }
        // A fresh object is used rather than clearing flags one by one, so the size cache also
        // starts over.
        result = new WriteReviewRequestV1();
        return this;
      }
    
      /**
       * Produces an independent builder with the same present fields; the copy goes through
       * mergeFrom, so fields never set are not copied.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
    
      /**
       * Returns the finished message after checking required fields; a missing field throws an
       * UninitializedMessageException naming the message.
       */
      public WriteReviewRequestV1 build() {
        // When result is already null the check is skipped and buildPartial below raises the
        // IllegalStateException for a second build.
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Used only by the parse methods; the same check as build, but the failure is converted to
       * InvalidProtocolBufferException so parsers throw a single checked exception type.
       */
      private WriteReviewRequestV1 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        // The message is handed over only after it passed the required-field check.
        return buildPartial();
      }
    
      /**
       * Hands over the message without checking required fields, so the caller may receive one
       * that fails isInitialized.
       */
      public WriteReviewRequestV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // Keeps the message in a local because the field is cleared on the next line.
        WriteReviewRequestV1 returnMe = result;
        // Clearing the field stops later setter calls on this builder from changing a message that
        // has already been returned.
        result = null;
        return returnMe;
      }
    
      /**
       * Builder-side access to the shared empty message.
       */
      public WriteReviewRequestV1 getDefaultInstanceForType() {
        return WriteReviewRequestV1.getDefaultInstance();
      }
        
      /**
       * Copies only the fields the other message has set, overwriting this builder's values for
       * them; for example a builder holding ean "a" merged with a message setting only rating
       * keeps ean "a" and takes the rating.
       */
      public Builder mergeFrom(WriteReviewRequestV1 other) {
        // Identity comparison with the shared empty instance; it has no fields set, so there is
        // nothing to merge.
        if (other == WriteReviewRequestV1.getDefaultInstance()) return this;
        if (other.hasEan()) {
          setEan(other.getEan());
        }
        if (other.hasRating()) {
          setRating(other.getRating());
        }
        if (other.hasReviewHeadline()) {
          setReviewHeadline(other.getReviewHeadline());
        }
        if (other.hasReviewText()) {
          setReviewText(other.getReviewText());
        }
        return this;
      }
    
      /**
       * Reads tag-value pairs until the end of input and assigns each known field through its
       * setter; a repeated tag overwrites the earlier value, so the last one read wins.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          // readTag returns 0 when the input is exhausted, which ends the loop below.
          int tag = input.readTag();
          switch (tag) {
            // Tag 0 is the normal end of the message.
            case 0:
              return this;
            // Tags not listed below are skipped through parseUnknownField; it returns false on an
            // end-group tag, which also ends this message.
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            // Tag 10 is field 1 as a length-delimited string, so it is ean.
            case 10: {
              setEan(input.readString());
              break;
            }
            // Tag 16 is field 2 as a varint, so it is rating.
            case 16: {
              // Reads the raw number first so it can be checked before it is stored.
              int value = input.readEnum();
              com.bn.gpb.community.CommunityRateReview.RatingValueV1 valueIdentifier =
                com.bn.gpb.community.CommunityRateReview.RatingValueV1.valueOf(value);
              // A number outside 1 to 5 gives null and is dropped, leaving rating as it was; if it
              // was never set, buildParsed then rejects the message.
              if (valueIdentifier != null) {
                setRating(valueIdentifier);
              }
              break;
            }
            // Tag 26 is field 3, the headline string.
            case 26: {
              setReviewHeadline(input.readString());
              break;
            }
            // Tag 34 is field 4, the review text string.
            case 34: {
              setReviewText(input.readString());
              break;
            }
          }
        }
      }
      
      
      /**
       * <code>required string ean = 1;</code>
       */
      public boolean hasEan() {
        // Reads the flag from the message being built; like the other accessors here it needs
        // result to be non-null, so it is valid only before build.
        return result.hasEan();
      }
      /**
       * <code>required string ean = 1;</code>
       */
      public java.lang.String getEan() {
        // Returns the current value of the message under construction.
        return result.getEan();
      }
      /**
       * <code>required string ean = 1;</code>
       */
      public Builder setEan(java.lang.String value) {
        // Null is rejected with NullPointerException, so a present string field is never null.
        if (value == null) { throw new NullPointerException(); }
        // Marks the field present before storing the value; isInitialized and writeTo rely on this
        // flag.
        result.hasEan = true;
        result.ean_ = value;
        return this;
      }
      /**
       * <code>required string ean = 1;</code>
       */
      public Builder clearEan() {
        // Clears presence and restores the default instance's value, so hasEan is false and getEan
        // matches an empty message.
        result.hasEan = false;
        result.ean_ = getDefaultInstance().getEan();
        return this;
      }
      
      /**
       * <code>required .RatingValueV1 rating = 2;</code>
       */
      public boolean hasRating() {
        // Presence of rating in the message being built.
        return result.hasRating();
      }
      /**
       * <code>required .RatingValueV1 rating = 2;</code>
       */
      public com.bn.gpb.community.CommunityRateReview.RatingValueV1 getRating() {
        // Gives ONESTAR when no rating was set, because of initFields.
        return result.getRating();
      }
      /**
       * <code>required .RatingValueV1 rating = 2;</code>
       */
      public Builder setRating(com.bn.gpb.community.CommunityRateReview.RatingValueV1 value) {
        // Rejects null so that a present rating always has a wire number to write.
        if (value == null) { throw new NullPointerException(); }
        // Once set, the rating counts toward isInitialized and is serialized.
        result.hasRating = true;
        result.rating_ = value;
        return this;
      }
      /**
       * <code>required .RatingValueV1 rating = 2;</code>
       */
      public Builder clearRating() {
        // Removes the rating and restores ONESTAR, the same value initFields gives a new message.
        result.hasRating = false;
        result.rating_ = com.bn.gpb.community.CommunityRateReview.RatingValueV1.ONESTAR;
        return this;
      }
      
      /**
       * <code>required string reviewHeadline = 3;</code>
       */
      public boolean hasReviewHeadline() {
        // Presence of the headline in the message being built.
        return result.hasReviewHeadline();
      }
      /**
       * <code>required string reviewHeadline = 3;</code>
       */
      public java.lang.String getReviewHeadline() {
        // Current headline value of the message under construction.
        return result.getReviewHeadline();
      }
      /**
       * <code>required string reviewHeadline = 3;</code>
       */
      public Builder setReviewHeadline(java.lang.String value) {
        // Null is not accepted for the headline.
        if (value == null) { throw new NullPointerException(); }
        // Marks the headline present so it is written and satisfies the required check.
        result.hasReviewHeadline = true;
        result.reviewHeadline_ = value;
        return this;
      }
      /**
       * <code>required string reviewHeadline = 3;</code>
       */
      public Builder clearReviewHeadline() {
        // Unsets the headline and restores the default instance's value.
        result.hasReviewHeadline = false;
        result.reviewHeadline_ = getDefaultInstance().getReviewHeadline();
        return this;
      }
      
      /**
       * <code>required string reviewText = 4;</code>
       */
      public boolean hasReviewText() {
        // Presence of the review text in the message being built.
        return result.hasReviewText();
      }
      /**
       * <code>required string reviewText = 4;</code>
       */
      public java.lang.String getReviewText() {
        // Current review text of the message under construction.
        return result.getReviewText();
      }
      /**
       * <code>required string reviewText = 4;</code>
       */
      public Builder setReviewText(java.lang.String value) {
        // Null is not accepted for the review text.
        if (value == null) { throw new NullPointerException(); }
        // Marks the text present for isInitialized and writeTo.
        result.hasReviewText = true;
        result.reviewText_ = value;
        return this;
      }
      /**
       * <code>required string reviewText = 4;</code>
       */
      public Builder clearReviewText() {
        // Unsets the review text and restores the default value.
        result.hasReviewText = false;
        result.reviewText_ = getDefaultInstance().getReviewText();
        return this;
      }
    }
    
    static {
      // The default instance uses the non-initializing constructor, so at this point its rating_
      // is still null.
      defaultInstance = new WriteReviewRequestV1(true);
      // Ensures the outer holder class is initialized before the default instance is completed.
      CommunityRateReview.internalForceInit();
      // Sets rating_ to ONESTAR on the default instance, so getDefaultInstance().getRating() never
      // returns null; this runs last, after the instance exists.
      defaultInstance.initFields();
    }
  }
  
  /**
   * Protobuf type {@code WriteReviewRequestV2}
   */
  public static final class WriteReviewRequestV2 extends
      com.google.protobuf.GeneratedMessageLite {
    // Use WriteReviewRequestV2.newBuilder() to construct.
    private WriteReviewRequestV2(boolean noInit) {}
    
    /**
     * Builder messages start here with rating set to ONESTAR through initFields.
     */
    private WriteReviewRequestV2() {
      initFields();
    }
    
    /**
     * Shared empty message for this type, filled in by the static block at the end.
     */
    private static final WriteReviewRequestV2 defaultInstance;
    /**
     * Returns the shared empty message that Builder.mergeFrom skips by identity.
     */
    public static WriteReviewRequestV2 getDefaultInstance() {
      return defaultInstance;
    }
    
    /**
     * Instance-side access to the shared default.
     */
    public WriteReviewRequestV2 getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    
    /**
     * Field 1, matched by tag 10 in the parser.
     */
    public static final int EAN_FIELD_NUMBER = 1;
    /**
     * Presence flag for ean; set only through the builder.
     */
    private boolean hasEan;
    /**
     * Non-null even before any value is set.
     */
    private java.lang.String ean_ = "";
    /**
     * <code>required string ean = 1;</code>
     */
    public boolean hasEan() { return hasEan; }
    /**
     * <code>required string ean = 1;</code>
     */
    public java.lang.String getEan() { return ean_; }
    
    /**
     * Field 2, an enum read under tag 16.
     */
    public static final int RATING_FIELD_NUMBER = 2;
    private boolean hasRating;
    /**
     * Null until initFields assigns ONESTAR.
     */
    private com.bn.gpb.community.CommunityRateReview.RatingValueV1 rating_;
    /**
     * <code>required .RatingValueV1 rating = 2;</code>
     */
    public boolean hasRating() { return hasRating; }
    /**
     * <code>required .RatingValueV1 rating = 2;</code>
     */
    public com.bn.gpb.community.CommunityRateReview.RatingValueV1 getRating() { return rating_; }
    
    /**
     * Field 3, read under tag 26.
     */
    public static final int REVIEWHEADLINE_FIELD_NUMBER = 3;
    private boolean hasReviewHeadline;
    private java.lang.String reviewHeadline_ = "";
    /**
     * <code>required string reviewHeadline = 3;</code>
     */
    public boolean hasReviewHeadline() { return hasReviewHeadline; }
    /**
     * <code>required string reviewHeadline = 3;</code>
     */
    public java.lang.String getReviewHeadline() { return reviewHeadline_; }
    
    /**
     * Field 4, read under tag 34.
     */
    public static final int REVIEWTEXT_FIELD_NUMBER = 4;
    private boolean hasReviewText;
    private java.lang.String reviewText_ = "";
    /**
     * <code>required string reviewText = 4;</code>
     */
    public boolean hasReviewText() { return hasReviewText; }
    /**
     * <code>required string reviewText = 4;</code>
     */
    public java.lang.String getReviewText() { return reviewText_; }
    
    /**
     * Field 5, a bool and so a varint: its tag is (5 << 3) | 0 = 40.
     */
    public static final int POSTTOFACEBOOK_FIELD_NUMBER = 5;
    /**
     * Presence of postToFacebook; it is tracked apart from the value, so an explicit false still
     * counts as set.
     */
    private boolean hasPostToFacebook;
    /**
     * False until a value is set; getPostToFacebook returns false for an unset field too, so use
     * hasPostToFacebook to tell the two apart.
     */
    private boolean postToFacebook_ = false;
    /**
     * <code>required bool postToFacebook = 5;</code>
     */
    public boolean hasPostToFacebook() { return hasPostToFacebook; }
    /**
     * <code>required bool postToFacebook = 5;</code>
     */
    public boolean getPostToFacebook() { return postToFacebook_; }
    
    /**
     * Field 6, a bool read under tag (6 << 3) | 0 = 48.
     */
    public static final int POSTTOTWITTER_FIELD_NUMBER = 6;
    /**
     * Presence of postToTwitter, set even when the value is false.
     */
    private boolean hasPostToTwitter;
    /**
     * Defaults to false, the same as an explicit false; only the flag distinguishes them.
     */
    private boolean postToTwitter_ = false;
    /**
     * <code>required bool postToTwitter = 6;</code>
     */
    public boolean hasPostToTwitter() { return hasPostToTwitter; }
    /**
     * <code>required bool postToTwitter = 6;</code>
     */
    public boolean getPostToTwitter() { return postToTwitter_; }
    
    /**
     * Only the rating needs a start value here; the strings and bools have initializers.
     */
    private void initFields() {
      rating_ = com.bn.gpb.community.CommunityRateReview.RatingValueV1.ONESTAR;
    }
    /**
     * All six fields are required, the two bools included, so a message with every string and the
     * rating set but postToTwitter never set still fails.
     */
    public final boolean isInitialized() {
      if (!hasEan) return false;
      if (!hasRating) return false;
      if (!hasReviewHeadline) return false;
      if (!hasReviewText) return false;
      // The bool flags are checked, not their values, so setPostToFacebook(false) satisfies this
      // line.
      if (!hasPostToFacebook) return false;
      if (!hasPostToTwitter) return false;
      return true;
    }
    
    /**
     * Writes present fields in ascending order from 1 to 6, bools last.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fills the size cache before any bytes are written.
      getSerializedSize();
      if (hasEan()) {
        output.writeString(1, getEan());
      }
      if (hasRating()) {
        output.writeEnum(2, getRating().getNumber());
      }
      if (hasReviewHeadline()) {
        output.writeString(3, getReviewHeadline());
      }
      if (hasReviewText()) {
        output.writeString(4, getReviewText());
      }
      if (hasPostToFacebook()) {
        // A bool is written as a single varint byte, 0 or 1, after its tag.
        output.writeBool(5, getPostToFacebook());
      }
      if (hasPostToTwitter()) {
        output.writeBool(6, getPostToTwitter());
      }
    }
    
    /**
     * Size cache, -1 until first computed.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Adds each present field's encoded length; two set bools add computeBoolSize = 1 tag byte + 1
     * value byte = 2 each, so 4 in total.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // Later calls return the stored sum directly.
      if (size != -1) return size;
    
      // Starts the sum from zero; a message with no fields set sizes to 0.
      size = 0;
      if (hasEan()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getEan());
      }
      if (hasRating()) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(2, getRating().getNumber());
      }
      if (hasReviewHeadline()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(3, getReviewHeadline());
      }
      if (hasReviewText()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(4, getReviewText());
      }
      // The bool size is the same for true and false because only the flag decides whether the
      // field is written.
      if (hasPostToFacebook()) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(5, getPostToFacebook());
      }
      if (hasPostToTwitter()) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(6, getPostToTwitter());
      }
      // Caches the result for writeTo and later calls.
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Parses a whole ByteString; buildParsed rejects the result unless all six required fields
     * arrived.
     */
    public static WriteReviewRequestV2 parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // The cast reaches buildParsed, which the library's generic return type does not expose.
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    /**
     * ByteString form with a registry, which has no extensions to apply here.
     */
    public static WriteReviewRequestV2 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    /**
     * Parses a byte array holding exactly one message.
     */
    public static WriteReviewRequestV2 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    /**
     * Byte-array form with a registry.
     */
    public static WriteReviewRequestV2 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    /**
     * Consumes the stream to its end as a single message.
     */
    public static WriteReviewRequestV2 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    /**
     * Stream form with a registry.
     */
    public static WriteReviewRequestV2 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    /**
     * Reads one length-prefixed message; null means the stream held no further message.
     */
    public static WriteReviewRequestV2 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      // True only when a full message was read from the stream.
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        // A clean end of stream gives null rather than an exception.
        return null;
      }
    }
    /**
     * Delimited form with a registry, with the same null rule.
     */
    public static WriteReviewRequestV2 parseDelimitedFrom(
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
    /**
     * Parses from a CodedInputStream until its end or an end-group tag.
     */
    public static WriteReviewRequestV2 parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    /**
     * CodedInputStream form with a registry.
     */
    public static WriteReviewRequestV2 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    
    /**
     * Instance-side factory for an empty builder.
     */
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Each call returns a builder around a new, empty message.
     */
    public static Builder newBuilder() {
      return Builder.create();
    }
    /**
     * New builder holding copies of this message's present fields.
     */
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Copies the prototype's set fields; the shared default instance yields an empty builder.
     */
    public static Builder newBuilder(WriteReviewRequestV2 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    
    /**
     * Builder that mutates one message in place and hands it over on build; after that, clear and
     * build throw IllegalStateException.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          WriteReviewRequestV2, Builder> {
      /**
       * Reached only through create, so result is never null at the start.
       */
      private Builder() {}
      /**
       * Message being built; null once it has been handed over.
       */
      private WriteReviewRequestV2 result;
    
      // Construct using WriteReviewRequestV2.newBuilder()
      private static Builder create() {
        // Creates the builder before attaching its message.
        Builder builder = new Builder();
        // The initializing constructor gives the new message a ONESTAR rating.
        builder.result = new WriteReviewRequestV2();
        return builder;
      }
    
    
      /**
       * Gives the library's base builder access to the message under construction.
       */
      protected WriteReviewRequestV2 internalGetResult() {
        return result;
      }

    
    
      /**
       * True only when all six required fields are present in the message being built.
       */
      public boolean isInitialized() {
    
    
        // Delegates to the message's own check.
        return result.isInitialized();
    
    
      }
    
    
      /**
       * Resets every field by replacing the message; not allowed after build.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException("Cannot call clear() after build().");
        }
        // The fresh message also has an empty size cache.
        result = new WriteReviewRequestV2();
        return this;
      }
    
      /**
       * Copies only present fields into a separate builder.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
    
      /**
       * Checks all six required fields before handing the message over.
       */
      public WriteReviewRequestV2 build() {
        // A null result skips the check so that buildPartial reports the second build.
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Used by the parse methods; missing required fields become an
       * InvalidProtocolBufferException.
       */
      private WriteReviewRequestV2 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        // Reached only when all six fields are present.
        return buildPartial();
      }
    
      /**
       * Hands the message over with no required-field check.
       */
      public WriteReviewRequestV2 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // Holds the message while the field is cleared.
        WriteReviewRequestV2 returnMe = result;
        // Prevents this builder from changing the returned message.
        result = null;
        return returnMe;
      }
    
      /**
       * Builder-side access to the shared empty message.
       */
      public WriteReviewRequestV2 getDefaultInstanceForType() {
        return WriteReviewRequestV2.getDefaultInstance();
      }
        
      /**
       * Overwrites this builder's values with the other message's present fields and leaves the
       * rest untouched; a bool set to false in the other message is still copied because its flag
       * is set.
       */
      public Builder mergeFrom(WriteReviewRequestV2 other) {
        // The shared empty instance has nothing to copy.
        if (other == WriteReviewRequestV2.getDefaultInstance()) return this;
        if (other.hasEan()) {
          setEan(other.getEan());
        }
        if (other.hasRating()) {
          setRating(other.getRating());
        }
        if (other.hasReviewHeadline()) {
          setReviewHeadline(other.getReviewHeadline());
        }
        if (other.hasReviewText()) {
          setReviewText(other.getReviewText());
        }
        if (other.hasPostToFacebook()) {
          setPostToFacebook(other.getPostToFacebook());
        }
        if (other.hasPostToTwitter()) {
          setPostToTwitter(other.getPostToTwitter());
        }
        return this;
      }
    
      /**
       * Reads fields until end of input; a repeated field number keeps the last value read.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          // A return value of 0 means the input is exhausted.
          int tag = input.readTag();
          switch (tag) {
            // Normal end of the message.
            case 0:
              return this;
            // Unlisted tags are skipped; a false return from parseUnknownField means an end-group
            // tag, which stops parsing.
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            // Tag 10: ean as a string.
            case 10: {
              setEan(input.readString());
              break;
            }
            // Tag 16: the rating number, resolved through RatingValueV1.valueOf.
            case 16: {
              int value = input.readEnum();
              com.bn.gpb.community.CommunityRateReview.RatingValueV1 valueIdentifier =
                com.bn.gpb.community.CommunityRateReview.RatingValueV1.valueOf(value);
              // An unknown rating number such as 9 is dropped, so rating keeps its prior state.
              if (valueIdentifier != null) {
                setRating(valueIdentifier);
              }
              break;
            }
            // Tag 26: the headline string.
            case 26: {
              setReviewHeadline(input.readString());
              break;
            }
            // Tag 34: the review text string.
            case 34: {
              setReviewText(input.readString());
              break;
            }
            // Tag 40: field 5 read as a varint bool; any nonzero varint reads as true.
            case 40: {
              setPostToFacebook(input.readBool());
              break;
            }
            // Tag 48: field 6 read as a bool.
            case 48: {
              setPostToTwitter(input.readBool());
              break;
            }
          }
        }
      }
      
      
      /**
       * <code>required string ean = 1;</code>
       */
      public boolean hasEan() {
        // Presence of ean in the message being built; valid only before build.
        return result.hasEan();
      }
      /**
       * <code>required string ean = 1;</code>
       */
      public java.lang.String getEan() {
        // Current ean of the message under construction.
        return result.getEan();
      }
      /**
       * <code>required string ean = 1;</code>
       */
      public Builder setEan(java.lang.String value) {
        // Null ean values are refused.
        if (value == null) { throw new NullPointerException(); }
        // Marks ean present for the required check and for serialization.
        result.hasEan = true;
        result.ean_ = value;
        return this;
      }
      /**
       * <code>required string ean = 1;</code>
       */
      public Builder clearEan() {
        // Unsets ean and restores the default instance's value.
        result.hasEan = false;
        result.ean_ = getDefaultInstance().getEan();
        return this;
      }
      
      /**
       * <code>required .RatingValueV1 rating = 2;</code>
       */
      public boolean hasRating() {
        // Presence of the rating in the message being built.
        return result.hasRating();
      }
      /**
       * <code>required .RatingValueV1 rating = 2;</code>
       */
      public com.bn.gpb.community.CommunityRateReview.RatingValueV1 getRating() {
        // ONESTAR when unset, from initFields.
        return result.getRating();
      }
      /**
       * <code>required .RatingValueV1 rating = 2;</code>
       */
      public Builder setRating(com.bn.gpb.community.CommunityRateReview.RatingValueV1 value) {
        // Null ratings are refused.
        if (value == null) { throw new NullPointerException(); }
        // Marks the rating present.
        result.hasRating = true;
        result.rating_ = value;
        return this;
      }
      /**
       * <code>required .RatingValueV1 rating = 2;</code>
       */
      public Builder clearRating() {
        // Unsets the rating and returns it to ONESTAR.
        result.hasRating = false;
        result.rating_ = com.bn.gpb.community.CommunityRateReview.RatingValueV1.ONESTAR;
        return this;
      }
      
      /**
       * <code>required string reviewHeadline = 3;</code>
       */
      public boolean hasReviewHeadline() {
        // Presence of the headline.
        return result.hasReviewHeadline();
      }
      /**
       * <code>required string reviewHeadline = 3;</code>
       */
      public java.lang.String getReviewHeadline() {
        // Current headline value.
        return result.getReviewHeadline();
      }
      /**
       * <code>required string reviewHeadline = 3;</code>
       */
      public Builder setReviewHeadline(java.lang.String value) {
        // Null headlines are refused.
        if (value == null) { throw new NullPointerException(); }
        // Marks the headline present.
        result.hasReviewHeadline = true;
        result.reviewHeadline_ = value;
        return this;
      }
      /**
       * <code>required string reviewHeadline = 3;</code>
       */
      public Builder clearReviewHeadline() {
        // Unsets the headline and restores the default.
        result.hasReviewHeadline = false;
        result.reviewHeadline_ = getDefaultInstance().getReviewHeadline();
        return this;
      }
      
      /**
       * <code>required string reviewText = 4;</code>
       */
      public boolean hasReviewText() {
        // Presence of the review text.
        return result.hasReviewText();
      }
      /**
       * <code>required string reviewText = 4;</code>
       */
      public java.lang.String getReviewText() {
        // Current review text.
        return result.getReviewText();
      }
      /**
       * <code>required string reviewText = 4;</code>
       */
      public Builder setReviewText(java.lang.String value) {
        // Null text is refused.
        if (value == null) { throw new NullPointerException(); }
        // Marks the text present.
        result.hasReviewText = true;
        result.reviewText_ = value;
        return this;
      }
      /**
       * <code>required string reviewText = 4;</code>
       */
      public Builder clearReviewText() {
        // Unsets the text and restores the default.
        result.hasReviewText = false;
        result.reviewText_ = getDefaultInstance().getReviewText();
        return this;
      }
      
      /**
       * <code>required bool postToFacebook = 5;</code>
       */
      public boolean hasPostToFacebook() {
        // Presence of postToFacebook, independent of its value.
        return result.hasPostToFacebook();
      }
      /**
       * <code>required bool postToFacebook = 5;</code>
       */
      public boolean getPostToFacebook() {
        // Current flag value; false when unset.
        return result.getPostToFacebook();
      }
      /**
       * <code>required bool postToFacebook = 5;</code>
       */
      public Builder setPostToFacebook(boolean value) {
        // A primitive cannot be null, so there is no null check; setting false still marks the
        // field present.
        result.hasPostToFacebook = true;
        result.postToFacebook_ = value;
        return this;
      }
      /**
       * <code>required bool postToFacebook = 5;</code>
       */
      public Builder clearPostToFacebook() {
        // Unsets the field, so the message again fails the required check until it is set.
        result.hasPostToFacebook = false;
        // Restores false, matching the field's initializer.
        result.postToFacebook_ = false;
        return this;
      }
      
      /**
       * <code>required bool postToTwitter = 6;</code>
       */
      public boolean hasPostToTwitter() {
        // Presence of postToTwitter.
        return result.hasPostToTwitter();
      }
      /**
       * <code>required bool postToTwitter = 6;</code>
       */
      public boolean getPostToTwitter() {
        // Current value; false when unset.
        return result.getPostToTwitter();
      }
      /**
       * <code>required bool postToTwitter = 6;</code>
       */
      public Builder setPostToTwitter(boolean value) {
        // Marks postToTwitter present whatever its value.
        result.hasPostToTwitter = true;
        result.postToTwitter_ = value;
        return this;
      }
      /**
       * <code>required bool postToTwitter = 6;</code>
       */
      public Builder clearPostToTwitter() {
        // Unsets postToTwitter so isInitialized becomes false again.
        result.hasPostToTwitter = false;
        // Restores the initializer's false.
        result.postToTwitter_ = false;
        return this;
      }
    }
    
    static {
      // Built without initFields, so the rating is still null on this line.
      defaultInstance = new WriteReviewRequestV2(true);
      // Loads the outer holder class before the default instance is completed.
      CommunityRateReview.internalForceInit();
      // Gives the default instance its ONESTAR rating.
      defaultInstance.initFields();
    }
  }
  
  /**
   * Protobuf type {@code WriteReviewResponseV1}
   */
  public static final class WriteReviewResponseV1 extends
      com.google.protobuf.GeneratedMessageLite {
    // Use WriteReviewResponseV1.newBuilder() to construct.
    private WriteReviewResponseV1(boolean noInit) {}
    
    /**
     * Builder messages start with status set to WRITE_REVIEW_SUCCESS through initFields.
     */
    private WriteReviewResponseV1() {
      initFields();
    }
    
    /**
     * Shared empty response; its status flag stays false.
     */
    private static final WriteReviewResponseV1 defaultInstance;
    /**
     * Returns the shared empty response.
     */
    public static WriteReviewResponseV1 getDefaultInstance() {
      return defaultInstance;
    }
    
    /**
     * Instance-side access to the shared default.
     */
    public WriteReviewResponseV1 getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    
    /**
     * Field 1, an enum varint with tag (1 << 3) | 0 = 8.
     */
    public static final int STATUS_FIELD_NUMBER = 1;
    /**
     * Presence of status, set only by setStatus.
     */
    private boolean hasStatus;
    /**
     * Null until initFields assigns the only constant.
     */
    private com.bn.gpb.community.CommunityRateReview.WriteReviewStatusV1 status_;
    /**
     * <code>required .WriteReviewStatusV1 status = 1;</code>
     */
    public boolean hasStatus() { return hasStatus; }
    /**
     * <code>required .WriteReviewStatusV1 status = 1;</code>
     */
    public com.bn.gpb.community.CommunityRateReview.WriteReviewStatusV1 getStatus() { return status_; }
    
    /**
     * WRITE_REVIEW_SUCCESS is the only constant, so it is the start value.
     */
    private void initFields() {
      status_ = com.bn.gpb.community.CommunityRateReview.WriteReviewStatusV1.WRITE_REVIEW_SUCCESS;
    }
    /**
     * The single required field must be present; an empty response fails here.
     */
    public final boolean isInitialized() {
      if (!hasStatus) return false;
      return true;
    }
    
    /**
     * Writes status only when it is present.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fills the size cache before writing.
      getSerializedSize();
      if (hasStatus()) {
        // Writes wire number 1, the only number this enum defines.
        output.writeEnum(1, getStatus().getNumber());
      }
    }
    
    /**
     * Size cache; -1 means not yet computed.
     */
    private int memoizedSerializedSize = -1;
    /**
     * A present status always sizes to computeEnumSize(1, 1) = 1 tag byte + 1 value byte = 2, and
     * an absent one to 0.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // Returns the cached value after the first call.
      if (size != -1) return size;
    
      // Zero stays the total when status is absent.
      size = 0;
      if (hasStatus()) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(1, getStatus().getNumber());
      }
      // Stores the computed size.
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Parses a ByteString; the result must carry a recognized status or buildParsed throws.
     */
    public static WriteReviewResponseV1 parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Cast needed to reach buildParsed.
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    /**
     * ByteString form with a registry.
     */
    public static WriteReviewResponseV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    /**
     * Parses a byte array holding one response.
     */
    public static WriteReviewResponseV1 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    /**
     * Byte-array form with a registry.
     */
    public static WriteReviewResponseV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    /**
     * Consumes the stream to its end as one response.
     */
    public static WriteReviewResponseV1 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    /**
     * Stream form with a registry.
     */
    public static WriteReviewResponseV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    /**
     * Reads one length-prefixed response; returns null when none remains.
     */
    public static WriteReviewResponseV1 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      // True only when a full response was read.
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        // Null signals end of stream, not an error.
        return null;
      }
    }
    /**
     * Delimited form with a registry.
     */
    public static WriteReviewResponseV1 parseDelimitedFrom(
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
    /**
     * Parses from an open CodedInputStream.
     */
    public static WriteReviewResponseV1 parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    /**
     * CodedInputStream form with a registry.
     */
    public static WriteReviewResponseV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    
    /**
     * Instance-side factory for an empty builder.
     */
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * A new builder around an empty response.
     */
    public static Builder newBuilder() {
      return Builder.create();
    }
    /**
     * Builder seeded with this response's status if set.
     */
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Copies the prototype's status when present.
     */
    public static Builder newBuilder(WriteReviewResponseV1 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    
    /**
     * Builder for the single-field response; same one-shot hand-over as the request builders.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          WriteReviewResponseV1, Builder> {
      /**
       * Obtained only through create.
       */
      private Builder() {}
      /**
       * Response under construction; null after build.
       */
      private WriteReviewResponseV1 result;
    
      // Construct using WriteReviewResponseV1.newBuilder()
      private static Builder create() {
        // Creates the builder before attaching its response.
        Builder builder = new Builder();
        // The initializing constructor sets the start status.
        builder.result = new WriteReviewResponseV1();
        return builder;
      }
    
    
      /**
       * Library access to the response being built.
       */
      protected WriteReviewResponseV1 internalGetResult() {
        return result;
      }

    
    
      /**
       * True only when status has been set.
       */
      public boolean isInitialized() {
    
    
        // Delegates to the response's check.
        return result.isInitialized();
    
    
      }
    
    
      /**
       * Replaces the response with a fresh one; not allowed after build.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException("Cannot call clear() after build().");
        }
        // The fresh response has status unset and an empty size cache.
        result = new WriteReviewResponseV1();
        return this;
      }
    
      /**
       * Copies the status, if set, into a separate builder.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
    
      /**
       * Fails with UninitializedMessageException when status was never set.
       */
      public WriteReviewResponseV1 build() {
        // A null result skips the check so buildPartial reports reuse.
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Parse-path finish; a missing status becomes InvalidProtocolBufferException.
       */
      private WriteReviewResponseV1 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        // Reached only with status present.
        return buildPartial();
      }
    
      /**
       * Returns the response even without status.
       */
      public WriteReviewResponseV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // Holds the response while the field is cleared.
        WriteReviewResponseV1 returnMe = result;
        // Blocks further edits to the returned response.
        result = null;
        return returnMe;
      }
    
      /**
       * Builder-side access to the shared empty response.
       */
      public WriteReviewResponseV1 getDefaultInstanceForType() {
        return WriteReviewResponseV1.getDefaultInstance();
      }
        
      /**
       * Takes the other response's status when it is set.
       */
      public Builder mergeFrom(WriteReviewResponseV1 other) {
        // The shared empty response has nothing to copy.
        if (other == WriteReviewResponseV1.getDefaultInstance()) return this;
        if (other.hasStatus()) {
          setStatus(other.getStatus());
        }
        return this;
      }
    
      /**
       * Reads until end of input, assigning only status.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          // 0 marks the end of input.
          int tag = input.readTag();
          switch (tag) {
            // Normal end of the response.
            case 0:
              return this;
            // Skips fields this response does not know; an end-group tag ends parsing.
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            // Tag 8 is field 1 as a varint, the status.
            case 8: {
              int value = input.readEnum();
              com.bn.gpb.community.CommunityRateReview.WriteReviewStatusV1 valueIdentifier =
                com.bn.gpb.community.CommunityRateReview.WriteReviewStatusV1.valueOf(value);
              // Only number 1 resolves; any other status number is dropped, so the response then
              // lacks its required field and buildParsed throws.
              if (valueIdentifier != null) {
                setStatus(valueIdentifier);
              }
              break;
            }
          }
        }
      }
      
      
      /**
       * <code>required .WriteReviewStatusV1 status = 1;</code>
       */
      public boolean hasStatus() {
        // Presence of status in the response being built.
        return result.hasStatus();
      }
      /**
       * <code>required .WriteReviewStatusV1 status = 1;</code>
       */
      public com.bn.gpb.community.CommunityRateReview.WriteReviewStatusV1 getStatus() {
        // Current status; WRITE_REVIEW_SUCCESS when unset.
        return result.getStatus();
      }
      /**
       * <code>required .WriteReviewStatusV1 status = 1;</code>
       */
      public Builder setStatus(com.bn.gpb.community.CommunityRateReview.WriteReviewStatusV1 value) {
        // Null status values are refused.
        if (value == null) { throw new NullPointerException(); }
        // Marks status present.
        result.hasStatus = true;
        result.status_ = value;
        return this;
      }
      /**
       * <code>required .WriteReviewStatusV1 status = 1;</code>
       */
      public Builder clearStatus() {
        // Unsets status and restores the only constant.
        result.hasStatus = false;
        result.status_ = com.bn.gpb.community.CommunityRateReview.WriteReviewStatusV1.WRITE_REVIEW_SUCCESS;
        return this;
      }
    }
    
    static {
      // Built without initFields, so its status is still null on this line.
      defaultInstance = new WriteReviewResponseV1(true);
      // Loads the outer holder class first.
      CommunityRateReview.internalForceInit();
      // Gives the default response its start status.
      defaultInstance.initFields();
    }
  }
  
  /**
   * Protobuf type {@code VoteForReviewRequestV1}
   */
  public static final class VoteForReviewRequestV1 extends
      com.google.protobuf.GeneratedMessageLite {
    // Use VoteForReviewRequestV1.newBuilder() to construct.
    private VoteForReviewRequestV1(boolean noInit) {}
    
    /**
     * Builder messages start here; initFields has nothing to do for this type.
     */
    private VoteForReviewRequestV1() {
      initFields();
    }
    
    /**
     * Shared empty vote request, assigned in the static block.
     */
    private static final VoteForReviewRequestV1 defaultInstance;
    /**
     * Returns the shared empty vote request.
     */
    public static VoteForReviewRequestV1 getDefaultInstance() {
      return defaultInstance;
    }
    
    /**
     * Instance-side access to the shared default.
     */
    public VoteForReviewRequestV1 getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    
    /**
     * Field 1, a string with tag (1 << 3) | 2 = 10.
     */
    public static final int REVIEWID_FIELD_NUMBER = 1;
    /**
     * Presence of reviewId, set only by setReviewId.
     */
    private boolean hasReviewId;
    /**
     * Non-null before any value is set.
     */
    private java.lang.String reviewId_ = "";
    /**
     * <code>required string reviewId = 1;</code>
     */
    public boolean hasReviewId() { return hasReviewId; }
    /**
     * <code>required string reviewId = 1;</code>
     */
    public java.lang.String getReviewId() { return reviewId_; }
    
    /**
     * Field 2 here, unlike the review messages where ean is field 1; its tag is (2 << 3) | 2 = 18.
     */
    public static final int EAN_FIELD_NUMBER = 2;
    /**
     * Presence of ean.
     */
    private boolean hasEan;
    /**
     * Non-null before any value is set.
     */
    private java.lang.String ean_ = "";
    /**
     * <code>required string ean = 2;</code>
     */
    public boolean hasEan() { return hasEan; }
    /**
     * <code>required string ean = 2;</code>
     */
    public java.lang.String getEan() { return ean_; }
    
    /**
     * Field 3, a bool with tag (3 << 3) | 0 = 24.
     */
    public static final int POSITIVEVOTE_FIELD_NUMBER = 3;
    /**
     * Presence of the vote flag, set even for false.
     */
    private boolean hasPositiveVote;
    /**
     * False until set; only hasPositiveVote tells an explicit false from an absent field.
     */
    private boolean positiveVote_ = false;
    /**
     * <code>required bool positiveVote = 3;</code>
     */
    public boolean hasPositiveVote() { return hasPositiveVote; }
    /**
     * <code>required bool positiveVote = 3;</code>
     */
    public boolean getPositiveVote() { return positiveVote_; }
    
    /**
     * Empty because this message has no enum field; the initializers already cover every field.
     */
    private void initFields() {
    }
    /**
     * All three fields are required; a vote with reviewId and ean but no positiveVote fails.
     */
    public final boolean isInitialized() {
      if (!hasReviewId) return false;
      if (!hasEan) return false;
      // The flag, not the value, is tested, so a false vote is still a complete message.
      if (!hasPositiveVote) return false;
      return true;
    }
    
    /**
     * Writes reviewId, ean and then the vote, each only when present.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fills the size cache before writing.
      getSerializedSize();
      if (hasReviewId()) {
        output.writeString(1, getReviewId());
      }
      if (hasEan()) {
        output.writeString(2, getEan());
      }
      if (hasPositiveVote()) {
        // The vote goes out as one varint byte, 0 or 1.
        output.writeBool(3, getPositiveVote());
      }
    }
    
    /**
     * Size cache, -1 until computed.
     */
    private int memoizedSerializedSize = -1;
    /**
     * For reviewId "r1" (2 bytes) and a set vote: 1 + 1 + 2 = 4 for the id plus 2 for the bool,
     * giving 6 before adding ean.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // Returns the cached sum after the first call.
      if (size != -1) return size;
    
      // Zero stays the total when no field is set.
      size = 0;
      if (hasReviewId()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getReviewId());
      }
      if (hasEan()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getEan());
      }
      if (hasPositiveVote()) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(3, getPositiveVote());
      }
      // Stores the sum for reuse.
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Parses a ByteString; all three fields must be present or buildParsed throws.
     */
    public static VoteForReviewRequestV1 parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Cast needed to reach buildParsed.
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    /**
     * ByteString form with a registry.
     */
    public static VoteForReviewRequestV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    /**
     * Parses a byte array holding one vote request.
     */
    public static VoteForReviewRequestV1 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    /**
     * Byte-array form with a registry.
     */
    public static VoteForReviewRequestV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    /**
     * Consumes the stream to its end as one request.
     */
    public static VoteForReviewRequestV1 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    /**
     * Stream form with a registry.
     */
    public static VoteForReviewRequestV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    /**
     * Reads one length-prefixed request; null when the stream has none left.
     */
    public static VoteForReviewRequestV1 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      // True only when a full request was read.
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        // Null signals end of stream.
        return null;
      }
    }
    /**
     * Delimited form with a registry.
     */
    public static VoteForReviewRequestV1 parseDelimitedFrom(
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
    /**
     * Parses from an open CodedInputStream.
     */
    public static VoteForReviewRequestV1 parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    /**
     * CodedInputStream form with a registry.
     */
    public static VoteForReviewRequestV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    
    /**
     * Instance-side factory for an empty builder.
     */
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * New builder around an empty vote request.
     */
    public static Builder newBuilder() {
      return Builder.create();
    }
    /**
     * Builder holding copies of this request's present fields.
     */
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Copies the prototype's present fields.
     */
    public static Builder newBuilder(VoteForReviewRequestV1 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    
    /**
     * One-shot builder for vote requests, mutating its message in place until build.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          VoteForReviewRequestV1, Builder> {
      /**
       * Obtained only through create.
       */
      private Builder() {}
      /**
       * Request under construction; null after hand-over.
       */
      private VoteForReviewRequestV1 result;
    
      // Construct using VoteForReviewRequestV1.newBuilder()
      private static Builder create() {
        // Creates the builder before attaching its request.
        Builder builder = new Builder();
        // A new request with all three fields unset.
        builder.result = new VoteForReviewRequestV1();
        return builder;
      }
    
    
      /**
       * Library access to the request being built.
       */
      protected VoteForReviewRequestV1 internalGetResult() {
        return result;
      }

    
    
      /**
       * True once reviewId, ean and positiveVote are all set.
       */
      public boolean isInitialized() {
    
    
        // Delegates to the request's check.
        return result.isInitialized();
    
    
      }
    
    
      /**
       * Replaces the request with a fresh one; not allowed after build.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException("Cannot call clear() after build().");
        }
        // Every presence flag starts false again.
        result = new VoteForReviewRequestV1();
        return this;
      }
    
      /**
       * Copies present fields into a separate builder.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
    
      /**
       * Checks the three required fields, then hands the request over.
       */
      public VoteForReviewRequestV1 build() {
        // A null result skips the check so buildPartial reports the second build.
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Parse-path finish that reports missing fields as InvalidProtocolBufferException.
       */
      private VoteForReviewRequestV1 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        // Reached only when all three fields are present.
        return buildPartial();
      }
    
      /**
       * Hands the request over without checking required fields.
       */
      public VoteForReviewRequestV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // Holds the request while the field is cleared.
        VoteForReviewRequestV1 returnMe = result;
        // Prevents edits to a request already handed out.
        result = null;
        return returnMe;
      }
    
      /**
       * Builder-side access to the shared empty request.
       */
      public VoteForReviewRequestV1 getDefaultInstanceForType() {
        return VoteForReviewRequestV1.getDefaultInstance();
      }
        
      /**
       * Overwrites with the other request's present fields, including a vote explicitly set to
       * false.
       */
      public Builder mergeFrom(VoteForReviewRequestV1 other) {
        // The shared empty request has nothing to copy.
        if (other == VoteForReviewRequestV1.getDefaultInstance()) return this;
        if (other.hasReviewId()) {
          setReviewId(other.getReviewId());
        }
        if (other.hasEan()) {
          setEan(other.getEan());
        }
        if (other.hasPositiveVote()) {
          setPositiveVote(other.getPositiveVote());
        }
        return this;
      }
    
      /**
       * Reads fields until end of input; later duplicates overwrite earlier ones.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          // 0 marks the end of input.
          int tag = input.readTag();
          switch (tag) {
            // Normal end of the request.
            case 0:
              return this;
            // Skips unknown fields; an end-group tag stops parsing.
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            // Tag 10: reviewId as a string.
            case 10: {
              setReviewId(input.readString());
              break;
            }
            // Tag 18: ean as a string, field 2 in this message.
            case 18: {
              setEan(input.readString());
              break;
            }
            // Tag 24: positiveVote as a varint bool.
            case 24: {
              setPositiveVote(input.readBool());
              break;
            }
          }
        }
      }
      
      
      /**
       * <code>required string reviewId = 1;</code>
       */
      public boolean hasReviewId() {
        // Presence of reviewId in the request being built.
        return result.hasReviewId();
      }
      /**
       * <code>required string reviewId = 1;</code>
       */
      public java.lang.String getReviewId() {
        // Current reviewId.
        return result.getReviewId();
      }
      /**
       * <code>required string reviewId = 1;</code>
       */
      public Builder setReviewId(java.lang.String value) {
        // Null reviewId values are refused.
        if (value == null) { throw new NullPointerException(); }
        // Marks reviewId present.
        result.hasReviewId = true;
        result.reviewId_ = value;
        return this;
      }
      /**
       * <code>required string reviewId = 1;</code>
       */
      public Builder clearReviewId() {
        // Unsets reviewId and restores the default value.
        result.hasReviewId = false;
        result.reviewId_ = getDefaultInstance().getReviewId();
        return this;
      }
      
      /**
       * <code>required string ean = 2;</code>
       */
      public boolean hasEan() {
        // Presence of ean.
        return result.hasEan();
      }
      /**
       * <code>required string ean = 2;</code>
       */
      public java.lang.String getEan() {
        // Current ean.
        return result.getEan();
      }
      /**
       * <code>required string ean = 2;</code>
       */
      public Builder setEan(java.lang.String value) {
        // Null ean values are refused.
        if (value == null) { throw new NullPointerException(); }
        // Marks ean present.
        result.hasEan = true;
        result.ean_ = value;
        return this;
      }
      /**
       * <code>required string ean = 2;</code>
       */
      public Builder clearEan() {
        // Unsets ean and restores the default value.
        result.hasEan = false;
        result.ean_ = getDefaultInstance().getEan();
        return this;
      }
      
      /**
       * <code>required bool positiveVote = 3;</code>
       */
      public boolean hasPositiveVote() {
        // Presence of the vote, independent of its value.
        return result.hasPositiveVote();
      }
      /**
       * <code>required bool positiveVote = 3;</code>
       */
      public boolean getPositiveVote() {
        // Current vote; false when unset.
        return result.getPositiveVote();
      }
      /**
       * <code>required bool positiveVote = 3;</code>
       */
      public Builder setPositiveVote(boolean value) {
        // A primitive needs no null check; setting false still marks it present.
        result.hasPositiveVote = true;
        result.positiveVote_ = value;
        return this;
      }
      /**
       * <code>required bool positiveVote = 3;</code>
       */
      public Builder clearPositiveVote() {
        // Unsets the vote so the request fails isInitialized again.
        result.hasPositiveVote = false;
        // Restores the initializer's false.
        result.positiveVote_ = false;
        return this;
      }
    }
    
    static {
      // Built without running initFields.
      defaultInstance = new VoteForReviewRequestV1(true);
      // Loads the outer holder class.
      CommunityRateReview.internalForceInit();
      // Runs the empty initFields, keeping the same order as the other message types.
      defaultInstance.initFields();
    }
  }
  
  /**
   * Protobuf type {@code VoteForReviewResponseV1}
   */
  public static final class VoteForReviewResponseV1 extends
      com.google.protobuf.GeneratedMessageLite {
    // Use VoteForReviewResponseV1.newBuilder() to construct.
    private VoteForReviewResponseV1(boolean noInit) {}
    
    /**
     * Builder messages start with status VOTE_REVIEW_SUCCESS through initFields.
     */
    private VoteForReviewResponseV1() {
      initFields();
    }
    
    /**
     * Shared empty vote response.
     */
    private static final VoteForReviewResponseV1 defaultInstance;
    /**
     * Returns the shared empty vote response.
     */
    public static VoteForReviewResponseV1 getDefaultInstance() {
      return defaultInstance;
    }
    
    /**
     * Instance-side access to the shared default.
     */
    public VoteForReviewResponseV1 getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    
    /**
     * Field 1, an enum with tag 8.
     */
    public static final int STATUS_FIELD_NUMBER = 1;
    /**
     * Presence of status, set only by setStatus.
     */
    private boolean hasStatus;
    /**
     * Null until initFields assigns the only constant.
     */
    private com.bn.gpb.community.CommunityRateReview.VoteForReviewStatusV1 status_;
    /**
     * <code>required .VoteForReviewStatusV1 status = 1;</code>
     */
    public boolean hasStatus() { return hasStatus; }
    /**
     * <code>required .VoteForReviewStatusV1 status = 1;</code>
     */
    public com.bn.gpb.community.CommunityRateReview.VoteForReviewStatusV1 getStatus() { return status_; }
    
    /**
     * The single constant is the start value.
     */
    private void initFields() {
      status_ = com.bn.gpb.community.CommunityRateReview.VoteForReviewStatusV1.VOTE_REVIEW_SUCCESS;
    }
    /**
     * Only status is required; an empty vote response fails.
     */
    public final boolean isInitialized() {
      if (!hasStatus) return false;
      return true;
    }
    
    /**
     * Writes status only when present.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fills the size cache first.
      getSerializedSize();
      if (hasStatus()) {
        // Writes wire number 1.
        output.writeEnum(1, getStatus().getNumber());
      }
    }
    
    /**
     * Size cache; -1 means not computed.
     */
    private int memoizedSerializedSize = -1;
    /**
     * A present status sizes to 2 bytes, 1 tag and 1 value; an absent one to 0.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // Returns the cached size after the first call.
      if (size != -1) return size;
    
      // Starts at zero; stays there with no status.
      size = 0;
      if (hasStatus()) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(1, getStatus().getNumber());
      }
      // Stores the computed size.
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Parses a ByteString; a missing or unrecognized status makes buildParsed throw.
     */
    public static VoteForReviewResponseV1 parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Cast needed to reach buildParsed.
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    /**
     * ByteString form with a registry.
     */
    public static VoteForReviewResponseV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    /**
     * Parses a byte array holding one response.
     */
    public static VoteForReviewResponseV1 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    /**
     * Byte-array form with a registry.
     */
    public static VoteForReviewResponseV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    /**
     * Consumes the stream to its end.
     */
    public static VoteForReviewResponseV1 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    /**
     * Stream form with a registry.
     */
    public static VoteForReviewResponseV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    /**
     * Reads one length-prefixed response; null when none remains.
     */
    public static VoteForReviewResponseV1 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      // True only when a full response was read.
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        // Null signals a clean end of stream.
        return null;
      }
    }
    /**
     * Delimited form with a registry.
     */
    public static VoteForReviewResponseV1 parseDelimitedFrom(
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
    /**
     * Parses from an open CodedInputStream.
     */
    public static VoteForReviewResponseV1 parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    /**
     * CodedInputStream form with a registry.
     */
    public static VoteForReviewResponseV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    
    /**
     * Instance-side factory for an empty builder.
     */
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * New builder around an empty vote response.
     */
    public static Builder newBuilder() {
      return Builder.create();
    }
    /**
     * Builder seeded with this response's status when set.
     */
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Copies the prototype's status if present.
     */
    public static Builder newBuilder(VoteForReviewResponseV1 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    
    /**
     * One-shot builder for the vote response.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          VoteForReviewResponseV1, Builder> {
      /**
       * Obtained only through create.
       */
      private Builder() {}
      /**
       * Response under construction; null after build.
       */
      private VoteForReviewResponseV1 result;
    
      // Construct using VoteForReviewResponseV1.newBuilder()
      private static Builder create() {
        // Creates the builder before attaching its response.
        Builder builder = new Builder();
        // The initializing constructor sets the start status.
        builder.result = new VoteForReviewResponseV1();
        return builder;
      }
    
    
      /**
       * Library access to the response being built.
       */
      protected VoteForReviewResponseV1 internalGetResult() {
        return result;
      }

    
    
      /**
       * True only when status is set.
       */
      public boolean isInitialized() {
    
    
        // Delegates to the response's check.
        return result.isInitialized();
    
    
      }
    
    
      /**
       * Swaps in a fresh response; not allowed after build.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException("Cannot call clear() after build().");
        }
        // The fresh response has status unset.
        result = new VoteForReviewResponseV1();
        return this;
      }
    
      /**
       * Copies the status, if set, into a separate builder.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
    
      /**
       * Fails with UninitializedMessageException when status is missing.
       */
      public VoteForReviewResponseV1 build() {
        // A null result skips the check so buildPartial reports reuse.
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Parse-path finish; a missing status becomes InvalidProtocolBufferException.
       */
      private VoteForReviewResponseV1 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        // Reached only with status present.
        return buildPartial();
      }
    
      /**
       * Returns the response even without status.
       */
      public VoteForReviewResponseV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // Holds the response while the field is cleared.
        VoteForReviewResponseV1 returnMe = result;
        // Blocks edits to the returned response.
        result = null;
        return returnMe;
      }
    
      /**
       * Builder-side access to the shared empty response.
       */
      public VoteForReviewResponseV1 getDefaultInstanceForType() {
        return VoteForReviewResponseV1.getDefaultInstance();
      }
        
      /**
       * Takes the other response's status when it is set.
       */
      public Builder mergeFrom(VoteForReviewResponseV1 other) {
        // The shared empty response has nothing to copy.
        if (other == VoteForReviewResponseV1.getDefaultInstance()) return this;
        if (other.hasStatus()) {
          setStatus(other.getStatus());
        }
        return this;
      }
    
      /**
       * Reads until end of input, assigning only status.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          // 0 marks the end of input.
          int tag = input.readTag();
          switch (tag) {
            // Normal end of the response.
            case 0:
              return this;
            // Skips unknown fields; an end-group tag ends parsing.
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            // Tag 8: status as a varint.
            case 8: {
              int value = input.readEnum();
              com.bn.gpb.community.CommunityRateReview.VoteForReviewStatusV1 valueIdentifier =
                com.bn.gpb.community.CommunityRateReview.VoteForReviewStatusV1.valueOf(value);
              // A status number other than 1 resolves to null and is dropped, leaving the required
              // field unset.
              if (valueIdentifier != null) {
                setStatus(valueIdentifier);
              }
              break;
            }
          }
        }
      }
      
      
      /**
       * <code>required .VoteForReviewStatusV1 status = 1;</code>
       */
      public boolean hasStatus() {
        // Presence of status in the response being built.
        return result.hasStatus();
      }
      /**
       * <code>required .VoteForReviewStatusV1 status = 1;</code>
       */
      public com.bn.gpb.community.CommunityRateReview.VoteForReviewStatusV1 getStatus() {
        // Current status; VOTE_REVIEW_SUCCESS when unset.
        return result.getStatus();
      }
      /**
       * <code>required .VoteForReviewStatusV1 status = 1;</code>
       */
      public Builder setStatus(com.bn.gpb.community.CommunityRateReview.VoteForReviewStatusV1 value) {
        // Null status values are refused.
        if (value == null) { throw new NullPointerException(); }
        // Marks status present.
        result.hasStatus = true;
        result.status_ = value;
        return this;
      }
      /**
       * <code>required .VoteForReviewStatusV1 status = 1;</code>
       */
      public Builder clearStatus() {
        // Unsets status and restores the only constant.
        result.hasStatus = false;
        result.status_ = com.bn.gpb.community.CommunityRateReview.VoteForReviewStatusV1.VOTE_REVIEW_SUCCESS;
        return this;
      }
    }
    
    static {
      // Built without initFields, so its status is still null here.
      defaultInstance = new VoteForReviewResponseV1(true);
      // Loads the outer holder class.
      CommunityRateReview.internalForceInit();
      // Gives the default response its start status.
      defaultInstance.initFields();
    }
  }
  
  /**
   * Protobuf type {@code RateBookRequestV1}
   */
  public static final class RateBookRequestV1 extends
      com.google.protobuf.GeneratedMessageLite {
    // Use RateBookRequestV1.newBuilder() to construct.
    private RateBookRequestV1(boolean noInit) {}
    
    /**
     * Builder messages start with rating ONESTAR through initFields.
     */
    private RateBookRequestV1() {
      initFields();
    }
    
    /**
     * Shared empty rating request.
     */
    private static final RateBookRequestV1 defaultInstance;
    /**
     * Returns the shared empty rating request.
     */
    public static RateBookRequestV1 getDefaultInstance() {
      return defaultInstance;
    }
    
    /**
     * Instance-side access to the shared default.
     */
    public RateBookRequestV1 getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    
    /**
     * Field 1, a string read under tag 10.
     */
    public static final int EAN_FIELD_NUMBER = 1;
    /**
     * Presence of ean, set only by setEan.
     */
    private boolean hasEan;
    /**
     * Non-null before any value is set.
     */
    private java.lang.String ean_ = "";
    /**
     * <code>required string ean = 1;</code>
     */
    public boolean hasEan() { return hasEan; }
    /**
     * <code>required string ean = 1;</code>
     */
    public java.lang.String getEan() { return ean_; }
    
    /**
     * Field 2, an enum read under tag 16.
     */
    public static final int RATING_FIELD_NUMBER = 2;
    /**
     * Presence of rating.
     */
    private boolean hasRating;
    /**
     * Null until initFields assigns ONESTAR.
     */
    private com.bn.gpb.community.CommunityRateReview.RatingValueV1 rating_;
    /**
     * <code>required .RatingValueV1 rating = 2;</code>
     */
    public boolean hasRating() { return hasRating; }
    /**
     * <code>required .RatingValueV1 rating = 2;</code>
     */
    public com.bn.gpb.community.CommunityRateReview.RatingValueV1 getRating() { return rating_; }
    
    /**
     * The enum field is the only one needing a start value.
     */
    private void initFields() {
      rating_ = com.bn.gpb.community.CommunityRateReview.RatingValueV1.ONESTAR;
    }
    /**
     * Both ean and rating are required.
     */
    public final boolean isInitialized() {
      if (!hasEan) return false;
      if (!hasRating) return false;
      return true;
    }
    
    /**
     * Writes ean and then rating, each only when present.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fills the size cache first.
      getSerializedSize();
      if (hasEan()) {
        output.writeString(1, getEan());
      }
      if (hasRating()) {
        // Writes the rating's wire number, for example 3 for THREESTAR.
        output.writeEnum(2, getRating().getNumber());
      }
    }
    
    /**
     * Size cache; -1 means not computed.
     */
    private int memoizedSerializedSize = -1;
    /**
     * For ean "abc" and rating TWOSTAR: 5 bytes for the string (1 tag, 1 length, 3 data) plus 2
     * for the enum, 7 in total.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // Returns the cached sum after the first call.
      if (size != -1) return size;
    
      // Zero stays the total with no fields set.
      size = 0;
      if (hasEan()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getEan());
      }
      if (hasRating()) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(2, getRating().getNumber());
      }
      // Stores the sum for reuse.
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Parses a ByteString; ean and a recognized rating must both be present.
     */
    public static RateBookRequestV1 parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Cast needed to reach buildParsed.
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    /**
     * ByteString form with a registry.
     */
    public static RateBookRequestV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    /**
     * Parses a byte array holding one request.
     */
    public static RateBookRequestV1 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    /**
     * Byte-array form with a registry.
     */
    public static RateBookRequestV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    /**
     * Consumes the stream to its end as one request.
     */
    public static RateBookRequestV1 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    /**
     * Stream form with a registry.
     */
    public static RateBookRequestV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    /**
     * Reads one length-prefixed request; null when none remains.
     */
    public static RateBookRequestV1 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      // True only when a full request was read.
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        // Null signals end of stream.
        return null;
      }
    }
    /**
     * Delimited form with a registry.
     */
    public static RateBookRequestV1 parseDelimitedFrom(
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
    /**
     * Parses from an open CodedInputStream.
     */
    public static RateBookRequestV1 parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    /**
     * CodedInputStream form with a registry.
     */
    public static RateBookRequestV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    
    /**
     * Instance-side factory for an empty builder.
     */
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * New builder around an empty rating request.
     */
    public static Builder newBuilder() {
      return Builder.create();
    }
    /**
     * Builder holding copies of this request's present fields.
     */
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Copies the prototype's present fields.
     */
    public static Builder newBuilder(RateBookRequestV1 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    
    /**
     * One-shot builder for rating requests.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          RateBookRequestV1, Builder> {
      /**
       * Obtained only through create.
       */
      private Builder() {}
      /**
       * Request under construction; null after hand-over.
       */
      private RateBookRequestV1 result;
    
      // Construct using RateBookRequestV1.newBuilder()
      private static Builder create() {
        // Creates the builder before attaching its request.
        Builder builder = new Builder();
        // The initializing constructor sets rating to ONESTAR.
        builder.result = new RateBookRequestV1();
        return builder;
      }
    
    
      /**
       * Library access to the request being built.
       */
      protected RateBookRequestV1 internalGetResult() {
        return result;
      }

    
    
      /**
       * True once both ean and rating are set.
       */
      public boolean isInitialized() {
    
    
        // Delegates to the request's check.
        return result.isInitialized();
    
    
      }
    
    
      /**
       * Replaces the request with a fresh one; not allowed after build.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException("Cannot call clear() after build().");
        }
        // Both presence flags start false again.
        result = new RateBookRequestV1();
        return this;
      }
    
      /**
       * Copies present fields into a separate builder.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
    
      /**
       * Checks both required fields, then hands the request over.
       */
      public RateBookRequestV1 build() {
        // A null result skips the check so buildPartial reports the second build.
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Parse-path finish that reports missing fields as InvalidProtocolBufferException.
       */
      private RateBookRequestV1 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        // Reached only with both fields present.
        return buildPartial();
      }
    
      /**
       * Hands the request over without checking required fields.
       */
      public RateBookRequestV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // Holds the request while the field is cleared.
        RateBookRequestV1 returnMe = result;
        // Blocks edits to a request already handed out.
        result = null;
        return returnMe;
      }
    
      /**
       * Builder-side access to the shared empty request.
       */
      public RateBookRequestV1 getDefaultInstanceForType() {
        return RateBookRequestV1.getDefaultInstance();
      }
        
      /**
       * Takes each field the other request has set and keeps the rest.
       */
      public Builder mergeFrom(RateBookRequestV1 other) {
        // The shared empty request has nothing to copy.
        if (other == RateBookRequestV1.getDefaultInstance()) return this;
        if (other.hasEan()) {
          setEan(other.getEan());
        }
        if (other.hasRating()) {
          setRating(other.getRating());
        }
        return this;
      }
    
      /**
       * Reads fields until end of input; later duplicates win.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          // 0 marks the end of input.
          int tag = input.readTag();
          switch (tag) {
            // Normal end of the request.
            case 0:
              return this;
            // Skips unknown fields; an end-group tag stops parsing.
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            // Tag 10: ean as a string.
            case 10: {
              setEan(input.readString());
              break;
            }
            // Tag 16: rating number.
            case 16: {
              int value = input.readEnum();
              com.bn.gpb.community.CommunityRateReview.RatingValueV1 valueIdentifier =
                com.bn.gpb.community.CommunityRateReview.RatingValueV1.valueOf(value);
              // Numbers outside 1 to 5 are dropped, so an unset rating makes buildParsed throw.
              if (valueIdentifier != null) {
                setRating(valueIdentifier);
              }
              break;
            }
          }
        }
      }
      
      
      /**
       * <code>required string ean = 1;</code>
       */
      public boolean hasEan() {
        // Presence of ean in the request being built.
        return result.hasEan();
      }
      /**
       * <code>required string ean = 1;</code>
       */
      public java.lang.String getEan() {
        // Current ean.
        return result.getEan();
      }
      /**
       * <code>required string ean = 1;</code>
       */
      public Builder setEan(java.lang.String value) {
        // Null ean values are refused.
        if (value == null) { throw new NullPointerException(); }
        // Marks ean present.
        result.hasEan = true;
        result.ean_ = value;
        return this;
      }
      /**
       * <code>required string ean = 1;</code>
       */
      public Builder clearEan() {
        // Unsets ean and restores the default value.
        result.hasEan = false;
        result.ean_ = getDefaultInstance().getEan();
        return this;
      }
      
      /**
       * <code>required .RatingValueV1 rating = 2;</code>
       */
      public boolean hasRating() {
        // Presence of the rating.
        return result.hasRating();
      }
      /**
       * <code>required .RatingValueV1 rating = 2;</code>
       */
      public com.bn.gpb.community.CommunityRateReview.RatingValueV1 getRating() {
        // ONESTAR when unset.
        return result.getRating();
      }
      /**
       * <code>required .RatingValueV1 rating = 2;</code>
       */
      public Builder setRating(com.bn.gpb.community.CommunityRateReview.RatingValueV1 value) {
        // Null ratings are refused.
        if (value == null) { throw new NullPointerException(); }
        // Marks the rating present.
        result.hasRating = true;
        result.rating_ = value;
        return this;
      }
      /**
       * <code>required .RatingValueV1 rating = 2;</code>
       */
      public Builder clearRating() {
        // Unsets the rating and returns it to ONESTAR.
        result.hasRating = false;
        result.rating_ = com.bn.gpb.community.CommunityRateReview.RatingValueV1.ONESTAR;
        return this;
      }
    }
    
    static {
      // Built without initFields, so rating_ is null on this line.
      defaultInstance = new RateBookRequestV1(true);
      // Loads the outer holder class.
      CommunityRateReview.internalForceInit();
      // Gives the default request its ONESTAR rating.
      defaultInstance.initFields();
    }
  }
  
  /**
   * Protobuf type {@code RateBookResponseV1}
   */
  public static final class RateBookResponseV1 extends
      com.google.protobuf.GeneratedMessageLite {
    // Use RateBookResponseV1.newBuilder() to construct.
    private RateBookResponseV1(boolean noInit) {}
    
    /**
     * Builder messages start with status RATE_BOOK_SUCCESS through initFields.
     */
    private RateBookResponseV1() {
      initFields();
    }
    
    /**
     * Shared empty rating response.
     */
    private static final RateBookResponseV1 defaultInstance;
    /**
     * Returns the shared empty rating response.
     */
    public static RateBookResponseV1 getDefaultInstance() {
      return defaultInstance;
    }
    
    /**
     * Instance-side access to the shared default.
     */
    public RateBookResponseV1 getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    
    /**
     * Field 1, an enum with tag 8.
     */
    public static final int STATUS_FIELD_NUMBER = 1;
    /**
     * Presence of status, set only by setStatus.
     */
    private boolean hasStatus;
    /**
     * Null until initFields assigns the only constant.
     */
    private com.bn.gpb.community.CommunityRateReview.RateBookStatusV1 status_;
    /**
     * <code>required .RateBookStatusV1 status = 1;</code>
     */
    public boolean hasStatus() { return hasStatus; }
    /**
     * <code>required .RateBookStatusV1 status = 1;</code>
     */
    public com.bn.gpb.community.CommunityRateReview.RateBookStatusV1 getStatus() { return status_; }
    
    /**
     * The single constant is the start value.
     */
    private void initFields() {
      status_ = com.bn.gpb.community.CommunityRateReview.RateBookStatusV1.RATE_BOOK_SUCCESS;
    }
    /**
     * Only status is required; an empty response fails.
     */
    public final boolean isInitialized() {
      if (!hasStatus) return false;
      return true;
    }
    
    /**
     * Writes status only when present.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fills the size cache first.
      getSerializedSize();
      if (hasStatus()) {
        // Writes wire number 1.
        output.writeEnum(1, getStatus().getNumber());
      }
    }
    
    /**
     * Size cache; -1 means not computed.
     */
    private int memoizedSerializedSize = -1;
    /**
     * A present status sizes to 2 bytes and an absent one to 0.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // Returns the cached size after the first call.
      if (size != -1) return size;
    
      // Starts at zero; stays there without a status.
      size = 0;
      if (hasStatus()) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(1, getStatus().getNumber());
      }
      // Stores the computed size.
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Parses a ByteString; a missing or unrecognized status makes buildParsed throw.
     */
    public static RateBookResponseV1 parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Cast needed to reach buildParsed.
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    /**
     * ByteString form with a registry.
     */
    public static RateBookResponseV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    /**
     * Parses a byte array holding one response.
     */
    public static RateBookResponseV1 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    /**
     * Byte-array form with a registry.
     */
    public static RateBookResponseV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    /**
     * Consumes the stream to its end.
     */
    public static RateBookResponseV1 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    /**
     * Stream form with a registry.
     */
    public static RateBookResponseV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    /**
     * Reads one length-prefixed response; null when none remains.
     */
    public static RateBookResponseV1 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      // True only when a full response was read.
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        // Null signals a clean end of stream.
        return null;
      }
    }
    /**
     * Delimited form with a registry.
     */
    public static RateBookResponseV1 parseDelimitedFrom(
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
    /**
     * Parses from an open CodedInputStream.
     */
    public static RateBookResponseV1 parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    /**
     * CodedInputStream form with a registry.
     */
    public static RateBookResponseV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    
    /**
     * Instance-side factory for an empty builder.
     */
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * New builder around an empty rating response.
     */
    public static Builder newBuilder() {
      return Builder.create();
    }
    /**
     * Builder seeded with this response's status when set.
     */
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Copies the prototype's status if present.
     */
    public static Builder newBuilder(RateBookResponseV1 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    
    /**
     * One-shot builder for the rating response.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          RateBookResponseV1, Builder> {
      /**
       * Obtained only through create.
       */
      private Builder() {}
      /**
       * Response under construction; null after build.
       */
      private RateBookResponseV1 result;
    
      // Construct using RateBookResponseV1.newBuilder()
      private static Builder create() {
        // Creates the builder before attaching its response.
        Builder builder = new Builder();
        // The initializing constructor sets the start status.
        builder.result = new RateBookResponseV1();
        return builder;
      }
    
    
      /**
       * Library access to the response being built.
       */
      protected RateBookResponseV1 internalGetResult() {
        return result;
      }

    
    
      /**
       * True only when status is set.
       */
      public boolean isInitialized() {
    
    
        // Delegates to the response's check.
        return result.isInitialized();
    
    
      }
    
    
      /**
       * Swaps in a fresh response; not allowed after build.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException("Cannot call clear() after build().");
        }
        // The fresh response has status unset.
        result = new RateBookResponseV1();
        return this;
      }
    
      /**
       * Copies the status, if set, into a separate builder.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
    
      /**
       * Fails with UninitializedMessageException when status is missing.
       */
      public RateBookResponseV1 build() {
        // A null result skips the check so buildPartial reports reuse.
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Parse-path finish; a missing status becomes InvalidProtocolBufferException.
       */
      private RateBookResponseV1 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        // Reached only with status present.
        return buildPartial();
      }
    
      /**
       * Returns the response even without status.
       */
      public RateBookResponseV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // Holds the response while the field is cleared.
        RateBookResponseV1 returnMe = result;
        // Blocks edits to the returned response.
        result = null;
        return returnMe;
      }
    
      /**
       * Builder-side access to the shared empty response.
       */
      public RateBookResponseV1 getDefaultInstanceForType() {
        return RateBookResponseV1.getDefaultInstance();
      }
        
      /**
       * Takes the other response's status when it is set.
       */
      public Builder mergeFrom(RateBookResponseV1 other) {
        // The shared empty response has nothing to copy.
        if (other == RateBookResponseV1.getDefaultInstance()) return this;
        if (other.hasStatus()) {
          setStatus(other.getStatus());
        }
        return this;
      }
    
      /**
       * Reads until end of input, assigning only status.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          // 0 marks the end of input.
          int tag = input.readTag();
          switch (tag) {
            // Normal end of the response.
            case 0:
              return this;
            // Skips unknown fields; an end-group tag ends parsing.
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            // Tag 8: status as a varint.
            case 8: {
              int value = input.readEnum();
              com.bn.gpb.community.CommunityRateReview.RateBookStatusV1 valueIdentifier =
                com.bn.gpb.community.CommunityRateReview.RateBookStatusV1.valueOf(value);
              // Only number 1 resolves; any other value is dropped and leaves status unset, so
              // buildParsed rejects the response.
              if (valueIdentifier != null) {
                setStatus(valueIdentifier);
              }
              break;
            }
          }
        }
      }
      
      
      /**
       * <code>required .RateBookStatusV1 status = 1;</code>
       */
      public boolean hasStatus() {
        // Presence of status in the response being built.
        return result.hasStatus();
      }
      /**
       * <code>required .RateBookStatusV1 status = 1;</code>
       */
      public com.bn.gpb.community.CommunityRateReview.RateBookStatusV1 getStatus() {
        // Current status; RATE_BOOK_SUCCESS when unset.
        return result.getStatus();
      }
      /**
       * <code>required .RateBookStatusV1 status = 1;</code>
       */
      public Builder setStatus(com.bn.gpb.community.CommunityRateReview.RateBookStatusV1 value) {
        // Null status values are refused.
        if (value == null) { throw new NullPointerException(); }
        // Marks status present.
        result.hasStatus = true;
        result.status_ = value;
        return this;
      }
      /**
       * <code>required .RateBookStatusV1 status = 1;</code>
       */
      public Builder clearStatus() {
        // Unsets status and restores the only constant.
        result.hasStatus = false;
        result.status_ = com.bn.gpb.community.CommunityRateReview.RateBookStatusV1.RATE_BOOK_SUCCESS;
        return this;
      }
    }
    
    static {
      // Built without initFields, so its status is still null here.
      defaultInstance = new RateBookResponseV1(true);
      // Loads the outer holder class first.
      CommunityRateReview.internalForceInit();
      // Gives the default response its start status; this is the last step of class initialization
      // for this message.
      defaultInstance.initFields();
    }
  }
}
