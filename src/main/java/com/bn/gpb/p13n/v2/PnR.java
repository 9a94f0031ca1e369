/*
 * Defines two wire messages for product recommendations: a request carrying one or more eans, a
 * recommendation type, a limit, a list id hash and a request notification, and a response carrying
 * a list of products and a list id hash. Each message pairs an immutable class with a Builder that
 * fills one private mutable instance and hands that same object out on build, after which the
 * builder is spent. Incoming bytes go from a parseFrom overload to Builder.mergeFrom, which
 * dispatches on each tag to the setters, and then to buildParsed, which rejects messages that fail
 * isInitialized. Outgoing data goes through getSerializedSize, which caches its count, and then
 * writeTo, which emits only fields whose presence flag is set.
 */
package com.bn.gpb.p13n.v2;

import com.bn.gpb.envelope.Envelope.RequestNotificationV1;
import com.bn.gpb.p13n.PnR.ProductRecommendationTypeV1;
import com.bn.gpb.productinfo.v2.ProductInfo.ProductV2;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class PnR {
  private PnR() {
  }

  /**
   * Called from each message's static initializer before its default instance gets its field
   * values; the body is empty, so the call only makes the JVM initialize the outer class first.
   */
  public static void internalForceInit() {
  }

  /**
   * Adds nothing to the registry, so passing a registry to the parse methods here changes nothing
   * about how these two messages are read.
   */
  public static void registerAllExtensions(ExtensionRegistryLite registry) {
  }

  /**
   * Immutable response with a repeated product list as field 1 and an optional list id hash as
   * field 2; both constructors are private, so instances come only from the Builder or the shared
   * default instance.
   */
  public static final class GetProductRecommendationsResponseV2 extends GeneratedMessageLite {
    private GetProductRecommendationsResponseV2() {
      this.listIdHash_ = "";
      this.memoizedSerializedSize = -1;
      initFields();
    }

    /**
     * Used only for the default instance; it skips initFields, which the static block below runs
     * once the instance exists.
     */
    private GetProductRecommendationsResponseV2(boolean noInit) {
      this.listIdHash_ = "";
      this.memoizedSerializedSize = -1;
    }

    public static final int PRODUCTS_FIELD_NUMBER = 1;
    /**
     * Starts as the shared immutable empty list; the builder swaps in an ArrayList on the first
     * add and wraps it unmodifiable on build, so a built message does not hand out a list that can
     * be changed.
     */
    private List<ProductV2> products_ = Collections.emptyList();

    public List<ProductV2> getProductsList() {
      return this.products_;
    }

    public int getProductsCount() {
      return this.products_.size();
    }

    public ProductV2 getProducts(int index) {
      return this.products_.get(index);
    }

    public static final int LISTIDHASH_FIELD_NUMBER = 2;
    /**
     * Presence flag for field 2, set only through the builder; writeTo and getSerializedSize emit
     * the hash only when this is true, even when the string itself is empty.
     */
    private boolean hasListIdHash;
    private String listIdHash_;

    public boolean hasListIdHash() {
      return this.hasListIdHash;
    }

    public String getListIdHash() {
      return this.listIdHash_;
    }

    /**
     * Shared empty instance; Builder.mergeFrom compares against it by identity and treats it as
     * having nothing to merge.
     */
    private static final GetProductRecommendationsResponseV2 defaultInstance = new GetProductRecommendationsResponseV2(true);
    /**
     * -1 marks the size as not yet computed; getSerializedSize stores its count here and returns
     * it on later calls without recounting.
     */
    private int memoizedSerializedSize;

    static {
      // Touches the outer class first, then runs initFields on the instance made with the no-init
      // constructor.
      PnR.internalForceInit();
      defaultInstance.initFields();
    }

    public static GetProductRecommendationsResponseV2 getDefaultInstance() {
      return defaultInstance;
    }

    public GetProductRecommendationsResponseV2 getDefaultInstanceForType() {
      return defaultInstance;
    }

    private void initFields() {
    }

    /**
     * Returns false at the first product that reports it is not initialized, otherwise true; an
     * empty product list counts as initialized. Builder.build and buildParsed both rely on this
     * check.
     */
    public final boolean isInitialized() {
      Iterator<ProductV2> iterator = this.getProductsList().iterator();

      ProductV2 element;
      do {
        if (!iterator.hasNext()) {
          return true;
        }

        element = iterator.next();
      } while (element.isInitialized());

      return false;
    }

    public void writeTo(CodedOutputStream output) throws IOException {
      // Computes and caches the total size before any bytes are written.
      this.getSerializedSize();
      Iterator<ProductV2> iterator = this.getProductsList().iterator();

      // Each product is written as its own field 1 entry in list order, so parsing the output
      // rebuilds the list in the same order.
      while (iterator.hasNext()) {
        ProductV2 element = iterator.next();
        output.writeMessage(1, element);
      }

      if (this.hasListIdHash()) {
        output.writeString(2, this.getListIdHash());
      }
    }

    /**
     * Sums each product's tag, length prefix and body plus the optional hash; for example a hash
     * of "abc" on its own adds 1 tag byte, 1 length byte and 3 data bytes, 5 in all.
     */
    public int getSerializedSize() {
      int size = this.memoizedSerializedSize;
      if (size != -1) {
        return size;
      } else {
        size = 0;

        ProductV2 element;
        for (Iterator<ProductV2> iterator = this.getProductsList().iterator(); iterator.hasNext(); size += CodedOutputStream.computeMessageSize(1, element)) {
          element = iterator.next();
        }

        if (this.hasListIdHash()) {
          size += CodedOutputStream.computeStringSize(2, this.getListIdHash());
        }

        this.memoizedSerializedSize = size;
        return size;
      }
    }

    public static GetProductRecommendationsResponseV2.Builder newBuilder() {
      return Builder.create();
    }

    public GetProductRecommendationsResponseV2.Builder newBuilderForType() {
      return newBuilder();
    }

    public static GetProductRecommendationsResponseV2.Builder newBuilder(GetProductRecommendationsResponseV2 prototype) {
      // Copies the prototype's set fields into a fresh builder; mergeFrom only reads the
      // prototype, so it is left as it was.
      return newBuilder().mergeFrom(prototype);
    }

    public GetProductRecommendationsResponseV2.Builder toBuilder() {
      return newBuilder(this);
    }

    /**
     * Every parseFrom overload merges the input into a new builder and ends in buildParsed, so a
     * message with an uninitialized product surfaces as InvalidProtocolBufferException rather than
     * an unchecked exception.
     */
    public static GetProductRecommendationsResponseV2 parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }

    public static GetProductRecommendationsResponseV2 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
    }

    public static GetProductRecommendationsResponseV2 parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }

    public static GetProductRecommendationsResponseV2 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
    }

    public static GetProductRecommendationsResponseV2 parseFrom(InputStream input) throws IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }

    public static GetProductRecommendationsResponseV2 parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
    }

    public static GetProductRecommendationsResponseV2 parseDelimitedFrom(InputStream input) throws IOException {
      Builder builder = newBuilder();
      // Returns null instead of a message when mergeDelimitedFrom reports that no message was
      // read, such as at the end of the stream.
      return builder.mergeDelimitedFrom(input) ? builder.buildParsed() : null;
    }

    public static GetProductRecommendationsResponseV2 parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      Builder builder = newBuilder();
      return builder.mergeDelimitedFrom(input, extensionRegistry) ? builder.buildParsed() : null;
    }

    public static GetProductRecommendationsResponseV2 parseFrom(CodedInputStream input) throws IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }

    public static GetProductRecommendationsResponseV2 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
    }

    /**
     * Holds one mutable message in result and edits it in place; build hands that very object to
     * the caller and nulls result, so each builder yields at most one message.
     */
    public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<GetProductRecommendationsResponseV2, Builder> {
      private GetProductRecommendationsResponseV2 result;

      private Builder() {
      }

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new GetProductRecommendationsResponseV2();
        return builder;
      }

      protected GetProductRecommendationsResponseV2 internalGetResult() {
        return this.result;
      }

      /**
       * Swaps in a fresh empty message; once build has run, result is null and this throws
       * instead.
       */
      public Builder clear() {
        if (this.result == null) {
          throw new IllegalStateException("Cannot call clear() after build().");
        } else {
          this.result = new GetProductRecommendationsResponseV2();
          return this;
        }
      }

      /**
       * Copies this builder's current fields into a new builder; mergeFrom gives the copy its own
       * ArrayList, so adding to one list does not change the other, although the product objects
       * are shared.
       */
      public Builder clone() {
        return create().mergeFrom(this.result);
      }

      public GetProductRecommendationsResponseV2 getDefaultInstanceForType() {
        return GetProductRecommendationsResponseV2.getDefaultInstance();
      }

      public boolean isInitialized() {
        return this.result.isInitialized();
      }

      /**
       * Throws the unchecked uninitialized-message exception when a product is not initialized; if
       * build already ran, result is null, the check is skipped and buildPartial throws
       * IllegalStateException.
       */
      public GetProductRecommendationsResponseV2 build() {
        if (this.result != null && !this.isInitialized()) {
          throw newUninitializedMessageException(this.result);
        } else {
          return this.buildPartial();
        }
      }

      /**
       * Same check as build, but the failure is turned into InvalidProtocolBufferException so the
       * parse methods report it as bad input.
       */
      private GetProductRecommendationsResponseV2 buildParsed() throws InvalidProtocolBufferException {
        if (!this.isInitialized()) {
          throw newUninitializedMessageException(this.result).asInvalidProtocolBufferException();
        } else {
          return this.buildPartial();
        }
      }

      /**
       * Hands out the message without the initialization check.
       */
      public GetProductRecommendationsResponseV2 buildPartial() {
        if (this.result == null) {
          throw new IllegalStateException("build() has already been called on this Builder.");
        } else {
          // The shared empty list is left alone because it is already immutable; any other list is
          // wrapped so it cannot be changed through the built message.
          if (this.result.products_ != Collections.EMPTY_LIST) {
            this.result.products_ = Collections.unmodifiableList(this.result.products_);
          }

          GetProductRecommendationsResponseV2 returnMe = this.result;
          // Clearing result marks the builder as spent, so clear and a second build throw
          // IllegalStateException.
          this.result = null;
          return returnMe;
        }
      }

      public Builder mergeFrom(GetProductRecommendationsResponseV2 other) {
        // Merging the default instance changes nothing, and the check is by identity.
        if (other == GetProductRecommendationsResponseV2.getDefaultInstance()) {
          return this;
        } else {
          // Products are appended after the existing ones, not replaced: merging a message with 2
          // products into a builder holding 3 leaves 5.
          if (!other.products_.isEmpty()) {
            // An empty list may be the immutable shared one, so it is replaced with an ArrayList
            // before anything is added.
            if (this.result.products_.isEmpty()) {
              this.result.products_ = new ArrayList();
            }

            this.result.products_.addAll(other.products_);
          }

          // A hash set in other overwrites this builder's hash; an unset one leaves it untouched.
          if (other.hasListIdHash()) {
            this.setListIdHash(other.getListIdHash());
          }

          return this;
        }
      }

      /**
       * Reads tags until tag 0 marks the end of input; tag 10 is field 1 with the length-delimited
       * wire type ((1 << 3) | 2) and tag 18 is field 2 in the same way ((2 << 3) | 2). Any other
       * tag goes to parseUnknownField, and reading stops when that call returns false.
       */
      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            case 10:
              // Each product is read into its own new builder and taken with buildPartial, so an
              // incomplete product is accepted here and caught only later, by the isInitialized
              // check in buildParsed.
              ProductV2.Builder subBuilder = ProductV2.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              this.addProducts(subBuilder.buildPartial());
              break;
            case 18:
              this.setListIdHash(input.readString());
              break;
            default:
              if (!this.parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
          }
        }
      }

      /**
       * Read-only view, so callers must change products through the builder's own methods.
       */
      public List<ProductV2> getProductsList() {
        return Collections.unmodifiableList(this.result.products_);
      }

      public int getProductsCount() {
        return this.result.getProductsCount();
      }

      public ProductV2 getProducts(int index) {
        return this.result.getProducts(index);
      }

      /**
       * Replaces the entry at index in place; index must be between 0 and count minus 1, and the
       * list's own set throws otherwise.
       */
      public Builder setProducts(int index, ProductV2 value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.result.products_.set(index, value);
          return this;
        }
      }

      /**
       * Calls build on the given builder, so an uninitialized product throws here rather than at
       * this builder's build.
       */
      public Builder setProducts(int index, ProductV2.Builder builderForValue) {
        this.result.products_.set(index, builderForValue.build());
        return this;
      }

      public Builder addProducts(ProductV2 value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          // An empty list, which may be the immutable shared one, is replaced with an ArrayList
          // before the first add.
          if (this.result.products_.isEmpty()) {
            this.result.products_ = new ArrayList();
          }

          this.result.products_.add(value);
          return this;
        }
      }

      public Builder addProducts(ProductV2.Builder builderForValue) {
        if (this.result.products_.isEmpty()) {
          this.result.products_ = new ArrayList();
        }

        this.result.products_.add(builderForValue.build());
        return this;
      }

      /**
       * Ensures a mutable list, then appends every value through the helper in
       * AbstractMessageLite.Builder.
       */
      public Builder addAllProducts(Iterable<? extends ProductV2> values) {
        if (this.result.products_.isEmpty()) {
          this.result.products_ = new ArrayList();
        }

        AbstractMessageLite.Builder.addAll(values, this.result.products_);
        return this;
      }

      /**
       * Goes back to the shared empty list; the next add swaps in a new ArrayList.
       */
      public Builder clearProducts() {
        this.result.products_ = Collections.emptyList();
        return this;
      }

      public boolean hasListIdHash() {
        return this.result.hasListIdHash();
      }

      public String getListIdHash() {
        return this.result.getListIdHash();
      }

      /**
       * Null is rejected before anything changes, so a failed call leaves the hash and its flag as
       * they were.
       */
      public Builder setListIdHash(String value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.result.hasListIdHash = true;
          this.result.listIdHash_ = value;
          return this;
        }
      }

      /**
       * Clears the flag and restores the default instance's value, so writeTo again skips field 2.
       */
      public Builder clearListIdHash() {
        this.result.hasListIdHash = false;
        this.result.listIdHash_ = GetProductRecommendationsResponseV2.getDefaultInstance().getListIdHash();
        return this;
      }
    }
  }

  /**
   * Immutable request with an optional ean (1), a type (2) that isInitialized requires, a limit
   * (3), a list id hash (4), a request notification (5) and a repeated list of eans (6).
   */
  public static final class GetProductRecommendationsV2 extends GeneratedMessageLite {
    private GetProductRecommendationsV2() {
      this.ean_ = "";
      this.listIdHash_ = "";
      this.eans_ = Collections.emptyList();
      this.memoizedSerializedSize = -1;
      this.initFields();
    }

    /**
     * Used only for the default instance; initFields runs later, in the static block.
     */
    private GetProductRecommendationsV2(boolean noInit) {
      this.ean_ = "";
      this.listIdHash_ = "";
      this.eans_ = Collections.emptyList();
      this.memoizedSerializedSize = -1;
    }

    public static final int EAN_FIELD_NUMBER = 1;
    private boolean hasEan;
    private String ean_;

    public boolean hasEan() {
      return this.hasEan;
    }

    public String getEan() {
      return this.ean_;
    }

    public static final int TYPE_FIELD_NUMBER = 2;
    private boolean hasType;
    /**
     * Holds VIEW_TO_VIEW until it is set; hasType, not this value, decides whether the field
     * counts as present.
     */
    private ProductRecommendationTypeV1 type_;

    public boolean hasType() {
      return this.hasType;
    }

    public ProductRecommendationTypeV1 getType() {
      return this.type_;
    }

    public static final int LIMIT_FIELD_NUMBER = 3;
    private boolean hasLimit;
    /**
     * Stays 0 until set; the flag tells an explicit 0 apart from a limit that was never set.
     */
    private int limit_;

    public boolean hasLimit() {
      return this.hasLimit;
    }

    public int getLimit() {
      return this.limit_;
    }

    public static final int LISTIDHASH_FIELD_NUMBER = 4;
    private boolean hasListIdHash;
    private String listIdHash_;

    public boolean hasListIdHash() {
      return this.hasListIdHash;
    }

    public String getListIdHash() {
      return this.listIdHash_;
    }

    public static final int REQUESTNOTIFICATION_FIELD_NUMBER = 5;
    private boolean hasRequestNotification;
    /**
     * Starts as the RequestNotificationV1 default instance through initFields, so the getter
     * returns that instance rather than null when the field is unset.
     */
    private RequestNotificationV1 requestNotification_;

    public boolean hasRequestNotification() {
      return this.hasRequestNotification;
    }

    public RequestNotificationV1 getRequestNotification() {
      return this.requestNotification_;
    }

    public static final int EANS_FIELD_NUMBER = 6;
    /**
     * Same lifecycle as the response's product list: shared empty list at first, ArrayList after
     * the first add, unmodifiable wrapper after build.
     */
    private List<String> eans_;

    public List<String> getEansList() {
      return this.eans_;
    }

    public int getEansCount() {
      return this.eans_.size();
    }

    public String getEans(int index) {
      return this.eans_.get(index);
    }

    private static final GetProductRecommendationsV2 defaultInstance = new GetProductRecommendationsV2(true);
    private int memoizedSerializedSize;

    static {
      // Touches the outer class first, then fills the default instance's type and notification
      // through initFields.
      PnR.internalForceInit();
      defaultInstance.initFields();
    }

    public static GetProductRecommendationsV2 getDefaultInstance() {
      return defaultInstance;
    }

    public GetProductRecommendationsV2 getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Gives type_ and requestNotification_ their default values without setting their presence
     * flags.
     */
    private void initFields() {
      this.type_ = ProductRecommendationTypeV1.VIEW_TO_VIEW;
      this.requestNotification_ = RequestNotificationV1.getDefaultInstance();
    }

    /**
     * A request without a type is never initialized, whatever else it holds; the notification
     * counts only when it is set, and then it must itself be initialized. The ean, limit, hash and
     * eans list play no part.
     */
    public final boolean isInitialized() {
      if (!this.hasType) {
        return false;
      } else {
        return !this.hasRequestNotification() || this.getRequestNotification().isInitialized();
      }
    }

    /**
     * Fields go out in field-number order, each behind its presence flag; the eans list comes
     * last, one field 6 entry per string.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
      this.getSerializedSize();
      if (this.hasEan()) {
        output.writeString(1, this.getEan());
      }

      if (this.hasType()) {
        // The enum goes out as its number, which readEnum and valueOf turn back into a constant
        // during parsing.
        output.writeEnum(2, this.getType().getNumber());
      }

      if (this.hasLimit()) {
        output.writeInt32(3, this.getLimit());
      }

      if (this.hasListIdHash()) {
        output.writeString(4, this.getListIdHash());
      }

      if (this.hasRequestNotification()) {
        output.writeMessage(5, this.getRequestNotification());
      }

      String element;
      for (Iterator<String> iterator = this.getEansList().iterator(); iterator.hasNext(); output.writeString(6, element)) {
        element = iterator.next();
      }

    }

    public int getSerializedSize() {
      int size = this.memoizedSerializedSize;
      if (size != -1) {
        return size;
      } else {
        size = 0;
        if (this.hasEan()) {
          size += CodedOutputStream.computeStringSize(1, this.getEan());
        }

        if (this.hasType()) {
          size += CodedOutputStream.computeEnumSize(2, this.getType().getNumber());
        }

        if (this.hasLimit()) {
          // computeInt32Size counts the tag and the varint: a limit of 10 adds 2 bytes, while a
          // negative limit takes a 10-byte varint plus its tag.
          size += CodedOutputStream.computeInt32Size(3, this.getLimit());
        }

        if (this.hasListIdHash()) {
          size += CodedOutputStream.computeStringSize(4, this.getListIdHash());
        }

        if (this.hasRequestNotification()) {
          size += CodedOutputStream.computeMessageSize(5, this.getRequestNotification());
        }

        // List strings are sized without tags first, then one byte per entry is added for the
        // tags, since tag 50 ((6 << 3) | 2) fits in one varint byte. For eans "123" and "4567",
        // dataSize is (1 + 3) + (1 + 4) = 9, and the two tags bring the total to 11.
        int dataSize = 0;

        String element;
        for (Iterator<String> iterator = this.getEansList().iterator(); iterator.hasNext(); dataSize += CodedOutputStream.computeStringSizeNoTag(element)) {
          element = iterator.next();
        }

        size += dataSize;
        size += this.getEansList().size();
        this.memoizedSerializedSize = size;
        return size;
      }
    }

    public static GetProductRecommendationsV2.Builder newBuilder() {
      return Builder.create();
    }

    public GetProductRecommendationsV2.Builder newBuilderForType() {
      return newBuilder();
    }

    public static GetProductRecommendationsV2.Builder newBuilder(GetProductRecommendationsV2 prototype) {
      return newBuilder().mergeFrom(prototype);
    }

    public GetProductRecommendationsV2.Builder toBuilder() {
      return newBuilder(this);
    }

    /**
     * Fails with InvalidProtocolBufferException when the decoded request has no type or carries an
     * uninitialized request notification.
     */
    public static GetProductRecommendationsV2 parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }

    public static GetProductRecommendationsV2 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
    }

    public static GetProductRecommendationsV2 parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }

    public static GetProductRecommendationsV2 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
    }

    public static GetProductRecommendationsV2 parseFrom(InputStream input) throws IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }

    public static GetProductRecommendationsV2 parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
    }

    public static GetProductRecommendationsV2 parseDelimitedFrom(InputStream input) throws IOException {
      Builder builder = newBuilder();
      return builder.mergeDelimitedFrom(input) ? builder.buildParsed() : null;
    }

    public static GetProductRecommendationsV2 parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      Builder builder = newBuilder();
      return builder.mergeDelimitedFrom(input, extensionRegistry) ? builder.buildParsed() : null;
    }

    public static GetProductRecommendationsV2 parseFrom(CodedInputStream input) throws IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }

    public static GetProductRecommendationsV2 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
    }

    /**
     * Works like the response builder: one mutable result edited in place and handed out by build,
     * after which the builder is spent.
     */
    public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<GetProductRecommendationsV2, Builder> {
      private GetProductRecommendationsV2 result;

      private Builder() {
      }

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new GetProductRecommendationsV2();
        return builder;
      }

      protected GetProductRecommendationsV2 internalGetResult() {
        return this.result;
      }

      public Builder clear() {
        if (this.result == null) {
          throw new IllegalStateException("Cannot call clear() after build().");
        } else {
          this.result = new GetProductRecommendationsV2();
          return this;
        }
      }

      public Builder clone() {
        return create().mergeFrom(this.result);
      }

      public GetProductRecommendationsV2 getDefaultInstanceForType() {
        return GetProductRecommendationsV2.getDefaultInstance();
      }

      public boolean isInitialized() {
        return this.result.isInitialized();
      }

      public GetProductRecommendationsV2 build() {
        // Throws the unchecked exception when the type is missing or a set notification is not
        // initialized; after a previous build it falls through to buildPartial's
        // IllegalStateException.
        if (this.result != null && !this.isInitialized()) {
          throw newUninitializedMessageException(this.result);
        } else {
          return this.buildPartial();
        }
      }

      /**
       * Used by the parse methods, so a request without a type is reported as
       * InvalidProtocolBufferException.
       */
      private GetProductRecommendationsV2 buildParsed() throws InvalidProtocolBufferException {
        if (!this.isInitialized()) {
          throw newUninitializedMessageException(this.result).asInvalidProtocolBufferException();
        } else {
          return this.buildPartial();
        }
      }

      public GetProductRecommendationsV2 buildPartial() {
        if (this.result == null) {
          throw new IllegalStateException("build() has already been called on this Builder.");
        } else {
          // The immutable shared empty list is kept as is, and any other eans list is wrapped so
          // the built request cannot be changed through it.
          if (this.result.eans_ != Collections.EMPTY_LIST) {
            this.result.eans_ = Collections.unmodifiableList(this.result.eans_);
          }

          GetProductRecommendationsV2 returnMe = this.result;
          this.result = null;
          return returnMe;
        }
      }

      /**
       * Scalars set in other overwrite this builder's values, the notification is merged field by
       * field through mergeRequestNotification, and eans are appended after the existing ones.
       */
      public Builder mergeFrom(GetProductRecommendationsV2 other) {
        if (other == GetProductRecommendationsV2.getDefaultInstance()) {
          return this;
        } else {
          if (other.hasEan()) {
            this.setEan(other.getEan());
          }

          if (other.hasType()) {
            this.setType(other.getType());
          }

          if (other.hasLimit()) {
            this.setLimit(other.getLimit());
          }

          if (other.hasListIdHash()) {
            this.setListIdHash(other.getListIdHash());
          }

          if (other.hasRequestNotification()) {
            this.mergeRequestNotification(other.getRequestNotification());
          }

          if (!other.eans_.isEmpty()) {
            if (this.result.eans_.isEmpty()) {
              this.result.eans_ = new ArrayList();
            }

            this.result.eans_.addAll(other.eans_);
          }

          return this;
        }
      }

      /**
       * Tags are (field << 3) | wire type: 10, 34 and 50 are the string fields 1, 4 and 6; 16 and
       * 24 are the varint fields 2 and 3; 42 is the nested message in field 5.
       */
      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        RequestNotificationV1.Builder subBuilder;
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            case 10:
              this.setEan(input.readString());
              break;
            case 16:
              // valueOf gives null for a number with no matching constant; such a value is dropped
              // and any earlier type stays, and if no type was read at all, buildParsed rejects
              // the request.
              ProductRecommendationTypeV1 value = ProductRecommendationTypeV1.valueOf(input.readEnum());
              if (value != null) {
                this.setType(value);
              }
              break;
            case 24:
              this.setLimit(input.readInt32());
              break;
            case 34:
              this.setListIdHash(input.readString());
              break;
            case 42:
              // When field 5 has already been read, the new occurrence is merged on top of the
              // earlier one instead of replacing it.
              subBuilder = RequestNotificationV1.newBuilder();
              if (this.hasRequestNotification()) {
                subBuilder.mergeFrom(this.getRequestNotification());
              }

              input.readMessage(subBuilder, extensionRegistry);
              // buildPartial skips the nested check; this request's isInitialized checks the
              // notification later in buildParsed.
              this.setRequestNotification(subBuilder.buildPartial());
              break;
            case 50:
              // Each tag 50 appends one string, so the list keeps the order in which the entries
              // appear on the wire.
              this.addEans(input.readString());
              break;
            default:
              if (this.parseUnknownField(input, extensionRegistry, tag)) {
                continue;
              }

              return this;
          }
        }
      }

      public boolean hasEan() {
        return this.result.hasEan();
      }

      public String getEan() {
        return this.result.getEan();
      }

      public Builder setEan(String value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.result.hasEan = true;
          this.result.ean_ = value;
          return this;
        }
      }

      public Builder clearEan() {
        this.result.hasEan = false;
        this.result.ean_ = GetProductRecommendationsV2.getDefaultInstance().getEan();
        return this;
      }

      public boolean hasType() {
        return this.result.hasType();
      }

      public ProductRecommendationTypeV1 getType() {
        return this.result.getType();
      }

      /**
       * Null is rejected before the flag is touched, so a failed call leaves the type unchanged.
       */
      public Builder setType(ProductRecommendationTypeV1 value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.result.hasType = true;
          this.result.type_ = value;
          return this;
        }
      }

      /**
       * Resets to VIEW_TO_VIEW as initFields does and clears the flag, so the request fails
       * isInitialized until a type is set again.
       */
      public Builder clearType() {
        this.result.hasType = false;
        this.result.type_ = ProductRecommendationTypeV1.VIEW_TO_VIEW;
        return this;
      }

      public boolean hasLimit() {
        return this.result.hasLimit();
      }

      public int getLimit() {
        return this.result.getLimit();
      }

      /**
       * Any int is accepted, zero and negatives included, and the flag is set even for 0.
       */
      public Builder setLimit(int value) {
        this.result.hasLimit = true;
        this.result.limit_ = value;
        return this;
      }

      public Builder clearLimit() {
        this.result.hasLimit = false;
        this.result.limit_ = 0;
        return this;
      }

      public boolean hasListIdHash() {
        return this.result.hasListIdHash();
      }

      public String getListIdHash() {
        return this.result.getListIdHash();
      }

      public Builder setListIdHash(String value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.result.hasListIdHash = true;
          this.result.listIdHash_ = value;
          return this;
        }
      }

      public Builder clearListIdHash() {
        this.result.hasListIdHash = false;
        this.result.listIdHash_ = GetProductRecommendationsV2.getDefaultInstance().getListIdHash();
        return this;
      }

      public boolean hasRequestNotification() {
        return this.result.hasRequestNotification();
      }

      public RequestNotificationV1 getRequestNotification() {
        return this.result.getRequestNotification();
      }

      public Builder setRequestNotification(RequestNotificationV1 value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.result.hasRequestNotification = true;
          this.result.requestNotification_ = value;
          return this;
        }
      }

      /**
       * Calls build on the given builder, so an uninitialized notification throws here instead of
       * at this builder's build.
       */
      public Builder setRequestNotification(RequestNotificationV1.Builder builderForValue) {
        this.result.hasRequestNotification = true;
        this.result.requestNotification_ = builderForValue.build();
        return this;
      }

      /**
       * If a notification other than the default instance is already set, value is merged into a
       * copy of it with buildPartial; otherwise value replaces it. Either way the field is marked
       * present.
       */
      public Builder mergeRequestNotification(RequestNotificationV1 value) {
        if (this.result.hasRequestNotification() && this.result.requestNotification_ != RequestNotificationV1.getDefaultInstance()) {
          this.result.requestNotification_ = RequestNotificationV1.newBuilder(this.result.requestNotification_).mergeFrom(value).buildPartial();
        } else {
          this.result.requestNotification_ = value;
        }

        this.result.hasRequestNotification = true;
        return this;
      }

      /**
       * Clears the flag and puts back the default notification, so the getter still does not
       * return null.
       */
      public Builder clearRequestNotification() {
        this.result.hasRequestNotification = false;
        this.result.requestNotification_ = RequestNotificationV1.getDefaultInstance();
        return this;
      }

      public List<String> getEansList() {
        return Collections.unmodifiableList(this.result.eans_);
      }

      public int getEansCount() {
        return this.result.getEansCount();
      }

      public String getEans(int index) {
        return this.result.getEans(index);
      }

      /**
       * Replaces the string at index in place; index must be between 0 and count minus 1, and the
       * list's own set throws otherwise.
       */
      public Builder setEans(int index, String value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.result.eans_.set(index, value);
          return this;
        }
      }

      /**
       * Null is rejected; an empty list, which may be the immutable shared one, is swapped for an
       * ArrayList before the first add.
       */
      public Builder addEans(String value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          if (this.result.eans_.isEmpty()) {
            this.result.eans_ = new ArrayList();
          }

          this.result.eans_.add(value);
          return this;
        }
      }

      /**
       * Ensures a mutable list, then appends every value through the helper in
       * AbstractMessageLite.Builder.
       */
      public Builder addAllEans(Iterable<? extends String> values) {
        if (this.result.eans_.isEmpty()) {
          this.result.eans_ = new ArrayList();
        }

        AbstractMessageLite.Builder.addAll(values, this.result.eans_);
        return this;
      }

      /**
       * Goes back to the shared empty list, so writeTo emits no field 6 entries until a string is
       * added again.
       */
      public Builder clearEans() {
        this.result.eans_ = Collections.emptyList();
        return this;
      }
    }
  }
}
