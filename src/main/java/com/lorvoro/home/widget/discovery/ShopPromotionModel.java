/*
 * Turns a promotion JSON payload into a list of PromotionItem objects sorted by display_order, and
 * gives indexed and wrap-around access to that list. parseItems walks the root "data" array and
 * tries each PromotionContentType in declaration order. The first type whose recognize accepts the
 * entry's data.content_property fills that item's fields. The root JSON is kept on every item so
 * that types can look up per-EAN details under the root "eans" object. Entries that no type
 * recognizes are still kept, with a null type and only their display order set. Each type also
 * handles a click by reading an "extra_json" string from an Intent and then opening a deep link or
 * a product details screen.
 */
package com.lorvoro.home.widget.discovery;

import android.content.Context;
import android.content.Intent;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CommonLaunchUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopPromotionModel {

	private ArrayList<PromotionItem> items = new ArrayList<>();

	/**
	 * Returns the position after currentIndex and wraps to 0 after the last item, or -1 when there
	 * are no items; for example, with 3 items and currentIndex 2, (2+1)%3 gives 0.
	 */
	public int nextIndex(int currentIndex) {
		if (items.isEmpty()) {
			return -1;
		}
		return (currentIndex + 1) % items.size();
	}

	public int getItemCount() {
		return items.size();
	}
	
	/**
	 * Returns null when position is at or beyond the item count, so a caller can step past the end
	 * without an exception.
	 */
	public PromotionItem getItem(int position) {
		if(position >= items.size())
			return null;
		return items.get(position);
	}
	
	/**
	 * Clears old items first, so a JSONException from a missing "data" array or "display_order"
	 * leaves only the items added before the failure, and those are unsorted.
	 */
	public void parseItems (JSONObject json) throws JSONException {
		items.clear();
		JSONArray jsonArray = json.getJSONArray("data");
		
		for (int i=0; i < jsonArray.length(); i++) {
			PromotionItem item = new PromotionItem();
			// The root object is kept so that types can resolve EANs through rootJson.eans.
			item.rootJson = json;
			item.itemJson = jsonArray.getJSONObject(i);
			item.displayOrder = jsonArray.getJSONObject(i).getInt("display_order");
			
			// Types are tried as LIST, EAN, ASSEMBLE, and the first match wins; their accepted
			// content_property values do not overlap, so at most one type matches.
			for (PromotionContentType type : PromotionContentType.values()) {
				if (type.recognize(jsonArray.getJSONObject(i))) {
					item.type = type;
					break;
				}
			}
			
			if (item.type == null) {
				Log.i("ShopPromotionModel", "Unrecognized content_property: " + item.itemJson);
			} else {
				// The boolean result is ignored: if parsing fails partway, the item is still
				// added, with only the fields that were set before the missing key.
				item.type.parseJsonData(item);
			}
			
			items.add(item);
		}
		
		// Collections.sort is stable, so items with equal display_order keep their array order;
		// orders 3,1,1 become the two 1s in their original order, then 3.
		Collections.sort(items, new PromotionItemComparator());
	}
	
	/**
	 * Sorts ascending by displayOrder, using comparisons rather than subtraction, so extreme int
	 * values cannot overflow.
	 */
	class PromotionItemComparator implements Comparator<PromotionItem>{
		@Override
		public int compare (PromotionItem lhs, PromotionItem rhs) {
			if (lhs.displayOrder < rhs.displayOrder) {
				return -1;
			} else if (lhs.displayOrder == rhs.displayOrder) {
				return 0;
			} else {
				return 1;
			}
		}
	}
	
	/**
	 * Holds the data for one promotion entry; its package-private fields are filled only by the
	 * PromotionContentType that recognized the entry, and fields that type does not read stay at
	 * null, 0 or false.
	 */
	public class PromotionItem {
		/**
		 * Starts as true; only a LIST item whose html_template_name is "widget_1_item" sets it to
		 * false.
		 */
		boolean visible = true;
		public PromotionContentType type;
		JSONObject rootJson;
		JSONObject itemJson;
		
		String templateName;
		int displayOrder;
		
		String title;
		String description;
		String actionLabel;
		int eanCount;
		String[] coverPaths;
		String bookTitle;
		String author;
		double rating;
		String backgroundImage;
		/**
		 * The field is only ever assigned a primitive boolean, by this initializer and by setType,
		 * so unboxing it in isNewEdition cannot hit null.
		 */
		Boolean newEdition = false;

		/**
		 * @return the actionLabel
		 */
		public String getActionLabel() {
			return actionLabel;
		}

		/**
		 * @return the author
		 */
		public String getAuthor() {
			return author;
		}

		/**
		 * @return the backgroundImage
		 */
		public String getBackgroundImage() {
			return backgroundImage;
		}

		/**
		 * @return the coverPaths
		 */
		public String[] getCoverPaths() {
			return coverPaths;
		}

		/**
		 * @return the visible
		 */
		public boolean isVisible() {
			return visible;
		}

		/**
		 * @return the itemJson
		 */
		public JSONObject getItemJson() {
			return itemJson;
		}

		/**
		 * @return the description
		 */
		public String getDescription() {
			return description;
		}

		/**
		 * @return the newEdition
		 */
		public boolean isNewEdition() {
			return newEdition;
		}

		/**
		 * @return the bookTitle
		 */
		public String getBookTitle() {
			return bookTitle;
		}

		/**
		 * @return the rating
		 */
		public double getRating() {
			return rating;
		}

		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}
		
	}
	
	/**
	 * Each constant pairs one family of content_property values with how to parse its fields and
	 * how to act on a click.
	 */
	public enum PromotionContentType {
		LIST {
			@Override
			public void handleClick (Context context, Intent intent, int position) {
				try {
					JSONObject json = new JSONObject(intent.getStringExtra("extra_json"));
					// LIST reads action_url and title from data.list, whereas ASSEMBLE takes its
					// title from data.title.
					String actionUrl = json.getJSONObject("data").getJSONObject("list").getString("action_url");
					String title = json.getJSONObject("data").getJSONObject("list").getString("title");
					CommonLaunchUtils.handleDeepLink(context, actionUrl, title, null);
				} catch (JSONException e) {
					Log.e("ShopPromotionModel", "handleClick failed: " + e);
					e.printStackTrace();
				}
			}

			@Override
			public boolean recognize(JSONObject itemJson) {
				try {
					String contentProperty = itemJson.getJSONObject("data").getString("content_property");
					if ("list".equals(contentProperty)) {
						return true;
					} else {
						return false;
					}
				} catch (JSONException e) {
					Log.w("ShopPromotionModel", "cannot parse: " + e);
					return false;
				}
			}

			@Override
			public boolean parseJsonData(PromotionItem item) {
				try {
					item.templateName = item.itemJson.getString("html_template_name");
					// A "widget_1_item" template hides the item but parsing still goes on, so its
					// other fields are filled.
					if(item.templateName.equals("widget_1_item")) {
						item.visible = false;
					}
			        item.title = item.itemJson.getJSONObject("data").getString("title");				        
			        item.description = item.itemJson.getJSONObject("data").getString("description");
			        item.actionLabel = item.itemJson.getJSONObject("data").getString("action_label");
			        
			        // coverPaths is sized to the eans array; with 3 EANs, slots 0 to 2 each take
			        // rootJson.eans.<ean>.images.ProductPageBookCover.path, and an empty array
			        // leaves a zero-length coverPaths.
			        item.eanCount = item.itemJson.getJSONObject("data").getJSONObject("list").getJSONArray("eans").length();
			        item.coverPaths = new String[item.eanCount];
			        for(int k=0; k<item.eanCount; k++){
			        	String ean = item.itemJson.getJSONObject("data").getJSONObject("list").getJSONArray("eans").getString(k);
			        	item.coverPaths[k] = item.rootJson.getJSONObject("eans").getJSONObject(ean).getJSONObject("images").getJSONObject("ProductPageBookCover").getString("path");
			        	// Each call overwrites newEdition, so the flag reflects the last EAN whose
			        	// type lookup succeeded; with EANs A (NE/N1) then B (other), it ends as
			        	// false.
			        	setType(item,ean);
			        }
			        return true;
				} catch (JSONException e) {
					Log.e("ShopPromotionModel", "Parse LIST json object failed: " + e);
					e.printStackTrace();
					return false;
				}
			}
		},EAN {
			@Override
			public void handleClick (Context context, Intent intent, int position) {
				try {
					JSONObject json = new JSONObject(intent.getStringExtra("extra_json"));
					String ean = json.getJSONObject("data").getJSONObject("ean").getString("ean");
					Intent detailsIntent = new Intent();  
					detailsIntent.setAction("com.lorvoro.lib.shop.action.show.details");
					detailsIntent.putExtra("product_details_ean", ean);
					// Starting an activity from a context that is not an Activity requires
					// FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP brings an existing details screen to the
					// front.
					detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(detailsIntent);
				} catch (JSONException e) {
					Log.e("ShopPromotionModel", "handleClick failed: " + e);
					e.printStackTrace();
				}
			}

			@Override
			public boolean recognize(JSONObject itemJson) {
				try {
					String contentProperty = itemJson.getJSONObject("data").getString("content_property");
					if ("ean".equals(contentProperty)) {
						return true;
					} else {
						return false;
					}
				} catch (JSONException e) {
					Log.w("ShopPromotionModel", "cannot parse: " + e);
					return false;
				}
			}

			@Override
			public boolean parseJsonData (PromotionItem item) {
				try {
			        item.title = item.itemJson.getJSONObject("data").getString("title");
			        item.actionLabel = item.itemJson.getJSONObject("data").getString("action_label");
			        
			        item.coverPaths = new String[1];
			        // The single EAN under data.ean supplies the one cover path, plus the book
			        // title, author and rating from its rootJson.eans entry.
			        String ean2 = item.itemJson.getJSONObject("data").getJSONObject("ean").getString("ean");
			        item.coverPaths[0] = item.rootJson.getJSONObject("eans").getJSONObject(ean2).getJSONObject("images").getJSONObject("ProductPageBookCover").getString("path");
			        item.bookTitle = item.rootJson.getJSONObject("eans").getJSONObject(ean2).getString("title");
			        item.author = item.rootJson.getJSONObject("eans").getJSONObject(ean2).getString("author");
			        item.rating = item.rootJson.getJSONObject("eans").getJSONObject(ean2).getDouble("rating");
			        setType(item,ean2);
			        return true;
				} catch (JSONException e) {
					Log.e("ShopPromotionModel", "Parse EAN json object failed: " + e);
					return false;
				}
			}
		},ASSEMBLE {
			@Override
			public void handleClick (Context context, Intent intent, int position) {
				try {
					JSONObject json = new JSONObject(intent.getStringExtra("extra_json"));
					String contentProperty = json.getJSONObject("data").getString("content_property");
					// content_property names the sub-object that holds action_url, so "shop" reads
					// data.shop.action_url.
					String actionUrl = json.getJSONObject("data").getJSONObject(contentProperty).getString("action_url");
					String title = json.getJSONObject("data").getString("title");
					CommonLaunchUtils.handleDeepLink(context, actionUrl, title, null);
				} catch (JSONException e) {
					Log.e("ShopPromotionModel", "handleClick failed: " + e);
					e.printStackTrace();
				}
			}

			@Override
			public boolean recognize(JSONObject itemJson) {
				try {
					String contentProperty = itemJson.getJSONObject("data").getString("content_property");
					if ("assemble".equals(contentProperty) || "shop".equals(contentProperty)
							|| "category".equals(contentProperty) || "channels".equals(contentProperty)
							|| "search".equals(contentProperty) ) {
						return true;
					} else {
						return false;
					}
				} catch (JSONException e) {
					Log.w("ShopPromotionModel", "cannot parse: " + e);
					return false;
				}
			}

			@Override
			public boolean parseJsonData(PromotionItem item) {
				try {
			        item.title = item.itemJson.getJSONObject("data").getString("title");
			        item.actionLabel = item.itemJson.getJSONObject("data").getString("action_label");				        
			        item.description = item.itemJson.getJSONObject("data").getString("description");
			        // With a null EAN, setType reads productType from the item's own data; it
			        // catches its own failures, so background_image is still parsed afterwards.
			        setType(item,null);
			        item.backgroundImage = item.itemJson.getJSONObject("data").getString("background_image");
			        
			        return true;
				} catch (JSONException e) {
					Log.e("ShopPromotionModel", "ASSEMBLE setupWidget failed: " + e);
					return false;
				}
			}
		};

		public abstract void handleClick (Context context, Intent intent, int position);

		public abstract boolean recognize (JSONObject itemJson);

		public abstract boolean parseJsonData (PromotionItem item);
		
		/**
		 * Sets newEdition to true only when productType is "NE" and productSubType is "N1"; a
		 * missing key is logged and leaves the previous value in place.
		 */
		protected void setType(PromotionItem item, String ean) {
			try{
				String productType;
				String productSubType;
				if(ean == null) {
					productType = item.itemJson.getJSONObject("data").getString("productType");
					productSubType = item.itemJson.getJSONObject("data").getString("productSubType");
				} else {
					productType = item.rootJson.getJSONObject("eans").getJSONObject(ean).getString("productType");
					productSubType = item.rootJson.getJSONObject("eans").getJSONObject(ean).getString("productSubType");
				}
				item.newEdition = productType.equals("NE") && productSubType.equals("N1");
			} catch(JSONException e) {
				e.printStackTrace();
				Log.d("ShopPromotionModel", "set Type fail");
			}
		}
	}
}
