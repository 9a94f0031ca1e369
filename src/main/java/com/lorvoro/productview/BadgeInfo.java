/*
 * Holds the display state of one shelf item (its product, texts, labels, type, position, rank and
 * a bitmask of flags) and derives which ribbon tag and which status-button tag to show.
 * BadgeInfoBuilder and BadgeInfoFactory each keep a template instance whose flags, position and
 * rank are set by chained setters. The builder returns a shallow clone filled with explicit texts
 * and a file type. The factory fills the template, or a clone of it, from a ProductModel. getTag
 * and computeStatusButtonTag read the flags together with live product and download state, so
 * their answers can change between calls on the same object.
 */
package com.lorvoro.productview;

import android.content.Context;
import android.text.TextUtils;

import app.cursor.PurchaseDownloadInstallManager;
import com.lorvoro.bnaudiobooksdk.AudioBookUtils;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.InStoreUtils;
import com.lorvoro.app.util.ProductChapterUtils;

import nook.data.DownloadState;

import java.util.NoSuchElementException;

import debug.DebugConfig;

public final class BadgeInfo implements Cloneable {
    /**
     * A single tracker shared by all instances; computeStatusButtonTag reads download state and
     * progress from it.
     */
    private static final PurchaseDownloadInstallManager installManager = PurchaseDownloadInstallManager.getInstance();
    ProductModel product;

    CharSequence primaryText;
    CharSequence secondaryText;
    CharSequence tertiaryText;
    CharSequence quaternaryText;
    String primaryLabel;
    String secondaryLabel;
    /**
     * Bitmask of the FLAG_ constants; each constant is a distinct single bit, so any combination
     * of them fits in this int.
     */
    private int flags = 0;
    private int rank = 0;
    ProductView2.ProductType productType;
    ProductView2.FileType fileType = ProductView2.FileType.UNKNOWN;
    /**
     * Holds -1 when not positioned; the setPosition methods keep this value in step with
     * FLAG_IS_POSITIONED.
     */
    int position = -1;
    /**
     * When true, getTag returns NEXT before any other check runs.
     */
    private boolean nextPending = false;
    /** The shelf it is shown on is being edited (carried over to the badge built for a stack). */
    private boolean editMode = false;
    /** Where the badge sits on the cover; 0 leaves it to the view. */
    private int gravity = 0;

    /**
     * Each of these accessors tests one bit of flags; setDimmed is the only one here that writes,
     * setting or clearing FLAG_IS_DIMMED.
     */
    public boolean isPinned()               { return (flags & FLAG_IS_PINNED) == FLAG_IS_PINNED; }
    public boolean isPositioned()           { return (flags & FLAG_IS_POSITIONED) == FLAG_IS_POSITIONED; }
    public boolean isHidden()               { return (flags & FLAG_IS_HIDDEN) == FLAG_IS_HIDDEN; }
    public void setDimmed(boolean cond)     { if (cond) flags |= FLAG_IS_DIMMED; else flags &= ~FLAG_IS_DIMMED; }
    public boolean isUpdatable()            { return (flags & FLAG_IS_UPDATABLE) == FLAG_IS_UPDATABLE; }
    public boolean isArchived()             { return (flags & FLAG_IS_ARCHIVED) == FLAG_IS_ARCHIVED; }
    public boolean isCancellable()          { return (flags & FLAG_IS_CANCELLABLE) == FLAG_IS_CANCELLABLE; }
    public boolean isLending()              { return (flags & FLAG_IS_LENDING) == FLAG_IS_LENDING; }
    public boolean isDownloadable()         { return (flags & FLAG_IS_DOWNLOADABLE) == FLAG_IS_DOWNLOADABLE; }
    public boolean isPurchased()            { return (flags & FLAG_IS_PURCHASED) == FLAG_IS_PURCHASED; }
    public boolean isInStore()              { return (flags & FLAG_IS_INSTORE) == FLAG_IS_INSTORE; }
    public boolean isRecommended()          { return (flags & FLAG_IS_RECOMMENDED) == FLAG_IS_RECOMMENDED; }
    public boolean isSample()               { return (flags & FLAG_IS_SAMPLE) == FLAG_IS_SAMPLE; }
    public boolean isNew()                  { return (flags & FLAG_IS_NEW) == FLAG_IS_NEW; }
    public boolean isDimmed()               { return (flags & FLAG_IS_DIMMED) == FLAG_IS_DIMMED; }
    public boolean isFeatureGated()         { return (flags & FLAG_IS_FEATURE_GATED) == FLAG_IS_FEATURE_GATED; }

    /**
     * Values returned by computeTag, getTag and computeStatusButtonTag; NONE means nothing is
     * shown.
     */
    public enum BadgeTag {
        NONE,
        IN_STORE,
        LENT_TO_YOU,
        RETURNED,
        BORROWED,
        LENDABLE,
        RECOMMENDED,
        LENT,
        PREORDERED,
        NEW,
        SAMPLE,
        FREE_TRIAL,
        PURCHASED,
        UNSUPPORTED,
        DOWNLOAD,
        UNARCHIVE,
        CONNECTING,
        INSTALL,
        INSTALLING,
        UPDATE,
        DELETE,
        PREINSTALLED,
        SDCARD,
        STACK_COUNT,
        ARCHIVED,
        CLEAR_DOWNLOAD,
        WISHLIST,
        NEXT,
    }

    /**
     * The values are not listed in bit order, and every test masks a single bit, so a new flag
     * must be a power of two not already used here.
     */
    public static final int FLAG_IS_NEW                 = 0x01;
    public static final int FLAG_IS_DIMMED              = 0x08;
    public static final int FLAG_IS_CANCELLABLE         = 0x04;
    public static final int FLAG_IS_DOWNLOADABLE        = 0x02;
    public static final int FLAG_IS_RECOMMENDED         = 0x20;
    public static final int FLAG_IS_INSTORE             = 0x40;
    public static final int FLAG_IS_SAMPLE              = 0x80;
    public static final int FLAG_IS_POSITIONED          = 0x400;
    public static final int FLAG_IS_MARKED_FOR_DELETE   = 0x4000;

    private static final int FLAG_IS_LENDING            = 0x10;
    private static final int FLAG_IS_PURCHASED          = 0x8000;
    public static final int FLAG_IS_PREORDERED         = 0x800;
    private static final int FLAG_IS_FEATURE_GATED      = 0x20000;
    public static final int FLAG_IS_UNLISTED            = 0x40000;
    private static final int FLAG_HIDDEN_ON_SHELF       = 0x2000;
    public static final int FLAG_COMPACT               = 0x80000;
    private static final int FLAG_IS_ARCHIVED         = 0x10000; // 1 << 16
    private static final int FLAG_IS_UPDATABLE          = 0x100; // 1 << 8
    private static final int FLAG_IS_HIDDEN             = 0x200; // 1 << 9
    public static final int FLAG_IS_PINNED             = 0x1000;

    /**
     * Chooses the ribbon by a fixed priority. Items hidden from the shelf and samples of a series
     * get NONE. Then come IN_STORE, the entitlement gate (ARCHIVED, SAMPLE for parts, or
     * UNSUPPORTED), PURCHASED, a lending tag, and finally PREORDERED or NEW. Every lending tag and
     * the part check also require inModule to be false, which is what getTag passes.
     */
    private BadgeTag computeTag(boolean inModule) {
        BadgeTag uiPri = BadgeTag.NONE;

        if (isHiddenFromShelf()) {
            return uiPri;
        }

        final boolean sampleOfASeries = isSample() && product.isSeries();
        if (sampleOfASeries) {
            return uiPri;
        }

        if (isInStore() && !product.isVideoProduct() && InStoreUtils.isLockerItemInStore(product)) {
            return BadgeTag.IN_STORE;
        }

        try {
            // && binds tighter than ||, so an entitled product always passes this gate; otherwise
            // the feature must be on and the badge must not be feature-gated, or the result is
            // UNSUPPORTED.
            if (NookApplication.hasFeature(59) && !isFeatureGated() || product.isEntitled()) {
                if (isArchived() && product.isInCollection() && product.isArchived()) {
                    return BadgeTag.ARCHIVED;
                }
                if (product.isPart() && !inModule) {
                    return BadgeTag.SAMPLE;
                }
            } else {
                return BadgeTag.UNSUPPORTED;
            }
        } catch (Exception e) {
            Log.d("BadgeInfo", "getRibbonTagToShow: " + e);
        }

        // PURCHASED needs the flag, collection membership and a present local file, plus either a
        // product that is not locally playable or an active purchase status.
        if (isPurchased() && product.isInCollection() && !product.isMissingLocalFile() &&
                (!product.isLocallyPlayable() || product.getPurchaseStatus() == ProductModel.purchaseStatusActive)) {
            return BadgeTag.PURCHASED;
        }

        // The lending tag is stored rather than returned, so the isNew block below can still
        // replace or keep it; the first matching product state wins.
        if (isLending() && product.isInCollection()) {
            if (product.isBorrowPending() && !inModule) {
                uiPri = BadgeTag.LENT_TO_YOU;
            } else if (product.isReturnable() && !inModule) {
                uiPri = BadgeTag.RETURNED;
            } else if (product.isBorrowed() && !inModule) {
                uiPri = BadgeTag.BORROWED;
            } else if ((product.isLendingActive() && !inModule)
                    || (product.isBorrowActive() && !inModule)) {
                uiPri = BadgeTag.LENT;
            }
        }
        // Only LENT_TO_YOU and LENT block PREORDERED, so PREORDERED replaces a RETURNED or
        // BORROWED tag when the local file is missing and the product is not playable.
        if (isNew()) {
            if (product.isMissingLocalFile() && !inModule && !isPreordered()) {
                if (!product.isPlayable() && uiPri != BadgeTag.LENT_TO_YOU && uiPri != BadgeTag.LENT) {  // lent ribbons take precedence over the preordered ribbon
                    uiPri = BadgeTag.PREORDERED;
                }
            }
            // NEW is given only when no other tag was chosen, the product reports itself new and
            // in the collection, and reading progress is not above 0; a new book read to any
            // positive progress shows nothing.
            if (uiPri == BadgeTag.NONE) {
                try {
                    if (!product.isNew() || !product.isInCollection()) {
                        return uiPri;
                    }
                    if (product.getReadingProgress2() > 0) {
                        return uiPri;
                    }
                } catch (NoSuchElementException nsee) { //very possibly getDateAdded wasn't part of the query projection
                    Log.w("BadgeInfo", "mProduct.isNew failed, probably missing getDateAdded(), engineers"
                            + " please ensure products.date_added is present in your query projection!!!!!", nsee);
                    return uiPri;
                }
                uiPri = BadgeTag.NEW;
            }
        }

        return uiPri;
    }

    /**
     * Chooses the status button in order. For a downloadable item that is not a series sample, it
     * checks ARCHIVED, then the download state (DOWNLOAD when paused or cancelled, CLEAR_DOWNLOAD
     * or NONE while requested or downloading, INSTALLING), then UPDATE, then DOWNLOAD for
     * shareable products, then DOWNLOAD for unfinished audiobooks. For any item it then checks
     * RECOMMENDED and SDCARD. A NoSuchElementException from the product gives NONE.
     */
    BadgeTag computeStatusButtonTag(final Context context) {
        try {
            if (isDownloadable() && !(isSample() && product.isSeries())) {
                // This state is looked up by the product's download key, while the audiobook check
                // below looks up state and progress by the product's path.
                final DownloadState ds = installManager.getState(product.getDownloadKey());

                if (product.isArchived()) {
                    return BadgeTag.ARCHIVED;
                }
                if (ds == DownloadState.DOWNLOAD_PAUSE || ds == DownloadState.DOWNLOAD_CANCELLED) {
                    return BadgeTag.DOWNLOAD;
                }

                if (ds == DownloadState.DOWNLOAD_REQUESTED || ds == DownloadState.DOWNLOADING) {
                    // While a download is queued or running, the button is offered only if the
                    // template was marked cancellable.
                    return isCancellable() ? BadgeTag.CLEAR_DOWNLOAD : BadgeTag.NONE;
                }

                if (ds == DownloadState.APP_INSTALLING) {
                    return BadgeTag.INSTALLING;
                }

                if (NookApplication.hasFeature(1) && isUpdatable() && product.isAppUpdateAvailable()) {
                    return BadgeTag.UPDATE;
                }
                if (product.canShareProduct(context)) {
                    return BadgeTag.DOWNLOAD;
                }

                // An audiobook whose chapters are all downloaded needs no download button
                if (product.isAudiobook() && product.isEntitled() && !product.isMissingLocalFile() && product.isInCollection()) {
                    // A download percent of 100 or a manager progress of 100 counts as finished
                    // and skips the button.
                    if (product.getDownloadPercent() != 100 && installManager.getProgress(product.getPath()) != 100) {
                        // The button is skipped only when all three conditions hold: the state by
                        // path is part-completed, the setting for downloading audiobooks in parts
                        // is on, and the chapters check passes.
                        if (installManager.getState(product.getPath()) == DownloadState.DOWNLOAD_PART_COMPLETED
                                && AudioBookUtils.getAudiobookBooleanSetting(context, "auto_download_audiobooks_in_parts", false)
                                && ProductChapterUtils.isDownloaded(context, ProductChapterUtils.createBookInfo(product, context, null))) {
                            // every chapter is already downloaded
                        } else {
                            return BadgeTag.DOWNLOAD;
                        }
                    }
                }
            }

            if (isRecommended()) {
                return BadgeTag.RECOMMENDED;
            }
            // This is also reached when the item is not downloadable or when no earlier download
            // case matched.
            if (!product.isStandalone() && product.isFileExistAndValid()) {
                return BadgeTag.SDCARD;
            }
        } catch (NoSuchElementException nsee) {
            Log.d("BadgeInfo", "getStatusButtonTagToShow has NoSuchElementException, return Tag.NONE:");
        }
        return BadgeTag.NONE;
    }

    /**
     * Keeps one template BadgeInfo that setPosition changes; each build call returns a clone, so
     * badges already built are not affected by later setter calls.
     */
    public static class BadgeInfoBuilder {
        BadgeInfo badgeInfo;

        public BadgeInfoBuilder() {
            badgeInfo = new BadgeInfo();
        }

        public BadgeInfo build(ProductView2.ProductType type, String rawFilePath, String primaryText_, String secondaryText_) {
            return buildWithDetails(type, rawFilePath, primaryText_, secondaryText_, null, null, null);
        }

        /**
         * Build an object with nested ProductModel
         */
        public BadgeInfo buildWithDetails(ProductView2.ProductType type, String rawFilePath,
                                          String primaryText_, String secondaryText_, CharSequence primaryLabel_, CharSequence secondaryLabel_, ProductModel pm) {
            // In debug builds only, types other than DOC, PICTURE, STACK, SHELF and SHELF_SUBSTACK
            // throw; other builds accept any type.
            if (DebugConfig.DEBUG) {
                switch (type) {
                    case DOC:
                    case PICTURE:
                    case STACK:
                    case SHELF:
                    case SHELF_SUBSTACK:
                        break;
                    default:
                        throw new UnsupportedOperationException("Unsupported nonProductType.");
                }
            }
            BadgeInfo badgeInfo;
            try {
                // BadgeInfo implements Cloneable, so Object.clone makes a shallow field copy and
                // the catch is not reached in practice.
                badgeInfo = (BadgeInfo) this.badgeInfo.clone();
            } catch (CloneNotSupportedException e) {
                badgeInfo = null;
            }

            // The String arguments primaryText_ and secondaryText_ go into primaryLabel and
            // secondaryLabel, and the CharSequence arguments primaryLabel_ and secondaryLabel_ go
            // into primaryText and secondaryText.
            badgeInfo.primaryLabel = primaryText_;
            badgeInfo.secondaryLabel = secondaryText_;
            badgeInfo.productType = type;
            badgeInfo.primaryText = primaryLabel_;
            badgeInfo.secondaryText = secondaryLabel_;

            // A null or empty path keeps the template's fileType, which is UNKNOWN by default. A
            // path without a dot, such as "pdf", becomes ".pdf" before FileType.fromPath reads it,
            // and "/" is passed through unchanged.
            if (!TextUtils.isEmpty(rawFilePath)) {
                if (!"/".equals(rawFilePath)) {
                    if (rawFilePath.lastIndexOf(".") < 0) {
                        rawFilePath = "." + rawFilePath;
                    }
                }
                badgeInfo.fileType = ProductView2.FileType.fromPath(rawFilePath);
            }

            badgeInfo.product = pm;
            return badgeInfo;
        }

        /**
         * A badge that stands for no item yet (a shelf with nothing on it): only its two texts.
         */
        public BadgeInfo buildPlaceholder(ProductView2.ProductType type, CharSequence primaryText_,
                                          CharSequence secondaryText_, ProductModel pm) {
            // The texts go through the label parameters, so they end up in primaryText and
            // secondaryText while both labels stay null.
            return buildWithDetails(type, null, null, null, primaryText_, secondaryText_, pm);
        }

        /**
         * Turning positioning off also resets position to -1, which keeps position and
         * FLAG_IS_POSITIONED in step.
         */
        public BadgeInfoBuilder setPosition(boolean isPositioned, int position) {
            if (isPositioned) {
                badgeInfo.flags |= FLAG_IS_POSITIONED;
                badgeInfo.position = position;
            } else {
                badgeInfo.flags &= ~FLAG_IS_POSITIONED;
                badgeInfo.position = -1;
            }
            return this;
        }
    }

    /**
     * Sets up flags on a template and fills it from a product.
     */
    public static class BadgeInfoFactory {
        /**
         * The template that every setter changes; buildFromProduct fills this same object unless
         * it is asked to clone it.
         */
        final BadgeInfo badgeInfo;

        public BadgeInfoFactory() {
            this.badgeInfo = new BadgeInfo();
        }

        /**
         * Returns the template itself rather than a copy, so each call overwrites the product and
         * labels of the object returned by earlier calls.
         */
        public BadgeInfo forProduct(ProductModel product) {
            return buildFromProduct(product, false);
        }

        /**
         * With createClone true, a shallow copy of the template is filled instead, which leaves
         * the template free for reuse. A null product returns the template or the clone without
         * filling anything.
         */
        public BadgeInfo buildFromProduct(ProductModel product, boolean createClone) {
            BadgeInfo outward = badgeInfo;
            if (createClone) {
                try {
                    outward = (BadgeInfo) badgeInfo.clone();
                } catch (CloneNotSupportedException e) {
                    // ignore
                }
            }
            if (product != null) {
                outward.product = product;
                // A failing getter leaves the label as it was, which on the uncloned template is
                // the value left by the previous product.
                try {
                    outward.primaryLabel = product.getSeriesNumberText();
                } catch (RuntimeException rte) {
                    // ignore
                }
                try {
                    outward.secondaryLabel = product.getImageUrl();
                } catch (RuntimeException rte) {
                    // ignore
                }
                // Each label falls back to the other when it is empty; for example, series text
                // "3" with no image URL leaves both labels as "3".
                if (TextUtils.isEmpty(outward.primaryLabel)) {
                    outward.primaryLabel = outward.secondaryLabel;
                } else if (TextUtils.isEmpty(outward.secondaryLabel)) {
                    outward.secondaryLabel = outward.primaryLabel;
                }
                
                final ProductView2.ProductType type = ProductView2.ProductType.from(product.getFormat());
                // The file type is read only for DOC products, using the same dot-prefix rule as
                // buildWithDetails; other types keep whatever fileType the object already holds.
                if (type == ProductView2.ProductType.DOC) {
                    String path = null;
                    try {
                        path = product.getRawFilePath();
                    } catch (Exception e) {
                        // ignore
                    }
                    if (!TextUtils.isEmpty(path)) {
                        if (!"/".equals(path)) {
                            if (path.lastIndexOf(".") < 0) {
                                path = "." + path;
                            }
                        }
                        outward.fileType = ProductView2.FileType.fromPath(path);
                    }
                }
            }
            return outward;
        }

        public BadgeInfoFactory setNextPending(boolean nextPending) {
            BadgeInfo.setNextPending(badgeInfo, nextPending);
            return this;
        }

        public BadgeInfoFactory setCompact() {
            badgeInfo.flags |= FLAG_COMPACT;
            return this; // chaining
        }

        public BadgeInfoFactory setHiddenFromShelf() {
            badgeInfo.flags |= FLAG_HIDDEN_ON_SHELF;
            return this; // chaining
        }

        public BadgeInfoFactory setPreordered() {
            badgeInfo.flags |= FLAG_IS_PREORDERED;
            return this;
        }

        /**
         * Turning positioning on through this method always sets position to 0.
         */
        public BadgeInfoFactory setPositioned(boolean isPositioned) {
            return setPosition(isPositioned, 0);
        }

        public BadgeInfoFactory setPosition(boolean isPositioned, int position) {
            if (isPositioned) {
                badgeInfo.flags |= FLAG_IS_POSITIONED;
                badgeInfo.position = position;
            } else {
                badgeInfo.flags &= ~FLAG_IS_POSITIONED;
                badgeInfo.position = -1;
            }
            return this;
        }

        public BadgeInfoFactory setRank(int rank) {
            BadgeInfo.setRank(badgeInfo, rank);
            return this;
        }

        public BadgeInfoFactory setMarkedForDelete() {
            badgeInfo.flags |= BadgeInfo.FLAG_IS_MARKED_FOR_DELETE;
            return this;
        }

        public BadgeInfoFactory setArchivedFlag() {
            badgeInfo.flags |= BadgeInfo.FLAG_IS_ARCHIVED;
            return this;
        }

        /**
         * Unlike the other setters, this one returns nothing, so it cannot be chained.
         */
        public void setArchived(boolean archived) {
            if (archived) {
                badgeInfo.flags |= BadgeInfo.FLAG_IS_ARCHIVED;
            } else {
                badgeInfo.flags &= ~BadgeInfo.FLAG_IS_ARCHIVED;
            }
        }

        public BadgeInfoFactory setCancellable() {
            badgeInfo.flags |= FLAG_IS_CANCELLABLE;
            return this;
        }

        public BadgeInfoFactory setLending() {
            badgeInfo.flags |= FLAG_IS_LENDING;
            return this;
        }

        public BadgeInfoFactory setDownloadable(boolean downloadable) {
            if (downloadable) {
                badgeInfo.flags |= FLAG_IS_DOWNLOADABLE;
            } else {
                badgeInfo.flags &= ~FLAG_IS_DOWNLOADABLE;
            }
            return this;
        }

        public BadgeInfoFactory setPurchased() {
            badgeInfo.flags |= FLAG_IS_PURCHASED;
            return this;
        }

        public BadgeInfoFactory setInStore() {
            badgeInfo.flags |= FLAG_IS_INSTORE;
            return this;
        }

        public BadgeInfoFactory setRecommended(boolean recommended) {
            if (recommended) {
                badgeInfo.flags |= FLAG_IS_RECOMMENDED;
            } else {
                badgeInfo.flags &= ~FLAG_IS_RECOMMENDED;
            }
            return this;
        }

        public BadgeInfoFactory setSample() {
            badgeInfo.flags |= FLAG_IS_SAMPLE;
            return this;
        }

        public BadgeInfoFactory setNew() {
            badgeInfo.flags |= FLAG_IS_NEW;
            return this;
        }

        public BadgeInfoFactory setDimmed() {
            badgeInfo.flags |= FLAG_IS_DIMMED;
            return this;
        }

        public BadgeInfoFactory setFeatureGated() {
            badgeInfo.flags |= FLAG_IS_FEATURE_GATED;
            return this;
        }

        public BadgeInfoFactory setUnlisted() {
            badgeInfo.flags |= FLAG_IS_UNLISTED;
            return this;
        }

    }

    /**
     * The copy is shallow: the clone shares its product and text objects with the original.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getRank() {
        return rank;
    }

    public int getPosition() {
        return position;
    }

    public ProductView2.FileType getFileType() {
        return fileType;
    }

    public String getSecondaryLabel() {
        return secondaryLabel;
    }

    public CharSequence getSecondaryText() {
        return secondaryText;
    }

    public CharSequence getQuaternaryText() {
        return quaternaryText;
    }

    public CharSequence getTertiaryText() {
        return tertiaryText;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public int getGravity() {
        return gravity;
    }

    public CharSequence getPrimaryText() {
        return primaryText;
    }

    public ProductView2.ProductType getProductType() {
        return productType;
    }

    public ProductModel getProduct() {
        return product;
    }

    /**
     * The pending-next marker overrides every other tag; otherwise the ribbon is computed with
     * inModule false.
     */
    public BadgeTag getTag() {
        if (nextPending) {
            return BadgeTag.NEXT;
        }
        return computeTag(false);
    }

    @Override
    public String toString() {
        // Any failure while getting the title, including a null product, is swallowed, and the
        // title then prints as null.
        String title = null;
        try {
            title = product.getTitle();
        } catch (Throwable ignore) {
        }
        return super.toString() + ": Product="+product + ", Title="+title;
    }

    public String getPrimaryLabel() {
        return primaryLabel;
    }

    private static void setRank(BadgeInfo badgeInfo, int rank) {
        badgeInfo.rank = rank;
    }

    private static void setNextPending(BadgeInfo badgeInfo, boolean nextPending) {
        badgeInfo.nextPending = nextPending;
    }

    public boolean isMarkedForDelete() {
        return (flags & FLAG_IS_MARKED_FOR_DELETE) == FLAG_IS_MARKED_FOR_DELETE;
    }

    public boolean isHiddenFromShelf() {
        return (flags & FLAG_HIDDEN_ON_SHELF) == FLAG_HIDDEN_ON_SHELF;
    }

    public boolean isPreordered() { return (flags & FLAG_IS_PREORDERED) == FLAG_IS_PREORDERED; }

    public boolean isCompact() { return (flags & FLAG_COMPACT) == FLAG_COMPACT; }
}
