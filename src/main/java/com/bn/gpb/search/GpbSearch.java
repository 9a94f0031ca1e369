/*
 * Holds Protocol Buffers lite message classes for search and category requests and their results,
 * plus two enums, SearchType and SortOrder, whose wire numbers the messages carry. Each message
 * class keeps a has-flag and a value per field and is filled only through its nested Builder,
 * whose buildPartial hands the object out and drops its own reference. Bytes come in through the
 * static parseFrom methods, which run a fresh builder's tag loop and then check required fields in
 * buildParsed. Bytes go out through writeTo, which first fills a memoized size. Each class builds
 * a shared default instance in its static block, and the clear methods and mergeFrom's identity
 * check rely on that instance.
 */
package com.bn.gpb.search;

/**
 * Outer holder class: it is never instantiated and serves only as the namespace for the enums and
 * message classes nested in it.
 */
public final class GpbSearch {
  /**
   * The private constructor keeps callers from creating instances of the holder.
   */
  private GpbSearch() {}
  
  /**
   * The body is empty, so no extension is added to the registry given; callers may still pass a
   * registry to it without effect.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Wire-level enum for the kind of search a ProductSearchV1 asks for; messages store the constant
   * and write only its getNumber value.
   */
  public enum SearchType
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * Each constant passes the same number twice, as index and as value; getNumber returns the
     * second, and valueOf maps that number back to the constant.
     */
    KEYWORD(0, 0),
    TITLE(1, 1),
    CONTRIBUTOR(2, 2),
    PUBLISHER(3, 3),
    CONTRIBUTOR_ID(4, 4),
    SERIES_ID(5, 5),
    CATEGORY_ID(6, 6),
    ;
    
    private final int index;
    /**
     * Number written to the wire for this constant, for example 3 for PUBLISHER.
     */
    private final int value;
    /**
     * The messages' writeTo and getSerializedSize call this to turn a constant into the varint
     * they emit.
     */
    public final int getNumber() { return value; }
    
    /**
     * Maps a wire number back to its constant; this int overload sits beside the valueOf(String)
     * that every Java enum gets, and parsers rely on its null result.
     */
    public static SearchType valueOf(int value) {
      switch (value) {
        case 0: return KEYWORD;
        case 1: return TITLE;
        case 2: return CONTRIBUTOR;
        case 3: return PUBLISHER;
        case 4: return CONTRIBUTOR_ID;
        case 5: return SERIES_ID;
        case 6: return CATEGORY_ID;
        // Any number outside 0 to 6 yields null, and the parse loops test for null and skip such
        // values, so an unknown number leaves the field as it was.
        default: return null;
      }
    }
    
    /**
     * Exposes the number-to-constant lookup for library code that asks an enum type for its value
     * map.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<SearchType>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Anonymous map whose only method forwards to valueOf(int), so it gives the same null for
     * unknown numbers.
     */
    private static com.google.protobuf.Internal.EnumLiteMap<SearchType>
        internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<SearchType>() {
            public SearchType findValueByNumber(int number) {
              return SearchType.valueOf(number)
;
            }
          };
    
    
    /**
     * Stores both numbers given by the constant list; enum constructors are private by language
     * rule.
     */
    private SearchType(int index, int value) {
      this.index = index;
      this.value = value;
    }
    
  }
  
  /**
   * Wire-level enum for result ordering in a ProductSearchV1, numbered 0 to 8 with no gaps.
   */
  public enum SortOrder
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * As in SearchType, both constructor numbers match, and the second is what goes on the wire.
     */
    RELEVANCE(0, 0),
    SALESRANK_ASC(1, 1),
    SALESRANK_DESC(2, 2),
    PRICE_ASC(3, 3),
    PRICE_DESC(4, 4),
    TITLE_ASC(5, 5),
    TITLE_DESC(6, 6),
    PUBLICATION_DATE_ASC(7, 7),
    PUBLICATION_DATE_DESC(8, 8),
    ;
    
    private final int index;
    private final int value;
    public final int getNumber() { return value; }
    
    /**
     * Reverse lookup used by the sort field parser; for example 4 gives PRICE_DESC and 9 gives
     * null.
     */
    public static SortOrder valueOf(int value) {
      switch (value) {
        case 0: return RELEVANCE;
        case 1: return SALESRANK_ASC;
        case 2: return SALESRANK_DESC;
        case 3: return PRICE_ASC;
        case 4: return PRICE_DESC;
        case 5: return TITLE_ASC;
        case 6: return TITLE_DESC;
        case 7: return PUBLICATION_DATE_ASC;
        case 8: return PUBLICATION_DATE_DESC;
        // Numbers above 8 or below 0 give null, so a sort value sent by a newer peer is dropped
        // during parsing and the field keeps its prior state.
        default: return null;
      }
    }
    
    public static com.google.protobuf.Internal.EnumLiteMap<SortOrder>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Same forwarding map as SearchType uses, built once when the enum class initializes.
     */
    private static com.google.protobuf.Internal.EnumLiteMap<SortOrder>
        internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<SortOrder>() {
            public SortOrder findValueByNumber(int number) {
              return SortOrder.valueOf(number)
;
            }
          };
    
    
    private SortOrder(int index, int value) {
      this.index = index;
      this.value = value;
    }
    
  }
  
  /**
   * Search request message with eight fields, of which only offset is required; the three enum
   * fields come from initFields, with EBOOK, KEYWORD and RELEVANCE standing in when the sender
   * left them out.
   */
  public static final class ProductSearchV1 extends
      com.google.protobuf.GeneratedMessageLite {
    // Use ProductSearchV1.newBuilder() to construct.
    private ProductSearchV1() {
      // Builder-created instances get their enum defaults here, so getType, getSearch and getSort
      // do not return null before a setter runs.
      initFields();
    }
    
    /**
     * Used only by the static block for the default instance; it skips initFields, and the static
     * block calls initFields itself afterwards.
     */
    private ProductSearchV1(boolean noInit) {}
    
    /**
     * Shared instance with no has-flag set; the clear methods read their defaults from it and
     * mergeFrom recognises it by identity.
     */
    private static final ProductSearchV1 defaultInstance;
    public static ProductSearchV1 getDefaultInstance() {
      return defaultInstance;
    }
    
    /**
     * Instance-level access to the same shared default, for library code that only holds a message
     * reference.
     */
    public ProductSearchV1 getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // optional int32 categoryId = 1;
    public static final int CATEGORYID_FIELD_NUMBER = 1;
    /**
     * Separate flag so an explicitly sent 0 can be told apart from an absent field; getCategoryId
     * returns 0 in both cases.
     */
    private boolean hasCategoryId;
    /**
     * Only Builder setters and clearers assign this, through direct field access from the nested
     * class.
     */
    private int categoryId_ = 0;
    public boolean hasCategoryId() { return hasCategoryId; }
    public int getCategoryId() { return categoryId_; }
    
    // optional string searchText = 2;
    public static final int SEARCHTEXT_FIELD_NUMBER = 2;
    private boolean hasSearchText;
    /**
     * Starts as the empty string, so getSearchText never returns null; hasSearchText tells whether
     * the sender set it.
     */
    private java.lang.String searchText_ = "";
    public boolean hasSearchText() { return hasSearchText; }
    public java.lang.String getSearchText() { return searchText_; }
    
    // required int32 offset = 3;
    public static final int OFFSET_FIELD_NUMBER = 3;
    /**
     * The one required field: isInitialized fails while this flag is false, which makes build and
     * parsing reject the message.
     */
    private boolean hasOffset;
    private int offset_ = 0;
    public boolean hasOffset() { return hasOffset; }
    public int getOffset() { return offset_; }
    
    // optional int32 limit = 4;
    public static final int LIMIT_FIELD_NUMBER = 4;
    private boolean hasLimit;
    /**
     * Zero both when unset and when set to 0; check hasLimit to tell them apart.
     */
    private int limit_ = 0;
    public boolean hasLimit() { return hasLimit; }
    public int getLimit() { return limit_; }
    
    // optional .ProductTypeV1 type = 5 [default = EBOOK];
    public static final int TYPE_FIELD_NUMBER = 5;
    private boolean hasType;
    /**
     * Null until initFields runs; both constructors that callers can reach lead to initFields, so
     * the getter sees EBOOK when unset.
     */
    private com.bn.gpb.productinfo.ProductInfo.ProductTypeV1 type_;
    public boolean hasType() { return hasType; }
    public com.bn.gpb.productinfo.ProductInfo.ProductTypeV1 getType() { return type_; }
    
    // optional .SearchType search = 6 [default = KEYWORD];
    public static final int SEARCH_FIELD_NUMBER = 6;
    private boolean hasSearch;
    /**
     * Holds a SearchType constant; hasSearch stays false when the sender omitted it even though
     * the getter returns KEYWORD.
     */
    private com.bn.gpb.search.GpbSearch.SearchType search_;
    public boolean hasSearch() { return hasSearch; }
    public com.bn.gpb.search.GpbSearch.SearchType getSearch() { return search_; }
    
    // optional .SortOrder sort = 7 [default = RELEVANCE];
    public static final int SORT_FIELD_NUMBER = 7;
    private boolean hasSort;
    /**
     * Holds a SortOrder constant, RELEVANCE when unset; only the has-flag shows whether a sort was
     * requested.
     */
    private com.bn.gpb.search.GpbSearch.SortOrder sort_;
    public boolean hasSort() { return hasSort; }
    public com.bn.gpb.search.GpbSearch.SortOrder getSort() { return sort_; }
    
    // optional string hash = 8;
    public static final int HASH_FIELD_NUMBER = 8;
    private boolean hasHash;
    /**
     * Empty string when unset, like searchText; setHash refuses null, so the value is never null.
     */
    private java.lang.String hash_ = "";
    public boolean hasHash() { return hasHash; }
    public java.lang.String getHash() { return hash_; }
    
    /**
     * Assigns the three enum defaults; scalar and string defaults come from the field initializers
     * instead, which is why they are not repeated here.
     */
    private void initFields() {
      type_ = com.bn.gpb.productinfo.ProductInfo.ProductTypeV1.EBOOK;
      search_ = com.bn.gpb.search.GpbSearch.SearchType.KEYWORD;
      sort_ = com.bn.gpb.search.GpbSearch.SortOrder.RELEVANCE;
    }
    /**
     * Only the required offset is checked; the other seven fields are optional and hold no nested
     * messages, so nothing else can make the message incomplete.
     */
    public final boolean isInitialized() {
      if (!hasOffset) return false;
      return true;
    }
    
    /**
     * Writes each set field as tag and value in field-number order; unset fields produce no bytes,
     * so a message with only offset 3 writes two bytes, 0x18 then 0x03.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fills the memoized size before writing; the result is not used here, but the call leaves
      // the cache set for later size queries.
      getSerializedSize();
      if (hasCategoryId()) {
        output.writeInt32(1, getCategoryId());
      }
      if (hasSearchText()) {
        output.writeString(2, getSearchText());
      }
      // Offset is written whenever it has been set, including a value of 0; only the has-flag
      // decides, never the value.
      if (hasOffset()) {
        output.writeInt32(3, getOffset());
      }
      if (hasLimit()) {
        output.writeInt32(4, getLimit());
      }
      // Enums go out as their number, so TITLE is written as field 5 with varint 1.
      if (hasType()) {
        output.writeEnum(5, getType().getNumber());
      }
      if (hasSearch()) {
        output.writeEnum(6, getSearch().getNumber());
      }
      if (hasSort()) {
        output.writeEnum(7, getSort().getNumber());
      }
      if (hasHash()) {
        output.writeString(8, getHash());
      }
    }
    
    /**
     * Minus one marks the size as not yet computed; a real size is never negative, and an empty
     * message caches 0, not -1.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Sums tag plus payload bytes for every set field; for example offset 3 plus searchText "abc"
     * gives 2 plus 5 bytes, 7 in all.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // Nothing resets this cache, so it stays right only while the fields keep the values they
      // had at the first call; buildPartial releases the object so no builder setter reaches it
      // afterwards.
      if (size != -1) return size;
    
      size = 0;
      if (hasCategoryId()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(1, getCategoryId());
      }
      if (hasSearchText()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getSearchText());
      }
      if (hasOffset()) {
        // A negative int32 is sign-extended to ten varint bytes, so offset -1 costs 11 bytes with
        // its tag while offset 3 costs 2.
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(3, getOffset());
      }
      if (hasLimit()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(4, getLimit());
      }
      if (hasType()) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(5, getType().getNumber());
      }
      if (hasSearch()) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(6, getSearch().getNumber());
      }
      if (hasSort()) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(7, getSort().getNumber());
      }
      if (hasHash()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(8, getHash());
      }
      // Stores the total so writeTo and later callers skip the recomputation.
      memoizedSerializedSize = size;
      return size;
    }
    
  
    /**
     * Runs a new builder's merge over the bytes and then buildParsed, so missing offset surfaces
     * as InvalidProtocolBufferException rather than the unchecked exception build would throw.
     */
    public static ProductSearchV1 parseFrom(com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // The ByteString overload of mergeFrom comes from the library base builder and ends in this
      // class's CodedInputStream loop.
      return newBuilder().mergeFrom(data).buildParsed();
    }
    /**
     * Same path as the one-argument form; the registry is passed down but this message declares no
     * extensions for it to resolve.
     */
    public static ProductSearchV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    /**
     * Byte-array input follows the same merge-then-check path, so partial or malformed data is
     * reported as a checked exception.
     */
    public static ProductSearchV1 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static ProductSearchV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads until the stream ends, so the stream must hold exactly one message; use
     * parseDelimitedFrom for several messages in one stream.
     */
    public static ProductSearchV1 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static ProductSearchV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads a varint length prefix and then that many bytes, so several messages can share one
     * stream.
     */
    public static ProductSearchV1 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        // A false result from mergeDelimitedFrom means the stream had already ended before a
        // length prefix, so null signals end of input rather than an error.
        return null;
      }
    }
    public static ProductSearchV1 parseDelimitedFrom(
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
     * Lets a caller that already wraps its input in a CodedInputStream parse without another
     * wrapping layer.
     */
    public static ProductSearchV1 parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static ProductSearchV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    /**
     * Each builder starts from a new, empty message object of its own, never from the shared
     * default.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies every field that has its flag set in the prototype into a fresh builder; unset fields
     * stay unset.
     */
    public static Builder newBuilder(ProductSearchV1 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    /**
     * The returned builder works on a copy, so changes made through it do not touch this message.
     */
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Mutable side of ProductSearchV1: setters write straight into the message object held in
     * result, and buildPartial releases it.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          ProductSearchV1, Builder> {
      /**
       * The message being filled; buildPartial sets this to null, after which clear and
       * buildPartial throw IllegalStateException and setters fail on the null reference.
       */
      private ProductSearchV1 result;
      
      // Construct using ProductSearchV1.newBuilder()
      private Builder() {}
      
      /**
       * The only way builders are made: pairs a new Builder with a new message whose constructor
       * has run initFields.
       */
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new ProductSearchV1();
        return builder;
      }
      
      /**
       * Hook for the library base builder, which reaches the message under construction through
       * this method.
       */
      protected ProductSearchV1 internalGetResult() {
        return result;
      }
      
      /**
       * Starts over with a new message instead of resetting fields one by one, but only while the
       * builder still owns one.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        // The old object is dropped without being reused, so a message already read through the
        // getters keeps the values it had.
        result = new ProductSearchV1();
        return this;
      }
      
      /**
       * Copies the set fields into a new builder; the copy and this builder then change
       * independently.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public ProductSearchV1 getDefaultInstanceForType() {
        return ProductSearchV1.getDefaultInstance();
      }
      
      /**
       * Delegates to the message, so only the offset flag decides the answer.
       */
      public boolean isInitialized() {
        return result.isInitialized();
      }
      /**
       * Checks required fields before handing the message out, using the unchecked exception for
       * direct callers.
       */
      public ProductSearchV1 build() {
        // The null test lets a second build call skip the field check and reach buildPartial,
        // which reports the misuse as IllegalStateException.
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Used by the parse methods: a missing offset after reading is turned into
       * InvalidProtocolBufferException so callers see one checked parse error type.
       */
      private ProductSearchV1 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          // Converts the unchecked missing-field exception into the checked type that the
          // parseFrom signatures declare.
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      /**
       * Hands out the message without any required-field check; callers that want the check use
       * build or buildParsed.
       */
      public ProductSearchV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        ProductSearchV1 returnMe = result;
        // Nulling result gives up ownership, so later setters on this builder cannot change the
        // message now in the caller's hands.
        result = null;
        return returnMe;
      }
      
      /**
       * Copies each field the other message has set, overwriting this builder's value; fields the
       * other leaves unset are kept as they are here.
       */
      public Builder mergeFrom(ProductSearchV1 other) {
        // Identity check against the shared default: merging it would copy nothing, so the method
        // returns at once.
        if (other == ProductSearchV1.getDefaultInstance()) return this;
        if (other.hasCategoryId()) {
          setCategoryId(other.getCategoryId());
        }
        if (other.hasSearchText()) {
          setSearchText(other.getSearchText());
        }
        if (other.hasOffset()) {
          setOffset(other.getOffset());
        }
        if (other.hasLimit()) {
          setLimit(other.getLimit());
        }
        if (other.hasType()) {
          setType(other.getType());
        }
        if (other.hasSearch()) {
          setSearch(other.getSearch());
        }
        if (other.hasSort()) {
          setSort(other.getSort());
        }
        if (other.hasHash()) {
          setHash(other.getHash());
        }
        return this;
      }
      
      /**
       * Reads tag after tag until input ends, sending each known field number to its setter; a
       * field seen twice keeps the last value.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          // Each tag packs field number and wire type as number times 8 plus type, so 8 is field 1
          // as a varint and 18 is field 2 length-delimited.
          int tag = input.readTag();
          switch (tag) {
            // Tag 0 is what readTag gives at the end of input, which ends this message normally.
            case 0:
              return this;
            // Fields with numbers this class does not know are handed to the base builder; a false
            // return ends the loop, and the position of this label among the cases does not change
            // matching.
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            // Tag 8 is field 1, categoryId, as a varint.
            case 8: {
              setCategoryId(input.readInt32());
              break;
            }
            // Tag 18 is field 2, searchText, length-delimited.
            case 18: {
              setSearchText(input.readString());
              break;
            }
            // Tag 24 is field 3, offset; reading it sets the flag that isInitialized needs.
            case 24: {
              setOffset(input.readInt32());
              break;
            }
            // Tag 32 is field 4, limit.
            case 32: {
              setLimit(input.readInt32());
              break;
            }
            // Tag 40 is field 5, type, as an enum varint.
            case 40: {
              // The number is consumed from the stream whether or not it maps to a constant, so an
              // unmapped value is read and then dropped.
              com.bn.gpb.productinfo.ProductInfo.ProductTypeV1 value = com.bn.gpb.productinfo.ProductInfo.ProductTypeV1.valueOf(input.readEnum());
              // Only a mapped constant reaches setType, which would throw on null; otherwise the
              // field keeps its earlier state.
              if (value != null) {
                setType(value);
              }
              break;
            }
            // Tag 48 is field 6, search; numbers outside SearchType give null and are skipped.
            case 48: {
              com.bn.gpb.search.GpbSearch.SearchType value = com.bn.gpb.search.GpbSearch.SearchType.valueOf(input.readEnum());
              if (value != null) {
                setSearch(value);
              }
              break;
            }
            // Tag 56 is field 7, sort; numbers above 8 give null from SortOrder.valueOf and are
            // skipped.
            case 56: {
              com.bn.gpb.search.GpbSearch.SortOrder value = com.bn.gpb.search.GpbSearch.SortOrder.valueOf(input.readEnum());
              if (value != null) {
                setSort(value);
              }
              break;
            }
            // Tag 66 is field 8, hash, length-delimited.
            case 66: {
              setHash(input.readString());
              break;
            }
          }
        }
      }
      
      
      // optional int32 categoryId = 1;
      public boolean hasCategoryId() {
        return result.hasCategoryId();
      }
      public int getCategoryId() {
        return result.getCategoryId();
      }
      /**
       * Sets both flag and value, so even 0 is sent on the wire afterwards.
       */
      public Builder setCategoryId(int value) {
        result.hasCategoryId = true;
        result.categoryId_ = value;
        return this;
      }
      /**
       * Restores the unset state; writeTo will then skip field 1 entirely.
       */
      public Builder clearCategoryId() {
        result.hasCategoryId = false;
        result.categoryId_ = 0;
        return this;
      }
      
      // optional string searchText = 2;
      public boolean hasSearchText() {
        return result.hasSearchText();
      }
      public java.lang.String getSearchText() {
        return result.getSearchText();
      }
      /**
       * Null is refused up front so the message never holds a null string that writeTo would later
       * fail on.
       */
      public Builder setSearchText(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasSearchText = true;
        result.searchText_ = value;
        return this;
      }
      public Builder clearSearchText() {
        result.hasSearchText = false;
        // Takes the empty-string default from the shared default instance rather than repeating
        // the literal.
        result.searchText_ = getDefaultInstance().getSearchText();
        return this;
      }
      
      // required int32 offset = 3;
      public boolean hasOffset() {
        return result.hasOffset();
      }
      public int getOffset() {
        return result.getOffset();
      }
      /**
       * Setting this, to any value, is what makes the builder pass isInitialized.
       */
      public Builder setOffset(int value) {
        result.hasOffset = true;
        result.offset_ = value;
        return this;
      }
      /**
       * After this, build throws until setOffset is called again.
       */
      public Builder clearOffset() {
        result.hasOffset = false;
        result.offset_ = 0;
        return this;
      }
      
      // optional int32 limit = 4;
      public boolean hasLimit() {
        return result.hasLimit();
      }
      public int getLimit() {
        return result.getLimit();
      }
      public Builder setLimit(int value) {
        result.hasLimit = true;
        result.limit_ = value;
        return this;
      }
      public Builder clearLimit() {
        result.hasLimit = false;
        result.limit_ = 0;
        return this;
      }
      
      // optional .ProductTypeV1 type = 5 [default = EBOOK];
      public boolean hasType() {
        return result.hasType();
      }
      public com.bn.gpb.productinfo.ProductInfo.ProductTypeV1 getType() {
        return result.getType();
      }
      /**
       * Null is refused because writeTo calls getNumber on the stored constant.
       */
      public Builder setType(com.bn.gpb.productinfo.ProductInfo.ProductTypeV1 value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasType = true;
        result.type_ = value;
        return this;
      }
      /**
       * Resets to EBOOK, the same value initFields gives, so getType reads the same as on a new
       * builder.
       */
      public Builder clearType() {
        result.hasType = false;
        result.type_ = com.bn.gpb.productinfo.ProductInfo.ProductTypeV1.EBOOK;
        return this;
      }
      
      // optional .SearchType search = 6 [default = KEYWORD];
      public boolean hasSearch() {
        return result.hasSearch();
      }
      public com.bn.gpb.search.GpbSearch.SearchType getSearch() {
        return result.getSearch();
      }
      /**
       * Same null guard as setType; the stored constant is written through its getNumber.
       */
      public Builder setSearch(com.bn.gpb.search.GpbSearch.SearchType value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasSearch = true;
        result.search_ = value;
        return this;
      }
      /**
       * Resets to KEYWORD with the flag cleared, matching a fresh builder.
       */
      public Builder clearSearch() {
        result.hasSearch = false;
        result.search_ = com.bn.gpb.search.GpbSearch.SearchType.KEYWORD;
        return this;
      }
      
      // optional .SortOrder sort = 7 [default = RELEVANCE];
      public boolean hasSort() {
        return result.hasSort();
      }
      public com.bn.gpb.search.GpbSearch.SortOrder getSort() {
        return result.getSort();
      }
      /**
       * Stores the sort constant and marks it present so field 7 is written.
       */
      public Builder setSort(com.bn.gpb.search.GpbSearch.SortOrder value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasSort = true;
        result.sort_ = value;
        return this;
      }
      /**
       * RELEVANCE with a cleared flag, matching a fresh builder.
       */
      public Builder clearSort() {
        result.hasSort = false;
        result.sort_ = com.bn.gpb.search.GpbSearch.SortOrder.RELEVANCE;
        return this;
      }
      
      // optional string hash = 8;
      public boolean hasHash() {
        return result.hasHash();
      }
      public java.lang.String getHash() {
        return result.getHash();
      }
      /**
       * Null is refused; the empty string is allowed and is still written as a present field.
       */
      public Builder setHash(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasHash = true;
        result.hash_ = value;
        return this;
      }
      public Builder clearHash() {
        result.hasHash = false;
        result.hash_ = getDefaultInstance().getHash();
        return this;
      }
      
    }
    
    static {
      // The default instance is made with the constructor that skips initFields, so its field
      // initializers have run but its enum fields are still null at this point.
      defaultInstance = new ProductSearchV1(true);
      // Calling a static method of the outer class makes the JVM initialize that class, if it is
      // not initialized already, before this line continues.
      com.bn.gpb.search.GpbSearch.internalForceInit();
      // Only now do the enum fields of the default instance get their defaults; its has-flags stay
      // false for good.
      defaultInstance.initFields();
    }
  }
  
  /**
   * Category request with a required type, an optional parent id, hash and an extra int32
   * product-type number; only type decides whether the message is complete.
   */
  public static final class CategoryRequestV1 extends
      com.google.protobuf.GeneratedMessageLite {
    // Use CategoryRequestV1.newBuilder() to construct.
    private CategoryRequestV1() {
      initFields();
    }
    
    private CategoryRequestV1(boolean noInit) {}
    
    /**
     * Shared unset instance read by the clear methods and matched by identity in mergeFrom.
     */
    private static final CategoryRequestV1 defaultInstance;
    public static CategoryRequestV1 getDefaultInstance() {
      return defaultInstance;
    }
    
    public CategoryRequestV1 getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // required .ProductTypeV1 type = 1 [default = EBOOK];
    public static final int TYPE_FIELD_NUMBER = 1;
    /**
     * Required flag: getType returns EBOOK even when this is false, yet the message still fails
     * isInitialized.
     */
    private boolean hasType;
    private com.bn.gpb.productinfo.ProductInfo.ProductTypeV1 type_;
    public boolean hasType() { return hasType; }
    public com.bn.gpb.productinfo.ProductInfo.ProductTypeV1 getType() { return type_; }
    
    // optional int32 parentid = 2 [default = 0];
    public static final int PARENTID_FIELD_NUMBER = 2;
    private boolean hasParentid;
    /**
     * Zero when unset; hasParentid is the only way to tell an absent parent id from an explicit 0.
     */
    private int parentid_ = 0;
    public boolean hasParentid() { return hasParentid; }
    public int getParentid() { return parentid_; }
    
    // optional string hash = 3;
    public static final int HASH_FIELD_NUMBER = 3;
    private boolean hasHash;
    private java.lang.String hash_ = "";
    public boolean hasHash() { return hasHash; }
    public java.lang.String getHash() { return hash_; }
    
    // optional int32 ProductTypeValue = 4 [default = 0];
    public static final int PRODUCTTYPEVALUE_FIELD_NUMBER = 4;
    private boolean hasProductTypeValue;
    /**
     * A plain int32 separate from the enum type field; the parser does no mapping on it, so any
     * number is kept as sent.
     */
    private int productTypeValue_ = 0;
    public boolean hasProductTypeValue() { return hasProductTypeValue; }
    public int getProductTypeValue() { return productTypeValue_; }
    
    /**
     * Only the enum field needs a default here; the others get theirs from field initializers.
     */
    private void initFields() {
      type_ = com.bn.gpb.productinfo.ProductInfo.ProductTypeV1.EBOOK;
    }
    /**
     * Fails while type was never set, so a builder with only parentid filled cannot build.
     */
    public final boolean isInitialized() {
      if (!hasType) return false;
      return true;
    }
    
    /**
     * Writes field 1 as an enum number, then the three optional fields only if set, in
     * field-number order.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (hasType()) {
        output.writeEnum(1, getType().getNumber());
      }
      if (hasParentid()) {
        output.writeInt32(2, getParentid());
      }
      if (hasHash()) {
        output.writeString(3, getHash());
      }
      if (hasProductTypeValue()) {
        output.writeInt32(4, getProductTypeValue());
      }
    }
    
    /**
     * Same -1 sentinel and one-time cache as the other message classes.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Example: type at number 1 plus parentid 5 gives 2 plus 2 bytes, 4 in all.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (hasType()) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(1, getType().getNumber());
      }
      if (hasParentid()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(2, getParentid());
      }
      if (hasHash()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(3, getHash());
      }
      if (hasProductTypeValue()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(4, getProductTypeValue());
      }
      memoizedSerializedSize = size;
      return size;
    }
    
  
    /**
     * Parses through a new builder, then requires type; a request without field 1 is rejected as
     * InvalidProtocolBufferException.
     */
    public static CategoryRequestV1 parseFrom(com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static CategoryRequestV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static CategoryRequestV1 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static CategoryRequestV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static CategoryRequestV1 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static CategoryRequestV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Returns null when the stream ends before a length prefix, otherwise a checked message.
     */
    public static CategoryRequestV1 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static CategoryRequestV1 parseDelimitedFrom(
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
    public static CategoryRequestV1 parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static CategoryRequestV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(CategoryRequestV1 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Mutable side of CategoryRequestV1, with the same ownership rule: after buildPartial the
     * builder no longer holds a message.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          CategoryRequestV1, Builder> {
      private CategoryRequestV1 result;
      
      // Construct using CategoryRequestV1.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new CategoryRequestV1();
        return builder;
      }
      
      protected CategoryRequestV1 internalGetResult() {
        return result;
      }
      
      /**
       * Replaces the message with a fresh one; refused once build has taken it.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new CategoryRequestV1();
        return this;
      }
      
      /**
       * New builder carrying copies of only the set fields.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public CategoryRequestV1 getDefaultInstanceForType() {
        return CategoryRequestV1.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      /**
       * Throws the unchecked missing-field exception while type is unset.
       */
      public CategoryRequestV1 build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Checked-exception variant of build, used only by the parse methods.
       */
      private CategoryRequestV1 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      /**
       * No field check here; type may still be missing in what it returns.
       */
      public CategoryRequestV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        CategoryRequestV1 returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * Overwrites each field that the other message has set and leaves the rest.
       */
      public Builder mergeFrom(CategoryRequestV1 other) {
        // Merging the shared default is a no-op, caught by identity.
        if (other == CategoryRequestV1.getDefaultInstance()) return this;
        if (other.hasType()) {
          setType(other.getType());
        }
        if (other.hasParentid()) {
          setParentid(other.getParentid());
        }
        if (other.hasHash()) {
          setHash(other.getHash());
        }
        if (other.hasProductTypeValue()) {
          setProductTypeValue(other.getProductTypeValue());
        }
        return this;
      }
      
      /**
       * Tag loop for this message; unknown fields go to parseUnknownField and tag 0 ends the
       * message.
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
            // Tag 8 is field 1, the enum type.
            case 8: {
              // The enum number is read before the lookup, so an unmapped number is consumed and
              // dropped rather than left in the stream.
              com.bn.gpb.productinfo.ProductInfo.ProductTypeV1 value = com.bn.gpb.productinfo.ProductInfo.ProductTypeV1.valueOf(input.readEnum());
              // A null from the lookup skips setType, whose null guard would otherwise throw, so
              // hasType stays as it was.
              if (value != null) {
                setType(value);
              }
              break;
            }
            // Tag 16 is field 2, parentid, as a varint.
            case 16: {
              setParentid(input.readInt32());
              break;
            }
            // Tag 26 is field 3, hash, length-delimited.
            case 26: {
              setHash(input.readString());
              break;
            }
            // Tag 32 is field 4, the raw product-type number.
            case 32: {
              setProductTypeValue(input.readInt32());
              break;
            }
          }
        }
      }
      
      
      // required .ProductTypeV1 type = 1 [default = EBOOK];
      public boolean hasType() {
        return result.hasType();
      }
      public com.bn.gpb.productinfo.ProductInfo.ProductTypeV1 getType() {
        return result.getType();
      }
      /**
       * Setting any constant satisfies isInitialized; null is rejected.
       */
      public Builder setType(com.bn.gpb.productinfo.ProductInfo.ProductTypeV1 value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasType = true;
        result.type_ = value;
        return this;
      }
      /**
       * Clearing makes the builder incomplete again, since type is the required field.
       */
      public Builder clearType() {
        result.hasType = false;
        result.type_ = com.bn.gpb.productinfo.ProductInfo.ProductTypeV1.EBOOK;
        return this;
      }
      
      // optional int32 parentid = 2 [default = 0];
      public boolean hasParentid() {
        return result.hasParentid();
      }
      public int getParentid() {
        return result.getParentid();
      }
      public Builder setParentid(int value) {
        result.hasParentid = true;
        result.parentid_ = value;
        return this;
      }
      /**
       * Restores the unset state and the 0 value together.
       */
      public Builder clearParentid() {
        result.hasParentid = false;
        result.parentid_ = 0;
        return this;
      }
      
      // optional string hash = 3;
      public boolean hasHash() {
        return result.hasHash();
      }
      public java.lang.String getHash() {
        return result.getHash();
      }
      /**
       * Null is refused so writeTo never sees a null string.
       */
      public Builder setHash(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasHash = true;
        result.hash_ = value;
        return this;
      }
      public Builder clearHash() {
        result.hasHash = false;
        result.hash_ = getDefaultInstance().getHash();
        return this;
      }
      
      // optional int32 ProductTypeValue = 4 [default = 0];
      public boolean hasProductTypeValue() {
        return result.hasProductTypeValue();
      }
      public int getProductTypeValue() {
        return result.getProductTypeValue();
      }
      /**
       * Stores the number as given, with no range check.
       */
      public Builder setProductTypeValue(int value) {
        result.hasProductTypeValue = true;
        result.productTypeValue_ = value;
        return this;
      }
      public Builder clearProductTypeValue() {
        result.hasProductTypeValue = false;
        result.productTypeValue_ = 0;
        return this;
      }
      
    }
    
    static {
      // Same start-up order as the other classes: build without initFields, make sure the outer
      // class is initialized, then fill the enum default.
      defaultInstance = new CategoryRequestV1(true);
      com.bn.gpb.search.GpbSearch.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
  /**
   * Category response holding a required total, an optional nested category list, a repeated list
   * of product messages and three optional scalars; completeness also depends on the nested
   * messages.
   */
  public static final class CategoryResponseV1 extends
      com.google.protobuf.GeneratedMessageLite {
    // Use CategoryResponseV1.newBuilder() to construct.
    private CategoryResponseV1() {
      initFields();
    }
    
    private CategoryResponseV1(boolean noInit) {}
    
    private static final CategoryResponseV1 defaultInstance;
    public static CategoryResponseV1 getDefaultInstance() {
      return defaultInstance;
    }
    
    public CategoryResponseV1 getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // required int32 total = 1 [default = 0];
    public static final int TOTAL_FIELD_NUMBER = 1;
    /**
     * Required flag: isInitialized fails until a total, even 0, is set.
     */
    private boolean hasTotal;
    private int total_ = 0;
    public boolean hasTotal() { return hasTotal; }
    public int getTotal() { return total_; }
    
    // optional .CategoryListV1 items = 2;
    public static final int ITEMS_FIELD_NUMBER = 2;
    private boolean hasItems;
    /**
     * Set to the nested type's default instance by initFields, so getItems does not return null
     * when the field is absent.
     */
    private com.bn.gpb.productinfo.ProductInfo.CategoryListV1 items_;
    public boolean hasItems() { return hasItems; }
    public com.bn.gpb.productinfo.ProductInfo.CategoryListV1 getItems() { return items_; }
    
    // optional string hash = 3;
    public static final int HASH_FIELD_NUMBER = 3;
    private boolean hasHash;
    private java.lang.String hash_ = "";
    public boolean hasHash() { return hasHash; }
    public java.lang.String getHash() { return hash_; }
    
    // optional int64 expiryTime = 4 [default = 0];
    public static final int EXPIRYTIME_FIELD_NUMBER = 4;
    private boolean hasExpiryTime;
    /**
     * A 64-bit value written with writeInt64; negative values take ten varint bytes like negative
     * int32 values.
     */
    private long expiryTime_ = 0L;
    public boolean hasExpiryTime() { return hasExpiryTime; }
    public long getExpiryTime() { return expiryTime_; }
    
    // repeated .com.bn.gpb.productinfo.v2.ProductV2 products = 5;
    public static final int PRODUCTS_FIELD_NUMBER = 5;
    /**
     * Starts as the shared immutable empty list; builder adders swap in an ArrayList on first add,
     * and buildPartial wraps it unmodifiable.
     */
    private java.util.List<com.bn.gpb.productinfo.v2.ProductInfo.ProductV2> products_ =
      java.util.Collections.emptyList();
    /**
     * Returns the stored list itself; on a built message it is either the empty list or an
     * unmodifiable wrapper.
     */
    public java.util.List<com.bn.gpb.productinfo.v2.ProductInfo.ProductV2> getProductsList() {
      return products_;
    }
    /**
     * Number of products, 0 for the shared empty list.
     */
    public int getProductsCount() { return products_.size(); }
    /**
     * Index access straight into the list, so an index outside 0 to count minus one throws
     * IndexOutOfBoundsException.
     */
    public com.bn.gpb.productinfo.v2.ProductInfo.ProductV2 getProducts(int index) {
      return products_.get(index);
    }
    
    // optional string listIdHash = 6;
    public static final int LISTIDHASH_FIELD_NUMBER = 6;
    private boolean hasListIdHash;
    /**
     * Empty string when unset; only hasListIdHash shows whether it was sent.
     */
    private java.lang.String listIdHash_ = "";
    public boolean hasListIdHash() { return hasListIdHash; }
    public java.lang.String getListIdHash() { return listIdHash_; }
    
    /**
     * Only the nested items field needs a default here; the products list already starts as the
     * empty list.
     */
    private void initFields() {
      items_ = com.bn.gpb.productinfo.ProductInfo.CategoryListV1.getDefaultInstance();
    }
    /**
     * Complete only when total is set, items, if present, is complete, and every product in the
     * list is complete.
     */
    public final boolean isInitialized() {
      if (!hasTotal) return false;
      // An absent items field is not checked, so its default instance never makes the message
      // fail.
      if (hasItems()) {
        if (!getItems().isInitialized()) return false;
      }
      // One incomplete product is enough for the whole response to fail.
      for (com.bn.gpb.productinfo.v2.ProductInfo.ProductV2 element : getProductsList()) {
        if (!element.isInitialized()) return false;
      }
      return true;
    }
    
    /**
     * Writes fields in number order, with one field-5 record per product, in list order.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Computing the size first fills this message's cache; computeMessageSize also asks each
      // nested message for its size on the way.
      getSerializedSize();
      if (hasTotal()) {
        output.writeInt32(1, getTotal());
      }
      if (hasItems()) {
        // Nested messages are written as a tag, a length prefix and then their own fields.
        output.writeMessage(2, getItems());
      }
      if (hasHash()) {
        output.writeString(3, getHash());
      }
      if (hasExpiryTime()) {
        output.writeInt64(4, getExpiryTime());
      }
      // Repeated messages are not packed: each product gets its own tag 42 and length.
      for (com.bn.gpb.productinfo.v2.ProductInfo.ProductV2 element : getProductsList()) {
        output.writeMessage(5, element);
      }
      if (hasListIdHash()) {
        output.writeString(6, getListIdHash());
      }
    }
    
    /**
     * One-time size cache, -1 meaning not yet computed.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (hasTotal()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(1, getTotal());
      }
      // Nested size includes the length prefix, so a nested message of 3 bytes adds 1 tag plus 1
      // length plus 3, or 5.
      if (hasItems()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(2, getItems());
      }
      if (hasHash()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(3, getHash());
      }
      if (hasExpiryTime()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(4, getExpiryTime());
      }
      // Adds tag, length prefix and body for each product; an empty list adds nothing.
      for (com.bn.gpb.productinfo.v2.ProductInfo.ProductV2 element : getProductsList()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(5, element);
      }
      if (hasListIdHash()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(6, getListIdHash());
      }
      // Cached total covering all products as well; it is not recomputed if the list object
      // changes later.
      memoizedSerializedSize = size;
      return size;
    }
    
  
    /**
     * Reads into a new builder, then buildParsed checks total, items and every product for
     * required fields.
     */
    public static CategoryResponseV1 parseFrom(com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static CategoryResponseV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static CategoryResponseV1 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static CategoryResponseV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static CategoryResponseV1 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static CategoryResponseV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Null means the stream ended before a length prefix; a present but incomplete message still
     * throws.
     */
    public static CategoryResponseV1 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static CategoryResponseV1 parseDelimitedFrom(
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
    public static CategoryResponseV1 parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static CategoryResponseV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(CategoryResponseV1 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Mutable side of CategoryResponseV1; besides the setters it owns the products list until
     * buildPartial freezes it.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          CategoryResponseV1, Builder> {
      private CategoryResponseV1 result;
      
      // Construct using CategoryResponseV1.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new CategoryResponseV1();
        return builder;
      }
      
      protected CategoryResponseV1 internalGetResult() {
        return result;
      }
      
      /**
       * Replaces the whole message, which also drops the products list built so far.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new CategoryResponseV1();
        return this;
      }
      
      /**
       * Copies set fields and appends all products into a fresh ArrayList, so the clone's list is
       * independent of this one.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public CategoryResponseV1 getDefaultInstanceForType() {
        return CategoryResponseV1.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      /**
       * Throws the unchecked exception if total is missing or any nested message is incomplete.
       */
      public CategoryResponseV1 build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Checked-exception variant used only by the parse methods.
       */
      private CategoryResponseV1 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      /**
       * Freezes the products list and hands the message out without a field check.
       */
      public CategoryResponseV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // Identity test: the shared empty list is left as it is, because Collections.emptyList
        // returns that same EMPTY_LIST object; any list built up by the adders is wrapped so the
        // finished message cannot be changed through it.
        if (result.products_ != java.util.Collections.EMPTY_LIST) {
          result.products_ =
            java.util.Collections.unmodifiableList(result.products_);
        }
        CategoryResponseV1 returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * Scalars and strings are overwritten, items is merged field by field, and products are
       * appended after the ones already here.
       */
      public Builder mergeFrom(CategoryResponseV1 other) {
        if (other == CategoryResponseV1.getDefaultInstance()) return this;
        if (other.hasTotal()) {
          setTotal(other.getTotal());
        }
        if (other.hasItems()) {
          // Merges instead of replacing, so fields set only in the current items survive.
          mergeItems(other.getItems());
        }
        if (other.hasHash()) {
          setHash(other.getHash());
        }
        if (other.hasExpiryTime()) {
          setExpiryTime(other.getExpiryTime());
        }
        // Example: two products here plus three in other gives five, in that order.
        if (!other.products_.isEmpty()) {
          // The shared empty list cannot take additions, so a new ArrayList replaces it before
          // addAll.
          if (result.products_.isEmpty()) {
            result.products_ = new java.util.ArrayList<com.bn.gpb.productinfo.v2.ProductInfo.ProductV2>();
          }
          result.products_.addAll(other.products_);
        }
        if (other.hasListIdHash()) {
          setListIdHash(other.getListIdHash());
        }
        return this;
      }
      
      /**
       * Tag loop for the response; repeated field 5 appends and field 2 merges into what is
       * already there.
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
            // Tag 8 is field 1, total.
            case 8: {
              setTotal(input.readInt32());
              break;
            }
            // Tag 18 is field 2, items, a nested message.
            case 18: {
              com.bn.gpb.productinfo.ProductInfo.CategoryListV1.Builder subBuilder = com.bn.gpb.productinfo.ProductInfo.CategoryListV1.newBuilder();
              // Starting the sub-builder from the current items makes a second occurrence of field
              // 2 merge into the first rather than replace it.
              if (hasItems()) {
                subBuilder.mergeFrom(getItems());
              }
              // Reads the length prefix and then parses exactly that many bytes into the
              // sub-builder.
              input.readMessage(subBuilder, extensionRegistry);
              // buildPartial skips the nested required-field check; this message's isInitialized
              // makes that check later.
              setItems(subBuilder.buildPartial());
              break;
            }
            // Tag 26 is field 3, hash.
            case 26: {
              setHash(input.readString());
              break;
            }
            // Tag 32 is field 4, expiryTime, read as a 64-bit varint.
            case 32: {
              setExpiryTime(input.readInt64());
              break;
            }
            // Tag 42 is field 5, one product per occurrence.
            case 42: {
              // A fresh sub-builder per product, so products never merge into each other.
              com.bn.gpb.productinfo.v2.ProductInfo.ProductV2.Builder subBuilder = com.bn.gpb.productinfo.v2.ProductInfo.ProductV2.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              // Appends the product without checking it; isInitialized covers every product at
              // build time.
              addProducts(subBuilder.buildPartial());
              break;
            }
            // Tag 50 is field 6, listIdHash.
            case 50: {
              setListIdHash(input.readString());
              break;
            }
          }
        }
      }
      
      
      // required int32 total = 1 [default = 0];
      public boolean hasTotal() {
        return result.hasTotal();
      }
      public int getTotal() {
        return result.getTotal();
      }
      /**
       * Setting any value, even 0, satisfies the required check.
       */
      public Builder setTotal(int value) {
        result.hasTotal = true;
        result.total_ = value;
        return this;
      }
      public Builder clearTotal() {
        result.hasTotal = false;
        result.total_ = 0;
        return this;
      }
      
      // optional .CategoryListV1 items = 2;
      public boolean hasItems() {
        return result.hasItems();
      }
      public com.bn.gpb.productinfo.ProductInfo.CategoryListV1 getItems() {
        return result.getItems();
      }
      /**
       * Replaces items outright; compare mergeItems, which combines with the current value.
       */
      public Builder setItems(com.bn.gpb.productinfo.ProductInfo.CategoryListV1 value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasItems = true;
        result.items_ = value;
        return this;
      }
      /**
       * Calls build on the given builder first, so whatever checks that builder's build makes
       * apply here.
       */
      public Builder setItems(com.bn.gpb.productinfo.ProductInfo.CategoryListV1.Builder builderForValue) {
        result.hasItems = true;
        result.items_ = builderForValue.build();
        return this;
      }
      /**
       * Combines value into the current items when there is a real current value, otherwise stores
       * value as given.
       */
      public Builder mergeItems(com.bn.gpb.productinfo.ProductInfo.CategoryListV1 value) {
        // Both tests are needed: an unset field or one still holding the shared default has
        // nothing to merge into.
        if (result.hasItems() &&
            result.items_ != com.bn.gpb.productinfo.ProductInfo.CategoryListV1.getDefaultInstance()) {
          // Builds a new nested object from the current one plus value; neither input object is
          // changed.
          result.items_ =
            com.bn.gpb.productinfo.ProductInfo.CategoryListV1.newBuilder(result.items_).mergeFrom(value).buildPartial();
        } else {
          result.items_ = value;
        }
        result.hasItems = true;
        return this;
      }
      /**
       * Puts back the nested default instance, so getItems still returns a non-null empty list
       * object.
       */
      public Builder clearItems() {
        result.hasItems = false;
        result.items_ = com.bn.gpb.productinfo.ProductInfo.CategoryListV1.getDefaultInstance();
        return this;
      }
      
      // optional string hash = 3;
      public boolean hasHash() {
        return result.hasHash();
      }
      public java.lang.String getHash() {
        return result.getHash();
      }
      public Builder setHash(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasHash = true;
        result.hash_ = value;
        return this;
      }
      public Builder clearHash() {
        result.hasHash = false;
        result.hash_ = getDefaultInstance().getHash();
        return this;
      }
      
      // optional int64 expiryTime = 4 [default = 0];
      public boolean hasExpiryTime() {
        return result.hasExpiryTime();
      }
      public long getExpiryTime() {
        return result.getExpiryTime();
      }
      /**
       * Stores the 64-bit value as given and marks it present.
       */
      public Builder setExpiryTime(long value) {
        result.hasExpiryTime = true;
        result.expiryTime_ = value;
        return this;
      }
      public Builder clearExpiryTime() {
        result.hasExpiryTime = false;
        result.expiryTime_ = 0L;
        return this;
      }
      
      // repeated .com.bn.gpb.productinfo.v2.ProductV2 products = 5;
      public java.util.List<com.bn.gpb.productinfo.v2.ProductInfo.ProductV2> getProductsList() {
        return java.util.Collections.unmodifiableList(result.products_);
      }
      public int getProductsCount() {
        return result.getProductsCount();
      }
      public com.bn.gpb.productinfo.v2.ProductInfo.ProductV2 getProducts(int index) {
        return result.getProducts(index);
      }
      /**
       * Replaces one existing product; the list must already hold an element at that index, or set
       * throws.
       */
      public Builder setProducts(int index, com.bn.gpb.productinfo.v2.ProductInfo.ProductV2 value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.products_.set(index, value);
        return this;
      }
      /**
       * Builds the given builder's value before storing it at the index.
       */
      public Builder setProducts(int index, com.bn.gpb.productinfo.v2.ProductInfo.ProductV2.Builder builderForValue) {
        result.products_.set(index, builderForValue.build());
        return this;
      }
      /**
       * Refuses null, then appends; on the first add the shared empty list is swapped for an
       * ArrayList.
       */
      public Builder addProducts(com.bn.gpb.productinfo.v2.ProductInfo.ProductV2 value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // isEmpty rather than an identity check means an emptied ArrayList is also replaced, which
        // is harmless since it holds nothing.
        if (result.products_.isEmpty()) {
          result.products_ = new java.util.ArrayList<com.bn.gpb.productinfo.v2.ProductInfo.ProductV2>();
        }
        result.products_.add(value);
        return this;
      }
      /**
       * Same as addProducts(value), but takes the value from builderForValue.build().
       */
      public Builder addProducts(com.bn.gpb.productinfo.v2.ProductInfo.ProductV2.Builder builderForValue) {
        if (result.products_.isEmpty()) {
          result.products_ = new java.util.ArrayList<com.bn.gpb.productinfo.v2.ProductInfo.ProductV2>();
        }
        result.products_.add(builderForValue.build());
        return this;
      }
      /**
       * Appends every element of values in iteration order.
       */
      public Builder addAllProducts(
          java.lang.Iterable<? extends com.bn.gpb.productinfo.v2.ProductInfo.ProductV2> values) {
        if (result.products_.isEmpty()) {
          result.products_ = new java.util.ArrayList<com.bn.gpb.productinfo.v2.ProductInfo.ProductV2>();
        }
        // The base builder's addAll copies values into the list; its handling of null elements is
        // that of the library.
        super.addAll(values, result.products_);
        return this;
      }
      /**
       * Goes back to the shared empty list, so the next add allocates a fresh ArrayList.
       */
      public Builder clearProducts() {
        result.products_ = java.util.Collections.emptyList();
        return this;
      }
      
      // optional string listIdHash = 6;
      public boolean hasListIdHash() {
        return result.hasListIdHash();
      }
      public java.lang.String getListIdHash() {
        return result.getListIdHash();
      }
      /**
       * Null is refused; an empty string still counts as set.
       */
      public Builder setListIdHash(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasListIdHash = true;
        result.listIdHash_ = value;
        return this;
      }
      public Builder clearListIdHash() {
        result.hasListIdHash = false;
        result.listIdHash_ = getDefaultInstance().getListIdHash();
        return this;
      }
      
    }
    
    static {
      // Default instance start-up: construct without initFields, make sure the outer class is
      // initialized, then set the items default.
      defaultInstance = new CategoryResponseV1(true);
      com.bn.gpb.search.GpbSearch.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
  /**
   * Second form of category request with no required fields: type is optional here and a nested
   * notification message joins parentid, hash, listIdHash and the raw product-type number.
   */
  public static final class CategoryRequestV2 extends
      com.google.protobuf.GeneratedMessageLite {
    // Use CategoryRequestV2.newBuilder() to construct.
    private CategoryRequestV2() {
      initFields();
    }
    
    private CategoryRequestV2(boolean noInit) {}
    
    private static final CategoryRequestV2 defaultInstance;
    public static CategoryRequestV2 getDefaultInstance() {
      return defaultInstance;
    }
    
    public CategoryRequestV2 getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // optional .ProductTypeV1 type = 1;
    public static final int TYPE_FIELD_NUMBER = 1;
    private boolean hasType;
    /**
     * Defaults to EBOOK via initFields even though hasType starts false.
     */
    private com.bn.gpb.productinfo.ProductInfo.ProductTypeV1 type_;
    public boolean hasType() { return hasType; }
    public com.bn.gpb.productinfo.ProductInfo.ProductTypeV1 getType() { return type_; }
    
    // optional int32 parentid = 2 [default = 0];
    public static final int PARENTID_FIELD_NUMBER = 2;
    private boolean hasParentid;
    private int parentid_ = 0;
    public boolean hasParentid() { return hasParentid; }
    public int getParentid() { return parentid_; }
    
    // optional string hash = 3;
    public static final int HASH_FIELD_NUMBER = 3;
    private boolean hasHash;
    private java.lang.String hash_ = "";
    public boolean hasHash() { return hasHash; }
    public java.lang.String getHash() { return hash_; }
    
    // optional string listIdHash = 4;
    public static final int LISTIDHASH_FIELD_NUMBER = 4;
    private boolean hasListIdHash;
    private java.lang.String listIdHash_ = "";
    public boolean hasListIdHash() { return hasListIdHash; }
    public java.lang.String getListIdHash() { return listIdHash_; }
    
    // optional .RequestNotificationV1 requestNotification = 5;
    public static final int REQUESTNOTIFICATION_FIELD_NUMBER = 5;
    private boolean hasRequestNotification;
    /**
     * Nested message field; initFields gives it that type's default instance, so the getter does
     * not return null.
     */
    private com.bn.gpb.envelope.Envelope.RequestNotificationV1 requestNotification_;
    public boolean hasRequestNotification() { return hasRequestNotification; }
    public com.bn.gpb.envelope.Envelope.RequestNotificationV1 getRequestNotification() { return requestNotification_; }
    
    // optional int32 productTypeValue = 6 [default = 0];
    public static final int PRODUCTTYPEVALUE_FIELD_NUMBER = 6;
    private boolean hasProductTypeValue;
    private int productTypeValue_ = 0;
    public boolean hasProductTypeValue() { return hasProductTypeValue; }
    public int getProductTypeValue() { return productTypeValue_; }
    
    /**
     * Two defaults here: the enum constant and the nested message's default instance.
     */
    private void initFields() {
      type_ = com.bn.gpb.productinfo.ProductInfo.ProductTypeV1.EBOOK;
      requestNotification_ = com.bn.gpb.envelope.Envelope.RequestNotificationV1.getDefaultInstance();
    }
    /**
     * With no required fields of its own, this message can fail only through an incomplete nested
     * notification.
     */
    public final boolean isInitialized() {
      if (hasRequestNotification()) {
        if (!getRequestNotification().isInitialized()) return false;
      }
      return true;
    }
    
    /**
     * Writes the six fields in number order; field 5 goes out as a length-prefixed nested message.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (hasType()) {
        output.writeEnum(1, getType().getNumber());
      }
      if (hasParentid()) {
        output.writeInt32(2, getParentid());
      }
      if (hasHash()) {
        output.writeString(3, getHash());
      }
      if (hasListIdHash()) {
        output.writeString(4, getListIdHash());
      }
      if (hasRequestNotification()) {
        output.writeMessage(5, getRequestNotification());
      }
      if (hasProductTypeValue()) {
        output.writeInt32(6, getProductTypeValue());
      }
    }
    
    /**
     * Same one-time size cache as the other messages.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (hasType()) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(1, getType().getNumber());
      }
      if (hasParentid()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(2, getParentid());
      }
      if (hasHash()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(3, getHash());
      }
      if (hasListIdHash()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(4, getListIdHash());
      }
      if (hasRequestNotification()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(5, getRequestNotification());
      }
      if (hasProductTypeValue()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(6, getProductTypeValue());
      }
      memoizedSerializedSize = size;
      return size;
    }
    
  
    /**
     * Parsing succeeds for an empty input, since no field is required; the result then has every
     * flag false.
     */
    public static CategoryRequestV2 parseFrom(com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static CategoryRequestV2 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static CategoryRequestV2 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static CategoryRequestV2 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static CategoryRequestV2 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static CategoryRequestV2 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Null when the stream holds no further length prefix.
     */
    public static CategoryRequestV2 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static CategoryRequestV2 parseDelimitedFrom(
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
    public static CategoryRequestV2 parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static CategoryRequestV2 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(CategoryRequestV2 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Mutable side of CategoryRequestV2, with the same build-once ownership rule.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          CategoryRequestV2, Builder> {
      private CategoryRequestV2 result;
      
      // Construct using CategoryRequestV2.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new CategoryRequestV2();
        return builder;
      }
      
      protected CategoryRequestV2 internalGetResult() {
        return result;
      }
      
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new CategoryRequestV2();
        return this;
      }
      
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public CategoryRequestV2 getDefaultInstanceForType() {
        return CategoryRequestV2.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      /**
       * Throws only if a present notification reports itself incomplete.
       */
      public CategoryRequestV2 build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      private CategoryRequestV2 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      /**
       * Hands out the message and drops the builder's reference; no checks run.
       */
      public CategoryRequestV2 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        CategoryRequestV2 returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * Overwrites set scalars and strings and merges the nested notification instead of replacing
       * it.
       */
      public Builder mergeFrom(CategoryRequestV2 other) {
        if (other == CategoryRequestV2.getDefaultInstance()) return this;
        if (other.hasType()) {
          setType(other.getType());
        }
        if (other.hasParentid()) {
          setParentid(other.getParentid());
        }
        if (other.hasHash()) {
          setHash(other.getHash());
        }
        if (other.hasListIdHash()) {
          setListIdHash(other.getListIdHash());
        }
        if (other.hasRequestNotification()) {
          // Keeps notification fields set here that other does not set.
          mergeRequestNotification(other.getRequestNotification());
        }
        if (other.hasProductTypeValue()) {
          setProductTypeValue(other.getProductTypeValue());
        }
        return this;
      }
      
      /**
       * Tag loop for this request; field 5 merges into an existing notification, like items in
       * CategoryResponseV1.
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
            // Tag 8 is field 1, the optional enum type.
            case 8: {
              com.bn.gpb.productinfo.ProductInfo.ProductTypeV1 value = com.bn.gpb.productinfo.ProductInfo.ProductTypeV1.valueOf(input.readEnum());
              // An unmapped number leaves type at its previous state.
              if (value != null) {
                setType(value);
              }
              break;
            }
            // Tag 16 is field 2, parentid.
            case 16: {
              setParentid(input.readInt32());
              break;
            }
            // Tag 26 is field 3, hash.
            case 26: {
              setHash(input.readString());
              break;
            }
            // Tag 34 is field 4, listIdHash, length-delimited.
            case 34: {
              setListIdHash(input.readString());
              break;
            }
            // Tag 42 is field 5, the nested notification.
            case 42: {
              com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder subBuilder = com.bn.gpb.envelope.Envelope.RequestNotificationV1.newBuilder();
              // A repeated field 5 merges into the one read earlier instead of replacing it.
              if (hasRequestNotification()) {
                subBuilder.mergeFrom(getRequestNotification());
              }
              input.readMessage(subBuilder, extensionRegistry);
              // Stored without a nested required-field check; isInitialized applies it later.
              setRequestNotification(subBuilder.buildPartial());
              break;
            }
            // Tag 48 is field 6, the raw product-type number.
            case 48: {
              setProductTypeValue(input.readInt32());
              break;
            }
          }
        }
      }
      
      
      // optional .ProductTypeV1 type = 1;
      public boolean hasType() {
        return result.hasType();
      }
      public com.bn.gpb.productinfo.ProductInfo.ProductTypeV1 getType() {
        return result.getType();
      }
      /**
       * Null is refused since writeTo calls getNumber on the constant.
       */
      public Builder setType(com.bn.gpb.productinfo.ProductInfo.ProductTypeV1 value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasType = true;
        result.type_ = value;
        return this;
      }
      /**
       * Clears the flag and puts back EBOOK, the same value a new builder has.
       */
      public Builder clearType() {
        result.hasType = false;
        result.type_ = com.bn.gpb.productinfo.ProductInfo.ProductTypeV1.EBOOK;
        return this;
      }
      
      // optional int32 parentid = 2 [default = 0];
      public boolean hasParentid() {
        return result.hasParentid();
      }
      public int getParentid() {
        return result.getParentid();
      }
      public Builder setParentid(int value) {
        result.hasParentid = true;
        result.parentid_ = value;
        return this;
      }
      public Builder clearParentid() {
        result.hasParentid = false;
        result.parentid_ = 0;
        return this;
      }
      
      // optional string hash = 3;
      public boolean hasHash() {
        return result.hasHash();
      }
      public java.lang.String getHash() {
        return result.getHash();
      }
      /**
       * Null is refused; the empty string is allowed and is written as present.
       */
      public Builder setHash(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasHash = true;
        result.hash_ = value;
        return this;
      }
      public Builder clearHash() {
        result.hasHash = false;
        result.hash_ = getDefaultInstance().getHash();
        return this;
      }
      
      // optional string listIdHash = 4;
      public boolean hasListIdHash() {
        return result.hasListIdHash();
      }
      public java.lang.String getListIdHash() {
        return result.getListIdHash();
      }
      public Builder setListIdHash(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasListIdHash = true;
        result.listIdHash_ = value;
        return this;
      }
      public Builder clearListIdHash() {
        result.hasListIdHash = false;
        result.listIdHash_ = getDefaultInstance().getListIdHash();
        return this;
      }
      
      // optional .RequestNotificationV1 requestNotification = 5;
      public boolean hasRequestNotification() {
        return result.hasRequestNotification();
      }
      public com.bn.gpb.envelope.Envelope.RequestNotificationV1 getRequestNotification() {
        return result.getRequestNotification();
      }
      /**
       * Replaces the notification outright; null is refused.
       */
      public Builder setRequestNotification(com.bn.gpb.envelope.Envelope.RequestNotificationV1 value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasRequestNotification = true;
        result.requestNotification_ = value;
        return this;
      }
      /**
       * Takes the value from builderForValue.build() before storing it.
       */
      public Builder setRequestNotification(com.bn.gpb.envelope.Envelope.RequestNotificationV1.Builder builderForValue) {
        result.hasRequestNotification = true;
        result.requestNotification_ = builderForValue.build();
        return this;
      }
      /**
       * Merges into the current notification when one was really set, otherwise stores value as
       * given.
       */
      public Builder mergeRequestNotification(com.bn.gpb.envelope.Envelope.RequestNotificationV1 value) {
        // An unset field or the shared default has nothing to merge into, so value is stored
        // directly in those cases.
        if (result.hasRequestNotification() &&
            result.requestNotification_ != com.bn.gpb.envelope.Envelope.RequestNotificationV1.getDefaultInstance()) {
          result.requestNotification_ =
            com.bn.gpb.envelope.Envelope.RequestNotificationV1.newBuilder(result.requestNotification_).mergeFrom(value).buildPartial();
        } else {
          result.requestNotification_ = value;
        }
        result.hasRequestNotification = true;
        return this;
      }
      /**
       * Restores the nested default instance and clears the flag.
       */
      public Builder clearRequestNotification() {
        result.hasRequestNotification = false;
        result.requestNotification_ = com.bn.gpb.envelope.Envelope.RequestNotificationV1.getDefaultInstance();
        return this;
      }
      
      // optional int32 productTypeValue = 6 [default = 0];
      public boolean hasProductTypeValue() {
        return result.hasProductTypeValue();
      }
      public int getProductTypeValue() {
        return result.getProductTypeValue();
      }
      /**
       * Stores the raw number with no mapping or range check.
       */
      public Builder setProductTypeValue(int value) {
        result.hasProductTypeValue = true;
        result.productTypeValue_ = value;
        return this;
      }
      public Builder clearProductTypeValue() {
        result.hasProductTypeValue = false;
        result.productTypeValue_ = 0;
        return this;
      }
      
    }
    
    static {
      // Same start-up order: construct without initFields, initialize the outer class, then fill
      // the enum and nested defaults.
      defaultInstance = new CategoryRequestV2(true);
      com.bn.gpb.search.GpbSearch.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
  /**
   * Quick search request with required searchText and limit and an optional profileType; its
   * parseFrom methods rethrow parse errors without declaring them.
   */
  public static final class QuickSearchV1 extends
      com.google.protobuf.GeneratedMessageLite {
    // Use QuickSearchV1.newBuilder() to construct.
    private QuickSearchV1() {
      initFields();
    }
    
    private QuickSearchV1(boolean noInit) {}
    
    private static final QuickSearchV1 defaultInstance;
    public static QuickSearchV1 getDefaultInstance() {
      return defaultInstance;
    }
    
    public QuickSearchV1 getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // required string searchText = 1;
    public static final int SEARCHTEXT_FIELD_NUMBER = 1;
    /**
     * Required, and the getter returns "" until set, so check hasSearchText rather than the value.
     */
    private boolean hasSearchText;
    private java.lang.String searchText_ = "";
    public boolean hasSearchText() { return hasSearchText; }
    public java.lang.String getSearchText() { return searchText_; }
    
    // required int32 limit = 2;
    public static final int LIMIT_FIELD_NUMBER = 2;
    /**
     * Required; a limit of 0 counts as set once setLimit has run.
     */
    private boolean hasLimit;
    private int limit_ = 0;
    public boolean hasLimit() { return hasLimit; }
    public int getLimit() { return limit_; }
    
    // optional int32 profileType = 3;
    public static final int PROFILETYPE_FIELD_NUMBER = 3;
    private boolean hasProfileType;
    /**
     * Optional plain int32 with no mapping; 0 when unset.
     */
    private int profileType_ = 0;
    public boolean hasProfileType() { return hasProfileType; }
    public int getProfileType() { return profileType_; }
    
    /**
     * Empty because this message has no enum or nested-message fields needing a default.
     */
    private void initFields() {
    }
    /**
     * Both searchText and limit must be set; either one missing fails build and parsing.
     */
    public final boolean isInitialized() {
      if (!hasSearchText) return false;
      if (!hasLimit) return false;
      return true;
    }
    
    /**
     * Writes field 1 as a string, then fields 2 and 3 as varints, each only when set.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (hasSearchText()) {
        output.writeString(1, getSearchText());
      }
      if (hasLimit()) {
        output.writeInt32(2, getLimit());
      }
      if (hasProfileType()) {
        output.writeInt32(3, getProfileType());
      }
    }
    
    /**
     * Example: searchText "ab" and limit 10 give 4 plus 2 bytes, 6 in all, cached after the first
     * call.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (hasSearchText()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getSearchText());
      }
      if (hasLimit()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(2, getLimit());
      }
      if (hasProfileType()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(3, getProfileType());
      }
      memoizedSerializedSize = size;
      return size;
    }
    
  
    // These parse methods declare no checked exceptions; parse errors are rethrown unchecked.
    public static QuickSearchV1 parseFrom(com.google.protobuf.ByteString data) {
      // The try covers both the merge and the required-field check, so any failure from either
      // goes to sneakyThrow.
      try {
        return newBuilder().mergeFrom(data).buildParsed();
      } catch (Throwable undeclared) {
        // Rethrows the same exception object, so a caller with a catch for Exception still
        // receives the InvalidProtocolBufferException; the Java compiler rejects a catch clause
        // naming that checked type here, since the signature declares none.
        throw Builder.sneakyThrow(undeclared);
      }
    }
    public static QuickSearchV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
      try {
        return newBuilder().mergeFrom(data, extensionRegistry)
                 .buildParsed();
      } catch (Throwable undeclared) {
        throw Builder.sneakyThrow(undeclared);
      }
    }
    /**
     * Byte-array path with the same undeclared rethrow of parse errors.
     */
    public static QuickSearchV1 parseFrom(byte[] data) {
      try {
        return newBuilder().mergeFrom(data).buildParsed();
      } catch (Throwable undeclared) {
        throw Builder.sneakyThrow(undeclared);
      }
    }
    public static QuickSearchV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
      try {
        return newBuilder().mergeFrom(data, extensionRegistry)
                 .buildParsed();
      } catch (Throwable undeclared) {
        throw Builder.sneakyThrow(undeclared);
      }
    }
    /**
     * Stream errors, which are IOExceptions, also escape undeclared through sneakyThrow.
     */
    public static QuickSearchV1 parseFrom(java.io.InputStream input) {
      try {
        return newBuilder().mergeFrom(input).buildParsed();
      } catch (Throwable undeclared) {
        throw Builder.sneakyThrow(undeclared);
      }
    }
    public static QuickSearchV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
      try {
        return newBuilder().mergeFrom(input, extensionRegistry)
                 .buildParsed();
      } catch (Throwable undeclared) {
        throw Builder.sneakyThrow(undeclared);
      }
    }
    /**
     * Unlike the parseFrom overloads, this keeps the declared IOException; buildParsed rethrows
     * through sneakyThrow anyway.
     */
    public static QuickSearchV1 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static QuickSearchV1 parseDelimitedFrom(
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
     * Coded-stream overload; the same catch-and-rethrow wrapper applies.
     */
    public static QuickSearchV1 parseFrom(
        com.google.protobuf.CodedInputStream input) {
      try {
        return newBuilder().mergeFrom(input).buildParsed();
      } catch (Throwable undeclared) {
        throw Builder.sneakyThrow(undeclared);
      }
    }
    public static QuickSearchV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
      try {
        return newBuilder().mergeFrom(input, extensionRegistry)
                 .buildParsed();
      } catch (Throwable undeclared) {
        throw Builder.sneakyThrow(undeclared);
      }
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(QuickSearchV1 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Mutable side of QuickSearchV1; it also holds the sneakyThrow helper that the outer parse
     * methods call.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          QuickSearchV1, Builder> {
      private QuickSearchV1 result;
      
      // Construct using QuickSearchV1.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new QuickSearchV1();
        return builder;
      }
      
      protected QuickSearchV1 internalGetResult() {
        return result;
      }
      
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new QuickSearchV1();
        return this;
      }
      
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public QuickSearchV1 getDefaultInstanceForType() {
        return QuickSearchV1.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      /**
       * Unchecked failure when searchText or limit is missing, as with the other builders.
       */
      public QuickSearchV1 build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Declares no checked exception; the checked parse error it creates leaves through
       * sneakyThrow.
       */
      private QuickSearchV1 buildParsed() {
        // The try also covers buildPartial, so its IllegalStateException passes through
        // sneakyThrow too, unchanged.
        try {
          if (!isInitialized()) {
            throw newUninitializedMessageException(
              result).asInvalidProtocolBufferException();
          }
          return buildPartial();
        } catch (Throwable undeclared) {
          // The catch sees even the exception thrown two lines up and rethrows it as it is.
          throw sneakyThrow(undeclared);
        }
      }
      
      public QuickSearchV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        QuickSearchV1 returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * Overwrites each field the other message has set and keeps the rest.
       */
      public Builder mergeFrom(QuickSearchV1 other) {
        if (other == QuickSearchV1.getDefaultInstance()) return this;
        if (other.hasSearchText()) {
          setSearchText(other.getSearchText());
        }
        if (other.hasLimit()) {
          setLimit(other.getLimit());
        }
        if (other.hasProfileType()) {
          setProfileType(other.getProfileType());
        }
        return this;
      }
      
      /**
       * Tag loop with three known fields; unknown ones go to parseUnknownField.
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
            // Tag 10 is field 1, searchText, length-delimited.
            case 10: {
              setSearchText(input.readString());
              break;
            }
            // Tag 16 is field 2, limit.
            case 16: {
              setLimit(input.readInt32());
              break;
            }
            // Tag 24 is field 3, profileType.
            case 24: {
              setProfileType(input.readInt32());
              break;
            }
          }
        }
      }
      
      
      // required string searchText = 1;
      public boolean hasSearchText() {
        return result.hasSearchText();
      }
      public java.lang.String getSearchText() {
        return result.getSearchText();
      }
      /**
       * Null is refused; setting "" still satisfies the required check.
       */
      public Builder setSearchText(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasSearchText = true;
        result.searchText_ = value;
        return this;
      }
      /**
       * Clears the flag, so the builder fails isInitialized until searchText is set again.
       */
      public Builder clearSearchText() {
        result.hasSearchText = false;
        result.searchText_ = getDefaultInstance().getSearchText();
        return this;
      }
      
      // required int32 limit = 2;
      public boolean hasLimit() {
        return result.hasLimit();
      }
      public int getLimit() {
        return result.getLimit();
      }
      /**
       * Any value marks limit present, which the required check needs.
       */
      public Builder setLimit(int value) {
        result.hasLimit = true;
        result.limit_ = value;
        return this;
      }
      public Builder clearLimit() {
        result.hasLimit = false;
        result.limit_ = 0;
        return this;
      }
      
      // optional int32 profileType = 3;
      public boolean hasProfileType() {
        return result.hasProfileType();
      }
      public int getProfileType() {
        return result.getProfileType();
      }
      /**
       * Stores the optional value and marks it present.
       */
      public Builder setProfileType(int value) {
        result.hasProfileType = true;
        result.profileType_ = value;
        return this;
      }
      public Builder clearProfileType() {
        result.hasProfileType = false;
        result.profileType_ = 0;
        return this;
      }
      
      // Rethrows any throwable without declaring it.
      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time and T is inferred as an unchecked type at each call,
        // so the original throwable is thrown unchanged without a throws clause; the
        // RuntimeException return type only lets callers write throw before the call.
        throw (T) thrown;
      }
      
    }
    
    static {
      defaultInstance = new QuickSearchV1(true);
      com.bn.gpb.search.GpbSearch.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
  /**
   * Search result page with three required int32 values, an optional nested product list, a hash
   * and a 64-bit value; completeness also depends on the nested list when present.
   */
  public static final class SearchResultV1 extends
      com.google.protobuf.GeneratedMessageLite {
    // Use SearchResultV1.newBuilder() to construct.
    private SearchResultV1() {
      initFields();
    }
    
    private SearchResultV1(boolean noInit) {}
    
    private static final SearchResultV1 defaultInstance;
    public static SearchResultV1 getDefaultInstance() {
      return defaultInstance;
    }
    
    public SearchResultV1 getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // required int32 offset = 1;
    public static final int OFFSET_FIELD_NUMBER = 1;
    /**
     * Required; isInitialized checks this flag together with limit and total.
     */
    private boolean hasOffset;
    private int offset_ = 0;
    public boolean hasOffset() { return hasOffset; }
    public int getOffset() { return offset_; }
    
    // required int32 limit = 2;
    public static final int LIMIT_FIELD_NUMBER = 2;
    private boolean hasLimit;
    private int limit_ = 0;
    public boolean hasLimit() { return hasLimit; }
    public int getLimit() { return limit_; }
    
    // required int32 total = 3;
    public static final int TOTAL_FIELD_NUMBER = 3;
    /**
     * Required like offset and limit; 0 is valid once set.
     */
    private boolean hasTotal;
    private int total_ = 0;
    public boolean hasTotal() { return hasTotal; }
    public int getTotal() { return total_; }
    
    // optional .ProductListV1 items = 4;
    public static final int ITEMS_FIELD_NUMBER = 4;
    private boolean hasItems;
    /**
     * initFields sets the nested type's default instance, so the getter is never null.
     */
    private com.bn.gpb.productinfo.ProductInfo.ProductListV1 items_;
    public boolean hasItems() { return hasItems; }
    public com.bn.gpb.productinfo.ProductInfo.ProductListV1 getItems() { return items_; }
    
    // optional string hash = 5;
    public static final int HASH_FIELD_NUMBER = 5;
    private boolean hasHash;
    private java.lang.String hash_ = "";
    public boolean hasHash() { return hasHash; }
    public java.lang.String getHash() { return hash_; }
    
    // optional int64 expiryTime = 6 [default = 0];
    public static final int EXPIRYTIME_FIELD_NUMBER = 6;
    private boolean hasExpiryTime;
    private long expiryTime_ = 0L;
    public boolean hasExpiryTime() { return hasExpiryTime; }
    public long getExpiryTime() { return expiryTime_; }
    
    /**
     * Only the nested field needs a default; the rest come from field initializers.
     */
    private void initFields() {
      items_ = com.bn.gpb.productinfo.ProductInfo.ProductListV1.getDefaultInstance();
    }
    /**
     * All three required flags must be set, and a present items value must itself be complete.
     */
    public final boolean isInitialized() {
      if (!hasOffset) return false;
      if (!hasLimit) return false;
      if (!hasTotal) return false;
      if (hasItems()) {
        if (!getItems().isInitialized()) return false;
      }
      return true;
    }
    
    /**
     * Writes fields 1 to 6 in order; field 4 is a length-prefixed nested message.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (hasOffset()) {
        output.writeInt32(1, getOffset());
      }
      if (hasLimit()) {
        output.writeInt32(2, getLimit());
      }
      if (hasTotal()) {
        output.writeInt32(3, getTotal());
      }
      if (hasItems()) {
        output.writeMessage(4, getItems());
      }
      if (hasHash()) {
        output.writeString(5, getHash());
      }
      if (hasExpiryTime()) {
        output.writeInt64(6, getExpiryTime());
      }
    }
    
    /**
     * Same -1 sentinel and one-time cache.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Example: offset 0, limit 20 and total 100 give 2 bytes each, 6 in all, before any nested
     * items.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (hasOffset()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(1, getOffset());
      }
      if (hasLimit()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(2, getLimit());
      }
      if (hasTotal()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(3, getTotal());
      }
      if (hasItems()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(4, getItems());
      }
      if (hasHash()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(5, getHash());
      }
      if (hasExpiryTime()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(6, getExpiryTime());
      }
      memoizedSerializedSize = size;
      return size;
    }
    
  
    /**
     * Missing offset, limit or total after parsing becomes InvalidProtocolBufferException.
     */
    public static SearchResultV1 parseFrom(com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static SearchResultV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static SearchResultV1 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static SearchResultV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static SearchResultV1 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static SearchResultV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Null at end of stream; an incomplete message still throws.
     */
    public static SearchResultV1 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static SearchResultV1 parseDelimitedFrom(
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
    public static SearchResultV1 parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static SearchResultV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(SearchResultV1 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Mutable side of SearchResultV1 with the same build-once rule.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          SearchResultV1, Builder> {
      private SearchResultV1 result;
      
      // Construct using SearchResultV1.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new SearchResultV1();
        return builder;
      }
      
      protected SearchResultV1 internalGetResult() {
        return result;
      }
      
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new SearchResultV1();
        return this;
      }
      
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public SearchResultV1 getDefaultInstanceForType() {
        return SearchResultV1.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      /**
       * Throws the unchecked exception while any of the three required fields is unset.
       */
      public SearchResultV1 build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Checked-exception variant used only by the parse methods.
       */
      private SearchResultV1 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      /**
       * Releases the message without checks; the builder cannot be used afterwards.
       */
      public SearchResultV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        SearchResultV1 returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * Overwrites set scalars and the hash and merges items rather than replacing it.
       */
      public Builder mergeFrom(SearchResultV1 other) {
        if (other == SearchResultV1.getDefaultInstance()) return this;
        if (other.hasOffset()) {
          setOffset(other.getOffset());
        }
        if (other.hasLimit()) {
          setLimit(other.getLimit());
        }
        if (other.hasTotal()) {
          setTotal(other.getTotal());
        }
        if (other.hasItems()) {
          // Keeps fields of the current items that other's items leave unset.
          mergeItems(other.getItems());
        }
        if (other.hasHash()) {
          setHash(other.getHash());
        }
        if (other.hasExpiryTime()) {
          setExpiryTime(other.getExpiryTime());
        }
        return this;
      }
      
      /**
       * Tag loop; field 4 merges into existing items, the other fields take the last value seen.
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
            // Tag 8 is field 1, offset.
            case 8: {
              setOffset(input.readInt32());
              break;
            }
            // Tag 16 is field 2, limit.
            case 16: {
              setLimit(input.readInt32());
              break;
            }
            // Tag 24 is field 3, total.
            case 24: {
              setTotal(input.readInt32());
              break;
            }
            // Tag 34 is field 4, items, a nested message.
            case 34: {
              com.bn.gpb.productinfo.ProductInfo.ProductListV1.Builder subBuilder = com.bn.gpb.productinfo.ProductInfo.ProductListV1.newBuilder();
              // Seeding from current items makes a repeated field 4 merge into the earlier one.
              if (hasItems()) {
                subBuilder.mergeFrom(getItems());
              }
              input.readMessage(subBuilder, extensionRegistry);
              // Stored without a nested check; isInitialized checks it at build time.
              setItems(subBuilder.buildPartial());
              break;
            }
            // Tag 42 is field 5, hash.
            case 42: {
              setHash(input.readString());
              break;
            }
            // Tag 48 is field 6, expiryTime, as a 64-bit varint.
            case 48: {
              setExpiryTime(input.readInt64());
              break;
            }
          }
        }
      }
      
      
      // required int32 offset = 1;
      public boolean hasOffset() {
        return result.hasOffset();
      }
      public int getOffset() {
        return result.getOffset();
      }
      /**
       * Any value marks offset present for the required check.
       */
      public Builder setOffset(int value) {
        result.hasOffset = true;
        result.offset_ = value;
        return this;
      }
      public Builder clearOffset() {
        result.hasOffset = false;
        result.offset_ = 0;
        return this;
      }
      
      // required int32 limit = 2;
      public boolean hasLimit() {
        return result.hasLimit();
      }
      public int getLimit() {
        return result.getLimit();
      }
      public Builder setLimit(int value) {
        result.hasLimit = true;
        result.limit_ = value;
        return this;
      }
      public Builder clearLimit() {
        result.hasLimit = false;
        result.limit_ = 0;
        return this;
      }
      
      // required int32 total = 3;
      public boolean hasTotal() {
        return result.hasTotal();
      }
      public int getTotal() {
        return result.getTotal();
      }
      /**
       * Any value, including 0, marks total present.
       */
      public Builder setTotal(int value) {
        result.hasTotal = true;
        result.total_ = value;
        return this;
      }
      public Builder clearTotal() {
        result.hasTotal = false;
        result.total_ = 0;
        return this;
      }
      
      // optional .ProductListV1 items = 4;
      public boolean hasItems() {
        return result.hasItems();
      }
      public com.bn.gpb.productinfo.ProductInfo.ProductListV1 getItems() {
        return result.getItems();
      }
      /**
       * Replaces items outright; null is refused.
       */
      public Builder setItems(com.bn.gpb.productinfo.ProductInfo.ProductListV1 value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasItems = true;
        result.items_ = value;
        return this;
      }
      /**
       * Takes the value from builderForValue.build() before storing it.
       */
      public Builder setItems(com.bn.gpb.productinfo.ProductInfo.ProductListV1.Builder builderForValue) {
        result.hasItems = true;
        result.items_ = builderForValue.build();
        return this;
      }
      /**
       * Combines into current items when a real value is set, otherwise stores value directly.
       */
      public Builder mergeItems(com.bn.gpb.productinfo.ProductInfo.ProductListV1 value) {
        // An unset field or the shared default has nothing to combine with, so the else branch
        // stores value.
        if (result.hasItems() &&
            result.items_ != com.bn.gpb.productinfo.ProductInfo.ProductListV1.getDefaultInstance()) {
          result.items_ =
            com.bn.gpb.productinfo.ProductInfo.ProductListV1.newBuilder(result.items_).mergeFrom(value).buildPartial();
        } else {
          result.items_ = value;
        }
        result.hasItems = true;
        return this;
      }
      /**
       * Restores the nested default instance so getItems stays non-null.
       */
      public Builder clearItems() {
        result.hasItems = false;
        result.items_ = com.bn.gpb.productinfo.ProductInfo.ProductListV1.getDefaultInstance();
        return this;
      }
      
      // optional string hash = 5;
      public boolean hasHash() {
        return result.hasHash();
      }
      public java.lang.String getHash() {
        return result.getHash();
      }
      public Builder setHash(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasHash = true;
        result.hash_ = value;
        return this;
      }
      public Builder clearHash() {
        result.hasHash = false;
        result.hash_ = getDefaultInstance().getHash();
        return this;
      }
      
      // optional int64 expiryTime = 6 [default = 0];
      public boolean hasExpiryTime() {
        return result.hasExpiryTime();
      }
      public long getExpiryTime() {
        return result.getExpiryTime();
      }
      /**
       * Stores the 64-bit value and marks it present.
       */
      public Builder setExpiryTime(long value) {
        result.hasExpiryTime = true;
        result.expiryTime_ = value;
        return this;
      }
      public Builder clearExpiryTime() {
        result.hasExpiryTime = false;
        result.expiryTime_ = 0L;
        return this;
      }
      
    }
    
    static {
      // Default instance start-up in the same order as the other classes.
      defaultInstance = new SearchResultV1(true);
      com.bn.gpb.search.GpbSearch.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
  /**
   * Quick search result with a required count and a repeated list of strings; like QuickSearchV1,
   * its parseFrom methods rethrow parse errors undeclared.
   */
  public static final class QuickSearchResultV1 extends
      com.google.protobuf.GeneratedMessageLite {
    // Use QuickSearchResultV1.newBuilder() to construct.
    private QuickSearchResultV1() {
      initFields();
    }
    
    private QuickSearchResultV1(boolean noInit) {}
    
    private static final QuickSearchResultV1 defaultInstance;
    public static QuickSearchResultV1 getDefaultInstance() {
      return defaultInstance;
    }
    
    public QuickSearchResultV1 getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // required int32 count = 1;
    public static final int COUNT_FIELD_NUMBER = 1;
    /**
     * Required; count is kept apart from the list and nothing here makes it equal the number of
     * strings.
     */
    private boolean hasCount;
    private int count_ = 0;
    public boolean hasCount() { return hasCount; }
    public int getCount() { return count_; }
    
    // repeated string result = 2;
    public static final int RESULT_FIELD_NUMBER = 2;
    /**
     * Starts as the shared immutable empty list; the builder swaps in an ArrayList on first add
     * and buildPartial wraps it unmodifiable.
     */
    private java.util.List<java.lang.String> result_ =
      java.util.Collections.emptyList();
    /**
     * Returns the stored list; on a built message it cannot be changed through this reference.
     */
    public java.util.List<java.lang.String> getResultList() {
      return result_;
    }
    public int getResultCount() { return result_.size(); }
    /**
     * Direct index access; an index outside the list throws IndexOutOfBoundsException.
     */
    public java.lang.String getResult(int index) {
      return result_.get(index);
    }
    
    /**
     * Empty because neither field needs a default beyond its initializer.
     */
    private void initFields() {
    }
    /**
     * Only count is checked; strings have no required parts.
     */
    public final boolean isInitialized() {
      if (!hasCount) return false;
      return true;
    }
    
    /**
     * Writes count, then one field-2 record per string, in list order.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (hasCount()) {
        output.writeInt32(1, getCount());
      }
      // Each string gets its own tag; repeated strings are never packed.
      for (java.lang.String element : getResultList()) {
        output.writeString(2, element);
      }
    }
    
    /**
     * Same -1 sentinel and one-time cache as the other messages.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (hasCount()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(1, getCount());
      }
      {
        // Sums the string bodies with their length prefixes but no tags; tags are added below as
        // one byte per element.
        int dataSize = 0;
        for (java.lang.String element : getResultList()) {
          // Each string costs its UTF-8 length plus its length prefix, so "abc" adds 4.
          dataSize += com.google.protobuf.CodedOutputStream
            .computeStringSizeNoTag(element);
        }
        size += dataSize;
        // Field 2 with wire type 2 has tag 18, one varint byte, so each element adds exactly 1;
        // for example "abc" and "de" give 4 plus 3 plus 2, or 9.
        size += 1 * getResultList().size();
      }
      memoizedSerializedSize = size;
      return size;
    }
    
  
    // These parse methods declare no checked exceptions; parse errors are rethrown unchecked.
    public static QuickSearchResultV1 parseFrom(com.google.protobuf.ByteString data) {
      // Merge and required-count check both run inside the try; any failure leaves through
      // sneakyThrow.
      try {
        return newBuilder().mergeFrom(data).buildParsed();
      } catch (Throwable undeclared) {
        throw Builder.sneakyThrow(undeclared);
      }
    }
    public static QuickSearchResultV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
      try {
        return newBuilder().mergeFrom(data, extensionRegistry)
                 .buildParsed();
      } catch (Throwable undeclared) {
        throw Builder.sneakyThrow(undeclared);
      }
    }
    /**
     * Byte-array path with the same undeclared rethrow.
     */
    public static QuickSearchResultV1 parseFrom(byte[] data) {
      try {
        return newBuilder().mergeFrom(data).buildParsed();
      } catch (Throwable undeclared) {
        throw Builder.sneakyThrow(undeclared);
      }
    }
    public static QuickSearchResultV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
      try {
        return newBuilder().mergeFrom(data, extensionRegistry)
                 .buildParsed();
      } catch (Throwable undeclared) {
        throw Builder.sneakyThrow(undeclared);
      }
    }
    /**
     * Stream input; IOExceptions escape undeclared through sneakyThrow.
     */
    public static QuickSearchResultV1 parseFrom(java.io.InputStream input) {
      try {
        return newBuilder().mergeFrom(input).buildParsed();
      } catch (Throwable undeclared) {
        throw Builder.sneakyThrow(undeclared);
      }
    }
    public static QuickSearchResultV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
      try {
        return newBuilder().mergeFrom(input, extensionRegistry)
                 .buildParsed();
      } catch (Throwable undeclared) {
        throw Builder.sneakyThrow(undeclared);
      }
    }
    /**
     * Keeps the declared IOException and returns null at end of stream.
     */
    public static QuickSearchResultV1 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static QuickSearchResultV1 parseDelimitedFrom(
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
     * Coded-stream overload with the same catch-and-rethrow wrapper.
     */
    public static QuickSearchResultV1 parseFrom(
        com.google.protobuf.CodedInputStream input) {
      try {
        return newBuilder().mergeFrom(input).buildParsed();
      } catch (Throwable undeclared) {
        throw Builder.sneakyThrow(undeclared);
      }
    }
    public static QuickSearchResultV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
      try {
        return newBuilder().mergeFrom(input, extensionRegistry)
                 .buildParsed();
      } catch (Throwable undeclared) {
        throw Builder.sneakyThrow(undeclared);
      }
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(QuickSearchResultV1 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Mutable side of QuickSearchResultV1; it owns the string list until buildPartial freezes it
     * and holds its own sneakyThrow.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          QuickSearchResultV1, Builder> {
      /**
       * Note that result.result_ below means the message's string list reached through this
       * builder field.
       */
      private QuickSearchResultV1 result;
      
      // Construct using QuickSearchResultV1.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new QuickSearchResultV1();
        return builder;
      }
      
      protected QuickSearchResultV1 internalGetResult() {
        return result;
      }
      
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new QuickSearchResultV1();
        return this;
      }
      
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public QuickSearchResultV1 getDefaultInstanceForType() {
        return QuickSearchResultV1.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      public QuickSearchResultV1 build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Declares no checked exception; a missing count leaves as the checked parse error through
       * sneakyThrow.
       */
      private QuickSearchResultV1 buildParsed() {
        try {
          if (!isInitialized()) {
            throw newUninitializedMessageException(
              result).asInvalidProtocolBufferException();
          }
          return buildPartial();
        } catch (Throwable undeclared) {
          throw sneakyThrow(undeclared);
        }
      }
      
      /**
       * Freezes the string list, hands the message out and drops the builder's reference.
       */
      public QuickSearchResultV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // The shared empty list, matched by identity, needs no wrapper; a list built by the adders
        // is wrapped so callers cannot change it.
        if (result.result_ != java.util.Collections.EMPTY_LIST) {
          result.result_ =
            java.util.Collections.unmodifiableList(result.result_);
        }
        QuickSearchResultV1 returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * Sets count if the other has it and appends all its strings after the ones already here.
       */
      public Builder mergeFrom(QuickSearchResultV1 other) {
        if (other == QuickSearchResultV1.getDefaultInstance()) return this;
        if (other.hasCount()) {
          setCount(other.getCount());
        }
        // Example: ["a"] here merged with ["b","c"] gives ["a","b","c"].
        if (!other.result_.isEmpty()) {
          // The shared empty list cannot grow, so a new ArrayList replaces it first.
          if (result.result_.isEmpty()) {
            result.result_ = new java.util.ArrayList<java.lang.String>();
          }
          result.result_.addAll(other.result_);
        }
        return this;
      }
      
      /**
       * Tag loop; every field-2 record appends one string.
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
            // Tag 8 is field 1, count.
            case 8: {
              setCount(input.readInt32());
              break;
            }
            // Tag 18 is field 2, one string per occurrence.
            case 18: {
              // addResult refuses null, and readString does not return null, so each record
              // appends exactly one string.
              addResult(input.readString());
              break;
            }
          }
        }
      }
      
      
      // required int32 count = 1;
      public boolean hasCount() {
        return result.hasCount();
      }
      public int getCount() {
        return result.getCount();
      }
      /**
       * Any value marks count present for the required check.
       */
      public Builder setCount(int value) {
        result.hasCount = true;
        result.count_ = value;
        return this;
      }
      public Builder clearCount() {
        result.hasCount = false;
        result.count_ = 0;
        return this;
      }
      
      // repeated string result = 2;
      public java.util.List<java.lang.String> getResultList() {
        // Read-only view over the builder's live list.
        return java.util.Collections.unmodifiableList(result.result_);
      }
      public int getResultCount() {
        return result.getResultCount();
      }
      public java.lang.String getResult(int index) {
        return result.getResult(index);
      }
      /**
       * Replaces an existing element; the index must already exist in the list.
       */
      public Builder setResult(int index, java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.result_.set(index, value);
        return this;
      }
      /**
       * Null is refused, then the shared empty list is swapped for an ArrayList before the first
       * add.
       */
      public Builder addResult(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // Replacing an emptied ArrayList is harmless, as it holds nothing.
        if (result.result_.isEmpty()) {
          result.result_ = new java.util.ArrayList<java.lang.String>();
        }
        result.result_.add(value);
        return this;
      }
      /**
       * Appends every element of values in iteration order.
       */
      public Builder addAllResult(
          java.lang.Iterable<? extends java.lang.String> values) {
        if (result.result_.isEmpty()) {
          result.result_ = new java.util.ArrayList<java.lang.String>();
        }
        // The copy is done by the base builder's addAll, which follows the library's rules for
        // null elements.
        super.addAll(values, result.result_);
        return this;
      }
      /**
       * Returns to the shared empty list; the next add allocates a new ArrayList.
       */
      public Builder clearResult() {
        result.result_ = java.util.Collections.emptyList();
        return this;
      }
      
      // Rethrows any throwable without declaring it.
      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased and inferred as unchecked at each call, so the caught throwable is rethrown
        // as it is without a throws clause.
        throw (T) thrown;
      }
      
    }
    
    static {
      // Builds the default instance without initFields, initializes the outer class, then runs the
      // empty initFields.
      defaultInstance = new QuickSearchResultV1(true);
      com.bn.gpb.search.GpbSearch.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
  /**
   * Empty body: calling it only triggers the outer class's initialization, which the nested
   * classes' static blocks rely on.
   */
  public static void internalForceInit() {}
  
}
