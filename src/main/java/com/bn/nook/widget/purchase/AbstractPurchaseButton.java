/*
 * Provides a base button for purchase-related actions, which subclasses specialize through
 * onProductSet, onProductChanged and onClick. applyStyle and applyState set the enabled flag, id,
 * tag and text from a string resource id, and applyStyle also sets the background and text colors
 * for the chosen style. While attached to a window, the button listens to
 * PurchaseDownloadInstallManager and refreshes itself on updates for rentable products. All
 * buttons share the selected EAN through the static LockerEanCache.selectedEan, which selectEan,
 * clearCurrentEan and isCurrentEan write and read.
 */
package com.bn.nook.widget.purchase;

import nook.data.DownloadState;
import nook.data.SelectionListener;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import app.cursor.PurchaseDownloadInstallManager;

import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.LockerEanCache;
import com.bn.nook.util.ViewUtils;

import app.resources5.ColorRes;
import app.resources5.Dimens;
import app.resources5.DrawableRes2;
import app.resources5.StringResources;

import style.NookStyle;

public class AbstractPurchaseButton extends Button implements View.OnClickListener {
    public static enum PurchaseButtonStyle {
        PRIMARY,
        SECONDARY,
        SAMPLE;
    }

    private boolean productDetailsMode = false;

    protected String ean;
    
    protected final Context context;
    
    private final ColorStateList primaryTextColor;
    
    private final ColorStateList sampleTextColor;

    private final ColorStateList audioSampleTextColor;

    protected final PurchaseDownloadInstallManager observerRegistry;

    protected ProductModel product;
    
    private int listPosition;
    
    private int sidePadding;
    
    /**
     * Ignores which EAN changed: every update triggers onProductChanged, but only while the
     * current product is non-null and rentable.
     */
    protected final SelectionListener purchaseListener = new SelectionListener() {

        @Override
        public void onStateUpdate(String ean, DownloadState state) {
            if (product != null && product.isRentable()) {
            	onProductChanged();      	
            }
        }
    };
    
    
    /**
     * Setting an empty string makes isCurrentEan false for every button.
     */
    public static void clearCurrentEan() {
    	LockerEanCache.selectedEan = "";
    }

    public AbstractPurchaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.observerRegistry = PurchaseDownloadInstallManager.getInstance();
        this.primaryTextColor = getResources().getColorStateList(ColorRes.bn_btn_textcolor_primary);
        this.sampleTextColor = getResources().getColorStateList(ColorRes.bn_btn_textcolor_sample);
        this.audioSampleTextColor = getResources().getColorStateList(ColorRes.bn_btn_textcolor_audio_sample);
        initView();
    }

    /**
     * The product is assigned directly after initView, so this constructor does not call
     * onProductSet the way setProduct does.
     */
    public AbstractPurchaseButton(Context context, ProductModel product) {
        super(context);
        this.context = context;
        this.observerRegistry = PurchaseDownloadInstallManager.getInstance();
        this.primaryTextColor = getResources().getColorStateList(ColorRes.bn_btn_textcolor_primary);
        this.sampleTextColor = getResources().getColorStateList(ColorRes.bn_btn_textcolor_sample);
        this.audioSampleTextColor = getResources().getColorStateList(ColorRes.bn_btn_textcolor_audio_sample);
        initView();
        this.product = product;
    }

    private void initView() {
    	sidePadding = getResources().getDimensionPixelSize(Dimens.purchase_button_side_padding);
    	// Only horizontal padding is set; applyStyle applies it again after changing the
    	// background.
    	setPadding(sidePadding, 0, sidePadding, 0);
    	setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    	setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    	setOnClickListener(this);
    	setTypeface(NookStyle.getTypeface("lato_semibold", 0));
    	// The dimension is already in pixels, so the size is set in pixel units to avoid scaling
    	// it a second time.
    	setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(Dimens.nook_v5_button_textsize));
    	setAllCaps(true);
    }

    protected void onProductSet() {
    }

    /**
     * The state is applied before the style, so the style's background and text colors are set
     * last.
     */
    public void applyStyle(PurchaseButtonStyle style, int stateId, int indicator, boolean enabled, String text) {
        applyButtonState(stateId, indicator, enabled, text);

        switch (style) {
        case PRIMARY:
    		setBackgroundResource(DrawableRes2.bn_btn_primary);
    		setTextColor(primaryTextColor);
    		break;
        case SECONDARY:
    		setBackgroundResource(DrawableRes2.bn_btn_sample);
    		setTextColor(sampleTextColor);
            break;
        case SAMPLE:
    		setBackgroundResource(DrawableRes2.btn_sample);
    		setTextColor(audioSampleTextColor);
        	break;
        }

        // Setting a background resource can replace the view's padding with the drawable's own, so
        // the side padding is restored afterwards.
        setPadding(sidePadding, 0, sidePadding, 0);
    }

    private void applyButtonState(int stateId, int indicator, boolean enabled, String text) {
        setEnabled(enabled);
        // Both id and tag carry stateId, so handlers can read the current state from the view;
        // stateId must also be a string resource, because it becomes the text when none is given.
        setId(stateId);
        setTag(stateId);
    	// Download-related states show the button as activated
    	setActivated(stateId == StringResources.btn_downloading || stateId == StringResources.btn_pause || stateId == StringResources.btn_resume );
    	setAllCaps(true);
        if (text != null) {
            setText(text);
        } else {
	        setText(stateId);
        }
        ViewUtils.setTextWithIndicator(this, indicator);
    }

    /**
     * A null or empty ean is never current, even when the selected EAN is also empty.
     */
    public boolean isCurrentEan() {
    	return !TextUtils.isEmpty(ean) && LockerEanCache.selectedEan.equals(ean); 
    }
    

    /**
     * Called when the product state may have changed; overridden in subclasses.
     */
    public void onProductChanged() {
    }

    public void applyStyle(PurchaseButtonStyle style, int stateId, boolean addBorder, String text) {
    	// The boolean is forwarded as the enabled flag, with indicator 0.
    	applyStyle(style, stateId, 0, addBorder, text);
    }
    
    public void applyState(int stateId, int indicator, boolean activated) {
        // The third argument becomes the enabled flag, and no text is passed, so the text comes
        // from stateId.
        applyButtonState(stateId, indicator, activated, null);
    }

    /**
     * Stores this button's ean, or an empty string when choose is false, and returns this so calls
     * can be chained.
     */
    public AbstractPurchaseButton selectEan(boolean choose) {
    	if (choose) {
        	LockerEanCache.selectedEan = ean;
    	} else {
    		LockerEanCache.selectedEan = "";
    	}
    	return this;
    }

    @Override
    public void onAttachedToWindow() {
    	super.onAttachedToWindow();
		// The button refreshes once before registering, so it shows the current state even if no
		// update arrives.
		onProductChanged();
		observerRegistry.registerCallback(context, purchaseListener);
    }

    @Override
    public void onDetachedFromWindow() {
		// Unregistering on detach stops updates from reaching a view that is no longer in a
		// window.
		observerRegistry.unregisterCallback(purchaseListener);
    	super.onDetachedFromWindow();
    }

    public String[] getInterestedEans() {
    	// A single-element array, which holds null if ean has not been set.
    	return new String[] { ean };
    }
    
    protected ProductModel getLockerProduct() {
    	// The button's own product is used when it is already in the collection and its path
    	// equals ean; otherwise the product is looked up by ean in the locker cache.
    	if (product != null && product.isInCollection() && product.getPath().equals(ean)) {
    		return product;
    	}
    	return LockerEanCache.getInstance().getProduct(ean);
    }

	public int getListPosition() {
		return listPosition;
	}

	public void setListPosition(int listPosition) {
		this.listPosition = listPosition;
	}

 	public final boolean isProductDetailsMode() {
 		return productDetailsMode;
 	}

 	public final void setProduct(ProductModel product) {
 		this.product = product;
 		// A non-null product goes to onProductSet, while null triggers onProductChanged so
 		// subclasses can reset their display.
 		if (product != null) {
 			onProductSet();
 		} else {
 			onProductChanged();
 		}
	}

 	public final void setProductDetailsMode(boolean productDetailsMode) {
 		this.productDetailsMode = productDetailsMode;
 	}

	@Override
	public void onClick(View v) {
		// Overridden in child classes.
	}

	protected boolean canPurchase(DownloadState currentState) {
		ProductModel lockerProduct = getLockerProduct();
		// A product found in the locker is purchasable only if it is playable; without one, the
		// answer depends on currentState not being purchased, so currentState must then be
		// non-null.
		if (lockerProduct != null) {
			return lockerProduct.isPlayable();
		}
		return !currentState.isPurchased();
	}
}
