/*
 * Defines a person record for the protocol buffers lite runtime, along with a top-level enum whose
 * constants are single-bit flag values. Bytes come in through the static parseFrom and
 * parseDelimitedFrom methods. Each of these feeds a fresh Builder's tag loop and then calls
 * buildParsed. Bytes go out through writeTo, which first computes and caches the encoded size. A
 * Builder owns one mutable PersonV1 in result until buildPartial hands it to the caller and nulls
 * the reference, so each builder yields at most one message. memberFlags and deleted are required:
 * build and buildParsed reject a message that lacks either.
 */
package com.bn.gpb.abc;

public final class GpbAbcPerson {
  private GpbAbcPerson() {}
  /**
   * The body is empty, so the registry passed in is left unchanged.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Each constant pairs a position index with a wire value that is a distinct power of two from 1
   * to 128, so several can be OR-ed into one integer. For example, GOOGLE_MEMBER | FACEBOOK_MEMBER
   * gives 2 | 4 = 6.
   */
  public enum MemberType
      implements com.google.protobuf.Internal.EnumLite {
    BN_MEMBER(0, 1),
    GOOGLE_MEMBER(1, 2),
    FACEBOOK_MEMBER(2, 4),
    LINKEDIN_MEMBER(3, 8),
    YAHOO_MEMBER(4, 16),
    TWITTER_MEMBER(5, 32),
    DEVICE_MEMBER(6, 64),
    FRIEND_MEMBER(7, 128),
    ;
    
    /**
     * Adapts valueOf to the runtime's EnumLiteMap interface so constants can be looked up by wire
     * number.
     */
    private static com.google.protobuf.Internal.EnumLiteMap<MemberType>
        internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<MemberType>() {
            public MemberType findValueByNumber(int number) {
              return MemberType.valueOf(number);
            }
          };
    
    /**
     * Returns the wire value, not the index: YAHOO_MEMBER gives 16 while its index is 4.
     */
    public final int getNumber() { return value; }
    
    /**
     * Only exact single-bit numbers match. Any other int, including 0, 3 or a combined mask such
     * as 6, returns null, so callers must check for null.
     */
    public static MemberType valueOf(int value) {
      switch (value) {
        case 1: return BN_MEMBER;
        case 2: return GOOGLE_MEMBER;
        case 4: return FACEBOOK_MEMBER;
        case 8: return LINKEDIN_MEMBER;
        case 16: return YAHOO_MEMBER;
        case 32: return TWITTER_MEMBER;
        case 64: return DEVICE_MEMBER;
        case 128: return FRIEND_MEMBER;
        default: return null;
      }
    }
    
    public static com.google.protobuf.Internal.EnumLiteMap<MemberType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private final int index;
    private final int value;
    private MemberType(int index, int value) {
      this.index = index;
      this.value = value;
    }
  }
  
  /**
   * Holds nine singular fields, each with its own presence flag, plus a repeated email list. The
   * nested Builder writes the private fields directly because it is a nested class.
   */
  public static final class PersonV1 extends
      com.google.protobuf.GeneratedMessageLite {
    // Use PersonV1.newBuilder() to construct.
    private PersonV1() {
      // initFields has an empty body, so this just allocates a message holding every default.
      initFields();
    }
    @Override
    public Builder newBuilderForType() {
      return newBuilder();
    }
    public static Builder newBuilder(PersonV1 prototype) {
      // Copies only the fields set on prototype into a fresh builder, with its emails appended to
      // an empty list.
      return newBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Called only from the static initializer to make defaultInstance, and it skips initFields.
     */
    private PersonV1(boolean noInit) {}
    
    /**
     * Assigned once in the static block. Builder.mergeFrom compares against it by identity to skip
     * merging an all-default message.
     */
    private static final PersonV1 defaultInstance;
    public static PersonV1 getDefaultInstance() {
      return defaultInstance;
    }
    public PersonV1 getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // optional string firstName = 1;
    public static final int FIRSTNAME_FIELD_NUMBER = 1;
    /**
     * Presence is tracked apart from the value, so an empty string that was explicitly set still
     * counts as present and is serialized.
     */
    private boolean hasFirstName;
    private java.lang.String firstName_ = "";
    public boolean hasFirstName() { return hasFirstName; }
    public java.lang.String getFirstName() { return firstName_; }
    
    // optional string lastName = 2;
    public static final int LASTNAME_FIELD_NUMBER = 2;
    private boolean hasLastName;
    private java.lang.String lastName_ = "";
    public boolean hasLastName() { return hasLastName; }
    public java.lang.String getLastName() { return lastName_; }
    
    // optional string pictureUrl = 3;
    public static final int PICTUREURL_FIELD_NUMBER = 3;
    private boolean hasPictureUrl;
    private java.lang.String pictureUrl_ = "";
    public boolean hasPictureUrl() { return hasPictureUrl; }
    public java.lang.String getPictureUrl() { return pictureUrl_; }
    
    // repeated string emails = 4;
    public static final int EMAILS_FIELD_NUMBER = 4;
    /**
     * Starts as the shared immutable empty list. The builder swaps in an ArrayList on first add,
     * and buildPartial wraps any non-empty list as unmodifiable.
     */
    private java.util.List<java.lang.String> emails_ =
      java.util.Collections.emptyList();
    public java.util.List<java.lang.String> getEmailsList() {
      // Returns the stored list itself, which is either the shared empty list or an unmodifiable
      // wrapper once built.
      return emails_;
    }
    public int getEmailsCount() { return emails_.size(); }
    public java.lang.String getEmails(int index) {
      // An index outside 0 to count minus 1 makes List.get throw IndexOutOfBoundsException.
      return emails_.get(index);
    }
    
    // required int64 memberFlags = 5;
    public static final int MEMBERFLAGS_FIELD_NUMBER = 5;
    /**
     * One of the two required fields; any long, including 0, counts as present once set.
     */
    private boolean hasMemberFlags;
    private long memberFlags_ = 0L;
    public boolean hasMemberFlags() { return hasMemberFlags; }
    public long getMemberFlags() { return memberFlags_; }
    
    // required bool deleted = 6;
    public static final int DELETED_FIELD_NUMBER = 6;
    /**
     * Required field: false with hasDeleted true is still present and is written to the output.
     */
    private boolean hasDeleted;
    private boolean deleted_ = false;
    public boolean hasDeleted() { return hasDeleted; }
    public boolean getDeleted() { return deleted_; }
    
    // optional string facebookUid = 7;
    public static final int FACEBOOKUID_FIELD_NUMBER = 7;
    private boolean hasFacebookUid;
    private java.lang.String facebookUid_ = "";
    public boolean hasFacebookUid() { return hasFacebookUid; }
    public java.lang.String getFacebookUid() { return facebookUid_; }
    
    // optional string googleUid = 8;
    public static final int GOOGLEUID_FIELD_NUMBER = 8;
    private boolean hasGoogleUid;
    private java.lang.String googleUid_ = "";
    public boolean hasGoogleUid() { return hasGoogleUid; }
    public java.lang.String getGoogleUid() { return googleUid_; }
    
    // optional string linkedinUid = 9;
    public static final int LINKEDINUID_FIELD_NUMBER = 9;
    private boolean hasLinkedinUid;
    private java.lang.String linkedinUid_ = "";
    public boolean hasLinkedinUid() { return hasLinkedinUid; }
    public java.lang.String getLinkedinUid() { return linkedinUid_; }
    
    // optional string yahooUid = 10;
    public static final int YAHOOUID_FIELD_NUMBER = 10;
    private boolean hasYahooUid;
    private java.lang.String yahooUid_ = "";
    public boolean hasYahooUid() { return hasYahooUid; }
    public java.lang.String getYahooUid() { return yahooUid_; }
    
    /**
     * Shadows the outer MemberType inside PersonV1 and stops at TWITTER_MEMBER. Here valueOf(64)
     * returns null, while the outer enum returns DEVICE_MEMBER.
     */
    public enum MemberType
        implements com.google.protobuf.Internal.EnumLite {
      BN_MEMBER(0, 1),
      GOOGLE_MEMBER(1, 2),
      FACEBOOK_MEMBER(2, 4),
      LINKEDIN_MEMBER(3, 8),
      YAHOO_MEMBER(4, 16),
      TWITTER_MEMBER(5, 32),
      ;
      
      private static com.google.protobuf.Internal.EnumLiteMap<MemberType>
          internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<MemberType>() {
              public MemberType findValueByNumber(int number) {
                return MemberType.valueOf(number);
              }
            };
      
      public final int getNumber() { return value; }
      
      public static MemberType valueOf(int value) {
        switch (value) {
          case 1: return BN_MEMBER;
          case 2: return GOOGLE_MEMBER;
          case 4: return FACEBOOK_MEMBER;
          case 8: return LINKEDIN_MEMBER;
          case 16: return YAHOO_MEMBER;
          case 32: return TWITTER_MEMBER;
          default: return null;
        }
      }
      
      public static com.google.protobuf.Internal.EnumLiteMap<MemberType>
          internalGetValueMap() {
        return internalValueMap;
      }
      private final int index;
      private final int value;
      private MemberType(int index, int value) {
        this.index = index;
        this.value = value;
      }
    }
    
    private void initFields() {
    }
    public final boolean isInitialized() {
      // Only the two required flags are checked; optional strings and emails never make a message
      // invalid.
      if (!hasMemberFlags) return false;
      if (!hasDeleted) return false;
      return true;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Called for its side effect of filling memoizedSerializedSize before any bytes are written.
      // Fields are then emitted in field-number order.
      getSerializedSize();
      if (hasFirstName()) {
        output.writeString(1, getFirstName());
      }
      if (hasLastName()) {
        output.writeString(2, getLastName());
      }
      if (hasPictureUrl()) {
        output.writeString(3, getPictureUrl());
      }
      for (java.lang.String element : getEmailsList()) {
        // Each email is written as its own tag-4 record, so a list of three produces three tagged
        // strings.
        output.writeString(4, element);
      }
      if (hasMemberFlags()) {
        output.writeInt64(5, getMemberFlags());
      }
      if (hasDeleted()) {
        output.writeBool(6, getDeleted());
      }
      if (hasFacebookUid()) {
        output.writeString(7, getFacebookUid());
      }
      if (hasGoogleUid()) {
        output.writeString(8, getGoogleUid());
      }
      if (hasLinkedinUid()) {
        output.writeString(9, getLinkedinUid());
      }
      if (hasYahooUid()) {
        output.writeString(10, getYahooUid());
      }
    }
    
    /**
     * A value of -1 means the size has not been computed yet. Once stored, the size is returned
     * without recounting, so it reflects the field values at the first call.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (hasFirstName()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getFirstName());
      }
      if (hasLastName()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getLastName());
      }
      if (hasPictureUrl()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(3, getPictureUrl());
      }
      {
        // Sums the length-prefixed payloads without tags; the tags are added in a single step
        // below.
        int dataSize = 0;
        for (java.lang.String element : getEmailsList()) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeStringSizeNoTag(element);
        }
        size += dataSize;
        // The tag for field 4 with wire type 2 is (4 << 3) | 2 = 34, which fits in one varint
        // byte, so each element adds exactly 1. For example, emails "a" and "bc" give payloads of
        // 2 and 3 bytes plus 2 tag bytes, 7 in total.
        size += 1 * getEmailsList().size();
      }
      if (hasMemberFlags()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(5, getMemberFlags());
      }
      if (hasDeleted()) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(6, getDeleted());
      }
      if (hasFacebookUid()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(7, getFacebookUid());
      }
      if (hasGoogleUid()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(8, getGoogleUid());
      }
      if (hasLinkedinUid()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(9, getLinkedinUid());
      }
      if (hasYahooUid()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(10, getYahooUid());
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    public static PersonV1 parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Every parseFrom overload builds through buildParsed, so input missing memberFlags or
      // deleted raises InvalidProtocolBufferException rather than returning a partial message.
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static PersonV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static PersonV1 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static PersonV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static PersonV1 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static PersonV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    public static PersonV1 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      // mergeDelimitedFrom returns false when the stream is already at its end before a length
      // prefix, which this method reports as null rather than an exception.
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static PersonV1 parseDelimitedFrom(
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
    public static PersonV1 parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static PersonV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    
    /**
     * Accumulates field values into a single PersonV1 and surrenders it on build. It must be
     * obtained through create so that result is non-null.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          PersonV1, Builder> {
      /**
       * The message under construction; null after buildPartial, which is how reuse after build is
       * detected.
       */
      private PersonV1 result;
      
      // Construct using com.bn.gpb.abc.GpbAbcPerson.PersonV1.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        // The no-arg constructor leaves result null, so this is the only place a usable builder
        // gets its message.
        Builder builder = new Builder();
        builder.result = new PersonV1();
        return builder;
      }
      
      protected PersonV1 internalGetResult() {
        return result;
      }
      
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        // Discards the old message rather than resetting fields one by one, so every presence flag
        // returns to false at once.
        result = new PersonV1();
        return this;
      }
      
      public Builder clone() {
        // The copy gets its own email ArrayList through mergeFrom's addAll, so adding to one
        // builder does not change the other.
        return create().mergeFrom(result);
      }
      
      public PersonV1 getDefaultInstanceForType() {
        return PersonV1.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      public PersonV1 build() {
        // The null test lets a second build reach buildPartial's "already been called" error
        // instead of failing inside isInitialized.
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Used only by the parse methods, which must report a missing required field as a protocol
       * error rather than as an unchecked exception.
       */
      private PersonV1 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      public PersonV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // The identity test skips wrapping when the list is still the shared constant, which
        // Collections.emptyList() returns.
        if (result.emails_ != java.util.Collections.EMPTY_LIST) {
          result.emails_ =
            java.util.Collections.unmodifiableList(result.emails_);
        }
        PersonV1 returnMe = result;
        // Hands ownership to the caller; any later setter on this builder dereferences null.
        result = null;
        return returnMe;
      }
      
      public Builder mergeFrom(PersonV1 other) {
        // Singular fields below overwrite only when set on other, while emails are appended. For
        // example, a builder holding emails [a] merged with [b] ends with [a, b].
        if (other == PersonV1.getDefaultInstance()) return this;
        if (other.hasFirstName()) {
          setFirstName(other.getFirstName());
        }
        if (other.hasLastName()) {
          setLastName(other.getLastName());
        }
        if (other.hasPictureUrl()) {
          setPictureUrl(other.getPictureUrl());
        }
        if (!other.emails_.isEmpty()) {
          // An empty list may be the shared immutable constant, so it is replaced with an
          // ArrayList before addAll.
          if (result.emails_.isEmpty()) {
            result.emails_ = new java.util.ArrayList<java.lang.String>();
          }
          result.emails_.addAll(other.emails_);
        }
        if (other.hasMemberFlags()) {
          setMemberFlags(other.getMemberFlags());
        }
        if (other.hasDeleted()) {
          setDeleted(other.getDeleted());
        }
        if (other.hasFacebookUid()) {
          setFacebookUid(other.getFacebookUid());
        }
        if (other.hasGoogleUid()) {
          setGoogleUid(other.getGoogleUid());
        }
        if (other.hasLinkedinUid()) {
          setLinkedinUid(other.getLinkedinUid());
        }
        if (other.hasYahooUid()) {
          setYahooUid(other.getYahooUid());
        }
        return this;
      }
      
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          // Each tag is (fieldNumber << 3) | wireType. For example, 10 = (1 << 3) | 2 is a
          // length-delimited firstName, and 40 = (5 << 3) | 0 is a varint memberFlags. A tag of 0
          // marks the end of input.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            default: {
              // Tags not listed are passed to the runtime to skip. A false result ends this
              // message, for example on an end-group tag.
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            case 10: {
              setFirstName(input.readString());
              break;
            }
            case 18: {
              setLastName(input.readString());
              break;
            }
            case 26: {
              setPictureUrl(input.readString());
              break;
            }
            case 34: {
              // Each occurrence is appended, while a repeated singular field keeps its last value,
              // because every set overwrites the previous one.
              addEmails(input.readString());
              break;
            }
            case 40: {
              setMemberFlags(input.readInt64());
              break;
            }
            case 48: {
              setDeleted(input.readBool());
              break;
            }
            case 58: {
              setFacebookUid(input.readString());
              break;
            }
            case 66: {
              setGoogleUid(input.readString());
              break;
            }
            case 74: {
              setLinkedinUid(input.readString());
              break;
            }
            case 82: {
              setYahooUid(input.readString());
              break;
            }
          }
        }
      }
      
      
      // optional string firstName = 1;
      public boolean hasFirstName() {
        return result.hasFirstName();
      }
      public java.lang.String getFirstName() {
        return result.getFirstName();
      }
      public Builder setFirstName(java.lang.String value) {
        // Null is rejected before any state changes, so a failed call leaves both the flag and the
        // value untouched.
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasFirstName = true;
        result.firstName_ = value;
        return this;
      }
      public Builder clearFirstName() {
        // Restores the default value and marks the field absent, so it is no longer serialized.
        result.hasFirstName = false;
        result.firstName_ = getDefaultInstance().getFirstName();
        return this;
      }
      
      // optional string lastName = 2;
      public boolean hasLastName() {
        return result.hasLastName();
      }
      public java.lang.String getLastName() {
        return result.getLastName();
      }
      public Builder setLastName(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasLastName = true;
        result.lastName_ = value;
        return this;
      }
      public Builder clearLastName() {
        result.hasLastName = false;
        result.lastName_ = getDefaultInstance().getLastName();
        return this;
      }
      
      // optional string pictureUrl = 3;
      public boolean hasPictureUrl() {
        return result.hasPictureUrl();
      }
      public java.lang.String getPictureUrl() {
        return result.getPictureUrl();
      }
      public Builder setPictureUrl(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasPictureUrl = true;
        result.pictureUrl_ = value;
        return this;
      }
      public Builder clearPictureUrl() {
        result.hasPictureUrl = false;
        result.pictureUrl_ = getDefaultInstance().getPictureUrl();
        return this;
      }
      
      // repeated string emails = 4;
      public java.util.List<java.lang.String> getEmailsList() {
        // Wraps whichever list is current. Because the first add replaces the shared empty list, a
        // view taken while empty does not show later additions.
        return java.util.Collections.unmodifiableList(result.emails_);
      }
      public int getEmailsCount() {
        return result.getEmailsCount();
      }
      public java.lang.String getEmails(int index) {
        return result.getEmails(index);
      }
      /**
       * The index must name an existing element; otherwise List.set throws, and the shared empty
       * list accepts no set at all.
       */
      public Builder setEmails(int index, java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.emails_.set(index, value);
        return this;
      }
      public Builder addEmails(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // The stored list may be the immutable empty constant, so a mutable ArrayList is installed
        // before the first add.
        if (result.emails_.isEmpty()) {
          result.emails_ = new java.util.ArrayList<java.lang.String>();
        }
        result.emails_.add(value);
        return this;
      }
      public Builder addAllEmails(
          java.lang.Iterable<? extends java.lang.String> values) {
        if (result.emails_.isEmpty()) {
          result.emails_ = new java.util.ArrayList<java.lang.String>();
        }
        // Appends through the base builder's helper after making sure the target list is mutable.
        super.addAll(values, result.emails_);
        return this;
      }
      public Builder clearEmails() {
        // Restores the shared constant, so buildPartial can skip wrapping the list.
        result.emails_ = java.util.Collections.emptyList();
        return this;
      }
      
      // required int64 memberFlags = 5;
      public boolean hasMemberFlags() {
        return result.hasMemberFlags();
      }
      public long getMemberFlags() {
        return result.getMemberFlags();
      }
      public Builder setMemberFlags(long value) {
        // No null check is needed for a primitive; setting the flag is what satisfies
        // isInitialized.
        result.hasMemberFlags = true;
        result.memberFlags_ = value;
        return this;
      }
      public Builder clearMemberFlags() {
        // Marks the required field absent again, so build fails until it is set anew.
        result.hasMemberFlags = false;
        result.memberFlags_ = 0L;
        return this;
      }
      
      // required bool deleted = 6;
      public boolean hasDeleted() {
        return result.hasDeleted();
      }
      public boolean getDeleted() {
        return result.getDeleted();
      }
      public Builder setDeleted(boolean value) {
        // Setting false still counts as present for isInitialized.
        result.hasDeleted = true;
        result.deleted_ = value;
        return this;
      }
      public Builder clearDeleted() {
        // Clearing this required field makes build fail until setDeleted is called again.
        result.hasDeleted = false;
        result.deleted_ = false;
        return this;
      }
      
      // optional string facebookUid = 7;
      public boolean hasFacebookUid() {
        return result.hasFacebookUid();
      }
      public java.lang.String getFacebookUid() {
        return result.getFacebookUid();
      }
      public Builder setFacebookUid(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // Same pattern as the other optional strings: the flag marks the value for serialization.
        result.hasFacebookUid = true;
        result.facebookUid_ = value;
        return this;
      }
      public Builder clearFacebookUid() {
        result.hasFacebookUid = false;
        result.facebookUid_ = getDefaultInstance().getFacebookUid();
        return this;
      }
      
      // optional string googleUid = 8;
      public boolean hasGoogleUid() {
        return result.hasGoogleUid();
      }
      public java.lang.String getGoogleUid() {
        return result.getGoogleUid();
      }
      public Builder setGoogleUid(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // Only the presence flag decides whether writeTo emits field 8.
        result.hasGoogleUid = true;
        result.googleUid_ = value;
        return this;
      }
      public Builder clearGoogleUid() {
        result.hasGoogleUid = false;
        result.googleUid_ = getDefaultInstance().getGoogleUid();
        return this;
      }
      
      // optional string linkedinUid = 9;
      public boolean hasLinkedinUid() {
        return result.hasLinkedinUid();
      }
      public java.lang.String getLinkedinUid() {
        return result.getLinkedinUid();
      }
      public Builder setLinkedinUid(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // An empty string set here is still written, because presence is tracked by the flag.
        result.hasLinkedinUid = true;
        result.linkedinUid_ = value;
        return this;
      }
      public Builder clearLinkedinUid() {
        result.hasLinkedinUid = false;
        result.linkedinUid_ = getDefaultInstance().getLinkedinUid();
        return this;
      }
      
      // optional string yahooUid = 10;
      public boolean hasYahooUid() {
        return result.hasYahooUid();
      }
      public java.lang.String getYahooUid() {
        return result.getYahooUid();
      }
      public Builder setYahooUid(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasYahooUid = true;
        // Field 10 is written with tag 82, which is (10 << 3) | 2.
        result.yahooUid_ = value;
        return this;
      }
      public Builder clearYahooUid() {
        result.hasYahooUid = false;
        result.yahooUid_ = getDefaultInstance().getYahooUid();
        return this;
      }
    }
    
    static {
      // Runs once when the class loads: the message is allocated without initFields, the outer
      // class is made to initialize, and then defaults are applied.
      defaultInstance = new PersonV1(true);
      GpbAbcPerson.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
  /**
   * The body is empty; calling this static method ensures that GpbAbcPerson itself is initialized.
   */
  public static void internalForceInit() {}
  
}
