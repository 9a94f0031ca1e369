/*
 * Defines four protocol buffer lite message types with their builders: support contact details; a
 * record of version, images, supported device versions, support contact and footprint; an empty
 * update-check request; and an update-check response. A static parseFrom or parseDelimitedFrom
 * reads each message into a fresh Builder from tagged wire fields. It then calls buildParsed,
 * which rejects missing required fields. A Builder writes into one private result object and hands
 * it out on build, after which that builder can't be built or cleared again. Messages cache their
 * encoded size, and writeTo computes it first so nested sizes are known when written; each class
 * keeps a shared default instance set up in a static block.
 */
package com.bn.gpb.extras;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;

/**
 * Only a namespace for the nested message classes; it carries no state of its own.
 */
public final class Extras {
  /**
   * Private, so the class itself can't be instantiated.
   */
  private Extras() {}
  /**
   * Has no body; each message's static block calls it, and any static call makes the JVM
   * initialize Extras before that block goes on to initFields.
   */
  public static void internalForceInit() {};
  /**
   * Leaves the registry untouched, since none of these messages declare extensions.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }
  /**
   * Three optional string fields, each with its own has-flag so an explicitly set value can be
   * told apart from the unset default.
   */
  public static final class SupportContactInfoV1 extends
      GeneratedMessageLite {
    /**
     * Each call yields an independent builder holding a brand new, empty message.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies every field the prototype has set into a fresh builder; mergeFrom only reads the
     * prototype, so it is never changed.
     */
    public static Builder newBuilder(com.bn.gpb.extras.Extras.SupportContactInfoV1 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    /**
     * Starts a builder from this message's current fields, so edits made there leave this message
     * as it is.
     */
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Used for each message a builder creates; runs initFields, which is empty here because every
     * field takes its default from its declaration.
     */
    private SupportContactInfoV1() {
      initFields();
    }
    
    /**
     * Skips initFields; only the static block uses it, to make the default instance before
     * initFields is called on it separately.
     */
    private SupportContactInfoV1(boolean noInit) {}
    
    /**
     * Shared by all callers and set once in the static block at the end of the class; mergeFrom
     * compares against it by identity.
     */
    private static final com.bn.gpb.extras.Extras.SupportContactInfoV1 defaultInstance;
    public static com.bn.gpb.extras.Extras.SupportContactInfoV1 getDefaultInstance() {
      return defaultInstance;
    }
    
    public com.bn.gpb.extras.Extras.SupportContactInfoV1 getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    
    // optional string phone = 1;
    public static final int PHONE_FIELD_NUMBER = 1;
    /**
     * Set by the builder's setPhone and cleared by clearPhone; writeTo and getSerializedSize emit
     * field 1 only while it is true.
     */
    private boolean hasPhone;
    /**
     * Stays at its declared initial value until setPhone runs; getPhone returns it even when
     * hasPhone is false, so callers check hasPhone to tell unset from set.
     */
    private java.lang.String phone_ = "";
    public boolean hasPhone() { return hasPhone; }
    public java.lang.String getPhone() { return phone_; }
    
    // optional string email = 2;
    public static final int EMAIL_FIELD_NUMBER = 2;
    /**
     * Same flag-and-value pattern as phone, for field 2; url below follows it for field 3.
     */
    private boolean hasEmail;
    private java.lang.String email_ = "";
    public boolean hasEmail() { return hasEmail; }
    public java.lang.String getEmail() { return email_; }
    
    // optional string url = 3;
    public static final int URL_FIELD_NUMBER = 3;
    private boolean hasUrl;
    private java.lang.String url_ = "";
    public boolean hasUrl() { return hasUrl; }
    public java.lang.String getUrl() { return url_; }
    
    /**
     * Empty because no field of this type is a nested message needing a default instance.
     */
    private void initFields() {
    }
    /**
     * Always true: no field is required and there are no nested messages to check, so build and
     * buildParsed never reject this type.
     */
    public final boolean isInitialized() {
      return true;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fills memoizedSerializedSize before any bytes go out; the returned value isn't needed
      // here.
      getSerializedSize();
      // Fields go out in ascending number order and only when set, so a message built from an
      // untouched builder encodes to zero bytes.
      if (hasPhone()) {
        output.writeString(1, getPhone());
      }
      if (hasEmail()) {
        output.writeString(2, getEmail());
      }
      if (hasUrl()) {
        output.writeString(3, getUrl());
      }
    }
    
    /**
     * -1 marks the size as not yet computed; a real size is never negative, so the two can't be
     * confused.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // Returns the cached total on every call after the first; the cache is never reset, so it
      // relies on the message not changing once built.
      if (size != -1) return size;
    
      size = 0;
      if (hasPhone()) {
        // computeStringSize counts tag, length prefix and UTF-8 bytes: a phone of "abc" takes 1 +
        // 1 + 3 = 5 bytes.
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getPhone());
      }
      if (hasEmail()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getEmail());
      }
      if (hasUrl()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(3, getUrl());
      }
      // Cached so writeTo and an enclosing message's size computation reuse it instead of summing
      // again.
      memoizedSerializedSize = size;
      return size;
    }
    
    
    /**
     * Parses one whole encoded message; buildParsed would turn a missing required field into
     * InvalidProtocolBufferException, though this type has none.
     */
    public static com.bn.gpb.extras.Extras.SupportContactInfoV1 parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static com.bn.gpb.extras.Extras.SupportContactInfoV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    public static com.bn.gpb.extras.Extras.SupportContactInfoV1 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static com.bn.gpb.extras.Extras.SupportContactInfoV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    /**
     * Reads until the stream ends, so the stream must hold exactly this one message; any further
     * bytes would be merged in as more fields.
     */
    public static com.bn.gpb.extras.Extras.SupportContactInfoV1 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static com.bn.gpb.extras.Extras.SupportContactInfoV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    /**
     * Reads one length-prefixed message; returns null when the stream is already at its end, so
     * callers can loop until null to read a sequence.
     */
    public static com.bn.gpb.extras.Extras.SupportContactInfoV1 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.bn.gpb.extras.Extras.SupportContactInfoV1 parseDelimitedFrom(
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
     * Takes a caller-owned CodedInputStream and reads tags until it reports the end or an
     * end-group tag.
     */
    public static com.bn.gpb.extras.Extras.SupportContactInfoV1 parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static com.bn.gpb.extras.Extras.SupportContactInfoV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    /**
     * Wraps one message object, result, which the setters write into directly; build hands that
     * object out and nulls the field, so a builder yields at most one message.
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          com.bn.gpb.extras.Extras.SupportContactInfoV1, Builder> {
      /**
       * Null after build or buildPartial; clear and buildPartial check for that and throw
       * IllegalStateException.
       */
      private com.bn.gpb.extras.Extras.SupportContactInfoV1 result;
      
      // Construct using com.bn.gpb.extras.Extras.SupportContactInfoV1.newBuilder()
      private Builder() {}
      
      /**
       * The only path that constructs a builder, so result is set on every builder that hasn't
       * been built yet.
       */
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new com.bn.gpb.extras.Extras.SupportContactInfoV1();
        return builder;
      }
      
      /**
       * Lets the library's shared builder code reach the message under construction.
       */
      protected com.bn.gpb.extras.Extras.SupportContactInfoV1 internalGetResult() {
        return result;
      }
      
      /**
       * Replaces result with a fresh message rather than resetting fields one by one, dropping all
       * values set so far.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new com.bn.gpb.extras.Extras.SupportContactInfoV1();
        return this;
      }
      
      /**
       * Copies the current fields into a new builder; strings are immutable, so later changes on
       * either builder don't show in the other.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public com.bn.gpb.extras.Extras.SupportContactInfoV1 getDefaultInstanceForType() {
        return com.bn.gpb.extras.Extras.SupportContactInfoV1.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      /**
       * Checks result before isInitialized so a second build reaches buildPartial's
       * IllegalStateException rather than a NullPointerException.
       */
      public com.bn.gpb.extras.Extras.SupportContactInfoV1 build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Used only by the parse methods, whose builders are fresh, so result can't be null here; a
       * failed check is rethrown as a parse error.
       */
      private com.bn.gpb.extras.Extras.SupportContactInfoV1 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      /**
       * Skips the required-field check and returns the very object the builder has been writing,
       * not a copy.
       */
      public com.bn.gpb.extras.Extras.SupportContactInfoV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        com.bn.gpb.extras.Extras.SupportContactInfoV1 returnMe = result;
        // Nulling result ends the builder's life, so later writes through it can't alter the
        // returned message.
        result = null;
        return returnMe;
      }
      
      public Builder mergeFrom(com.bn.gpb.extras.Extras.SupportContactInfoV1 other) {
        // The identity check against the default instance is a shortcut: the default has no fields
        // set, so merging it would change nothing.
        if (other == com.bn.gpb.extras.Extras.SupportContactInfoV1.getDefaultInstance()) return this;
        // Only set fields are copied and they overwrite the builder's values; unset ones leave it
        // alone. Example: builder phone "1", other with only email set, and the builder keeps
        // phone "1" and gains that email.
        if (other.hasPhone()) {
          setPhone(other.getPhone());
        }
        if (other.hasEmail()) {
          setEmail(other.getEmail());
        }
        if (other.hasUrl()) {
          setUrl(other.getUrl());
        }
        return this;
      }
      
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Each pass reads one tag, (field number << 3) | wire type, and dispatches on it until
        // input ends.
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            // readTag returns 0 at the end of input, which finishes the merge.
            case 0:
              
              return this;
            // Unknown tags go to parseUnknownField, which skips their bytes; false means an
            // end-group tag, which ends this message. Case order in a Java switch doesn't affect
            // matching, so this label sitting first changes nothing.
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            // Tag 10 is field 1 with wire type 2 (length-delimited): 1 << 3 | 2. Tags 18 and 26
            // follow the same rule for fields 2 and 3.
            case 10: {
              // A field repeated on the wire overwrites the earlier value, so the last occurrence
              // wins.
              setPhone(input.readString());
              break;
            }
            case 18: {
              setEmail(input.readString());
              break;
            }
            case 26: {
              setUrl(input.readString());
              break;
            }
          }
        }
      }
      
      
      // optional string phone = 1;
      public boolean hasPhone() {
        return result.hasPhone();
      }
      public java.lang.String getPhone() {
        return result.getPhone();
      }
      /**
       * Rejects null with NullPointerException before touching result, so a failed call leaves the
       * builder unchanged.
       */
      public Builder setPhone(java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasPhone = true;
        result.phone_ = value;
        return this;
      }
      /**
       * Restores the default instance's value and drops the flag, so the field is omitted from
       * output again.
       */
      public Builder clearPhone() {
        result.hasPhone = false;
        result.phone_ = getDefaultInstance().getPhone();
        return this;
      }
      
      // optional string email = 2;
      public boolean hasEmail() {
        return result.hasEmail();
      }
      public java.lang.String getEmail() {
        return result.getEmail();
      }
      public Builder setEmail(java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasEmail = true;
        result.email_ = value;
        return this;
      }
      public Builder clearEmail() {
        result.hasEmail = false;
        result.email_ = getDefaultInstance().getEmail();
        return this;
      }
      
      // optional string url = 3;
      public boolean hasUrl() {
        return result.hasUrl();
      }
      public java.lang.String getUrl() {
        return result.getUrl();
      }
      public Builder setUrl(java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasUrl = true;
        result.url_ = value;
        return this;
      }
      public Builder clearUrl() {
        result.hasUrl = false;
        result.url_ = getDefaultInstance().getUrl();
        return this;
      }
    }
    static {
      // Built with the constructor that skips initFields, stored first, and only then given
      // initFields once Extras is initialized.
      defaultInstance = new SupportContactInfoV1(true);
      com.bn.gpb.extras.Extras.internalForceInit();
      // Runs after the assignment above, so defaultInstance already holds this object while
      // initFields executes.
      defaultInstance.initFields();
    }
  }
  
  /**
   * Five required fields (versionCode, versionName, versionDate, icons, footprint), two repeated
   * ones and three optional ones; build and parsing both fail unless all five required fields are
   * set and nested messages pass their own checks.
   */
  public static final class ExtrasInfoV1 extends
      GeneratedMessageLite {
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(com.bn.gpb.extras.Extras.ExtrasInfoV1 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Runs initFields so icons and supportInfo start as their types' default instances instead of
     * null.
     */
    private ExtrasInfoV1() {
      initFields();
    }
    
    /**
     * Leaves icons_ and supportInfo_ null until the static block calls initFields.
     */
    private ExtrasInfoV1(boolean noInit) {}
    
    private static final com.bn.gpb.extras.Extras.ExtrasInfoV1 defaultInstance;
    public static com.bn.gpb.extras.Extras.ExtrasInfoV1 getDefaultInstance() {
      return defaultInstance;
    }
    
    public com.bn.gpb.extras.Extras.ExtrasInfoV1 getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    
    // required int32 versionCode = 1;
    public static final int VERSIONCODE_FIELD_NUMBER = 1;
    /**
     * Required: isInitialized returns false until setVersionCode or a tag-8 field from the wire
     * sets this.
     */
    private boolean hasVersionCode;
    private int versionCode_ = 0;
    public boolean hasVersionCode() { return hasVersionCode; }
    public int getVersionCode() { return versionCode_; }
    
    // required string versionName = 2;
    public static final int VERSIONNAME_FIELD_NUMBER = 2;
    private boolean hasVersionName;
    private java.lang.String versionName_ = "";
    public boolean hasVersionName() { return hasVersionName; }
    public java.lang.String getVersionName() { return versionName_; }
    
    // required int64 versionDate = 3;
    public static final int VERSIONDATE_FIELD_NUMBER = 3;
    private boolean hasVersionDate;
    /**
     * Encoded as a varint; a negative value takes ten bytes plus the tag.
     */
    private long versionDate_ = 0L;
    public boolean hasVersionDate() { return hasVersionDate; }
    public long getVersionDate() { return versionDate_; }
    
    // repeated .com.bn.gpb.productinfo.ImagePairV1 screenshots = 4;
    public static final int SCREENSHOTS_FIELD_NUMBER = 4;
    /**
     * Starts as the shared immutable empty list; builder add methods swap in an ArrayList on the
     * first add, and buildPartial wraps it read-only, so callers of a built message can't change
     * it.
     */
    private java.util.List<com.bn.gpb.productinfo.ProductInfo.ImagePairV1> screenshots_ =
      java.util.Collections.emptyList();;
    public java.util.List<com.bn.gpb.productinfo.ProductInfo.ImagePairV1> getScreenshotsList() {
      return screenshots_;
    }
    public int getScreenshotsCount() { return screenshots_.size(); }
    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to count - 1.
     */
    public com.bn.gpb.productinfo.ProductInfo.ImagePairV1 getScreenshots(int index) {
      return screenshots_.get(index);
    }
    
    // required .com.bn.gpb.productinfo.ImagePairV1 icons = 5;
    public static final int ICONS_FIELD_NUMBER = 5;
    private boolean hasIcons;
    /**
     * Starts as ImagePairV1's default instance via initFields, so getIcons returns that object,
     * not null, while hasIcons is false.
     */
    private com.bn.gpb.productinfo.ProductInfo.ImagePairV1 icons_;
    public boolean hasIcons() { return hasIcons; }
    public com.bn.gpb.productinfo.ProductInfo.ImagePairV1 getIcons() { return icons_; }
    
    // repeated string supportedDeviceVersions = 6;
    public static final int SUPPORTEDDEVICEVERSIONS_FIELD_NUMBER = 6;
    /**
     * Same empty-list start and first-add swap as screenshots_.
     */
    private java.util.List<java.lang.String> supportedDeviceVersions_ =
      java.util.Collections.emptyList();;
    public java.util.List<java.lang.String> getSupportedDeviceVersionsList() {
      return supportedDeviceVersions_;
    }
    public int getSupportedDeviceVersionsCount() { return supportedDeviceVersions_.size(); }
    public java.lang.String getSupportedDeviceVersions(int index) {
      return supportedDeviceVersions_.get(index);
    }
    
    // optional bool requiresConnectivity = 7;
    public static final int REQUIRESCONNECTIVITY_FIELD_NUMBER = 7;
    private boolean hasRequiresConnectivity;
    private boolean requiresConnectivity_ = false;
    public boolean hasRequiresConnectivity() { return hasRequiresConnectivity; }
    public boolean getRequiresConnectivity() { return requiresConnectivity_; }
    
    // optional .com.bn.gpb.extras.SupportContactInfoV1 supportInfo = 8;
    public static final int SUPPORTINFO_FIELD_NUMBER = 8;
    private boolean hasSupportInfo;
    /**
     * Starts as the SupportContactInfoV1 default instance, so getSupportInfo returns an object
     * while hasSupportInfo is false.
     */
    private com.bn.gpb.extras.Extras.SupportContactInfoV1 supportInfo_;
    public boolean hasSupportInfo() { return hasSupportInfo; }
    public com.bn.gpb.extras.Extras.SupportContactInfoV1 getSupportInfo() { return supportInfo_; }
    
    // required int64 footprint = 9;
    public static final int FOOTPRINT_FIELD_NUMBER = 9;
    /**
     * Required like versionCode; written as field 9 with tag 72.
     */
    private boolean hasFootprint;
    private long footprint_ = 0L;
    public boolean hasFootprint() { return hasFootprint; }
    public long getFootprint() { return footprint_; }
    
    // optional string trialType = 10;
    public static final int TRIALTYPE_FIELD_NUMBER = 10;
    private boolean hasTrialType;
    private java.lang.String trialType_ = "";
    public boolean hasTrialType() { return hasTrialType; }
    public java.lang.String getTrialType() { return trialType_; }
    
    /**
     * Points the two message fields at other types' default instances; calling those
     * getDefaultInstance methods may first run that class's static initialization.
     */
    private void initFields() {
      icons_ = com.bn.gpb.productinfo.ProductInfo.ImagePairV1.getDefaultInstance();
      supportInfo_ = com.bn.gpb.extras.Extras.SupportContactInfoV1.getDefaultInstance();
    }
    /**
     * Checks the five required flags first, then every screenshot and the icons message;
     * supportInfo isn't checked, and its type's isInitialized is always true anyway. Example:
     * everything set except footprint gives false, so build throws UninitializedMessageException
     * and parseFrom throws InvalidProtocolBufferException.
     */
    public final boolean isInitialized() {
      if (!hasVersionCode) return false;
      if (!hasVersionName) return false;
      if (!hasVersionDate) return false;
      if (!hasIcons) return false;
      if (!hasFootprint) return false;
      // An empty list passes; a single uninitialized screenshot fails the whole message.
      for (com.bn.gpb.productinfo.ProductInfo.ImagePairV1 element : getScreenshotsList()) {
        if (!element.isInitialized()) return false;
      }
      // Reached only when hasIcons is true, so this checks a real icons value rather than the
      // default.
      if (!getIcons().isInitialized()) return false;
      return true;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Computes and caches sizes, nested ones included, so writeMessage can write each nested
      // length prefix from the cache.
      getSerializedSize();
      if (hasVersionCode()) {
        output.writeInt32(1, getVersionCode());
      }
      if (hasVersionName()) {
        output.writeString(2, getVersionName());
      }
      if (hasVersionDate()) {
        output.writeInt64(3, getVersionDate());
      }
      // Each screenshot is its own field-4 record (tag, length, bytes) in list order, and a parser
      // rebuilds the list in that same order.
      for (com.bn.gpb.productinfo.ProductInfo.ImagePairV1 element : getScreenshotsList()) {
        output.writeMessage(4, element);
      }
      if (hasIcons()) {
        output.writeMessage(5, getIcons());
      }
      // Each string is a separate field-6 record; the list isn't packed.
      for (java.lang.String element : getSupportedDeviceVersionsList()) {
        output.writeString(6, element);
      }
      if (hasRequiresConnectivity()) {
        output.writeBool(7, getRequiresConnectivity());
      }
      if (hasSupportInfo()) {
        output.writeMessage(8, getSupportInfo());
      }
      if (hasFootprint()) {
        output.writeInt64(9, getFootprint());
      }
      if (hasTrialType()) {
        output.writeString(10, getTrialType());
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      // Adds each set field's encoded size; repeated fields add one record per element.
      size = 0;
      if (hasVersionCode()) {
        // computeInt32Size counts tag and varint: versionCode 5 takes 1 + 1 = 2 bytes, while -1
        // takes 1 + 10 = 11 because a negative int32 is sign-extended to 64 bits.
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(1, getVersionCode());
      }
      if (hasVersionName()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getVersionName());
      }
      if (hasVersionDate()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(3, getVersionDate());
      }
      for (com.bn.gpb.productinfo.ProductInfo.ImagePairV1 element : getScreenshotsList()) {
        // A message record costs tag + length varint + the element's own getSerializedSize, which
        // fills that element's cache too.
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(4, element);
      }
      if (hasIcons()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(5, getIcons());
      }
      {
        // Sums the strings without tags, then adds one tag byte per element. Example: "a" and "bc"
        // give (1 + 1) + (1 + 2) = 5 data bytes plus 2 tag bytes, 7 in all.
        int dataSize = 0;
        for (java.lang.String element : getSupportedDeviceVersionsList()) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeStringSizeNoTag(element);
        }
        size += dataSize;
        // The 1 is the byte length of tag 50; a field number of 16 or more would need a two-byte
        // tag here.
        size += 1 * getSupportedDeviceVersionsList().size();
      }
      if (hasRequiresConnectivity()) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(7, getRequiresConnectivity());
      }
      if (hasSupportInfo()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(8, getSupportInfo());
      }
      if (hasFootprint()) {
        // Example: footprint 300 takes 1 tag byte and 2 varint bytes, 3 in all.
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(9, getFootprint());
      }
      if (hasTrialType()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(10, getTrialType());
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    
    /**
     * Fails with InvalidProtocolBufferException, through buildParsed, when any of the five
     * required fields is absent from data.
     */
    public static com.bn.gpb.extras.Extras.ExtrasInfoV1 parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static com.bn.gpb.extras.Extras.ExtrasInfoV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    public static com.bn.gpb.extras.Extras.ExtrasInfoV1 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static com.bn.gpb.extras.Extras.ExtrasInfoV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    public static com.bn.gpb.extras.Extras.ExtrasInfoV1 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static com.bn.gpb.extras.Extras.ExtrasInfoV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    /**
     * Returns null only when the stream is at its end before a length prefix; a truncated message
     * or one lacking required fields throws instead.
     */
    public static com.bn.gpb.extras.Extras.ExtrasInfoV1 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.bn.gpb.extras.Extras.ExtrasInfoV1 parseDelimitedFrom(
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
    public static com.bn.gpb.extras.Extras.ExtrasInfoV1 parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static com.bn.gpb.extras.Extras.ExtrasInfoV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    /**
     * Same single-use pattern as SupportContactInfoV1's builder; the repeated and message fields
     * add list and merge handling.
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          com.bn.gpb.extras.Extras.ExtrasInfoV1, Builder> {
      private com.bn.gpb.extras.Extras.ExtrasInfoV1 result;
      
      // Construct using com.bn.gpb.extras.Extras.ExtrasInfoV1.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new com.bn.gpb.extras.Extras.ExtrasInfoV1();
        return builder;
      }
      
      protected com.bn.gpb.extras.Extras.ExtrasInfoV1 internalGetResult() {
        return result;
      }
      
      /**
       * A new message puts both lists back to the shared empty list and icons and supportInfo back
       * to their defaults.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new com.bn.gpb.extras.Extras.ExtrasInfoV1();
        return this;
      }
      
      /**
       * mergeFrom copies list elements into new ArrayLists, so the clone's lists are separate from
       * this builder's; nested message objects are shared by reference.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public com.bn.gpb.extras.Extras.ExtrasInfoV1 getDefaultInstanceForType() {
        return com.bn.gpb.extras.Extras.ExtrasInfoV1.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      public com.bn.gpb.extras.Extras.ExtrasInfoV1 build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Missing required fields found here surface from the parse methods as
       * InvalidProtocolBufferException.
       */
      private com.bn.gpb.extras.Extras.ExtrasInfoV1 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      public com.bn.gpb.extras.Extras.ExtrasInfoV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // Wraps each list that received elements in a read-only view; the shared empty list is
        // left as is, since it already rejects changes.
        if (result.screenshots_ != java.util.Collections.EMPTY_LIST) {
          result.screenshots_ =
            java.util.Collections.unmodifiableList(result.screenshots_);
        }
        if (result.supportedDeviceVersions_ != java.util.Collections.EMPTY_LIST) {
          result.supportedDeviceVersions_ =
            java.util.Collections.unmodifiableList(result.supportedDeviceVersions_);
        }
        com.bn.gpb.extras.Extras.ExtrasInfoV1 returnMe = result;
        result = null;
        return returnMe;
      }
      
      public Builder mergeFrom(com.bn.gpb.extras.Extras.ExtrasInfoV1 other) {
        if (other == com.bn.gpb.extras.Extras.ExtrasInfoV1.getDefaultInstance()) return this;
        // Scalar and string fields overwrite the builder's values when set in other.
        if (other.hasVersionCode()) {
          setVersionCode(other.getVersionCode());
        }
        if (other.hasVersionName()) {
          setVersionName(other.getVersionName());
        }
        if (other.hasVersionDate()) {
          setVersionDate(other.getVersionDate());
        }
        // Repeated fields append: builder screenshots [A] merged with other's [B, C] gives [A, B,
        // C]. An empty target gets a new ArrayList first, because the shared empty list rejects
        // add.
        if (!other.screenshots_.isEmpty()) {
          if (result.screenshots_.isEmpty()) {
            result.screenshots_ = new java.util.ArrayList<com.bn.gpb.productinfo.ProductInfo.ImagePairV1>();
          }
          result.screenshots_.addAll(other.screenshots_);
        }
        // Message fields merge instead of replacing; see mergeIcons.
        if (other.hasIcons()) {
          mergeIcons(other.getIcons());
        }
        if (!other.supportedDeviceVersions_.isEmpty()) {
          if (result.supportedDeviceVersions_.isEmpty()) {
            result.supportedDeviceVersions_ = new java.util.ArrayList<java.lang.String>();
          }
          result.supportedDeviceVersions_.addAll(other.supportedDeviceVersions_);
        }
        if (other.hasRequiresConnectivity()) {
          setRequiresConnectivity(other.getRequiresConnectivity());
        }
        if (other.hasSupportInfo()) {
          mergeSupportInfo(other.getSupportInfo());
        }
        if (other.hasFootprint()) {
          setFootprint(other.getFootprint());
        }
        if (other.hasTrialType()) {
          setTrialType(other.getTrialType());
        }
        return this;
      }
      
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Same tag loop as SupportContactInfoV1's builder, now with varint and nested message
        // fields as well.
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
            // Tag 8 is field 1 with wire type 0 (varint): 1 << 3 | 0. Tags 24, 56 and 72 are
            // fields 3, 7 and 9 by the same rule.
            case 8: {
              setVersionCode(input.readInt32());
              break;
            }
            case 18: {
              setVersionName(input.readString());
              break;
            }
            case 24: {
              setVersionDate(input.readInt64());
              break;
            }
            // Tag 34 is field 4, length-delimited. Each occurrence adds one screenshot parsed into
            // a fresh sub-builder; buildPartial skips its required-field check, which
            // isInitialized on this message performs later.
            case 34: {
              com.bn.gpb.productinfo.ProductInfo.ImagePairV1.Builder subBuilder = com.bn.gpb.productinfo.ProductInfo.ImagePairV1.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addScreenshots(subBuilder.buildPartial());
              break;
            }
            case 42: {
              com.bn.gpb.productinfo.ProductInfo.ImagePairV1.Builder subBuilder = com.bn.gpb.productinfo.ProductInfo.ImagePairV1.newBuilder();
              // A second icons record on the wire merges into the first rather than replacing it,
              // so fields set only in the first survive.
              if (hasIcons()) {
                subBuilder.mergeFrom(getIcons());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setIcons(subBuilder.buildPartial());
              break;
            }
            // Tag 50: each string record appends one entry, keeping wire order.
            case 50: {
              addSupportedDeviceVersions(input.readString());
              break;
            }
            case 56: {
              setRequiresConnectivity(input.readBool());
              break;
            }
            // Tag 66 is field 8; as with icons, repeated records merge into one
            // SupportContactInfoV1.
            case 66: {
              com.bn.gpb.extras.Extras.SupportContactInfoV1.Builder subBuilder = com.bn.gpb.extras.Extras.SupportContactInfoV1.newBuilder();
              if (hasSupportInfo()) {
                subBuilder.mergeFrom(getSupportInfo());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setSupportInfo(subBuilder.buildPartial());
              break;
            }
            case 72: {
              setFootprint(input.readInt64());
              break;
            }
            // Tag 82 is field 10, from 10 << 3 | 2.
            case 82: {
              setTrialType(input.readString());
              break;
            }
          }
        }
      }
      
      
      // required int32 versionCode = 1;
      public boolean hasVersionCode() {
        return result.hasVersionCode();
      }
      public int getVersionCode() {
        return result.getVersionCode();
      }
      /**
       * No range check: any int is accepted, and a negative one encodes to eleven bytes.
       */
      public Builder setVersionCode(int value) {
        result.hasVersionCode = true;
        result.versionCode_ = value;
        return this;
      }
      public Builder clearVersionCode() {
        result.hasVersionCode = false;
        result.versionCode_ = 0;
        return this;
      }
      
      // required string versionName = 2;
      public boolean hasVersionName() {
        return result.hasVersionName();
      }
      public java.lang.String getVersionName() {
        return result.getVersionName();
      }
      /**
       * Null is rejected before any state changes, keeping the has-flag and the value in step.
       */
      public Builder setVersionName(java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasVersionName = true;
        result.versionName_ = value;
        return this;
      }
      public Builder clearVersionName() {
        result.hasVersionName = false;
        result.versionName_ = getDefaultInstance().getVersionName();
        return this;
      }
      
      // required int64 versionDate = 3;
      public boolean hasVersionDate() {
        return result.hasVersionDate();
      }
      public long getVersionDate() {
        return result.getVersionDate();
      }
      public Builder setVersionDate(long value) {
        result.hasVersionDate = true;
        result.versionDate_ = value;
        return this;
      }
      public Builder clearVersionDate() {
        result.hasVersionDate = false;
        result.versionDate_ = 0L;
        return this;
      }
      
      // repeated .com.bn.gpb.productinfo.ImagePairV1 screenshots = 4;
      public java.util.List<com.bn.gpb.productinfo.ProductInfo.ImagePairV1> getScreenshotsList() {
        // Returns a read-only view of the list object held now; if the first add later swaps in a
        // new ArrayList, a view taken earlier keeps showing the old empty list.
        return java.util.Collections.unmodifiableList(result.screenshots_);
      }
      public int getScreenshotsCount() {
        return result.getScreenshotsCount();
      }
      public com.bn.gpb.productinfo.ProductInfo.ImagePairV1 getScreenshots(int index) {
        return result.getScreenshots(index);
      }
      /**
       * Replaces an existing element; index must be below getScreenshotsCount(), so at least one
       * element must already have been added.
       */
      public Builder setScreenshots(int index, com.bn.gpb.productinfo.ProductInfo.ImagePairV1 value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.screenshots_.set(index, value);
        return this;
      }
      /**
       * build() on the sub-builder throws if its required fields are missing, and it uses up that
       * builder.
       */
      public Builder setScreenshots(int index, com.bn.gpb.productinfo.ProductInfo.ImagePairV1.Builder builderForValue) {
        result.screenshots_.set(index, builderForValue.build());
        return this;
      }
      /**
       * The isEmpty check swaps the shared empty list for an ArrayList before the first add; on a
       * non-empty list it does nothing.
       */
      public Builder addScreenshots(com.bn.gpb.productinfo.ProductInfo.ImagePairV1 value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (result.screenshots_.isEmpty()) {
          result.screenshots_ = new java.util.ArrayList<com.bn.gpb.productinfo.ProductInfo.ImagePairV1>();
        }
        result.screenshots_.add(value);
        return this;
      }
      public Builder addScreenshots(com.bn.gpb.productinfo.ProductInfo.ImagePairV1.Builder builderForValue) {
        if (result.screenshots_.isEmpty()) {
          result.screenshots_ = new java.util.ArrayList<com.bn.gpb.productinfo.ProductInfo.ImagePairV1>();
        }
        result.screenshots_.add(builderForValue.build());
        return this;
      }
      /**
       * Hands values to the library's addAll helper, which appends them to the list prepared
       * above.
       */
      public Builder addAllScreenshots(
          java.lang.Iterable<? extends com.bn.gpb.productinfo.ProductInfo.ImagePairV1> values) {
        if (result.screenshots_.isEmpty()) {
          result.screenshots_ = new java.util.ArrayList<com.bn.gpb.productinfo.ProductInfo.ImagePairV1>();
        }
        super.addAll(values, result.screenshots_);
        return this;
      }
      /**
       * Reverts to the shared empty list instead of clearing in place, so the next add allocates a
       * fresh ArrayList.
       */
      public Builder clearScreenshots() {
        result.screenshots_ = java.util.Collections.emptyList();
        return this;
      }
      
      // required .com.bn.gpb.productinfo.ImagePairV1 icons = 5;
      public boolean hasIcons() {
        return result.hasIcons();
      }
      public com.bn.gpb.productinfo.ProductInfo.ImagePairV1 getIcons() {
        return result.getIcons();
      }
      /**
       * Sets the flag and value together, replacing any icons already held without merging.
       */
      public Builder setIcons(com.bn.gpb.productinfo.ProductInfo.ImagePairV1 value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasIcons = true;
        result.icons_ = value;
        return this;
      }
      public Builder setIcons(com.bn.gpb.productinfo.ProductInfo.ImagePairV1.Builder builderForValue) {
        result.hasIcons = true;
        result.icons_ = builderForValue.build();
        return this;
      }
      /**
       * Over an existing, non-default icons value, builds a copy with value's set fields layered
       * on; otherwise stores value as is. Either way the field counts as set afterward. Example:
       * icons unset, then mergeIcons(x) stores x itself.
       */
      public Builder mergeIcons(com.bn.gpb.productinfo.ProductInfo.ImagePairV1 value) {
        if (result.hasIcons() &&
            result.icons_ != com.bn.gpb.productinfo.ProductInfo.ImagePairV1.getDefaultInstance()) {
          result.icons_ =
            com.bn.gpb.productinfo.ProductInfo.ImagePairV1.newBuilder(result.icons_).mergeFrom(value).buildPartial();
        } else {
          result.icons_ = value;
        }
        result.hasIcons = true;
        return this;
      }
      /**
       * Resets to the default instance rather than null, so getIcons keeps returning an object.
       */
      public Builder clearIcons() {
        result.hasIcons = false;
        result.icons_ = com.bn.gpb.productinfo.ProductInfo.ImagePairV1.getDefaultInstance();
        return this;
      }
      
      // repeated string supportedDeviceVersions = 6;
      public java.util.List<java.lang.String> getSupportedDeviceVersionsList() {
        return java.util.Collections.unmodifiableList(result.supportedDeviceVersions_);
      }
      public int getSupportedDeviceVersionsCount() {
        return result.getSupportedDeviceVersionsCount();
      }
      public java.lang.String getSupportedDeviceVersions(int index) {
        return result.getSupportedDeviceVersions(index);
      }
      /**
       * Same index rule as setScreenshots: the entry must already exist.
       */
      public Builder setSupportedDeviceVersions(int index, java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.supportedDeviceVersions_.set(index, value);
        return this;
      }
      /**
       * Rejects null before the list is swapped or grown, so a failed call changes nothing.
       */
      public Builder addSupportedDeviceVersions(java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  if (result.supportedDeviceVersions_.isEmpty()) {
          result.supportedDeviceVersions_ = new java.util.ArrayList<java.lang.String>();
        }
        result.supportedDeviceVersions_.add(value);
        return this;
      }
      public Builder addAllSupportedDeviceVersions(
          java.lang.Iterable<? extends java.lang.String> values) {
        if (result.supportedDeviceVersions_.isEmpty()) {
          result.supportedDeviceVersions_ = new java.util.ArrayList<java.lang.String>();
        }
        super.addAll(values, result.supportedDeviceVersions_);
        return this;
      }
      public Builder clearSupportedDeviceVersions() {
        result.supportedDeviceVersions_ = java.util.Collections.emptyList();
        return this;
      }
      
      // optional bool requiresConnectivity = 7;
      public boolean hasRequiresConnectivity() {
        return result.hasRequiresConnectivity();
      }
      public boolean getRequiresConnectivity() {
        return result.getRequiresConnectivity();
      }
      public Builder setRequiresConnectivity(boolean value) {
        result.hasRequiresConnectivity = true;
        result.requiresConnectivity_ = value;
        return this;
      }
      public Builder clearRequiresConnectivity() {
        result.hasRequiresConnectivity = false;
        result.requiresConnectivity_ = false;
        return this;
      }
      
      // optional .com.bn.gpb.extras.SupportContactInfoV1 supportInfo = 8;
      public boolean hasSupportInfo() {
        return result.hasSupportInfo();
      }
      public com.bn.gpb.extras.Extras.SupportContactInfoV1 getSupportInfo() {
        return result.getSupportInfo();
      }
      public Builder setSupportInfo(com.bn.gpb.extras.Extras.SupportContactInfoV1 value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasSupportInfo = true;
        result.supportInfo_ = value;
        return this;
      }
      /**
       * builderForValue.build() uses up that builder; SupportContactInfoV1 has no required fields,
       * so its initialization check can't fail.
       */
      public Builder setSupportInfo(com.bn.gpb.extras.Extras.SupportContactInfoV1.Builder builderForValue) {
        result.hasSupportInfo = true;
        result.supportInfo_ = builderForValue.build();
        return this;
      }
      /**
       * Same rule as mergeIcons: over an existing non-default value it builds a merged copy, so a
       * phone set in value overrides the old one while an email set only before is kept.
       */
      public Builder mergeSupportInfo(com.bn.gpb.extras.Extras.SupportContactInfoV1 value) {
        if (result.hasSupportInfo() &&
            result.supportInfo_ != com.bn.gpb.extras.Extras.SupportContactInfoV1.getDefaultInstance()) {
          result.supportInfo_ =
            com.bn.gpb.extras.Extras.SupportContactInfoV1.newBuilder(result.supportInfo_).mergeFrom(value).buildPartial();
        } else {
          result.supportInfo_ = value;
        }
        result.hasSupportInfo = true;
        return this;
      }
      public Builder clearSupportInfo() {
        result.hasSupportInfo = false;
        result.supportInfo_ = com.bn.gpb.extras.Extras.SupportContactInfoV1.getDefaultInstance();
        return this;
      }
      
      // required int64 footprint = 9;
      public boolean hasFootprint() {
        return result.hasFootprint();
      }
      public long getFootprint() {
        return result.getFootprint();
      }
      /**
       * Any long is accepted; isInitialized checks only that it was set.
       */
      public Builder setFootprint(long value) {
        result.hasFootprint = true;
        result.footprint_ = value;
        return this;
      }
      public Builder clearFootprint() {
        result.hasFootprint = false;
        result.footprint_ = 0L;
        return this;
      }
      
      // optional string trialType = 10;
      public boolean hasTrialType() {
        return result.hasTrialType();
      }
      public java.lang.String getTrialType() {
        return result.getTrialType();
      }
      /**
       * Optional; writeTo emits field 10 only after this has been called.
       */
      public Builder setTrialType(java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasTrialType = true;
        result.trialType_ = value;
        return this;
      }
      public Builder clearTrialType() {
        result.hasTrialType = false;
        result.trialType_ = getDefaultInstance().getTrialType();
        return this;
      }
    }
    static {
      // Same order as SupportContactInfoV1's static block; here initFields matters, since it sets
      // the icons_ and supportInfo_ defaults that getIcons and getSupportInfo return on the
      // default instance.
      defaultInstance = new ExtrasInfoV1(true);
      com.bn.gpb.extras.Extras.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
  /**
   * Has no fields: it encodes to zero bytes, and parsing skips whatever fields the input holds.
   */
  public static final class CheckForUpdateRequestV1 extends
      GeneratedMessageLite {
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(com.bn.gpb.extras.Extras.CheckForUpdateRequestV1 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    private CheckForUpdateRequestV1() {
      initFields();
    }
    
    private CheckForUpdateRequestV1(boolean noInit) {}
    
    private static final com.bn.gpb.extras.Extras.CheckForUpdateRequestV1 defaultInstance;
    public static com.bn.gpb.extras.Extras.CheckForUpdateRequestV1 getDefaultInstance() {
      return defaultInstance;
    }
    
    public com.bn.gpb.extras.Extras.CheckForUpdateRequestV1 getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    
    private void initFields() {
    }
    /**
     * Nothing is required, so build and the parse methods never reject on initialization.
     */
    public final boolean isInitialized() {
      return true;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Computes and caches size 0; nothing else is written.
      getSerializedSize();
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      // Always 0, since there are no fields to add.
      size = 0;
      memoizedSerializedSize = size;
      return size;
    }
    
    
    /**
     * Every field in data is unknown here and gets skipped, so any well-formed input parses.
     */
    public static com.bn.gpb.extras.Extras.CheckForUpdateRequestV1 parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static com.bn.gpb.extras.Extras.CheckForUpdateRequestV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    public static com.bn.gpb.extras.Extras.CheckForUpdateRequestV1 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static com.bn.gpb.extras.Extras.CheckForUpdateRequestV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    public static com.bn.gpb.extras.Extras.CheckForUpdateRequestV1 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static com.bn.gpb.extras.Extras.CheckForUpdateRequestV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    /**
     * Consumes one length-prefixed record and discards its content; returns null only at end of
     * stream.
     */
    public static com.bn.gpb.extras.Extras.CheckForUpdateRequestV1 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.bn.gpb.extras.Extras.CheckForUpdateRequestV1 parseDelimitedFrom(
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
    public static com.bn.gpb.extras.Extras.CheckForUpdateRequestV1 parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static com.bn.gpb.extras.Extras.CheckForUpdateRequestV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    /**
     * Holds only the single-use result object, as there are no fields to set.
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          com.bn.gpb.extras.Extras.CheckForUpdateRequestV1, Builder> {
      private com.bn.gpb.extras.Extras.CheckForUpdateRequestV1 result;
      
      // Construct using com.bn.gpb.extras.Extras.CheckForUpdateRequestV1.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new com.bn.gpb.extras.Extras.CheckForUpdateRequestV1();
        return builder;
      }
      
      protected com.bn.gpb.extras.Extras.CheckForUpdateRequestV1 internalGetResult() {
        return result;
      }
      
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new com.bn.gpb.extras.Extras.CheckForUpdateRequestV1();
        return this;
      }
      
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public com.bn.gpb.extras.Extras.CheckForUpdateRequestV1 getDefaultInstanceForType() {
        return com.bn.gpb.extras.Extras.CheckForUpdateRequestV1.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      public com.bn.gpb.extras.Extras.CheckForUpdateRequestV1 build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      private com.bn.gpb.extras.Extras.CheckForUpdateRequestV1 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      public com.bn.gpb.extras.Extras.CheckForUpdateRequestV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        com.bn.gpb.extras.Extras.CheckForUpdateRequestV1 returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * Nothing to copy; both branches return the builder unchanged.
       */
      public Builder mergeFrom(com.bn.gpb.extras.Extras.CheckForUpdateRequestV1 other) {
        if (other == com.bn.gpb.extras.Extras.CheckForUpdateRequestV1.getDefaultInstance()) return this;
        return this;
      }
      
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Only the end-of-input case and the skip path exist, as no field numbers are known.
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
          }
        }
      }
      
      
    }
    static {
      // Same default-instance order as the other types; initFields is empty here.
      defaultInstance = new CheckForUpdateRequestV1(true);
      com.bn.gpb.extras.Extras.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
  /**
   * Response holding an optional count and a list of items.
   */
  public static final class CheckForUpdateResponseV1 extends
      GeneratedMessageLite {
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(com.bn.gpb.extras.Extras.CheckForUpdateResponseV1 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    private CheckForUpdateResponseV1() {
      initFields();
    }
    
    private CheckForUpdateResponseV1(boolean noInit) {}
    
    private static final com.bn.gpb.extras.Extras.CheckForUpdateResponseV1 defaultInstance;
    public static com.bn.gpb.extras.Extras.CheckForUpdateResponseV1 getDefaultInstance() {
      return defaultInstance;
    }
    
    public com.bn.gpb.extras.Extras.CheckForUpdateResponseV1 getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    
    // optional int32 updateCount = 1;
    public static final int UPDATECOUNT_FIELD_NUMBER = 1;
    /**
     * Set through setUpdateCount or tag 8; field 1 is written only while this is true.
     */
    private boolean hasUpdateCount;
    private int updateCount_ = 0;
    public boolean hasUpdateCount() { return hasUpdateCount; }
    public int getUpdateCount() { return updateCount_; }
    
    // repeated .com.bn.gpb.sync.SyncItem items = 2;
    public static final int ITEMS_FIELD_NUMBER = 2;
    /**
     * Same lifecycle as ExtrasInfoV1's lists: shared empty list, ArrayList after the first add,
     * read-only after build.
     */
    private java.util.List<com.bn.gpb.sync.SyncGPB.SyncItem> items_ =
      java.util.Collections.emptyList();;
    public java.util.List<com.bn.gpb.sync.SyncGPB.SyncItem> getItemsList() {
      return items_;
    }
    public int getItemsCount() { return items_.size(); }
    public com.bn.gpb.sync.SyncGPB.SyncItem getItems(int index) {
      return items_.get(index);
    }
    
    private void initFields() {
    }
    public final boolean isInitialized() {
      // updateCount is optional and not checked. Each item must pass its own isInitialized.
      for (com.bn.gpb.sync.SyncGPB.SyncItem element : getItemsList()) {
        if (!element.isInitialized()) return false;
      }
      return true;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Caches every item's size before writeMessage needs it for the length prefix.
      getSerializedSize();
      if (hasUpdateCount()) {
        output.writeInt32(1, getUpdateCount());
      }
      // Each item is written as its own field-2 record, in list order.
      for (com.bn.gpb.sync.SyncGPB.SyncItem element : getItemsList()) {
        output.writeMessage(2, element);
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      // Example: updateCount 3 adds 1 tag byte and 1 varint byte; with no items the total stays at
      // 2.
      if (hasUpdateCount()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(1, getUpdateCount());
      }
      // Each item adds tag, length varint and its own size.
      for (com.bn.gpb.sync.SyncGPB.SyncItem element : getItemsList()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(2, element);
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    
    /**
     * buildParsed rejects the data if any parsed item fails its own isInitialized.
     */
    public static com.bn.gpb.extras.Extras.CheckForUpdateResponseV1 parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static com.bn.gpb.extras.Extras.CheckForUpdateResponseV1 parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    public static com.bn.gpb.extras.Extras.CheckForUpdateResponseV1 parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static com.bn.gpb.extras.Extras.CheckForUpdateResponseV1 parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    public static com.bn.gpb.extras.Extras.CheckForUpdateResponseV1 parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static com.bn.gpb.extras.Extras.CheckForUpdateResponseV1 parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    /**
     * Returns null at end of stream, as the other delimited parsers do.
     */
    public static com.bn.gpb.extras.Extras.CheckForUpdateResponseV1 parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.bn.gpb.extras.Extras.CheckForUpdateResponseV1 parseDelimitedFrom(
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
    public static com.bn.gpb.extras.Extras.CheckForUpdateResponseV1 parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static com.bn.gpb.extras.Extras.CheckForUpdateResponseV1 parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    /**
     * Same single-use builder lifecycle as the other types.
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          com.bn.gpb.extras.Extras.CheckForUpdateResponseV1, Builder> {
      private com.bn.gpb.extras.Extras.CheckForUpdateResponseV1 result;
      
      // Construct using com.bn.gpb.extras.Extras.CheckForUpdateResponseV1.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new com.bn.gpb.extras.Extras.CheckForUpdateResponseV1();
        return builder;
      }
      
      protected com.bn.gpb.extras.Extras.CheckForUpdateResponseV1 internalGetResult() {
        return result;
      }
      
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new com.bn.gpb.extras.Extras.CheckForUpdateResponseV1();
        return this;
      }
      
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public com.bn.gpb.extras.Extras.CheckForUpdateResponseV1 getDefaultInstanceForType() {
        return com.bn.gpb.extras.Extras.CheckForUpdateResponseV1.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      public com.bn.gpb.extras.Extras.CheckForUpdateResponseV1 build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      private com.bn.gpb.extras.Extras.CheckForUpdateResponseV1 buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      public com.bn.gpb.extras.Extras.CheckForUpdateResponseV1 buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // Only a list that received items gets wrapped; the shared empty list passes through
        // unchanged.
        if (result.items_ != java.util.Collections.EMPTY_LIST) {
          result.items_ =
            java.util.Collections.unmodifiableList(result.items_);
        }
        com.bn.gpb.extras.Extras.CheckForUpdateResponseV1 returnMe = result;
        result = null;
        return returnMe;
      }
      
      public Builder mergeFrom(com.bn.gpb.extras.Extras.CheckForUpdateResponseV1 other) {
        if (other == com.bn.gpb.extras.Extras.CheckForUpdateResponseV1.getDefaultInstance()) return this;
        // updateCount from other overwrites the builder's when set.
        if (other.hasUpdateCount()) {
          setUpdateCount(other.getUpdateCount());
        }
        // Items from other are appended after the existing ones, in their order.
        if (!other.items_.isEmpty()) {
          if (result.items_.isEmpty()) {
            result.items_ = new java.util.ArrayList<com.bn.gpb.sync.SyncGPB.SyncItem>();
          }
          result.items_.addAll(other.items_);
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
            // Tag 8 is field 1, varint; a later occurrence overwrites an earlier count.
            case 8: {
              setUpdateCount(input.readInt32());
              break;
            }
            // Tag 18 is field 2, length-delimited; each record appends one item built without its
            // required-field check, which buildParsed then applies through isInitialized.
            case 18: {
              com.bn.gpb.sync.SyncGPB.SyncItem.Builder subBuilder = com.bn.gpb.sync.SyncGPB.SyncItem.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addItems(subBuilder.buildPartial());
              break;
            }
          }
        }
      }
      
      
      // optional int32 updateCount = 1;
      public boolean hasUpdateCount() {
        return result.hasUpdateCount();
      }
      public int getUpdateCount() {
        return result.getUpdateCount();
      }
      /**
       * Accepts any int; nothing here ties it to getItemsCount.
       */
      public Builder setUpdateCount(int value) {
        result.hasUpdateCount = true;
        result.updateCount_ = value;
        return this;
      }
      public Builder clearUpdateCount() {
        result.hasUpdateCount = false;
        result.updateCount_ = 0;
        return this;
      }
      
      // repeated .com.bn.gpb.sync.SyncItem items = 2;
      public java.util.List<com.bn.gpb.sync.SyncGPB.SyncItem> getItemsList() {
        // Read-only view of the current list object, with the same first-add caveat as
        // getScreenshotsList.
        return java.util.Collections.unmodifiableList(result.items_);
      }
      public int getItemsCount() {
        return result.getItemsCount();
      }
      public com.bn.gpb.sync.SyncGPB.SyncItem getItems(int index) {
        return result.getItems(index);
      }
      /**
       * index must refer to an item that already exists.
       */
      public Builder setItems(int index, com.bn.gpb.sync.SyncGPB.SyncItem value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.items_.set(index, value);
        return this;
      }
      /**
       * build() on the item builder throws if that item lacks required fields.
       */
      public Builder setItems(int index, com.bn.gpb.sync.SyncGPB.SyncItem.Builder builderForValue) {
        result.items_.set(index, builderForValue.build());
        return this;
      }
      /**
       * Null is rejected first; the first add replaces the shared empty list with an ArrayList.
       */
      public Builder addItems(com.bn.gpb.sync.SyncGPB.SyncItem value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (result.items_.isEmpty()) {
          result.items_ = new java.util.ArrayList<com.bn.gpb.sync.SyncGPB.SyncItem>();
        }
        result.items_.add(value);
        return this;
      }
      public Builder addItems(com.bn.gpb.sync.SyncGPB.SyncItem.Builder builderForValue) {
        if (result.items_.isEmpty()) {
          result.items_ = new java.util.ArrayList<com.bn.gpb.sync.SyncGPB.SyncItem>();
        }
        result.items_.add(builderForValue.build());
        return this;
      }
      /**
       * Uses the library's addAll helper once a mutable list is in place.
       */
      public Builder addAllItems(
          java.lang.Iterable<? extends com.bn.gpb.sync.SyncGPB.SyncItem> values) {
        if (result.items_.isEmpty()) {
          result.items_ = new java.util.ArrayList<com.bn.gpb.sync.SyncGPB.SyncItem>();
        }
        super.addAll(values, result.items_);
        return this;
      }
      /**
       * Back to the shared empty list; a later add starts a new ArrayList.
       */
      public Builder clearItems() {
        result.items_ = java.util.Collections.emptyList();
        return this;
      }
    }
    static {
      // Same default-instance setup as the other types.
      defaultInstance = new CheckForUpdateResponseV1(true);
      com.bn.gpb.extras.Extras.internalForceInit();
      defaultInstance.initFields();
    }
  }
}
