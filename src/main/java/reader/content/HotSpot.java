/*
 * A rectangle on a page that carries a page number or a link. setEpubLink or setDshopLink store a
 * raw string with its kind. The first call to getLink or getLinkType runs resolveLink, which
 * parses that string and caches the result in link and linkType. setPage sets a page number and
 * kind 0 directly, and compareTo orders spots by the x of their rectangle's center.
 */
package reader.content;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HotSpot implements Comparable<HotSpot>{
	private String link;
	private String raw;
	private int page = -1;
	private String text;

	// Link kinds: 0 page, 2 URL, 3 EPUB CFI, 4 none, 7 product page, 8 shop item, 9 video
	private int linkType = 4;
	/**
	 * Starts at 4; setEpubLink makes it 3 and setDshopLink makes it 2.
	 */
	private int rawType = 4;
	private RectF rect;

	private static final Pattern EPUB_CFI_PATTERN = Pattern
			.compile("^epubcfi\\(/\\d+/\\d+\\[([^;]*;)?(href=)?(.*)\\]\\)$");
	private static final Pattern PRODUCT_PATTERN = Pattern
			.compile("(.*)(productdetail_[\\d_]+\\.html)");
	private static final Pattern DSHOP_PATTERN = Pattern
			.compile("^http://shop.example/us/detail\\?EAN=([^&]+)(&.+|$)");

	/**
	 * A non-null link means parsing already happened, and a null raw leaves nothing to parse, so
	 * both cases return at once.
	 */
	private void resolveLink() {
		if ((link != null) || (raw == null)) {
			return;
		}

		if (rawType == 3) {
			linkType = 3;

			Matcher matcher = EPUB_CFI_PATTERN.matcher(raw);
			if (!matcher.find()) {
				// An unmatched CFI sets both kinds to 4 and leaves link null, so later calls find
				// no branch to run.
				linkType = rawType = 4;
				return;
			}

			// For epubcfi(/6/4[id;href=page.html]), group 3 is page.html, because the optional id
			// part and href= are matched first.
			link = matcher.group(3);

			Matcher productMatcher = PRODUCT_PATTERN.matcher(link);
			if (productMatcher.find()) {
				// For example, a link ending in productdetail_12_3.html gets kind 7.
				linkType = 7;
			}
		}

		if (rawType == 2) {
			linkType = 2;

			link = raw;

			Matcher dshopMatcher = DSHOP_PATTERN.matcher(link);
			if (dshopMatcher.find()) {
				// Only the EAN parameter's value is kept as the link.
				link = dshopMatcher.group(1);
				linkType = 8;
			}
			// Tested after the shop match, on a link that may already be shortened; a video URL
			// keeps everything after its first '='.
			if (link.toLowerCase().contains("http://shop.example/us/video?url=")) {
				int index = link.indexOf("=");
				link = link.substring(index + 1);
				linkType = 9;
			}
		}
	}

	/**
	 * Only x is compared, so spots in the same column compare as equal whatever their y. Both
	 * spots need a non-null rect.
	 */
	@Override
	public int compareTo(HotSpot another) {
		if (this.getCenter().x < another.getCenter().x) {
			return -1;
		}
		if (this.getCenter().x > another.getCenter().x) {
			return 1;
		}
		return 0;
	}

	public PointF getCenter() {
		return new PointF(rect.centerX(), rect.centerY());
	}

	public String getLink() {
		resolveLink();
		return link;
	}

	public int getPage() {
		return page;
	}

	public RectF getRect() {
		return rect;
	}

	public String getText() {
		return text;
	}

	public int getLinkType() {
		resolveLink();
		return linkType;
	}

	public void setEpubLink(String href) {
		raw = href;
		rawType = 3;
	}

	public void setPage(int pageNumer) {
		page = pageNumer;
		// A raw link set as well still wins, because a later resolveLink overwrites this kind.
		linkType = 0;
	}

	public void setRect(RectF rect) {
		this.rect = rect;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setDshopLink(String link) {
		this.raw = link;
		rawType = 2;
	}
	
	@Override
	public String toString() {
		return " [HotSpot]  page " + page + " link " + link + " raw " + raw;
	}
}
