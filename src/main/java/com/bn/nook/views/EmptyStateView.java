/*
 * Shows an empty-state screen: one of two images, a title, a description and one action button,
 * filled in by category and by the current profile's permissions. Callers should call
 * setEmptyDescription and setOnEmptyStateClickListener before setCategory, because setCategory
 * reads both fields when it runs and binds listener-forwarding handlers only if a listener already
 * exists. Each button handler either opens the shop or settings, starts sideloading, or forwards
 * to the listener. showEmptyState fills the same views with caller-supplied content, and the
 * ALL_ITEMS category also uses it for the sideloading prompt.
 */
package com.bn.nook.views;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.entitlements.ProfileManager;
import app.resources5.DrawableRes2;
import app.resources5.LayoutRes2;
import app.resources5.StringResources;
import app.resources5.ViewIds;

import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NookSystemUtils;

/**
 * Empty State View
 * 
 *
 */
public class EmptyStateView extends FrameLayout {
	/**
	 * Categories that setCategory switches on; each one picks the image, the texts and the button
	 * handler.
	 */
	public static enum EmptyStateType {
		RECENT, /**Recently read items empty*/
		ALL_ITEMS, /**All items empty*/
		SHELVES, /**Shelves empty*/
		MESSAGES, /**Messages empty*/
		GENERAL_ERROR, /**General error*/
		NO_INTERNET, /**No internet connection*/
		EMPTY_SEARCH, /**None found search*/
		EMPTY_WISHLIST, /**Wishlist empty state*/
		ARCHIVE,  /** Archive empty state*/ 
		AUTHOR,  /**Author empty state*/
		EMPTY_SEARCH_WISHLIST_NOT_FOUND  /** wish list item don't found in search*/
	}
	
	/**
	 * In the branches that set an image, one of the two image views is shown and the other is
	 * hidden; RECENT uses the untinted one and the other categories use this one.
	 */
	ImageView imageView;
	ImageView imageViewNoTint;
	TextView welcomeTextView;
	TextView descriptionTextView;
	Button actionButton;
	
	/**
	 * Read only when setCategory runs, so a listener set afterwards is not bound to handlers that
	 * setCategory skipped.
	 */
	EmptyStateClickListener clickListener;
	/**
	 * Used only by the EMPTY_SEARCH and EMPTY_SEARCH_WISHLIST_NOT_FOUND categories; stays until
	 * replaced.
	 */
	String emptyDescription;
	
	LayoutInflater inflater;
	View contentView;
	Context context;
	/**
	 * Constructor
	 * @param context {@link Context}
	 * @param attrs {@link AttributeSet}
	 */
	public EmptyStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Initialize empty view.
	 * @param context {@link Context}
	 */
	private void init(Context context) {
		this.context=context;
		inflater = LayoutInflater.from(context);
		// With attachToRoot true, the layout's views become children of this FrameLayout and
		// inflate returns this view, so the lookups below search this view's own tree.
		contentView = inflater.inflate(LayoutRes2.libv3_empty_state, this, true);

		imageView = (ImageView) contentView.findViewById(ViewIds.empty_state_imageView);
		imageViewNoTint=(ImageView) contentView.findViewById(ViewIds.empty_state_imageView_No_Tint);
		welcomeTextView = (TextView) contentView.findViewById(ViewIds.empty_state_welcome_textView);
		descriptionTextView = (TextView) contentView.findViewById(ViewIds.textView2);
		actionButton = (Button)contentView.findViewById(ViewIds.button_browse);
	}
	
	/**
	 * Browse button clicked
	 * @param v
	 */
	private void onBrowseClicked(View v) {
		CommonLaunchUtils.openShop(getContext(), null);
	}
	
	/**
	 * Sideload button clicked
	 * @param v {@link View}
	 */
	private void onSideloadClicked(View v) {
	    // Launch sideloading when the content folder is not reachable yet
	    if(IntentUtils.isSideloadLaunchSupported() && !NookSystemUtils.hasContentUriNookFolder(getContext())) {
            // A launch here returns early, so the storage-permission check below is skipped on
            // the same click.
            IntentUtils.launch(getContext(), "launch_sideload");
            return;
	    }
	    
		// Reached once the content folder exists or direct launch is unsupported. With read
		// permission it launches sideloading; without it, it sends the force-scan broadcast once
		// and then sets the flag, so later clicks without permission do nothing.
		if (NookSystemUtils.hasStoragePermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
			IntentUtils.launch(getContext(), "launch_sideload");
		} else {
			if(!NookSystemUtils.isSideloadPermissionEnabled(getContext())) {
				Intent intent = new Intent("com.bn.nook.intent.FORCE_SCAN_SIDELOAD_CONTENT");
				IntentUtils.sendIntent(getContext(), intent);
				NookSystemUtils.setSideloadPermissionEnabled(getContext(), true);
			}
		}
	}

	/**
	 * Browse all book button clicked
	 * @param v Browse all book {@link View}
	 */
	private void onBrowseAllClicked(View v) {
		CommonLaunchUtils.openShop(getContext(), null);
	}

	/**
	 * Refresh button clicked
	 * @param v Refresh {@link View}
	 */
	private void onRefreshClicked(View v) {
		// The refresh handler is bound even without a listener, so it checks for one here.
		if(clickListener != null) {
			clickListener.onActionClicked();
		}
	}
	
	/**
	 * Messages button clicked
	 * @param v message {@link View}
	 */
	private void onMessageClicked(View v) {
		CommonLaunchUtils.openSettings(getContext());
	}

	/**
	 * Retry button clicked
	 * @param v {@link View}
	 */
	private void onRetryClicked(View v) {
		// setCategory binds this handler only when a listener exists, so it calls the listener
		// without a check.
		clickListener.onActionClicked();
	}
	
	/**
	 * No internet retry clicked
	 * @param v
	 */
	private void onNoInternetRetryClicked(View v) {
		if(clickListener!=null) {
			clickListener.onActionClicked();
		}
	}
	
	/**
	 * Search Change setting clicked
	 * @param v {@link View}
	 */
	private void onSearchSettingClicked(View v) {
		// Like the retry handler, this is bound only when a listener exists.
		clickListener.onActionClicked();
	}
	
	/**
	 * Wishlist search action clicked
	 * @param v {@link View}
	 */
	private void onWishlistClicked(View v) {
		clickListener.onActionClicked();
	}
	
	/**
	 * Back to library clicked
	 * @param v View
	 */
	private void onBackToLibraryClicked(View v) {
		clickListener.onActionClicked();
	}
	
	/**
	 * Set category of EmptyView
	 * @param category {@link EmptyStateType}
	 */
	public void setCategory(EmptyStateType category) {
		// Only the two image views are reset here; text, button visibility and the button listener
		// from an earlier call carry over unless the chosen branch sets them.
		imageView.setVisibility(View.VISIBLE);
		imageViewNoTint.setVisibility(View.GONE);
		// The profile and its permissions are loaded again on every call; profileId selects which
		// permissions to load.
		ProfileManager.ProfileInfo profInfo= ProfileManager.getCurrentProfileInfo2(getContext().getContentResolver());
		ProfileManager.ProfilePermissions proPer=ProfileManager.loadPermissionsAndPreferences(getContext(), profInfo.profileId);
		switch (category) {
		case RECENT:
			String recent_lib;
			// A profile id of 0 gets a single space as the title instead of the formatted
			// greeting.
			if(profInfo.getProfileId() == 0){
				 recent_lib=" ";
			}else{
				String name=profInfo.getFirstName();
				// A null first name is formatted as an empty string, so the greeting never
				// contains the text "null".
				recent_lib = String.format(context.getString(StringResources.empty_state_welcome_recent_lib), name != null ? name : "");
		    }		
			boolean isEntitlePer = proPer.hasPermission("entitleBooks");
			boolean isShopPer=proPer.hasPermission("shop");
			// The restricted layout applies to a child profile lacking either permission. Example:
			// entitleBooks granted but shop denied gives the disabled-shop message; both denied
			// gives the combined message.
			if(ProfileManager.isCurrentChildProfile(context) && (!isEntitlePer||!isShopPer)){
				imageView.setVisibility(View.GONE);
				welcomeTextView.setVisibility(View.GONE);
				if(!isEntitlePer&&!isShopPer){
					descriptionTextView.setText(context.getString(StringResources.empty_state_desc_kids_disable_shop_library_message,profInfo.getFirstName()));
				}else if(!isShopPer){
					descriptionTextView.setText(context.getString(StringResources.empty_state_desc_kids_disable_shop_message,profInfo.getFirstName()));
				}else{
					descriptionTextView.setText(context.getString(StringResources.empty_state_desc_all_items_for_kids,profInfo.getFirstName()));
				}
				actionButton.setVisibility(View.GONE);				
			}else{
			// The normal path swaps to the untinted image and keeps the button's existing text and
			// visibility.
			imageViewNoTint.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			imageViewNoTint.setImageResource(DrawableRes2.current_read_empty_new1);
			welcomeTextView.setText(recent_lib);
			descriptionTextView.setText(StringResources.empty_state_desc_recent_lib);
			actionButton.setOnClickListener(this::onBrowseClicked);
			}			
			break;
		case ALL_ITEMS:
			// A child profile without entitleBooks gets text only; the sideloaded-content message
			// is chosen when viewSideloaded is granted.
			if(ProfileManager.isCurrentChildProfile(context) && !proPer.hasPermission("entitleBooks")){
				imageView.setVisibility(View.GONE);
				welcomeTextView.setVisibility(View.GONE);
				if(proPer.hasPermission("viewSideloaded")){
					StringBuilder strBuild=new StringBuilder();
					String emptyStore= context.getString(StringResources.empty_state_desc_all_items_for_kids_view_sidelaod, profInfo.getFirstName());
					strBuild.append(emptyStore);
					descriptionTextView.setText(strBuild.toString());
					actionButton.setVisibility(View.GONE);
					// If read permission is held, or the content folder is missing, the
					// sideloading-disabled text is appended and the screen is rebuilt through
					// showEmptyState with an enable-sideloading button. This brings back the
					// button hidden just above.
					if( NookSystemUtils.hasStoragePermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) ||
							!NookSystemUtils.hasContentUriNookFolder(getContext())){
						strBuild.append(context.getString(StringResources.empty_device_files_sideloading_disabled));
						// An image id of -1 hides the tinted image, and the null title goes to the
						// title view, which is already hidden.
						showEmptyState(-1, null, strBuild.toString(),
								context.getString(StringResources.action_enable_sideloading),this::onSideloadClicked);
					}
				}else{
					actionButton.setVisibility(View.GONE);
					descriptionTextView.setText(context.getString(StringResources.empty_state_desc_all_items_for_kids,profInfo.getFirstName()));
				}
			}else{
			imageView.setImageResource(DrawableRes2.bn_lib_all_titles);
			welcomeTextView.setText(StringResources.empty_state_welcome_all_items);
			descriptionTextView.setText(StringResources.empty_state_desc_all_items);
			actionButton.setOnClickListener(this::onBrowseAllClicked);
			}
			break;
		case SHELVES:
			// This branch checks the profile's own child flag rather than isCurrentChildProfile,
			// which the RECENT and ALL_ITEMS branches use.
			if(profInfo.isChild() && !proPer.hasPermission("entitleBooks")){
				imageView.setVisibility(View.GONE);
				welcomeTextView.setVisibility(View.GONE);
				if(proPer.hasPermission("viewSideloaded")){
					descriptionTextView.setText(context.getString(StringResources.empty_state_desc_shelves_for_kids_view_sideloaded, profInfo.getFirstName()));
					
				}else{
					descriptionTextView.setText(context.getString(StringResources.empty_state_desc_shelves_for_kids, profInfo.getFirstName()));
				}
				actionButton.setVisibility(View.GONE);
			}else{
			imageView.setImageResource(DrawableRes2.bn_lib_empty_shelves);
			welcomeTextView.setText(StringResources.empty_state_welcome_shelves);
			descriptionTextView.setText(StringResources.empty_state_desc_shelves);
			// Visibility is set explicitly here because an earlier category may have hidden the
			// button.
			actionButton.setText(StringResources.refresh);
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setOnClickListener(this::onRefreshClicked);
			}
			break;
		case MESSAGES:
			imageView.setImageResource(DrawableRes2.bn_profile_no_message);
			welcomeTextView.setText(StringResources.empty_state_message_header);
			descriptionTextView.setText(StringResources.empty_state_message);
			actionButton.setText(StringResources.empty_state_message_action);
			actionButton.setOnClickListener(this::onMessageClicked);
			break;
		case GENERAL_ERROR:
			imageView.setImageResource(DrawableRes2.bn_general_error_msg);
			welcomeTextView.setText(StringResources.empty_state_general_error_header);
			descriptionTextView.setText(StringResources.empty_state_general_error);
			actionButton.setText(StringResources.empty_state_retry);
			// Without a listener the button keeps whatever click handler it had before.
			if(clickListener!=null){
				actionButton.setOnClickListener(this::onRetryClicked);
			}
			break;
		case NO_INTERNET:
			imageView.setImageResource(DrawableRes2.bn_no_internet);
			welcomeTextView.setText(StringResources.empty_state_no_internet_header);
			descriptionTextView.setText(StringResources.empty_state_no_internet);
			actionButton.setText(StringResources.empty_state_retry);
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setOnClickListener(this::onNoInternetRetryClicked);			
			break;
		case EMPTY_SEARCH:
			imageView.setImageResource(DrawableRes2.bn_empty_search_result);
			welcomeTextView.setText(StringResources.empty_state_general_error_header);
			// A caller-set description replaces the default text and shows a change-setting
			// button; without one, the default text is shown and the button is hidden.
			if (emptyDescription!=null) {
				descriptionTextView.setText(emptyDescription);
				actionButton.setText(StringResources.empty_state_change_setting);
				actionButton.setVisibility(View.VISIBLE);
			}else{
				descriptionTextView.setText(StringResources.empty_state_search);
				actionButton.setVisibility(View.GONE);
			}
			if(clickListener != null){
				actionButton.setOnClickListener(this::onSearchSettingClicked);
			}
			break;
		case EMPTY_SEARCH_WISHLIST_NOT_FOUND:
			imageView.setImageResource(DrawableRes2.bn_empty_search_result);
			welcomeTextView.setVisibility(View.GONE);
			// Shows emptyDescription as it stands, which is null if the caller never set it.
			descriptionTextView.setText(emptyDescription);
			actionButton.setVisibility(View.GONE);
			if(clickListener != null) {
				actionButton.setOnClickListener(this::onWishlistClicked);
			}
			break;
		case EMPTY_WISHLIST:
			imageView.setImageResource(DrawableRes2.bn_lib_empty_wishlist);
			welcomeTextView.setText(StringResources.empty_state_wishlist_header);
			descriptionTextView.setText(StringResources.empty_state_wishlist);
			actionButton.setVisibility(View.GONE);
			break;
		case ARCHIVE:
            if (profInfo.isChild() && !proPer.hasPermission("entitleBooks")) {
				imageView.setVisibility(View.GONE);
				welcomeTextView.setVisibility(View.GONE);
				descriptionTextView.setText(context.getString(StringResources.empty_state_desc_archive_disable_kids,profInfo.getFirstName()));
				actionButton.setVisibility(View.GONE);
            } else {
				imageView.setImageResource(DrawableRes2.bn_lib_all_titles);
				welcomeTextView.setText(StringResources.empty_state_archive);
				descriptionTextView.setText(StringResources.empty_state_desc_archive);
				// The back-to-library button appears only when a listener exists to handle it.
				if (clickListener != null) {
					actionButton.setVisibility(View.VISIBLE);
					actionButton.setText(StringResources.empty_state_back_to_library);
					actionButton.setOnClickListener(this::onBackToLibraryClicked);
                } else {
					actionButton.setVisibility(View.GONE);
				}
			}
			break;
		case AUTHOR:
			imageView.setImageResource(DrawableRes2.bn_lib_empty_author_view);
			// The title is cleared but stays visible.
			welcomeTextView.setText("");
			descriptionTextView.setText(StringResources.empty_state_desc_author);
			actionButton.setVisibility(View.GONE);
			break; 		
		// Every enum constant has its own case, so this branch is not reached with a non-null
		// category.
		default:
			break;
		}
	}
	
	/**
	 * Set empty state description
	 * @param description String
	 */
	public void setEmptyDescription(String  description) {
		emptyDescription=description; 
	}
	
	/**
	 * Set click listener
	 * @param listener {@link EmptyStateClickListener}
	 */
	public void setOnEmptyStateClickListener(EmptyStateClickListener listener) {
		this.clickListener = listener;
	} 
	
	/**
	 * Empty state click listener
	 * 
	 *
	 */
	public interface EmptyStateClickListener {

		/**
		 * Called when the empty state action is clicked.
		 */
		void onActionClicked();
	}
	
	/**
	 * Set empty view with custom description, title and action
	 * @param imageId Image resource id
	 * @param title title
	 * @param description description
	 * @param actionLabel action label
	 * @param actionClick action click listener
	 */
	public void showEmptyState(int imageId, String title, String description, String actionLabel, View.OnClickListener actionClick) {
		// Any negative id hides the tinted image and leaves the untinted image as it was; a zero
		// or positive id shows the tinted image with that resource and hides the untinted one.
		if (imageId < 0) {
			imageView.setVisibility(GONE);
		} else {
			imageView.setVisibility(VISIBLE);
			imageViewNoTint.setVisibility(GONE);
			imageView.setImageResource(imageId);
		}
		welcomeTextView.setText(title);
		descriptionTextView.setText(description);
		
		// The button is shown only when both a non-empty label and a handler are given; for
		// example, a label with a null handler hides it.
		if (TextUtils.isEmpty(actionLabel) || actionClick == null) {
			actionButton.setVisibility(GONE);
		} else {
			actionButton.setText(actionLabel);
			actionButton.setOnClickListener(actionClick);
			actionButton.setVisibility(VISIBLE);
		}
	}
}
