/*
 * Shows a product's overview section: a collapsible synopsis, an app-info block for non-kids apps,
 * and two plain-text detail blocks, one for subscription or catalog terms and one for product
 * facts. The constructor inflates the layout and wires the expand control. The first bind stores
 * the product and calls populate, which fills the detail blocks, builds the app HTML and picks a
 * synopsis source. When no local synopsis fits, a background thread checks the network and posts
 * to the main looper. From there the view either shows the product's fallback text or starts a
 * cloud synopsis task whose callbacks write into the same text view. After release, later binds
 * and the task's text callbacks leave the views alone.
 */
package com.lorvoro.lib.shop.productdetails;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.FormatUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ProductInfoUtils;
import com.lorvoro.lib.shop.widget.EllipsizedTextView;
import com.lorvoro.usage.AnalyticsManager;

import app.cloud2.FailureResult;
import app.resources4.DimensionIds;
import app.resources4.IntegerRes;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.shop.product.AbstractGetProductTask;
import app.shop.product.InStoreSessionHelper;
import app.shop.product.SynopsisTask;
import app.support.LocaleUtil;

import java.util.List;

/**
 * Built in code rather than from XML, since its only constructor takes the cloud client, a limited
 * flag and a collapse listener.
 */
public class ProductOverviewView extends RelativeLayout {

	private final Context context;
	private final LayoutInflater inflater;

	private final BnCloudRequestClient cloudSession;
	/**
	 * When true, subscription prices are left out of the detail block, and a non-standalone
	 * product's stored synopsis is skipped, so its synopsis comes from the network path.
	 */
	private final boolean limited;
	private final TextView expandButton;
	private final TextView appInfoView;
	private final EllipsizedTextView overviewText;

	/**
	 * Set once by release and never cleared; bind and the synopsis task's text callbacks check it
	 * before touching the views.
	 */
	private boolean released;
	
	/**
	 * Null until the first bind; the click listener and synopsis callbacks read it when they run,
	 * so they see the most recently bound product.
	 */
	private ProductModel product;
	/**
	 * When present, stands in for product as the source of subscription, catalog and current-issue
	 * details.
	 */
	private ProductModel alternateProduct;
	
	/**
	 * Set only at the end of populate, so the views are drawn by the first bind whose populate
	 * completes.
	 */
	private boolean initialized;
	/**
	 * Written by bind and passed to the file-size text lookup.
	 */
	private volatile long timestamp;
	
	
	public ProductOverviewView(Context context, BnCloudRequestClient cloudSession, boolean limited, final CollapseListener listener) {
        super(context);

        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        inflater = LayoutInflater.from(context);
		this.context = context;
		this.cloudSession = cloudSession;
        this.limited = limited;

		// applyPadding must follow inflation because it finds the children by id.
		inflater.inflate(LayoutRes2.product_details__overview, this, true);
		applyPadding();

		appInfoView = (TextView)findViewById(ViewIds.app_info);
        appInfoView.setFocusable(true);

		overviewText = (EllipsizedTextView)findViewById(ViewIds.pd_overview_tab_text);
        overviewText.setFocusable(true);

        // Number of lines the synopsis shows while collapsed.
        int valLineCount = getResources().getInteger(IntegerRes.pdp_overview_collapse_lines_count);

        overviewText.setEllipsizedLineCount(valLineCount);

        // Acts only when the listener reports true: the expand control is shown at a taller
        // minimum height and the app info is hidden.
        overviewText.setExpansionListener(new EllipsizedTextView.ExpansionListener() {
            @Override
            public void onExpansionChanged(boolean expanded) {
                if (expanded) {
                    expandButton.setVisibility(View.VISIBLE);
                    
                    LayoutParams layoutParams=(LayoutParams) expandButton.getLayoutParams();
                    layoutParams.height = getResources().getDimensionPixelSize(DimensionIds.expanded_overview_more_min_height);
                    expandButton.setLayoutParams(layoutParams);
                    appInfoView.setVisibility(View.GONE);               
                    
                }
            }
        });
        
        // Shared by the synopsis text and the expand control. It reads isExpanded before toggling,
        // so each branch describes the state being left. Leaving the expanded state relabels the
        // control to expand, hides app info and notifies the listener. Leaving the collapsed state
        // relabels it to collapse, shows app info for non-kids apps and records the expansion for
        // analytics.
        OnClickListener expandClickListener = new OnClickListener(){
            @Override
            public void onClick(View v) {
            	if(overviewText.isExpanded()){
            		expandButton.setText(StringResources.pd_overview_expand);
                    expandButton.setContentDescription(getResources().getString(StringResources.pd_expand_icon));
                    appInfoView.setVisibility(View.GONE);  
                    if(listener != null) {
                        listener.onCollapse();
                    }
            	}else{
            		expandButton.setText(StringResources.pd_overview_collapse);
                    expandButton.setContentDescription(getResources().getString(StringResources.pd_collapse_icon));
                    if(product.isAppProduct() && !product.isKidsApp()){
                        appInfoView.setVisibility(View.VISIBLE);  
                    }
                    AnalyticsManager.getInstance().pdpData.mOveriewExpanded = true;
            	}
                overviewText.setExpanded(!overviewText.isExpanded());
            }
        };
        
		overviewText.setOnClickListener(expandClickListener);

		// Assigned after both listeners are built; they read it only when invoked, after the
		// constructor has finished.
		expandButton = (TextView)findViewById(ViewIds.expand_overview);
		expandButton.setOnClickListener(expandClickListener);
	}
	
	/**
	 * Builds two newline-separated text blocks and shows each block's layout only when its trimmed
	 * text is non-empty; in 3D mode it returns before touching either. Apps get only developer and
	 * version lines. Other products may get subscription or catalog lines in periodBuf, and
	 * edition, ISBN, publisher, date, page count, size and download lines in detailBuf.
	 */
	private void fillDetailInfo(boolean threeD) {
    	if(threeD) {
    		Log.e("ExpandedOverviewView", "Disable book info when it is EOB");
    		return;
    	}
    	
    	final Resources res = getResources();
    	
    	StringBuilder periodBuf = new StringBuilder();
    	StringBuilder detailBuf = new StringBuilder();
    	if (product.isAppProduct()) {
            detailBuf.append(formatLabel(res.getString(StringResources.app_developer_field), product.getBrand())).append('\n');
            detailBuf.append(formatLabel(res.getString(StringResources.app_version_field), product.getPublisher())).append('\n');
    	} else {
	    	if (product.isLocallyPlayable()) {
	    		// The alternate product, when bound, supplies the catalog and subscription
	    		// details.
	    		ProductModel parent = alternateProduct != null ? alternateProduct : product;
	    		if (parent.isCatalog()) {
					periodBuf.append(res.getString(StringResources.pd_catalog_price_free)).append('\n');
					periodBuf.append(res.getString(StringResources.pd_catalog_explanation_text)).append('\n');
	
					String edition = parent.getThumbnailUrl();
					if (!TextUtils.isEmpty(edition)) {
						periodBuf.append(res.getString(StringResources.pd_catalog_current_edition, edition)).append('\n');
					}
	
					periodBuf.append(res.getString(StringResources.pd_catalog_cataloger, parent.getFullTitle())).append('\n');
	
				} else {
					// purchase options
					if(!limited) {
						List<ProductInfo.PurchaseOption> purchaseOptions = parent.getPurchaseOptions();
                        float purchaseFactor[] = new float[2];

                        // purchaseFactor receives one divisor per option slot; it turns each
                        // option's total into the per-period price shown first.
                        ProductInfoUtils.fillFrequencyFactors(parent, purchaseFactor);
                        if ((purchaseOptions != null) && (purchaseOptions.size() > 1)) {
                            float purchaseOptionsPrice[] = new float[2];
                            // with several options fill the annual (index 1) and monthly (index 0) prices,
                            // else just the simple monthly price
                            parent.fillPurchaseOptions(purchaseOptionsPrice, new String[2], new String[2]);
                            // Example: an annual total of 24.00 with a factor of 12 gives 2.00 and
                            // 24.00 as the two format arguments.
                            if (purchaseOptionsPrice[1] > 0) {
                                Object[] params = {parent.formatPrice(getContext(), purchaseOptionsPrice[1] / purchaseFactor[1]), parent.formatPrice(getContext(), purchaseOptionsPrice[1])};
                                periodBuf.append(res.getString(StringResources.pd_periodical_annual_subscription_price, params)).append('\n');
                            }
                            if (purchaseOptionsPrice[0] > 0) {
                            	Object[] params = {parent.formatPrice(getContext(), purchaseOptionsPrice[0] / purchaseFactor[0]), parent.formatPrice(getContext(), purchaseOptionsPrice[0])};
                            	periodBuf.append(res.getString(StringResources.pd_periodical_monthly_subscription_price, params)).append('\n');
                            }
    					} else {
    			        	// With at most one purchase option, only the simple monthly line is
    			        	// written.
    			        	periodBuf.append(res.getString(StringResources.pd_periodical_monthly_subscription_price_simple, parent.getPriceWithMonthly(getContext()))).append('\n');
    					}
					}
	
					// The free-trial line is added whether or not prices were shown, including
					// when limited is set.
					periodBuf.append(res.getString(StringResources.pd_periodical_free_trial_subscription)).append('\n');

					String edition = parent.getEdition();
					if (!TextUtils.isEmpty(edition)) {
						periodBuf.append(res.getString(StringResources.pd_periodical_delivered, edition)).append('\n');
					}
				}
	    	}

			if (product.isAudiobook()) {
				String edition = null;
				
				// The literal text "null" counts as no value, and the abridged label is used
				// instead.
				if(!product.getStoreUrl().equals("null") ){
					edition = product.getStoreUrl();
				}else{
					edition = res.getString(StringResources.edition_type_abridged);
				}
				
				if (!TextUtils.isEmpty(edition)) {
	                detailBuf.append(res.getString(StringResources.pd_edition_type, edition)).append("\n");
				}

	            String runtime = product.getRuntime2();
				if (!TextUtils.isEmpty(runtime)) {
	                detailBuf.append(res.getString(StringResources.pd_runtime, runtime)).append("\n");
				}
			}
	
	        // Standalone products skip both the ISBN line and the download-status lines below.
	        if (!product.isStandalone()) {
	            String isbn = product.getPath();
	            if (!TextUtils.isEmpty(isbn)) {
	                detailBuf.append(res.getString(StringResources.pd_isbn, isbn)).append("\n");
	            }
	        }
	
	        if (!product.isCatalog()) {
		        String publisher = product.getFullTitle();
				if (!TextUtils.isEmpty(publisher)) {
	                detailBuf.append(res.getString(StringResources.pd_publisher_text, publisher)).append('\n');
				}
	        }
	
			if (product.isLocallyPlayable() && product.isInCollection()) {
				String coverDate = product.getThumbnailUrl();
				if (!TextUtils.isEmpty(coverDate)) {
					detailBuf.append(res.getString(StringResources.pd_periodical_cover_date, coverDate)).append('\n');
				}
			}
	        
	        // Only positive times produce a publication-date line; zero or negative means none.
	        long pubDate = product.getExpirationTime();

	        if (pubDate > 0) {
	            detailBuf.append(res.getString(StringResources.pd_pubdate_text,
	            		InStoreSessionHelper.formatDate(context, pubDate, false, true))).append('\n');
	        }
	
	        int pageCount = product.getPageCount2();

			if (pageCount > 0) {
                detailBuf.append(res.getString(StringResources.pd_page_count, Integer.toString(pageCount))).append("\n");
			}
			
			String fileSizeString = ProductDetailsUtil.getFileSizeText(context, product, timestamp);
			if(!TextUtils.isEmpty(fileSizeString)) {
                detailBuf.append(fileSizeString).append("\n");
            }
	
			// Three outcomes: item not supported, file already present and valid, or available to
			// download.
			if (!product.isStandalone()) {
				if (!ProductInfoUtils.isItemSupported(context, product)) {
	                detailBuf.append(res.getString(StringResources.pd_no_external_download)).append('\n');
	            } else {
					if (product.isFileExistAndValid()) {
		                detailBuf.append(res.getString(StringResources.pd_external_downloaded)).append('\n');
					} else {
		                detailBuf.append(res.getString(StringResources.pd_external_download)).append('\n');
					}
	            }
			}
	
			// Current-issue lines appear only for locally playable items not in the collection,
			// the opposite case of the cover-date line above.
			if (product.isLocallyPlayable() && !product.isInCollection()) {
				ProductModel parent = alternateProduct != null ? alternateProduct : product;
				String edition = parent.getThumbnailUrl();
				if (!TextUtils.isEmpty(edition)) {
					detailBuf.append(res.getString(StringResources.pd_periodical_current_issue, edition)).append('\n');
				}
				detailBuf.append(res.getString(StringResources.pd_periodical_current_issue_price, parent.getPriceText(getContext()))).append('\n');
			}
			
    	}
    	
    	
        // trim drops the last line's trailing newline; an empty buffer leaves its layout's
        // visibility as the layout defines it.
        String detailText = periodBuf.toString().trim();
        if (!TextUtils.isEmpty(detailText)) {
            View view = findViewById(ViewIds.period_detail_layout);
            view.setVisibility(View.VISIBLE);
            TextView tv = (TextView)findViewById(ViewIds.pd_period_detail_info_text);
            tv.setText(detailText);
        }

        detailText = detailBuf.toString().trim();
        if (!TextUtils.isEmpty(detailText)) {
            View view = findViewById(ViewIds.detail_layout);
            view.setVisibility(View.VISIBLE);
            TextView tv = (TextView)findViewById(ViewIds.pd_detail_info_text);
            tv.setText(detailText);
        }
    }
	
    /**
     * Joins with a colon and a space, e.g. ("Version", "2.1") gives "Version: 2.1"; the value is
     * used as given, so callers escape HTML first when needed.
     */
    public static String formatLabel(String label, String value) {
        return label + ": " + value;
    }
    
    /**
     * Draws the views for the first bound product: detail blocks for non-video products, then
     * either the reduced 3D view or the app info and synopsis. It sets initialized on both exits.
     */
    private void populate(boolean threeD) {
    	if (!product.isVideoProduct()) {
    		fillDetailInfo(threeD);
    	}

		// only the detail layout stays visible
		if(threeD) {
			// Every direct child except the detail layout is hidden; the divider is made INVISIBLE
			// rather than GONE so it keeps its space.
			for(int i=0; i < this.getChildCount(); i++) {
				View child = this.getChildAt(i);
				if(child.getId() != ViewIds.detail_layout) {
					child.setVisibility(GONE);
				}
			}
			View divider = findViewById(ViewIds.pd_detail_info_simple_layout_divider);
			divider.setVisibility(View.INVISIBLE);

			initialized = true;
			return;
		}
    	
        // For apps, add copyright and other stuff in
        if (product.isAppProduct() && !product.isKidsApp()) {
            SpannableStringBuilder buf = new SpannableStringBuilder();
            final Resources res = getResources();

            // ages: if present
            String ages = product.getTrailerEan();

			if (!TextUtils.isEmpty(ages)) {
                ages = TextUtils.htmlEncode(ages);
                buf.append(formatLabel(res.getString(StringResources.app_ages_field),
                        LocaleUtil.bold(ages))).append("<br /><br />");
            }
            
            String releaeDate = product.getSku();
            if(!TextUtils.isEmpty(releaeDate)){
            	releaeDate = TextUtils.htmlEncode(releaeDate);
            	buf.append(formatLabel(res.getString(StringResources.app_release_date_field), LocaleUtil.bold(releaeDate))).append("<br />");
            }

            String developer = product.getBrand();
            if (!TextUtils.isEmpty(developer)) {
            	
                buf.append(formatLabel(res.getString(StringResources.app_developer_heading), LocaleUtil.bold(product.getBrand()))).append("<br />");
            }
            
            String copyright = product.getContentId();
            if (!TextUtils.isEmpty(copyright)) {
            	buf.append("<br />").append(copyright).append("<br />");
            }

            String description = product.getAudioFormat();
            if (!TextUtils.isEmpty(description)) {
            	buf.append("<br />").append(description).append("<br />");
            }

            // The report line is shown only when a developer value exists.
            if (!TextUtils.isEmpty(developer)) {
                buf.append("<i><small>").append(res.getText(StringResources.report_a_problem)).append("</small></i>");
            }

			appInfoView.setVisibility(VISIBLE);
			// The SPANNABLE buffer type makes getText return a Spannable, which stripUnderlines
			// casts to.
			appInfoView.setText(Html.fromHtml(buf.toString()), TextView.BufferType.SPANNABLE);
            stripUnderlines(appInfoView);
			// Lets the link spans respond to taps.
			appInfoView.setMovementMethod(LinkMovementMethod.getInstance());
        }
		
        final View progress = findViewById(ViewIds.synopsis_progress);
        // Standalone products count as handled even when released, so no network fetch starts for
        // them.
        boolean synopsisShown = product.isStandalone();
       
        if (product.isStandalone()) {
            if(!released) {
                String coverPath = product.getCoverPath();
                View child = findViewById(ViewIds.synopsis_progress);
                child.setVisibility(View.GONE);
                // Uses a placeholder when there is no cover-path text. The result is truncated,
                // then passed through the HTML-to-text step again by setEncodedSynopsis.
                setEncodedSynopsis(ProductDetailsUtil.truncateWithEllipsis(TextUtils.isEmpty(coverPath) ? context.getString(StringResources.pd_sideload_empty_synopsis) : FormatUtils.fromHtmlToText(coverPath)));
            }
		} else if(!limited){
            // A non-blank stored synopsis is shown directly and skips the network path.
            String synopsis = product.getSortTitle();
        	if(ProductDetailsUtil.isNotBlank(synopsis)){
        		progress.setVisibility(View.GONE);
        		setEncodedSynopsis(synopsis);
        		synopsisShown = true;
        	}
        }
        // Reached for non-standalone products when limited is set or no stored synopsis exists;
        // the progress indicator stays visible until a later step hides it.
        if (!synopsisShown) {
            progress.setVisibility(View.VISIBLE);
            // Check the network state off the UI thread
            new Thread(() -> scheduleSynopsisUpdate(progress)).start();
        }

        // Set before the background check finishes, so a second bind does not start another fetch.
        initialized = true;
    }
    
    /**
     * Cloud synopsis request whose callbacks write into overviewText; both text callbacks act only
     * for rentable products while the view is not released.
     */
    private class SynopsisFetchTask extends SynopsisTask {
        public SynopsisFetchTask(ContentResolver cr, BnCloudRequestClient cloudSession, String eanOfEpub, String eanForSynopsis) {
            super(cr, cloudSession, eanOfEpub, eanForSynopsis);
            Log.debugFile(context, "PDP", " Get ProductSynopsis from Cloud Begin");
        }

        /**
         * Hides the progress indicator without checking released.
         */
        @Override
        protected void onFinished() {
            View child = findViewById(ViewIds.synopsis_progress);
            child.setVisibility(View.GONE);
        }

        /**
         * On failure, the product's cover-path text is shown in truncated form when it is present.
         */
        @Override
        protected void handleError(FailureResult err) {
            if(!released && product.isRentable()){
                String encodedSynopsis=product.getCoverPath();
                if(!TextUtils.isEmpty(encodedSynopsis)) {
                    setEncodedSynopsis(ProductDetailsUtil.truncateWithEllipsis(product.getCoverPath()));
                }
            }

            Log.debugFile(context, "PDP", " Get ProductSynopsis from Cloud End");
        }

        /**
         * An empty response falls back to the truncated cover-path text. A non-empty one goes to
         * setSynopsisText as is, without the HTML-to-text step that setEncodedSynopsis applies.
         */
        @Override
        protected void setSynopsis(String encodedSynopsis) {
        	if(!released && product.isRentable()){
        		if(TextUtils.isEmpty(encodedSynopsis)){
        			setEncodedSynopsis(ProductDetailsUtil.truncateWithEllipsis(product.getCoverPath()));
        		}else{
        			setSynopsisText(encodedSynopsis);
        		}
        	}
            Log.debugFile(context, "PDP", " Got ProductSynopsis Response from Cloud End");
        }
    }
    
    /**
     * Must run on the UI thread, which the main looper's post in scheduleSynopsisUpdate ensures. Non-rentable
     * products keep whatever synopsis is already shown.
     */
    private void updateSynopsisRow(boolean connected, View progress) 
    {
    	if(!product.isRentable()){
    		return;
    	}
    	
        // Offline: hide progress and show the truncated cover-path text instead of fetching.
        if (!connected) {
        	progress.setVisibility(View.GONE);
        	setEncodedSynopsis(ProductDetailsUtil.truncateWithEllipsis(product.getCoverPath()));
        }else{
        	progress.setVisibility(View.VISIBLE);
        	// The synopsis stays hidden until a callback sets text through setSynopsisText, which
        	// makes it visible again.
        	overviewText.setVisibility(GONE);
        	// The playback EAN is preferred for the synopsis lookup, with the product path as the
        	// fallback; the path is always passed as the first EAN.
        	String retailEanForSyn = product.getPlaybackEan();
            if (TextUtils.isEmpty(retailEanForSyn)) {
                retailEanForSyn = product.getPath();
            }
        	new SynopsisFetchTask(
                    context.getContentResolver(),
                    cloudSession,
                    product.getPath(),
                    retailEanForSyn).execute5();
        }
    }

    /**
     * Runs on the thread started by populate: the connectivity check happens there, and only the
     * resulting boolean is handed to the main thread.
     */
    private void scheduleSynopsisUpdate(View progress)
    {
        final boolean connected = NookSystemUtils.isNetworkConnectedSafe();

        // update the views on the UI thread (through its looper: a view's own post from this
        // thread, as the view is being attached, can land in a queue that is never run)
        new Handler(Looper.getMainLooper()).post(()->updateSynopsisRow(connected,progress));
    }


    
    /**
     * Computes one horizontal inset from the side-margin dimension. It applies that inset as
     * margins to four children and as padding to two, finding each child by id.
     */
    private void applyPadding() {
    	final int margin = context.getResources().getDimensionPixelSize(DimensionIds.pd_side_margin);
        final int m = ProductDetailsUtil.calculateHorizontalMargin(context, margin);
        
        ProductDetailsUtil.setChildMargins(this, ViewIds.pd_period_detail_info_text, m);
        ProductDetailsUtil.setChildMargins(this, ViewIds.overview_title_layout, m);
        ProductDetailsUtil.setChildMargins(this, ViewIds.pd_overview_tab_text, m);
        ProductDetailsUtil.setChildMargins(this, ViewIds.app_info, m);
        
        ProductDetailsUtil.setChildPadding(this, ViewIds.pd_detail_info_text, m);
        ProductDetailsUtil.setChildPadding(this, ViewIds.expand_overview, m);
        
    }

    
	@Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
	@Override
	protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
 	}
	
	 /**
	  * One-way switch; nothing in this view clears it.
	  */
	 public void release() {
        released=true;
    }

	/**
	 * Hit test against the expand control's area, for callers that route touches themselves.
	 */
	public boolean isPointInExpandButton(int x, int y){
		return ProductDetailsUtil.isPointInView(expandButton, x, y);
	}
	
	/**
	 * Ignored after release. The first call populates. An exception inside populate is printed and
	 * swallowed, and because initialized is set only at populate's end, the next bind tries again.
	 * Later calls only replace product, alternate and timestamp, without redrawing.
	 */
	public void bind(AbstractGetProductTask.ProductResult productPair, long timestamp, boolean threeD) {
	    if(released){
	        return;
	    }

		this.product = productPair.product;
		this.alternateProduct = productPair.alternate;
		this.timestamp = timestamp;
		if (!initialized) {
            try {
                populate(threeD);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
			if (product.isTvShow()) {
                boolean isSampleAvailable = product.isSampleAvailable();
			}
		}
	}

	/**
	 * Public entry point that reapplies the margins and padding computed from the current
	 * resources.
	 */
	public void updatePadding() {
		applyPadding();
	}

	/**
	 * Replaces each link span with one that draws without an underline. The old span is removed
	 * and the new one is set over the same start and end, keeping the same URL.
	 */
	private void stripUnderlines(TextView textView) {
       Spannable spannable = (Spannable)textView.getText();
       URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
       for (URLSpan span: spans) {
           int start = spannable.getSpanStart(span);
           int end = spannable.getSpanEnd(span);
           spannable.removeSpan(span);
           span = new URLSpan(span.getURL()) {
               @Override
               public void updateDrawState(TextPaint ds) {
                   super.updateDrawState(ds);
                   ds.setUnderlineText(false);
               }
           };
           spannable.setSpan(span, start, end, 0);
       }

    }

		/**
		 * Converts HTML to plain text first; used for cover-path, placeholder and stored synopses.
		 */
		private void setEncodedSynopsis(String synopsis) {
			String plainSynopsis= FormatUtils.fromHtmlToText(synopsis);
			setSynopsisText(plainSynopsis);

		}
	
		/**
		 * Makes the text visible first. An empty synopsis on a TV show with a sample hides it
		 * again, and any other empty synopsis shows the no-synopsis message. Non-empty text is
		 * trimmed before it goes to the ellipsizing view.
		 */
		private void setSynopsisText(String synopsis) {
			overviewText.setVisibility(VISIBLE);
			if (TextUtils.isEmpty(synopsis)) {
				if(product.isTvShow()){
					if(product.isSampleAvailable()){
						overviewText.setVisibility(GONE);
						return;
					}
				}
				String noSynopsisString = getResources().getString(StringResources.no_synopsis_available);
				overviewText.setFullText(noSynopsisString);
				
			} else {
				overviewText.setFullText(synopsis.trim());
			}
			
		}

	    /**
	     * Notified when the user collapses the expanded synopsis, before the text view is switched
	     * back.
	     */
	    public interface CollapseListener {
	        void onCollapse();
	    }
}
