/*
 * Shows one word from the dictionary lookup history. onCreate reads the fragment arguments and
 * loads that word's row (book title, page, date, context, ean and reader locations) into fields.
 * onCreateView runs after it, inflates the layout, binds those fields through bindLookupDetails
 * and loads the full definition. Without an item id, fullDefinitionView stays null, so the pause,
 * resume and paging methods skip it. The cover and an 'Open Book' link appear only for a rentable,
 * user-openable product found by ean, and tapping opens the reader at the stored locations.
 */
package com.lorvoro.app.dictionarylookup;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.resources4.ColorRes;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.dictionary.LookupEntry;
import com.bn.nook.dictionary.LookupFullDefinitionView;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.ReaderUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.productview.BadgeInfo;
import com.lorvoro.productview.ProductView2;
import com.lorvoro.productview.ProductView2.ProductMix;
import ui.ProductClickListener;

import java.text.DateFormat;
import java.util.Calendar;

public class LookupWordDetailFragment extends Fragment {

    /**
     * These display fields are filled in onCreate from the lookup row; they stay null when there
     * is no item id or the query finds no row.
     */
    private String bookTitle;
    /**
     * The looked-up word from the "item_id" argument; onCreateView clears it while importing, and
     * bindLookupDetails searches for it without regard to case so it can be bolded in the context.
     */
    private String itemId;
    private String pageNumber;
    private String lastUpdated;
    private String lookupContext;

    private ProductView2 productView;
    private LookupFullDefinitionView fullDefinitionView;

    /**
     * Locale date format, created on first use by formatLastUpdated and reused afterwards.
     */
    private DateFormat dateFormat;

    /**
     * Book key from the lookup row: an all-digit value is looked up in the product database, and
     * any other value as a sideloaded item.
     */
    private String ean;
    /**
     * Reader start and end locations from the row, passed to bindLookupDetails as startLoc and
     * endLoc and on to the reader when the book is opened.
     */
    private String rmsdkStartLoc;
    private String endLoc;
    /**
     * True only when the arguments hold "start_import" and no "item_id"; onCreateView then drops
     * the item id so nothing is bound.
     */
    private boolean importing;

    /**
     * Static entry used by the 'Open Book' link span, which checks showDetails before calling it.
     */
    static void openBookFromLink(LookupWordDetailFragment detailFragment, final ProductModel clickProduct, final String startLoc, final String endLoc) {
        detailFragment.openBook(clickProduct, startLoc, endLoc);
    }

    /**
     * Returns null for an empty ean, for an ean with no product, and for a product that isn't
     * rentable; for example "12345" is read from the database, while "abc12" goes through the
     * parcelable lookup.
     */
    private ProductModel findProduct(String ean) {
        if (TextUtils.isEmpty(ean)) {
            return null;
        }

        // Anything that isn't all digits is treated as sideloaded
        boolean isSideloaded = !(ean.matches("^[0-9]+$"));
        Log.d("LookupWordDetailFragment", "getProductObject " + ean + ", is sideload: " + isSideloaded);

        ProductModel p;
        if (isSideloaded) {
            p = ProductUtils.getParcelableProductByEan(getActivity(), ean);
        } else {
            p = ProductUtils.getProductFromDatabase(getActivity(), ean);
        }
        if (p == null || !p.isRentable()) {
            p = null;
        }
        return p;
    }

    /**
     * Builds the added-on text as the locale date, a space, then the time; returns null for 0, a
     * case that onCreate already maps to a null lastUpdated.
     */
    private String formatLastUpdated(long time) {
        if(time==0) {
            Log.v("LookupWordDetailFragment", "INVALID - got zero for time in millis - returning");
            return null;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        if (dateFormat == null) {
            dateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
        }
        // FORMAT_SHOW_TIME yields the time of day, so the date part comes from dateFormat instead.
        String dayStr = DateUtils.formatDateTime(getActivity(), time, DateUtils.FORMAT_SHOW_TIME);
        String dateStr = dateFormat.format(cal.getTime());
        String formattedDate = dateStr + " " + dayStr;
        return formattedDate;
    }

    /**
     * Static entry for the context view's click listener; the reader opens only when showDetails
     * was true at bind time.
     */
    public static void onOpenClick(LookupWordDetailFragment detailFragment,
						boolean showDetails, ProductModel clickProduct,
						String startLoc, String endLoc, View v) {
        detailFragment.openBookIfChecked(showDetails, clickProduct, startLoc, endLoc, v);
    }

    private void openBookIfChecked(boolean showDetails, ProductModel clickProduct, String appId,
			String productId, View v) {
        if (showDetails) {
            openBook(clickProduct, appId, productId);
        }
    }

    /**
     * Openability is checked again at click time before the reader is launched asynchronously with
     * the stored locations.
     */
    private void openBook(ProductModel clickProduct, String appId, String productId) {
        if (clickProduct.isUserOpenable(getActivity())) {
            ReaderUtils.launchReaderAsync(getActivity(), clickProduct, appId, appId, productId);
        }
    }

	/**
	 * Requires onCreateView to have run with an item id, since fullDefinitionView is only set
	 * then.
	 */
	public void stopFullDefinition() {
		fullDefinitionView.goToNextPage();
	}
	
	public void startFullDefinition() {
		 fullDefinitionView.goToPrevPage();
	}

    /**
     * A null bookTitle hides the title, page and context and skips the cover. A non-null one shows
     * the title, the page when given, the context with the word in bold and the product cover.
     * itemId must be non-null here, because the context search calls itemId.toLowerCase().
     */
    public void bindLookupDetails(View root, String ean,
                           String bookTitle, String pageNumber, 
                           String lastUpdated, final String lookupContext, 
                           final String startLoc, final String endLoc) {
    	
        TextView bookTitleView = (TextView) root.findViewById(ViewIds.dl_book_title);
        if(bookTitle!=null) {
        	bookTitleView.setText(bookTitle);
        	bookTitleView.setVisibility(View.VISIBLE); 
        }else {
        	bookTitleView.setVisibility(View.GONE);
        }
        
        TextView pageNumView = (TextView) root.findViewById(ViewIds.dl_pagenum);
        if(bookTitle!=null && pageNumber!=null) {
        	pageNumView.setText(pageNumber);
        }else {
        	pageNumView.setVisibility(View.GONE);
        }

        TextView updatedView = (TextView) root.findViewById(ViewIds.dl_lastupdated);
        if(lastUpdated!=null) {
            updatedView.setText(lastUpdated);
        }
        
        TextView lookupContextView = (TextView) root.findViewById(ViewIds.dl_lookup_context);
        final ProductModel clickProduct = findProduct(ean);
        // The link and the click-through act only when a rentable product is found and the user
        // can open it.
        final boolean showDetails = (clickProduct != null && clickProduct.isUserOpenable(getActivity()));
        
        if(bookTitle!=null) {
	        // A null context becomes empty, so only the 'Open Book' line can appear in that case.
	        String llc = lookupContext == null ? "" : lookupContext;
	        SpannableStringBuilder sb = new SpannableStringBuilder(llc);
	        
		    // Highlight lookup word in bold.
	        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
		    // Case-insensitive search that bolds only the first match, spanning itemId's length;
		    // e.g. context "...a Quick fox..." with itemId "quick" finds index 5 and bolds
		    // characters 5 to 10, "Quick".
		    int idx = llc.toLowerCase().indexOf(itemId.toLowerCase());
		    if (idx >= 0) {
		        sb.setSpan(boldSpan, idx, idx + itemId.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		    }
	        // The whole context text is tappable, and ProductClickListener gets the same
	        // showDetails, product and locations as the link span.
	        lookupContextView.setOnClickListener(new ProductClickListener(this, showDetails, clickProduct, startLoc, endLoc));
	        
	        ClickableSpan linksClickableSpan = new ClickableSpan() {
	            @Override
	            public void onClick(View v) {
	                if (showDetails) {
	                    openBookFromLink(LookupWordDetailFragment.this, clickProduct, startLoc, endLoc);
	                }
	            }
	
	            @Override
	            public void updateDrawState(TextPaint paint) {
	                // Link text takes the dictionary link color and is underlined as well on EPD
	                // devices.
	                paint.setColor(getResources().getColor(ColorRes.dictionary_link));
	                if (EpdUtils.isEnabled()) {
	                    paint.setUnderlineText(true);
	                }
	            }
	        };
	
	        if (showDetails) {
	            //Add 'Open Book' to context text
	            String openBookLabel = getResources().getString(StringResources.dl_open_book);
	            // The newline goes in only after non-empty context, so with an empty context the
	            // label sits on the first line.
	            if (llc.length() > 0) {
	                sb.append("\n");
	            }
	            int start = sb.length();
	            sb.append(openBookLabel);
	            // The span starts where the label was appended and ends at the label's end, so it
	            // covers the label and none of the context.
	            sb.setSpan(linksClickableSpan, start, openBookLabel.length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        }
	
	        lookupContextView.setText(sb);
        }else {
        	lookupContextView.setVisibility(View.GONE);
        }
        
        if(bookTitle!=null) {
	        ViewGroup bookCover = (ViewGroup) (root.findViewById(ViewIds.dl_book_cover_view));
	        ProductMix productMix = ProductView2.ProductMix.INTERESTS_ONLY;
	        // The product view is created once per cover container and reused on later binds.
	        if(productView==null || bookCover.getChildCount()==0) {
	            bookCover.addView(productView = new ProductView2(getActivity(), bookCover, productMix,
	                    4, ProductView2.SizeMode.MEDIUM));
	        }
	        // The cover is shown only for a found product; otherwise its container is hidden.
	        if (clickProduct!=null) {
	            ProductView2 bv = (ProductView2)bookCover.getChildAt(0);
	            BadgeInfo badgeInfo = (new BadgeInfo.BadgeInfoFactory()).setNew().forProduct(clickProduct);
	            bv.bind(false, badgeInfo);
	            bookCover.setVisibility(View.VISIBLE);
	        }else {
	        	bookCover.setVisibility(View.GONE);
	        }	
        }
        
        // The header is made visible on every bind, whatever the book data.
        root.findViewById(ViewIds.dl_lookuphistory_header).setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here. "item_id" takes precedence over "no_items" and
        // "start_import", and with none of these keys importing stays false.
        if(getArguments().containsKey("item_id")){
        	itemId = getArguments().getString("item_id");
        	importing = false;
        }else {
        	itemId = null;
        	
        	if(getArguments().containsKey("no_items")) {
        		 Log.v("LookupWordDetailFragment", "NO ITEMS IN DB....---->");
        		 importing = false;
        	}else if(getArguments().containsKey("start_import")) {
        		 Log.v("LookupWordDetailFragment", "STARTING IMPORT ON LAUNCH...");
        		 importing = true;
        	}
        }

        if(itemId!=null){
	        // Only the first matching row is read, and the cursor is closed afterwards.
	        Cursor retCursor = LookupWordsCursorAdapter.queryLookupWord(getActivity(), itemId);
	        if (retCursor != null) {
	            if (retCursor.moveToFirst()) {
	                bookTitle = retCursor.getString(retCursor.getColumnIndex("book_title"));
	                // Stored values get a display prefix, e.g. pagenumber "42" becomes "page: 42";
	                // a lastupdated of 0 gives a null date line.
	                pageNumber = "page: " + retCursor.getString(retCursor.getColumnIndex("pagenumber"));
	                long lastMillis = retCursor.getLong(retCursor.getColumnIndex("lastupdated"));
	                lastUpdated = lastMillis == 0 ? null : "added on: " + formatLastUpdated(lastMillis);
	                lookupContext = retCursor.getString(retCursor.getColumnIndex("lookup_context"));
		                if(lookupContext!=null) {
		                   	// Newlines become spaces, then the text is trimmed and wrapped in
		                   	// ellipses, e.g. "the\nquick " becomes "...the quick...".
		                   	lookupContext = "..." + lookupContext.replaceAll("\n", " ").trim() + "...";
		                }
	                ean = retCursor.getString(retCursor.getColumnIndex("ean")); 
	                rmsdkStartLoc = retCursor.getString(retCursor.getColumnIndex("rmsdk_start_loc")); 
	                endLoc = retCursor.getString(retCursor.getColumnIndex("rmsdk_end_loc")); 
	            }
	           retCursor.close();
	        }
        }else {
        	// With no item every displayed field is cleared, so a later bind has nothing to show.
        	bookTitle  = null;
            pageNumber = null;
            lastUpdated = null;
            lookupContext = null;
            ean = null; 
            rmsdkStartLoc = null;
            endLoc = null;
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = (View) inflater.inflate(LayoutRes2.dl_fragment_lookupword_detail, container, false);

	    // While importing, itemId is cleared, so the detail and definition views are left unset.
	    if(importing) {
	    	itemId = null;
	    }
	    
	    if(itemId!=null) {
	    	((TextView) v.findViewById(ViewIds.dl_lookupword_detail)).setText(itemId);
	    	v.findViewById(ViewIds.dl_lookupword_detail).setVisibility(View.VISIBLE);
	         
		    // Load the full definition view
		    fullDefinitionView = (LookupFullDefinitionView) v.findViewById(ViewIds.dl_lookup_full_defn_view);
		    // The definition's main layout is made to fill its parent, reusing its existing params
		    // when there are any.
		    View view = fullDefinitionView.findViewById(ViewIds.lookup_layout_main);
		    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		    if (layoutParams == null) {
		        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
		                RelativeLayout.LayoutParams.MATCH_PARENT);
		    } else {
		        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		    }
		    view.setLayoutParams(layoutParams);
		      
		    // Binding runs before the definition is set up, and both use the fields loaded in
		    // onCreate.
		    bindLookupDetails(v, ean, bookTitle, pageNumber, lastUpdated, lookupContext, rmsdkStartLoc, endLoc);	    
		    fullDefinitionView.setupFullDefinitionView(LookupEntry.createWithTerm(itemId));
	        fullDefinitionView.setVisibility(View.VISIBLE);
	    }

		return v;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// fullDefinitionView is null when no item was shown, so the web view is paused and resumed
		// only when it exists.
		if (fullDefinitionView != null) {
			fullDefinitionView.pauseWebView();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (fullDefinitionView != null) {
			fullDefinitionView.resumeWebView();
		}
	}

	/** Turns the shown definition one page on; nothing is shown before an item is. */
	public void nextPage() {
		if (fullDefinitionView != null) {
			fullDefinitionView.goToNextPage();
		}
	}

	/**
	 * Same null guard as nextPage; moves the definition back one page.
	 */
	public void previousPage() {
		if (fullDefinitionView != null) {
			fullDefinitionView.goToPrevPage();
		}
	}
}
