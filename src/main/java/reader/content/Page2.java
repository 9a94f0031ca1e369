/*
 * One page of a publication as a PageItem. It holds image and thumbnail URLs, a name and caption,
 * a list of ImageRef entries, grouped page segments and hot spots. The lists start as empty
 * ArrayLists, and the segment and hot-spot accessors create a LinkedList if the field is null.
 * getAspectRatio reads the thumbnail's dimensions through ImageLoader each time instead of storing
 * them.
 */
package reader.content;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;

import app.reader.PageItem;
import com.bn.nook.reader.ui.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("UseValueOf")
public class Page2 implements PageItem {
	private String imageUrl;
	private String thumbnailUrl;
	private String name;
	private String caption;
	private List articles = new ArrayList(10);
	private List segments = new ArrayList(10);
	private List hotSpots = new ArrayList(15);
	/**
	 * Set to the construction time in milliseconds unless setCreatedTime replaces it.
	 */
	private Long createdTime = new Long(System.currentTimeMillis());
	
	/**
	 * -1 until setPageNumber is called.
	 */
	private int pageNumber = -1;
	
	/**
	 * Sorts a reference string by its form: type 2 if it starts with "http", 0 if it parses as an
	 * int (kept in number), otherwise 1. For example, "12" gives 0 and "cover.jpg" gives 1.
	 */
	public class ImageRef {
		public int type;
		/**
		 * The constructor does not set state, so it starts at 0.
		 */
		private int state;
		private String value;
		private int number;
		public ImageRef(String value) {
			// Checked first, so a null value throws here.
			if(value.startsWith("http")) {				
				type = 2;
			} else {
				try {
					number = Integer.parseInt(value);
					type = 0;
				} catch (NumberFormatException e) {
					type = 1;
				} 
			}
			this.value = value;
		}
		
		public int getState() {
			return this.state;
		}
		
		public String getValue() {
			return this.value;
		}
		
		public void setState(int state) {
			this.state = state;
		}
		
		/**
		 * Changing the value does not recompute type or number.
		 */
		public void setValue(String value) {
			this.value = value;
		}
	}
	
	@Override
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	
	@Override
	public String getImageUrl() {
		return imageUrl;
	}
	
	public void addHotSpot(HotSpot spot) {
		if(hotSpots == null) {
			hotSpots = new LinkedList();
		}
		hotSpots.add(spot);		
	}
	
	public List<ImageRef> getArticles() {
		return articles;
	}
	
	public float getAspectRatio() {
		BitmapFactory.Options opt = ImageLoader.getBitmapOptions(getThumbnailUrl());
		// Divides as floats, so a 600x800 thumbnail gives 0.75; an outHeight of 0 gives infinity
		// or NaN instead of an exception.
		return (float) opt.outWidth / (float) opt.outHeight;				
	}
	
	/**
	 * Each inner list is one group of PageSegment objects.
	 */
	public List<List<PageSegment>> getSegments() {
		if(segments == null) {
			segments = new LinkedList();
		}
		return segments;
	}
	
	public List<HotSpot> getHotSpots() {
		if(hotSpots == null) {
			hotSpots = new LinkedList();
		}
		return hotSpots;
	}
	
	public String getName() {
		return this.name;
	}
	
	public int getPageNumber() {
		return this.pageNumber;
	}

	public void setArticles(List<ImageRef> articles) {
		this.articles = articles;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setCreatedTime(Long createdTime) {
		this.createdTime = createdTime;
	}
	
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	
	@Override
	public String toString() {
		return " [PAGE] " + pageNumber + " image " + imageUrl + " thumb " + thumbnailUrl;
	}
}
